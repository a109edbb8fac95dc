package com.alvenex.meeting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.alvenex.meeting.MyApplication
import com.alvenex.meeting.R
import com.alvenex.meeting.util.SharedPreferencesUtil

/**
 * The privacy screen of the first start. Agreeing stores is_first = false, starts Bugly and goes
 * on to the device screen; declining closes the app and stores nothing, so the next start asks
 * again.
 */
class ShowProvicyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_provicy)
        findViewById<Button>(R.id.btAgree).setOnClickListener {
            SharedPreferencesUtil(this).put("is_first", false)
            MyApplication.getInstance().initBugly()
            startActivity(Intent(this, ShowDeviceIdActivity::class.java))
            finish()
        }
        findViewById<Button>(R.id.btDisagree).setOnClickListener { finish() }
    }
}
