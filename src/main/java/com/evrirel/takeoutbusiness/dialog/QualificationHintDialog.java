/*
 * Shows a fixed reminder on dialog_hint with only the confirm button. That button just dismisses,
 * with no callback, so any move to the shop info screen is left to the user.
 */
package com.evrirel.takeoutbusiness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;

/**
 * Reminds the merchant to upload the shop's qualification. Confirm closes it.
 */
public class QualificationHintDialog extends Dialog {

    public QualificationHintDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.title_text)).setText("资质提醒");
        ((TextView) findViewById(R.id.content_text)).setText("您的店铺资质尚未上传，请前往店铺信息上传资质");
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
