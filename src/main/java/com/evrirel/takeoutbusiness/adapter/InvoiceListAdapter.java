/*
 * Binds a list of InvoiceModel items to list rows that show each invoice's creation time, amount
 * and a status button. The owner fills it through setList. getView inflates or reuses a row,
 * caches its views in an InvoiceHolder, then restyles the button by status. Only status "2" makes
 * the button open InvoiceActivity for that item.
 */
package com.evrirel.takeoutbusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.InvoiceModel;
import com.evrirel.takeoutbusiness.ui.InvoiceActivity;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListAdapter extends BaseAdapter {
    private Context mContext;
    private List<InvoiceModel> list;

    /**
     * Keeps the caller's list reference rather than a copy; it must not be null, because getCount
     * calls size on it.
     */
    public void setList(List<InvoiceModel> list) {
        this.list = list;
    }

    public InvoiceListAdapter(Context mContext) {
        this.mContext = mContext;
        list = new ArrayList<>();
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
        // The id is just the row position, not a value taken from the model.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InvoiceHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invoice_list, null);
            holder = new InvoiceHolder();
            holder.dateText = convertView.findViewById(R.id.date_text);
            holder.moneyText = convertView.findViewById(R.id.money_text);
            holder.button = convertView.findViewById(R.id.invoice_button);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (InvoiceHolder) convertView.getTag();
        }
        holder.dateText.setText(list.get(position).createTime);
        // The amount goes through String.valueOf because setText given an int argument would read
        // it as a string resource id.
        holder.moneyText.setText(String.valueOf(list.get(position).money));
        // a recycled row may still carry the listener of an invoiceable item
        holder.button.setOnClickListener(null);

        // A null status throws here. A status other than "1", "2" or "3" keeps whatever look the
        // button had before, since no case touches it.
        switch (list.get(position).status) {
            case "1":
                holder.button.setBackgroundResource(R.drawable.gray_btn);
                holder.button.setTextColor(mContext.getResources().getColorStateList(R.color.color_white));
                holder.button.setText("已开具");
                break;
            case "2":
                holder.button.setText("开票");
                holder.button.setBackgroundResource(R.drawable.red_bg);
                holder.button.setTextColor(mContext.getResources().getColorStateList(R.color.color_white));
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 去开票页面
                        Intent i = new Intent(mContext, InvoiceActivity.class);
                        // The whole model travels under the key "model".
                        i.putExtra("model", list.get(position));
                        // The flag lets startActivity work even when mContext is not an Activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }
                });
                break;
            case "3":
                holder.button.setBackgroundResource(R.drawable.light_red_btn);
                holder.button.setTextColor(mContext.getResources().getColorStateList(R.color.color_red));
                holder.button.setText("开票中");
                break;
        }

        return convertView;
    }

    /**
     * Per-row view cache, filled once when the row is inflated and attached with setTag.
     */
    class InvoiceHolder {
        TextView dateText;
        TextView moneyText;
        Button button;
    }
}
