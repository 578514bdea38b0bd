package com.welvitix.jfreeproxy;

import java.util.ArrayList;

/**
 * A histogram to plot: the bins as (x, y) pairs, x being the centre (or the value) of a bin and y
 * its height, with the labels of both axes.
 */
public class AnalysisHistResult {

	/**
	 * One bin of the histogram.
	 */
	public static class Pair {

		/** the centre or value of the bin */
		public double x;

		/** the height of the bin */
		public double y;

		/**
		 * @param x the centre or value of the bin
		 * @param y the height of the bin
		 */
		public Pair(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	private final ArrayList<Pair> m_result;

	private final String m_xAxisLabel;

	private final String m_yAxisLabel;

	/** the width of a bin; NaN for bins at single values */
	private final double m_binWidth;

	/**
	 * @param result the bins
	 * @param xAxisLabel the label of the x axis
	 * @param yAxisLabel the label of the y axis
	 * @param binWidth the width of a bin, NaN when the bins are single values
	 */
	public AnalysisHistResult(ArrayList<Pair> result, String xAxisLabel, String yAxisLabel, double binWidth) {
		m_result = result;
		m_xAxisLabel = xAxisLabel;
		m_yAxisLabel = yAxisLabel;
		m_binWidth = binWidth;
	}

	/** @return the bins */
	public ArrayList<Pair> getResult() {
		return m_result;
	}

	/** @return the label of the x axis */
	public String getXAxisLabel() {
		return m_xAxisLabel;
	}

	/** @return the label of the y axis */
	public String getYAxisLabel() {
		return m_yAxisLabel;
	}

	/** @return the width of a bin, NaN when the bins are single values */
	public double getBinWidth() {
		return m_binWidth;
	}
}
