// Stand-in for AChartEngine's XYMultipleSeriesRenderer: titles, ranges, colours and labels of a
// chart, plus one XYSeriesRenderer per series.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mSeriesRenderers = new ArrayList<XYSeriesRenderer>();
    private String mChartTitle = "";
    private String mXTitle = "";
    private String mYTitle = "";
    /**
     * Axis ranges start at 0 and are never fitted to the data, unlike AChartEngine, which derives
     * any range left unset from the series.
     */
    private double mXAxisMin;
    private double mXAxisMax;
    private double mYAxisMin;
    private double mYAxisMax;
    /** In px: top, left, bottom, right. */
    private int[] mMargins = new int[] { 20, 30, 10, 20 };
    /** x min, x max, y min, y max; only the x pair is used, as only x panning is supported. */
    private double[] mPanLimits;
    private boolean mPanXEnabled;
    private boolean mApplyBackgroundColor;
    private int mBackgroundColor;
    private int mMarginsColor;
    /**
     * Colours start at 0, which is fully transparent, while AChartEngine draws axes and labels in
     * light grey by default.
     */
    private int mAxesColor;
    private int mLabelsColor;
    private int mXLabelsColor;
    private int mYLabelsColor;
    private int mGridColor;
    /**
     * Label counts start at 0, so no labels or grid lines appear until they are set, while
     * AChartEngine defaults both counts to 5.
     */
    private int mXLabels;
    private int mYLabels;
    private boolean mShowGrid;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mYLabelsAlign = Paint.Align.RIGHT;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mSeriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return mSeriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mSeriesRenderers.get(index);
    }

    public void setChartTitle(String title) { mChartTitle = title; }
    public String getChartTitle() { return mChartTitle; }
    public void setXTitle(String title) { mXTitle = title; }
    public String getXTitle() { return mXTitle; }
    public void setYTitle(String title) { mYTitle = title; }
    public String getYTitle() { return mYTitle; }
    public void setXAxisMin(double min) { mXAxisMin = min; }
    public double getXAxisMin() { return mXAxisMin; }
    public void setXAxisMax(double max) { mXAxisMax = max; }
    public double getXAxisMax() { return mXAxisMax; }
    public void setYAxisMin(double min) { mYAxisMin = min; }
    public double getYAxisMin() { return mYAxisMin; }
    public void setYAxisMax(double max) { mYAxisMax = max; }
    public double getYAxisMax() { return mYAxisMax; }
    public void setMargins(int[] margins) { mMargins = margins; }
    public int[] getMargins() { return mMargins; }
    public void setPanLimits(double[] panLimits) { mPanLimits = panLimits; }
    public double[] getPanLimits() { return mPanLimits; }
    public void setApplyBackgroundColor(boolean apply) { mApplyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return mApplyBackgroundColor; }
    public void setBackgroundColor(int color) { mBackgroundColor = color; }
    public int getBackgroundColor() { return mBackgroundColor; }
    public void setMarginsColor(int color) { mMarginsColor = color; }
    public int getMarginsColor() { return mMarginsColor; }
    public void setAxesColor(int color) { mAxesColor = color; }
    public int getAxesColor() { return mAxesColor; }
    public void setLabelsColor(int color) { mLabelsColor = color; }
    public int getLabelsColor() { return mLabelsColor; }
    public void setXLabelsColor(int color) { mXLabelsColor = color; }
    public int getXLabelsColor() { return mXLabelsColor; }
    /** Only one y scale exists here, so the scale index is ignored. */
    public void setYLabelsColor(int scale, int color) { mYLabelsColor = color; }
    public int getYLabelsColor() { return mYLabelsColor; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setXLabels(int count) { mXLabels = count; }
    public int getXLabels() { return mXLabels; }
    public void setYLabels(int count) { mYLabels = count; }
    public int getYLabels() { return mYLabels; }
    public void setShowGrid(boolean showGrid) { mShowGrid = showGrid; }
    public boolean isShowGrid() { return mShowGrid; }
    public void setXLabelsAlign(Paint.Align align) { mXLabelsAlign = align; }
    public Paint.Align getXLabelsAlign() { return mXLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { mYLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return mYLabelsAlign; }

    /** Vertical panning is not supported, so only the x flag is kept. */
    public void setPanEnabled(boolean x, boolean y) { mPanXEnabled = x; }
    public boolean isPanXEnabled() { return mPanXEnabled; }

    /** Zoom is not supported. */
    public void setZoomEnabled(boolean x, boolean y) { }
}
