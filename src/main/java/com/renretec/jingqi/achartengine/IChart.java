/*
 * Contract for chart builders: execute returns an achartengine view for the context.
 */
package com.renretec.jingqi.achartengine;

import android.content.Context;

import org.achartengine.GraphicalView;

public interface IChart {
	public GraphicalView execute(Context context);
}
