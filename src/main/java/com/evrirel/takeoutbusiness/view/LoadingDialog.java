package com.evrirel.takeoutbusiness.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;

/**
 * Loading dialog: a spinner above a message text. Touches outside do not close it.
 */
public class LoadingDialog extends Dialog {
    private TextView contentText;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        contentText = findViewById(R.id.content_text);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }
}
