package com.welvitix.jfreeproxy;

import java.util.ArrayList;
import java.util.Locale;
import java.util.SortedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.PrintfFormat;
import com.welvitix.Util;

/**
 * Builds the histograms of the MD analyses: Voronoi polygon/polyhedron counts of one step,
 * distributions of internal coordinates over a range of frames, and the distribution of any list of
 * values.
 */
public final class AnalysisHistResultUtil {

	private static final Logger logger = LogManager.getLogger(AnalysisHistResultUtil.class);

	/** the y axis label of the normalised distributions */
	private static final String DISTRIBUTION_LABEL = "Distribution [x100%]";

	/**
	 * The internal coordinate measured.
	 */
	public enum Type {
		/** bond length */
		BOND("Bond length [A]"),
		/** bond angle */
		ANGLE("Angle [deg]"),
		/** torsion angle */
		TORSION("Torsion angle [deg]"),
		/** out-of-plane angle */
		OUT_OF_PLANE("Out-of-plane angle [deg]");

		private final String m_axisLabel;

		Type(String axisLabel) {
			m_axisLabel = axisLabel;
		}

		/** @return the x axis label of a distribution of this coordinate */
		public String getAxisLabel() {
			return m_axisLabel;
		}
	}

	private AnalysisHistResultUtil() {
	}

	/**
	 * The Voronoi histogram of one analysed step: how many polygons have n vertices, or how many
	 * polyhedra have n faces.
	 * 
	 * @param polygonResult step to polygon counts (index 0 = lowest vertex count)
	 * @param polyhedronResult step to polyhedron counts (index 0 = lowest face count)
	 * @param polygon true for the polygons, false for the polyhedra
	 * @param step the simulation step; its counts are stored under step + 1
	 * @param lowestPolygonVertex the vertex count of index 0 of the polygon counts
	 * @param lowestPolyhedronFace the face count of index 0 of the polyhedron counts
	 * @return the histogram (empty when the maps hold no step)
	 */
	public static AnalysisHistResult buildVoronoiResult(SortedMap<Integer, int[]> polygonResult,
			SortedMap<Integer, int[]> polyhedronResult, boolean polygon, int step, int lowestPolygonVertex,
			int lowestPolyhedronFace) {
		SortedMap<Integer, int[]> source = polygon ? polygonResult : polyhedronResult;
		int lowest = polygon ? lowestPolygonVertex : lowestPolyhedronFace;
		String xLabel = polygon ? "Number of vertices" : "Number of faces";
		String yLabel = polygon ? "Number of polygons" : "Number of polyhedra";
		ArrayList<AnalysisHistResult.Pair> pairs = new ArrayList<>();
		int[] counts = null;
		if (source != null && !source.isEmpty()) {
			counts = source.get(step + 1);
			if (counts == null) {
				counts = source.get(step);
			}
			if (counts == null) {
				// the closest stored step at or before the requested one
				SortedMap<Integer, int[]> head = source.headMap(step + 2);
				counts = head.isEmpty() ? source.get(source.firstKey()) : head.get(head.lastKey());
				logger.debug("No Voronoi data for step {}, using the closest one", step);
			}
		}
		if (counts != null) {
			for (int i = 0; i < counts.length; i++) {
				pairs.add(new AnalysisHistResult.Pair(lowest + i, counts[i]));
			}
		}
		return new AnalysisHistResult(pairs, xLabel, yLabel, 1.0);
	}

	/**
	 * The distribution of an internal coordinate over a range of frames. The data holds, frame after
	 * frame, the values of all measured groups of the frames firstDataFrame to lastDataFrame.
	 * 
	 * @param data the measured values
	 * @param startFrame the first frame of the distribution
	 * @param endFrame the last frame of the distribution
	 * @param binsCount the number of bins
	 * @param firstDataFrame the frame of the first values in data
	 * @param lastDataFrame the frame of the last values in data
	 * @param type the coordinate measured
	 * @return the histogram
	 */
	public static AnalysisHistResult buildInternalCoordResult(double[] data, int startFrame, int endFrame, int binsCount,
			int firstDataFrame, int lastDataFrame, Type type) {
		int frameCount = Math.max(1, lastDataFrame - firstDataFrame + 1);
		int perFrame = data == null ? 0 : data.length / frameCount;
		int from = Math.max(0, Math.min(startFrame, endFrame) - firstDataFrame) * perFrame;
		int to = Math.min(frameCount, Math.max(startFrame, endFrame) - firstDataFrame + 1) * perFrame;
		double[] values = new double[Math.max(0, to - from)];
		if (values.length > 0) {
			System.arraycopy(data, from, values, 0, values.length);
		}
		Double min = null;
		Double max = null;
		if (type == Type.TORSION) {
			min = -180.0;
			max = 180.0;
		}
		else if (type == Type.ANGLE) {
			min = 0.0;
			max = 180.0;
		}
		String xLabel = type == null ? "Value" : type.getAxisLabel();
		return buildGenericResult(values, min, max, binsCount, xLabel, DISTRIBUTION_LABEL, false);
	}

	/**
	 * The distribution of a list of values in equal bins, as numpy.histogram gives it: edges
	 * low + i (high - low) / bins, each bin holding its low edge, the last also its high one. The
	 * values are taken as the result files hold them (%.6g), so values equal within rounding fall
	 * in one bin.
	 * 
	 * @param data the values (NaN values are left out)
	 * @param min the low end of the first bin, null for the smallest value
	 * @param max the high end of the last bin, null for the largest value
	 * @param binsCount the number of bins (at least 1)
	 * @param xAxisLabel the x axis label
	 * @param yAxisLabel the y axis label
	 * @param counts true for the number of values in each bin, false for the fraction of all values
	 * @return the histogram, one pair per bin at its centre
	 */
	public static AnalysisHistResult buildGenericResult(double[] data, Double min, Double max, int binsCount,
			String xAxisLabel, String yAxisLabel, boolean counts) {
		int bins = Math.max(1, binsCount);
		PrintfFormat stored = new PrintfFormat(Locale.US, "%.6g");
		double[] values = data == null ? null : new double[data.length];
		for (int i = 0; values != null && i < values.length; i++) {
			values[i] = !Double.isFinite(data[i]) ? data[i] : Util.parseDouble(stored.sprintf(data[i]));
		}
		data = values;
		double low = Double.POSITIVE_INFINITY;
		double high = Double.NEGATIVE_INFINITY;
		int total = 0;
		if (data != null) {
			for (double d : data) {
				if (!Double.isNaN(d)) {
					low = Math.min(low, d);
					high = Math.max(high, d);
					total++;
				}
			}
		}
		if (min != null) {
			low = min;
		}
		if (max != null) {
			high = max;
		}
		ArrayList<AnalysisHistResult.Pair> pairs = new ArrayList<>();
		if (total == 0 || Double.isInfinite(low) || Double.isInfinite(high)) {
			return new AnalysisHistResult(pairs, xAxisLabel, yAxisLabel, Double.NaN);
		}
		if (high - low <= 1e-9 * Math.max(1.0, Math.max(Math.abs(low), Math.abs(high)))) {
			// all values equal within rounding: one bin of unit width around them
			bins = 1;
			low -= 0.5;
			high += 0.5;
		}
		double width = (high - low) / bins;
		int[] histogram = new int[bins];
		for (double d : data) {
			if (Double.isNaN(d) || d < low || d > high) {
				continue;
			}
			int bin = Math.min(bins - 1, Math.max(0, (int) Math.floor((d - low) / width)));
			if (d < low + bin * width) {
				bin--;
			}
			else if (bin < bins - 1 && d >= low + (bin + 1) * width) {
				bin++;
			}
			histogram[bin]++;
		}
		for (int i = 0; i < bins; i++) {
			double y = counts ? histogram[i] : (double) histogram[i] / total;
			pairs.add(new AnalysisHistResult.Pair(low + (i + 0.5) * width, y));
		}
		return new AnalysisHistResult(pairs, xAxisLabel, yAxisLabel, width);
	}
}
