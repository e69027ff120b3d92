/*
 * Shows the merchant's invoices in a pull-to-refresh list. Each refresh posts an empty JSON object
 * to the invoice list endpoint. A non-empty result fills the adapter and shows the list together
 * with the text view, while an empty result or a network error hides both and shows the empty box.
 * A non-200 status only shows the server message and leaves the views as they were.
 */
package com.evrirel.takeoutbusiness.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.adapter.InvoiceListAdapter;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.model.InvoiceModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.view.PullToRefreshListView;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class InvoiceListActivity extends BaseActivity {

    private LinearLayout emptyBox;

    private PullToRefreshListView listView;

    private InvoiceListAdapter adapter;

    private TextView text;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_invoice_list);

        emptyBox = findViewById(R.id.empty_box);
        listView = findViewById(R.id.list_view);
        text = findViewById(R.id.text);
        // The adapter is created once and reused; each successful load hands it the new list and
        // notifies it.
        adapter = new InvoiceListAdapter(getApplicationContext());
        listView.setAdapter(adapter);
    }

    @Override
    protected void initActions() {
        super.initActions();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the list view's refresh each time the screen returns to the foreground, not only
        // once during setup.
        listView.onRefresh();
    }

    private void getList() {
        // The body is an empty JSON object; the request sends no filter or paging values.
        JSONObject object = new JSONObject();
        OkHttpClientManager.postAsyn(requestUrl+"/servers/appMerchantsInvoice/invoiceList", new OkHttpClientManager.ResultCallback<BaseListModel<InvoiceModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the refresh ends, the list is hidden and the empty box shown.
                listView.onRefreshComplete();
                listView.setVisibility(View.GONE);
                emptyBox.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(BaseListModel<InvoiceModel> response) {
                listView.onRefreshComplete();
                // A null response is ignored after the refresh indicator has been stopped, so the
                // previous content stays on screen.
                if(response!=null){
                    if(response.status==200){
                        // A null list and a zero-length list both count as empty.
                        if(response.data!=null&&response.data.size()>0){
                            adapter.setList(response.data);
                            adapter.notifyDataSetChanged();
                            // Shown again after a failed or empty load had hidden them.
                            listView.setVisibility(View.VISIBLE);
                            emptyBox.setVisibility(View.GONE);
                            text.setVisibility(View.VISIBLE);
                        }else {
                            listView.setVisibility(View.GONE);
                            emptyBox.setVisibility(View.VISIBLE);
                            text.setVisibility(View.GONE);
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),response.message,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, object);
    }
}
