package com.alvenex.meeting.eventbus;

/**
 * Posted on EventBus's default bus to start the device's heartbeat.
 */
public class HeartMessage {
}
