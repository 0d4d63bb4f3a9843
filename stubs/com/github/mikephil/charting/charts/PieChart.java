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

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * One slice per value of the data set, from the rotation angle on, clockwise; a ring when the hole
 * is drawn, with the center text in the hole. Slice i has color i and x-label i in the legend.
 */
public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues = false;

    private boolean mHoleColorTransparent = false;

    /** in percent of the radius */
    private float mHoleRadius = 50f;

    private boolean mDrawHole = true;

    private boolean mDrawCenterText = true;

    private String mCenterText = null;

    /** in dp */
    private float mCenterTextSize = 12f;

    private int mCenterTextColor = Color.BLACK;

    /** in degrees, clockwise from three o'clock */
    private float mRotationAngle = 270f;

    /** stored; the stand-in does not turn the pie */
    private boolean mRotationEnabled = true;

    /** set in drawData */
    private float mCenterX, mCenterY, mRadius, mTotal;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The value texts then show each value in percent of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        mHoleColorTransparent = enabled;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSetByIndex(0);
        for (int i = 0; i < mData.getXValCount() && set != null; i++) {
            labels.add(mData.getXVals().get(i));
            colors.add(set.getColor(i));
        }
    }

    private float holeRadius() {
        return mDrawHole ? mRadius * mHoleRadius / 100f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSetByIndex(0);
        mCenterX = content.centerX();
        mCenterY = content.centerY();
        mRadius = Math.min(content.width(), content.height()) / 2f;
        mTotal = 0f;
        List<Entry> entries = set == null ? null : set.getYVals();
        if (entries != null) {
            for (Entry e : entries) {
                mTotal += e.getVal();
            }
        }
        if (mTotal > 0f) {
            float hole = holeRadius();
            // a ring of stroke width radius - hole, drawn on the middle circle
            float mid = (mRadius + hole) / 2f;
            RectF oval = new RectF(mCenterX - mid, mCenterY - mid, mCenterX + mid, mCenterY + mid);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setStrokeWidth(mRadius - hole);
            mTextPaint.setTextSize(dp(mData.getValueTextSize()));
            mTextPaint.setColor(mData.getValueTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float angle = mRotationAngle;
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                float sweep = e.getVal() / mTotal * 360f;
                mPaint.setColor(set.getColor(j));
                canvas.drawArc(oval, angle, sweep, false, mPaint);
                double a = Math.toRadians(angle + sweep / 2f);
                float value = mUsePercentValues ? e.getVal() / mTotal * 100f : e.getVal();
                // Only the value is drawn on a slice; MPAndroidChart by default also draws the
                // slice's x-label there.
                canvas.drawText(formatValue(value), mCenterX + (float) Math.cos(a) * mid,
                        mCenterY + (float) Math.sin(a) * mid, mTextPaint);
                angle += sweep;
            }
            // No translucent ring is drawn around the hole here, unlike MPAndroidChart, whose
            // default transparent circle reaches a little past the hole.
            if (mDrawHole && !mHoleColorTransparent) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(mCenterX, mCenterY, hole, mPaint);
            }
        }
        if (mDrawCenterText && mCenterText != null) {
            String[] lines = mCenterText.split("\n");
            mTextPaint.setTextSize(dp(mCenterTextSize));
            mTextPaint.setColor(mCenterTextColor);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float lineHeight = mTextPaint.getFontSpacing();
            float y = mCenterY - lineHeight * lines.length / 2f + lineHeight - mTextPaint.descent();
            for (String line : lines) {
                canvas.drawText(line, mCenterX, y, mTextPaint);
                y += lineHeight;
            }
        }
    }

    /** The slice under the point; the hole and the outside select nothing. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        PieDataSet set = mData.getDataSetByIndex(0);
        if (mTotal <= 0f || set == null || dist > mRadius || dist < holeRadius()) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        float start = 0f;
        for (Entry e : set.getYVals()) {
            start += e.getVal() / mTotal * 360f;
            if (angle < start) {
                return new Highlight(e.getXIndex(), 0);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, int dataSetIndex) {
        float angle = mRotationAngle;
        for (Entry other : mData.getDataSetByIndex(dataSetIndex).getYVals()) {
            float sweep = other.getVal() / mTotal * 360f;
            if (other == e) {
                double a = Math.toRadians(angle + sweep / 2f);
                float mid = (mRadius + holeRadius()) / 2f;
                return new float[] { mCenterX + (float) Math.cos(a) * mid, mCenterY + (float) Math.sin(a) * mid };
            }
            angle += sweep;
        }
        return new float[] { mCenterX, mCenterY };
    }
}
