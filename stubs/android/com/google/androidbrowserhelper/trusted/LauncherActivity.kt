// Stand-in for Android Browser Helper's Trusted Web Activity launcher (not served here): instead of a
// Trusted Web Activity it hands the URL to the browser as an ACTION_VIEW intent.
package com.google.androidbrowserhelper.trusted

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

open class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldLaunchImmediately()) launchTwa()
    }

    protected open fun shouldLaunchImmediately() = true

    protected open fun getLaunchingUrl(): Uri {
        intent.data?.let { return it }
        val metaData = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).metaData
        return Uri.parse(metaData.getString("android.support.customtabs.trusted.DEFAULT_URL"))
    }

    protected fun launchTwa() {
        startActivity(Intent(Intent.ACTION_VIEW, getLaunchingUrl()))
        finish()
    }
}
