/*
 * Fetches one order by the id taken from the launching intent and fills the detail screen with it.
 * initDate stores the id; initViews sets the layout and calls getDetail, which sends an async GET
 * to requestUrl plus the order-detail path. A 200 reply that carries data fills eleven labelled
 * rows through setText, turning the status and unlock-person codes into text on the way. Any other
 * reply shows the server's message as a toast. A null reply or a network error leaves the rows as
 * the layout drew them.
 */
package com.evrirel.takeoutbusiness.ui;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.OrderModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.Request;

/**
 * One order's details, from extra "id".
 */
public class OrderDetailActivity extends BaseActivity {

    private String id;

    @Override
    protected void initDate() {
        super.initDate();
        // getDetail builds its URL from this field, so it must be set first; without the extra the
        // query reads id=null.
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_order_detail);
        getDetail();
    }

    private void getDetail() {
        OkHttpClientManager.getAsyn(requestUrl + "/servers/appOrder/orderDetail?id=" + id, new OkHttpClientManager.ResultCallback<BaseModel<OrderModel>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseModel<OrderModel> response) {
                if (response != null) {
                    if (response.status == 200 && response.data != null) {
                        OrderModel m = response.data;
                        setText(R.id.ordernumber_text, "订单编号：", m.id);
                        setText(R.id.order_state_text, "订单状态：", state(m.status));
                        setText(R.id.close_time_text, "封闭时间：", m.sealTime);
                        // Only the latitude is checked; when it is present the row reads
                        // latitude,longitude joined by a comma.
                        setText(R.id.seal_location_text, "封箱位置：", m.sealLatitude == null ? null : m.sealLatitude + "," + m.sealLongitude);
                        setText(R.id.take_food_time_text, "取餐时间：", m.takeMealTime);
                        setText(R.id.open_time_text, "解封时间：", m.unlockTime);
                        // Code "1" shows 商家 and "2" shows 骑手; any other non-empty code shows 用户. A
                        // null or empty code is passed on as null and so shows 暂无.
                        setText(R.id.open_people_text, "解封人：", TextUtils.isEmpty(m.unlockPeople) ? null : m.unlockPeople.equals("1") ? "商家" : m.unlockPeople.equals("2") ? "骑手" : "用户");
                        setText(R.id.open_location_text, "解封位置：", m.unlockLatitude == null ? null : m.unlockLatitude + "," + m.unlockLongitude);
                        setText(R.id.nickname_text, "顾客昵称：", m.nickname);
                        setText(R.id.telephone_text, "顾客电话：", m.telephone);
                        setText(R.id.shop_address_text, "店铺地址：", m.shopAddress);
                    } else {
                        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Turns status codes "1" to "4" into their labels; an unknown code is shown exactly as it was
     * sent.
     */
    private String state(String status) {
        switch (status) {
            case "1": return "待取餐";
            case "2": return "配送中";
            case "3": return "已完成";
            case "4": return "失效";
            default: return status;
        }
    }

    /**
     * A null or empty value prints 暂无 after the label, so a missing pickup time reads "取餐时间：暂无".
     */
    private void setText(int viewId, String label, String value) {
        ((TextView) findViewById(viewId)).setText(label + (TextUtils.isEmpty(value) ? "暂无" : value));
    }
}
