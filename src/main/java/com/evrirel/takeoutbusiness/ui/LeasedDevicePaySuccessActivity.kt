/*
 * Shows the screen after a payment succeeds, using either device-deposit wording or recharge
 * wording depending on an integer passed in the launching intent. initDate copies the type and
 * amount out of the extras, and initViews reads both, so the extras must be read before the views
 * are built. Both record buttons open the record list for the current type.
 */
package com.evrirel.takeoutbusiness.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.evrirel.takeoutbusiness.R

class LeasedDevicePaySuccessActivity : BaseActivity() {
    /**
     * A value of 1 picks the device-deposit texts and the lease record list; any other value picks
     * the recharge texts and the capital list.
     */
    var type = 1
    var money: String = ""
    override fun initDate() {
        super.initDate()
        val extras = intent.extras
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing extra replaces the
            // default 1 with 0 and selects the recharge branch.
            type = extras.getInt("type")
            // When the extra is absent, toString on null yields the text "null", and that text
            // then appears in the amount label.
            money = extras.getString("Money").toString()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setContentView(R.layout.activity_leased_device_pay_success)
        val payText = findViewById<TextView>(R.id.pay_text)
        findViewById<TextView>(R.id.pay_money_text).text = "金额：" + money + "元"
        if (type == 1) {
            payText.text = "设备押金支付成功"
            findViewById<TextView>(R.id.title_text).text = "租赁设备"
            findViewById<TextView>(R.id.record_text).text = "租赁记录"
        } else {
            payText.text = "支付成功"
            findViewById<TextView>(R.id.title_text).text = "充值"
            findViewById<TextView>(R.id.record_text).text = "充值记录"
        }
        findViewById<View>(R.id.back_btn).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.record_btn1).setOnClickListener {
            if (type == 1) {
                val intent = Intent(this@LeasedDevicePaySuccessActivity, LeasedDeviceRecordActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this@LeasedDevicePaySuccessActivity, CapitalListActivity::class.java)
                intent.putExtra("position", 1)
                startActivity(intent)
            }
        }
        findViewById<View>(R.id.record_btn).setOnClickListener {
            if (type == 1) {
                val intent = Intent(this@LeasedDevicePaySuccessActivity, LeasedDeviceRecordActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this@LeasedDevicePaySuccessActivity, CapitalListActivity::class.java)
                intent.putExtra("position", 1)
                startActivity(intent)
            }
        }
        findViewById<View>(R.id.sure_btn).setOnClickListener {
            val intent = Intent(this@LeasedDevicePaySuccessActivity, MainActivity::class.java)
            startActivity(intent)
            // finish removes this screen, so going back from the main screen does not return to
            // the payment result.
            finish()
        }
    }
}
