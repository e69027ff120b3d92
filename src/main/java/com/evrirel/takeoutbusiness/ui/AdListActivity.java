/*
 * Reloads the ad list on every onResume, so an ad added in AddAdActivity shows up on return. The
 * 管理 toggle switches the adapter between normal and select mode. Delete collects the ids of
 * selected models from adapter.list into a comma-separated string, asks for confirmation through
 * StateDialog, then sends a delete request and re-fetches the list when the status is 200.
 */
package com.evrirel.takeoutbusiness.ui;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.adapter.AdListAdapter;
import com.evrirel.takeoutbusiness.dialog.StateDialog;
import com.evrirel.takeoutbusiness.model.AdModel;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.Request;

/**
 * The merchant's ads: a 管理 mode to select and delete them, and the entry to AddAdActivity.
 */
public class AdListActivity extends BaseActivity {

    private AdListAdapter adapter;
    private TextView manageText;
    private View deleteBtn;
    /**
     * Mirrors the adapter's select mode; the click handler changes both together.
     */
    private boolean isSelect = false;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_ad_list);
        manageText = findViewById(R.id.manage_text);
        deleteBtn = findViewById(R.id.delete_btn);
        adapter = new AdListAdapter(this);
        ((GridView) findViewById(R.id.grid_view)).setAdapter(adapter);
    }

    @Override
    protected void initActions() {
        super.initActions();
        manageText.setOnClickListener(v -> {
            isSelect = !isSelect;
            manageText.setText(isSelect ? "完成" : "管理");
            // The delete button is visible only in select mode, so delete can only be tapped while
            // selection is on.
            deleteBtn.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            adapter.setSelect(isSelect);
            adapter.notifyDataSetChanged();
        });
        deleteBtn.setOnClickListener(v -> {
            StringBuilder ids = new StringBuilder();
            // For example, with models 3 and 7 selected, the separator is skipped before the first
            // id and ids becomes "3,7".
            for (AdModel model : adapter.list) {
                if (model.isSelect) ids.append(ids.length() > 0 ? "," : "").append(model.id);
            }
            // With nothing selected, a toast appears and no dialog opens.
            if (ids.length() == 0) {
                Toast.makeText(getApplicationContext(), "请选择要删除的广告", Toast.LENGTH_SHORT).show();
                return;
            }
            // Deletion waits for StateDialog's positive callback, so closing the dialog any other
            // way sends nothing.
            StateDialog dialog = new StateDialog(this, R.style.dialog, 4, "");
            dialog.setListener(new StateDialog.DialogClickLisener() {
                @Override
                public void positive() {
                    // Uses the ids built at tap time, so later selection changes do not alter this
                    // request.
                    delete(ids.toString());
                }
            });
            dialog.show();
        });
        findViewById(R.id.add_btn).setOnClickListener(v -> startActivity(new Intent(this, AddAdActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this single call covers the first load as well as
        // every return to the screen.
        getList();
    }

    private void getList() {
        OkHttpClientManager.getAsyn(requestUrl + "/servers/appMerchantsAdvertising/advertisingList", new OkHttpClientManager.ResultCallback<BaseListModel<AdModel>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseListModel<AdModel> response) {
                // A null response means the body did not parse, and the list keeps its old
                // contents.
                if (response != null) {
                    if (response.status == 200 && response.data != null) {
                        adapter.setList(response.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The server's message is toasted when the status is not 200 or no data
                        // list came back.
                        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void delete(String ids) {
        // The ids are appended unchanged to the query string of a GET request.
        OkHttpClientManager.getAsyn(requestUrl + "/servers/appMerchantsAdvertising/advertisingDelete?ids=" + ids, new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Unlike getList, a transport failure here shows a system-error toast.
                Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseModel<String> response) {
                if (response != null) {
                    if (response.status == 200) {
                        // On success the whole list is fetched again rather than edited locally,
                        // and select mode stays as it was.
                        getList();
                    } else {
                        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
