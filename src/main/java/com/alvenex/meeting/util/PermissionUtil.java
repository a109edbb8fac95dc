/*
 * Pairs permission arrays with int request codes to pass when requesting them; each code is
 * distinct, so results can be told apart by code.
 */
package com.alvenex.meeting.util;

import android.Manifest;

public class PermissionUtil {

    public final static int CODE_READ_PHONE_STATE = 1001;
    public final static String[] PERMISSION_READ_PHONE_STATE = new String[]{Manifest.permission.READ_PHONE_STATE};
    //存储权限和申请码
    public final static int CODE_STORAGE = 7001;
    /**
     * Both storage permissions are requested together under one code.
     */
    public final static String[] PERMISSION_STORAGE = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public final static int CODE_INSTALL = 7006;
    public final static String[] PERMISSION_INSTALL = new String[] {Manifest.permission.REQUEST_INSTALL_PACKAGES};
}
