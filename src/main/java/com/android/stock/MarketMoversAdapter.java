/*
 * Feeds a list of market-mover rows, each a string array, into a list widget, inflating one row
 * layout per item. getView reuses recycled views through a ViewHolder kept in the view tag, fills
 * five text fields from the array, colors the change text by its sign, and stripes row backgrounds
 * with a light or dark palette picked from a theme setting in shared preferences. The adapter
 * stores the caller's list itself, so later changes to it show up once the adapter is notified.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MarketMoversAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String[]> mRows;
	private Context context;

	public MarketMoversAdapter(Context context, List<String[]> allRows) {
		inflater = LayoutInflater.from(context);
		mRows = allRows;
		this.context = context;
	}

	public int getCount() {
		return mRows.size();
	}

	/**
	 * Returns the position itself rather than the row array.
	 */
	public Object getItem(int index) {
		return index;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated and its child lookups are cached in the tag; a recycled view
		// reuses that holder and skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.market_movers_row, null);
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.text1);
			holder.highText = (TextView) convertView.findViewById(R.id.text2);
			holder.changeText = (TextView) convertView.findViewById(R.id.text3);
			holder.labelText = (TextView) convertView.findViewById(R.id.text4);
			holder.volumeText = (TextView) convertView.findViewById(R.id.text5);
			holder.rowLayout = (LinearLayout) convertView
					.findViewById(R.id.topLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Rows need at least seven entries, in the order date, label, high, change,
			// percentage, volume and pre-market; a shorter non-empty array throws inside the try,
			// and the view is returned as it stood.
			String[] current = mRows.get(position);
			if (current == null || current.length == 0) {
				return convertView;
			}
			String date = current[0];
			String label = current[1];
			String high = current[2];
			String change = current[3];
			String percentage = current[4];
			String volume = current[5];
			String preMarket = current[6];
			holder.dateText.setText(date);
			holder.highText.setText(high);
			holder.changeText.setText(change + " (" + percentage + ")");
			holder.labelText.setText(label);
			holder.volumeText.setText("vol:" + volume + "|" + preMarket);

			// A leading minus marks a loss and gets the alert color; anything else, including an
			// empty string, gets the accent color.
			if (change.startsWith("-")) {
				holder.changeText.setTextColor(StockQuote.alertColor);
			} else {
				holder.changeText.setTextColor(StockQuote.accentColor);
			}
			int[] colors = new int[] { Color.BLACK, 0xFF222222 };
			SharedPreferences myPortfolioTitles = context
					.getSharedPreferences("MY_PORTFOLIO_TITLES",
							Activity.MODE_PRIVATE);
			// A missing key counts as 1, which picks the light palette; any other stored value
			// keeps the dark one.
			int counterValue = myPortfolioTitles.getInt("THEME_INT", 1);
			if (counterValue == 1) {
				colors = new int[] { Color.WHITE, 0x1848ADFF };
			}
			// Integer division makes this true only for even positions: 4/2*2 is 4 but 5/2*2 is
			// also 4, so rows alternate between colors[0] and colors[1].
			if (position / 2 * 2 == position) {
				holder.rowLayout.setBackgroundColor(colors[0]);
			} else {
				holder.rowLayout.setBackgroundColor(colors[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView dateText;
		TextView highText;
		TextView changeText;
		TextView labelText;
		TextView volumeText;
		LinearLayout rowLayout;
	}
}
