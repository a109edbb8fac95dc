// View binding of layout/activity_home.xml, written by hand in the form that Android's Gradle
// plugin generates.
package com.alvenex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alvenex.meeting.R;
import com.alvenex.meeting.dsbridge.DWebView;

/**
 * Gives typed access to the home layout's root FrameLayout, its loading ProgressBar and its
 * DWebView.
 */
public final class ActivityHomeBinding {
    private final FrameLayout rootView;
    public final ProgressBar loading;
    public final DWebView webView;

    private ActivityHomeBinding(View rootView) {
        // The layout's root must be a FrameLayout, else the cast throws ClassCastException; an id
        // missing from the layout leaves its field null.
        this.rootView = (FrameLayout) rootView;
        this.loading = rootView.findViewById(R.id.loading);
        this.webView = rootView.findViewById(R.id.webView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the view is attached nowhere until a screen places
        // getRoot().
        return new ActivityHomeBinding(inflater.inflate(R.layout.activity_home, null, false));
    }
}
