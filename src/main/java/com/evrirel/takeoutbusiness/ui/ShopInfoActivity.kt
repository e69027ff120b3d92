/*
 * Shows a merchant's shop details and lets the user change the logo or jump to editors for name,
 * address, phone and qualification. Each resume fetches the details from the server, keeps the
 * editable values in fields and fills the views, and the row listeners pass those kept values to
 * the editor screens. Picking a logo starts a chain: the image is shown locally, then sent to the
 * upload endpoint, and the returned value is posted to the completion endpoint, after which the
 * details are fetched again. The uploading flag is shared by that chain and onResume, so a resume
 * in the middle of the chain does not overwrite the picked image.
 */
package com.evrirel.takeoutbusiness.ui

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evrirel.takeoutbusiness.R
import com.evrirel.takeoutbusiness.model.BaseModel
import com.evrirel.takeoutbusiness.model.ShopInfoModel
import com.evrirel.takeoutbusiness.net.OkHttpClientManager
import com.evrirel.takeoutbusiness.utils.ImageUtils
import com.mx.imgpicker.builder.MXPickerBuilder
import com.mx.imgpicker.models.MXPickerType
import com.mx.starter.MXStarter
import com.squareup.okhttp.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 店铺信息
 */
class ShopInfoActivity : BaseActivity() {
    /**
     * Filled from the last successful details load and handed to the editor screens; empty until
     * then.
     */
    var name = ""
    var address = ""
    var phone = ""
    /**
     * Province, city and county values joined with no separator, so parts "A", "B" and "C" give
     * "ABC"; it is shown in address_text and sent by the address row.
     */
    var location = ""
    var businessLicenseNumber = ""
    var licenseNumber = ""
    var areaId = ""
    var city = ""
    var province = ""
    var businessLicenseImg1 = ""
    var businessLicenseImg2 = ""
    /**
     * Holds the server value as text, and the qualification row acts only on "1", "2" or "3".
     */
    var qualificationStatus = ""//认证状态
    /**
     * Read only by onResume and written only by the logo chain.
     */
    var uploading = false

    override fun initViews() {
        setContentView(R.layout.activity_shop_info)

        // The picker allows one image and the camera, and the callback ignores an empty result
        // list.
        findViewById<View>(R.id.shop_img).setOnClickListener {
            val pickerIntent = MXPickerBuilder()
                .setType(MXPickerType.Image)
                .setMaxSize(1)
                .setCameraEnable(true)
                .createIntent(this@ShopInfoActivity)
            MXStarter.start(this@ShopInfoActivity, pickerIntent) { requestCode, data ->
                val list = MXPickerBuilder.getPickerResult(data)

                if (list.isNotEmpty()) {
                    // Shows the picked file at once, before the server has it; the next details
                    // load replaces it with the server's logo.
                    findViewById<ImageView>(R.id.shop_img).setImageURI(Uri.fromFile(File(list[0])))
                    // Set before the upload starts so the onResume that follows the picker does
                    // not reload shop info. The completion call clears it, and so does a failed
                    // upload or completion, so later resumes refresh again.
                    uploading = true
                    upload(list[0])
                }
            }
        }
        findViewById<RelativeLayout>(R.id.add_box).setOnClickListener {
            startActivity(Intent(applicationContext, AdListActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.phone_box).setOnClickListener {
            // Before a load has filled phone, taps on this row do nothing.
            if (!TextUtils.isEmpty(phone)) {
                val i = Intent(applicationContext, EditPhoneActivity::class.java)
                i.putExtra("phone", phone)
                startActivity(i)
            }
        }
        findViewById<RelativeLayout>(R.id.name_box).setOnClickListener {
            val i = Intent(applicationContext, ModificationActivity::class.java)
            i.putExtra("type", 1)
            i.putExtra("content", name)
            startActivity(i)
        }
        // The address and location rows both open ModificationActivity, told apart by type 2 or 3;
        // the address row sends location and the location row sends address, matching the text
        // each row shows.
        findViewById<RelativeLayout>(R.id.address_box).setOnClickListener {
            val i = Intent(applicationContext, ModificationActivity::class.java)
            i.putExtra("type", 2)
            i.putExtra("content", location)
            startActivity(i)
        }
        findViewById<RelativeLayout>(R.id.location_box).setOnClickListener {
            val i = Intent(applicationContext, ModificationActivity::class.java)
            i.putExtra("type", 3)
            i.putExtra("content", address)
            startActivity(i)
        }
        findViewById<RelativeLayout>(R.id.qualification_box).setOnClickListener {
            // Any other value, including the empty value before the first load, leaves the tap
            // without effect.
            when (qualificationStatus) {
                "1" -> {
                    val i = Intent(applicationContext, QualificationActivity::class.java)
                    i.putExtra("action", "shopInfo")
                    startActivity(i)
                }
                "2" -> {
                    // Statuses "2" and "3" open the same audit screen, with type 1 or 2
                    // respectively.
                    val i = Intent(applicationContext, AuditActivity::class.java)
                    i.putExtra("type", 1)
                    i.putExtra("top", true)
                    startActivity(i)
                }
                "3" -> {
                    val i = Intent(applicationContext, AuditActivity::class.java)
                    i.putExtra("type", 2)
                    i.putExtra("top", true)
                    startActivity(i)
                }
            }
        }
    }

    /**
     * First step of the logo chain: ImageUtils turns the file at path into a string, which is
     * posted as the img parameter. On status 200 the response data, as text, goes to update, while
     * any other status or an error clears uploading and shows a toast. A null response changes
     * nothing, so uploading keeps its value.
     */
    fun upload(path: String) {
        val base64Image = ImageUtils.bitmapToString(path)
        OkHttpClientManager.postAsyn(
            "$requestUrl/servers/common/uploadbase64",
            object :
                OkHttpClientManager.ResultCallback<BaseModel<String>>() {
                override fun onError(request: Request, e: Exception) {
                    uploading = false
                    Toast.makeText(this@ShopInfoActivity, "系统错误", Toast.LENGTH_LONG).show()
                }

                override fun onResponse(response: BaseModel<String>?) {
                    response?.also {
                        if (it.status == 200) {
                            update(it.data.toString())
                        } else {
                            uploading = false
                            Toast.makeText(this@ShopInfoActivity, it.message, Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }
            },
            OkHttpClientManager.Param("img", base64Image)
        )
    }

    /**
     * Runs on every return to this screen, including returns from the editors and the picker, so
     * edited values appear without extra wiring.
     */
    override fun onResume() {
        super.onResume()
        if (!uploading) getShopInfo()
    }

    /**
     * Fetches the shop details and, only when the status is 200 and data is present, copies them
     * into the fields and views. A 200 status with null data takes the toast branch, like any
     * other failure.
     */
    private fun getShopInfo() {
        OkHttpClientManager.getAsyn(
            "$requestUrl/servers/appMerchants/details",
            object : OkHttpClientManager.ResultCallback<BaseModel<ShopInfoModel>>() {
                override fun onResponse(response: BaseModel<ShopInfoModel>?) {
                    response?.also {
                        if (it.status == 200 && it.data != null) {
                            val model = it.data!!
                            name = model.shopName ?: ""
                            findViewById<TextView>(R.id.name_text).setText(name)

                            address = model.shopAddress ?: ""
                            location =
                                model.provinces.toString() + model.cities + model.counties
                            findViewById<TextView>(R.id.address_text).setText(location)
                            findViewById<TextView>(R.id.location_text).setText(address)
                            phone = model.telephone ?: ""
                            findViewById<TextView>(R.id.phone_text).setText(phone)

                            areaId = model.areaId.toString()
                            city = model.cities.toString()
                            province = model.provinces.toString()

                            findViewById<TextView>(R.id.idcard_text).text = model.idcard ?: ""
                            findViewById<TextView>(R.id.business_number_text).text =
                                model.businessLicenseNumber ?: ""
                            findViewById<TextView>(R.id.licence_number_text).text =
                                model.licenseNumber ?: ""

                            // The three ID card images load straight from the model, with no
                            // placeholder and no visibility change.
                            Glide.with(applicationContext).load(model.idcardBackImg)
                                .into(findViewById(R.id.idcard_fan))
                            Glide.with(applicationContext).load(model.idcardFrontImg)
                                .into(findViewById(R.id.idcard_zheng))
                            Glide.with(applicationContext).load(model.idcardHandImg)
                                .into(findViewById(R.id.idcard_shouchi))

                            // A business license image counts only if it is non-null and not blank
                            // after trim, so a value of " " hides zixhi_img1; a usable image also
                            // hides zizhi_text.
                            if (model.businessLicenseImg != null) {
                                if (!TextUtils.isEmpty(model.businessLicenseImg.trim())) {
                                    findViewById<ImageView>(R.id.zixhi_img1).visibility = View.VISIBLE
                                    Glide.with(applicationContext).load(model.businessLicenseImg)
                                        .into(findViewById(R.id.zixhi_img1))
                                    findViewById<TextView>(R.id.zizhi_text).visibility = View.GONE
                                } else {
                                    findViewById<ImageView>(R.id.zixhi_img1).visibility = View.GONE
                                }
                            } else {
                                findViewById<ImageView>(R.id.zixhi_img1).visibility = View.GONE
                            }

                            // Same rule for the license image and zixhi_img2, which also hides
                            // zizhi_text when it shows.
                            if (model.licenseImg != null) {
                                if (!TextUtils.isEmpty(model.licenseImg.trim())) {
                                    findViewById<TextView>(R.id.zizhi_text).visibility = View.GONE
                                    findViewById<ImageView>(R.id.zixhi_img2).visibility = View.VISIBLE
                                    Glide.with(applicationContext).load(model.licenseImg)
                                        .into(findViewById(R.id.zixhi_img2))
                                } else {
                                    findViewById<ImageView>(R.id.zixhi_img2).visibility = View.GONE
                                }
                            } else {
                                findViewById<ImageView>(R.id.zixhi_img2).visibility = View.GONE
                            }

                            // The logo is circle-cropped, and a failed load falls back to
                            // default_head; either way this replaces any locally picked preview.
                            Glide.with(context).load(model.logoImg).apply(RequestOptions.bitmapTransform(
                                CircleCrop()).error(R.mipmap.default_head)).into(

                                findViewById<ImageView>(R.id.shop_img))

                            // Empty until the qualification is submitted.
                            licenseNumber = model.licenseNumber ?: ""
                            businessLicenseNumber = model.businessLicenseNumber ?: ""

                            qualificationStatus =
                                model.qualificationStatus.toString()
                            // Status "4" hides the arrow because tapping the row does nothing
                            // then. Status "1" shows text_hint. Both start from their usual state
                            // on each load.
                            findViewById<ImageView>(R.id.qualification_next_img).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.text_hint).visibility = View.GONE
                            if (qualificationStatus == "4") {
                                findViewById<ImageView>(R.id.qualification_next_img).visibility =
                                    View.GONE
                            } else if (qualificationStatus == "1") {
                                findViewById<TextView>(R.id.text_hint).visibility = View.VISIBLE
                            }
                        } else {
                            // Shows the server message for a non-200 status or missing data.
                            Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }

                // Errors only show a toast, and fields and views keep their earlier values.
                override fun onError(request: Request, e: Exception) {
                    Toast.makeText(applicationContext, "系统错误", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Second step of the logo chain: posts the uploaded logo value together with status 4 to the
     * completion endpoint. A JSONException is only printed, and the post still goes out with
     * whatever keys were set.
     */
    private fun update(logoImg: String) {
        val json = JSONObject()
        try {
            json.put("logoImg", logoImg)
            json.put("status", 4)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        OkHttpClientManager.postAsyn(
            "$requestUrl/servers/appMerchants/completion",
            object : OkHttpClientManager.ResultCallback<BaseModel<String>>() {
                override fun onResponse(response: BaseModel<String>?) {
                    // The reload is only started here and finishes later, so uploading is already
                    // cleared by the time its result replaces the local preview.
                    if (response != null && response.status == 200) {
                        getShopInfo()
                        uploading = false
                    } else if (response != null) {
                        uploading = false
                        Toast.makeText(applicationContext, response.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                // Clearing uploading here lets the next resume reload the server's details over
                // the local preview.
                override fun onError(request: Request, e: Exception) {
                    uploading = false
                    Toast.makeText(applicationContext, "系统错误", Toast.LENGTH_LONG).show()
                }
            },
            json
        )
    }
}
