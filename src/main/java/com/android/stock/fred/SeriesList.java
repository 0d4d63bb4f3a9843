/*
 * Lists FRED series for one of several queries and opens the details screen for the series tapped.
 * onCreate shows a single Loading... row, picks an endpoint from the intent's mode extra and
 * starts SeriesFetchTask. The task fetches on a background thread and then, on the main thread,
 * swaps the items field and the adapter to the fetched list. The click handler reads items at
 * click time, so taps resolve against whichever list is current.
 */
package com.android.stock.fred;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.fred.FredClient;

import com.android.stock.R;
import com.android.stock.ThemedRowAdapter;
import com.android.stock.ThemeHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesList extends AppCompatActivity {

    Context context = this;
    /**
     * Starts as the placeholder list and is replaced, not changed in place, once the fetch
     * returns.
     */
    List<Map<String, String>> items = new ArrayList<>();
    ThemedRowAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.listview);
        setTitle("Browse Series");

        HashMap<String,String> row1 = new HashMap<>();
        row1.put("title","Loading...");
        items.add(row1);
        // Binds the title and desc keys of each map to the two text views of the row layout.
        adapter = new ThemedRowAdapter(context, items, R.layout.fred_series_search_row, new String[]{"title", "desc"}, new int[]{R.id.text1, R.id.text2});
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);

        AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads the id key of the tapped row; the placeholder row has none, so tapping it
                // before loading passes a null series.
                Map<String, String> map = items.get(position);
                String series = map.get("id");
                Intent intent = new Intent(context, SeriesMain.class);
                Bundle bundle = new Bundle();
                bundle.putString("series", series);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        listView.setOnItemClickListener(mMessageClickedHandler);

        String mode = getIntent().getStringExtra("mode");
        // The default query lists recently updated series; it is used when mode is missing or
        // matches none of the names below, since equalsIgnoreCase on null returns false.
        String url = "https://api.stlouisfed.org/fred/series/updates?api_key=YOUR_FRED_API_KEY&file_type=json";
        // Mode names are compared without regard to case; the checks are separate ifs, but a given
        // mode can match only one of them.
        if("search".equalsIgnoreCase(mode)) {
            String keyword = getIntent().getStringExtra("keyword");
            if(keyword != null) {
                try {
                    // Encodes the keyword for the query, so "crude oil" becomes crude+oil; the
                    // catch only replaces spaces with plus signs.
                    keyword = URLEncoder.encode(keyword, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    keyword = keyword.replaceAll(" ","+");
                }
            }
            url = "https://api.stlouisfed.org/fred/series/search?api_key=YOUR_FRED_API_KEY&file_type=json&search_text=" + keyword;
        }
        if("category".equalsIgnoreCase(mode)) {
            String categoryId = getIntent().getStringExtra("categoryId");
            url = "https://api.stlouisfed.org/fred/category/series?api_key=YOUR_FRED_API_KEY&file_type=json&category_id=" + categoryId;
        }
        if("tag".equalsIgnoreCase(mode)) {
            String tagId = getIntent().getStringExtra("tagId");
            url = "https://api.stlouisfed.org/fred/tags/series?api_key=YOUR_FRED_API_KEY&order_by=popularity&file_type=json&tag_names=" + tagId;
        }
        if("release".equalsIgnoreCase(mode)) {
            String releaseId = getIntent().getStringExtra("releaseId");
            url = "https://api.stlouisfed.org/fred/release/series?api_key=YOUR_FRED_API_KEY&file_type=json&release_id=" + releaseId;
        }
        SeriesFetchTask task = new SeriesFetchTask(url);
        task.execute(this);

    }

    protected class SeriesFetchTask extends AsyncTask<Context, Integer, String> {
        String url;
        List<Map<String, String>> fetched;
        SeriesFetchTask(String url) {
            this.url = url;
        }

        protected String doInBackground(Context... contexts) {
            // Runs on the background thread and keeps the result in the task. The items field
            // and the adapter still hold the placeholder list until onPostExecute.
            fetched = FredClient.getSeries(url);
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // A null result leaves the Loading... row in place.
                if(fetched != null) {
                    items = fetched;
                    // A new adapter is built because the old one still holds the placeholder list,
                    // and replacing the field does not change what it shows.
                    adapter = new ThemedRowAdapter(context, items, R.layout.fred_series_search_row, new String[]{"title", "desc"}, new int[]{R.id.text1, R.id.text2});
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow behaves like the back key; other items get the default handling.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
               ret = super.onOptionsItemSelected(item);
               break;
        }
        return ret;
    }

}
