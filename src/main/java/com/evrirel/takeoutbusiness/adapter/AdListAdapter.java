/*
 * Binds AdModel entries to rows that show each ad image, loaded through Glide as a center-cropped
 * image with rounded corners. The setSelect flag applies to every row and decides whether the
 * selection marker is visible at all. Each entry's own isSelect flag decides whether that marker
 * is blue or gray. A tap on the marker flips that flag inside the list itself.
 */
package com.evrirel.takeoutbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.AdModel;

import java.util.ArrayList;
import java.util.List;

public class AdListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * setList replaces this reference without copying, so flags flipped by taps are written into
     * the very list the caller passed in.
     */
    public List<AdModel> list=new ArrayList<>();
    /**
     * A change shows only when rows are bound again, for example after notifyDataSetChanged.
     */
    private boolean isSelect=false;
    public AdListAdapter(Context context){
        this.mContext=context;
    }

    public void setList(List<AdModel> list) {
        this.list = list;
    }

    public void setSelect(boolean select){
        this.isSelect=select;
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
        AdHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_ad, null);
            viewHolder = new AdHolder();
            viewHolder.selectImg=view.findViewById(R.id.select_img);
            viewHolder.adImg=view.findViewById(R.id.ad_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AdHolder) view.getTag();
        }

        // Cropping runs before the 24-pixel corner rounding, so the corners are cut from the
        // cropped image. DiskCacheStrategy.ALL caches both the source and the transformed result.
        RequestOptions options = new RequestOptions()
                .transform(new MultiTransformation(new CenterCrop(),new RoundedCorners(24)))
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(mContext).load(list.get(i).img).apply(options).into(viewHolder.adImg);

        if(isSelect){
            viewHolder.selectImg.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectImg.setVisibility(View.GONE);
        }

        if(list.get(i).isSelect){
            viewHolder.selectImg.setBackgroundResource(R.mipmap.select_blue_img);
        }else {
            viewHolder.selectImg.setBackgroundResource(R.mipmap.select_gray_img);
        }
        // The listener is set again on every bind, so a recycled view acts on its current position
        // i. It swaps the image at once, without waiting for a rebind.
        viewHolder.selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(list.get(i).isSelect){
                    viewHolder.selectImg.setBackgroundResource(R.mipmap.select_gray_img);
                    list.get(i).isSelect=false;
                }else {
                    viewHolder.selectImg.setBackgroundResource(R.mipmap.select_blue_img);
                    list.get(i).isSelect=true;
                }
            }
        });
        return view;
    }

    class AdHolder{
        ImageView selectImg;
        ImageView adImg;
    }
}
