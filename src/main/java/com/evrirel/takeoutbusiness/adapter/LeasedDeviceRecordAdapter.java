/*
 * Shows lease records as list rows with creation time, the deviceNmuber value and the deposit, and
 * opens LeasedDeviceRecordDetailActivity for a tapped row. The record's id is passed under the key
 * "id". setList swaps in the data, and getView reuses rows through a LeaseHolder kept in the view
 * tag.
 */
package com.evrirel.takeoutbusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.LeaseModel;
import com.evrirel.takeoutbusiness.ui.LeasedDeviceRecordDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class LeasedDeviceRecordAdapter extends BaseAdapter {
    private List<LeaseModel> list = new ArrayList<>();
    private Context mContext;

    public LeasedDeviceRecordAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the caller's list as is. The initial empty list only covers calls made before this
     * one.
     */
    public void setList(List<LeaseModel> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LeaseHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.leased_device_record_item, null);
            holder = new LeaseHolder();
            holder.timeText = convertView.findViewById(R.id.time_text);
            holder.numText = convertView.findViewById(R.id.num_text);
            holder.moneyText = convertView.findViewById(R.id.money_text);
            convertView.setTag(holder);
        } else {
            holder = (LeaseHolder) convertView.getTag();
        }
        holder.timeText.setText(list.get(position).createTime);
        // Appending "" turns the number into a String, so setText does not read it as a resource
        // id.
        holder.numText.setText(list.get(position).deviceNmuber + "");
        // With cashPledge 200, this reads 设备押金:200元.
        holder.moneyText.setText("设备押金:"+list.get(position).cashPledge+"元");
        // A new listener is set on every bind and replaces the one a recycled row carried, so a
        // tap uses this row's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转详情页面
                Intent i = new Intent(mContext,LeasedDeviceRecordDetailActivity.class);
                i.putExtra("id",list.get(position).id);
                mContext.startActivity(i);
            }
        });
        return convertView;
    }

    class LeaseHolder {
        TextView timeText;
        TextView numText;
        TextView moneyText;
    }
}
