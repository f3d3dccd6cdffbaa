// Stand-in for AChartEngine's XYSeriesRenderer: colour and point marker of one series.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    /**
     * Starts at 0, which is fully transparent, where AChartEngine's series colour defaults to
     * blue.
     */
    private int mColor;
    private PointStyle mPointStyle;
    private boolean mFillPoints;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setPointStyle(PointStyle pointStyle) {
        mPointStyle = pointStyle;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        mFillPoints = fillPoints;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }
}
