/*
 * Configures and builds an achartengine line chart from public fields and setter-filled state.
 * Callers set titles, label counts, axis ranges and optional colors, and add x and y arrays to
 * xValues and values. They then call setRenderer, and only after that execute, which pairs the
 * dataset built from titles, xValues and values with that renderer. Points default to one series
 * color and a circle style, drawn filled.
 */
package com.renretec.jingqi.achartengine;

import android.content.Context;
import android.graphics.Paint;

import com.garderel.guanjia.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChartManager extends AbstractChart {
	private Context mContext;
	public XYMultipleSeriesRenderer renderer;
	public List<Double[]> values;
	public List<Double[]> xValues;
	public double xMin;
	public double xMax;
	public double yMin;
	public double yMax;
	public String xTitle;
	public String yTitle;
	public String[] titles;
	public PointStyle[] styles;
	public int lablesColor;
	public int axesColor;
	public String title;
	public int[] colors;
	private int xlable;
	private int ylable;
	private int marginColor;
	private int bgColor;

	public LineChartManager() {
		init();
	}

	public LineChartManager(Context context) {
		super();
		this.mContext = context;
		init();
	}

	/**
	 * Background and margin start as the same default color, and colors and styles hold one entry
	 * each.
	 */
	private void init() {
		xValues = new ArrayList<Double[]>();
		values = new ArrayList<Double[]>();
		bgColor=mContext.getResources().getColor(R.color.background_default);
		marginColor=mContext.getResources().getColor(R.color.background_default);
		colors = new int[] { mContext.getResources().getColor(R.color.chart_point)};
		styles = new PointStyle[] { PointStyle.CIRCLE };
	}

	@Override
	public GraphicalView execute(Context context) {
		// renderer stays null until setRenderer runs, so that call must come first.
		return ChartFactory.getLineChartView(context,
				buildDataset(titles, xValues, values), renderer);
	}

	/**
	 * Builds a fresh renderer from the current fields on each call, so setTitle, setLables,
	 * setAxis and setBackgroundColor must run before it for their values to take effect.
	 */
	public void setRenderer() {
		renderer = buildRenderer(colors, styles);
		renderer.setMargins(new int[] { 30, 40, 50, 20 });
		// Panning is limited to x from 0 to the length of the first x array and y from 35 to 42,
		// so xValues must hold at least one array before this runs.
		renderer.setPanLimits(new double[] { 0, xValues.get(0).length, 35, 42 });
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(bgColor);
		renderer.setMarginsColor(marginColor);
		renderer.setAxesColor(mContext.getResources().getColor(R.color.axes));
		renderer.setXLabelsColor(mContext.getResources().getColor(R.color.axes_xy));
		renderer.setYLabelsColor(0, mContext.getResources().getColor(R.color.axes_xy));
		// Only horizontal panning is on, and zoom is turned off further down.
		renderer.setPanEnabled(true, false);
		renderer.setXLabels(xlable);
		renderer.setYLabels(ylable);
		renderer.setShowGrid(true);
		// Every series renderer gets filled points, not just the first.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}
		setChartSettings(renderer, title, xTitle, yTitle, xMin, xMax, yMin,
				yMax, axesColor, lablesColor);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setGridColor(mContext.getResources().getColor(R.color.chart_grid));
		renderer.setZoomEnabled(false, false);
	}

	public void setTitle(String title, String xTitle, String yTitle,
			String[] titles) {
		this.title = title;
		this.xTitle = xTitle;
		this.yTitle = yTitle;
		this.titles = titles;
	}

	public void setLables(int xLable, int yLable) {
		xlable = xLable;
		ylable = yLable;
	}

	public void setAxis(double xMin, double xMax, double yMin, double yMax) {
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
	}
	/**
	 * Read only by setRenderer, so changes made after that call do not reach the current renderer.
	 */
	public void setBackgroundColor(int bgColor,int marginColor){
		this.bgColor=bgColor;
		this.marginColor=marginColor;
	}
}
