/*
 * Shows one row per DisburseModel. Each row has the period label followed by a spending caption,
 * the amount and the order count. Rows reuse their views through DisburseHolder.
 */
package com.evrirel.takeoutbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.DisburseModel;

import java.util.ArrayList;
import java.util.List;

public class DisburseAdapter extends BaseAdapter {

    private Context mContext;
    private List<DisburseModel> list=new ArrayList<>();
    public DisburseAdapter(Context context){
        this.mContext=context;
    }

    /**
     * Kept by reference, not copied. New data shows only after the caller notifies the adapter,
     * and a null list makes getCount throw.
     */
    public void setList(List<DisburseModel> list) {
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
        DisburseHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_disburse, null);
            viewHolder = new DisburseHolder();
            viewHolder.dateText=view.findViewById(R.id.month_text);
            viewHolder.moneyText=view.findViewById(R.id.money_text);
            viewHolder.numText=view.findViewById(R.id.num_text);

            view.setTag(viewHolder);
        } else {
            viewHolder = (DisburseHolder) view.getTag();
        }

        // createTime is joined directly to the caption with no separator. The empty-string joins
        // below turn money and monad into text for setText.
        viewHolder.dateText.setText(list.get(i).createTime+"支出金额(元)");
        viewHolder.moneyText.setText(""+list.get(i).money);
        viewHolder.numText.setText("共"+list.get(i).monad+"单");
        return view;
    }

    public class DisburseHolder{
        TextView dateText;
        TextView moneyText;
        TextView numText;
    }
}
