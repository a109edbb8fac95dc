package com.alvenex.meeting.service;

import android.content.Context;

import com.alvenex.meeting.eventbus.HeartMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the device's heartbeat: the screen that receives the HeartMessage sends a beat every 30 s.
 */
public class HeartService {

    public void start(Context context) {
        EventBus.getDefault().post(new HeartMessage());
    }
}
