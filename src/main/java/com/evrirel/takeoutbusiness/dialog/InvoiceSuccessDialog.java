/*
 * Reuses the dialog_hint layout with a fixed title and message. It hides the cancel button, so
 * confirm is the only button left, and confirm reports to the optional listener before the dialog
 * closes.
 */
package com.evrirel.takeoutbusiness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;

/**
 * Tells that the invoice application was submitted. Confirm notifies the listener and closes.
 */
public class InvoiceSuccessDialog extends Dialog {
    private DialogClickLisener listener;

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    public InvoiceSuccessDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.title_text)).setText("申请成功");
        ((TextView) findViewById(R.id.content_text)).setText("发票申请已提交，请耐心等待开具");
        // The cancel button is hidden, leaving confirm as the single button.
        findViewById(R.id.cancle_btn).setVisibility(View.GONE);
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, confirm only closes the dialog.
                if (listener != null) {
                    listener.positive();
                }
                dismiss();
            }
        });
    }

    public interface DialogClickLisener {
        void positive();
    }
}
