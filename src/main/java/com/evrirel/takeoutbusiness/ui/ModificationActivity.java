/*
 * Edits one shop field, chosen by the "type" intent extra: 1 is the shop name, 2 is the county
 * within the shop's province and city, and 3 is the located address picked on MapActivity.
 * initViews configures the title and the input for that type, using the type and content read in
 * initDate. initActions wires the clear, map and finish buttons. Finishing with non-empty text
 * posts only the fields for that type, plus status 4, to the completion endpoint. A status of 200
 * closes the screen.
 */
package com.evrirel.takeoutbusiness.ui;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.dialog.AddressSelectCountyDialog;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.ShopInfoModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ModificationActivity extends CheckPermissionsActivity {

    private TextView titleText;
    private ImageView deleteImg;
    private EditText editText;
    private ImageView locationImg;
    private Button finishBtn;

    /**
     * Only 1, 2 and 3 have cases. Any other value leaves the title unset, and update then sends
     * only the status.
     */
    private int type;
    private String content;
    /**
     * latitude and longitude are the two halves of MapActivity's "latitude,longitude" string. They
     * stay null until a result carrying coordinates comes back.
     */
    private String latitude;
    private String longitude;
    /**
     * province, city and cityId are filled in by the shop-details response. county and countyId
     * change when a county is picked in the dialog.
     */
    private String province;
    private String city;
    private String cityId;
    private String county;
    private String countyId;

    @Override
    protected void initDate() {
        super.initDate();

        type = getIntent().getIntExtra("type", 0);
        content = getIntent().getStringExtra("content");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_modification);

        finishBtn = findViewById(R.id.finish_btn);
        editText = findViewById(R.id.edit);
        deleteImg = findViewById(R.id.delete_img);
        locationImg = findViewById(R.id.location_img);
        titleText = findViewById(R.id.title_txt);

        editText.setText(content);
        editText.requestFocus();

        switch (type) {
            case 1:
                titleText.setText("店铺名称");
                break;
            case 2:
                titleText.setText("店铺地址");
                // With TYPE_NULL the field takes no keyboard input, so for type 2 the text changes
                // only through the county dialog.
                editText.setInputType(InputType.TYPE_NULL);
                // The details arrive asynchronously. The dialog receives whatever province, city
                // and cityId hold at the moment the field is tapped.
                getShopInfo();
                editText.clearFocus();

                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddressSelectCountyDialog addressSelectCountyDialog = new AddressSelectCountyDialog(ModificationActivity.this, R.style.dialog, province, city, cityId);
                        addressSelectCountyDialog.setListener(new AddressSelectCountyDialog.DialogClickLisener() {
                            @Override
                            public void positive(String name, int id) {
                                // For example, province "A", city "B" and picked county "C" show
                                // as "ABC".
                                editText.setText(province + city + name);
                                // countyId is the picked county's id as text, and update sends
                                // it as areaId. county holds the picked name.
                                countyId = id + "";
                                county = name;
                            }
                        });
                        addressSelectCountyDialog.show();
                    }
                });
                break;
            case 3:
                titleText.setText("定位地址");
                // For a located address the clear button is replaced by the button that opens the
                // map.
                deleteImg.setVisibility(View.GONE);
                locationImg.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void initActions() {
        super.initActions();
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing when tapped, and no message is shown.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    update();
                }
            }
        });


        locationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                // Request code 10086 is the value onActivityResult matches on.
                startActivityForResult(intent, 10086);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored. A map screen closed without picking returns no data, so it
        // falls through to super.
        if (requestCode == 10086 && data != null) {
            String result = data.getStringExtra("result");
            String latLon = data.getStringExtra("LatLon");
            if (!TextUtils.isEmpty(latLon)) {
                // "39.9,116.4" gives latitude "39.9" and longitude "116.4". A missing or empty
                // value keeps the previous coordinates.
                String[] strings = latLon.split(",");
                latitude = strings[0];
                longitude = strings[1];
            }

            // The picked place's title becomes the text that is later sent as shopAddress.
            editText.setText(result);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void update() {
        JSONObject jsonObject = new JSONObject();

        try {
            switch (type) {
                case 1:
                    jsonObject.put("shopName", editText.getText().toString());
                    break;
                case 2:
                    jsonObject.put("areaId", countyId);
                    jsonObject.put("provinces", province);
                    jsonObject.put("cities", city);
                    jsonObject.put("counties", county);
                    break;
                case 3:
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                    jsonObject.put("shopAddress", editText.getText().toString());

                    break;
            }
            // Status 4 is added for every type, after the type-specific fields.
            jsonObject.put("status", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClientManager.postAsyn(requestUrl + "/servers/appMerchants/completion", new OkHttpClientManager.ResultCallback<BaseModel<String>>() {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(BaseModel<String> response) {
                if (null != response) {
                    // Any status other than 200 keeps the screen open and shows the server's
                    // message. A null response does nothing.
                    if(response.status==200){
                        finish();
                        Toast.makeText(getApplicationContext(), "修改成功！", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, jsonObject);
    }

    private void getShopInfo() {
        OkHttpClientManager.getAsyn(requestUrl + "/servers/appMerchants/details", new OkHttpClientManager.ResultCallback<BaseModel<ShopInfoModel>>() {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(BaseModel<ShopInfoModel> response) {
                if (null != response) {
                    if (response.status == 200 && response.data != null) {
                        province = response.data.provinces;
                        city = response.data.cities;
                        // county is preloaded here, so a submit without a new pick still sends the
                        // existing county name.
                        county = response.data.counties;
                        cityId = response.data.citiesId;
                    } else {
                        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
