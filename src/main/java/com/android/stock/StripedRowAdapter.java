/*
 * Extends SimpleAdapter to tint each row's colorStrip view from a fixed palette of 17 colors.
 * Positions 0 to 16 always get the color at their index. Later positions get a random palette
 * color chosen again on every bind, so their strip can change as the list scrolls.
 */
package com.android.stock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class StripedRowAdapter extends SimpleAdapter {
	private int[] stripeColors = {
		0xFF8FBC8F, 0xFF808080, 0xFF00FF00, 0xFFFFA000, 0xFFFF0000, 
		0xFF008080, 0xFFA02820, 0xFFFF00FF, 0xFF008000, 0xFF800000,
		0xFF808000, 0xFF800080, 0xFFC0C0C0, 0xFFF080F0, 0xFFFFFF00, 
		0xFF8E2323, 0xFF00FFFF};

	public StripedRowAdapter (Context context, List<Map<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		View view = super.getView (position, convertView, parent);
		int stripePosition = 0x00000000;	
		try {
			// For example, position 3 always gets stripeColors[3], while position 20 gets a random
			// entry.
			if (stripeColors.length <= position) {
				int r      = new Random ().nextInt(stripeColors.length);
				stripePosition = stripeColors[r];	
			}else {
				stripePosition = stripeColors[position];
			}
		}catch (Exception e) {
			// Falls back to one fixed color if the lookup throws.
			stripePosition = 0xFF00FFFF;
			e.printStackTrace ();
		}
		view.findViewById(R.id.colorStrip).setBackgroundColor (stripePosition);
		return view;
		}
	}
