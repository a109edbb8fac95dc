/*
 * Hosts a web page in a WebView with a JavaScript bridge and, at start-up, walks a chain of
 * runtime permission checks that ends in an app update check. Control runs from onCreate through
 * the phone-state request, then the storage request, then checkUpdate, and EasyPermissions
 * callbacks resume the chain when a request returns. A successful update response fills apkUrl,
 * updateContent and forceInstall, which requestPermissions, the install-permission dialog and
 * showUpdateDialog all read, so those steps must only run after that response arrives. Accepting
 * the update starts VersionUpdateService with the stored apkUrl. The class also offers
 * device-identifier helpers drawn from telephony, ANDROID_ID or the Wi-Fi MAC address.
 */
package com.alvenex.meeting.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat

import com.alvenex.meeting.Config
import com.alvenex.meeting.R
import com.alvenex.meeting.bean.NewVersionModel
import com.alvenex.meeting.databinding.ActivityHomeBinding
import com.alvenex.meeting.dsbridge.CompletionHandler
import com.alvenex.meeting.http.ResponseObserver
import com.alvenex.meeting.http.RetrofitHelper
import com.alvenex.meeting.http.RxUtil
import com.alvenex.meeting.jsapi.DeviceApi
import com.alvenex.meeting.service.VersionUpdateService
import com.alvenex.meeting.util.CheckUpdateVersion
import com.alvenex.meeting.util.DeviceUtil
import com.alvenex.meeting.util.PermissionUtil
import com.alvenex.meeting.util.ToastUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import java.net.NetworkInterface
import java.util.Collections

import kotlin.properties.Delegates

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so that request outcomes arrive in
 * onPermissionsGranted and onPermissionsDenied, keyed by request code.
 */
class HomeActivity : RxAppCompatActivity(), EasyPermissions.PermissionCallbacks {
    private lateinit var binding: ActivityHomeBinding
    /**
     * Both flags start true so that they count as granted where requestPermissions skips its
     * version checks; on M and on O or later requestPermissions overwrites them.
     */
    var hasStoragePermission = true
    var hasInstallPermission = true
    private lateinit var apkUrl: String
    private lateinit var updateContent: String
    /**
     * Delegates.notNull throws IllegalStateException if this is read before checkUpdate stores a
     * value; a value of 1 makes cancelling the update dialog close the activity.
     */
    private var forceInstall by Delegates.notNull<Int>()
    /**
     * Built once by requestInstallPermission and reused on later calls.
     */
    private var dialog: AlertDialog? = null

    private var updateDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the screen on while this activity's window is visible.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        binding.webView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                android.R.color.transparent
            )
        )
        binding.webView.setBackgroundResource(R.drawable.bg_app_list_png)

        // With no url extra no page loads, but the permission and update chain below still runs.
        intent.getStringExtra("url")?.let { initWebView(it) }
        checkPhoneStatePermission()

    }

    private fun initWebView(url: String) {
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Hides the spinner at 85 percent rather than waiting for onPageFinished, which
                // also hides it.
                if (newProgress >= 85) {//进度达到85%
                    binding.loading.visibility = View.GONE
                }
            }
        }

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                binding.loading.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.loading.visibility = View.GONE
            }

        }
        // File access is on for the WebView, but file URLs may not read other files or other
        // origins.
        binding.webView.settings.allowUniversalAccessFromFileURLs = false
        binding.webView.settings.allowFileAccess = true
        binding.webView.settings.allowFileAccessFromFileURLs = false
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.saveFormData = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Exposes this activity's @JavascriptInterface methods, such as getDeviceId_2, to page
        // scripts under the name android.
        binding.webView.addJavascriptInterface(this, "android")
        binding.webView.addJavascriptObject(DeviceApi(this, binding.webView))
        binding.webView.loadUrl(url)
    }

    @JavascriptInterface
    fun getDeviceId_2(): String {
        return DeviceUtil.getDeviceId(this)
    }

    /**
     * Second link of the chain. With storage granted it goes straight to checkUpdate; otherwise
     * onPermissionsGranted with CODE_STORAGE calls checkUpdate once the user grants it.
     */
    private fun checkStoragePermission() {
        // 检查并申请所需要的权限：读/写文件权限
        if (!EasyPermissions.hasPermissions(
                this,
                *PermissionUtil.PERMISSION_STORAGE
            )
        ) {
            EasyPermissions.requestPermissions(
                this,
                "申请文件读写权限",
                PermissionUtil.CODE_STORAGE,
                *PermissionUtil.PERMISSION_STORAGE
            )
        } else {
            checkUpdate()
        }
    }

    /**
     * First link of the chain, called from onCreate. A grant arrives in onPermissionsGranted with
     * CODE_READ_PHONE_STATE and moves on to checkStoragePermission.
     */
    private fun checkPhoneStatePermission() {
        if (EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_READ_PHONE_STATE)) {
            checkStoragePermission()
        } else {
            EasyPermissions.requestPermissions(
                this,
                "申请手机状态权限获取设备ID",
                PermissionUtil.CODE_READ_PHONE_STATE,
                *PermissionUtil.PERMISSION_READ_PHONE_STATE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the unknown-sources settings screen re-runs requestPermissions whatever
        // the resultCode, so the install permission is checked again.
        if (requestCode == PermissionUtil.CODE_INSTALL) {
            requestPermissions()
        }
    }

    /**
     * 检查更新
     */
    private fun checkUpdate() {
        RetrofitHelper.getApiService().getNewVersion(Config.UPDATE_URL)
            .compose(RxUtil.rxSchedulerHelper(this, false, "加载中..."))
            .subscribe(object : ResponseObserver<NewVersionModel>() {
                override fun onSuccess(response: NewVersionModel?) {
                    // A null body or null data stops here with the three update fields unset,
                    // without reaching the permission steps.
                    if (response == null || response.data == null) {
                        return
                    }
                    apkUrl = response.data.url
                    forceInstall = response.data.forceInstall
                    updateContent = response.data.content
                    // Only a newer version number with a non-empty download address goes on to the
                    // permission and dialog steps.
                    if (CheckUpdateVersion.isUpdate(response.data.number)) {
                        if (!TextUtils.isEmpty(apkUrl)) {
                            requestPermissions()
                        }
                    }
                }
            })

    }

    /**
     * Decides between asking for permissions and showing the update dialog. Example: on O with
     * storage denied and installs allowed, it starts the storage request and shows nothing; a
     * later grant goes through onPermissionsGranted to checkUpdate, which fetches the version
     * again before coming back here.
     */
    fun requestPermissions() {
        // Below M there are no runtime permissions, so the dialog shows at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showUpdateDialog(this, apkUrl, updateContent, forceInstall)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasStoragePermission =
                    EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_STORAGE)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hasInstallPermission = packageManager.canRequestPackageInstalls()
            }
            if (!hasStoragePermission) {
                checkStoragePermission()
            }
            // A missing install permission takes priority, and the dialog only shows when both
            // permissions are granted.
            if (!hasInstallPermission) {
                requestInstallPermission()
            } else if (hasStoragePermission) {
                showUpdateDialog(this, apkUrl, updateContent, forceInstall)
            }

        }
    }

    /**
     * 申请安装权限
     */
    private fun requestInstallPermission() {
        // When the permission is already held, the else branch records that and shows the update
        // dialog if storage is granted too.
        if (!EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_INSTALL)) {
            if (dialog == null) {
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("提示")
                    .setMessage(resources.getString(R.string.message_permission_install_tip))
                    .setPositiveButton(
                        "确定"
                    ) { dialog, which ->
                        dialog.cancel()
                        //注意这个是8.0新API
                        val packageURI = Uri.parse("package:$packageName")
                        // The package: URI opens the unknown-sources setting for this app, and its
                        // result comes back through onActivityResult with CODE_INSTALL.
                        val intent = Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            packageURI
                        )
                        startActivityForResult(
                            intent,
                            PermissionUtil.CODE_INSTALL
                        )
                    }
                    .create()
            }
            // Taps outside the dialog are ignored, so the user has to press the button.
            if (dialog != null) dialog!!.setCanceledOnTouchOutside(false)
            // Skips show when the cached dialog is already on screen, so repeated calls don't
            // stack it.
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }
        } else {
            hasInstallPermission = true
            if (hasStoragePermission && hasInstallPermission) {
                showUpdateDialog(this, apkUrl, updateContent, forceInstall)
            }
        }
    }

    /**
     * 显示版本更新对话框
     *
     * @param context
     */
    protected fun showUpdateDialog(
        context: Context?,
        url: String?,
        message: String?,
        forceInstall: Int
    ) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Builds a new dialog on each call and replaces the previous reference in updateDialog.
        updateDialog = AlertDialog.Builder(
            this
        ).setTitle("版本更新")
            .setMessage(message)
            .setNegativeButton(
                "取消"
            ) { dialog, which ->
                dialog.cancel()
                // With forceInstall equal to 1, declining the update closes this activity.
                if (forceInstall == 1) {
                    finish()
                }
            }
            .setPositiveButton(
                "更新"
            ) { dialog, which ->
                dialog.cancel()
                // context is this activity at every call site here, so the non-null assertion
                // holds.
                startService(context!!)
            }
            .create()
        if (updateDialog != null) updateDialog!!.setCanceledOnTouchOutside(false)
        if (updateDialog != null) updateDialog!!.show()
    }

    fun startService(context: Context) {
        // The service gets the apkUrl field, not the url passed to showUpdateDialog; the call
        // sites pass apkUrl, so the two match.
        val intent = Intent(context, VersionUpdateService::class.java).putExtra("url", apkUrl)
        context.startService(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
// Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }

    /**
     * Resumes the start-up chain after a granted request: storage leads to checkUpdate and phone
     * state leads to the storage check, while other codes do nothing here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == PermissionUtil.CODE_STORAGE) {
            checkUpdate()
        } else if (requestCode == PermissionUtil.CODE_READ_PHONE_STATE) {
            checkStoragePermission()
        }
    }

    override fun onPermissionsDenied(
        requestCode: Int,
        perms: MutableList<String>
    ) {
        // 用户点击拒绝并不在询问时候，应该跳转至该APP的权限设置页，手动开启权限
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Reached when the user chose not to be asked again; this dialog sends the user to
            // this app's settings screen.
            AppSettingsDialog.Builder(this).setRationale(R.string.message_permission_failed)
                .setNegativeButton(R.string.bt_cancel)
                .setPositiveButton(R.string.bt_setting)
                .build().show()
        } else {
            ToastUtil.show("必要的权限被拒绝")
        }
    }

    /**
     * 获取 imei(6.0 以上需先授予权限)
     *
     * @param context 上下文
     * @return imei
     */
    fun getIMEIDeviceId(context: Context): String {
        // From Q on only ANDROID_ID is read. Below Q the telephony ID is used when deviceId is
        // non-null, read through imei on O and later, and ANDROID_ID is used otherwise.
        var deviceId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val id = tm.deviceId
            if (id != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tm.imei
                } else {
                    tm.deviceId
                }
            } else {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }
        }
        // An empty result falls back to the wlan0 MAC address, which is itself empty when it
        // cannot be read.
        if (deviceId.isEmpty()) {
            deviceId = macFromHardware
        }
        return deviceId
    }

    /**
     * 使用 NetworkInterface 获取硬件地址（Mac 地址）
     *
     * @return Mac 地址
     */
    private val macFromHardware: String
        get() {
            try {
                val all: List<NetworkInterface> =
                    Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif: NetworkInterface in all) {
                    // Only the interface named wlan0 is used; if none exists the loop ends and the
                    // getter returns an empty string.
                    if (!nif.name.equals("wlan0", ignoreCase = true)) continue
                    // A null hardware address ends the search with an empty string.
                    val macBytes: ByteArray = nif.hardwareAddress ?: return ""
                    val result = StringBuilder()
                    for (b: Byte in macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A
                        // and 0xFF give "0A:FF:" before the trailing colon is dropped; negative
                        // bytes print as their unsigned value.
                        result.append(String.format("%02X:", b))
                    }
                    if (result.isNotEmpty()) {
                        result.deleteCharAt(result.length - 1)
                    }
                    return result.toString()
                }
            } catch (e: Exception) {
                // Any exception is printed and falls through to the empty result.
                e.printStackTrace()
            }
            return ""
        }


    /**
     * Completes the bridge callback with a fixed JSON body, code 200 with empty data, without
     * checking anything.
     */
    fun handlerSuccessCallBack(handler: CompletionHandler<String>) {
        val json = "{\"code\":200,\"data\":\"\"}"
        handler.complete(json)
    }


}
