/*
 * Fetches web content as text and keeps the cookie and crumb pair that the quote service needs.
 * fetchUrl adds a crumb query parameter and a Cookie header when they are given, reads the whole
 * body, and returns an empty string on any failure. refreshCookieAndCrumb loads both values from
 * the "MY_PORTFOLIO_TITLES" preferences into the shared static fields. It fetches fresh ones when
 * either is missing or a refresh is forced, and otherwise checks them with a sample quote request,
 * forcing one refresh if that yields no results. Both methods block the calling thread.
 */
package com.android.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * These are shared with callers, and refreshCookieAndCrumb overwrites both; either can become
     * null when the stored preference or the response header is absent.
     */
    public static String crumb = "", cookie = "";

    public static String fetchUrl(String url, String cookie, String crumb) {

        // Permits network access on whatever thread calls in, so the blocking read below is not
        // rejected when it runs on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String responseXML = "";
        // Picks the separator by whether a query already exists: "…/quote" becomes
        // "…/quote?crumb=X", while "…/quote?symbols=A" becomes "…/quote?symbols=A&crumb=X".
        if (crumb != null && !"".equals(crumb)) {
            if (url.indexOf("?") < 0)
                url += "?crumb=" + crumb;
            else
                url += "&crumb=" + crumb;
        }
        URLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
            if (cookie != null && !"".equals(cookie))
                connection.addRequestProperty("Cookie", cookie);
            inputStream = connection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream byteArrayOutputStream =
                    new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copies the stream in chunks of up to 1024 bytes until end of stream; the bytes are
            // then decoded with the platform default charset.
            while ((bytesRead = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            responseXML = new String(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }
        return responseXML;
    }


    /**
     * Loads the stored Yahoo cookie and crumb, or fetches new ones: the cookie is
     * returned by fc.yahoo.com, and the crumb is obtained at
     * https://query2.finance.yahoo.com/v1/test/getcrumb
     *
     * @param force - force a refresh (when previous response did not have expected data or is null)
     */
    public static void refreshCookieAndCrumb(Context context, boolean force) {
        if (context == null)
            return;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
            cookie = prefs.getString("cookie", null);
            crumb = prefs.getString("crumb", null);

            // A fresh cookie comes from the Set-Cookie header of a plain request, and the crumb is
            // then fetched with that cookie. Each is stored only if non-empty, so a failed crumb
            // fetch keeps the old preference while the static crumb becomes "".
            if (cookie == null || crumb == null || force) {

                HttpURLConnection connection = (HttpURLConnection) new URL("https://fc.yahoo.com").openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko)");
                connection.connect();
                cookie = connection.getHeaderField("Set-Cookie");
                connection.disconnect();
                String url = "https://query2.finance.yahoo.com/v1/test/getcrumb";
                crumb = fetchUrl(url, cookie, null);

                SharedPreferences.Editor editor = prefs.edit();
                if (cookie != null && !"".equals(cookie)) {
                    editor.putString("cookie", cookie);
                    editor.commit();
                }
                if (crumb != null && !"".equals(crumb)) {
                    editor.putString("crumb", crumb);
                    editor.commit();
                }
            } else {

                // test that the stored cookie and crumb still return quotes
                String url = "https://query1.finance.yahoo.com/v7/finance/quote?symbols=AAPL";
                String json = fetchUrl(url, cookie, crumb);
                boolean empty = false;
                if (json == null || "".equals(json))
                    empty = true;

                // An empty body means the stored pair fetched nothing. The forced call replaces
                // both values and recurses no further, since the forced path skips this check.
                if (empty) {
                    refreshCookieAndCrumb(context, true);
                    return;
                }

                JSONObject quoteResponse = new JSONObject(json).optJSONObject("quoteResponse");
                if (quoteResponse == null)
                    empty = true;

                JSONArray result = quoteResponse == null ? null : quoteResponse.optJSONArray("result");
                if (result == null || result.length() == 0)
                    empty = true;

                // A response with no quoteResponse object, or with an empty result array, also
                // counts as stale and forces a single refresh.
                if (empty) {
                    refreshCookieAndCrumb(context, true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
