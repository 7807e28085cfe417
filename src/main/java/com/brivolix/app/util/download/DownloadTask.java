/*
 * Downloads a URL to a file on an AsyncTask worker thread, copying the response to disk in 1 KB
 * reads. With showNotification set, a Timer ticks every 500 ms, turning the bytes counted so far
 * into a percent that it posts to a DownloadNotification through the handler and publishes to
 * onProgressUpdate. On success or failure the timer is stopped and a final state is posted.
 * onStart, onProgress and onError reach the listener only in that mode, while onSuccess is called
 * in either mode.
 */
package com.brivolix.app.util.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.brivolix.app.MyActivity;
import com.brivolix.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTask extends AsyncTask<String, Double, Boolean> {
    /**
     * Codes given to DownloadNotification.setStateAndProgress to pick which update its run
     * performs.
     */
    public static final int NOTIFICATION_PROGRESS_UPDATE = 16;
    public static final int NOTIFICATION_PROGRESS_SUCCEED = 17;
    public static final int NOTIFICATION_PROGRESS_FAILED = 18;
    private DownloadNotification notifier;

    private MyApplication application;
    private MyActivity activity;
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    /**
     * Written by the worker thread and read by the timer tick; totalLength is the Content-Length,
     * or -1 when none is sent.
     */
    private long totalLength;
    private long downloadedLength;
    private boolean showNotification;
    private DownloadListener2 listener;
    /**
     * Kept from the catch so onPostExecute, on the UI thread, can pass it to onError.
     */
    private Throwable exception;

    public DownloadTask(MyApplication application, MyActivity activity, Handler handler, boolean showNotification, DownloadListener2 listener) {
        this.application = application;
        this.activity = activity;
        this.handler = handler;
        this.showNotification = showNotification;
        this.listener = listener;
    }

    // <code>String[]:</code><br>
    // <blockquote><ul>
    // <li>arg0 - url: 下载路径</li>
    // <li>arg1 - filename: 保存下来的文件名，例如自己想取名test.apk</li>
    // <li>arg2 - location: 保存下来的路径</li>
    // </ul></blockquote>
    @Override
    protected Boolean doInBackground(String... args) {
        // Only the URL is required; a missing or empty name or location falls back to a default
        // below.
        String url = args[0];
        String filename = args.length > 1 ? args[1] : "";
        String location = args.length > 2 ? args[2] : "";

        // An empty URL fails before any timer or notification is set up, so onError receives a
        // null exception.
        if (url == null || "".equals(url)) return false;

        if (filename == null || "".equals(filename)) {
            // Takes the last path segment, e.g. a URL ending in /files/app.apk gives app.apk; a
            // URL ending in / gives an empty name.
            filename = url.substring(url.lastIndexOf("/") + 1);
        }
        if (location == null || "".equals(location)) {
            location = application.externalStorageGetCommonPath(Environment.DIRECTORY_DOWNLOADS).toString();
        }

        if (showNotification) {
            notifier = new DownloadNotification(activity);
            timer = new Timer();
            timerTask = new TimerTask() {
                public void run() {
                    // Percent from bytes so far, e.g. 512000 of 1024000 gives 50. While the length
                    // is unknown (0 before the answer, -1 when the server sends none) it stays 0.
                    int percent = totalLength > 0 ? (int) ((double) downloadedLength / totalLength * 100) : 0;
                    notifier.setStateAndProgress(NOTIFICATION_PROGRESS_UPDATE, percent);
                    handler.post(notifier);
                    publishProgress((double) percent);
                }
            };
            // A delay of 0 gives an immediate 0% tick, then one every 500 ms until cancelled.
            timer.schedule(timerTask, 0, 500);
        }

        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestProperty("Method", "POST");
            // Asks for an uncompressed body so the Content-Length matches the bytes counted in the
            // loop.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("User-Agent", " Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Safari/537.36");
            // 1.获取文件总大小
            totalLength = conn.getContentLength();
            // 2.获取网络输入流
            in = conn.getInputStream();
            // 3.获取本地文件输出流
            new File(location).mkdirs();
            File file = new File(location + "/" + filename);
            out = new FileOutputStream(file);
            // 4.边读边写
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                downloadedLength += len;
                out.write(buf, 0, len);
            }
            // 5.关闭io流
            in.close();
            out.flush();
            out.close();

            // Timer is stopped before the success state is set, so no tick starting later overwrites it.
            if (showNotification) {
                if (timer != null && timerTask != null) {
                    timer.cancel();
                    timerTask.cancel();
                }
                notifier.setStateAndProgress(NOTIFICATION_PROGRESS_SUCCEED, 0);
                handler.post(notifier);
            }
            // Called on the worker thread, unlike the other listener calls, which run on the UI
            // thread.
            listener.onSuccess(file);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            exception = e;
            // The failure is already recorded, so errors from closing are ignored.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Throwable ignored) {
            }
            if (showNotification) {
                if (timer != null && timerTask != null) {
                    timer.cancel();
                    timerTask.cancel();
                }
                notifier.setStateAndProgress(NOTIFICATION_PROGRESS_FAILED, 0);
                handler.post(notifier);
            }
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showNotification) listener.onStart();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Failure reaches the listener only in notification mode; otherwise the false result goes
        // unreported.
        if (showNotification && result == false) listener.onError(exception);
    }

    //execute的参数的类型,第一个参数的类型:doInBackground,第二个参数的类型:onProgressUpdate
    @Override
    protected void onProgressUpdate(Double... values) {
        super.onProgressUpdate(values);
        // Each value is a whole percent from a timer tick, passed as a double.
        listener.onProgress(values[0]);
    }
}
