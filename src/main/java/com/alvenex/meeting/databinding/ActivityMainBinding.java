// View binding of layout/activity_main.xml, written by hand in the form that Android's Gradle
// plugin generates.
package com.alvenex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvenex.meeting.R;

/**
 * Gives typed access to the views of the main layout: the status icon, the left and right panes
 * and the text views for the warehouse's fields.
 */
public final class ActivityMainBinding {
    private final RelativeLayout rootView;
    public final ImageView icStatus;
    public final LinearLayout linRight;
    public final RelativeLayout relLeft;
    public final RelativeLayout relRoot;
    public final TextView tvCategoryModelId;
    public final TextView tvInDate;
    public final TextView tvNo;
    public final TextView tvProgress;
    public final TextView tvRepertoryAmend;
    public final TextView tvTypeName;
    public final TextView tvWarehouseName;

    /**
     * Each findViewById result is cast to its field's type, so an id whose view has another type
     * throws ClassCastException, and an id missing from the layout leaves its field null.
     */
    private ActivityMainBinding(View rootView) {
        this.rootView = (RelativeLayout) rootView;
        this.icStatus = rootView.findViewById(R.id.icStatus);
        this.linRight = rootView.findViewById(R.id.linRight);
        this.relLeft = rootView.findViewById(R.id.relLeft);
        // relRoot is the root view itself, not a lookup, so relRoot and getRoot() return the same
        // RelativeLayout.
        this.relRoot = (RelativeLayout) rootView;
        this.tvCategoryModelId = rootView.findViewById(R.id.tvCategoryModelId);
        this.tvInDate = rootView.findViewById(R.id.tvInDate);
        this.tvNo = rootView.findViewById(R.id.tvNo);
        this.tvProgress = rootView.findViewById(R.id.tvProgress);
        this.tvRepertoryAmend = rootView.findViewById(R.id.tvRepertoryAmend);
        this.tvTypeName = rootView.findViewById(R.id.tvTypeName);
        this.tvWarehouseName = rootView.findViewById(R.id.tvWarehouseName);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching; the caller places getRoot() on screen.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
