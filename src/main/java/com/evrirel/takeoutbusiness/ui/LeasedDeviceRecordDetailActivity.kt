/*
 * Loads one lease record from the server by the id passed in the intent and fills the detail
 * screen with its deposit, device number, status, payment method, order number and time. initDate
 * takes the id, and initViews inflates the layout before starting the request, so the id must be
 * set first. The callback fills the views only when the status is 200 and data is present;
 * otherwise it shows the server message.
 */
package com.evrirel.takeoutbusiness.ui

import android.annotation.SuppressLint
import android.widget.TextView
import android.widget.Toast

import com.evrirel.takeoutbusiness.R
import com.evrirel.takeoutbusiness.model.BaseModel
import com.evrirel.takeoutbusiness.model.LeaseModel
import com.evrirel.takeoutbusiness.net.OkHttpClientManager
import com.squareup.okhttp.Request

class LeasedDeviceRecordDetailActivity : BaseActivity() {
    var id: String = ""
    override fun initDate() {
        super.initDate()
        if (intent.extras != null) {
            // getStringExtra returns null for a missing key, and toString turns that into the text
            // "null", which is then sent as the query id.
            id = intent.getStringExtra("id").toString()
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_leased_device_record_detail)
        getDetail()
    }

    override fun initActions() {
        super.initActions()
    }

    @SuppressLint("SetTextI18n")
    fun getDetail() {
        // The request runs asynchronously, so the views keep their layout values until this
        // callback writes them.
        OkHttpClientManager.getAsyn("$requestUrl/servers/appLeaseRecord/recordDetail?id=" + id, object :
            OkHttpClientManager.ResultCallback<BaseModel<LeaseModel>>() {
            override fun onResponse(response: BaseModel<LeaseModel>?) {
                // A null parsed response is ignored, leaving the screen unchanged and showing no
                // message.
                if (response != null) {
                    if (response.status ==200 && response.data != null) {
                        findViewById<TextView>(R.id.yajing_text).text = response.data!!.cashPledge.toString()
                        findViewById<TextView>(R.id.num_text).text = response.data!!.deviceNmuber.toString()
                        // Only the codes "1" and "2" are mapped; any other value leaves the status
                        // label as laid out.
                        when (response.data!!.orderStatus) {
                            "1" -> {
                                findViewById<TextView>(R.id.state_text).text = "已支付"
                            }
                            "2" -> {
                                findViewById<TextView>(R.id.state_text).text = "未支付"
                            }

                        }
                        // Payment code "1" shows Alipay and "2" shows WeChat; any other code
                        // leaves the label unchanged.
                        when (response.data!!.pay) {
                            "1" -> {
                                findViewById<TextView>(R.id.pay_type_text).text = "支付宝"
                            }
                            "2" -> {
                                findViewById<TextView>(R.id.pay_type_text).text = "微信"
                            }
                        }
                        findViewById<TextView>(R.id.order_number_text).text = response.data!!.id
                        findViewById<TextView>(R.id.time_text).text = response.data!!.createTime
                    } else {
                        Toast.makeText(applicationContext, response.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // On a request error the fields keep their layout values and a message is shown.
            override fun onError(request: Request, e: java.lang.Exception) {
                Toast.makeText(applicationContext, "系统错误", Toast.LENGTH_LONG).show()
            }
        })
    }
}
