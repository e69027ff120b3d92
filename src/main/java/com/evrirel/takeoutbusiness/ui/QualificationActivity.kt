/*
 * Collects a merchant's qualification documents (two licence photos and two licence numbers) and
 * submits them. initDate reads the "action" extra, and initViews builds the form and, unless
 * action is "shopInfo", prefills it through getDetail. Picking a photo shows a local preview and
 * calls upload, which stores the returned server path in businessLicenseImg or foodLicenseImg.
 * updateButton turns the submit button red once both paths and both numbers are present. The
 * submit click checks the same conditions again and calls update, which opens AuditActivity on
 * success.
 */
package com.evrirel.takeoutbusiness.ui

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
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

class QualificationActivity : BaseActivity() {

    /**
     * Server path of the business licence image. It is written by upload with type 1 or by
     * getDetail, and an empty value means no image yet, which makes submit refuse.
     */
    var businessLicenseImg = ""
    var foodLicenseImg = ""
    /**
     * Only getDetail writes this and licenseNumber, copying them into the edit fields; update
     * reads the edit fields, not these.
     */
    var businessLicenseNumber = ""
    var licenseNumber = ""
    var action = ""
    override fun initDate() {
        super.initDate()
        val bundle = intent.extras
        if (bundle != null) {
            // When the key is missing, getString returns null and Kotlin's toString turns it into
            // "null". That is not "shopInfo", so getDetail still runs.
            action = bundle.getString("action").toString()
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_qualification)
        updateButton()
        this.findViewById<TextView>(R.id.business_number_text).requestFocus()
        // Both watchers call updateButton after every edit, including the setText calls made by
        // getDetail.
        this.findViewById<EditText>(R.id.business_number_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                updateButton()
            }
        })
        this.findViewById<EditText>(R.id.license_number_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                updateButton()
            }
        })
        // The "shopInfo" entry opens an empty form; any other action, including a missing one,
        // loads the saved details first.
        if(action != "shopInfo"){
            getDetail()
        }

    }

    /**
     * All four conditions must hold before the button is recoloured, for example both paths set
     * but one number blank leaves it as it is. This method only ever sets the red background.
     */
    fun updateButton() {
        if (businessLicenseImg.length > 0 && foodLicenseImg.length > 0) {
            val businessNumberEdit = this.findViewById<EditText>(R.id.business_number_edit)
            if (!TextUtils.isEmpty(businessNumberEdit.getText().toString())) {
                val licenseNumberEdit = this.findViewById<EditText>(R.id.license_number_edit)
                if (!TextUtils.isEmpty(licenseNumberEdit.getText().toString())) {
                    val btn = this.findViewById<Button>(R.id.subject_btn)
                    btn.setBackgroundResource(R.mipmap.red_btn)
                }
            }
        }
    }

    override fun initActions() {
        super.initActions()
        this.findViewById<View>(R.id.tack_license).setOnClickListener{
            // The picker allows one image, from the gallery or the camera.
            val builder = MXPickerBuilder()
                    .setType(MXPickerType.Image)
                    .setMaxSize(1)
                    .setCameraEnable(true)
            MXStarter.start(this, builder.createIntent(this)) { requestCode, intent ->
                val paths = MXPickerBuilder.getPickerResult(intent)
                // If no path comes back, the preview and stored path are left untouched.
                if(paths.isNotEmpty()){
                    val imageView = this.findViewById<ImageView>(R.id.tack_picture_license)
                    // Hides the capture placeholder so the preview in license_img shows.
                    imageView.visibility = View.GONE
                    val licenseImgView = this.findViewById<ImageView>(R.id.license_img)
                    licenseImgView.setImageURI(Uri.fromFile(File(paths[0])))
                    // The preview shows the local file before the upload finishes; if the upload
                    // fails, businessLicenseImg stays as it was and submit is refused.
                    upload(paths[0],1)
                }
            }

        }
        this.findViewById<View>(R.id.tack_food_license).setOnClickListener{
            val builder = MXPickerBuilder()
                    .setType(MXPickerType.Image)
                    .setMaxSize(1)
                    .setCameraEnable(true)
            MXStarter.start(this, builder.createIntent(this)) { requestCode, intent ->
                val paths = MXPickerBuilder.getPickerResult(intent)
                if(paths.isNotEmpty()){
                    val imageView = this.findViewById<ImageView>(R.id.tack_picture_food_license)
                    imageView.visibility = View.GONE
                    val licenseImgView = this.findViewById<ImageView>(R.id.food_license_img)
                    licenseImgView.setImageURI(Uri.fromFile(File(paths[0])))
                    // Type 2 routes the returned server path into foodLicenseImg.
                    upload(paths[0],2)
                }

            }
        }

        this.findViewById<Button>(R.id.subject_btn).setOnClickListener{
            // The button colour is only a hint, so submit repeats every updateButton check and
            // shows a toast for the first one that fails.
            if (TextUtils.isEmpty(businessLicenseImg) || TextUtils.isEmpty(foodLicenseImg)) {

                Toast.makeText(applicationContext, "补全信息", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val businessNumberEdit = this.findViewById<EditText>(R.id.business_number_edit)
            if (TextUtils.isEmpty(businessNumberEdit.text)) {
                Toast.makeText(applicationContext, "补全信息", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val licenseNumberEdit = this.findViewById<EditText>(R.id.license_number_edit)

            if (TextUtils.isEmpty(licenseNumberEdit.text)) {
                Toast.makeText(applicationContext, "补全信息", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            update()
        }
    }

    /**
     * type 1 stores the returned server path in businessLicenseImg (business licence); any other
     * value stores it in foodLicenseImg (food licence).
     */
    fun upload(pic: String, type: Int){
        // ImageUtils builds, from the local file path, the string sent as the "img" form field.
        val base64Image = ImageUtils.bitmapToString(pic)
        val param = OkHttpClientManager.Param("img", base64Image)
        // On success the response data is the stored path that update later sends back to the
        // server.
        OkHttpClientManager.postAsyn(requestUrl + "/servers/common/uploadbase64", object : OkHttpClientManager.ResultCallback<BaseModel<String>>() {
            override fun onError(request: Request, e: java.lang.Exception) {
                Toast.makeText(this@QualificationActivity, "系统错误", Toast.LENGTH_LONG).show()
            }

            // A null response is ignored silently, leaving the matching path field unchanged.
            override fun onResponse(response: BaseModel<String>?) {
                if(response != null){
                    if(response.status == 200){
                        if (type == 1)
                            businessLicenseImg = response.data.toString()
                        else
                            foodLicenseImg = response.data.toString()
                        // Rechecks the form so that finishing the last missing upload can turn the
                        // button red.
                        updateButton()
                    }else{
                        Toast.makeText(this@QualificationActivity, response.message, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }, param)
    }

    /**
     * Sends both stored image paths and the two typed numbers; businessLicenseImg goes out as
     * "businessLicenseImg" and foodLicenseImg as "licenseImg".
     */
    private fun update() {

        // If any put throws, the exception is only printed and the partly filled object is still
        // posted below.
        val reqObj = JSONObject()
        try {
            reqObj.put("businessLicenseImg", businessLicenseImg)
            reqObj.put("licenseImg", foodLicenseImg)
            val businessLicense = this.findViewById<EditText>(R.id.business_number_edit)
            reqObj.put("businessLicenseNumber", businessLicense.text)
            val license = this.findViewById<EditText>(R.id.license_number_edit)
            reqObj.put("licenseNumber", license.text)
            // This sends a fixed status code along with the documents.
            reqObj.put("qualificationStatus",2)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Network errors show a message, and the user stays on this form.
        OkHttpClientManager.postAsyn(requestUrl + "/servers/appMerchants/completion", object : OkHttpClientManager.ResultCallback<BaseModel<String>>() {
            override fun onError(request: Request, e: Exception) {
                Toast.makeText(applicationContext, "系统错误", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(response: BaseModel<String>?) {
                // Success opens AuditActivity with type 1 and top true. finish removes this form,
                // so going back does not return to it.
                if (response != null && response.status == 200) {
                    val intent = Intent(this@QualificationActivity, AuditActivity::class.java)
                    intent.putExtra("type",1)
                    intent.putExtra("top",true)
                    startActivity(intent)
                    finish()
                } else if (response != null) {
                    Toast.makeText(applicationContext, response.message, Toast.LENGTH_SHORT).show()
                }
            }
        }, reqObj)
    }

    /**
     * Loads the merchant's saved images, numbers and rejected fields into the form; a response
     * without data leaves the form empty.
     */
    fun getDetail() {

        OkHttpClientManager.getAsyn(requestUrl + "/servers/appMerchants/details", object : OkHttpClientManager.ResultCallback<BaseModel<ShopInfoModel>>() {
            // A failed load is silent and leaves the form empty and editable.
            override fun onError(request: Request, e: Exception) {

            }

            override fun onResponse(response: BaseModel<ShopInfoModel>?) {
                if (response?.data != null) {
                    // A missing, blank or whitespace-only path counts as absent and brings back the
                    // capture placeholder; a present path is stored untrimmed.
                    if( !TextUtils.isEmpty(response.data!!.businessLicenseImg?.trim())){
                        // The loaded path is stored so that submitting without picking a new photo
                        // resends it.
                        businessLicenseImg = response.data!!.businessLicenseImg
                        Glide.with(this@QualificationActivity).load(response.data!!.businessLicenseImg).into(this@QualificationActivity.findViewById<ImageView>(R.id.license_img))
                        val licenseImage = this@QualificationActivity.findViewById<ImageView>(R.id.tack_picture_license)
                        licenseImage.setVisibility(View.GONE)
                    }else{
                        val licenseImage = this@QualificationActivity.findViewById<ImageView>(R.id.tack_picture_license)
                       licenseImage.setVisibility(View.VISIBLE)
                    }

                    if( !TextUtils.isEmpty(response.data!!.licenseImg?.trim())){
                        Glide.with(this@QualificationActivity).load(response.data!!.licenseImg).into(this@QualificationActivity.findViewById<ImageView>(R.id.food_license_img))
                        val licenseImage = this@QualificationActivity.findViewById<ImageView>(R.id.tack_picture_food_license)
                        licenseImage.setVisibility(View.GONE)
                        foodLicenseImg = response.data!!.licenseImg
                    }else{
                        val licenseImage = this@QualificationActivity.findViewById<ImageView>(R.id.tack_picture_food_license)
                        licenseImage.setVisibility(View.VISIBLE)
                    }
                    // Called before the numbers are filled in, so it may not recolour yet. The
                    // setText calls below fire the text watchers, which call updateButton again
                    // with the numbers present.
                    updateButton()
                    // A null number leaves the matching edit field as it is.
                    if(response.data!!.businessLicenseNumber != null){
                        businessLicenseNumber = response.data!!.businessLicenseNumber
                        this@QualificationActivity.findViewById<EditText>(R.id.business_number_edit).setText(businessLicenseNumber)
                    }
                    if(response.data!!.licenseNumber != null){
                        licenseNumber = response.data!!.licenseNumber
                        this@QualificationActivity.findViewById<EditText>(R.id.license_number_edit).setText(licenseNumber)
                    }
                    // 将审核未通过的项标红
                    if (response.data?.qualificationReason != null) {
                        // Reasons are split on commas and must match exactly. For example,
                        // "licenseNumber,licenseImg" marks license_number_text, pic_text and
                        // food_license_text red, while " licenseImg" with a leading space matches
                        // nothing.
                        val qualification = response.data?.qualificationReason?.split(",")
                        if (qualification != null) {
                            for (value in qualification) {
                                if (value == "businessLicenseNumber") {
                                    this@QualificationActivity.findViewById<TextView>(R.id.business_number_text)
                                            .setTextColor(resources.getColorStateList(R.color.color_red))
                                } else if (value == "licenseNumber") {
                                    this@QualificationActivity.findViewById<TextView>(R.id.license_number_text)
                                            .setTextColor(resources.getColorStateList(R.color.color_red))
                                } else if (value == "businessLicenseImg") {
                                    // pic_text is marked for either rejected image, and the second
                                    // label names which one.
                                    this@QualificationActivity.findViewById<TextView>(R.id.pic_text).setTextColor(resources.getColorStateList(R.color.color_red))
                                    this@QualificationActivity.findViewById<TextView>(R.id.license_text).setTextColor(resources.getColorStateList(R.color.color_red))
                                } else if (value == "licenseImg") {
                                    this@QualificationActivity.findViewById<TextView>(R.id.pic_text).setTextColor(resources.getColorStateList(R.color.color_red))
                                    this@QualificationActivity.findViewById<TextView>(R.id.food_license_text).setTextColor(resources.getColorStateList(R.color.color_red))
                                }
                            }
                        }
                    }
                }
            }
        })
    }
}
