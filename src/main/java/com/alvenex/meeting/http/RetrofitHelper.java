/*
 * Builds one ApiService on first use against Config.BASE_URL and hands out that same one
 * afterwards; it is synchronized so that threads cannot build two.
 */
package com.alvenex.meeting.http;

import com.alvenex.meeting.Config;

public class RetrofitHelper {
    private static ApiService apiService;

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = RetrofitUtils.initRetrofit(Config.BASE_URL).create(ApiService.class);
        }
        return apiService;
    }
}
