/*
 * Shows one money record fetched from the server by id, in one of two modes picked by the type
 * extra: type 0 loads a spending record, and any other type relabels three captions and loads a
 * recharge record. initDate reads id and type from the launching intent, and initViews relies on
 * them already being set, since it chooses the request from type. Both loaders show a loading
 * indicator first. They then fill the same set of text views from a DetailModel in an async
 * callback, mapping numeric status codes to display text.
 */
package com.evrirel.takeoutbusiness.ui

import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import com.evrirel.takeoutbusiness.R
import com.evrirel.takeoutbusiness.model.BaseModel
import com.evrirel.takeoutbusiness.model.DetailModel
import com.evrirel.takeoutbusiness.net.OkHttpClientManager
import com.squareup.okhttp.Request

class CapitalDetailActivity : BaseActivity(){
    /**
     * Record id sent as the query parameter of both detail requests; it stays empty unless the
     * intent carries extras.
     */
    var id = ""
    /**
     * 0 selects the spending detail; any other value selects the recharge detail.
     */
    var type = 0

    override fun initViews() {
        setContentView(R.layout.activity_capital_detail)
        showLoading("加载中")
        // Whichever callback of the chosen request fires dismisses the loading indicator shown
        // here.
        if (type == 0){
            getDetail()
        }else{
            // The captions are swapped before the request so the recharge values land under
            // matching labels.
            findViewById<TextView>(R.id.money_title_text).text = "充值金额"
            findViewById<TextView>(R.id.time_type_text).text = "支付时间"
            findViewById<TextView>(R.id.device_text).text = "支付方式"
            rechargeDetail()
        }
    }

    override fun initDate() {
        super.initDate()
        if (intent.extras != null){
            id = intent.getStringExtra("id").toString()
            // Defaults to 1 when extras exist but carry no type, so such a launch opens the
            // recharge view, while a launch with no extras at all keeps the field default 0 and
            // opens the spending view.
            type = intent.getIntExtra("type",1)
        }
    }

    override fun initActions() {
        super.initActions()
    }

    /**
     * 获取详情
     */
    fun getDetail() {
        OkHttpClientManager.getAsyn("${requestUrl}/servers/appSpendingDetail/spendingDetail?id=${id}", object :
            OkHttpClientManager.ResultCallback<BaseModel<DetailModel>>(){
            override fun onError(request: Request, e: Exception) {
                // hideLoading runs first in both callbacks so the indicator closes on every
                // outcome, including a null response, which shows nothing else.
                hideLoading()
                Toast.makeText(applicationContext, "系统错误", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(response: BaseModel<DetailModel>?) {
                hideLoading()
                if (response != null){
                    if (response.status == 200 && response.data != null){
                        findViewById<TextView>(R.id.money_text).text = response.data?.money
                        // The raw status is written first and replaced only for the known codes,
                        // e.g. "2" becomes the success text while an unknown "4" stays on screen
                        // as "4".
                        findViewById<TextView>(R.id.state_text).text = response.data?.status
                        when(response.data?.status){
                            "1" ->{
                                findViewById<TextView>(R.id.state_text).text = "交易中"
                            }
                            "2" ->{
                                findViewById<TextView>(R.id.state_text).text = "交易成功"
                            }
                            "3" ->{
                                findViewById<TextView>(R.id.state_text).text = "交易失败"
                            }
                        }
                        findViewById<TextView>(R.id.order_number_text).text = response.data?.id
                        findViewById<TextView>(R.id.time_text).text = response.data?.createTime
                        findViewById<TextView>(R.id.device_order_text).text = response.data?.orderId
                    }else{
                        // Any non-200 status, or a 200 with no data, shows the server's message
                        // instead of filling the fields.
                        Toast.makeText(applicationContext,response.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }

        })
    }

    /**
     * 获取充值详情
     */
    fun rechargeDetail() {
        OkHttpClientManager.getAsyn("${requestUrl}/servers/appRechargeRecord/rechargeDetail?id=${id}", object :
            OkHttpClientManager.ResultCallback<BaseModel<DetailModel>>(){
            override fun onError(request: Request, e: Exception) {
                hideLoading()
                Toast.makeText(applicationContext, "系统错误", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(response: BaseModel<DetailModel>?) {
                hideLoading()
                if (response != null){
                    if (response.status == 200 && response.data != null){
                        // Same field layout as the spending detail, but the state text comes from
                        // orderStatus, where "1" is success and "2" is failure; other values leave
                        // the raw status text.
                        findViewById<TextView>(R.id.money_text).text = response.data?.money
                        findViewById<TextView>(R.id.state_text).text = response.data?.status
                        when(response.data?.orderStatus){
                            "1" ->{
                                findViewById<TextView>(R.id.state_text).text = "交易成功"
                            }
                            "2" ->{
                                findViewById<TextView>(R.id.state_text).text = "交易失败"
                            }
                        }

                        if (type == 0){
                            findViewById<TextView>(R.id.device_order_text).text = response.data?.orderId
                        }else{
                            // On this path device_order_text holds the payment method, mapped from
                            // pay "1" or "2"; any other value leaves whatever text the view
                            // already had.
                            when(response.data?.pay){
                                "1" ->{
                                    findViewById<TextView>(R.id.device_order_text).text = "支付宝"
                                }
                                "2" ->{
                                    findViewById<TextView>(R.id.device_order_text).text = "微信"
                                }
                            }
                        }


                        findViewById<TextView>(R.id.order_number_text).text = response.data?.id
                        findViewById<TextView>(R.id.time_text).text = response.data?.createTime
                    }else{
                        Toast.makeText(applicationContext,response.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }

        })
    }
}
