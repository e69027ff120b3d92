/*
 * Shared payment logic for subclasses: the user picks Alipay or WeChat by tapping one of two rows,
 * then a subclass calls addOrder. addOrder posts the order and, once the server returns an order
 * id, calls balancePay to get payment data for the chosen method. Alipay data goes to PayTask on a
 * worker thread, and its result comes back through mHandler, which opens
 * LeasedDevicePaySuccessActivity on status 9000. WeChat data is parsed into a PayReq and sent to
 * the WeChat app; onResume opens the same success screen when a stored flag reads 1. The subclass
 * sets money, paymentType and deviceNmuber before calling addOrder, and the same values are passed
 * on to the success screen.
 */
package com.evrirel.takeoutbusiness.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.PayModel;
import com.evrirel.takeoutbusiness.model.PayResult;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply a layout containing wechat_box, alipay_box, wechat_select_img and
 * alipay_select_img, because initViews looks these up without setting a layout itself.
 */
public class BasePayActivity extends BaseActivity {

    protected RelativeLayout wechatBox;

    protected RelativeLayout alipayBox;


    protected ImageView wechatImg;
    protected ImageView alipayImg;




    //1：支付宝 2：微信
    private int paymentMethod=1;
    /**
     * Sent as the money parameter and as the Money extra, turned into text by string
     * concatenation, so 12.5 becomes "12.5" and 0.00 becomes "0.0".
     */
    protected double money=0.00;
    /**
     * Sent with both server requests and passed as the type extra to the success screen.
     */
    protected int paymentType=1;
    /**
     * Sent only with addOrder, under the name deviceNmuber.
     */
    protected int deviceNmuber=0;




    @Override
    protected void initViews() {


        wechatBox=findViewById(R.id.wechat_box);
        alipayBox=findViewById(R.id.alipay_box);

        wechatImg=findViewById(R.id.wechat_select_img);
        alipayImg=findViewById(R.id.alipay_select_img);



    }

    @Override
    protected void initActions() {
        super.initActions();

        // Tapping a row sets paymentMethod and gives that row the blue image and the other row the
        // gray one.
        wechatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentMethod=2;
                wechatImg.setBackgroundResource(R.mipmap.select_blue2_img);
                alipayImg.setBackgroundResource(R.mipmap.select_gray2_img);

            }
        });

        alipayBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentMethod=1;
                alipayImg.setBackgroundResource(R.mipmap.select_blue2_img);
                wechatImg.setBackgroundResource(R.mipmap.select_gray2_img);

            }
        });

    }



    @Override
    protected void onResume() {
        super.onResume();

        // A stored flag of 1 opens the success screen when this activity comes back to the front.
        // The flag is reset to 0 right after, so the screen opens once each time the flag is set.
        if(sharedPreferencesDB.getWechat()==1){
            Intent intent=new Intent(getApplicationContext(),LeasedDevicePaySuccessActivity.class);
            intent.putExtra("type",paymentType);
            intent.putExtra("Money",""+money);
            startActivity(intent);
            sharedPreferencesDB.setWechat(0);
        }


    }


    /*支付宝*/
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created for each WeChat payment from the appid in the server response.
     */
    private IWXAPI api;

    public static boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }




    protected void addOrder(){


        Log.e("test", "paymentType==================" + paymentType + " money===" + money );

        // Creates the order on the server. Only a 200 status with a non-null order id moves on to
        // balancePay; other statuses show the server's message, and a null response shows nothing.
        OkHttpClientManager.postAsyn(requestUrl + "/servers/common/addOrder", new OkHttpClientManager.ResultCallback<BaseModel<PayModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(),"系统错误",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(BaseModel<PayModel> response) {
                if(response!=null&&response.status==200){
                    if(response.data.id!=null){
                        balancePay(response.data.id);

                    }
                }else{
                    if(response!=null){
                        Toast.makeText(getApplicationContext(),response.message,Toast.LENGTH_SHORT).show();
                    }

                }

            }
        },new OkHttpClientManager.Param("deviceNmuber" , ""+deviceNmuber),
                new OkHttpClientManager.Param("money" , ""+money),
                new OkHttpClientManager.Param("paymentType" , ""+paymentType)



        );


    }


    /**
     * paymentMethod is read once, when this request is sent, so the response is handled for the
     * method it was asked for. For method 1 the response data is handed to Alipay as-is; otherwise
     * it is parsed as WeChat JSON.
     */
    private void balancePay(String id){
        final int method=paymentMethod;
        OkHttpClientManager.postAsyn(requestUrl + "/servers/finPayment/balancePay", new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(),"系统错误",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(BaseModel<String> response) {
                if(response!=null&&response.status==200){
                    if(method==1){

                        // The install check runs before any thread is started, so a missing app
                        // ends the flow with a toast.
                        if (!isAliPayInstalled(BasePayActivity.this)) {
                            Toast.makeText(getApplicationContext(),"您未安装支付宝",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 runs on this worker thread, and its result map is sent to
                                // mHandler so the outcome is handled on the main thread, where
                                // mHandler was created with the activity.
                                PayTask alipay = new PayTask(BasePayActivity.this);
                                Map<String, String> result = alipay.payV2(response.data, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                    }else {
                        // If the response is not valid JSON, data stays null and the payment stops
                        // without a message.
                        JSONObject data=null;
                        try {
                            data= new JSONObject(response.data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(data==null){
                            return;
                        }
                        // The WeChat API object uses the appid from the same response that fills
                        // the request below.
                        api = WXAPIFactory.createWXAPI(BasePayActivity.this, data.optString("appid"));

                        if(!api.isWXAppInstalled()){
                            Toast.makeText(getApplicationContext(),"您未安装微信",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Each PayReq field is copied from the response key of the matching name;
                        // optString does not throw when a key is missing.
                        PayReq req = new PayReq();
                        req.appId =data.optString("appid");
                        req.partnerId =data.optString("partnerid");
                        req.prepayId =data.optString("prepayid");
                        req.packageValue = data.optString("package");
                        req.nonceStr =data.optString("noncestr");
                        req.timeStamp = data.optString("timestamp");
                        req.sign = data.optString("sign");
                        api.sendReq(req);
                    }

                }else{
                    if(response!=null){
                        Toast.makeText(getApplicationContext(),response.message,Toast.LENGTH_SHORT).show();
                    }

                }

            }
        },new OkHttpClientManager.Param("paymentMethod" , ""+method),
                new OkHttpClientManager.Param("orderNo" , ""+id),
                new OkHttpClientManager.Param("paymentType" , ""+paymentType)



        );
    }

    /**
     * Only messages whose what equals SDK_PAY_FLAG are acted on; any other message is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success opens the same screen, with the same extras, as the onResume
                        // path.
                        Intent intent=new Intent(getApplicationContext(),LeasedDevicePaySuccessActivity.class);
                        intent.putExtra("type",paymentType);
                        intent.putExtra("Money",""+money );
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }
        }


    };




}
