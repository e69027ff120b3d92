/*
 * Lets the merchant submit an advertisement made of one picked image and a link. Picking an image
 * shows a local preview, hides the add prompts and uploads the image as base64. The value the
 * server returns is kept in img, which gates both the red highlight of the submit button and the
 * add request. Submit needs img plus a link that CommonUtil.isWebUrl accepts. add then sends both
 * as query parameters and closes the screen on status 200. onCreate finishes the screen if any
 * requested permission is refused, and registers styling for the picker screens.
 */
package com.evrirel.takeoutbusiness.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.evrirel.takeoutbusiness.R
import com.evrirel.takeoutbusiness.model.BaseModel
import com.evrirel.takeoutbusiness.net.OkHttpClientManager
import com.evrirel.takeoutbusiness.utils.CommonUtil
import com.evrirel.takeoutbusiness.utils.ImageUtils
import com.evrirel.takeoutbusiness.utils.PermissionUtil
import com.mx.imgpicker.ImagePickerService
import com.mx.imgpicker.builder.MXPickerBuilder
import com.mx.imgpicker.models.MXPickerType
import com.mx.starter.MXStarter
import com.squareup.okhttp.Request

import java.io.File
import java.net.URLEncoder

class AddAdActivity : BaseActivity() {
    /**
     * Server-side image value from upload; it stays empty until an upload returns status 200, and
     * every check here treats empty as no image.
     */
    var img: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback finishes the activity unless camera, read-storage and write-storage are all
        // granted.
        PermissionUtil.requestPermission(
            this,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) { isAllPermissionGranted ->
            if (!isAllPermissionGranted) {
                // 部分权限未通过
               finish()
            }
        }
        getPersimmions()
        // ImagePickerService hands each picker activity to this callback, which applies
        // ImmersionBar styling using the picker background colour for the status and navigation
        // bars.
        ImagePickerService.registerActivityCallback { activity: AppCompatActivity ->
            ImmersionBar.with(activity)
                .autoDarkModeEnable(true)
                .statusBarColorInt(activity.getResources().getColor(R.color.picker_color_background))
                .fitsSystemWindows(true)
                .navigationBarColor(R.color.picker_color_background)
                .init()
        }
    }

    protected override fun initDate() {
        super.initDate()
    }

    override fun initViews() {
        setContentView(R.layout.activity_add_ad_acittivty)
        findViewById<EditText>(R.id.address_edit).requestFocus()
        findViewById<EditText>(R.id.address_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            // Highlights the button only when an image value already exists; the link text is not
            // checked here, so the submit handler does the full validation.
            override fun afterTextChanged(editable: Editable) {
                if (img.length > 0
                ) {
                    findViewById<Button>(R.id.button).setBackgroundResource(R.drawable.red_bg)
                }
            }
        })
        findViewById<ImageView>(R.id.image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opens the picker for a single image with the camera enabled; the result callback
                // gets file paths, and an empty list leaves the screen unchanged.
                MXStarter.start( this@AddAdActivity,
                    MXPickerBuilder()
                        .setType(MXPickerType.Image)
                        .setMaxSize(1)
                        .setCameraEnable(true)
                        .createIntent( this@AddAdActivity)
                ) { requestCode: Int, data: Intent? ->
                    val results =
                        MXPickerBuilder.getPickerResult(data)
                    if (!results.isEmpty()) {
                        findViewById<ImageView>(R.id.image).setImageURI(
                            Uri.fromFile(
                                File(
                                    results.get(0)
                                )
                            )
                        )
                        findViewById<TextView>(R.id.add_text).setVisibility(View.GONE)
                        findViewById<LinearLayout>(R.id.add_box).setVisibility(View.GONE)
                        // The preview appears right away from the local file, but img is set only
                        // when the upload response arrives.
                        upload(results.get(0))
                    }
                }
            }

        })
        findViewById<Button>(R.id.button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Returns without doing anything when isFastClick() reports true.
                if (isFastClick()) {
                    return
                }
                // Missing image or empty link shows the 补全信息 toast; a link that isWebUrl rejects
                // shows the address error; only both checks passing calls add.
                if (img.length > 0 && findViewById<EditText>(R.id.address_edit).text.toString().length > 0
                ) {
                    if (CommonUtil.isWebUrl(findViewById<EditText>(R.id.address_edit).text.toString())) {
                         this@AddAdActivity.add()
                    } else {
                        Toast.makeText( this@AddAdActivity.applicationContext,  "链接地址填写有误！", Toast.LENGTH_LONG)
                            .show()
                    }
                } else {
                    Toast.makeText( this@AddAdActivity.applicationContext,  "补全信息", Toast.LENGTH_LONG).show()
                }
            }

        })
    }

    /**
     * Converts the file at path to a base64 string with ImageUtils and posts it as the img form
     * parameter. A 200 response stores the returned data in img, another status toasts the server
     * message, a null response is ignored and a transport error toasts 系统错误.
     */
    fun upload(path: String) {
        val base64Image = ImageUtils.bitmapToString(path)
        Log.e(":", base64Image)
        OkHttpClientManager.postAsyn(
           requestUrl + "/servers/common/uploadbase64",
            object : OkHttpClientManager.ResultCallback<BaseModel<String>>() {
                override fun onError(request: Request, e: Exception) {
                    Toast.makeText( this@AddAdActivity, "系统错误", Toast.LENGTH_LONG).show()
                }

                override fun onResponse(response: BaseModel<String>?) {
                    if (response != null) {
                        if (response.status == 200) {
                            img = response.data.toString()
                            // The link is checked again here because the text watcher fires only
                            // on edits, and the link may have been typed before the upload
                            // finished.
                            if (img.length > 0
                                && findViewById<EditText>(R.id.address_edit).text.toString().length > 0
                            ) {
                                findViewById<Button>(R.id.button)
                                    .setBackgroundResource(R.drawable.red_bg)
                            }
                        } else {
                            Toast.makeText( this@AddAdActivity, response.message, Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }
            }, OkHttpClientManager.Param("img", base64Image))
    }

    fun add() {
        OkHttpClientManager.getAsyn(
            this.requestUrl + "/servers/appMerchantsAdvertising/advertisingAdd?img=" + img + "&link=" + URLEncoder.encode(
                findViewById<EditText>(
                    R.id.address_edit
                ).getText().toString(), "UTF-8"
            ),
            object : OkHttpClientManager.ResultCallback<BaseModel<String>>() {
                override fun onError(request: Request, e: Exception) {
                    Toast.makeText( this@AddAdActivity, "系统错误", Toast.LENGTH_LONG).show()
                }

                override fun onResponse(response: BaseModel<String>?) {
                    if (response != null) {
                        // Success closes the screen; any other status keeps the form and shows the
                        // server's message.
                        if (response.status == 200) {
                             this@AddAdActivity.finish()
                        } else {
                            Toast.makeText( this@AddAdActivity, response.message, Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }
            })
    }
}
