/*
 * Builds the account-cancel prompt on the shared dialog_hint layout and picks its message once, at
 * construction. Both buttons close the dialog. Only confirm reaches the optional listener, and it
 * is called before dismiss runs.
 */
package com.evrirel.takeoutbusiness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;

/**
 * Account-cancel notice. Type 2 (nothing to refund) asks to cancel at once; other types say the
 * refund comes first. Confirm notifies the listener and closes; cancel only closes.
 */
public class LogOffDialog extends Dialog {
    private DialogClickLisener listener;

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    public LogOffDialog(Context context, int theme, int type) {
        super(context, theme);
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.title_text)).setText("注销账户");
        ((TextView) findViewById(R.id.content_text)).setText(type == 2 ? "账号注销后将不可使用，是否确认注销？"
                : "账号注销后将不可使用，为保障你的财产安全，我们将在您成功退费后注销该账户！");
        findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and tells the listener nothing, so the caller
                // cannot tell it apart from a back press.
                dismiss();
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets a caller show the notice without setting a listener.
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
