/*
 * Evaluates user-defined quote alerts and notifies about those that fire. The static
 * getTriggeredAlerts does the work: it reads alert definitions from the MY_PORTFOLIO_TITLES
 * preferences, fetches quotes for their symbols in one request, and tests each alert with
 * meetsCondition and isMarketOpen. It returns one line per triggered alert and sets the static
 * soundEnabled, lastMessage and alertExtras as it goes. StockAlertsReceiver and StockAlertsWorker
 * call it directly and read those statics afterwards. Each start of the service runs
 * checkAndNotify on a new thread, which posts a single or grouped notification before the service
 * stops itself.
 */
package com.android.stock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class StockAlertsServiceNew extends Service {

    NotificationManager notificationManager;

    /**
     * These static fields are written by getTriggeredAlerts and read by checkAndNotify and
     * StockAlertsWorker, so they hold the values of the most recent run in this process.
     */
    static boolean soundEnabled = true;

    /**
     * Maps each triggered alert id to its message and is passed as extras to the activity opened
     * from a single-alert notification.
     */
    static Bundle alertExtras = new Bundle();

    static String lastMessage = "";

    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    Runnable alertRunnable = new Runnable() {
        @Override
        public void run() {
            // The binder lock serializes checks started by overlapping onStartCommand calls. Any
            // exception is dropped so that stopSelf still runs.
            synchronized (binder) {
                try {
                    runAlertCheck(StockAlertsServiceNew.this);
                } catch (Exception e) {
                }
            }
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Alert notifications post to "channel-01", and a channel keeps the importance it
            // was first created with, so this notification uses its own channel.
            NotificationChannel notificationChannel = new NotificationChannel("channel-01",
                "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationChannel serviceChannel = new NotificationChannel("channel-service",
                "Service Channel", NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(serviceChannel);
            // A service started with startForegroundService must call startForeground soon after,
            // or the system stops it. This minimal notification on the low-importance channel
            // meets that requirement.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(),
                "channel-service");
            notification.setPriority(2);
            startForeground(1, notification.build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request spawns its own check thread.
        Thread thr = new Thread(null, alertRunnable, "StockAlertsServiceNew");
        thr.start();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    static void runAlertCheck(StockAlertsServiceNew service) {
        service.checkAndNotify();
    }

    public static ArrayList<String> getTriggeredAlerts(Context context) {
        ArrayList<String> retval = new ArrayList<String>();
        ArrayList<String> symbols = new ArrayList<String>();
        List<String[]> list = null;
        try {
            // permitAll lifts StrictMode's thread policy for the calling thread, covering the disk
            // and network work below. The change outlives this call on that thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            SharedPreferences settings = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
            SharedPreferences.Editor editor = settings.edit();
            soundEnabled = settings.getBoolean("ALERT_SOUND", true);
            String s = settings.getString("ALERT_ID", "");
            if ("".equals(s)) {
                return retval;
            }
            // ALERT_ID is a comma list of alert ids, and each ALERT_ID_<id> holds symbol, item,
            // condition and value separated by commas.
            String[] alertList = s.split(",");
            QuoteUtils.toArrayList(alertList);
            // Each symbol is collected once, in first-seen order, so a single quote request covers
            // all alerts.
            for (int i = 0; i < alertList.length; i++) {
                s = settings.getString("ALERT_ID_" + alertList[i], "");
                String[] items = s.split(",");
                if (items.length > 0) {
                    if (!symbols.contains(items[0])) {
                        symbols.add(items[0]);
                    }
                }
            }
            String columns = "snl1c1p2voghwj1rdyt1d1xpmt8a2eabq";
            String symbolsList = QuoteUtils.joinList(symbols, ",");
            String csv = QuoteUtils.buildQuoteData(symbolsList, columns, "US");
            list = QuoteUtils.parseCsvQuotes(csv, "US");
            for (int i = 0; i < alertList.length; i++) {
                String thisAlert = alertList[i];
                String alertMessage;
                try {
                    s = settings.getString("ALERT_ID_" + thisAlert, "");
                    String[] triggers = s.split(",");
                    String symbol = triggers[0];
                    String item = triggers[1];
                    String condition = triggers[2];
                    String value = triggers[3];
                    // An alert's quote row is found by its symbol's index, so rows must come back
                    // in request order. An alert with fewer than four fields or no row throws and
                    // is skipped by the inner catch.
                    int pos = symbols.indexOf(symbol);
                    String[] qData = list.get(pos);
                    String result = qData[2];
                    // An item of price reads column 2, change reads column 3, and any other item
                    // reads column 4.
                    if (item.equalsIgnoreCase("price")) {
                        result = qData[2];
                    } else if (item.equalsIgnoreCase("change")) {
                        result = qData[3];
                    } else {
                        result = qData[4];
                    }
                    // A percent sign is stripped, so -1.25% is compared as -1.25.
                    result = result.indexOf("%") != -1 ? result.replace("%", "") : result;
                    // A value that parseDoubleSafe returns as zero, or text that
                    // ThemeHelper.isNumeric rejects, skips the alert without triggering it.
                    if (QuoteUtils.parseDoubleSafe(result) != 0) {
                        if (!ThemeHelper.isNumeric(result)) {
                            continue;
                        }
                        boolean triggered = meetsCondition(condition, result, value);
                        // Column 16 goes to isMarketOpen, so a condition met outside the listed
                        // exchanges' hours is not reported.
                        if (triggered && isMarketOpen(qData[16])) {
                            // lastMessage is overwritten for each triggered alert and becomes the
                            // title when exactly one fires.
                            lastMessage = symbol + ": " + qData[1] + ", " + QuoteUtils.formatDollars(qData[2]) + " " + qData[3];
                            retval.add(qData[14] + " " + qData[15] + ": " + symbol + " " + item + " = " + result);
                            String alertMessageOriginal = qData[14] + " " + qData[15]
                                + ": " + item
                                + " = " + result;
                            alertMessage = alertMessageOriginal;
                            editor.putString("ALERT_MSG_" + thisAlert, alertMessage);
                            editor.apply();
                            editor.commit();
                            alertExtras.putString(alertList[i], alertMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Only the conditions >= and <= are recognised; any other string, or an empty value, returns
     * false. Both bounds are inclusive, so value 5 with >= 5 triggers.
     */
    public static boolean meetsCondition(String condition, String value, String alertValue) {
        if (value == null || "".equals(value)) {
            return false;
        }
        if (alertValue == null || "".equals(alertValue)) {
            return false;
        }
        boolean retval = false;
        try {
            double theValue = QuoteUtils.parseDoubleOrZero(value);
            double theAlertValue = QuoteUtils.parseDoubleOrZero(alertValue);
            if (">=".equals(condition) && (theValue >= theAlertValue)) {
                return true;
            }
            if ("<=".equals(condition) && (theValue <= theAlertValue)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * For the listed exchange codes, open means hour 10 through 16 inclusive in New York time, so
     * 9:45 gives false and 16:59 gives true. Every other code, including null, counts as open.
     */
    public static boolean isMarketOpen(String ex) {
        if ("NMS".equals(ex) || "NYQ".equals(ex) || "ASE".equals(ex)
            || "Nasdaq".equalsIgnoreCase(ex) || "NYSE".equalsIgnoreCase(ex) || (ex != null && ex.startsWith("NYSE"))) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            if (hourOfDay >= 10 && hourOfDay <= 16) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private void showMultipleAlertsNotification(ArrayList<String> xs, String title) {
        Intent notificationIntent = new Intent(this, StockQuoteAlertNew.class);
        // Request code 0 is reused, and FLAG_UPDATE_CURRENT makes a matching existing
        // PendingIntent take the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
            getApplicationContext(), "channel-01");
        notification.setAutoCancel(true);
        notification.setContentTitle(title);
        // The collapsed text shows only the first line, while the inbox style lists all lines when
        // expanded.
        notification.setContentText(xs.get(0) + " ...");
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.stock_quote);
        notification.setLargeIcon(icon);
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
        // Single and grouped alerts share this id, so each new alert notification replaces the
        // previous one.
        notificationManager.notify(R.string.stockQuoteAlert, note);
    }

    private void showSingleAlertNotification(String text, String title) {
        Intent notificationIntent = new Intent(this, StockQuoteAlertNew.class);
        notificationIntent.putExtras(alertExtras);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
            0, notificationIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
            getApplicationContext(), "channel-01");
        notification.setAutoCancel(true);
        notification.setContentTitle(title);
        notification.setContentText(text);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.stock_quote);
        notification.setLargeIcon(icon);
        notification.setSmallIcon(R.drawable.stock_quote_alert);
        notification.setColor(Color.RED);
        notification.setContentIntent(contentIntent);
        if (soundEnabled) {
            notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        Notification note = notification.build();
        notificationManager.notify(R.string.stockQuoteAlert, note);
    }

    private void checkAndNotify() {
        ArrayList<String> xs = getTriggeredAlerts(this);
        // When no alert fired, neither branch runs and nothing is posted.
        if (xs.size() > 1) {
            String title = "Stock Quote Alert (" + xs.size() + ")";
            showMultipleAlertsNotification(xs, title);
        }
        if (xs.size() == 1) {
            String message = xs.get(0);
            showSingleAlertNotification(message, lastMessage);
        }
    }

}
