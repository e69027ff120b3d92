package com.evrirel.takeoutbusiness.ui

import android.widget.TextView

import com.evrirel.takeoutbusiness.R

class AboutActivity : BaseActivity() {

    override fun initViews() {
        setContentView(R.layout.activity_about)
        // Queries this app's own package, and flags 0 returns only the basic fields, which include
        // versionName.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val versionName = packageInfo.versionName
        val version = findViewById<TextView>(R.id.version_text)
        version.setText("当前版本 v" + versionName + " \n版权所有 示例企业")
    }

    override fun initActions() {
        super.initActions()
    }
}
