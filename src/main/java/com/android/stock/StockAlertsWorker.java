/*
 * A WorkManager job that runs the shared alert check and posts notifications from the worker
 * thread. doWork calls checkAlerts, which gets the triggered lines from
 * StockAlertsServiceNew.getTriggeredAlerts. It copies that class's static sound flag, extras and
 * last message into its own statics. It then posts one grouped notification when several alerts
 * fired, or a single one when exactly one did. Each posting method first ensures that channel-01
 * exists.
 */
package com.android.stock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class StockAlertsWorker extends Worker {

    /**
     * The Context given by WorkManager, used for the pending intents that open StockQuoteAlertNew.
     */
    Context context;
    NotificationManager notificationManager;

    /**
     * These statics are copies of StockAlertsServiceNew's statics, refreshed on every checkAlerts
     * call.
     */
    static boolean soundEnabled = true;
    static Bundle alertExtras = new Bundle();
    static String lastMessage = "";

    public StockAlertsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        notificationManager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creating an existing channel again leaves its importance unchanged, so whichever of this
     * worker and StockAlertsServiceNew creates channel-01 first fixes its importance. Below 8.0
     * nothing is created, since channels do not exist there.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getApplicationContext().getString(R.string.app_name);
            String description = "Stock Price Alert";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("channel-01", name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void showMultipleAlertsNotification(ArrayList<String> xs, String title) {
        createNotificationChannel();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
            new Intent(context, StockQuoteAlertNew.class),
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
            getApplicationContext(), "channel-01");
        notification.setAutoCancel(true);
        notification.setContentTitle(title);
        // The collapsed text shows the first line followed by an ellipsis, and the expanded inbox
        // view lists every line.
        notification.setContentText(xs.get(0) + " ...");
        notification.setSmallIcon(R.drawable.stock_quote_alert);
        notification.setColor(Color.RED);
        notification.setContentIntent(contentIntent);
        if (soundEnabled) {
            notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(title);
        for (int i = 0; i < xs.size(); i++) {
            style.addLine(xs.get(i));
        }
        notification.setStyle(style);
        Notification note = notification.build();
        // Both notification kinds share this id, so a new alert replaces whatever alert
        // notification is showing.
        notificationManager.notify(R.string.stockQuoteAlert, note);
    }

    private void showSingleAlertNotification(String body, String title) {
        createNotificationChannel();
        Intent notificationIntent = new Intent(context, StockQuoteAlertNew.class);
        notificationIntent.putExtras(alertExtras);
        // Request code 0 is shared by both notification types, so FLAG_UPDATE_CURRENT makes the
        // newest extras replace those of any earlier matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
            0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
            getApplicationContext(), "channel-01");
        notification.setAutoCancel(true);
        notification.setContentTitle(title);
        notification.setContentText(body);
        notification.setSmallIcon(R.drawable.stock_quote_alert);
        notification.setColor(Color.RED);
        notification.setContentIntent(contentIntent);
        notification.setWhen(-1L);
        if (soundEnabled) {
            notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        Notification note = notification.build();
        notificationManager.notify(R.string.stockQuoteAlert, note);
    }

    private void checkAlerts() {
        ArrayList<String> xs = StockAlertsServiceNew.getTriggeredAlerts(context);
        // settings and messages are filled in by getTriggeredAlerts
        soundEnabled = StockAlertsServiceNew.soundEnabled;
        alertExtras = StockAlertsServiceNew.alertExtras;
        lastMessage = StockAlertsServiceNew.lastMessage;
        // When no alert fired, neither branch runs and nothing is posted.
        if (xs.size() > 1) {
            String title = "Stock Quote Alert (" + xs.size() + ")";
            showMultipleAlertsNotification(xs, title);
        }
        if (xs.size() == 1) {
            String message = xs.get(0);
            // lastMessage, built from the one triggered alert, becomes the title, and the returned
            // line becomes the body.
            showSingleAlertNotification(message, lastMessage);
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        checkAlerts();
        // The job reports success whenever checkAlerts returns, so WorkManager does not retry it.
        return ListenableWorker.Result.success();
    }

}
