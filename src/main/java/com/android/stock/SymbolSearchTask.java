/*
 * Searches for ticker symbols off the main thread and feeds the matches to an autocomplete field.
 * The constructor binds a SimpleAdapter over the caller's result list to the field. doInBackground
 * stores the raw response in the cache under the query, and onPostExecute parses that text into
 * the results and refreshes the adapter.
 */
package com.android.stock;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SymbolSearchTask extends AsyncTask<Context, Integer, String> {

    HashMap<String, String> cache = new HashMap<String, String>();
    List<Map<String, String>> results;
    String query;
    SimpleAdapter adapter;

    SymbolSearchTask(String q, AutoCompleteTextView autoCompleteTextView, List<Map<String, String>> r) {
        results = r;
        query = q;
        adapter = new SimpleAdapter(autoCompleteTextView.getContext(), results, R.layout.lookup_row, new String[]{"symbol",
                "name", "exchDisp"}, new int[]{R.id.text1, R.id.text2, R.id.text3});
        autoCompleteTextView.setAdapter(adapter);
    }


    @Override
    protected String doInBackground(Context... contexts) {
        // The query is upper-cased before it is encoded into the URL and used as the cache key.
        if (query != null && !"".equals(query))
            query = query.toUpperCase();
        String url = "https://query2.finance.yahoo.com/v1/finance/search?q=" +
                Uri.encode(query);
        String s = cache.get(query);
        if (s == null || "".equals(s)) {

            s = QuoteUtils.downloadUrlAsBrowser(url);
            if (s != null && !"".equals(s)) {
                cache.put(query, s);
            }

        }
        // The return value is unused; the response reaches onPostExecute only through the cache,
        // and nothing is cached when the download is null or empty.
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            String rawData = cache.get(query);
            results = SymbolLookup.parseSearchResults(rawData, results, false);
            if (results == null)
                return;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
