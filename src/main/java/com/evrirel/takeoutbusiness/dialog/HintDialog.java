/*
 * Shows a question on the shared dialog_hint layout with cancel and confirm buttons and reports
 * the choice through OnCloseListener. setTitle and setPositiveButton return the dialog itself, so
 * callers chain them between construction and show. The listener passed to the constructor is
 * called without a null check, so it must be non-null.
 */
package com.evrirel.takeoutbusiness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;

/**
 * Question dialog. Confirm hands (dialog, true) to the listener, which closes it; cancel hands
 * (dialog, false) and closes.
 */
public class HintDialog extends Dialog {
    private TextView titleText;
    private Button sureBtn;

    public HintDialog(Context context, int theme, String content, OnCloseListener listener) {
        super(context, theme);
        setContentView(R.layout.dialog_hint);
        titleText = findViewById(R.id.title_text);
        sureBtn = findViewById(R.id.sure_btn);
        ((TextView) findViewById(R.id.content_text)).setText(content);
        findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports false before dismissing, so the listener still sees the dialog open.
                listener.onClick(HintDialog.this, false);
                dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing dismisses here, so if the listener leaves the dialog open, each further
                // tap on confirm calls it again.
                listener.onClick(HintDialog.this, true);
            }
        });
    }

    /**
     * An empty title hides the title line.
     */
    public HintDialog setTitle(String title) {
        titleText.setText(title);
        // TextUtils.isEmpty treats null as empty as well, so setTitle(null) also hides the title
        // line.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public HintDialog setPositiveButton(String text) {
        sureBtn.setText(text);
        return this;
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
