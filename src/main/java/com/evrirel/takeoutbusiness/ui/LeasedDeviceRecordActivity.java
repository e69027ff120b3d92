/*
 * Lists the merchant's device lease records with pull-to-refresh. A GET to the lease record
 * endpoint fills the adapter when data comes back. An error or an empty list hides the list and
 * shows the empty box, and a non-200 status shows the server message. The first load is started
 * from initActions, right after the refresh listener is set.
 */
package com.evrirel.takeoutbusiness.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.adapter.LeasedDeviceRecordAdapter;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.model.LeaseModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.view.PullToRefreshListView;
import com.squareup.okhttp.Request;

public class LeasedDeviceRecordActivity extends BaseActivity {

    private LeasedDeviceRecordAdapter adapter;

    private PullToRefreshListView listView;

    private RelativeLayout emptyBox;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_leased_device_record);

        listView = findViewById(R.id.list_view);
        // Unlike the invoice list, this adapter gets the activity itself as its context.
        adapter = new LeasedDeviceRecordAdapter(this);
        listView.setAdapter(adapter);

        emptyBox = findViewById(R.id.empty_box);
    }

    @Override
    protected void initActions() {
        super.initActions();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecord();
            }
        });
        // Called only here, after the listener is attached; this screen does not refresh on
        // resume.
        listView.onRefresh();
    }

    private void getRecord(){
        OkHttpClientManager.getAsyn(requestUrl+"/servers/appLeaseRecord/list", new OkHttpClientManager.ResultCallback<BaseListModel<LeaseModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                listView.onRefreshComplete();
                listView.setVisibility(View.GONE);
                emptyBox.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(BaseListModel<LeaseModel> response) {
                listView.onRefreshComplete();
                if(response!=null){
                    if(response.status==200){
                        // A null list and a zero-length list both count as empty; a successful
                        // load only updates the adapter and leaves view visibility as it is.
                        if(response.data!=null&&response.data.size()>0){
                            adapter.setList(response.data);
                            adapter.notifyDataSetChanged();
                        }else {
                            listView.setVisibility(View.GONE);
                            emptyBox.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),response.message,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
