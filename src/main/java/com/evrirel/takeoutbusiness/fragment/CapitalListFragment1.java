/*
 * Shows the merchant's spending records or recharge records for one month or one whole year,
 * fetched from the server by period. onCreate fixes which list to show and starts the period at
 * the current month, and initViews wires the adapter's date-select callback and the
 * pull-to-refresh listener. Every period change writes the shared field time and then calls
 * listView.onRefresh, whose listener runs getData. getData reads time when the request is built,
 * then either fills the adapter or shows one placeholder row for the period.
 */
package com.evrirel.takeoutbusiness.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.adapter.CapitalListAdapter;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.model.DisburseModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.view.CustomDatePicker;
import com.evrirel.takeoutbusiness.view.PullToRefreshListView;
import com.squareup.okhttp.Request;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收支页面
 */

public class CapitalListFragment1 extends BaseFragment {
    private PullToRefreshListView listView;
    private CapitalListAdapter adapter;
    private RelativeLayout emptyBox;
    private TextView selectDateText;
    /**
     * Holds "yyyy-MM" for a month or "yyyy" for a year. It is appended as is to the request URL
     * and also builds the placeholder row's label.
     */
    private String time;
    private int type = 0;//0为支出列表，1为充值记录

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() is dereferenced without a check, so the fragment must be created with
        // arguments. A missing "type" key reads as 0, the spending list.
        type = bundle.getInt("type");

        // Starts on the current month in "yyyy-MM" form, so the first load asks for this month.
        time = (new SimpleDateFormat("yyyy-MM")).format(new Date(System.currentTimeMillis()));
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_capital_list, null);
        listView = view.findViewById(R.id.list_view);
        emptyBox = view.findViewById(R.id.empty_box);
        adapter = new CapitalListAdapter(getActivity(), type);
        adapter.setSelectDateListener(new CapitalListAdapter.SelectDateListener() {
            @Override
            public void onSelect(boolean isMonth, boolean isQuick) {
                // Quick choices skip the picker: the year choice keeps the year of the current
                // period, and the month choice always resets to the present month.
                if (isQuick) {
                    if (!isMonth) {
                        // Both forms of time begin with the four-digit year, so the first four
                        // characters work whether a month or a year was selected.
                        time = time.substring(0, 4);
                    } else {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
                        Date curDate = new Date(System.currentTimeMillis());
                        time = dateFormat.format(curDate);
                    }
                    listView.onRefresh();
                } else {
                    initPicker(isMonth);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // Starts the first load through the same refresh path that later period changes use.
        listView.onRefresh();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object result) {

    }

    /**
     * 详细时间选择器
     */
    private void initPicker(boolean isMonth) {
        // Today's date is both the picker's latest selectable day and its initial position.
        String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        CustomDatePicker datePicker = new CustomDatePicker(getActivity(), "选择日期", new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (isMonth) {
                    // The handler's parameter shadows the field, hence the qualified name. The
                    // picked "yyyy-MM-dd" string is cut to seven characters for a month or four
                    // for a year.
                    CapitalListFragment1.this.time = time.substring(0, 7);
                } else {
                    CapitalListFragment1.this.time = time.substring(0, 4);
                }
                listView.onRefresh();
            }
        }, "2020-01-01", now);

        datePicker.showSpecificTime(false);//不显示时间
        datePicker.setIsLoop(false);//不允许循环滚动
        datePicker.setDayIsLoop(true);
        datePicker.showDay(false);//不显示天
        // In year mode only the year column is shown.
        datePicker.showMonth(isMonth);
        datePicker.setMonIsLoop(true);
        datePicker.show(now);
    }

    private void getData() {
        String url = "";
        // Type 0 asks for spending; any other value asks for recharge records.
        if (type == 0) {
            url = requestUrl + "/servers/appSpendingDetail/spendingList?time=" + time;
        } else {
            url = requestUrl + "/servers/appRechargeRecord/rechargeList?time=" + time;
        }

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<BaseListModel<DisburseModel>>() {


            @Override
            public void onError(Request request, Exception e) {
                // A failure shows the period as empty, as an empty answer does; this also ends the
                // refresh, or the list would stay in its refreshing state.
                onResponse(null);
            }


            @Override
            public void onResponse(BaseListModel<DisburseModel> response) {
                listView.onRefreshComplete();
                // A null body, null data or an empty list all show the empty box. The list stays
                // shown with one empty summary of the period, whose row holds the date switcher.
                if (response == null || response.data == null || response.data.size() <= 0) {
                    DisburseModel empty = new DisburseModel();
                    // Builds the label from time: "yyyy-MM" becomes "yyyy年MM月", and "yyyy" becomes
                    // "yyyy年". Only the month form is longer than four characters.
                    empty.createTime = time.replace("-", "年") + (time.length() > 4 ? "月" : "年");
                    adapter.setList(Collections.singletonList(empty));
                    adapter.notifyDataSetChanged();
                    emptyBox.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    // The new list replaces the old one rather than being added to it.
                    adapter.setList(response.data);
                    adapter.notifyDataSetChanged();
                    emptyBox.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
