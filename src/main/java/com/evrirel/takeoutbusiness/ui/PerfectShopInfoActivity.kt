/*
 * Collects a merchant's shop details and identity-card images and submits them for review.
 * initViews wires up the form. The location comes from LocationUtil (cached, or awaited through
 * onMessage) or from MapActivity through onActivityResult. The region comes from a dialog or
 * AddressSelectView, and three image pickers pass their files to upload, while text watchers call
 * updateSubjectState. The activity's fields hold the state these paths share, and subject reads
 * them to build the JSON body. When the stored status is "3", getShopDetail refills the form and
 * marks in red the labels the server lists; a successful submit opens AuditActivity and closes
 * this screen.
 */
package com.evrirel.takeoutbusiness.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.evrirel.takeoutbusiness.R
import com.evrirel.takeoutbusiness.dialog.AddressSelectDialog
import com.evrirel.takeoutbusiness.event.LocationResultEvent
import com.evrirel.takeoutbusiness.model.AddressModel
import com.evrirel.takeoutbusiness.model.BaseModel
import com.evrirel.takeoutbusiness.model.ShopInfoModel
import com.evrirel.takeoutbusiness.net.OkHttpClientManager
import com.evrirel.takeoutbusiness.utils.ImageUtils
import com.evrirel.takeoutbusiness.utils.KeyboardUtils
import com.evrirel.takeoutbusiness.utils.LocationUtil
import com.evrirel.takeoutbusiness.utils.PermissionUtil
import com.evrirel.takeoutbusiness.view.AdProgress
import com.evrirel.takeoutbusiness.view.AddressSelectView
import com.mx.imgpicker.ImagePickerService
import com.mx.imgpicker.builder.MXPickerBuilder
import com.mx.imgpicker.models.MXPickerType
import com.mx.starter.MXStarter
import com.squareup.okhttp.Request

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Extends CheckPermissionsActivity and uses members not declared here, such as isRed, initViews,
 * isEventBus, requestUrl and sharedPreferencesDB.
 */
class PerfectShopInfoActivity : CheckPermissionsActivity() {
    /**
     * Set only by the region dialog or by getShopDetail; AddressSelectView's confirm leaves it
     * unchanged. It is sent as the "citiesId" string, so an unchosen region goes out as "0".
     */
    var citiesId = 0
    var countyId = 0 // 当前选择的地区id
    var province = "" // 省
    var city = "" // 市
    var county = "" // 区县
    /**
     * Concatenation of the chosen region names, for example "A" + "B" + "C" gives "ABC". The
     * submit click refuses to send while it is empty.
     */
    var address = ""
    /**
     * Kept as strings from LocationUtil, the map result or the saved details, and sent as they
     * are, so an empty string goes out when none of these has run.
     */
    var latitude = ""
    var longitude = ""
    /**
     * Sent unchanged as the integer "status" field of every submit; nothing in this screen changes
     * it.
     */
    var status = 2

    /**
     * Each of these holds the string returned by the upload endpoint, or the saved value from
     * getShopDetail, for one image. An empty value means that image is still missing, which keeps
     * the button disabled and makes the submit check fail.
     */
    var idcardHandImg = ""
    var idcardFrontImg = ""
    var idcardBackImg = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        isRed = false
        super.onCreate(savedInstanceState)
        // Asks for camera and storage access for the image pickers; if access is not granted, the
        // screen closes.
        PermissionUtil.requestPermission(
            this,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) { success -> if (!success) finish() }
        getPersimmions()

        // 全局设置状态栏
        ImagePickerService.registerActivityCallback { activity ->
            ImmersionBar.with(activity).apply {
                // Each picker activity gets ImmersionBar styling with the picker background colour
                // on both bars, and init() applies these settings once they are all made.
                autoDarkModeEnable(true)
                statusBarColorInt(
                    activity.resources.getColor(R.color.picker_color_background)
                )
                fitsSystemWindows(true)
                navigationBarColor(R.color.picker_color_background)
            }.init()
        }
    }

    override fun initViews() {
        // The layout is set before super.initViews runs, so its views already exist at that point.
        setContentView(R.layout.activity_perfect_shop_info)
        super.initViews()

        findViewById<EditText>(R.id.shop_name_edit).requestFocus()

        // A cached fix fills the location text at once and swaps the spinner for the map icon.
        // Otherwise a location request starts, and onMessage carries out the same steps when its
        // event arrives.
        if (LocationUtil.getInstance().locationInfo != null) {
            findViewById<EditText>(R.id.shop_location_text).setText(LocationUtil.getInstance().locationInfo.address)
            // The spinner is stopped, hidden and set to GONE, the same three steps onMessage takes
            // on success.
            findViewById<AdProgress>(R.id.loading).stop()
            findViewById<AdProgress>(R.id.loading).hide()
            findViewById<AdProgress>(R.id.loading).visibility = View.GONE
            findViewById<View>(R.id.location_img).visibility = View.VISIBLE
            // latitude and longitude are set with the address text, here, in onMessage, from the
            // saved details or from the map screen.
            latitude = LocationUtil.getInstance().locationInfo.latitude.toString()
            longitude = LocationUtil.getInstance().locationInfo.longitude.toString()
        } else {
            // The spinner stays visible until onMessage receives a successful LocationResultEvent.
            LocationUtil.getInstance().startLocation(applicationContext, false)
            findViewById<AdProgress>(R.id.loading).apply {
                visibility = View.VISIBLE
                show()
            }
        }

        //点击定位打开地图选择定位
        val locationImg = findViewById<ImageView>(R.id.location_img)
        locationImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Request code 10086 is the one onActivityResult matches to read the chosen
                // address and "LatLon".
                val intent = Intent(applicationContext, MapActivity::class.java)
                startActivityForResult(intent, 10086)
            }
        })

        findViewById<View>(R.id.idcard_zheng).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Picks at most one image, with the camera allowed. The first path of a non-empty
                // result is uploaded as type 1, which upload stores in idcardFrontImg; an empty
                // result leaves everything unchanged.
                MXStarter.start(
                    this@PerfectShopInfoActivity, MXPickerBuilder().setType(MXPickerType.Image)
                        .setMaxSize(1).setCameraEnable(true)
                        .createIntent(this@PerfectShopInfoActivity)
                ) { requestCode: Int, data: Intent? ->
                    MXPickerBuilder.getPickerResult(data).apply {
                        if (this.isNotEmpty()) {
                            // Hides the tack_picture_zheng view as soon as a file is chosen,
                            // before the upload answers; this screen never shows it again.
                            findViewById<ImageView>(R.id.tack_picture_zheng).apply {
                                visibility = View.GONE
                            }
                            upload(this[0], 1)
                        }
                    }
                }
            }
        })
        findViewById<View>(R.id.idcard_fan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Same picker flow as above, but uploads as type 2, which upload stores in
                // idcardBackImg and shows in idcard_fan.
                MXStarter.start(
                    this@PerfectShopInfoActivity, MXPickerBuilder().setType(MXPickerType.Image)
                        .setMaxSize(1).setCameraEnable(true)
                        .createIntent(this@PerfectShopInfoActivity)
                ) { requestCode: Int, data: Intent? ->
                    MXPickerBuilder.getPickerResult(data).apply {
                        if (this.isNotEmpty()) {
                            findViewById<ImageView>(R.id.tack_picture_fan).apply {
                                visibility = View.GONE
                            }
                            upload(this[0], 2)
                        }
                    }
                }
            }
        })
        findViewById<View>(R.id.idcard_shouchi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Same picker flow, uploading as type 3; upload handles this through its else
                // branch, storing idcardHandImg and showing it in idcard_shouchi.
                MXStarter.start(
                    this@PerfectShopInfoActivity, MXPickerBuilder().setType(MXPickerType.Image)
                        .setMaxSize(1).setCameraEnable(true)
                        .createIntent(this@PerfectShopInfoActivity)
                ) { requestCode: Int, data: Intent? ->
                    MXPickerBuilder.getPickerResult(data).apply {
                        if (this.isNotEmpty()) {
                            findViewById<ImageView>(R.id.tack_picture_shouchi).apply {
                                visibility = View.GONE
                            }
                            upload(this[0], 3)
                        }
                    }
                }
            }
        })
        findViewById<Button>(R.id.subject_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Repeats the completeness check at click time and adds the address field, which
                // the button state does not check. Any empty value shows the incomplete-info toast
                // and sends nothing.
                val shopName = findViewById<EditText>(R.id.shop_name_edit).text.toString()
                val shopAddress = findViewById<EditText>(R.id.shop_location_text).text.toString()
                val idcard = findViewById<EditText>(R.id.idcard_edit).text.toString()
                if (shopName.isNotEmpty() && address.isNotEmpty()&& shopAddress.isNotEmpty()&&idcard.isNotEmpty()
                    &&!TextUtils.isEmpty(idcardBackImg)&&!TextUtils.isEmpty(idcardFrontImg)&&!TextUtils.isEmpty(idcardHandImg)) {
                    // The trimmed ID number must be exactly 18 characters long. A value of 17 or
                    // 19 characters shows the ID-number error toast and returns before subject is
                    // called.
                    if (findViewById<EditText>(R.id.idcard_edit).text.trim().length!=18) {
                        Toast.makeText(this@PerfectShopInfoActivity,"身份证号填写错误",Toast.LENGTH_LONG).show()
                        return
                    }
                    subject()
                }else{
                    Toast.makeText(this@PerfectShopInfoActivity,"填写信息不完整",Toast.LENGTH_LONG).show()
                }
            }
        })
        // 地区选择
        findViewById<TextView>(R.id.shop_address_edit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                KeyboardUtils.hideKeyboard(v)
                // The dialog's positive callback copies all six values into the fields, including
                // citiesId, and shows the full address. Setting that text fires the
                // shop_address_edit watcher, which rechecks the button.
                val dialog = AddressSelectDialog(this@PerfectShopInfoActivity, R.style.dialog)
                dialog.setListener(object : AddressSelectDialog.DialogClickLisener {
                    override fun positive(
                        fullAddress: String?,
                        province: String?,
                        city: String?,
                        county: String?,
                        countyId: Int,
                        citiesId: Int
                    ) {
                        this@PerfectShopInfoActivity.address = fullAddress!!
                        this@PerfectShopInfoActivity.province = province!!
                        this@PerfectShopInfoActivity.city = city!!
                        this@PerfectShopInfoActivity.county = county!!
                        this@PerfectShopInfoActivity.countyId = countyId
                        this@PerfectShopInfoActivity.citiesId = citiesId
                        findViewById<TextView>(R.id.shop_address_edit).setText(address)
                    }
                })
                dialog.show()
            }
        })


        // Builds address by joining the names in list order. Index 0 sets province, index 1 sets
        // city and index 2 sets county and countyId, while any further entries only add to
        // address. A list [A, B, C] gives "ABC", and a null list leaves address empty. citiesId is
        // not touched here.
        findViewById<AddressSelectView>(R.id.addressSelect).setOnSelectConfirmListEner(object :
            AddressSelectView.OnSelectConfirmListEner {
            override fun onConfirm(list: List<AddressModel>?) {
                address = ""
                list?.let {
                    for (i in 0 until it.size) {
                        address += it[i].name
                        when (i) {
                            0 -> province = it[i].name
                            1 -> city = it[i].name
                            2 -> {
                                countyId = it[i].id
                                county = it[i].name
                            }
                        }
                    }
                }
                findViewById<TextView>(R.id.shop_address_edit).setText(address)
                findViewById<AddressSelectView>(R.id.addressSelect).visibility = View.GONE
            }
        })
        // Each of the four watchers reruns updateSubjectState after any edit, so the button is
        // enabled as soon as the last required text is entered.
        findViewById<EditText>(R.id.shop_name_edit).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateSubjectState()
            }
        })
        findViewById<TextView>(R.id.shop_address_edit).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateSubjectState()
            }
        })
        findViewById<EditText>(R.id.shop_location_text).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateSubjectState()
            }
        })
        findViewById<EditText>(R.id.idcard_edit).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateSubjectState()
            }
        })
        // A stored status of "3" loads the saved submission so that it can be edited and sent
        // again.
        if (sharedPreferencesDB.status == "3") {
            getShopDetail()
        }
        // Only updateSubjectState enables the button again, once every required text and image
        // value is present.
        findViewById<Button>(R.id.subject_btn).isEnabled = false
    }

    /**
     * Encodes the image at path with ImageUtils.bitmapToString and posts it as "img". On status
     * 200 the returned data goes into the field chosen by type (1 front, 2 back, any other value
     * hand) and is loaded into the matching ImageView with Glide. Other statuses show the server's
     * message, and a null response does nothing.
     */
    fun upload(path: String, type: Int) {
        OkHttpClientManager.postAsyn(
            requestUrl + "/servers/common/uploadbase64",
            object : OkHttpClientManager.ResultCallback<BaseModel<String>>() {
                override fun onResponse(response: BaseModel<String>?) {
                    if (response != null) {
                        if (response.status == 200) {
                            when (type) {
                                1 -> {
                                    idcardFrontImg = response.data.toString()
                                    Glide.with(this@PerfectShopInfoActivity).load(idcardFrontImg)
                                        .into(findViewById<ImageView>(R.id.idcard_zheng))
                                }
                                2 -> {
                                    idcardBackImg = response.data.toString()
                                    Glide.with(this@PerfectShopInfoActivity).load(idcardBackImg)
                                        .into(findViewById<ImageView>(R.id.idcard_fan))
                                }
                                else -> {
                                    idcardHandImg = response.data.toString()
                                    Glide.with(this@PerfectShopInfoActivity).load(idcardHandImg)
                                        .into(findViewById<ImageView>(R.id.idcard_shouchi))
                                }
                            }
                            // No TextWatcher covers the image fields, so each successful upload
                            // rechecks the button itself.
                            updateSubjectState()
                        } else {
                            Toast.makeText(
                                this@PerfectShopInfoActivity,
                                response.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }

                // A failed request only shows a generic system-error toast, and the image field
                // keeps its previous value.
                override fun onError(request: Request, e: Exception) {
                    Toast.makeText(this@PerfectShopInfoActivity, "系统错误", Toast.LENGTH_LONG).show()
                }
            },
            OkHttpClientManager.Param("img", ImageUtils.bitmapToString(path)),
        )
    }

    /**
     * Fetches the saved submission and refills the form with it. Errors and null results are
     * ignored, while a non-200 status or missing data shows the server's message.
     */
    fun getShopDetail() {
        OkHttpClientManager.getAsyn(
            requestUrl + "/servers/appMerchants/details",
            object : OkHttpClientManager.ResultCallback<BaseModel<ShopInfoModel>>() {
                override fun onError(request: Request, e: Exception) {}
                override fun onResponse(result: BaseModel<ShopInfoModel>?) {
                    if (result != null) {
                        if (result.status == 200 && result.data != null) {
                            // reason is a comma-separated list of field keys, and each known key
                            // turns its label red; the three image keys also turn the shared
                            // idcard_pic_text label red. For "shopName,idcardBackImg", the shop
                            // name label, idcard_pic_text and tack_picture_fan_text turn red.
                            // Unknown keys are skipped.
                            if (result.data?.reason != null) {
                                val list = result.data?.reason?.split(",")
                                list?.indices?.forEach {
                                    if (list[it] == "shopName") {
                                        findViewById<TextView>(R.id.shop_name_text).apply {
                                            setTextColor(resources.getColorStateList(R.color.color_red))
                                        }
                                    }else if(list[it]=="shopAddress"){
                                        findViewById<TextView>(R.id.shop_address_text).apply {
                                            setTextColor(resources.getColorStateList(R.color.color_red))
                                        }
                                    }else if(list[it]=="idcard"){
                                        findViewById<TextView>(R.id.idcard_text).apply {
                                            setTextColor(resources.getColorStateList(R.color.color_red))
                                        }
                                    }else if(list[it]=="idcardFrontImg"){
                                        findViewById<TextView>(R.id.idcard_pic_text).apply {
                                            setTextColor(resources.getColorStateList(R.color.color_red))
                                        }
                                        findViewById<TextView>(R.id.tack_picture_zheng_test).apply {
                                            setTextColor(resources.getColorStateList(R.color.color_red))
                                        }
                                    }else if(list[it]=="idcardBackImg"){
                                        findViewById<TextView>(R.id.idcard_pic_text).apply {
                                            setTextColor(resources.getColorStateList(R.color.color_red))
                                        }
                                        findViewById<TextView>(R.id.tack_picture_fan_text).apply {
                                            setTextColor(resources.getColorStateList(R.color.color_red))
                                        }
                                    }else if(list[it]=="idcardHandImg"){
                                        findViewById<TextView>(R.id.idcard_pic_text).apply {
                                            setTextColor(resources.getColorStateList(R.color.color_red))
                                        }
                                        findViewById<TextView>(R.id.tack_picture_shouchi_text).apply {
                                            setTextColor(resources.getColorStateList(R.color.color_red))
                                        }
                                    }
                                }
                            }
                            findViewById<EditText>(R.id.shop_name_edit).setText(result.data!!.shopName)
                            findViewById<EditText>(R.id.shop_location_text).setText(result.data!!.shopAddress)
                            findViewById<EditText>(R.id.idcard_edit).setText(result.data!!.idcard)
                            // The region and the coordinates are restored with their texts, so
                            // a resubmit without a new choice sends the saved ones.
                            address = result.data!!.provinces + result.data!!.cities + result.data!!.counties
                            province = result.data!!.provinces ?: ""
                            city = result.data!!.cities ?: ""
                            county = result.data!!.counties ?: ""
                            countyId = result.data!!.areaId
                            // citiesId arrives as text, so a null or non-numeric value becomes 0.
                            citiesId = result.data!!.citiesId?.toIntOrNull() ?: 0
                            latitude = result.data!!.latitude ?: ""
                            longitude = result.data!!.longitude ?: ""

                            findViewById<TextView>(R.id.shop_address_edit).setText(address)

                            // The saved image values are assigned directly, so all three images
                            // from the earlier submission count as present without a new upload.
                            idcardBackImg = result.data!!.idcardBackImg
                            Glide.with(this@PerfectShopInfoActivity).load(idcardBackImg)
                                .into(findViewById<ImageView>(R.id.idcard_fan))

                            idcardFrontImg = result.data!!.idcardFrontImg
                            Glide.with(this@PerfectShopInfoActivity).load(idcardFrontImg)
                                .into(findViewById<ImageView>(R.id.idcard_zheng))

                            idcardHandImg = result.data!!.idcardHandImg
                            Glide.with(this@PerfectShopInfoActivity).load(idcardHandImg)
                                .into(findViewById<ImageView>(R.id.idcard_shouchi))

                            // The setText calls above already fired the watchers, but before the
                            // image fields were assigned, so this call is the one that can enable
                            // the button.
                            updateSubjectState()
                        } else {
                            Toast.makeText(
                                applicationContext,
                                result.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            },
        )
    }

    /**
     * 刷新提交按钮状态
     */
    fun updateSubjectState() {
        // Checks the shop name, ID number, region text, location text and the three image values
        // in turn. The button is enabled and given the red background only when all of them are
        // non-empty. A missing value returns without touching the button, so this method never
        // disables it.
        val shopName = findViewById<EditText>(R.id.shop_name_edit).text.toString()
        if (!TextUtils.isEmpty(shopName)) {
            val idcard = findViewById<EditText>(R.id.idcard_edit).text.toString()
            if (!TextUtils.isEmpty(idcard)) {
                val regionText = findViewById<TextView>(R.id.shop_address_edit).text.toString()
                if (!TextUtils.isEmpty(regionText)) {
                    // The button state depends only on the visible texts and the three image URLs,
                    // not on the address field.
                    val locationText = findViewById<EditText>(R.id.shop_location_text).text.toString()
                    if (!TextUtils.isEmpty(locationText)&&!TextUtils.isEmpty(idcardBackImg)&&!TextUtils.isEmpty(idcardFrontImg)&&!TextUtils.isEmpty(idcardHandImg)){
                        findViewById<Button>(R.id.subject_btn).isEnabled = true
                        findViewById<Button>(R.id.subject_btn).setBackgroundResource(R.drawable.red_bg)
                    }
                }
            }
        }
    }

    //提交信息
    private fun subject() {
        // The region ids go out as strings, while status is put as an integer. A JSONException
        // only prints its trace, and the request is still sent with whatever keys were put before
        // it.
        val params = JSONObject()
        try {
            params.put("areaId", countyId.toString())
            params.put("citiesId", citiesId.toString())
            params.put("provinces", province)
            params.put("cities", city)
            params.put("counties", county)
            params.put("shopName", findViewById<EditText>(R.id.shop_name_edit).text.toString())
            params.put("idcard", findViewById<EditText>(R.id.idcard_edit).text.toString())
            params.put(
                "shopAddress",
                findViewById<EditText>(R.id.shop_location_text).text.toString()
            )
            params.put("latitude", latitude)
            params.put("longitude", longitude)
            params.put("status", status)
            params.put("idcardBackImg", idcardBackImg)
            params.put("idcardFrontImg", idcardFrontImg)
            params.put("idcardHandImg", idcardHandImg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Logs the full request body at error level under the tag "test".
        Log.e("test", params.toString())
        OkHttpClientManager.postAsyn(
            requestUrl + "/servers/appMerchants/completion",
            object : OkHttpClientManager.ResultCallback<BaseModel<String>>() {
                override fun onError(request: Request, e: Exception) {
                    Toast.makeText(this@PerfectShopInfoActivity, "系统错误", Toast.LENGTH_LONG).show()
                }

                override fun onResponse(result: BaseModel<String>?) {
                    if (result != null) {
                        // On success, AuditActivity opens with type 1 and top false, and finish()
                        // removes this form from the back stack.
                        if (result.status == 200) {
                            val intent =
                                Intent(this@PerfectShopInfoActivity, AuditActivity::class.java)
                            intent.putExtra("type", 1)
                            intent.putExtra("top", false)
                            startActivity(intent)
                            finish()
                        } else {
                            Toast.makeText(
                                this@PerfectShopInfoActivity,
                                result.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            },
            params,
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only the map result; other request codes go to the superclass. resultCode is not
        // checked, so any data returned with this code is used.
        if (requestCode == 10086 && data != null) {
            val address = data.getStringExtra("result")
            val latLon = data.getStringExtra("LatLon")
            // "LatLon" is split on commas, so "30.5,114.3" gives latitude "30.5" and longitude
            // "114.3". An empty or missing value keeps the old coordinates, while the address text
            // is still replaced.
            if (!TextUtils.isEmpty(latLon)) {
                val array = latLon!!.split(",".toRegex()).toTypedArray()
                latitude = array[0]
                longitude = array[1]
            }
            // Setting this text fires the shop_location_text watcher, which rechecks the button.
            findViewById<EditText>(R.id.shop_location_text).setText(address)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Called on the main thread when a LocationResultEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: LocationResultEvent) {
        // A failure only shows a retry toast. The spinner keeps running, and no new location
        // request starts here.
        if (event.isSuccess) {
            // The text and coordinates come from LocationUtil's stored result, not from the event
            // itself.
            findViewById<EditText>(R.id.shop_location_text).setText(LocationUtil.getInstance().locationInfo.address)
            latitude = LocationUtil.getInstance().locationInfo.latitude.toString()
            longitude = LocationUtil.getInstance().locationInfo.longitude.toString()
            findViewById<AdProgress>(R.id.loading).stop()
            findViewById<AdProgress>(R.id.loading).hide()
            findViewById<AdProgress>(R.id.loading).visibility = View.GONE
            findViewById<View>(R.id.location_img).visibility = View.VISIBLE
        } else {
            Toast.makeText(applicationContext, "定位失败，请重试", Toast.LENGTH_SHORT).show()
        }
    }

    override fun isEventBus(): Boolean {
        return true
    }
}
