/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bars from zero to each value. With several data sets, the bars of one x-index stand side by
 * side in its slot; the bar space percent of a set is left free in the slot.
 */
public class BarChart extends BarLineChartBase<BarData> {

    protected boolean mDrawValueAboveBar = true;

    /** stored; no shadow is drawn */
    protected boolean mDrawBarShadow = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    protected void drawValues(Canvas canvas) {
        List<BarDataSet> sets = mData.getDataSets();
        float slot = 1f / mData.getXValCount();
        float base = Math.max(mYMin, Math.min(mYMax, 0f));
        boolean texts = drawValueTexts();
        float gap = dp(3f);
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        mTextPaint.setColor(mData.getValueTextColor());
        float textHeight = mTextPaint.getFontSpacing();
        for (int d = 0; d < sets.size(); d++) {
            BarDataSet set = sets.get(d);
            float space = slot * set.getBarSpacePercent() / 100f;
            float barWidth = (slot - space) / sets.size();
            List<BarEntry> entries = set.getYVals();
            for (int j = 0; j < entries.size(); j++) {
                BarEntry e = entries.get(j);
                float t0 = e.getXIndex() * slot + space / 2f + d * barWidth;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(j));
                canvas.drawRect(rect(t0, t0 + barWidth, base, e.getVal()), mPaint);
                if (!texts) {
                    continue;
                }
                // the text goes past the end of the bar, or inside it when not above
                boolean out = (e.getVal() >= 0) == mDrawValueAboveBar;
                float[] p = point(t0 + barWidth / 2f, e.getVal());
                String text = formatValue(e.getVal());
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(out ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(text, out ? p[0] + gap : p[0] - gap, p[1] + textHeight / 3f, mTextPaint);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, p[0], out ? p[1] - gap : p[1] + textHeight, mTextPaint);
                }
            }
        }
    }
}
