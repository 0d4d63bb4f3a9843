/*
 * Shows the metadata of one FRED series and the release it belongs to. onCreateView reads the
 * series id from the host activity's intent and starts two tasks against the same inflated view.
 * SeriesInfoTask fills the title, units, frequency, date range and the other detail fields, and
 * SeriesReleaseTask fills only the release field. The two tasks write to different TextViews, so
 * the screen ends up the same whichever finishes first. Each task keeps its fetched list in its
 * own field, so every new view fetches again.
 */
package com.android.stock.fred;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fred.FredClient;

import com.android.stock.R;

import java.util.List;
import java.util.Map;

public class SeriesInfoFragment extends Fragment {

    //declare required variables
    int num;

    /**
     * Stores num in the arguments; onCreate reads it back with a default of 1.
     */
    static SeriesInfoFragment newInstance(final int num) {
        final SeriesInfoFragment f = new SeriesInfoFragment();

        // Supply num input as an argument.
        final Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
    /**
     * Adds one fixed string entry to the saved bundle before the superclass writes its own state.
     */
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
        final View rootView = inflater.inflate(R.layout.fred_series_info, null);
        // Each task appends the series id to its own endpoint url in its constructor.
        SeriesInfoTask task = new SeriesInfoTask(seriesId, rootView);
        task.execute(getActivity());
        SeriesReleaseTask release = new SeriesReleaseTask(seriesId, rootView);
        release.execute(getActivity());

        //return the view of the created fragment
        return rootView;

    }

    protected class SeriesInfoTask extends AsyncTask<Context, Integer, String> {
        View view;
        /**
         * Base query for the FRED series endpoint; the constructor appends the id, so a series id
         * X ends the url with series_id=X.
         */
        String url = "https://api.stlouisfed.org/fred/series?api_key=YOUR_FRED_API_KEY&file_type=json&series_id=";
        /**
         * Held per task and null at start, so for a fresh task the check in doInBackground always
         * leads to a fetch.
         */
        List<Map<String, String>> series = null;

        SeriesInfoTask(String seriesId, View view) {
            this.view = view;
            this.url += seriesId;
        }

        protected String doInBackground(Context... contexts) {
            if(series == null || series.size() == 0) {
                series = FredClient.getSeries(url);
            }
            return "";
        }
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // Only the first map is used; a null or empty list leaves every field as the
                // layout defines it.
                if(series != null && series.size() > 0) {
                    Map<String,String> itemMap = series.get(0);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    TextView seriesId = (TextView) view.findViewById(R.id.seriesId);
                    // The release view is looked up here but is written only by SeriesReleaseTask.
                    TextView release = (TextView) view.findViewById(R.id.release);
                    TextView adjustment = (TextView) view.findViewById(R.id.adjustment);
                    TextView frequency = (TextView) view.findViewById(R.id.frequency);
                    TextView unit = (TextView) view.findViewById(R.id.unit);
                    TextView dateRange = (TextView) view.findViewById(R.id.dateRange);
                    TextView popularity = (TextView) view.findViewById(R.id.popularity);
                    TextView lastUpdate = (TextView) view.findViewById(R.id.lastUpdate);
                    TextView note = (TextView) view.findViewById(R.id.note);

                    title.setText(itemMap.get("title"));
                    seriesId.setText(itemMap.get("id"));
                    adjustment.setText(itemMap.get("seasonal_adjustment"));
                    frequency.setText(itemMap.get("frequency"));
                    unit.setText(itemMap.get("units"));
                    // Joins the start and end values with a spaced dash between them.
                    dateRange.setText(itemMap.get("observation_start") + " - " + itemMap.get("observation_end"));
                    popularity.setText(itemMap.get("popularity"));
                    lastUpdate.setText(itemMap.get("last_updated"));
                    note.setText(itemMap.get("notes"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected class SeriesReleaseTask extends AsyncTask<Context, Integer, String> {
        View view;
        String url = "https://api.stlouisfed.org/fred/series/release?api_key=YOUR_FRED_API_KEY&file_type=json&series_id=";
        List<Map<String, String>> releases = null;

        SeriesReleaseTask(String seriesId, View view) {
            this.view = view;
            this.url += seriesId;
        }

        protected String doInBackground(Context... contexts) {
            if(releases == null || releases.size() == 0) {
                releases = FredClient.getReleases(url);
            }
            // With no releases the result is an empty string and onPostExecute sets nothing.
            if(releases == null || releases.size() == 0) {
                return "";
            }
            // Builds the display text on the background thread from the first release: a name N
            // and a link L give the text "N L".
            Map<String,String> itemMap = releases.get(0);
            String releaseName = itemMap.get("name") + " " + itemMap.get("link");
            return releaseName;
        }
        protected void onPostExecute(String result) {
            try {

                super.onPostExecute(result);
                // The list is checked again here because the result string alone cannot tell an
                // empty fetch apart; the text shown is the string built in doInBackground.
                if(releases != null && releases.size() > 0) {
                    Map<String,String> itemMap = releases.get(0);
                    TextView tv = (TextView) view.findViewById(R.id.release);

                    tv.setText(result);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
