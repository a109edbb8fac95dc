/*
 * Builds Retrofit instances on an OkHttp client with one timeout applied to both connect and read,
 * an optional caller interceptor, and a header interceptor that adds a stored cookie and JSON
 * headers to each request. The three shorter overloads all delegate to the full method, filling in
 * the 60-second default or a null interceptor. On each request, the header interceptor reads the
 * cookie from the "config" shared preferences. It finds the Application by reflection on
 * ActivityThread instead of taking a Context. Bodies are converted with Gson, and calls are
 * adapted to RxJava 2 types.
 */
package com.alvenex.meeting.http;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    /**
     * Timeout in seconds, used for both connect and read when a caller gives none or passes a
     * value of zero or below.
     */
    private static int DEFAULT_TIMEOUT = 60;

    static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {

            // Logcat truncates long lines, so long messages are logged in chunks of 4000 chars
            if (message.length() > 4000) {
                // The start index grows by 4000 each pass, so a 9000-char message is logged as
                // [0,4000), [4000,8000) and [8000,9000), with the start offset added to each tag.
                for (int i = 0; i < message.length(); i = i + 4000) {
                    int max = i + 4000;
                    if (max < message.length()) {
                        Log.d("zzz" + i, message.substring(i, max));
                    } else {
                        // The last chunk is shorter than 4000 characters, so it ends at the
                        // message length instead of i + 4000, which would be out of bounds for
                        // substring.
                        Log.d("zzz" + i, message.substring(i, message.length()));
                    }
                }
            } else {
                Log.i("zzz", message);
            }

        }
    });

    public static Retrofit initRetrofit(String baseUrl) {
        return initRetrofit(baseUrl, DEFAULT_TIMEOUT, null);
    }

    public static Retrofit initRetrofit(String baseUrl, int connectTime) {
        return initRetrofit(baseUrl, connectTime, null);
    }

    public static Retrofit initRetrofit(String baseUrl, Interceptor interceptor) {
        return initRetrofit(baseUrl, DEFAULT_TIMEOUT, interceptor);
    }

    /**
     * @param connectTimeout 超时时间
     */
    public static Retrofit initRetrofit(String baseUrl, int connectTimeout, Interceptor interceptor) {
        // Every overload ends here; passing 0 or -5 as the timeout gives 60 seconds for both
        // connect and read.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (connectTimeout > 0) {
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(connectTimeout, TimeUnit.SECONDS);
        } else {
            clientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        }
        // Interceptors run in the order they are added, so the caller's interceptor sees the
        // request before the cookie and content headers are attached.
        if (interceptor != null) {
            clientBuilder.addInterceptor(interceptor);
        }

        clientBuilder
                .addInterceptor(new HeaderInterceptor());

        // Retrofit's builder rejects a base URL whose path does not end in '/'; the RxJava2
        // adapter lets service methods return Observable and similar types.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build();

        return retrofit;
    }

    public static class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();


            // The cookie is read fresh on each request, or an empty string if none is stored;
            // addHeader appends rather than replaces, so any Cookie header already on the request
            // stays.
            builder.addHeader("Cookie",
                    RetrofitUtils.getApplication().getApplicationContext()
                            .getSharedPreferences("config", Context.MODE_PRIVATE)
                            .getString("cookie",""));

            builder.addHeader("Content-Type", "application/json");
            builder.addHeader("charset", "UTF-8");
            // The original method and body are carried over unchanged; only the headers differ
            // from the incoming request.
            return chain.proceed(builder.method(request.method(), request.body()).build());
        }
    }


    /**
     * Uses the hidden ActivityThread.currentActivityThread().getApplication() through reflection;
     * any exception along the way is printed and gives null.
     */
    private static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Method method = activityThread.getMethod("getApplication");
            return (Application) method.invoke(thread);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
