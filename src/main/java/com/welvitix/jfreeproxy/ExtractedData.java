package com.welvitix.jfreeproxy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * Data points extracted from map frames, kept per label (the name of a plotted dependent) and
 * sorted by x. A label holds one or more series; the extraction adds to series 0. Used both as the
 * cache of everything read so far and as the slice that is drawn.
 */
public class ExtractedData {

	/** Two x values closer than this (relative to their size) are the same frame. */
	private static final double X_TOLERANCE = 1e-9;

	/** label to its series, each series a map from x to y sorted by x */
	private final Map<String, List<TreeMap<Double, Double>>> m_data = new LinkedHashMap<>();

	/** label to its series as arrays, built on demand: [series][0 = x, 1 = y][index] */
	private final Map<String, double[][][]> m_arrays = new LinkedHashMap<>();

	/**
	 * Adds a point to series 0 of a label, replacing a point at the same x.
	 * 
	 * @param label the label
	 * @param x the x value
	 * @param y the y value
	 */
	public synchronized void add(String label, double x, double y) {
		TreeMap<Double, Double> series = getSeries(label, 0, true);
		Double key = findKey(series, x);
		series.put(key != null ? key : Double.valueOf(x), y);
		m_arrays.remove(label);
	}

	/**
	 * Copies the point of a label at x from another data set into this one. Nothing is copied when
	 * the source has no point there.
	 * 
	 * @param source the data to copy from
	 * @param label the label
	 * @param x the x value
	 */
	public void add(ExtractedData source, String label, double x) {
		Double y = source.getValue(label, x);
		if (y != null) {
			add(label, x, y);
		}
	}

	/**
	 * @param label the label
	 * @param x the x value
	 * @return true when the label has no point at x yet
	 */
	public synchronized boolean isFrameNeeded(String label, double x) {
		TreeMap<Double, Double> series = getSeries(label, 0, false);
		return series == null || findKey(series, x) == null;
	}

	/**
	 * @return the labels, in the order they were first added
	 */
	public synchronized Set<String> getLabels() {
		return new java.util.LinkedHashSet<>(m_data.keySet());
	}

	/**
	 * @param label the label
	 * @param series the series of the label (0 for extracted data)
	 * @return the number of points of the series
	 */
	public synchronized int getCount(String label, int series) {
		TreeMap<Double, Double> map = getSeries(label, series, false);
		return map == null ? 0 : map.size();
	}

	/**
	 * @param label the label
	 * @param series the series of the label (0 for extracted data)
	 * @param index the index of the point, in the order of x
	 * @return the x value of the point
	 */
	public synchronized double getX(String label, int series, int index) {
		return getArrays(label, series)[0][index];
	}

	/**
	 * @param label the label
	 * @param series the series of the label (0 for extracted data)
	 * @param index the index of the point, in the order of x
	 * @return the y value of the point
	 */
	public synchronized double getY(String label, int series, int index) {
		return getArrays(label, series)[1][index];
	}

	/**
	 * Finds the point of series 0 of a label whose x is closest to a value.
	 * 
	 * @param label the label
	 * @param value the x value
	 * @return the index of that point, or -1 when the label has no points
	 */
	public synchronized int getIndexOf(String label, double value) {
		double[] xs = getArrays(label, 0)[0];
		if (xs.length == 0) {
			return -1;
		}
		int lo = 0;
		int hi = xs.length - 1;
		while (hi - lo > 1) {
			int mid = (lo + hi) >>> 1;
			if (xs[mid] <= value) {
				lo = mid;
			}
			else {
				hi = mid;
			}
		}
		return Math.abs(xs[lo] - value) <= Math.abs(xs[hi] - value) ? lo : hi;
	}

	/**
	 * Removes all points of all labels.
	 */
	public synchronized void clear() {
		m_data.clear();
		m_arrays.clear();
	}

	private synchronized Double getValue(String label, double x) {
		TreeMap<Double, Double> series = getSeries(label, 0, false);
		if (series == null) {
			return null;
		}
		Double key = findKey(series, x);
		return key == null ? null : series.get(key);
	}

	private TreeMap<Double, Double> getSeries(String label, int series, boolean create) {
		List<TreeMap<Double, Double>> list = m_data.get(label);
		if (list == null) {
			if (!create) {
				return null;
			}
			list = new ArrayList<>();
			m_data.put(label, list);
		}
		while (create && list.size() <= series) {
			list.add(new TreeMap<Double, Double>());
		}
		return series < list.size() ? list.get(series) : null;
	}

	private double[][] getArrays(String label, int series) {
		double[][][] arrays = m_arrays.get(label);
		List<TreeMap<Double, Double>> list = m_data.get(label);
		if (arrays == null) {
			int count = list == null ? 0 : list.size();
			arrays = new double[count][][];
			for (int s = 0; s < count; s++) {
				TreeMap<Double, Double> map = list.get(s);
				double[][] xy = new double[2][map.size()];
				int i = 0;
				for (Entry<Double, Double> e : map.entrySet()) {
					xy[0][i] = e.getKey();
					xy[1][i] = e.getValue();
					i++;
				}
				arrays[s] = xy;
			}
			m_arrays.put(label, arrays);
		}
		if (series >= arrays.length) {
			return new double[2][0];
		}
		return arrays[series];
	}

	private static Double findKey(TreeMap<Double, Double> series, double x) {
		if (series.containsKey(x)) {
			return x;
		}
		double tolerance = X_TOLERANCE * Math.max(1.0, Math.abs(x));
		Double lower = series.floorKey(x);
		if (lower != null && x - lower <= tolerance) {
			return lower;
		}
		Double higher = series.ceilingKey(x);
		if (higher != null && higher - x <= tolerance) {
			return higher;
		}
		return null;
	}
}
