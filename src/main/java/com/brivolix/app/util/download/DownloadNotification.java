/*
 * Shows download progress as a status-bar notification with a custom layout. DownloadTask stores a
 * state code and percent with setStateAndProgress and then posts this object to a Handler, so run
 * applies them on that handler's thread. A progress state redraws the text and bar, success fills
 * the bar before removing the notification, and failure removes it. One Notification and
 * RemoteViews, built in the constructor, serve every update.
 */
package com.brivolix.app.util.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.brivolix.app.MyActivity;

public class DownloadNotification implements Runnable {

    /**
     * A single fixed id, so each notify replaces the shown notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    private MyActivity activity;

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Holds one of the DownloadTask NOTIFICATION_PROGRESS codes; progress is drawn on a bar whose
     * maximum is 100.
     */
    private int state;
    private int progress;

    public DownloadNotification(MyActivity activity) {
        this.activity = activity;
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new Notification();
        notification.icon = activity.getResourceId("drawable", "app_logo");// 消息通知栏的图标
        notification.tickerText = activity.getResources().getString(activity.getResourceId("string", "app_name"));// 在消息通知栏显示的提示文字
        remoteViews = new RemoteViews(activity.getPackageName(), activity.getResourceId("layout", "app_download_nitification"));
        remoteViews.setImageViewResource(activity.getResourceId("id", "id_download_icon"), activity.getResourceId("drawable", "app_logo"));
    }

    public void setStateAndProgress(int state, int progress) {
        this.state = state;
        this.progress = progress;
    }

    @Override
    public void run() {
        // run reads whatever state and progress hold when it executes, so a setStateAndProgress
        // made after posting but before running wins. Any other state code does nothing.
        switch (state) {
            case DownloadTask.NOTIFICATION_PROGRESS_UPDATE: {
                remoteViews.setTextViewText(activity.getResourceId("id", "id_download_textview"), "正在下载更新 : " + progress + " %");
                remoteViews.setProgressBar(activity.getResourceId("id", "id_download_progressbar"), 100, progress, false);
                notification.contentView = remoteViews;
                notificationManager.notify(NOTIFICATION_ID, notification);
                break;
            }
            case DownloadTask.NOTIFICATION_PROGRESS_SUCCEED: {
                remoteViews.setTextViewText(activity.getResourceId("id", "id_download_textview"), "下载更新完成!");
                remoteViews.setProgressBar(activity.getResourceId("id", "id_download_progressbar"), 100, 100, false);
                notification.contentView = remoteViews;
                notificationManager.notify(NOTIFICATION_ID, notification);
                // Cancelled straight after the final notify, so the completed view is shown only
                // briefly.
                notificationManager.cancel(NOTIFICATION_ID);
                break;
            }
            case DownloadTask.NOTIFICATION_PROGRESS_FAILED: {
                notificationManager.cancel(NOTIFICATION_ID);
                break;
            }
        }
    }
}
