package com.alvenex.meeting.http;

import com.alvenex.meeting.bean.AppDataBean;
import com.alvenex.meeting.bean.BaseResponse;
import com.alvenex.meeting.bean.NewVersionModel;
import com.alvenex.meeting.bean.StorageDataBean;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The server's calls, relative to Config.BASE_URL.
 */
public interface ApiService {

    /** 最新版本, at Config.UPDATE_URL */
    @GET
    Observable<NewVersionModel> getNewVersion(@Url String url);

    /** 注册设备 */
    @POST("device/register")
    Observable<BaseResponse> registerDevice(@Query("deviceId") String deviceId);

    /** 心跳 */
    @POST("device/heart")
    Observable<BaseResponse> heart(@Query("deviceId") String deviceId);

    /** 设备可以打开的应用 */
    @GET("device/apps")
    Observable<AppDataBean> queryAppsByDeviceId(@Query("deviceId") String deviceId);

    /** 设备的料仓详情 */
    @GET("warehouse/detail")
    Observable<StorageDataBean> getDetailByDeviceId(@Query("deviceId") String deviceId);
}
