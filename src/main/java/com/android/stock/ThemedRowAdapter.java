/*
 * Extends SimpleAdapter to give rows two alternating background colors. The THEME_INT preference
 * is read at construction into a static field that all instances share.
 */
package com.android.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class ThemedRowAdapter extends SimpleAdapter {
	/**
	 * Static, so the most recently constructed adapter sets the theme seen by every instance.
	 */
	public static int theme                = 1;
	private int[] rowColors                = null;
		
	public ThemedRowAdapter (Context context, List<Map<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		rowColors = new int[] { 0xFF000000, 0xFF222222 };
		SharedPreferences prefs = context.getSharedPreferences ("MY_PORTFOLIO_TITLES", 0);
		theme      = prefs.getInt ("THEME_INT", 1);				
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		View view = super.getView (position, convertView, parent);
		// The position is taken modulo two, so even rows get the first color and odd rows the
		// second. When theme is 1, the first bind replaces the pair and later binds keep using it.
		int colorPos = position % rowColors.length;
		if (theme == 1) {
			rowColors = new int[] { 0xFFFFFFFF, 0x1848ADFF };
		}
		view.setBackgroundColor (rowColors[colorPos]);
		return view;
	}

}
