/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the charts: keeps the data, the description, the legend, the listener and the marker,
 * draws the no-data text, the legend and the description, and turns a tap into a selection.
 * Subclasses draw the data into the content area.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T mData;

    protected String mDescription = "Description";

    protected int mDescriptionColor = Color.BLACK;

    protected String mNoDataText = "No chart data available.";

    protected boolean mHighlightEnabled = true;

    protected boolean mTouchEnabled = true;

    protected OnChartValueSelectedListener mSelectionListener;

    protected MarkerView mMarkerView;

    protected Legend mLegend = new Legend();

    /** the selected values, or null */
    protected Highlight[] mIndicesToHighlight;

    /** the area the data was last drawn in */
    protected RectF mContentRect = new RectF();

    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.0");

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setDescriptionColor(int color) {
        mDescriptionColor = color;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Returns the x-label at the given index, or null. */
    public String getXValue(int index) {
        if (mData == null || index < 0 || index >= mData.getXValCount()) {
            return null;
        }
        return mData.getXVals().get(index);
    }

    /** Selects the given values; null selects none. The listener is not told. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    /** Draws the data sets into the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    /** Returns the value under the point, or null. Called after drawData. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Returns the point the marker of the given value is drawn at. */
    protected abstract float[] getMarkerPosition(Entry e, int dataSetIndex);

    /** Fills the legend's labels and colors: one per labelled data set. */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The text drawn for a value: through the data's formatter when one is set. */
    protected String formatValue(float value) {
        ValueFormatter formatter = mData.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value) : mDefaultFormat.format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = dp(8f);
        if (mData == null || mData.getXValCount() == 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        RectF content = new RectF(pad, pad, getWidth() - pad, getHeight() - pad);

        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setTextSize(dp(9f));
            mTextPaint.setColor(mDescriptionColor);
            canvas.drawText(mDescription, content.right, content.bottom, mTextPaint);
            content.bottom -= mTextPaint.getFontSpacing();
        }
        boolean legendInside = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_INSIDE;
        if (mLegend.isEnabled() && !legendInside) {
            drawLegend(canvas, content);
        }
        mContentRect = content;
        drawData(canvas, content);
        if (mLegend.isEnabled() && legendInside) {
            drawLegend(canvas, content);
        }

        if (mMarkerView != null && mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                Entry e = getEntryForHighlight(h);
                if (e != null) {
                    mMarkerView.refreshContent(e, h.getDataSetIndex());
                    float[] pos = getMarkerPosition(e, h.getDataSetIndex());
                    mMarkerView.draw(canvas, pos[0], pos[1]);
                }
            }
        }
    }

    /**
     * Draws the legend: a row under the content for the BELOW_CHART positions (the content area
     * gives up that row), a column in the top right corner for RIGHT_OF_CHART_INSIDE.
     */
    private void drawLegend(Canvas canvas, RectF content) {
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) {
            return;
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        float form = dp(mLegend.getFormSize());
        float gap = dp(4f);
        float lineHeight = Math.max(form, mTextPaint.getFontSpacing());
        float[] widths = new float[labels.size()];
        float rowWidth = 0;
        float maxWidth = 0;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            widths[i] = form + gap + mTextPaint.measureText(label);
            rowWidth += widths[i] + (i > 0 ? dp(mLegend.getXEntrySpace()) : 0);
            maxWidth = Math.max(maxWidth, widths[i]);
        }
        boolean row = mLegend.getPosition() != Legend.LegendPosition.RIGHT_OF_CHART_INSIDE;
        float x = row ? content.left : content.right - maxWidth;
        float y = row ? content.bottom - lineHeight : content.top;
        if (mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER) {
            x = content.centerX() - rowWidth / 2f;
        }
        for (int i = 0; i < labels.size(); i++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colors.get(i));
            float formTop = y + (lineHeight - form) / 2f;
            canvas.drawRect(x, formTop, x + form, formTop + form, mPaint);
            mTextPaint.setColor(mLegend.getTextColor());
            canvas.drawText(labels.get(i) == null ? "" : labels.get(i), x + form + gap,
                    y + lineHeight - mTextPaint.descent(), mTextPaint);
            if (row) {
                x += widths[i] + dp(mLegend.getXEntrySpace());
            } else {
                y += lineHeight + dp(mLegend.getYEntrySpace());
            }
        }
        if (row) {
            content.bottom -= lineHeight + dp(4f);
        }
    }

    private Entry getEntryForHighlight(Highlight h) {
        DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        return set == null ? null : set.getEntryForXIndex(h.getXIndex());
    }

    /** A tap selects the value under it and tells the listener; a tap on no value clears. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight h = mHighlightEnabled ? getHighlightByTouchPoint(event.getX(), event.getY()) : null;
            Entry e = h == null ? null : getEntryForHighlight(h);
            if (e == null) {
                mIndicesToHighlight = null;
                if (mSelectionListener != null) {
                    mSelectionListener.onNothingSelected();
                }
            } else {
                mIndicesToHighlight = new Highlight[] { h };
                if (mSelectionListener != null) {
                    mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
                }
            }
            invalidate();
        }
        return true;
    }
}
