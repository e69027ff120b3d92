/*
 * Starts an asynchronous request for the counties of cityId as soon as the dialog is built, so the
 * list is empty until the response arrives on the main thread. Names are shown in the order the
 * server sends them. A tapped position indexes back into the same response.data list, which keeps
 * each name paired with its id. The listener sees only the county, because the pick is taken from
 * this one list.
 */
package com.evrirel.takeoutbusiness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.AddressModel;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the counties of cityId. A pick hands the county's name and id to the listener and closes.
 */
public class AddressSelectCountyDialog extends Dialog {
    private DialogClickLisener listener;

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    public AddressSelectCountyDialog(Context context, int theme, String province, String city, String cityId) {
        super(context, theme);
        setContentView(R.layout.dialog_address_select_county);
        ListView listView = findViewById(R.id.list_view);
        // The city id is appended to the query string exactly as given.
        String url = context.getResources().getString(R.string.request_url) + "/app/merchantsRederFacility/getCounty?city=" + cityId;
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<BaseListModel<AddressModel>>() {
                    // A transport failure shows nothing, so the dialog stays open with an empty
                    // list.
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(BaseListModel<AddressModel> response) {
                        // A null response means the body did not parse into BaseListModel, and
                        // nothing is shown.
                        if (response != null) {
                            // Any status other than 200, or a missing data list, shows the
                            // server's message as a toast instead.
                            if (response.status == 200 && response.data != null) {
                                List<String> names = new ArrayList<String>();
                                for (AddressModel model : response.data) {
                                    names.add(model.name);
                                }
                                // Adapter positions match indexes in response.data because names
                                // was built by walking that list in order.
                                listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The listener is used without a null check, so
                                        // setListener must be called before the user can tap a
                                        // row.
                                        listener.positive(response.data.get(position).name, response.data.get(position).id);
                                        dismiss();
                                    }
                                });
                            } else {
                                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    public interface DialogClickLisener {
        void positive(String county, int countyId);
    }
}
