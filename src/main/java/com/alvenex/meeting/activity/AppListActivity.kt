/*
 * Shows the app entries from the launching intent as a horizontal row and drives the selection
 * with the D-pad. Left and right keys move the adapter's selectedItem, wrapping at either end.
 * Each move then calls notifyDataSetChanged so every card rebinds, and scrolls the row after the
 * next layout pass. Center or Enter opens HomeActivity with the selected entry's url.
 */
package com.alvenex.meeting.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvenex.meeting.R
import com.alvenex.meeting.bean.AppDataBean

class AppListActivity : BaseActivity() {
    /**
     * Assigned in onCreate; onKeyDown reads it, so key handling relies on onCreate having run
     * first.
     */
    lateinit var adapter: AppAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_list)
        // The list comes from the "data" extra and may be null; the adapter then shows no cards.
        val dataList =
        intent.getParcelableArrayListExtra<AppDataBean.DataBean>("data")

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        //设置水平滚动
        val layoutManager =
            LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        recyclerView.layoutManager = layoutManager
        //为RecyclerView的item设置焦点放大效果，那么必须要给RecyclerView设置padding，否
        //则可能会造成第一个和最后一个item在获取焦点时放大的那一部分被截断显示
        recyclerView.setPadding(30, 16, 0, 16)
        // With clipping off, children draw into the padding, so the part of an enlarged edge card
        // that reaches past the list's edge stays visible.
        recyclerView.setClipToPadding(false)
        adapter = AppAdapter(this, dataList)
        recyclerView.setAdapter(adapter)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (adapter.selectedItem > 0) {
                    adapter.selectedItem -= 1
                    // The scroll waits for the next global layout, which follows the
                    // notifyDataSetChanged call below. The listener removes itself, so it runs
                    // once per key press.
                    recyclerView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                recyclerView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this)
                                recyclerView.smoothScrollToPosition(adapter.selectedItem)
                            }
                        })
                } else {
                    // Wraps from the first card to the last: with 6 entries, selectedItem goes
                    // from 0 to 5. A null or empty list gives -1, which matches no position.
                    adapter.selectedItem = (adapter.datas?.size ?: 0) - 1
                    recyclerView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                recyclerView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this)
                                // The wrap jumps with scrollToPosition instead of animating across
                                // the whole row.
                                recyclerView.scrollToPosition(adapter.selectedItem)
                            }
                        })
                }
                adapter.notifyDataSetChanged()
                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Example: with 6 entries, the right key advances only while selectedItem is below
                // 5; at 5 it wraps to 0.
                if (adapter.selectedItem < (adapter.datas?.size ?: 0) - 1) {
                    adapter.selectedItem += 1
                    recyclerView.viewTreeObserver
                        .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                recyclerView.viewTreeObserver
                                    .removeOnGlobalLayoutListener(this)
                                recyclerView.smoothScrollToPosition(adapter.selectedItem)
                            }
                        })
                } else {
                    adapter.selectedItem = 0
                    recyclerView.viewTreeObserver
                        .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                recyclerView.viewTreeObserver
                                    .removeOnGlobalLayoutListener(this)
                                recyclerView.scrollToPosition(adapter.selectedItem)
                            }
                        })
                }
                adapter.notifyDataSetChanged()
                return true
            }

            // getOrNull keeps an out-of-range selection such as -1 from throwing, and the url
            // extra is then null. This branch does not return, so after starting the activity the
            // key still reaches super.onKeyDown.
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> startActivity(
                Intent(
                    this,
                    HomeActivity::class.java
                ).putExtra("url", adapter.datas?.getOrNull(adapter.selectedItem)?.url)
            )


        }
        // Keys not handled above, and center or Enter after launching, get the default handling.
        return super.onKeyDown(keyCode, event)
    }

}
