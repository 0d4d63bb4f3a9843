/*
 * Blanks chart labels that repeat one already shown, so each value prints once per pass of
 * labelCount calls.
 */
package com.android.stock;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UniqueLabelFormatter  implements ValueFormatter {
    
    // the labels that have already been seen
    private List<String> seenLabels = new ArrayList<>();
    private List<String> recentLabels = new ArrayList<>();
    private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");
    private int labelCount = 0;
    
    public UniqueLabelFormatter(int valueCount) {
    	labelCount = valueCount;
    }

	@Override
	public String getFormattedValue(float value) {
		String formatted = "";
		String label = ""+value;
		recentLabels.add(label);
		// The reset follows the add, so with a count of 3 the calls for 5, 5, 5 give "5.0", "",
		// "5.0".
		if(recentLabels.size() == labelCount){
			seenLabels.clear();
			recentLabels.clear();
		}
		if (!seenLabels.contains(label)) {
		    formatted = label;
		    seenLabels.add(formatted);
		}
		return formatted;
	}
}
