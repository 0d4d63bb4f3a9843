/*
 * Binds each line of a series catalog to a list row showing the five latest observations of that
 * series plus its title and units. getView reads the theme preference, then either fills the row
 * from the cache or starts a RateLoadTask. The task fetches observations through FredClient in the
 * background, stores the formatted texts under "pos"+position in the shared cache, and writes them
 * to the row only while the row's first TextView still carries that position tag. The task for
 * position 0 also writes five observation dates into the header view given to the constructor.
 */
package app.fred;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.stock.R;
import com.android.stock.QuoteUtils;

import java.util.HashMap;
import java.util.List;

public class FredRateAdapter extends BaseAdapter {
	/**
	 * Formatted texts t1 to t6 per row, keyed "pos"+position. RateLoadTask fills it and getView
	 * reads it.
	 */
	private HashMap<String, HashMap<String, String>> cache = new HashMap<String, HashMap<String, String>>();
	private LayoutInflater inflater;
    private HashMap<String, String> currentRow = new HashMap<String, String>(); 
    private String[] seriesLines;
    /**
     * Overwritten by each getView call. A RateLoadTask copies it into taskLayout when it is built,
     * so later binds don't change the layout a pending task colors.
     */
    private LinearLayout rowLayout;
    private int theme = 1;
    private Context context;
    /**
     * Header view. The position-0 task puts dates in its text1 to text5 and hides its text6.
     */
    private View rowView;
	public FredRateAdapter(Context cont, String[] sl, View ov) {        
        inflater = LayoutInflater.from(cont);
        context = cont;
        seriesLines = sl;
        rowView = ov;
    }
	
	/**
	 * One row per catalog line.
	 */
	public int getCount() {
 		return seriesLines.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
	
    /**
     * Rows are recycled. The position tag set on text1 lets a late task see that its view now
     * shows another row.
     */
    public View getView(final int position, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(R.layout.fred_rate_row, null);
        }
        String appThemeSetting = "MY_PORTFOLIO_TITLES"; 
    	SharedPreferences settings7 = context.getSharedPreferences(appThemeSetting,0);
    	// Read again on every bind, so rows drawn after a theme change use the new colors.
    	theme = settings7.getInt("THEME_INT", 1);

		rowLayout = (LinearLayout)v.findViewById(R.id.topLayout);
		if (cache != null) {
			ImageView image = (ImageView) v.findViewById(R.id.image);
			TextView text1View = (TextView) v.findViewById(R.id.text1);
			text1View.setTag(position);
			TextView text2View = (TextView) v.findViewById(R.id.text2);
			TextView text3View = (TextView) v.findViewById(R.id.text3);
			TextView text4View = (TextView) v.findViewById(R.id.text4);
			TextView text5View = (TextView) v.findViewById(R.id.text5);
			TextView text6View = (TextView) v.findViewById(R.id.text6);
			text5View.setText("Loading...");
			currentRow = cache.get("pos"+position);
			if (currentRow == null) {
				// No cached texts yet, so they are loaded in the background. The task is built
				// after rowLayout was set, so it captures this row's layout.
				new RateLoadTask(position, text1View, text2View, text3View,
						text4View, text5View, text6View).execute(context);
			} else {
				text1View.setText(currentRow.get("t1"));
				text2View.setText(currentRow.get("t2"));
				text3View.setText(currentRow.get("t3"));
				text4View.setText(currentRow.get("t4"));
				text5View.setText(currentRow.get("t5"));
				text6View.setText(currentRow.get("t6"));
			}
			// Even positions get the first color and odd positions the second; for example,
			// position 3 uses colors[1].
			if (theme == 1) {
    	    	int[] colors = new int[] { 0xFFFFFFFF, 0x1848ADFF };
       			rowLayout.setBackgroundColor(colors[position%2]);
			} else {
    	    	int[] colors = new int[] { 0xFF000000, 0xFF222222 };
       			rowLayout.setBackgroundColor(colors[position%2]);
			}
		}
	    return v;
    }
 
    protected class RateLoadTask extends AsyncTask<Context, Integer, String>
   	{
    	private HashMap<String, String> values = new HashMap<String, String>();
    	List<HashMap<String, String>> observations;
	    /**
	     * Descending sort with a limit of 60 makes index 0 the latest observation. The constructor
	     * appends the series id.
	     */
	    String observationsUrl = "https://api.stlouisfed.org/fred/series/observations?api_key=YOUR_FRED_API_KEY&file_type=json&sort_order=desc&limit=60&series_id=";
		String title;
    	String seriesId;
    	int position;
    	TextView text1View;
    	TextView text2View;
    	TextView text3View;
    	TextView text4View;
    	TextView text5View;
    	TextView text6View;
    	String units;
    	LinearLayout taskLayout = rowLayout;
   		RateLoadTask(int p, TextView tv1, TextView tv2, TextView tv3, TextView tv4,
    		    TextView tv5, TextView tv6)
    	{
    		position = p;
    		text1View = tv1;
    		text2View = tv2;
    		text3View = tv3;
    		text4View = tv4;
    		text5View = tv5;
    		text6View = tv6;
  	 		// Splits a catalog line "title;id;units". For example, "Civilian Unemployment
  	 		// Rate;UNRATE;Percent" gives that title, the id UNRATE and the units Percent, and
  	 		// units "NA" become "".
  	 		String[] sa = seriesLines[position].split(";");
   			title = sa[0];
   			seriesId = sa[1];
       		units = sa[2];
       		if ("NA".equalsIgnoreCase(units)) {
       			units = "";
       		}
   			observationsUrl = observationsUrl + seriesId; 
    		 
    	}

    	@Override 

		protected String doInBackground(Context... cont) {
    	 	
       		// Runs off the UI thread. The returned string is unused, since onPostExecute reads the
       		// observations field.
       		observations = FredClient.getObservations(observationsUrl);
	        									
			return "";
    	} 
		
    	@Override
		protected void onPostExecute(String result) {
    	   	  try {
    	   	  	super.onPostExecute(result);
    	   	  	if (observations != null && observations.size() > 0) {
    	   	  		// Indexes 0 to 4 are read here and below, so at least five observations are
    	   	  		// needed. With fewer, get throws and the catch at the end stops the update.
    	   	  		if (position == 0) {
    	   	  			// The first row also fills the header view with the observation dates
    	   	  			TextView header1View = (TextView) rowView.findViewById(R.id.text1);
    	   	  			TextView header2View = (TextView) rowView.findViewById(R.id.text2);
    	   	  			TextView header3View = (TextView) rowView.findViewById(R.id.text3);
    	   	  			TextView header4View = (TextView) rowView.findViewById(R.id.text4);
    	   	  			TextView header5View = (TextView) rowView.findViewById(R.id.text5);
    	   	  			header1View.setText(QuoteUtils.reformatDate("yyyy-MM-dd",
    	   	  					"MM-dd-yy", observations.get(0).get("date")));
    	   	  			header2View.setText(QuoteUtils.reformatDate("yyyy-MM-dd",
    	   	  					"MM-dd-yy", observations.get(1).get("date")));
    	   	  			header3View.setText(QuoteUtils.reformatDate("yyyy-MM-dd",
    	   	  					"MM-dd-yy", observations.get(2).get("date")));
    	   	  			header4View.setText(QuoteUtils.reformatDate("yyyy-MM-dd",
    	   	  					"MM-dd-yy", observations.get(3).get("date")));
    	   	  			header5View.setText(QuoteUtils.reformatDate("yyyy-MM-dd",
    	   	  					"MM-dd-yy", observations.get(4).get("date")));
    	   	  			((TextView) rowView.findViewById(R.id.text6)).setVisibility(View.GONE);
    	   	  			header1View.setTypeface(Typeface.DEFAULT_BOLD);
    	   	  			header2View.setTypeface(Typeface.DEFAULT_BOLD);
    	   	  			header3View.setTypeface(Typeface.DEFAULT_BOLD);
    	   	  			header4View.setTypeface(Typeface.DEFAULT_BOLD);
    	   	  			header5View.setTypeface(Typeface.DEFAULT_BOLD);
    	   	  		}
    	   	  		// Each value gets a "%" suffix whatever the series units are. t6 reads, for
    	   	  		// example, "Civilian Unemployment Rate, Percent".
    	   	  		values.put("t1",
    	   	  				observations.get(0).get("value") + "%");
    	   	  		values.put("t2",
    	   	  				observations.get(1).get("value") + "%");
    	   	  		values.put("t3",
    	   	  				observations.get(2).get("value") + "%");
    	   	  		values.put("t4",
    	   	  				observations.get(3).get("value") + "%");
    	   	  		values.put("t5",
    	   	  				observations.get(4).get("value") + "%");
    	   	  		values.put("t6",
    	   	  				title + ", " + units);
    	   	  		// The views are written only if they still show this position.
    	   	  		if (Integer.valueOf(position).equals(text1View.getTag())) {
    	   	  		text1View.setText(values.get("t1"));
    	   	  		text2View.setText(values.get("t2"));
    	   	  		text3View.setText(values.get("t3"));
    	   	  		text4View.setText(values.get("t4"));
    	   	  		text5View.setText(values.get("t5"));
    	   	  		text6View.setText(values.get("t6"));
    	   	  		}
    	   	  	}
    	   	  	// Cached before the tag check, so the values serve this position on its next bind
    	   	  	// even if its view was recycled meanwhile.
    	   	  	cache.put("pos"+position, values);

    	   	  	// A recycled view now belongs to another position, so its background is left
    	   	  	// alone.
    	   	  	if (!Integer.valueOf(position).equals(text1View.getTag())) {
    	   	  		return;
    	   	  	}
    			// Repeats getView's alternating colors on the layout captured at construction.
    			if (theme == 1) {
 		    		int[] colors = new int[] { 0xFFFFFFFF, 0x1848ADFF };
    				taskLayout.setBackgroundColor(colors[position%2]);
    			} else {
    	    		int[] colors = new int[] { 0xFF000000, 0xFF222222 };
    				taskLayout.setBackgroundColor(colors[position%2]);
    			}   	   	  	
    	   	  } catch (Exception e) {
    	   		  e.printStackTrace();
    	   	  }
    	}
	}
}
