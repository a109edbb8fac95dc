/*
 * Runs a start-up chain of runtime permission checks and an app version check, then offers an
 * update download. On creation it asks for phone-state permission, then storage, and once storage
 * is held it fetches version info from the server. If the server reports a newer version with a
 * download URL, it checks storage and unknown-source install permissions, asking through
 * EasyPermissions or the system settings screen, and then shows an update dialog that starts
 * VersionUpdateService. Permission results come back through the EasyPermissions callbacks and
 * onActivityResult, which pick the next step by request code. apkUrl, updateContent and
 * forceInstall are filled by the version response and throw if read before it arrives.
 */
package com.alvenex.meeting.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import com.alvenex.meeting.Config
import com.alvenex.meeting.R
import com.alvenex.meeting.bean.NewVersionModel
import com.alvenex.meeting.databinding.ActivityHomeBinding
import com.alvenex.meeting.http.ResponseObserver
import com.alvenex.meeting.http.RetrofitHelper
import com.alvenex.meeting.http.RxUtil
import com.alvenex.meeting.service.VersionUpdateService
import com.alvenex.meeting.util.CheckUpdateVersion
import com.alvenex.meeting.util.PermissionUtil
import com.alvenex.meeting.util.ToastUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlin.properties.Delegates
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

open class BaseActivity : RxAppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Starts true so that below Android M, where nothing re-reads it, the update path is never
     * blocked.
     */
    var hasStoragePermission = true
    /**
     * Re-read only on Android O and up, so on M through N it stays true.
     */
    var hasInstallPermission = true
    private var updateDialog: AlertDialog? = null
    private var dialog: AlertDialog? = null
    private lateinit var apkUrl: String
    private lateinit var updateContent: String
    /**
     * A value of 1 makes the dialog's cancel button close the activity.
     */
    private var forceInstall by Delegates.notNull<Int>()
    private var binding: ActivityHomeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Entry point of the chain; each granted step calls the next.
        checkPhoneStatePermission()
    }

    // 检查电话状态权限
    private fun checkPhoneStatePermission() {
        if (EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_READ_PHONE_STATE)) {
            checkStoragePermission()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this,
                "申请手机状态权限获取设备ID",
                PermissionUtil.CODE_READ_PHONE_STATE,
                *PermissionUtil.PERMISSION_READ_PHONE_STATE
            )
        }
    }

    // 检查读写权限
    private fun checkStoragePermission() {
        if (!EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_STORAGE)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this, "申请文件读写权限",
                PermissionUtil.CODE_STORAGE, *PermissionUtil.PERMISSION_STORAGE
            )
        } else {
            checkUpdate()
        }
    }

    // 检查更新版本
    private fun checkUpdate() {
        val request = RetrofitHelper.getApiService()
        request.getNewVersion(Config.UPDATE_URL)
            .compose(RxUtil.rxSchedulerHelper(this, false, "加载中..."))
            .subscribe(object : ResponseObserver<NewVersionModel>() {
                override fun onSuccess(response: NewVersionModel?) {
                    // A null response or payload ends the check and leaves the lateinit fields
                    // unset.
                    if (response == null || response.data == null) return
                    apkUrl = response.data.url
                    forceInstall = response.data.forceInstall
                    updateContent = response.data.content
                    // The update path runs only when CheckUpdateVersion.isUpdate accepts the
                    // server version number and a URL is present.
                    if (CheckUpdateVersion.isUpdate(response.data.number)) {
                        if (!TextUtils.isEmpty(apkUrl)) {
                            requestPermissions()
                        }
                    }
                }
            })
    }

    // 检查权限
    fun requestPermissions() {
        // Below M, permissions are granted at install time, so the dialog is shown at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showUpdateDialog(this, apkUrl, updateContent, forceInstall)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasStoragePermission =
                        EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_STORAGE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hasInstallPermission = this.packageManager.canRequestPackageInstalls()
            }
            // A missing storage grant re-runs the storage request, whose grant leads back through
            // checkUpdate.
            if (!hasStoragePermission) {
                checkStoragePermission()
            }
            // The install permission is handled first, and the dialog shows only once both flags
            // are true.
            if (!hasInstallPermission) {
                requestInstallPermission()
            } else if (hasStoragePermission) {
                showUpdateDialog(this, apkUrl, updateContent, forceInstall)
            }
        }
    }

    // 显示更新对话框
    protected fun showUpdateDialog(
        context: Context?,
        url: String?,
        message: String?,
        forceInstall: Int
    ) {
        if (TextUtils.isEmpty(url)) return
        updateDialog = AlertDialog.Builder(this)
            .setTitle("版本更新")
            .setMessage(message)
            .setNegativeButton("取消") { dialog, which ->
                dialog.cancel()
                // With forced updates, declining closes the activity so the user cannot go on with
                // the old version.
                if (forceInstall == 1) {
                    finish()
                }
            }.setPositiveButton("更新") { dialog, which ->
                dialog.cancel()
                // Every shown caller passes this activity, so the non-null assertion holds for
                // them.
                startService(context!!)
            }.create()
        updateDialog?.setCanceledOnTouchOutside(false)
        updateDialog?.show()
    }

    /***启动服务更新应用 */
    fun startService(context: Context) {
        val intent = Intent(context, VersionUpdateService::class.java)
        // The service reads the URL from the "url" extra, taken from the apkUrl field rather than
        // the dialog's url argument.
        context.startService(intent.putExtra("url", apkUrl))
    }

    // 申请安装权限
    private fun requestInstallPermission() {
        if (!EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_INSTALL)) {
            val listener =
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    // The package URI opens this app's own entry in the unknown-sources settings,
                    // and the result returns to onActivityResult with CODE_INSTALL.
                    val packageUri = Uri.parse("package:" + packageName)
                    val intent =
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
                    startActivityForResult(intent, PermissionUtil.CODE_INSTALL)
                }

            // The dialog is built once and reused, so repeated calls do not stack several prompts.
            if (dialog == null) {
                dialog = AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("提示")
                    .setMessage(resources.getString(R.string.message_permission_install_tip))
                    .setPositiveButton("确定", listener).create()
            }

            dialog?.setCanceledOnTouchOutside(false)

            if (!dialog!!.isShowing) dialog!!.show()
        } else {
            // Already allowed, so the flag is set and the update dialog is shown if storage is
            // also held.
            hasInstallPermission = true
            if (hasStoragePermission && hasInstallPermission) showUpdateDialog(
                this,
                apkUrl,
                updateContent,
                forceInstall
            )
        }

    }

    /**
     * A phone-state grant moves on to the storage check, and a storage grant moves on to the
     * version check.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == PermissionUtil.CODE_STORAGE) {
            checkUpdate()
        } else if (requestCode == PermissionUtil.CODE_READ_PHONE_STATE) {
            checkStoragePermission()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from settings ignores resultCode and re-reads both permissions, which shows
        // the dialog or asks again.
        if (requestCode == PermissionUtil.CODE_INSTALL) {
            requestPermissions()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Permanently denied permissions can only be changed in app settings, so a dialog leads
        // there; otherwise a toast is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) AppSettingsDialog.Builder(
            this
        )
            .setRationale(R.string.message_permission_failed)
            .setNegativeButton(R.string.bt_cancel)
            .setPositiveButton(R.string.bt_setting)
            .build().show()
        else ToastUtil.show("必要的权限被拒绝")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // calls on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
