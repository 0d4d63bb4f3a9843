/*
 * Runs when its broadcast arrives, but only if ThemeHelper.isMarketOpen returns true. It then
 * counts triggered alerts on a background AsyncTask and, when any fired, hands the notifying work
 * to StockAlertsWorker or StockAlertsServiceNew, chosen by SDK level.
 */
package com.android.stock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class StockAlertsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!ThemeHelper.isMarketOpen()) {
            return;
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... args) {
                // The count travels to onPostExecute as a string. getTriggeredAlerts also stores
                // alert messages and static fields as a side effect, and the chosen worker or
                // service runs its own check again.
                return "" + StockAlertsServiceNew.getTriggeredAlerts(context).size();
            }

            @Override
            protected void onPostExecute(String result) {
                if (QuoteUtils.parseDoubleSafe(result) > 0) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.S) { // v31+
                        OneTimeWorkRequest alertCheckRequest = new OneTimeWorkRequest.Builder(StockAlertsWorker.class)
                            .addTag("STOCK_ALERT_WORKER_TAG").build();
                        WorkManager.getInstance(context).enqueue(alertCheckRequest);
                    } else if (sdk >= Build.VERSION_CODES.O) { // v26 - v30
                        Intent service = new Intent(context, StockAlertsServiceNew.class);
                        context.startForegroundService(service);
                    } else { // < 8.0
                        Intent service = new Intent(context, StockAlertsServiceNew.class);
                        context.startService(service);
                    }
                }
            }
        }.execute();
    }

}
