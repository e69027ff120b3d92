/*
 * Shows a non-cancelable agreement prompt whose layout text gets two blue, clickable character
 * ranges, each opening WebviewActivity with a title and page address as extras. Confirming calls
 * the registered callback and dismisses. Declining dismisses and then ends the whole process with
 * System.exit, so these two buttons are the only ways out of the dialog.
 */
package com.evrirel.takeoutbusiness.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.ui.WebviewActivity;

public class XieyiDialog extends Dialog {

    private Context                 context;
    private DialogClickLisener             listener;
    private LayoutInflater          inflater;

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    public XieyiDialog(Context context) {
        super(context);
    }

    private ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);

    public XieyiDialog(Activity context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }


    private void initView() {
        setContentView(R.layout.dialog_xieyi);
        TextView content = findViewById(R.id.content_text);
        // The fixed offsets 13–20 and 23–30 index into whatever string the layout supplies, so
        // they must move with any change to that text, and a text shorter than 30 characters makes
        // setSpan throw an IndexOutOfBoundsException.
        SpannableStringBuilder builder = new SpannableStringBuilder(content.getText().toString());
        builder.setSpan(blueSpan, 13, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // a span object can only cover one range, so the second range needs its own
        builder.setSpan(new ForegroundColorSpan(Color.BLUE), 23, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        Button sure_btn = findViewById(R.id.sure_btn);
        Button cancle_btn = findViewById(R.id.cancle_btn);
        // Non-cancelable blocks both Back and outside touches, leaving the buttons as the only way
        // to close.
        this.setCancelable(false);
        // Opens the first linked page; the span is built per dialog and captures the dialog's
        // context field for startActivity.
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url","http://203.0.113.10:8989/userAgreement1.html");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);    //点击不产生下划线
                ds.clearShadowLayer();
            }
        };
        // Same behaviour as the first span, but with the second page's title and address.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url","http://203.0.113.10:8989/privacyAgreement.html");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);    //点击不产生下划线
                ds.clearShadowLayer();
            }
        };
        // These use the same ranges as the colour spans, so the blue text is exactly the tappable
        // text.
        builder.setSpan(agreementSpan, 13, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(privacySpan, 23, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // the links would do nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(builder);
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Terminates the entire process after dismissing, not just the current activity.
                System.exit(0);
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirming just closes the dialog.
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
