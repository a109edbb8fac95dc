// View binding of layout/activity_show_device_id.xml, written by hand in the form that Android's
// Gradle plugin generates.
package com.alvenex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvenex.meeting.R;

/**
 * Gives typed access to the device-ID layout: a connection icon and text views for the app
 * version, the connection status and the device ID.
 */
public final class ActivityShowDeviceIdBinding {
    private final LinearLayout rootView;
    public final ImageView ivConnectionStatus;
    public final TextView tvAppVersion;
    public final TextView tvConnectionStatus;
    public final TextView tvDeviceId;

    private ActivityShowDeviceIdBinding(View rootView) {
        // The root must be a LinearLayout, else the cast throws; fields whose ids the layout lacks
        // stay null.
        this.rootView = (LinearLayout) rootView;
        this.ivConnectionStatus = rootView.findViewById(R.id.ivConnectionStatus);
        this.tvAppVersion = rootView.findViewById(R.id.tvAppVersion);
        this.tvConnectionStatus = rootView.findViewById(R.id.tvConnectionStatus);
        this.tvDeviceId = rootView.findViewById(R.id.tvDeviceId);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityShowDeviceIdBinding inflate(LayoutInflater inflater) {
        // Builds the views anew on each call, with no parent, so every binding owns its own view
        // tree.
        return new ActivityShowDeviceIdBinding(inflater.inflate(R.layout.activity_show_device_id, null, false));
    }
}
