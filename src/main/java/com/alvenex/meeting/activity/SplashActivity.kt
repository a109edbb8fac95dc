/*
 * Sends the user to the privacy screen on first launch and otherwise to the device ID screen after
 * starting Bugly. The splash screen finishes on both paths.
 */
package com.alvenex.meeting.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import com.alvenex.meeting.MyApplication
import com.alvenex.meeting.util.SharedPreferencesUtil

class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("aaazzz", "onCreate: 进入启动页面")
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        // A missing key defaults to true, so a fresh install shows ShowProvicyActivity; nothing in
        // this activity sets the flag to false.
        val isFirst =
            SharedPreferencesUtil(this).getSharedPreference("is_first", true) as Boolean
        if (isFirst) {
            val intent = Intent(this, ShowProvicyActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            goNext()
        }
    }

    fun goNext() {
        // Bugly is set up only on this non-first-launch path, before ShowDeviceIdActivity opens.
        MyApplication.getInstance()
            .initBugly()
        val intent = Intent(this, ShowDeviceIdActivity::class.java)
        startActivity(intent)
        finish()
    }
}
