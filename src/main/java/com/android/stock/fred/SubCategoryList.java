/*
 * Lists the child categories of the FRED category named in the intent extra categoryId and opens
 * the next level for the one tapped. SubCategoryFetchTask loads the children on a background
 * thread into the items field. On the main thread it then builds the striped list and only after
 * that attaches the click handler, so no row can be tapped before data arrives. A tap passes the
 * row's id on as subcategoryId to SubChildCategoryList.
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
import com.android.stock.StripedRowAdapter;
import com.android.stock.ThemeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubCategoryList extends AppCompatActivity {

    Context context = this;
    List<Map<String, String>> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.listview);
        setTitle("Sub-Categories");

        String categoryId =  getIntent().getStringExtra("categoryId");
        SubCategoryFetchTask task = new SubCategoryFetchTask(categoryId);
        task.execute(this);

    }

    protected class SubCategoryFetchTask extends AsyncTask<Context, Integer, String> {
        /**
         * The constructor appends the category id, so id 32 ends the query with category_id=32.
         */
        String url = "https://api.stlouisfed.org/fred/category/children?api_key=YOUR_FRED_API_KEY&file_type=json&category_id=";
        SubCategoryFetchTask(String categoryId) {
            url += categoryId;
        }

        protected String doInBackground(Context... contexts) {
            // No adapter holds items yet, so replacing it on the background thread changes nothing
            // on screen.
            items = FredClient.getCategories(url);
            return "";
        }
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // Shows the name key of each category in the single text view of the row.
                StripedRowAdapter adapter = new StripedRowAdapter(context, items, R.layout.simple_list_item_color, new String[]{"name"}, new int[]{R.id.text1});
                ListView listView = (ListView) findViewById(R.id.listview);
                listView.setAdapter(adapter);

                AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The listener reads items at click time, which by then is the fetched
                        // list.
                        Map<String,String> map = items.get(position);
                        String categoryId = map.get("id");
                        Intent intent = new Intent(context, SubChildCategoryList.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("subcategoryId", categoryId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                };
                listView.setOnItemClickListener(mMessageClickedHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow acts like the back key; other items get the default handling.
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
