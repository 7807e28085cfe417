/*
 * Callbacks a download reports: start, progress percent, saved file, failure.
 */
package com.brivolix.app.util.download;

import java.io.File;

public interface DownloadListener2 {

    void onStart();

    void onProgress(double progress);

    void onSuccess(File result);

    void onError(Throwable e);
}
