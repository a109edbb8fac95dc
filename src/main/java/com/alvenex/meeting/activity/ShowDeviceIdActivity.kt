/*
 * Shows the device ID and app version, and while the screen is in the foreground it keeps retrying
 * a permission check, device registration and app lookup. onCreate builds apiRunnable, onResume
 * posts it, and it re-posts itself every 10 seconds until onPause sets isPaused and removes it.
 * Each run calls checkPhoneStatePermission, then checkStoragePermission, then registerDeviceId,
 * but only once both permission sets are held. A registration that returns code 200 marks the
 * device online and calls queryApps, which opens HomeActivity or AppListActivity. Separately, each
 * HeartMessage from EventBus starts a 30-second heartbeat loop, and onDestroy unregisters from
 * EventBus and clears every pending handler callback.
 */
package com.alvenex.meeting.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import com.alvenex.meeting.R
import com.alvenex.meeting.bean.AppDataBean
import com.alvenex.meeting.bean.BaseResponse
import com.alvenex.meeting.databinding.ActivityShowDeviceIdBinding
import com.alvenex.meeting.eventbus.HeartMessage
import com.alvenex.meeting.http.ResponseObserver
import com.alvenex.meeting.http.RetrofitHelper
import com.alvenex.meeting.http.RxUtil
import com.alvenex.meeting.service.HeartService
import com.alvenex.meeting.util.DeviceUtil
import com.alvenex.meeting.util.PermissionUtil
import com.alvenex.meeting.util.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions

class ShowDeviceIdActivity : BaseActivity(), EasyPermissions.PermissionCallbacks  {
    /**
     * The apiRunnable and heartRunnable loops share this one handler, so clearing it in onDestroy
     * stops both.
     */
    private val handler = Handler()
    private lateinit var binding:ActivityShowDeviceIdBinding
    /**
     * apiRunnable checks this flag before re-posting itself, so a run already under way when
     * onPause fires does not schedule another.
     */
    private var isPaused: Boolean = false
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_device_id)
        binding=ActivityShowDeviceIdBinding.inflate(layoutInflater)
        // 设置根视图
        setContentView(binding.root)
        EventBus.getDefault().register(this)
        HeartService().start(this)
        // 设置强制屏幕常亮标志
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // If the package lookup fails, the version text keeps whatever the layout gives it and
        // only the stack trace is printed.
        try {
            // 获取包信息
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)

            // 获取版本名
            val versionName: String? = packageInfo.versionName
            // 设置到 TextView
            binding.tvAppVersion.setText("版本号:"+versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // This must be assigned before onResume posts it, which the lifecycle order of onCreate
        // before onResume ensures.
        apiRunnable = Runnable {
            if (!isPaused) {
                checkPhoneStatePermission()
                // 10秒后再次执行
                handler.postDelayed(apiRunnable, 10000)
            }
        }

    }

    /**
     * Sends the device ID as a heartbeat and ignores the success response.
     */
    private fun heart() {
        val apiService = RetrofitHelper.getApiService()
        apiService.heart(DeviceUtil.getDeviceId(this))
            .compose(RxUtil.rxSchedulerHelper(this, false, ""))
            .subscribe(object : ResponseObserver<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                }
            })
    }

    private lateinit var heartRunnable:Runnable
    private lateinit var apiRunnable: Runnable

    /**
     * Each received HeartMessage reassigns heartRunnable and posts it at once; the runnable calls
     * heart() and then re-posts itself every 30,000 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HeartMessage) {
        // 处理EventBus发送的消息
        Log.d("lssk", "onMessageEvent: 接收到了")
        heartRunnable = Runnable {
            heart()
            handler.postDelayed(heartRunnable,30*1000)
        }
        handler.post(heartRunnable)
    }
    override fun onResume() {
        super.onResume()
        isPaused = false
        // 启动定时器
        handler.post(apiRunnable)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // 暂停定时器
        handler.removeCallbacks(apiRunnable)
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // A null token removes every callback and message on the handler, which ends both loops.
        handler.removeCallbacksAndMessages(null)
    }



    /**
     * If the phone-state permission is missing, this run ends after the request, and the next
     * 10-second tick tries again.
     */
    private fun checkPhoneStatePermission() {
        if (EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_READ_PHONE_STATE)) {
            checkStoragePermission()
        } else {
            // Request permission
            EasyPermissions.requestPermissions(
                this,
                "申请手机状态权限获取设备ID",
                PermissionUtil.CODE_READ_PHONE_STATE,
                *PermissionUtil.PERMISSION_READ_PHONE_STATE
            )
        }
    }

    /**
     * This is reached only when the phone-state permission is held, and it registers only when the
     * storage permission is held too.
     */
    private fun checkStoragePermission() {
        if (!EasyPermissions.hasPermissions(this, *PermissionUtil.PERMISSION_STORAGE)) {
            EasyPermissions.requestPermissions(
                this,
                "申请文件读写权限",
                PermissionUtil.CODE_STORAGE,
                *PermissionUtil.PERMISSION_STORAGE
            )
        } else {
            registerDeviceId()
        }
    }

    /**
     * A success with code 200 sets the status to online and goes on to queryApps, a success with
     * another code changes nothing, and a failure shows offline.
     */
    fun registerDeviceId() {
        binding.tvDeviceId.setText("设备ID:"+DeviceUtil.getDeviceId(this))
        val apiService = RetrofitHelper.getApiService()
        apiService.registerDevice(DeviceUtil.getDeviceId(this))
            .compose(RxUtil.rxSchedulerHelper(this, false, "加载中..."))
            .subscribe(object : ResponseObserver<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                    if (response.code == 200) {
                        // 注册成功
                        binding.ivConnectionStatus.background=resources.getDrawable(R.drawable.shape_deveice_online_status)
                        binding.tvConnectionStatus.setText("在线")
                        queryApps()
                    }
                }

                // 注册失败
                override fun onFail(message:String) {
                    super.onFail(message)
                    binding.ivConnectionStatus.background=resources.getDrawable(R.drawable.shape_deveice_offline_status)
                    binding.tvConnectionStatus.setText("不在线")
                }
            })
    }

    /**
     * Null or empty data does nothing. One entry opens HomeActivity with its url, and two or more
     * pass the whole list to AppListActivity. Starting either activity pauses this one, which
     * stops apiRunnable.
     */
    fun queryApps() {
        val apiService = RetrofitHelper.getApiService()
        apiService.queryAppsByDeviceId(DeviceUtil.getDeviceId(this))
            .compose(RxUtil.rxSchedulerHelper(this, false, "加载中..."))
            .subscribe(object : ResponseObserver<AppDataBean>() {
                override fun onSuccess(response: AppDataBean) {
                    if (response.code == 200) {
                        val data = response.data
                        if (data != null) {
                            if (data.size >= 1){
                                // 说明设备有权限信息
                                // 判断权限数量
                                if (data.size == 1){
                                    // 说明只有一个权限直接进入首页传入url
                                    startActivity(Intent(this@ShowDeviceIdActivity,HomeActivity::class.java).putExtra("url",data[0].url))
                                }else{
                                    // 说明有多个权限,跳转至应用列表页面
                                    startActivity(Intent(this@ShowDeviceIdActivity,AppListActivity::class.java).putParcelableArrayListExtra("data",ArrayList(data)))
                                }
                            }
                        }

                    }else{
                        // Any code other than 200 shows the server message and opens no activity.
                        ToastUtil.show(response.msg)
                    }
                }

                override fun onFail(message:String) {
                    super.onFail(message)
                    // Only the text is set to offline here; the status icon keeps its current
                    // drawable.
                    binding.tvConnectionStatus.setText("不在线")

                }
            })
    }

    /**
     * Only the storage request code leads to registration here; a grant of phone-state alone moves
     * forward on the next apiRunnable tick.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == PermissionUtil.CODE_STORAGE) {
            registerDeviceId()
        }
    }

    /**
     * This hands the results to EasyPermissions so that it can call onPermissionsGranted on this
     * activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

}
