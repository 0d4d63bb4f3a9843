/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** One line per data set through its values, with a circle at each value. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawValues(Canvas canvas) {
        boolean texts = drawValueTexts();
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        mTextPaint.setColor(mData.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            Path path = new Path();
            for (int j = 0; j < entries.size(); j++) {
                float[] p = point(center(entries.get(j).getXIndex()), entries.get(j).getVal());
                if (j == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            // Only the first color draws the whole line; MPAndroidChart colors each segment by its
            // entry's color when a data set has several colors.
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            float radius = dp(set.getCircleSize());
            for (Entry e : entries) {
                float[] p = point(center(e.getXIndex()), e.getVal());
                canvas.drawCircle(p[0], p[1], radius, mPaint);
                if (texts) {
                    canvas.drawText(formatValue(e.getVal()), p[0], p[1] - radius - dp(3f), mTextPaint);
                }
            }
        }
    }
}
