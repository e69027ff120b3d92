/*
 * Payment screen for a device lease. It receives the device count and unit price from the
 * selection screen, computes the total, and sets the count, total and payment type 1 on
 * BasePayActivity fields before addOrder can be triggered. initDate must run before initViews,
 * since the total is computed from the values it reads.
 */
package com.evrirel.takeoutbusiness.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.evrirel.takeoutbusiness.R

class LeasedDevicePayActivity : BasePayActivity() {

    var num = 1 //设备数量

    override fun initDate() {
        super.initDate()
        if (intent.extras != null){
            // Defaults to 0 when extras exist without a count, while a launch with no extras keeps
            // the field default 1.
            num = intent.getIntExtra("num",0)
            money = intent.getDoubleExtra("money",0.0)
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_leased_device_pay)
        super.initViews()

        paymentType = 1
        deviceNmuber = num
        findViewById<TextView>(R.id.device_num_text).text = num.toString()
        // money arrives as a unit price and becomes the total here, e.g. 99.0 per device times 3
        // devices shows 297.0.
        money *= num
        findViewById<TextView>(R.id.device_money_text).text = money.toString()

        //确认支付
        findViewById<View>(R.id.sure_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (isFastClick()){
                    return
                }
                // A zero total, such as after a failed price fetch on the previous screen, makes
                // the confirm button do nothing.
                if (money > 0){
                    addOrder()
                }
            }
        })

        //返回
        findViewById<View>(R.id.mine_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<View>(R.id.order_img).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@LeasedDevicePayActivity,LeasedDeviceRecordActivity::class.java)
                startActivity(intent)
            }
        })


    }
}
