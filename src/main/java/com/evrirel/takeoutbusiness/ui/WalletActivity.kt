/*
 * Shows a shop wallet screen with three figures and links to detail screens. The spending figure
 * comes only from the launching intent. The deposit and the balance start at 0.0 and are replaced
 * by a server fetch on every resume. That fetch also works out type, and the refund entry forwards
 * the latest deposit, balance and type to ReturnRequestActivity.
 */
package com.evrirel.takeoutbusiness.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.evrirel.takeoutbusiness.R
import com.evrirel.takeoutbusiness.model.BaseModel
import com.evrirel.takeoutbusiness.model.ShopInfoModel
import com.evrirel.takeoutbusiness.net.OkHttpClientManager
import com.squareup.okhttp.Request

class WalletActivity : BaseActivity() {
    /// 开店总支出
    var spending = ""
    /// 剩余额度
    var balance = 0.0
    /// 设备租赁押金
    var cashPledge: Double = 0.0

    /**
     * Set only in getPrice: 0 by default, 2 when the balance is 0.0, 1 when the server status is
     * "3"; it stays 0 until the first answer arrives.
     */
    var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        // Read before super.onCreate, so spending already holds the extra when the base class runs
        // its setup; a missing key leaves it as the empty string.
        intent.extras?.let {
            spending = it.getString("spending", "")
        }

        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        setContentView(R.layout.activity_wallet)
        // Before the first server answer these show "0.0", because the fields still hold their
        // defaults.
        findViewById<TextView>(R.id.device_money_text).text = cashPledge.toString()
        findViewById<TextView>(R.id.zhichu_money_text).text = spending
        findViewById<TextView>(R.id.shengyu_text).text = balance.toString()
    }

    override fun initActions() {
        super.initActions()
        findViewById<Button>(R.id.back_btn).setOnClickListener {
            this.finish()
        }
        findViewById<TextView>(R.id.mingxi_text).setOnClickListener {
            val intent = Intent(this, CapitalListActivity::class.java)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.fapiao_box).setOnClickListener {
            val intent = Intent(this, InvoiceListActivity::class.java)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.shebei_box).setOnClickListener {
            val intent = Intent(this, LeasedDeviceActivity::class.java)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.chongzhi_box).setOnClickListener {
            val intent = Intent(this, RechargeActivity::class.java)
            startActivity(intent)
        }
        // Sends whatever values the last successful fetch left, so a tap before any answer passes
        // 0.0, 0.0 and 0.
        findViewById<RelativeLayout>(R.id.tuifei_box).setOnClickListener {
            val intent = Intent(this, ReturnRequestActivity::class.java)
            intent.putExtra("cashPledge", cashPledge)
            intent.putExtra("balance", balance)
            intent.putExtra("type", type)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        // Fetching here rather than in onCreate refreshes the figures each time the screen returns
        // to the front, for example after a recharge.
        getPrice()
    }

    private fun getPrice() {
        val path = "/servers/refundApplication/apply"
        // The callback writes the fields and the views directly, so the shown values and the
        // values forwarded on a refund tap come from the same answer.
        OkHttpClientManager.getAsyn(requestUrl + path, object : OkHttpClientManager.ResultCallback<BaseModel<ShopInfoModel>>() {
            override fun onResponse(response: BaseModel<ShopInfoModel>?) {
                response?.let { it ->
                    if (it.status == 200 && it.data != null) {
                        it.data?.let { data ->
                            cashPledge = data.cashPledge
                            findViewById<TextView>(R.id.device_money_text).text = cashPledge.toString()
                            balance = data.balance
                            findViewById<TextView>(R.id.shengyu_text).text = balance.toString()
                            // Worked out again from each answer, so an earlier answer's type does
                            // not stay.
                            type = 0
                            // The balance is compared exactly with 0.0, so any nonzero remainder
                            // keeps type at 0 unless the status sets it.
                            if (balance == 0.0) {
                                type = 2
                            }

                            data.status?.let {
                                when(it) {
                                    "2" -> {

                                    }
                                    "3" -> {
                                        // This runs after the balance check and wins over it: a
                                        // balance of 0.0 with status "3" ends with type 1, not 2.
                                        type = 1
                                    }
                                }
                            }
                        }
                    } else {
                        // Any non-200 answer, or one without data, shows the server's message and
                        // leaves the earlier figures and type in place.
                        Toast.makeText(this@WalletActivity, it.message, Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onError(request: Request, e: java.lang.Exception) {
            }
        })
    }
}
