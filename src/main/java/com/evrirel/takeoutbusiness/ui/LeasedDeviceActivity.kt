/*
 * Lets the user pick how many devices to lease, with the count kept between 1 and a per-area
 * maximum that the server returns along with the unit price. It then hands the count and unit
 * price to the payment screen. The num field mirrors the edit text through a watcher, and the plus
 * and minus buttons change num and write it back to the edit text so both stay in step.
 * getDevicePrice runs at the end of initViews and fills maxNum and money asynchronously; until it
 * answers, maxNum is 1 and money is 0.0.
 */
package com.evrirel.takeoutbusiness.ui

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.evrirel.takeoutbusiness.R
import com.evrirel.takeoutbusiness.model.BaseModel
import com.evrirel.takeoutbusiness.model.HandselPriceModel
import com.evrirel.takeoutbusiness.net.OkHttpClientManager
import com.squareup.okhttp.Request

class LeasedDeviceActivity : BaseActivity() {
    var num = 1 //设备数量
    /**
     * Upper bound on num; a failed price request sets it to 0, which blocks both the plus button
     * and the next button for any count.
     */
    var maxNum = 1 //最大可用数量
    /**
     * Unit price per device, not the total; the payment screen multiplies it by the count.
     */
    var money = 0.0 //价格

    override fun initViews() {
        setContentView(R.layout.activity_leased_device)

        val editText = findViewById<EditText>(R.id.num_edit)
        editText.requestFocus()
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // An empty field leaves num at its last value, so the next button re-reads the
                // text itself rather than relying on num.
                if (!TextUtils.isEmpty(editText.text)){
                    num = editText.text.toString().toInt()
                }
            }
        })

        //增加数量
        findViewById<View>(R.id.jia_img).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // With maxNum 3, a click at num 3 shows the toast and leaves the count at 3.
                if (num >= maxNum){
                    Toast.makeText(this@LeasedDeviceActivity,"不能超过最大持有设备数量！",Toast.LENGTH_LONG).show()
                    return
                }
                // setText triggers the watcher, which parses the same value back into num.
                editText.setText((++num).toString())
                editText.setSelection(editText.text.length)
            }
        })
        //减去数量
        findViewById<View>(R.id.jian_img).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (num > 1){//最小1
                    editText.setText((--num).toString())
                    // The minus icon turns gray only after a click at 1, and returns to normal on
                    // the next successful decrement.
                    findViewById<View>(R.id.jian_img).setBackgroundResource(R.mipmap.jian_img)
                }else{
                    findViewById<View>(R.id.jian_img).setBackgroundResource(R.mipmap.jian_gray_img)
                    Toast.makeText(this@LeasedDeviceActivity,"不能再减少了哟！",Toast.LENGTH_LONG).show()
                }
                editText.setSelection(editText.text.length)
            }
        })

        //支付
        findViewById<View>(R.id.next_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (isFastClick()){
                    return
                }
                // An empty field counts as no devices chosen.
                if ((editText.text.toString().toIntOrNull() ?: 0) == 0){
                    Toast.makeText(this@LeasedDeviceActivity,"请选择租赁设备的个数",Toast.LENGTH_LONG).show()
                    return
                }
                // Typed text can exceed the limit because the watcher does not clamp it, e.g.
                // typing 5 with maxNum 3 is stopped here.
                if (editText.text.toString().toInt() > maxNum){
                    Toast.makeText(this@LeasedDeviceActivity,"不能超过最大持有设备数量！",Toast.LENGTH_LONG).show()
                    return
                }
                val intent = Intent(this@LeasedDeviceActivity, LeasedDevicePayActivity::class.java)
                // num matches the field here, since the checks above rejected an empty field and
                // the watcher copied the last non-empty text.
                intent.putExtra("num",num)
                intent.putExtra("money",money)
                startActivity(intent)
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
                if (isFastClick()){
                    return
                }
                val intent = Intent(this@LeasedDeviceActivity,LeasedDeviceRecordActivity::class.java)
                startActivity(intent)
            }
        })

        //获取租赁设备单价
        getDevicePrice()
    }


    /**
     * 获取租赁设备的单价
     */
    fun getDevicePrice(){
        // The area id from shared preferences selects which price and limit the server returns.
        OkHttpClientManager.getAsyn(requestUrl+"/servers/common/getHandselPrice?areaId=${sharedPreferencesDB.getAreaId()}", object : OkHttpClientManager.ResultCallback<BaseModel<HandselPriceModel>>(){
            override fun onError(request: Request, e: Exception) {
                maxNum = 0
                money = 0.0
            }

            override fun onResponse(response: BaseModel<HandselPriceModel>?) {
                if (response != null){
                    if (response.status == 200 && response.data != null){
                        maxNum = response.data!!.maxNum
                        money = response.data!!.price
                    }else{
                        // On a failed status both values keep their defaults, so the user can
                        // still pick exactly one device at a price of 0.0.
                        Toast.makeText(applicationContext,response.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }

        })
    }
}
