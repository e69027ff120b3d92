/*
 * Renders orders as list rows with the order number, seal time and a coloured status label. Each
 * row also has up to three timeline boxes, for pickup time, unseal time and who unsealed. getView
 * reuses rows through an OrderHolder kept in the view tag, then picks colours, texts and visible
 * boxes from the order's status string, "1" to "4". Every row opens OrderDetailActivity with the
 * order id under the key "id". setList swaps in the list that all the other methods read.
 */
package com.evrirel.takeoutbusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.OrderModel;
import com.evrirel.takeoutbusiness.ui.OrderDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderModel> list = new ArrayList<>();

    public OrderAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the given reference rather than a copy; a null list makes getCount throw.
     */
    public void setList(List<OrderModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    /**
     * position is final so the click listener created below can read it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, null);
            holder = new OrderHolder();
            holder.ordernumberText = convertView.findViewById(R.id.ordernumber_text);
            holder.stateText = convertView.findViewById(R.id.order_state_text);
            holder.closeTimeText = convertView.findViewById(R.id.close_time_text);
            holder.qucanText = convertView.findViewById(R.id.take_food_time_text);
            holder.openText = convertView.findViewById(R.id.open_time_text);
            holder.openPeopleText = convertView.findViewById(R.id.open_people_text);
            holder.line2 = convertView.findViewById(R.id.line2);
            holder.line3 = convertView.findViewById(R.id.line3);
            holder.line2_2 = convertView.findViewById(R.id.line2_2);
            holder.line3_2 = convertView.findViewById(R.id.line3_2);
            holder.line4 = convertView.findViewById(R.id.line4);
            holder.qucanImg = convertView.findViewById(R.id.take_food_time_view);
            holder.openImg = convertView.findViewById(R.id.open_time_view);
            holder.openPeopleImg = convertView.findViewById(R.id.open_people_view);
            holder.openTimeBox = convertView.findViewById(R.id.open_time_view_box);
            holder.openPeopleBox = convertView.findViewById(R.id.open_people_box);
            holder.qucanBox = convertView.findViewById(R.id.take_food_time_box);
            // Caching the looked-up views in the tag lets recycled rows skip every findViewById
            // call.
            convertView.setTag(holder);
        } else {
            holder = (OrderHolder) convertView.getTag();
        }
        holder.ordernumberText.setText("订单编号：" + list.get(position).id);
        holder.closeTimeText.setText("封闭时间：" + list.get(position).sealTime);
        // Rows are recycled, so each case sets the visibility of all three boxes (pickup, unseal
        // time, unlocker) and of the lines it shows instead of relying on the inflated state. A
        // null status throws; an unknown one keeps the recycled row's last look.
        switch (list.get(position).status) {
            // Waiting for pickup: only the pickup box shows, with no time yet, and its dot turns
            // orange.
            case "1": // 待取餐
                //【待取餐(橙色)】
                holder.openPeopleBox.setVisibility(View.GONE);
                holder.openTimeBox.setVisibility(View.GONE);
                // Status colours are orange here, blue for "2" and color_text8 for "3" and "4".
                holder.stateText.setTextColor(mContext.getResources().getColorStateList(R.color.color_orange));
                holder.qucanImg.setBackgroundResource(R.drawable.circle_orange);
                holder.stateText.setText("待取餐");
                // line2_2 is hidden together with the unseal box; statuses "2" and "3" show it
                // again.
                holder.line2_2.setVisibility(View.GONE);
                holder.qucanBox.setVisibility(View.VISIBLE);
                holder.qucanText.setText("取餐时间：暂无");
                break;
            // Completed: all three boxes and both lower lines show, with pickup time, unseal time
            // and the unlocker.
            case "3": // 已完成
                //【已完成（灰色）】
                holder.stateText.setTextColor(mContext.getResources().getColorStateList(R.color.color_text8));
                holder.stateText.setText("已完成");
                // Unlike status "1", the pickup line here shows the real takeMealTime.
                holder.qucanText.setText("取餐时间：" + list.get(position).takeMealTime);
                holder.qucanBox.setVisibility(View.VISIBLE);
                holder.openPeopleBox.setVisibility(View.VISIBLE);
                holder.openTimeBox.setVisibility(View.VISIBLE);
                holder.line2_2.setVisibility(View.VISIBLE);
                holder.line3_2.setVisibility(View.VISIBLE);
                holder.openText.setText("解封时间：" + list.get(position).unlockTime);
                // unlockPeople "1" means merchant, "2" means rider and anything else means user; a
                // null value throws here. The nickname is appended only when non-empty, so
                // unlockPeople "2" with a null nickname gives 解封人：骑手：.
                if (list.get(position).unlockPeople.equals("1")) {
                    holder.openPeopleText.setText("解封人：商家：" + (TextUtils.isEmpty(list.get(position).nickname) ? "" : list.get(position).nickname));
                } else if (list.get(position).unlockPeople.equals("2")) {
                    holder.openPeopleText.setText("解封人：骑手：" + (TextUtils.isEmpty(list.get(position).nickname) ? "" : list.get(position).nickname));

                } else {
                    holder.openPeopleText.setText("解封人：用户：" + (TextUtils.isEmpty(list.get(position).nickname) ? "" : list.get(position).nickname));
                }
                // A gray unseal dot marks the finished step; status "2" paints the same dot blue.
                holder.openImg.setBackgroundResource(R.drawable.circle_gray);
                break;
            // Out for delivery: the pickup time and an unseal box reading 暂无 show, the unlocker
            // box and line3_2 are hidden, and the unseal dot turns blue.
            case "2": // 配送中（蓝色）
                //【配送中（蓝色）】
                holder.stateText.setTextColor(mContext.getResources().getColorStateList(R.color.color_blue));

                holder.openPeopleBox.setVisibility(View.GONE);
                holder.openImg.setBackgroundResource(R.drawable.circle_blue);
                holder.stateText.setText("配送中");
                holder.line3_2.setVisibility(View.GONE);
                holder.line2_2.setVisibility(View.VISIBLE);
                holder.qucanBox.setVisibility(View.VISIBLE);
                holder.qucanText.setText("取餐时间：" + list.get(position).takeMealTime);
                holder.openText.setText("解封时间：暂无");
                holder.openTimeBox.setVisibility(View.VISIBLE);
                break;
            // Expired: the pickup box is hidden and the unlocker always reads as merchant, with no
            // nickname.
            case "4": // 已失效
                //【已失效（灰色）】
                holder.qucanBox.setVisibility(View.GONE);

                holder.stateText.setTextColor(mContext.getResources().getColorStateList(R.color.color_text8));
                holder.stateText.setText("失效");
                holder.openText.setText("解封时间：" + list.get(position).unlockTime);
                holder.openPeopleText.setText("解封人：商家");
                holder.openPeopleBox.setVisibility(View.VISIBLE);
                holder.openTimeBox.setVisibility(View.VISIBLE);
                // line3_2 is shown with the unlocker box here, as in status "3", while status "2"
                // hides both.
                holder.line3_2.setVisibility(View.VISIBLE);
                holder.openImg.setBackgroundResource(R.drawable.circle_gray);
                break;

        }
        // A fresh listener on every bind overwrites the one from the recycled row, so a tap opens
        // the order now at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, OrderDetailActivity.class);
                i.putExtra("id", list.get(position).id);
                mContext.startActivity(i);
            }
        });
        return convertView;
    }

    /**
     * View cache for one row, filled once when the row is inflated.
     */
    class OrderHolder {
        TextView ordernumberText;
        TextView closeTimeText;
        TextView stateText;
        TextView qucanText;
        TextView openText;
        TextView openPeopleText;
        View line2;
        View line3;
        View line2_2;
        View line3_2;
        View line4;
        ImageView qucanImg;
        ImageView openImg;
        ImageView openPeopleImg;
        RelativeLayout openTimeBox;
        RelativeLayout openPeopleBox;
        RelativeLayout qucanBox;
    }
}
