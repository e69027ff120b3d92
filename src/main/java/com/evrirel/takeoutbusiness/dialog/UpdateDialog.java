/*
 * Shows update notes from an UpdateModel and, on the update button, starts DownloadService with
 * the model's download path and version. The model's status controls whether the user can leave
 * without updating: status "1" makes the dialog non-cancelable and the key listener consumes Back,
 * while any other status allows both. The positive callback runs after the service has been
 * started and the dialog dismissed.
 */
package com.evrirel.takeoutbusiness.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.UpdateModel;
import com.evrirel.takeoutbusiness.service.DownloadService;

public class UpdateDialog extends Dialog {

    private Context context;
    private DialogClickLisener      listener;
    private LayoutInflater inflater;
    private UpdateModel    model;

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    public UpdateDialog(Context context) {
        super(context);
    }

    /**
     * The model must be assigned before init, since initView reads its content and status, and the
     * key listener is attached after the view exists.
     */
    public UpdateDialog(Activity context, int theme, UpdateModel model) {
        super(context, theme);
        this.model = model;
        init(context);
        setOnKeyListener(keyListener);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }


    private void initView() {
        setContentView(R.layout.dialog_update);

        TextView content     = findViewById(R.id.content_text);
        content.setText(model.content);

        // A null status would make equals throw here and again in the key listener, so the model
        // must carry a non-null status.
        if(model.status.equals("1"))
            setCancelable(false);
        else
            setCancelable(true);

        findViewById(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty path shows a toast and returns, leaving the dialog open with no
                // service started and no callback.
                if(TextUtils.isEmpty(model.path)){
                    Toast.makeText(context,"下载地址不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(
                        context,
                        DownloadService.class);
                // The service receives the path under the key "url" and the version under the key
                // "version".
                intent.putExtra("url",model.path);
                intent.putExtra("version",model.versionCode);
                context.startService(intent);
                dismiss();
                if (listener != null) {
                    listener.positive();
                }
            }
        });
    }

    public interface DialogClickLisener {
        void positive();
    }

    /**
     * Returning true consumes the key, so Back is swallowed only when status is "1"; otherwise
     * false lets the dialog handle Back normally.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // 拦截返回事件
            return keyCode == KeyEvent.KEYCODE_BACK && model.status.equals("1");
        }
    };

}
