/*
 * Shows a capital statement on three levels. Top rows are periods from a DisburseModel list. Each
 * top row nests a ListAdapter of sub-entries, and each sub-entry nests a ListAdapter2 of single
 * transactions that open CapitalDetailActivity when tapped. The constructor's type picks the
 * wording on all three levels: 0 shows spending with order counts and transaction states, and any
 * other value shows recharge amounts and payment states. Only the first row carries the year/month
 * switch. Its taps change the shared isMonth flag, restyle the switch and notify the
 * SelectDateListener.
 */
package com.evrirel.takeoutbusiness.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.DisburseModel;
import com.evrirel.takeoutbusiness.ui.CapitalDetailActivity;
import com.evrirel.takeoutbusiness.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class CapitalListAdapter extends BaseAdapter {

    /**
     * The nested adapters receive this same Activity, and ListAdapter2 starts
     * CapitalDetailActivity from it.
     */
    private Activity mContext;
    private List<DisburseModel> list=new ArrayList<>();
    /**
     * 0 selects the spending labels and order counts. Any other value selects the recharge and
     * payment labels.
     */
    private int type;
    private SelectDateListener selectDateListener;
    public CapitalListAdapter(Activity context,int type){
        this.mContext=context;
        this.type=type;
    }

    /**
     * Shared by every row: each row's title format depends on it, while only row 0 shows the
     * control that changes it.
     */
    private boolean isMonth=true;//是否月账单

    public void setSelectDateListener(SelectDateListener selectDateListener) {
        this.selectDateListener = selectDateListener;
    }

    /**
     * Kept by reference, not copied. A null list makes getCount throw.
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
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_capital_list, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText=view.findViewById(R.id.title_text);
            viewHolder.subText=view.findViewById(R.id.sub_text);
            viewHolder.listView=view.findViewById(R.id.list_view);
            viewHolder.expendImg=view.findViewById(R.id.expend_img);
            viewHolder.dateBox=view.findViewById(R.id.date_box);
            viewHolder.selectBox=view.findViewById(R.id.select_box);
            viewHolder.yearText=view.findViewById(R.id.year_text);
            viewHolder.monthText=view.findViewById(R.id.month_text);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Year mode shows the year part only, as the year switch below does.
        viewHolder.titleText.setText(isMonth?list.get(i).createTime:list.get(i).createTime.substring(0,5));

        // Type 0 rows show the spending total with the order count in monad. Other types show the
        // amount only.
        if(type==0){
            viewHolder.subText.setText("支出：￥"+list.get(i).money+"  共"+list.get(i).monad+"单");
        }else {
            viewHolder.subText.setText("金额：￥"+list.get(i).money);
        }

        // Only rows that carry a nested list get a new inner adapter; a recycled row loses the last one.
        if(list.get(i).list!=null){
            viewHolder.listView.setAdapter(new ListAdapter(mContext,list.get(i).list,type));
        }else {
            viewHolder.listView.setAdapter(null);
        }

        // Only position 0 shows the switch and the expand icon. Every other row hides both
        // explicitly, because a recycled view that was once row 0 would otherwise keep them
        // visible.
        if(i==0){
            viewHolder.expendImg.setVisibility(View.VISIBLE);
            viewHolder.selectBox.setVisibility(View.VISIBLE);
            // The highlight follows the mode in force, also on a row that was inflated again.
            viewHolder.yearText.setBackgroundResource(isMonth?R.drawable.red_bg:R.drawable.circle_white);
            viewHolder.yearText.setTextColor(mContext.getResources().getColor(isMonth?R.color.color_white:R.color.color_red));
            // The active option is drawn with circle_white and red text: monthText in month mode,
            // yearText in year mode. The inactive one gets red_bg with white text.
            viewHolder.monthText.setBackgroundResource(isMonth?R.drawable.circle_white:R.drawable.red_bg);
            viewHolder.monthText.setTextColor(mContext.getResources().getColor(isMonth?R.color.color_red:R.color.color_white));
            // Tapping the date area reports the current mode with isChange false. This lets the
            // listener tell a plain date pick from a mode switch.
            viewHolder.dateBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectDateListener!=null){
                        selectDateListener.onSelect(isMonth,false);
                    }
                }
            });

            // The flag changes before the listener is called, so the listener already sees year
            // mode. Row 0's styling and title are then updated in place. Other rows take the year
            // format only when they are bound again.
            viewHolder.yearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isMonth=false;
                    if(selectDateListener!=null){
                        selectDateListener.onSelect(isMonth,true);
                    }
                    viewHolder.yearText.setBackgroundResource(R.drawable.circle_white);
                    viewHolder.yearText.setTextColor(mContext.getResources().getColor(R.color.color_red));
                    viewHolder.monthText.setBackgroundResource(R.drawable.red_bg);
                    viewHolder.monthText.setTextColor(mContext.getResources().getColor(R.color.color_white));
                    // substring(0,5) keeps the first five characters of createTime. A createTime
                    // shorter than five characters throws StringIndexOutOfBoundsException.
                    viewHolder.titleText.setText(list.get(i).createTime.substring(0,5));
                }
            });

            // Mirrors the year handler: it sets month mode, swaps the two styles back and restores
            // the full createTime as the title.
            viewHolder.monthText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isMonth=true;
                    if(selectDateListener!=null){
                        selectDateListener.onSelect(isMonth,true);
                    }
                    viewHolder.monthText.setBackgroundResource(R.drawable.circle_white);
                    viewHolder.monthText.setTextColor(mContext.getResources().getColor(R.color.color_red));
                    viewHolder.titleText.setText(list.get(i).createTime);
                    viewHolder.yearText.setBackgroundResource(R.drawable.red_bg);
                    viewHolder.yearText.setTextColor(mContext.getResources().getColor(R.color.color_white));
                }
            });
        }else {
            viewHolder.selectBox.setVisibility(View.GONE);
            viewHolder.expendImg.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holder for a top-level row. It is stored as the view tag so findViewById runs only when a
     * row is inflated.
     */
    class ViewHolder{
        TextView titleText;
        TextView subText;
        ListViewForScrollView listView;
        ImageView expendImg;
        LinearLayout dateBox;
        RelativeLayout selectBox;
        TextView yearText;
        TextView monthText;
    }

    /**
     * isMonth is true in month mode. isChange is true only when the user just switched between
     * month and year.
     */
    public interface SelectDateListener{
        void onSelect(boolean isMonth, boolean isChange);
    }

    /**
     * Second level. Each row is a sub-entry of a period, with a date header that expands or
     * collapses a ListAdapter2 of its transactions. The list is used as given, and getCount calls
     * size on it, so it must not be null.
     */
    private class ListAdapter extends BaseAdapter{
        private Context mContext;
        private List<DisburseModel> list=new ArrayList<>();
        private int type;
        public ListAdapter(Context context, List<DisburseModel> list,int type){
            this.mContext=context;
            this.type=type;
            this.list=list;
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
            ItemHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_capital_list_item, null);
                viewHolder = new ItemHolder();
                viewHolder.typeText=view.findViewById(R.id.title_type_text);
                viewHolder.moneyText=view.findViewById(R.id.money_text);
                viewHolder.dateText=view.findViewById(R.id.date_text);
                viewHolder.countText=view.findViewById(R.id.count_text);
                viewHolder.bottomBox=view.findViewById(R.id.bottom_box);
                viewHolder.listViewForScrollView=view.findViewById(R.id.list_view);
                viewHolder.selectImg=view.findViewById(R.id.select_img);
                viewHolder.dateBox=view.findViewById(R.id.date_box);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemHolder) view.getTag();
            }

            // A fresh ListAdapter2 is set on every bind. Unlike the top level, this does not check
            // list.get(i).list for null first.
            viewHolder.listViewForScrollView.setAdapter(new ListAdapter2(mContext,list.get(i).list,type));

            // Showing the transactions hides the bottom box and switches the arrow image, and
            // collapsing does the reverse. The expanded state is read from the view's own
            // visibility and is not stored in the DisburseModel.
            viewHolder.dateBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(viewHolder.listViewForScrollView.getVisibility()==View.GONE){
                        viewHolder.listViewForScrollView.setVisibility(View.VISIBLE);
                        viewHolder.bottomBox.setVisibility(View.GONE);
                        viewHolder.selectImg.setBackgroundResource(R.mipmap.expend_down_gray_img);
                    }else {
                        viewHolder.listViewForScrollView.setVisibility(View.GONE);
                        viewHolder.bottomBox.setVisibility(View.VISIBLE);
                        viewHolder.selectImg.setBackgroundResource(R.mipmap.expeng_up_gray_img);
                    }
                }
            });

            // Type 0 labels the amount as spending and shows the order count. Otherwise it is
            // labeled as a recharge amount and the count is hidden. The count text is still filled
            // in below either way.
            if(type==0){
                viewHolder.typeText.setText("支出金额");
                viewHolder.countText.setVisibility(View.VISIBLE);
            }else {
                viewHolder.typeText.setText("充值金额");
                viewHolder.countText.setVisibility(View.GONE);
            }
            viewHolder.countText.setText("共"+list.get(i).monad+"单");
            viewHolder.moneyText.setText(""+list.get(i).money);
            viewHolder.dateText.setText(list.get(i).createTime);
            return view;
        }
    }

    /**
     * Third level: one row per transaction, showing a state label, the amount and the creation
     * time. Tapping the bottom box opens the detail screen.
     */
    private class ListAdapter2 extends BaseAdapter{
        private Context mContext;
        private List<DisburseModel> list=new ArrayList<>();
        private int type;
        public ListAdapter2(Context context, List<DisburseModel> list,int type){
            this.mContext=context;
            this.type=type;
            this.list=list;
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
            ItemHolder viewHolder;
            if (view == null) {
                // ItemHolder is shared with ListAdapter. This level fills only typeText,
                // moneyText, countText and bottomBox, and the other fields stay null.
                view = LayoutInflater.from(mContext).inflate(R.layout.item_capital_list_item2, null);
                viewHolder = new ItemHolder();
                viewHolder.typeText=view.findViewById(R.id.title_type_text);
                viewHolder.moneyText=view.findViewById(R.id.money_text);
                viewHolder.countText=view.findViewById(R.id.count_text);
                viewHolder.bottomBox=view.findViewById(R.id.bottom_box);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemHolder) view.getTag();
            }

            // For spending (type 0), status 1 reads as in progress, 2 as succeeded, and any other
            // value as failed. For other types, only orderStatus 1 reads as paid, and every other
            // value reads as unpaid.
            if(type==0){
                if(list.get(i).status==1){
                    viewHolder.typeText.setText("交易中");
                }else if(list.get(i).status==2){
                    viewHolder.typeText.setText("交易成功");
                }else {
                    viewHolder.typeText.setText("交易失败");
                }
            }else {
                if(list.get(i).orderStatus==1){
                    viewHolder.typeText.setText("已支付");
                }else {
                    viewHolder.typeText.setText("未支付");
                }
            }
            viewHolder.bottomBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives the transaction id and the same type under the
                    // extras "id" and "type".
                    Intent intent=new Intent(mContext,CapitalDetailActivity.class);
                    intent.putExtra("id",list.get(i).id);
                    intent.putExtra("type",type);
                    mContext.startActivity(intent);
                }
            });
            viewHolder.moneyText.setText(""+list.get(i).money);
            // At this level countText holds the creation time, not a count.
            viewHolder.countText.setText(list.get(i).createTime);
            return view;
        }
    }

    /**
     * Shared by both nested adapters. Each adapter fills only the views its own layout has.
     */
    class ItemHolder{
        TextView typeText;
        TextView countText;
        TextView dateText;
        TextView moneyText;
        RelativeLayout bottomBox;
        RelativeLayout dateBox;
        ListViewForScrollView listViewForScrollView;
        ImageView selectImg;
    }
}
