/*
 * Order list for a single status taken from the fragment's arguments. A pull to refresh runs
 * getData, which fetches that status's orders and shows them or the empty box. Loads are triggered
 * on every onResume and whenever an RxBus message "103" arrives. The bus subscription is made in
 * initViews and disposed in onDestroyView, so it lives exactly as long as the view.
 */
package com.evrirel.takeoutbusiness.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.adapter.OrderAdapter;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.model.OrderModel;
import com.evrirel.takeoutbusiness.model.RxBusModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.net.RxBus;
import com.evrirel.takeoutbusiness.view.PullToRefreshListView;
import com.squareup.okhttp.Request;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class OrderFragment extends BaseFragment {
    private PullToRefreshListView listView;
    private OrderAdapter adapter;
    private RelativeLayout emptyBox;
    /**
     * Sent as the status query parameter of the order request.
     */
    private int status;

    /**
     * Fragment第一次添加到Activity时候调用
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing "type" argument falls back to status 0.
        status = bundle.getInt("type", 0);
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_order, null);
        emptyBox = view.findViewById(R.id.empty_box);
        listView = view.findViewById(R.id.list_view);
        adapter = new OrderAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        disposable = RxBus.getDefault().toObservable(RxBusModel.class).subscribe(new Consumer<RxBusModel>() {
            @Override
            public void accept(RxBusModel rxBusModel) throws Exception {
                // Only the message "103" triggers a reload; all other bus messages are ignored.
                if (rxBusModel.getMsg().equals("103")) {
                    listView.onRefresh();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load also comes from here, because initViews does not refresh by itself.
        listView.onRefresh();
    }

    /**
     * Stays null until initViews subscribes.
     */
    private Disposable disposable = null;

    /**
     * The subscription belongs to this view: a new view subscribes again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposable.dispose();
    }

    private void getData() {
        OkHttpClientManager.getAsyn(requestUrl + "/servers/appOrder/orderList?status=" + status, new OkHttpClientManager.ResultCallback<BaseListModel<OrderModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the list is replaced by the empty box, and the refresh is ended so
                // the list does not stay in its refreshing state.
                emptyBox.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                listView.onRefreshComplete();
            }

            @Override
            public void onResponse(BaseListModel<OrderModel> response) {
                // Ends the refresh before the checks, so the early return below still stops the
                // refreshing state.
                listView.onRefreshComplete();
                // A reply that arrives after the user has left has no screen to fill.
                if (response == null || getActivity() == null) {
                    return;
                }
                if (response.status == 200) {
                    if (response.data == null || response.data.size() <= 0) {
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        // The new list replaces the adapter's previous orders.
                        adapter.setList(response.data);
                        adapter.notifyDataSetChanged();
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-200 status only shows the server's message and leaves the current list
                    // as it is.
                    Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
