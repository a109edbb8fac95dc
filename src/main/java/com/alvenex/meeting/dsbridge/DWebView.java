package com.alvenex.meeting.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A WebView with a JavaScript bridge.
 * <p>
 * The page calls a method of a registered object with
 * {@code _dsbridge.call(name, JSON.stringify({data: args, _dscbstub: callbackName}))}. The method,
 * declared as {@code @JavascriptInterface void name(Object args, CompletionHandler handler)}, runs
 * on the bridge's thread, and {@code handler.complete(value)} calls the page's
 * {@code callbackName(value)}. The call returns false when no registered object has that method.
 * <p>
 * {@link #callHandler} calls the page's function {@code name(...args)} and hands what it returns
 * to onValue.
 */
public class DWebView extends WebView {
    private final List<Object> javascriptObjects = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /**
     * Offers the object's bridge methods to the page.
     */
    public void addJavascriptObject(Object object) {
        javascriptObjects.add(object);
    }

    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        final String script = "window." + method + ".apply(null," + new JSONArray(Arrays.asList(args)) + ")";
        mainHandler.post(() -> evaluateJavascript(script, value -> {
            if (handler == null) return;
            try {
                Object retValue = new JSONTokener(value).nextValue();
                handler.onValue((T) (retValue == JSONObject.NULL ? null : retValue));
            } catch (JSONException e) {
                handler.onValue((T) value);
            }
        }));
    }

    private class Bridge {
        @JavascriptInterface
        public boolean call(String method, String argsJson) throws Exception {
            JSONObject args = new JSONObject(argsJson);
            final String callback = args.optString("_dscbstub");
            CompletionHandler<Object> handler = retValue -> {
                if (!callback.isEmpty()) {
                    callHandler(callback, new Object[]{retValue}, null);
                }
            };
            for (Object object : javascriptObjects) {
                try {
                    Method target = object.getClass().getMethod(method, Object.class, CompletionHandler.class);
                    if (target.isAnnotationPresent(JavascriptInterface.class)) {
                        target.invoke(object, args.opt("data"), handler);
                        return true;
                    }
                } catch (NoSuchMethodException e) {
                    // not this object's
                }
            }
            Log.w("DWebView", "no bridge method " + method);
            return false;
        }
    }
}
