// Stand-in for the chart library MPAndroidChart (com.github.mikephil.charting, 2.x API), written from this app's callers.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws its PieData as a pie or a donut (hole radius in percent of the pie's), with each slice's
 * value (or percentage), a centre text and the legend below the chart. Without data it shows the
 * no-data text and its description. A drag turns the pie; a tap selects a slice (shifted out) and
 * tells the listener.
 */
public class PieChart extends View {

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();

    private PieData data;
    private String description = "";
    private String noDataText = "";
    private String noDataTextDescription = "";
    private boolean holeColorTransparent;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText;
    private boolean rotationEnabled = true;
    private boolean drawHole = true;
    private float rotationAngle = 270f;
    private boolean usePercentValues;
    private OnChartValueSelectedListener selectedListener;
    private float phase = 1f;
    private int selected = -1;

    private float centerX, centerY, radius;
    private float touchAngle, downX, downY;
    private boolean moved;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setHoleColorTransparent(boolean enable) {
        holeColorTransparent = enable;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectedListener = l;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360f;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setData(PieData data) {
        this.data = data;
        selected = -1;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Grows the slices from nothing to full over the longer of the two durations. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // Both durations drive one phase here, and only the slice sweeps use it, so they grow
        // together; MPAndroidChart animates an X phase and a Y phase separately, each over its own
        // duration.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSet() == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(12 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + 16 * density, textPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        float legendHeight = drawLegend(canvas, set, false);
        float margin = 8 * density;
        float chartHeight = getHeight() - legendHeight - margin;
        centerX = getWidth() / 2f;
        centerY = chartHeight / 2f;
        radius = Math.max(0f, Math.min(getWidth(), chartHeight) / 2f - set.getSelectionShift() - margin);
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        float total = set.getValueSum();
        List<Entry> entries = set.getEntries();

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = entries.get(i).getVal() / total * 360f * phase;
            if (sweep > 0) {
                float mid = (float) Math.toRadians(angle + sweep / 2);
                float shift = i == selected ? set.getSelectionShift() : 0f;
                float cx = centerX + shift * (float) Math.cos(mid), cy = centerY + shift * (float) Math.sin(mid);
                float space = Math.min(set.getSliceSpace(), sweep / 2);
                paint.setColor(set.getColor(i));
                if (hole > 0) {
                    float ring = (radius + hole) / 2;
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(radius - hole);
                    oval.set(cx - ring, cy - ring, cx + ring, cy + ring);
                    canvas.drawArc(oval, angle + space / 2, sweep - space, false, paint);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
                    canvas.drawArc(oval, angle + space / 2, sweep - space, true, paint);
                }
                // Only the value or percentage is written on a slice here; by default
                // MPAndroidChart's PieChart also writes the slice's x label on it.
                float value = entries.get(i).getVal();
                String text = usePercentValues ? String.format("%.1f %%", value / total * 100f)
                        : String.format("%.1f", value);
                float at = hole > 0 ? (radius + hole) / 2 : radius * 0.65f;
                textPaint.setColor(Color.WHITE);
                canvas.drawText(text, cx + at * (float) Math.cos(mid),
                        cy + at * (float) Math.sin(mid) + textPaint.getTextSize() / 3, textPaint);
            }
            angle += sweep;
        }
        paint.setStyle(Paint.Style.FILL);
        if (hole > 0 && transparentCircleRadius > holeRadius) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            paint.setStyle(Paint.Style.STROKE);
            float outer = radius * transparentCircleRadius / 100f;
            paint.setStrokeWidth(outer - hole);
            canvas.drawCircle(centerX, centerY, (outer + hole) / 2, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        if (hole > 0 && !holeColorTransparent) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, hole, paint);
        }
        if (drawCenterText && !TextUtils.isEmpty(centerText)) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(12 * density);
            textPaint.setTextAlign(Paint.Align.LEFT);
            int width = (int) Math.max(1f, (hole > 0 ? hole : radius) * 1.6f);
            StaticLayout layout = new StaticLayout(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER,
                    1f, 0f, false);
            canvas.save();
            canvas.translate(centerX - width / 2f, centerY - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
        if (!TextUtils.isEmpty(description)) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(10 * density);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - margin, chartHeight - margin, textPaint);
        }
        drawLegend(canvas, set, true);
    }

    /** Lays out (and with draw, draws) the legend rows at the bottom, left aligned; returns their height. */
    private float drawLegend(Canvas canvas, PieDataSet set, boolean draw) {
        List<String> labels = data.getXVals();
        if (labels == null || labels.isEmpty()) {
            return 0f;
        }
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float form = 8 * density, gap = 4 * density, margin = 8 * density;
        float line = textPaint.getFontSpacing();
        float xSpace = legend.getXEntrySpace() * density, ySpace = legend.getYEntrySpace() * density;
        int rows = 1;
        float x = margin;
        for (int pass = 0; pass < 2; pass++) {
            float top = getHeight() - margin - rows * line - (rows - 1) * ySpace;
            x = margin;
            int row = 0;
            for (int i = 0; i < labels.size(); i++) {
                float w = form + gap + textPaint.measureText(labels.get(i));
                if (x + w > getWidth() - margin && x > margin) {
                    row++;
                    x = margin;
                }
                if (pass == 1 && draw) {
                    float y = top + row * (line + ySpace);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor(i));
                    if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                        canvas.drawCircle(x + form / 2, y + line / 2, form / 2, paint);
                    } else {
                        canvas.drawRect(x, y + line / 2 - form / 2, x + form, y + line / 2 + form / 2, paint);
                    }
                    textPaint.setColor(Color.DKGRAY);
                    canvas.drawText(labels.get(i), x + form + gap, y + line / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
                }
                x += w + xSpace;
            }
            rows = row + 1;
        }
        return rows * line + (rows - 1) * ySpace + margin;
    }

    private float angleAt(float x, float y) {
        return (float) ((Math.toDegrees(Math.atan2(y - centerY, x - centerX)) + 360) % 360);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getDataSet() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchAngle = angleAt(downX, downY);
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved && rotationEnabled) {
                    float a = angleAt(event.getX(), event.getY());
                    setRotationAngle(rotationAngle + a - touchAngle + 360f);
                    touchAngle = a;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    select(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    private void select(float x, float y) {
        PieDataSet set = data.getDataSet();
        double distance = Math.hypot(x - centerX, y - centerY);
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        int index = -1;
        float total = set.getValueSum();
        if (distance <= radius && distance >= hole && total > 0) {
            float relative = (angleAt(x, y) - rotationAngle + 720f) % 360f;
            float end = 0;
            for (int i = 0; i < set.getEntries().size() && index < 0; i++) {
                end += set.getEntries().get(i).getVal() / total * 360f;
                if (relative < end) {
                    index = i;
                }
            }
        }
        selected = index == selected ? -1 : index;
        invalidate();
        if (selectedListener == null) {
            return;
        }
        if (selected < 0) {
            selectedListener.onNothingSelected();
        } else {
            Entry e = set.getEntries().get(selected);
            selectedListener.onValueSelected(e, 0, new Highlight(e.getXIndex()));
        }
    }
}
