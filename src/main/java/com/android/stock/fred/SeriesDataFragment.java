/*
 * Shows the newest observations of one FRED series as a scrolling list. onCreateView reads the
 * series id from the host activity's intent, shows a loading label and starts
 * SeriesObservationsTask. The task's doInBackground fills the fragment's observations field
 * through FredClient, and its onPostExecute binds those rows to the list on the main thread. The
 * observations field is shared between the fragment and every task it starts, so data already
 * loaded is reused when the view is built again.
 */
package com.android.stock.fred;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fred.FredClient;

import com.android.stock.R;

import java.util.HashMap;
import java.util.List;

public class SeriesDataFragment extends Fragment {

    //declare required variables
    int num;
    /**
     * Rows of the fetched series, each a map that the row layout reads through the keys date,
     * value and change; null until a task stores a result.
     */
    List<HashMap<String, String>> observations = null;

    /**
     * Packs num into the arguments bundle so it survives fragment recreation; onCreate reads it
     * back and falls back to 1 when no arguments are set.
     */
    static SeriesDataFragment newInstance(final int num) {
        final SeriesDataFragment f = new SeriesDataFragment();

        // Supply num input as an argument.
        final Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
    public void onSaveInstanceState(final Bundle outState) {
        final String BUG_WORKAROUND = "WORKAROUND_FOR_BUG_19917_KEY";
        final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(BUG_WORKAROUND, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //store the inputted var in local
        num = getArguments() != null ? getArguments().getInt("num") : 1;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        String seriesId = getActivity().getIntent().getStringExtra("series");
        final View rootView = inflater.inflate(R.layout.fred_series_data_list, null);
        TextView tv = (TextView) rootView.findViewById(R.id.seriesId);
        tv.setText("Loading...");
        // A new task is made on every view creation because an AsyncTask instance can be executed
        // only once.
        SeriesObservationsTask task = new SeriesObservationsTask(seriesId, rootView);
        task.execute(getActivity());

        //return the view of the created fragment
        return rootView;

    }

    protected class SeriesObservationsTask extends AsyncTask<Context, Integer, String> {
        View view;
        String url = "https://api.stlouisfed.org/fred/series/observations?api_key=YOUR_FRED_API_KEY&file_type=json&sort_order=desc&limit=1000&series_id=";
        String seriesId;

        SeriesObservationsTask(String seriesId, View view) {
            this.view = view;
            this.url += seriesId;
            this.seriesId = seriesId;
        }

        protected String doInBackground(Context... contexts) {
            // Fetches only when nothing is loaded yet, so a recreated view skips the network call
            // and shows the earlier rows again.
            if(observations == null || observations.size() == 0) {
                observations = FredClient.getObservations(url);
            }
            return "";
        }
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                TextView tv = (TextView) view.findViewById(R.id.seriesId);
                ListView listView = (ListView)view.findViewById(R.id.listview);
                //make listview scrollable
                listView.setNestedScrollingEnabled(true);

                tv.setText("Series Id: " + seriesId);
                // With a null or empty result the list gets no adapter and only the header text
                // changes.
                if(observations != null && observations.size() > 0) {
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), observations, R.layout.fred_series_data_row, new String[]{"date", "value", "change"}, new int[]{R.id.text1, R.id.text2, R.id.text3});

                    listView.setAdapter(adapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
