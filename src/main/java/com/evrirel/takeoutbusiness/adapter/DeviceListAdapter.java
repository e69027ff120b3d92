/*
 * Lists devices from DeviceModel entries. Each row shows a number, a serial, an in-use or idle
 * badge and a battery bar sized and colored from the charge reading. On the device page only, it
 * also shows a total use count. Each row's search icon and unlock button pass the entry's
 * facilityId to the one SearchDeviceListener set by the caller. With no listener set, those taps
 * do nothing.
 */
package com.evrirel.takeoutbusiness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.DeviceModel;
import com.evrirel.takeoutbusiness.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private SearchDeviceListener mSearchListener;
    public void setSearchDeviceListener(SearchDeviceListener searchListener){
        this.mSearchListener=searchListener;
    }
    /**
     * Set only in the constructor. When true, every row shows the use-count line.
     */
    private boolean isDevicePage = false;
    private Context mContext;
    /**
     * Replaced by reference through setList. A null list makes getCount throw.
     */
    private List<DeviceModel> list=new ArrayList<>();
    public DeviceListAdapter(Context context,boolean isDevice){
        this.mContext=context;
        this.isDevicePage=isDevice;
    }

    public void setList(List<DeviceModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_device, null);
            viewHolder = new ViewHolder();
            viewHolder.number= view.findViewById(R.id.number_text);
            viewHolder.stateText=view.findViewById(R.id.state_text);
            viewHolder.percentText=view.findViewById(R.id.percent_text);
            viewHolder.content_text=view.findViewById(R.id.content_text);
            viewHolder.useNumberText=view.findViewById(R.id.use_number_text);
            viewHolder.stateColorImg=view.findViewById(R.id.state_color_img);
            viewHolder.searchImg=view.findViewById(R.id.search_img);
            viewHolder.unlockBtn= view.findViewById(R.id.unlock_btn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.number.setText("编号："+list.get(i).bluetooth);
        viewHolder.content_text.setText(list.get(i).serial);
        // status is a string, and only "1" counts as in use. Any other value shows the idle badge,
        // and a null status throws NullPointerException here.
        if(list.get(i).status.equals("1")){
            viewHolder.stateText.setText("使用中");
            viewHolder.stateText.setTextColor(mContext.getResources().getColorStateList(R.color.color_red));
            viewHolder.stateText.setBackgroundResource(R.drawable.red_bg3);
        }else {
            viewHolder.stateText.setText("空闲中");
            viewHolder.stateText.setTextColor(mContext.getResources().getColorStateList(R.color.color_blue));
            viewHolder.stateText.setBackgroundResource(R.drawable.blue_bg2);
        }
        // A null or empty useNumber is shown as zero uses.
        if(!TextUtils.isEmpty(list.get(i).useNumber)){
            viewHolder.useNumberText.setText("累计使用"+list.get(i).useNumber+"次");
        }else {
            viewHolder.useNumberText.setText("累计使用0次");
        }

        if(!TextUtils.isEmpty(list.get(i).electricity)){
            viewHolder.percentText.setText(list.get(i).electricity+"%");
            // The bar width maps the percentage onto 0 to 31 before passing it through
            // PhoneUtil.dip2px; for example, "50" gives 0.5 × 31 = 15.5. The reading must parse as
            // a float, or parseFloat throws NumberFormatException. The new RelativeLayout params
            // fill the parent's height.
            viewHolder.stateColorImg.setLayoutParams(new RelativeLayout.LayoutParams(PhoneUtil.dip2px(Float.parseFloat(list.get(i).electricity)/100f*31f),ViewGroup.LayoutParams.MATCH_PARENT));
            // Thresholds: 80 or above is green, 20 up to 80 is yellow, below 20 is red. A reading
            // with a fraction, like "50.5", is compared as it is.
            if (Float.parseFloat(list.get(i).electricity)>=80){
                viewHolder.stateColorImg.setBackgroundColor(mContext.getResources().getColor(R.color.color_gree));
            }else if (Float.parseFloat(list.get(i).electricity)>=20){
                viewHolder.stateColorImg.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow));
            }else {
                viewHolder.stateColorImg.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
            }
        }else {
            // With no reading, only the text and the color are reset. The bar's width keeps
            // whatever layout params the view already has.
            viewHolder.percentText.setText("0%");
            viewHolder.stateColorImg.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        }

        // Both branches set visibility, because a recycled row may come from either state.
        if(isDevicePage){
            viewHolder.useNumberText.setVisibility(View.VISIBLE);
        }else {
            viewHolder.useNumberText.setVisibility(View.GONE);
        }

        // Both listeners are rebuilt on each bind, so they act on the current position i.
        viewHolder.searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSearchListener!=null){
                    mSearchListener.search(list.get(i).facilityId);
                }
            }
        });
        viewHolder.unlockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSearchListener!=null){
                    mSearchListener.unlock(list.get(i).facilityId);
                }
            }
        });
        return view;
    }

    /**
     * unlock is the callback fired by the unlock button.
     */
    public interface SearchDeviceListener{
        /**
         * Receives the facilityId of the row whose search icon was tapped.
         */
        void search(String facilityId);

        void unlock(String facilityId);
    }

    /**
     * Holder stored as the view tag, so lookups happen only when a row is inflated.
     */
    class ViewHolder{
        TextView number;
        TextView stateColorText;
        TextView stateText;
        TextView content_text;
        TextView useNumberText;
        TextView percentText;
        ImageView searchImg;
        ImageView stateColorImg;
        Button unlockBtn;
    }
}
