/*
 * Shows a fixed under-review notice on dialog_hint with only the confirm button. That button just
 * dismisses, and the dialog reports nothing back, so callers need no listener.
 */
package com.evrirel.takeoutbusiness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;

/**
 * Tells that the cancel and refund request is under review. Confirm closes it.
 */
public class LogOffShenHeDialog extends Dialog {

    public LogOffShenHeDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.title_text)).setText("审核中");
        ((TextView) findViewById(R.id.content_text)).setText("您的注销退费申请正在审核中，请耐心等待");
        // The cancel button is hidden, so confirm is the single button.
        findViewById(R.id.cancle_btn).setVisibility(View.GONE);
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
