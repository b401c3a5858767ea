/*
 * Splash screen that checks connectivity, gathers launch data and then hands off to
 * LauncherActivity with the chosen URL. onCreate shows the version label, registers a deeplink
 * listener on the Application and starts a network check whose result is posted to
 * isNetworkConnected. A false result shows a non-cancelable retry dialog; a true result goes
 * through the notification permission check to prepareAndLaunch. That method chains callbacks in a
 * fixed order: FCM token fetch, version check with an optional update dialog, a main-thread post
 * timed from creation, attribution capture, and finally callTWA, which opens launchUrl.
 */
package com.mellatro

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.google.firebase.messaging.FirebaseMessaging
import com.mellatro.API.ApiClient
import com.mellatro.API.ApiService
import com.mellatro.Core.Core
import com.mellatro.Core.NetworkChecker
import com.mellatro.DTO.UpdateCheckResponse
import com.mellatro.Dialogs.DialogButtonClickListener
import com.mellatro.Dialogs.NoInternetDialog
import com.mellatro.Dialogs.UpdateDialog
import com.mellatro.databinding.MainActivityBinding

import io.adtrace.sdk.AdTrace
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.sentry.android.core.SentryLogcatAdapter

import kotlinx.coroutines.launch

import retrofit2.Response

class MainActivity : AppCompatActivity() {

    companion object {
        private const val PERMISSION_REQUEST_CODE = 112
    }
    private lateinit var binding: MainActivityBinding
    private var deeplinkSet = false
    private val AD_TRACE_LOG_TAG = "MyCar AdTrace"
    /**
     * Posted from a coroutine in checkInternetConnection and observed in onCreate, so each true
     * value that is delivered starts the permission-and-launch chain again.
     */
    val isNetworkConnected : MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Lazy, so the dialog is built on first use; its retry callback runs checkInternetConnection
     * again.
     */
    private val noInternetDialog: NoInternetDialog by lazy {
        NoInternetDialog(this) {
            checkInternetConnection()
        }
    }
    /**
     * Fallback target, used when neither a deeplink nor a version-check response replaces it.
     */
    private var launchUrl: String = "https://app.pwa-host.example?app_referrer=twa"
    /**
     * Cleared just before callTWA, so repeated runs of prepareAndLaunch start the launcher at most
     * once.
     */
    private var isWaitingForLaunch = true
    /**
     * Captured when the instance is constructed, in the uptimeMillis clock that Handler.postAtTime
     * expects.
     */
    private var launchTime = SystemClock.uptimeMillis()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // buildName is fixed to cafe, so the when picks c and the label is formatted with c and
        // 1.0.8.
        val buildName = "cafe"
        val buildType = when(buildName){
            "release" -> "r"
            "cafe" -> "c"
            else -> "s"
        }

        binding.buildType.text = resources.getString(R.string.version_template, buildType, "1.0.8")

        isNetworkConnected.observe(this) {
            if(it){
                checkNotificationPermission()
            }else{
                noInternetDialog.setCancelable(false)
                noInternetDialog.show()
            }
        }

        // The ad id arrives asynchronously; LauncherActivity appends it as google_adid only if it
        // is non-empty by then.
        AdTrace.getGoogleAdId(this@MainActivity) {  googleAdId: String? ->
            Core.instance!!.dataHolder.googleAdId = googleAdId
        }

        val application = getApplication() as Application

        // The listener sets deeplinkSet along with launchUrl, so a later version-check response
        // cannot overwrite the deeplink.
        application.adtraceDeeplinkResponseListener =
            AdTraceDeeplinkResponseListener { deeplink: Uri? ->
                this.launchUrl = "$deeplink"
                SentryLogcatAdapter.w("DEEPLINK", "$deeplink")
                deeplinkSet = true
                false
            }
        checkInternetConnection()
    }

    override fun onDestroy() {
        super.onDestroy()
        if(noInternetDialog.isShowing){
            noInternetDialog.cancel()
        }
    }

    private fun checkInternetConnection () {
        // Hides a retry dialog left open by a previous failed check before the new check starts.
        noInternetDialog.dismiss()
        val networkChecker = NetworkChecker(this)
        lifecycleScope.launch {
            val result = networkChecker.checkInternetConnection()
            isNetworkConnected.postValue(result)
        }
    }

    private fun fcmTokenActions(nextAction: NextAction){
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token: String? ->
            Core.instance!!.dataHolder.fcmToken = token
        }
        .addOnFailureListener { e: Exception ->
            SentryLogcatAdapter.w("TOKEN FAILED", e.message ?: "Could not get fcm token")
        }.addOnCompleteListener{
            // This complete listener fires after success or failure, so the chain continues
            // whether or not a token was stored.
            nextAction.run()
        }
    }

    /**
     * Every path below calls nextAction, including a null body and onError. The exception is an
     * update dialog, which defers nextAction to its button listener.
     */
    private fun checkVersion (nextAction: NextAction){
        val apiService = ApiClient.getSwitchRetrofit().create(ApiService::class.java)
        val compositeDisposable = CompositeDisposable()
        compositeDisposable.add(
            apiService.checkVersion("v1.0.8")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<UpdateCheckResponse>>() {
                    override fun onNext(responseObject: Response<UpdateCheckResponse>) {
                        val response = responseObject.body()

                        if (response != null) {
                            if (!deeplinkSet){
                                this@MainActivity.launchUrl = response.appPWAUrl
                            }

                            if(response.hasUpdate){
                                val updateMessage : String?

                                if(!response.isVersionSupported){
                                    updateMessage = response.forceUpdateMessage
                                } else {
                                    updateMessage = response.updateMessage
                                }

                                val alert = UpdateDialog(
                                    this@MainActivity,
                                    response.latestVersionUrl!!,
                                    !response.isVersionSupported,
                                    updateMessage ?: "",
                                    DialogButtonClickListener { nextAction.run() }
                                )
                                alert.setCancelable(false)
                                alert.show()
                            }else{
                                nextAction.run()
                            }

                        }else {
                            SentryLogcatAdapter.e("Check version response", "value is null!")
                            nextAction.run()
                        }
                    }
                    override fun onError(error: Throwable) {
                        SentryLogcatAdapter.w("check version error", error.message ?: "Error")
                        nextAction.run()
                    }

                    override fun onComplete() {
                    }

                } )
        )
    }

    /**
     * Attribution is optional: when AdTrace has none yet, nextAction still runs and the stored
     * tracker values are left as they were.
     */
    private fun getAttributions (nextAction: NextAction) {
        val attribution = AdTrace.getAttribution()
        if (attribution != null) {
            SentryLogcatAdapter.w(AD_TRACE_LOG_TAG, "attribution already exist! Launching... .")
            SentryLogcatAdapter.w(AD_TRACE_LOG_TAG, "if (attribution !=null)")
            SentryLogcatAdapter.w(AD_TRACE_LOG_TAG, "Attribution exists! time to launch!")
            SentryLogcatAdapter.w(AD_TRACE_LOG_TAG, "$attribution")
            SentryLogcatAdapter.w(AD_TRACE_LOG_TAG, "Ad ID: " + attribution.adid)
            Core.instance!!.dataHolder.setAdTraceAttribution(attribution)
        }
        nextAction.run()
    }


    private fun checkNotificationPermission(){
        // Only API levels above S_V2 need the runtime POST_NOTIFICATIONS grant; older devices go
        // straight to prepareAndLaunch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), PERMISSION_REQUEST_CODE)
        } else {
            prepareAndLaunch()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Launch proceeds for this request code whether the user granted or denied the
            // permission.
            PERMISSION_REQUEST_CODE -> {
                prepareAndLaunch()
            }
        }
    }

    private fun prepareAndLaunch(){
        this.fcmTokenActions {
            this.checkVersion {
                val handler = Handler(this.application.mainLooper)
                // Launch no earlier than 3.5 seconds after the activity was created
                handler.postAtTime(
                    {
                        this.getAttributions {
                            if (this.isWaitingForLaunch) {
                                this.isWaitingForLaunch = false
                                this.callTWA()
                            }
                        }
                    }, this.launchTime + 3500
                )
            }
        }
    }

    private fun callTWA(){
        val launcherIntent = Intent(this, LauncherActivity::class.java)
        launcherIntent.data = Uri.parse(this.launchUrl)
        // finish removes the splash from the back stack, and startActivity still uses this
        // activity as its context.
        finish()
        startActivity(launcherIntent)
    }
}
