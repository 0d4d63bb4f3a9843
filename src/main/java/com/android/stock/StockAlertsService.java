/*
 * Checks per-symbol above and below price thresholds once and posts a notification for each one
 * crossed. onCreate starts a thread running alertRunnable, which calls checkAlerts while holding
 * the binder's lock and then stops the service. checkAlerts reads the symbol list and per-symbol
 * settings from the MY_PORTFOLIO_TITLES preferences, fetches one batch of quotes through
 * QuoteUtils, and tests each enabled side with isThresholdCrossed. A crossed side is logged into
 * the symbol's message text and its checkbox key is removed, so it fires once until re-enabled.
 */
package com.android.stock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import java.util.Date;
import java.util.List;

public class StockAlertsService extends Service {

    NotificationManager notificationManager;

    Runnable alertRunnable = new Runnable() {

        @Override
        public void run() {
            // Holding the binder lock keeps two checks in this process from running at once, and
            // exceptions are printed so that stopSelf still runs.
            synchronized (binder) {
                try {
                    checkAlerts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            stopSelf();
        }
    };

    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Thread thr = new Thread(null, alertRunnable, "StockAlertsService");
        thr.start();
    }

    private void checkAlerts() {
        SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        SharedPreferences.Editor editor = settings.edit();
        String alertSymbols = settings.getString("ALERT_SYMBOLS", "");
        if ("".equals(alertSymbols)) {
            return;
        }
        // Quote rows are matched to symbols by position, so row i belongs to s[i]. A symbol whose
        // row is missing or has fewer than three fields is skipped for this pass.
        String[] s = alertSymbols.split(",");
        String csv = QuoteUtils.buildQuoteData(alertSymbols, "l1p2", "US");
        List<String[]> list = QuoteUtils.parseCsvQuotes(csv, "US");
        for (int i = 0; i < s.length; i++) {
            if (i >= list.size() || list.get(i).length < 3) continue;
            String cba = settings.getString("ALERT_SYMBOLS_CHECKBOX_ABOVE_" + s[i], "");
            String cbb = settings.getString("ALERT_SYMBOLS_CHECKBOX_BELOW_" + s[i], "");
            // Only the text YES, in any letter case, enables a side. Above and below are tested
            // independently, so both can fire in one pass.
            if ("YES".equalsIgnoreCase(cba)) {
                String above = settings.getString("ALERT_SYMBOLS_ABOVE_" + s[i], "");
                boolean thrPassed = isThresholdCrossed(true, list.get(i)[2], above);
                if (thrPassed) {
                    sendNotification(s[i] + "'s price " + list.get(i)[2] + " is above " + above, s[i], i);
                    String msg = settings.getString("ALERT_SYMBOLS_MSG_" + s[i], "");
                    // The new entry goes first and any earlier text follows on the next line, so
                    // the history reads newest first.
                    String entry = "Above alert price was reached at " + list.get(i)[2] + " on " + (new Date()).toLocaleString();
                    if (!"".equals(msg)) {
                        entry += "\n" + msg;
                    }
                    editor.putString("ALERT_SYMBOLS_MSG_" + s[i], entry);
                    // Removing the checkbox key makes the next read return empty, so this alert
                    // stays off until it is set again.
                    editor.remove("ALERT_SYMBOLS_CHECKBOX_ABOVE_" + s[i]);
                    editor.commit();
                }
            }
            if ("YES".equalsIgnoreCase(cbb)) {
                String below = settings.getString("ALERT_SYMBOLS_BELOW_" + s[i], "");
                boolean thrPassed = isThresholdCrossed(false, list.get(i)[2], below);
                if (thrPassed) {
                    sendNotification(s[i] + "'s price " + list.get(i)[2] + " is below " + below, s[i], i);
                    String msg = settings.getString("ALERT_SYMBOLS_MSG_" + s[i], "");
                    String entry = "Below alert price was reached at " + list.get(i)[2] + " on " + (new Date()).toLocaleString();
                    if (!"".equals(msg)) {
                        entry += "\n" + msg;
                    }
                    editor.putString("ALERT_SYMBOLS_MSG_" + s[i], entry);
                    editor.remove("ALERT_SYMBOLS_CHECKBOX_BELOW_" + s[i]);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Comparison is strict: price 10.0 against threshold 10 crosses neither way, while 10.01
     * crosses above. Null or empty input gives false, and text that Double cannot parse throws
     * NumberFormatException, which is caught and also gives false.
     */
    private boolean isThresholdCrossed(boolean above, String _price, String _threshold) {
        boolean retval = false;
        if (_price == null || "".equals(_price)) {
            return false;
        }
        if (_threshold == null || "".equals(_threshold)) {
            return false;
        }
        try {
            double price = (new Double(_price)).doubleValue();
            double threshold = (new Double(_threshold)).doubleValue();
            if (above && (price > threshold)) {
                retval = true;
            }
            if (!above && (price < threshold)) {
                retval = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    private void sendNotification(String text, String symbol, int no) {
        CharSequence contentText = text;
        Intent notificationIntent = new Intent(this, StockPriceAlerts.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        notification.setAutoCancel(true);
        notification.setContentTitle(getText(R.string.app_name));
        notification.setContentText(contentText);
        notification.setSmallIcon(R.drawable.stock_quote);
        notification.setContentIntent(contentIntent);
        notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Notification note = notification.build();
        // Every notification uses the same id, so a later alert in the same pass replaces the one
        // shown before it.
        notificationManager.notify(R.string.stockQuoteAlert, note);
    }

    @Override
    public void onDestroy() {
    }

}
