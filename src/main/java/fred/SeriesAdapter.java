/*
 * Backs a list view with an array of semicolon-separated series lines. Each line is split only
 * when its row is drawn, and row views are reused as the list recycles them.
 */
package fred;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.stock.R;

/**
 * One row per FRED series line "title;seriesId;units": the title over the series id and units.
 * A null line gives an empty row.
 */
public class SeriesAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final String[] seriesLines;

	public SeriesAdapter(Context context, String[] seriesLines) {
		this.inflater = LayoutInflater.from(context);
		this.seriesLines = seriesLines;
	}

	public int getCount() {
		return seriesLines.length;
	}

	public Object getItem(int position) {
		return seriesLines[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * When the list passes a recycled row in v, it is reused, so both text views are set on every
	 * call; a skipped set would leave the previous line's text showing. For "A;B;C", text1 gets
	 * "A" and text2 gets "B (C)". With two parts text2 is just "B", and with one part it is empty.
	 */
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = inflater.inflate(R.layout.fred_series_search_row, parent, false);
		}
		String line = seriesLines[position];
		String[] parts = line == null ? new String[0] : line.split(";");
		((TextView) v.findViewById(R.id.text1)).setText(parts.length > 0 ? parts[0] : "");
		String detail = parts.length > 1 ? parts[1] : "";
		if (parts.length > 2) {
			detail = detail + " (" + parts[2] + ")";
		}
		((TextView) v.findViewById(R.id.text2)).setText(detail);
		return v;
	}
}
