// Stand-in for AChartEngine's GraphicalView: draws a line chart of a dataset with a renderer's
// settings, and pans it horizontally by dragging when the renderer allows it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private static final DecimalFormat LABEL_FORMAT = new DecimalFormat("#.##");

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private float mPlotWidth;
    private float mLastTouchX;

    /**
     * This view takes the dataset and renderer directly, while AChartEngine's GraphicalView takes
     * an AbstractChart, so only line charts can be drawn here.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * mDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = mRenderer;
        int[] margins = r.getMargins();
        float left = margins[1] * mDensity;
        float top = margins[0] * mDensity;
        float right = getWidth() - margins[3] * mDensity;
        float bottom = getHeight() - margins[2] * mDensity;
        mPlotWidth = right - left;
        double xMin = r.getXAxisMin();
        double yMin = r.getYAxisMin();
        double xScale = (right - left) / (r.getXAxisMax() - xMin);
        double yScale = (bottom - top) / (r.getYAxisMax() - yMin);
        float textSize = mPaint.getTextSize();

        mPaint.setStyle(Paint.Style.FILL);
        if (r.isApplyBackgroundColor()) {
            mPaint.setColor(r.getMarginsColor());
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            mPaint.setColor(r.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        // Grid lines and labels at evenly stepped round values.
        mPaint.setTextAlign(r.getXLabelsAlign());
        for (double x : labelValues(xMin, r.getXAxisMax(), r.getXLabels())) {
            float px = (float) (left + (x - xMin) * xScale);
            drawGridLine(canvas, px, top, px, bottom);
            mPaint.setColor(r.getXLabelsColor());
            canvas.drawText(LABEL_FORMAT.format(x), px, bottom + textSize + 4 * mDensity, mPaint);
        }
        mPaint.setTextAlign(r.getYLabelsAlign());
        for (double y : labelValues(yMin, r.getYAxisMax(), r.getYLabels())) {
            float py = (float) (bottom - (y - yMin) * yScale);
            drawGridLine(canvas, left, py, right, py);
            mPaint.setColor(r.getYLabelsColor());
            canvas.drawText(LABEL_FORMAT.format(y), left - 4 * mDensity, py + textSize / 3, mPaint);
        }

        mPaint.setColor(r.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        canvas.drawLine(left, top, left, bottom, mPaint);

        // No legend is drawn and series titles go unused, unlike AChartEngine, which shows a
        // legend by default.
        mPaint.setColor(r.getLabelsColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(r.getChartTitle(), (left + right) / 2, top / 2 + textSize / 2, mPaint);
        canvas.drawText(r.getXTitle(), (left + right) / 2, bottom + 2 * textSize + 8 * mDensity, mPaint);
        canvas.save();
        canvas.rotate(-90, textSize, (top + bottom) / 2);
        canvas.drawText(r.getYTitle(), textSize, (top + bottom) / 2, mPaint);
        canvas.restore();

        // Series are clipped to the plot area; a NaN coordinate breaks the line.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        float radius = 3 * mDensity;
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            XYSeriesRenderer seriesRenderer = r.getSeriesRendererAt(i);
            Path path = new Path();
            boolean penDown = false;
            mPaint.setColor(seriesRenderer.getColor());
            mPaint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int j = 0; j < series.getItemCount(); j++) {
                double x = series.getX(j);
                double y = series.getY(j);
                if (Double.isNaN(x) || Double.isNaN(y)) {
                    penDown = false;
                    continue;
                }
                float px = (float) (left + (x - xMin) * xScale);
                float py = (float) (bottom - (y - yMin) * yScale);
                if (penDown) {
                    path.lineTo(px, py);
                } else {
                    path.moveTo(px, py);
                    penDown = true;
                }
                if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                    canvas.drawCircle(px, py, radius, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, mPaint);
        }
        canvas.restore();
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void drawGridLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        if (mRenderer.isShowGrid()) {
            mPaint.setColor(mRenderer.getGridColor());
            canvas.drawLine(x1, y1, x2, y2, mPaint);
        }
    }

    /** Multiples of a 1/2/5 step in [min, max], about count of them at most. */
    private static double[] labelValues(double min, double max, int count) {
        if (count <= 0 || max <= min) {
            return new double[0];
        }
        double raw = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude
                : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
        long first = (long) Math.ceil(min / step - 1e-9);
        long last = (long) Math.floor(max / step + 1e-9);
        double[] values = new double[(int) Math.max(0, last - first + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (first + i) * step;
        }
        return values;
    }

    /** Dragging shifts the x range, kept within the renderer's x pan limits. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only horizontal drag panning is handled here, while AChartEngine's touch handler can
        // also pan vertically and zoom by pinching when the renderer enables it.
        if (!mRenderer.isPanXEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && mPlotWidth > 0) {
            double min = mRenderer.getXAxisMin();
            double max = mRenderer.getXAxisMax();
            double shift = (mLastTouchX - event.getX()) * (max - min) / mPlotWidth;
            double[] limits = mRenderer.getPanLimits();
            if (limits != null) {
                shift = Math.max(limits[0] - min, Math.min(limits[1] - max, shift));
            }
            mRenderer.setXAxisMin(min + shift);
            mRenderer.setXAxisMax(max + shift);
            invalidate();
        }
        mLastTouchX = event.getX();
        return true;
    }
}
