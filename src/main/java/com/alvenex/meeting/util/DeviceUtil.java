/*
 * getDeviceId chooses an identifier by API level and permission. When the chosen value is null or
 * empty, it falls back to getMacFromHardware, which formats the wlan0 hardware address, so the
 * result is "" only when neither yields anything.
 */
package com.alvenex.meeting.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

import pub.devrel.easypermissions.EasyPermissions;

public class DeviceUtil {

    /**
     * 获取设备ID, the same ID as MainActivity.getIMEIDeviceId: ANDROID_ID from API 29 on, before
     * that the IMEI (ANDROID_ID without one or without the phone-state permission), and the wlan0
     * MAC address when the ID is empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The permission check runs first and short-circuits, so
            // telephonyManager.getDeviceId() is called only while the permission is held.
            if (!EasyPermissions.hasPermissions(context, PermissionUtil.PERMISSION_READ_PHONE_STATE)
                    || telephonyManager.getDeviceId() == null) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getImei exists from API 26 on; the older levels take the getDeviceId branch
                // below.
                deviceId = telephonyManager.getImei();
            } else {
                deviceId = telephonyManager.getDeviceId();
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so either one falls through to the MAC
        // address.
        if (TextUtils.isEmpty(deviceId)) {
            return getMacFromHardware();
        }
        return deviceId;
    }

    /**
     * 获取 wlan0 网卡的 MAC 地址, "" when there is none.
     */
    private static String getMacFromHardware() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any case, counts; the first match decides the
                // result.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) return "";
                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, e.g. bytes 0x1A,
                    // 0x2B give "1A:2B:".
                    res.append(String.format("%02X:", b));
                }
                // Drops the trailing colon; an empty address stays "".
                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                return res.toString();
            }
        } catch (Exception ex) {
            // Any failure while listing the interfaces is printed, and the method returns "".
            ex.printStackTrace();
        }
        return "";
    }
}
