/*
 * Shows one period of capital records, either the spending list or the recharge list, chosen by
 * the "type" argument. getData fetches the period held in startTime, which is a year-month or, in
 * year mode, just a year. updateData then rebuilds the view from the first element of the
 * response, with one collapsible row per group and one clickable detail row per record. The date
 * picker and the year and month toggles all change startTime and fetch again. A tap on a detail
 * row opens CapitalDetailActivity with the record id and type.
 */
package com.evrirel.takeoutbusiness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.model.DisburseModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.ui.CapitalDetailActivity;
import com.evrirel.takeoutbusiness.view.CustomDatePicker;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CapitalListFragment extends BaseFragment {
    /**
     * emptyBox and box are shown one at a time: emptyBox on error or empty data, box when a record
     * is displayed; itemBox holds the group rows.
     */
    private RelativeLayout emptyBox;
    private LinearLayout box;
    private LinearLayout itemBox;
    TextView titleText;
    TextView subText;
    ImageView expendImg;
    LinearLayout dateBox;
    RelativeLayout selectBox;
    TextView yearText;
    TextView monthText;
    /**
     * Value of the time query parameter: "yyyy-MM" in month mode, "yyyy" in year mode.
     */
    private String startTime;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private int type = 0;//type:0 消费流水  type1:充值流水

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with an argument
        // bundle; a missing "type" key yields 0.
        type = getArguments().getInt("type");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = new Date(System.currentTimeMillis());
        // Starts in month mode at the current month in "yyyy-MM" form, matching isMonth = true.
        startTime = sdf.format(date);
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_capital_list, null);
        emptyBox = view.findViewById(R.id.empty_box);
        box = view.findViewById(R.id.box);
        itemBox = view.findViewById(R.id.item_box);
        titleText = view.findViewById(R.id.title_text);
        subText = view.findViewById(R.id.sub_text);
        expendImg = view.findViewById(R.id.expend_img);
        dateBox = view.findViewById(R.id.date_box);
        selectBox = view.findViewById(R.id.select_box);
        yearText = view.findViewById(R.id.year_text);
        monthText = view.findViewById(R.id.month_text);
        // requestUrl is already set here, because BaseFragment.onCreateView assigns it just before
        // calling initViews.
        getData();
        return view;
    }

    /**
     * True means startTime is a year-month and the picker shows a month column; false means a year
     * only. The year and month toggles change it.
     */
    boolean isMonth = true;

    /**
     * The parameter shadows the field, so the handler keeps the mode that was current when the
     * picker opened. The picked time arrives as yyyy-MM-dd: substring(0, 7) keeps yyyy-MM and
     * substring(0, 4) keeps yyyy. Choices run from the fixed lower bound in the call up to today.
     */
    private void initPicker(boolean isMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String now = sdf.format(new Date(System.currentTimeMillis()));

        CustomDatePicker datePickerView = new CustomDatePicker(getActivity(), "选择日期", new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                if (isMonth) {
                    startTime = time.substring(0, 7);
                } else {
                    startTime = time.substring(0, 4);
                }
                getData();
            }
        }, "2020-01-01", now);
        datePickerView.showSpecificTime(false); // 不显示时和分
        datePickerView.setIsLoop(false); // 不允许循环滚动

        datePickerView.setDayIsLoop(true);
        datePickerView.showDay(false);
        datePickerView.showMonth(isMonth);
        datePickerView.setMonIsLoop(true);

        datePickerView.show(now); // 日期格式为yyyy-MM-dd
    }

    /**
     * Spending list for type 0, recharge list for any other type, both given startTime unchanged.
     * An error or empty data shows the empty box, a null response changes nothing, and otherwise
     * only the first element is displayed.
     */
    private void getData() {
        String url = "";
        if (type == 0) {
            url = "/servers/appSpendingDetail/spendingList?time=" + startTime;
        } else {
            url = "/servers/appRechargeRecord/rechargeList?time=" + startTime;
        }
        OkHttpClientManager.getAsyn(requestUrl + url, new OkHttpClientManager.ResultCallback<BaseListModel<DisburseModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                emptyBox.setVisibility(View.VISIBLE);
                box.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(BaseListModel<DisburseModel> response) {
                if (response != null) {
                    if (response.data != null && response.data.size() > 0) {
                        emptyBox.setVisibility(View.GONE);
                        box.setVisibility(View.VISIBLE);
                        updateData(response.data.get(0));
                    } else {
                        emptyBox.setVisibility(View.VISIBLE);
                        box.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Each element of data.list becomes a header row with its date, amount and order count. Each
     * element of that element's own list becomes a detail row inside the header's subItemBox.
     */
    private void updateData(DisburseModel data) {
        // Cleared first so a new fetch replaces the rows instead of appending to them. Rows are
        // inflated with the views' own context, which stays set after the user has left.
        itemBox.removeAllViews();
        titleText.setText(data.createTime);
        if (type == 0) {
            subText.setText("支出：￥" + data.money + "  " + "共" + data.monad + "单");
        } else {
            subText.setText("金额：￥" + data.money);
        }
        for (int i = 0; i < data.list.size(); i++) {
            View view = LayoutInflater.from(itemBox.getContext()).inflate(R.layout.item_capital_list_item, null);
            LinearLayout subItemBox = view.findViewById(R.id.item_box);
            RelativeLayout dateBox = view.findViewById(R.id.date_box);
            RelativeLayout bottomBox = view.findViewById(R.id.bottom_box);
            TextView dateText = view.findViewById(R.id.date_text);
            TextView titleTypeText = view.findViewById(R.id.title_type_text);
            TextView moneyText = view.findViewById(R.id.money_text);
            TextView countText = view.findViewById(R.id.count_text);
            ImageView selectImg = view.findViewById(R.id.select_img);
            if (type == 0) {
                titleTypeText.setText("支出金额");
            } else {
                titleTypeText.setText("充值金额");
            }
            dateText.setText(data.list.get(i).createTime);
            moneyText.setText("" + data.list.get(i).money);
            countText.setText("共" + data.list.get(i).monad + "单");
            // Tapping a row's date box swaps between the detail rows and the bottom summary and
            // changes the arrow image, so this listener never shows both at once.
            dateBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (subItemBox.getVisibility() == View.GONE) {
                        subItemBox.setVisibility(View.VISIBLE);
                        bottomBox.setVisibility(View.GONE);
                        selectImg.setBackgroundResource(R.mipmap.expend_down_gray_img);
                    } else {
                        subItemBox.setVisibility(View.GONE);
                        bottomBox.setVisibility(View.VISIBLE);
                        selectImg.setBackgroundResource(R.mipmap.expeng_up_gray_img);
                    }
                }
            });
            for (int j = 0; j < data.list.get(i).list.size(); j++) {
                View subItemView = LayoutInflater.from(itemBox.getContext()).inflate(R.layout.item_capital_list_item2, null);
                TextView statusText = subItemView.findViewById(R.id.title_type_text);
                TextView money2Text = subItemView.findViewById(R.id.money_text);
                TextView count2Text = subItemView.findViewById(R.id.count_text);
                subItemBox.addView(subItemView);
                if (type == 0) {
                    // For spending records, status 1 and 2 each get their own label, and any other
                    // value falls to the last label. Recharge records use orderStatus: 1 against
                    // anything else.
                    if (data.list.get(i).list.get(j).status == 1) {
                        statusText.setText("交易中");
                    } else if (data.list.get(i).list.get(j).status == 2) {
                        statusText.setText("交易成功");
                    } else {
                        statusText.setText("交易失败");
                    }
                } else {
                    if (data.list.get(i).list.get(j).orderStatus == 1) {
                        statusText.setText("已支付");
                    } else {
                        statusText.setText("未支付");
                    }
                }
                money2Text.setText("" + data.list.get(i).list.get(j).money);
                count2Text.setText("" + data.list.get(i).list.get(j).createTime);
                // Copies of the loop indexes, because the anonymous listener can capture only
                // effectively final locals; the id is read from data when the row is tapped.
                int finalI = i;
                int finalJ = j;
                subItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CapitalDetailActivity.class);
                        intent.putExtra("id", data.list.get(finalI).list.get(finalJ).id);
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }
                });
            }
            itemBox.addView(view);
        }

        // These controls and the listeners below are set only here, so they take effect only after
        // a non-empty response has been shown. Each new response replaces the listeners, which
        // then capture that response's data.
        expendImg.setVisibility(View.VISIBLE);
        selectBox.setVisibility(View.VISIBLE);

        // This dateBox is the field, the header's date box, because the loop's local of the same
        // name is out of scope here.
        dateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPicker(isMonth);
            }
        });

        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonth = false;
                // Cuts a year-month startTime down to its year; a value that is already year-only
                // stays the same. The title keeps the first five characters of the header's
                // createTime.
                startTime = startTime.substring(0, 4);
                yearText.setBackgroundResource(R.drawable.circle_white);
                yearText.setTextColor(getContext().getResources().getColor(R.color.color_red));
                monthText.setBackgroundResource(R.drawable.red_bg);
                monthText.setTextColor(getContext().getResources().getColor(R.color.color_white));
                titleText.setText(data.createTime.substring(0, 5));
                getData();
            }
        });
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonth = true;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                Date date = new Date(System.currentTimeMillis());
                // Month mode restarts at the current month, not at a month of the year that was
                // being viewed.
                startTime = sdf.format(date);
                monthText.setBackgroundResource(R.drawable.circle_white);
                monthText.setTextColor(getContext().getResources().getColor(R.color.color_red));
                titleText.setText(data.createTime);
                yearText.setBackgroundResource(R.drawable.red_bg);
                yearText.setTextColor(getContext().getResources().getColor(R.color.color_white));
                getData();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
    }

}
