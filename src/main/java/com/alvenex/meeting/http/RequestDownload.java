package com.alvenex.meeting.http;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alvenex.meeting.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestDownload {
    private static RequestDownload instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that two threads calling at once cannot build two instances.
     */
    public static synchronized RequestDownload getInstance() {
        if (instance == null) {
            instance = new RequestDownload();
        }
        return instance;
    }

    /**
     * Downloads url in the background into the file at path, written through the content:// URI
     * that MyProvider gives that file; the listener hears the percent done, then that URI, which
     * the installer can open, or what went wrong.
     */
    public void download(final ContentResolver contentResolver, String url, final String path, final DownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx answer is closed at once and reported with its status code, e.g. "HTTP
                // 404", without touching the file.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed("HTTP " + response.code());
                    return;
                }
                File file = new File(path);
                // Creates the Download folder first so that the output stream can open the file in
                // it.
                file.getParentFile().mkdirs();
                Uri uri = FileProvider.getUriForFile(MyApplication.context,
                        MyApplication.context.getPackageName() + ".fileprovider", file);
                try (ResponseBody body = response.body();
                     InputStream in = body.byteStream();
                     OutputStream out = contentResolver.openOutputStream(uri)) {
                    long total = body.contentLength();
                    long done = 0;
                    // Starts at -1 so that the first chunk is reported even when it rounds down to
                    // 0%.
                    int percent = -1;
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        done += count;
                        // Reports only when the whole percent changes, and never when the length
                        // is unknown (-1) or zero. E.g. with total 1,000,000, after 8,192 bytes
                        // 819,200/1,000,000 gives 0, which is reported; after 16,384 bytes it
                        // gives 1, reported next.
                        if (total > 0 && done * 100 / total != percent) {
                            percent = (int) (done * 100 / total);
                            listener.onDownloading(percent);
                        }
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed(String.valueOf(e.getMessage()));
                    return;
                }
                // Runs only after the try block has closed the body and the output stream, and
                // only when no IOException occurred.
                listener.onDownloadSuccess(uri.toString());
            }
        });
    }
}
