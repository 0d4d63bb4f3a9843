/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Base of the bar and line charts: the x-axis with the x-labels, a left and a right value axis,
 * grid lines and limit lines. The value range comes from the data and the left axis's settings.
 * Each x-index gets an equal slot along the x-labels; a subclass draws the values into the slots.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>>
        extends Chart<T> {

    protected YAxis mAxisLeft = new YAxis();

    protected YAxis mAxisRight = new YAxis();

    protected XAxis mXAxis = new XAxis();

    protected boolean mDrawGridBackground = true;

    /** stored; the stand-in does not zoom or drag */
    protected boolean mPinchZoom = false;

    /** stored; the stand-in does not zoom or drag */
    protected boolean mDragEnabled = true;

    /** stored; the stand-in does not zoom or drag */
    protected boolean mScaleEnabled = true;

    /** stored; a selection is made by a tap only */
    protected boolean mHighlightPerDragEnabled = true;

    /** value texts are drawn only when there are no more entries than this */
    protected int mMaxVisibleCount = 100;

    /** the value range drawn, set in drawData */
    protected float mYMin = 0f;

    protected float mYMax = 1f;

    private DecimalFormat mAxisFormat = new DecimalFormat("###,###,##0.##");

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** True when the x-labels run up the left side and the values to the right. */
    protected boolean isHorizontal() {
        return false;
    }

    /** Draws the values of the data sets, after the axes. */
    protected abstract void drawValues(Canvas canvas);

    /** The position in pixels of value v along the value axis. */
    protected float valuePos(float v) {
        float f = (Math.max(mYMin, Math.min(mYMax, v)) - mYMin) / (mYMax - mYMin);
        return isHorizontal() ? mContentRect.left + f * mContentRect.width()
                : mContentRect.bottom - f * mContentRect.height();
    }

    /** The position in pixels of the fraction t (0 to 1) along the x-labels. */
    protected float categoryPos(float t) {
        return isHorizontal() ? mContentRect.bottom - t * mContentRect.height()
                : mContentRect.left + t * mContentRect.width();
    }

    /** The point {x, y} of value v at the fraction t along the x-labels. */
    protected float[] point(float t, float v) {
        return isHorizontal() ? new float[] { valuePos(v), categoryPos(t) }
                : new float[] { categoryPos(t), valuePos(v) };
    }

    /** The rectangle from t0 to t1 along the x-labels and from v0 to v1 along the values. */
    protected RectF rect(float t0, float t1, float v0, float v1) {
        float[] a = point(t0, v0);
        float[] b = point(t1, v1);
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]),
                Math.max(a[1], b[1]));
    }

    /** The fraction along the x-labels of the middle of the slot of x-index i. */
    protected float center(int xIndex) {
        return (xIndex + 0.5f) / mData.getXValCount();
    }

    /** True when the value texts are drawn. */
    protected boolean drawValueTexts() {
        int count = 0;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            count += set.getYVals().size();
        }
        return count <= mMaxVisibleCount;
    }

    private void calcMinMax() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0f;
            max = 0f;
        }
        boolean zero = mAxisLeft.isStartAtZeroEnabled();
        if (zero) {
            min = Math.min(min, 0f);
            max = Math.max(max, 0f);
        }
        float range = max - min;
        if (range == 0f) {
            range = Math.max(1f, Math.abs(max));
        }
        mYMax = max + range * mAxisLeft.getSpaceTop() / 100f;
        mYMin = min - range * mAxisLeft.getSpaceBottom() / 100f;
        if (zero && min >= 0f) {
            mYMin = 0f;
        }
        if (zero && max <= 0f) {
            mYMax = 0f;
        }
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        calcMinMax();
        List<String> xVals = mData.getXVals();
        float gap = dp(4f);

        int tickCount = Math.max(2, mAxisLeft.getLabelCount());
        String[] ticks = new String[tickCount];
        mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float tickWidth = 0f;
        for (int i = 0; i < tickCount; i++) {
            ticks[i] = mAxisFormat.format(mYMin + i * (mYMax - mYMin) / (tickCount - 1));
            tickWidth = Math.max(tickWidth, mTextPaint.measureText(ticks[i]));
        }
        float tickHeight = mTextPaint.getFontSpacing();
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float labelWidth = 0f;
        for (String label : xVals) {
            if (label != null) {
                labelWidth = Math.max(labelWidth, mTextPaint.measureText(label));
            }
        }
        float labelHeight = mTextPaint.getFontSpacing();

        RectF c = new RectF(content);
        if (isHorizontal()) {
            if (mXAxis.isEnabled()) {
                c.left += Math.min(labelWidth, content.width() * 0.4f) + gap;
            }
            if (mAxisLeft.isEnabled()) {
                c.bottom -= tickHeight + gap;
            }
            if (mAxisRight.isEnabled()) {
                c.top += tickHeight + gap;
            }
            c.right -= tickWidth / 2f;
        } else {
            if (mAxisLeft.isEnabled()) {
                c.left += tickWidth + gap;
            }
            if (mAxisRight.isEnabled()) {
                c.right -= tickWidth + gap;
            }
            if (mXAxis.isEnabled()) {
                c.bottom -= labelHeight + gap;
            }
        }
        mContentRect = c;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mPaint);
        }

        // grid lines and the labels of both value axes
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        for (int i = 0; i < tickCount; i++) {
            float v = mYMin + i * (mYMax - mYMin) / (tickCount - 1);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.GRAY);
                mPaint.setStrokeWidth(1f);
                float[] a = point(0f, v);
                float[] b = point(1f, v);
                canvas.drawLine(a[0], a[1], b[0], b[1], mPaint);
            }
            float pos = valuePos(v);
            if (mAxisLeft.isEnabled()) {
                mTextPaint.setColor(mAxisLeft.getTextColor());
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(ticks[i], pos, c.bottom + gap + tickHeight - mTextPaint.descent(), mTextPaint);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(ticks[i], c.left - gap, pos + tickHeight / 3f, mTextPaint);
                }
            }
            if (mAxisRight.isEnabled()) {
                mTextPaint.setColor(mAxisRight.getTextColor());
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(ticks[i], pos, c.top - gap - mTextPaint.descent(), mTextPaint);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(ticks[i], c.right + gap, pos + tickHeight / 3f, mTextPaint);
                }
            }
        }

        // axis lines: the x-axis along the x-labels, the left and right axes across them
        mPaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            canvas.drawLine(c.left, c.bottom, isHorizontal() ? c.left : c.right,
                    isHorizontal() ? c.top : c.bottom, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setStrokeWidth(dp(mAxisLeft.getAxisLineWidth()));
            canvas.drawLine(c.left, c.bottom, isHorizontal() ? c.right : c.left,
                    isHorizontal() ? c.bottom : c.top, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setStrokeWidth(dp(mAxisRight.getAxisLineWidth()));
            canvas.drawLine(isHorizontal() ? c.left : c.right, c.top, c.right,
                    isHorizontal() ? c.top : c.bottom, mPaint);
        }

        // x-labels, leaving out every other one (or more) when they would overlap
        if (mXAxis.isEnabled() && !xVals.isEmpty()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            float slot = (isHorizontal() ? c.height() : c.width()) / xVals.size();
            float need = isHorizontal() ? labelHeight : labelWidth + gap;
            int step = Math.max(1, (int) Math.ceil(need / Math.max(slot, 1f)));
            for (int i = 0; i < xVals.size(); i += step) {
                String label = xVals.get(i);
                if (label == null) {
                    continue;
                }
                float pos = categoryPos(center(i));
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, c.left - gap, pos + labelHeight / 3f, mTextPaint);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, pos, c.bottom + gap + labelHeight - mTextPaint.descent(), mTextPaint);
                }
            }
        }

        // limit lines of the left axis, with their label at the far end
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            if (l.getLimit() < mYMin || l.getLimit() > mYMax) {
                continue;
            }
            float[] a = point(0f, l.getLimit());
            float[] b = point(1f, l.getLimit());
            Path path = new Path();
            path.moveTo(a[0], a[1]);
            path.lineTo(b[0], b[1]);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(dp(l.getLineWidth()));
            mPaint.setPathEffect(l.getDashPathEffect());
            canvas.drawPath(path, mPaint);
            mPaint.setPathEffect(null);
            if (l.getLabel() != null && l.getLabel().length() > 0) {
                mTextPaint.setTextSize(dp(l.getTextSize()));
                mTextPaint.setColor(l.getTextColor());
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(l.getLabel(), b[0] + gap, b[1] + mTextPaint.getFontSpacing(), mTextPaint);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(l.getLabel(), b[0] - gap, b[1] - gap, mTextPaint);
                }
            }
        }

        drawValues(canvas);
    }

    /** The x-index of the slot under the point, with the first data set that has a value there. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (!mContentRect.contains(x, y)) {
            return null;
        }
        float t = isHorizontal() ? (mContentRect.bottom - y) / mContentRect.height()
                : (x - mContentRect.left) / mContentRect.width();
        int xIndex = (int) (t * mData.getXValCount());
        List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            if (sets.get(i).getEntryForXIndex(xIndex) != null) {
                return new Highlight(xIndex, i);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, int dataSetIndex) {
        return point(center(e.getXIndex()), e.getVal());
    }
}
