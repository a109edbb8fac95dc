package com.alvenex.meeting.http;

public interface DownloadListener {

    /** @param uri the content:// URI of the downloaded file */
    void onDownloadSuccess(String uri);

    /** @param progress the percent done */
    void onDownloading(int progress);

    void onDownloadFailed(String failStr);
}
