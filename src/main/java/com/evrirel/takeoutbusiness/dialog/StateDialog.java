/*
 * Builds a confirm dialog whose image, title and message are chosen by an integer type code, with
 * the given name appended to the message for codes 1 to 3. The four-argument constructor stores
 * type and name, then init sets the layout through initView, which reads them in its switch. The
 * cancel button only dismisses. The confirm button calls the callback registered through
 * setListener and then dismisses, and because the listener is read at click time it can be set any
 * time before the tap.
 */
package com.evrirel.takeoutbusiness.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.utils.PhoneUtil;

public class StateDialog extends Dialog {

    private Context                 context;
    private DialogClickLisener             listener;
    private LayoutInflater          inflater;
    private int type;
    private String name;

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    /**
     * This constructor never calls init, so no layout or button handlers are set up and type stays
     * 0.
     */
    public StateDialog(Context context) {
        super(context);
    }

    /**
     * Type and name must be assigned before init, because initView reads both while building the
     * view.
     */
    public StateDialog(Activity context, int theme, int type,String name) {
        super(context, theme);
        this.type = type;
        this.name = name;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }


    private void initView() {
        setContentView(R.layout.dialog_equipment_state);
        ImageView image = findViewById(R.id.image);
        TextView    title     = findViewById(R.id.text);
        TextView    content     = findViewById(R.id.content);
        Button      sure_btn     = findViewById(R.id.sure_btn);
        Button      cancle_btn     = findViewById(R.id.cancle_btn);
        // Any code outside 1 to 7, including the default 0, falls to default and leaves the
        // layout's own image and texts in place.
        switch (type){
            case 1:
                image.setBackgroundResource(R.mipmap.jihuo_img);
                title.setText("激活设备");
                content.setText("请确认激活设备："+name);
                break;
            case 2:
                image.setBackgroundResource(R.mipmap.jiesuo);
                title.setText("解锁设备");
                content.setText("是否解封设备："+name);
                break;
            case 3:
                image.setBackgroundResource(R.mipmap.fengsuo);
                title.setText("封锁设备");
                content.setText("是否封闭设备："+name);
                break;
            case 4:
                // Code 4 forces the image to 31dp square converted to pixels, replacing its layout
                // params with RelativeLayout ones, which only fit if the image's parent is a
                // RelativeLayout.
                image.setLayoutParams(new RelativeLayout.LayoutParams(PhoneUtil.dip2px(31), PhoneUtil.dip2px(31)));
                image.setBackgroundResource(R.mipmap.defalut_img);
                title.setText("删除广告");
                content.setText("请确认删除广告");
                break;
            case 5:
                // Code 5 swaps the container background, hides the image and relabels the confirm
                // button, so this variant has no icon.
                findViewById(R.id.relative).setBackgroundResource(R.drawable.gray_bg3);
                image.setVisibility(View.GONE);
                title.setText("设备激活失败");
                content.setText("无剩余可激活设备");
                sure_btn.setText("申请设备");
                break;
            case 6:
                image.setBackgroundResource(R.mipmap.tuifei_img);
                title.setText("申请退费");
                content.setText("请确认是否申请退费？");
                break;
            case 7:
                image.setVisibility(View.GONE);
                title.setText("前往退费");
                content.setText("账号注销后将不可使用， 为保障你的财产安全， 我们将在您成功退费后注销该账户！");
                break;
            default:
                break;
        }
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the confirm button still closes the dialog, so it then
                // acts as a plain notice.
                if (listener != null) {
                    listener.positive();
                }
                dismiss();
            }
        });

    }

    /**
     * Called only from the confirm button, just before the dialog dismisses itself.
     */
    public interface DialogClickLisener {
        void positive();
    }

}
