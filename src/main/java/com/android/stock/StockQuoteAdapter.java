/*
 * Binds StockQuote2 objects to list rows, filling six text views with symbol, price, change,
 * percentage, name and time. A theme number, read from shared preferences when the adapter is
 * built, picks both the color of the two change fields and the alternating row background.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StockQuoteAdapter extends ArrayAdapter<StockQuote2> {
	private List<StockQuote2> items;
	private int layoutResource;

	String region = "US";
	LayoutInflater inflater;
	int theme = 1;

	public StockQuoteAdapter(Context context, int layoutResource,
			List<StockQuote2> items) {
		super(context, layoutResource, items);

		this.items = items;
		// The context must be an Activity, or this cast throws in the constructor.
		this.inflater = ((Activity) context).getLayoutInflater();
		this.layoutResource = layoutResource;

		SharedPreferences sharedPreferences = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Read once, so a theme change shows only in a newly built adapter; 1 selects the
		// white-based scheme and any other value the black-based one.
		theme = sharedPreferences.getInt("THEME_INT", 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			// A recycled row is reused as it is, and its fields are overwritten below.
			if (convertView == null) {
				LayoutInflater vi = inflater;
				v = vi.inflate(layoutResource, parent, false);
			}

			TextView textSymbol = (TextView) v.findViewById(R.id.text1);
			TextView textPrice = (TextView) v.findViewById(R.id.text2);

			TextView textChange = (TextView) v.findViewById(R.id.text3);
			TextView textChangePercentage = (TextView) v
					.findViewById(R.id.text4);
			TextView textName = (TextView) v.findViewById(R.id.text5);
			TextView textLastTime = (TextView) v.findViewById(R.id.text6);

			StockQuote2 item = items.get(position);
			// A null item leaves a recycled row showing its previous values.
			if (item != null) {
				textSymbol.setText(item.getSymbol());
				textPrice.setText(QuoteUtils.formatCurrencyValue(item.getLastPrice()));
				textChange.setText(QuoteUtils.formatCurrencyValue(item.getChange()));

				textChangePercentage.setText(QuoteUtils.formatCurrencyValue(item
						.getChangePercentage()) + "%");
				textName.setText(item.getName());
				textLastTime.setText(item.getLastTime());

				int fontColor = Color.BLACK;
				if (theme == 1) {
					// Positive change gets upColor and negative gets red; the second test runs
					// last, so only exactly 0.0 stays black.
					fontColor = item.getChange() > 0 ? StockConstants.upColor : Color.BLACK;
				
					fontColor = item.getChange() < 0 ? Color.RED : fontColor;

				} else {
					// The same rule on the dark scheme: zero stays white, and negatives take the
					// fixed color literal.
					fontColor = item.getChange() > 0 ? StockConstants.upColor : Color.WHITE;
					fontColor = item.getChange() < 0 ? 0xFFFF3300 : fontColor;
				}

				textChange.setTextColor(fontColor);
				textChangePercentage.setTextColor(fontColor);

				if (theme == 1) {
					// Integer division drops the remainder, so this holds only for even positions:
					// 4/2*2 is 4, but 5/2*2 is also 4.
					if (position / 2 * 2 == position) {
						v.setBackgroundColor(Color.WHITE);
					} else {
						v.setBackgroundColor(0x1848ADFF);
					}
				} else {
					if (position / 2 * 2 == position) {
						v.setBackgroundColor(Color.BLACK);
					} else {
						v.setBackgroundColor(0xFF222222);
					}
				}
			}
			return v;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
