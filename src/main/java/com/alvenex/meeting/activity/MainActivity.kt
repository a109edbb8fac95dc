/*
 * Shows a warehouse status screen for this device. It reads a device identifier, asks the server
 * for the storage record tied to it, and paints the background, icon and detail fields from the
 * returned status code. Startup works through permissions in order: phone state first, then
 * storage, which leads on to a version check. When the user grants a request, onPermissionsGranted
 * picks the same chain up again. While the activity is resumed, a background coroutine posts a
 * message every 20 seconds, and MyHandler turns it into a fresh status query and version check on
 * the main thread. When a newer version exists, the storage and install-unknown-apps checks lead
 * to an update dialog that hands the download URL to VersionUpdateService.
 */
package com.alvenex.meeting.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.alvenex.meeting.Config
import com.alvenex.meeting.R
import com.alvenex.meeting.bean.NewVersionModel
import com.alvenex.meeting.bean.StorageDataBean
import com.alvenex.meeting.databinding.ActivityMainBinding
import com.alvenex.meeting.http.ResponseObserver
import com.alvenex.meeting.http.RetrofitHelper
import com.alvenex.meeting.http.RxUtil
import com.alvenex.meeting.service.VersionUpdateService
import com.alvenex.meeting.util.CheckUpdateVersion
import com.alvenex.meeting.util.DensityUtils
import com.alvenex.meeting.util.PermissionUtil
import com.alvenex.meeting.util.ToastUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import java.lang.ref.WeakReference
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implementing PermissionCallbacks lets EasyPermissions report request outcomes back to
 * onPermissionsGranted and onPermissionsDenied.
 */
class MainActivity : RxAppCompatActivity(), EasyPermissions.PermissionCallbacks {

    private lateinit var binding: ActivityMainBinding

    var times = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The flag stops the display from sleeping while this activity is in front, so the status
        // board stays visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The status query and the version check both wait behind this permission chain, so
        // nothing is loaded until phone-state access is settled.
        checkPhoneStatePermission()

        Log.d(
            "zzz",
            "screenWidthDp: ${DensityUtils.getScreenWidthDp(this@MainActivity)},screenHeightDp:${DensityUtils.getScreenHeightDp(this@MainActivity)}"
        )
    }

    /**
     * If storage access is missing, a request goes out under CODE_STORAGE and checkUpdate runs
     * later from onPermissionsGranted; if it is already held, checkUpdate runs at once.
     */
    private fun checkStoragePermission() {
        if (!EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_STORAGE)) {
            EasyPermissions.requestPermissions(
                this, "申请文件读写权限",
                PermissionUtil.CODE_STORAGE, *PermissionUtil.PERMISSION_STORAGE
            )
        } else {
            checkUpdate()

        }
    }

    /**
     * 获取手机状态权限
     */
    private fun checkPhoneStatePermission() {
        if (EasyPermissions.hasPermissions(
                this,
                *PermissionUtil.PERMISSION_READ_PHONE_STATE
            )
        ) {
            // When the permission is already held, this continues the chain directly; otherwise
            // onPermissionsGranted repeats these same two calls once the request succeeds.
            checkStoragePermission()
            // A null identifier skips the server query.
            getIMEIDeviceId(this)?.let { queryMeetingByDeviceNumber(it) }
        } else {
            EasyPermissions.requestPermissions(
                this, "申请手机状态权限获取设备ID",
                PermissionUtil.CODE_READ_PHONE_STATE,
                *PermissionUtil.PERMISSION_READ_PHONE_STATE
            )
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The install-unknown-apps settings screen is opened with CODE_INSTALL. On return,
        // requestPermissions checks both permissions again and shows the update dialog if both now
        // hold.
        if (requestCode == PermissionUtil.CODE_INSTALL) {
            requestPermissions()
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

    }


    /**
     * Handler() binds to the looper of the thread that builds it, here the main thread, so
     * messages posted from the IO loop are handled where views may be changed.
     */
    private val mHandler = MyHandler(this)
    private val UPDATE_STORAGE_DETAIL = 101

    private lateinit var updateMeetJob: Job
    override fun onPause() {
        super.onPause()
        // Cancellation only takes effect when the loop checks isActive, which comes after the
        // sleep and the send, so one more message may still arrive after pausing.
        if (updateMeetJob.isActive) {
            updateMeetJob.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each loop tests its own job, so a loop cancelled by onPause ends even after onResume has
        // started a new one.
        updateMeetJob = CoroutineScope(Dispatchers.IO).launch {
            // With do-while, the first refresh comes 20 s (20,000 ms) after resuming, not straight
            // away; the initial load comes from the onCreate permission chain.
            do {
                Thread.sleep(1000 * 20)
                mHandler.sendEmptyMessage(UPDATE_STORAGE_DETAIL)
            } while (isActive)

        }
    }

    /**
     * Holds the activity only weakly. If the activity is gone, get() returns null, the comparison
     * with msg.what is false, and the message is ignored.
     */
    class MyHandler(activity: MainActivity) : Handler() {
        var mActivityReference: WeakReference<MainActivity>? = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val thisActivity = mActivityReference?.get()
            if (msg.what == thisActivity?.UPDATE_STORAGE_DETAIL) {
                // A null device identifier skips the status query, but the version check below
                // still runs.
                thisActivity?.let { thisActivity.getIMEIDeviceId(it) }?.let {
                    thisActivity?.queryMeetingByDeviceNumber(it)
                }
                // This line is reached only when the reference resolved, because a null activity
                // makes the comparison above false.
                thisActivity!!.checkUpdate()
            }
        }
    }

    /**
     * checkUpdate fills these three fields before requestPermissions and the dialogs read them;
     * reading forceInstall before it is set throws, because of the notNull delegate.
     */
    private lateinit var updateContent: String
    private lateinit var apkUrl: String
    private var forceInstall: Int by Delegates.notNull()

    /**
     * Fetches version info from Config.UPDATE_URL. The update path starts only when
     * CheckUpdateVersion.isUpdate accepts the server's number and the APK URL is non-empty; a null
     * response or null data does nothing.
     */
    private fun checkUpdate() {

        RetrofitHelper.getApiService().getNewVersion(Config.UPDATE_URL)
            .compose(RxUtil.rxSchedulerHelper(this, false, "加载中..."))
            .subscribe(object : ResponseObserver<NewVersionModel?>() {

                override fun onSuccess(response: NewVersionModel?) {
                    if (response != null && response.data != null) {
                        apkUrl = response.data.url
                        forceInstall = response.data.forceInstall
                        updateContent = response.data.content
                        if (CheckUpdateVersion.isUpdate(response.data.number)
                            && !TextUtils.isEmpty(apkUrl)
                        ) {
                            requestPermissions()
                        }
                    }

                }
            })
    }

    /**
     * Shows the identifier as a toast and then fetches the storage detail bound to it; the screen
     * changes only for responses whose code is 200.
     */
    fun queryMeetingByDeviceNumber(deviceId: String) {

        ToastUtil.show(deviceId)
        RetrofitHelper.getApiService().getDetailByDeviceId(deviceId)
            .compose(RxUtil.rxSchedulerHelper(this, false, "加载中..."))
            .subscribe(object :
                ResponseObserver<StorageDataBean?>() {

                override fun onSuccess(response: StorageDataBean?) {
                    if (response != null && response.code == 200) {
                        // Status 1 hides both panels on the empty background. Status 2 and status
                        // 3 each get their own background and icon, while 4 and 9 share one look.
                        // Any other value, or null data, leaves the screen as it was.
                        when (response.data?.warehouseStatus) {
                            1 -> {
                                binding.relRoot.setBackgroundResource(R.drawable.bg_empty)
                                // The panels hidden here become visible again on the next non-1
                                // status, through show().
                                binding.relLeft.visibility = View.GONE
                                binding.linRight.visibility = View.GONE
                            }
                            2 -> {
                                binding.relRoot.setBackgroundResource(R.drawable.bg_wait)
                                binding.icStatus.setBackgroundResource(R.drawable.icon_wait)
                                show(response)
                            }
                            3 -> {
                                binding.relRoot.setBackgroundResource(R.drawable.bg_detected)
                                binding.icStatus.setBackgroundResource(R.drawable.icon_detected)
                                show(response)
                            }
                            4 -> {
                                binding.relRoot.setBackgroundResource(R.drawable.bg_wait)
                                binding.icStatus.setBackgroundResource(R.drawable.icon_illegal)
                                show(response)
                            }
                            9 -> {
                                binding.relRoot.setBackgroundResource(R.drawable.bg_wait)
                                binding.icStatus.setBackgroundResource(R.drawable.icon_illegal)
                                show(response)
                            }
                            else -> {
                            }
                        }
                    }

                }
            })
    }

    /**
     * Makes both panels visible before filling them, so if data is null the panels show whatever
     * text they held before.
     */
    fun show(response: StorageDataBean) {
        binding.relLeft.visibility = View.VISIBLE
        binding.linRight.visibility = View.VISIBLE
        response.data?.let {
            binding.tvWarehouseName.text = it.warehouseName.toString()
            // The quantity is shown with a percent sign, e.g. 75 becomes "75%".
            binding.tvProgress.text = it.quantity.toString() + "%"
            binding.tvNo.text = "材料批次：" + it.number
            binding.tvTypeName.text = "材料类型：" + it.typeName
            binding.tvCategoryModelId.text = "规格型号：" + it.categoryModelId
            binding.tvInDate.text = "进场时间：" + it.inDate
            binding.tvRepertoryAmend.text = "料仓库存（t）：" + it.repertoryAmend
        }
    }

    /**
     * Both flags start true. The storage flag is recomputed only on API M and up, and the install
     * flag only on API O and up, so below O the install check always passes.
     */
    var hasStoragePermission = true
    var hasInstallPermission = true
    fun requestPermissions() {
        // Below API M runtime permissions do not apply, so the dialog shows straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showUpdateDialog(this@MainActivity, apkUrl, updateContent, forceInstall)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasStoragePermission =
                    EasyPermissions.hasPermissions(
                        this@MainActivity,
                        *PermissionUtil.PERMISSION_STORAGE
                    )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 判断是否有安装未知应用权限
                hasInstallPermission = packageManager.canRequestPackageInstalls()
            }
            // A storage request goes out here. Once it is granted, onPermissionsGranted calls
            // checkUpdate, which comes back to this method with the grant in place.
            if (!hasStoragePermission) {
                checkStoragePermission()
            }
            // The update dialog appears only once both permissions hold; otherwise the missing
            // install permission is asked for first.
            if (!hasInstallPermission) {
                requestInstallPermission()
            } else if (hasStoragePermission) {
                showUpdateDialog(this@MainActivity, apkUrl, updateContent, forceInstall)
            }
        }
    }

    /**
     * Built once and then reused, so repeated calls from each polling round do not stack copies of
     * this prompt.
     */
    private var dialog: AlertDialog? = null
    private fun requestInstallPermission() {

        if (!EasyPermissions.hasPermissions(
                this@MainActivity,
                *PermissionUtil.PERMISSION_INSTALL
            )
        ) {
            // Opens the system screen for this package's unknown-sources setting; the result
            // returns through onActivityResult with CODE_INSTALL.
            val listener = DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
                //注意这个是8.0新API
                val packageURI = Uri.parse("package:${packageName}")
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                startActivityForResult(intent, PermissionUtil.CODE_INSTALL)
            }
            if (dialog == null) {
                dialog = AlertDialog.Builder(this@MainActivity)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("提示")
                    .setMessage(resources.getString(R.string.message_permission_install_tip))
                    .setPositiveButton("确定", listener)
                    .create()
            }
            if (dialog != null) {
                dialog!!.setCanceledOnTouchOutside(false)
                // The show is skipped when the dialog is already on screen from an earlier round.
                if (!dialog!!.isShowing) {
                    dialog!!.show()
                }
            }
        } else {
            // Records the grant so that later requestPermissions rounds agree, then goes on to the
            // dialog if storage access is also held.
            hasInstallPermission = true
            if (hasStoragePermission) {
                showUpdateDialog(this@MainActivity, apkUrl, updateContent, forceInstall)

            }
        }
    }


    /**
     * 创建对话框
     */
    private var updateDialog: AlertDialog? = null
    /**
     * Returns early on an empty URL. Any earlier update dialog is dismissed first, so polling
     * rounds replace it rather than stacking a new one.
     */
    protected fun showUpdateDialog(
        context: Context,
        url: String,
        message: String,
        forceInstall: Int
    ) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        updateDialog?.dismiss()
        updateDialog = AlertDialog.Builder(this@MainActivity)
            .setTitle("版本更新")
            .setMessage(message)
            .setNegativeButton("取消") { di, _ ->
                di.cancel()
                // With forceInstall equal to 1, declining the update closes the activity.
                if (forceInstall == 1) { //判断是否强制更新
                    finish()
                }
            }
            .setPositiveButton("更新") { di, _ ->
                di.cancel()
                startService(context)
            }
            .create()
        updateDialog?.setCanceledOnTouchOutside(false)
        updateDialog?.show()
    }

    /**
     * 开启服务
     */
    fun startService(context: Context) {
        // The service receives the apkUrl field, which is the same value checkUpdate stored and
        // passed in as url.
        val intent = Intent(context, VersionUpdateService::class.java)
        intent.putExtra("url", apkUrl)
        context.startService(intent)
    }

    fun getCurrentTime(): String {
        // The pattern uses the default locale and the device time zone, for example "14:05:09".
        val timeFormat = SimpleDateFormat("HH:mm:ss")
        return timeFormat.format(Date(System.currentTimeMillis()))
    }

    fun getCurrentDate(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        return dateFormat.format(Date(System.currentTimeMillis()))
    }


    /**
     * Results are forwarded to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            // Repeats the steps that checkPhoneStatePermission takes when the permission is
            // already held.
            PermissionUtil.CODE_READ_PHONE_STATE -> {
                checkStoragePermission()
                getIMEIDeviceId(this)?.let { queryMeetingByDeviceNumber(it) }
            }
            PermissionUtil.CODE_STORAGE -> {
                checkUpdate()
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // After a permanent denial, the user is offered the app settings screen; otherwise only a
        // toast appears. In both cases the chain stops and nothing further is requested.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //允许跳转到授权界面
            AppSettingsDialog.Builder(this)
                .setRationale(R.string.message_permission_failed)
                .setNegativeButton(R.string.bt_cancel)
                .setPositiveButton(R.string.bt_setting)
                .build()
                .show()
        } else {
            ToastUtil.show("必要的权限被拒绝")
        }
    }

    // 获取设备Id
    fun getIMEIDeviceId(context: Context): String? {
        // From API Q on, ANDROID_ID is always used and the telephony service is not consulted.
        val deviceId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Without the phone-state permission or a telephony ID, this falls back to ANDROID_ID.
            // On API 26+ the IMEI is read through the newer property.
            if (!EasyPermissions.hasPermissions(context, *PermissionUtil.PERMISSION_READ_PHONE_STATE)
                || telephonyManager.deviceId == null) {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    telephonyManager.imei
                } else {
                    telephonyManager.deviceId
                }
            }
        }
        // An empty identifier falls back to the wlan0 MAC address, which is itself an empty string
        // when it cannot be read.
        if (deviceId.isEmpty()){
            return getMacFromHardware()
        }
        return deviceId
    }

    /**
     * 获取 wlan0 网卡的 MAC 地址
     */
    private fun getMacFromHardware(): String? {
        try {
            val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                // Only the interface named wlan0, matched without regard to case, is used; the
                // first match returns a value, and an interface without a hardware address gives
                // an empty string.
                if (!nif.name.equals("wlan0", ignoreCase = true)) continue
                val macBytes = nif.hardwareAddress ?: return ""
                val result = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, with negative bytes
                    // printed as unsigned. For example, bytes 0x0A and 0xFF build "0A:FF:", and
                    // the trailing colon is removed below to give "0A:FF".
                    result.append(String.format("%02X:", b))
                }
                if (result.isNotEmpty()) {
                    result.deleteCharAt(result.length - 1)
                }
                return result.toString()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Reached when no wlan0 interface exists or when listing the interfaces throws.
        return ""
    }
}
