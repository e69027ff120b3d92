/*
 * Shows the merchant's review result: type 1 is the pending-review screen, and any other type is
 * the rejected screen. The top flag decides whether the header box is shown and which flow the
 * button starts. initDate copies type and top from the extras before initViews builds the screen
 * from them. Refreshing on the pending screen queries selectStatus, stores the answer in
 * sharedPreferencesDB.status and routes on it: "3" reopens this screen as rejected, "4" opens
 * MainActivity and "5" shows a closed-account toast.
 */
package com.evrirel.takeoutbusiness.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.evrirel.takeoutbusiness.R
import com.evrirel.takeoutbusiness.model.BaseModel
import com.evrirel.takeoutbusiness.net.OkHttpClientManager
import com.squareup.okhttp.Request

class AuditActivity : BaseActivity() {
    /**
     * Stays 2 only when there are no extras; if extras exist without the key, Bundle.getInt
     * returns 0, which also selects the rejected layout.
     */
    var type: Int = 2
    var top: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read from the extras as initDate reads them, since initDate runs only inside onCreate.
        isRed = (intent.extras?.getInt("type") ?: type) != 2
        super.onCreate(savedInstanceState)
    }

    protected override fun initDate() {
        super.initDate()
        val bundle = intent.extras
        if (bundle != null) {
            type = bundle.getInt("type")
            top = bundle.getBoolean("top")
        }
    }


    override fun initViews() {
        setContentView(R.layout.activity_audit)
        // The header box is shown only when the caller passed top as true.
        if (top) {
            findViewById<RelativeLayout>(R.id.top_box).setVisibility(View.VISIBLE)
        } else {
            findViewById<RelativeLayout>(R.id.top_box).setVisibility(View.GONE)
        }

        // The pending layout gets a red refresh button, or no button at all when top is set; the
        // rejected layout always shows the button.
        if (type == 1) {
            findViewById<ImageView>(R.id.shenhe_img)
                .setBackgroundResource(R.mipmap.shenghezhong_img)
            findViewById<TextView>(R.id.shenhe_title_text).setText("资料审核中")
            findViewById<TextView>(R.id.shenhe_sub_text).setText("1-7个工作日内完成审核，请耐心等待")
            if (!top) {
                findViewById<Button>(R.id.subject_btn).setText("刷新")
                findViewById<Button>(R.id.subject_btn).setBackgroundResource(R.drawable.red_bg)
                findViewById<Button>(R.id.subject_btn).setTextColor(getResources().getColorStateList(R.color.color_white))
            } else {
                findViewById<Button>(R.id.subject_btn).setVisibility(View.GONE)
            }
        } else {
            findViewById<ImageView>(R.id.shenhe_img)
                .setBackgroundResource(R.mipmap.weitongguo_img)
            findViewById<TextView>(R.id.shenhe_title_text).setText("资料审核未通过")
            findViewById<TextView>(R.id.shenhe_sub_text).setText("资料审核失败，请重新提交")
            findViewById<Button>(R.id.subject_btn).setVisibility(View.VISIBLE)
        }

        // A stored status of "3" relabels the pending screen's button as a resubmit, yet tapping
        // it still refreshes, because the click handler looks only at type and top.
        if (type == 1) {
            if (sharedPreferencesDB.status == "3") {
                findViewById<Button>(R.id.subject_btn).setText("重新提交")
            }
        }

        findViewById<Button>(R.id.subject_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // On the pending screen with top set, a tap does nothing; the button is hidden
                // there anyway.
                if (type == 1) {
                    if (!top) {
                        showLoading("加载中...")
                        // The loading dialog is hidden in both callbacks.
                        fetchStatus()
                    }
                } else {
                    if (!top) {
                        // Opens the shop-info form with status 2 and finishes this screen, so
                        // going back does not return to the rejection notice.
                        val i = Intent(this@AuditActivity, PerfectShopInfoActivity::class.java)
                        i.putExtra("status", 2)
                        startActivity(i)
                        finish()
                    } else {
                        val i = Intent(this@AuditActivity, QualificationActivity::class.java)
                        startActivity(i)
                    }
                }
            }
        })
    }

    override fun initActions() {
        super.initActions()
    }

    /**
     * Performs the status query behind the refresh button; both callbacks hide the loading dialog
     * first, so it never stays on screen.
     */
    private fun fetchStatus() {
        OkHttpClientManager.getAsyn(
            requestUrl + "/servers/merchants/selectStatus",
            object : OkHttpClientManager.ResultCallback<BaseModel<String>>() {
                override fun onError(request: Request, e: Exception) {
                    hideLoading()
                }

                override fun onResponse(response: BaseModel<String>?) {
                    hideLoading()
                    if (response != null) {
                        // The new status is stored before routing; any value other than "3", "4"
                        // or "5" is stored but leaves the screen unchanged.
                        if (response.status == 200 && response.data != null) {
                            sharedPreferencesDB.status = response.data.toString()
                            when (response.data) {
                                "3" -> {
                                    // Restarts this screen as rejected without the header, then
                                    // finishes the current one so that only one copy stays on the
                                    // back stack.
                                    val intent = Intent(
                                        applicationContext,
                                        AuditActivity::class.java
                                    )
                                    intent.putExtra("type", 2)
                                    intent.putExtra("top", false)
                                    startActivity(intent)
                                    finish()
                                }

                                "4" -> {
                                    startActivity(
                                        Intent(
                                            applicationContext,
                                            MainActivity::class.java
                                        )
                                    )
                                    finish()
                                }

                                "5" -> {
                                    // The closed-account case only shows a toast and keeps the
                                    // current screen.
                                    Toast.makeText(
                                        applicationContext,
                                        "该账户已注销",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } else {
                            // Reached for a non-200 status or null data; a null response gets no
                            // message beyond the hidden dialog.
                            Toast.makeText(
                                applicationContext,
                                response.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }
}
