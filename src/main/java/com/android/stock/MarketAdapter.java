/*
 * Binds quote rows to a list view, where each row is a string array whose fields fill name, price,
 * change, volume and optional extra text. Row views are recycled through a holder stored as the
 * view tag, so each call after the first for a view only rebinds text and colours. The change
 * colour follows the sign of the change field. The row background alternates between two colours
 * picked by a theme value in shared preferences.
 */
package com.android.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MarketAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	/**
	 * Fields are read by index: 0 name, 1 volume, 2 price, 3 change, 4 percent change, and 14 and
	 * 15 for extra text when present.
	 */
	private List<String[]> rows;
	private Context context;

	public MarketAdapter(Context context, List<String[]> rows)
	{
		inflater = LayoutInflater.from(context);
		this.rows = rows;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the row array.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{

		MarketRowHolder holder = null;

		// A new view gets its child lookups done once and cached in a holder, and recycled views
		// reuse that holder from the tag.
		if (row == null)
		{
			row = inflater.inflate(R.layout.market_row, null);
			holder = new MarketRowHolder();
			holder.nameView = (TextView) row.findViewById(R.id.text1);
			holder.priceView = (TextView) row.findViewById(R.id.text2);
			holder.changeView = (TextView) row.findViewById(R.id.text3);
			// The layout's original change colours are saved so a recycled row can be reset before
			// a sign colour is applied.
			holder.defaultChangeColors = holder.changeView.getTextColors();
			holder.volumeView = (TextView) row.findViewById(R.id.text4);
			holder.extraView = (TextView) row.findViewById(R.id.text5);
			holder.rowLayout = (LinearLayout) row.findViewById(R.id.topLayout);
			row.setTag(holder);
		} else
		{
			holder = (MarketRowHolder) row.getTag();
		}
		try
		{

			String change;
			String name;
			String price;
			String volume;
			String extraText = "";
		    

			String[] atokens = rows.get(position);
			// A null or empty row returns the view untouched, so a recycled view keeps its
			// previous text.
			if (atokens == null || atokens.length == 0)
			{
				return row;
			}

			// The percent field is cut just after its first '%' when that sign is not the first
			// character, then every '%' is removed, e.g. "1.25%x" becomes "1.25%" and then "1.25".
			if (atokens[4].indexOf("%") > 0)
			{

				atokens[4] = atokens[4].substring(0, atokens[4].indexOf("%") + 1);

			}
			atokens[4] = atokens[4].replace("%", "");

			change = QuoteUtils.formatDollars(atokens[3]) + " (" + QuoteUtils.formatDollars(atokens[4]) + "%)";

			name = atokens[0];

			price = QuoteUtils.formatDollars(atokens[2]);

			volume = atokens[1];

			if (atokens.length > 14)
			{
				extraText = atokens[14];
			}
			// Extra text is field 14 alone, or fields 14 and 15 joined by a space when field 15 is
			// not blank.
			if (atokens.length > 15 && !"".equals(atokens[15].trim()))
			{
				extraText = atokens[14] + " " + atokens[15];
			}

			holder.nameView.setText(name);

			holder.priceView.setText(price);

			holder.changeView.setText(change);

			holder.volumeView.setText(volume);
			holder.extraView.setText(extraText);
			
			

			// A zero or unparsable change uses the layout's default text color.
			holder.changeView.setTextColor(holder.defaultChangeColors);
			// A leading minus makes the text red, and a parsed value above zero uses the accent
			// colour instead.
			if (atokens[3].startsWith("-"))
				holder.changeView.setTextColor(0xffff0000);

			if (QuoteUtils.parseDoubleSafe(atokens[3]) > 0)
			{
				holder.changeView.setTextColor(StockQuote.accentColor);
			}
			int[] colorArr=null;

				// alternating row colours, depending on the selected theme
				colorArr =new int[]{0xff000000,0xff222222};
				

				SharedPreferences prefs = this.context
							.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
				// Theme 1, which is also the default when nothing is stored, replaces the dark
				// pair with the light pair.
				int currentTheme = prefs.getInt("THEME_INT", 1);
				if(currentTheme==1) {
					colorArr =new int[]{0xffffffff,0x1848adff};
				}				

			// Integer division keeps even positions unchanged, e.g. 3/2*2 is 2, so row 3 takes the
			// second colour.
			if (position / 2 * 2 == position)
			{
				holder.rowLayout.setBackgroundColor(colorArr[0]);
			} else
			{
				holder.rowLayout.setBackgroundColor(colorArr[1]);
			}
			
		} catch (Exception e)
		{
			// Any exception, such as a row with fewer than five fields, is printed and the row is
			// returned only partly bound.
			e.printStackTrace();
		}

		return row;
	}
	
	static class MarketRowHolder {
		
		 TextView nameView; 
		 TextView priceView;
		 TextView changeView;
		 ColorStateList defaultChangeColors;
		 TextView volumeView;
		 TextView extraView;
		 LinearLayout rowLayout;
	}
	

}
