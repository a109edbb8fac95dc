package com.alvenex.meeting.bean;

/**
 * The server's answer: code 200 when it succeeded, msg telling why when it did not.
 */
public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
