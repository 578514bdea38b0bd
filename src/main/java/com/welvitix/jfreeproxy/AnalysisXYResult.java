package com.welvitix.jfreeproxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The XY result of an MD analysis: one x axis and one or more data sets (one per y axis label, e.g.
 * "g(r)" and "N(r)"), each a map from series label (e.g. an atom pair) to its y values. Every series
 * has one y value per x value. Each data set keeps the set of series selected for plotting.
 * <p>
 * In a result file the analysis settings come first; then for every series label a line with the
 * label, followed by one line per x value: x, then the y value of that series in every data set (NaN
 * where a data set has no such series).
 */
public class AnalysisXYResult {

	private static final Logger logger = LogManager.getLogger(AnalysisXYResult.class);

	private final double[] m_xData;

	private final String m_xAxisLabel;

	/** y axis label to (series label to values) */
	private final Map<String, Map<String, double[]>> m_datasets = new LinkedHashMap<>();

	/** y axis label to selected series labels */
	private final Map<String, Set<String>> m_selection = new LinkedHashMap<>();

	private final String m_suffix;

	private final String m_title;

	/**
	 * Creates a result with one data set.
	 * 
	 * @param yLabelData series label to y values
	 * @param xData the x values
	 * @param xAxisLabel the label of the x axis
	 * @param yAxisLabel the label of the y axis of this data set
	 * @param suffix the suffix of the result file (without the dot)
	 * @param title the title (the name of the analysis)
	 */
	public AnalysisXYResult(Map<String, double[]> yLabelData, double[] xData, String xAxisLabel, String yAxisLabel,
			String suffix, String title) {
		m_xData = xData == null ? new double[0] : xData;
		m_xAxisLabel = xAxisLabel;
		m_suffix = suffix;
		m_title = title;
		addDataset(yLabelData, yAxisLabel);
	}

	/**
	 * Adds a data set with its own y axis label; all its series start selected.
	 * 
	 * @param yLabelData series label to y values
	 * @param yAxisLabel the y axis label
	 */
	public void addDataset(Map<String, double[]> yLabelData, String yAxisLabel) {
		Map<String, double[]> data = new LinkedHashMap<>();
		if (yLabelData != null) {
			data.putAll(yLabelData);
		}
		m_datasets.put(yAxisLabel, data);
		m_selection.put(yAxisLabel, new LinkedHashSet<>(data.keySet()));
	}

	/**
	 * Reads the data part of a result file with one data set.
	 * 
	 * @param br the reader, placed after the settings
	 * @param xAxisLabel the x axis label
	 * @param yAxisLabel the y axis label
	 * @param suffix the suffix of the result file
	 * @param title the title of the result
	 * @return the result
	 * @throws IOException on a read error or when the file holds no data
	 * @throws NumberFormatException on a bad number
	 */
	public static AnalysisXYResult parseResult(BufferedReader br, String xAxisLabel, String yAxisLabel, String suffix,
			String title) throws IOException, NumberFormatException {
		return parseResult(br, xAxisLabel, new String[] { yAxisLabel }, suffix, title);
	}

	/**
	 * Reads the data part of a result file with one or more data sets, as written by
	 * AnalysisXYResultReader.write: a label line, then rows of x and one y per data set.
	 * 
	 * @param br the reader, placed after the settings
	 * @param xAxisLabel the x axis label
	 * @param yAxisLabels the y axis labels, in column order
	 * @param suffix the suffix of the result file
	 * @param title the title of the result
	 * @return the result
	 * @throws IOException on a read error or when the file holds no data
	 * @throws NumberFormatException on a bad number
	 */
	public static AnalysisXYResult parseResult(BufferedReader br, String xAxisLabel, String[] yAxisLabels, String suffix,
			String title) throws IOException, NumberFormatException {
		int columns = yAxisLabels.length;
		List<Map<String, List<Double>>> values = new ArrayList<>();
		for (int i = 0; i < columns; i++) {
			values.add(new LinkedHashMap<String, List<Double>>());
		}
		List<Double> xValues = new ArrayList<>();
		String label = null;
		boolean firstLabel = true;
		int row = 0;
		String line;
		while ((line = br.readLine()) != null) {
			String trimmed = line.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			double[] numbers = parseRow(trimmed, columns + 1);
			if (numbers == null) {
				if (label != null) {
					firstLabel = false;
				}
				label = trimmed;
				row = 0;
				for (Map<String, List<Double>> dataset : values) {
					dataset.put(label, new ArrayList<Double>());
				}
				continue;
			}
			if (label == null) {
				throw new IOException("Data line before the first series label: " + trimmed);
			}
			if (firstLabel) {
				xValues.add(numbers[0]);
			}
			else if (row >= xValues.size()) {
				logger.warn("Series {} has more rows than x values; extra rows ignored", label);
				continue;
			}
			for (int c = 0; c < columns; c++) {
				values.get(c).get(label).add(numbers[c + 1]);
			}
			row++;
		}
		if (label == null) {
			throw new IOException("No result data found");
		}
		double[] x = toArray(xValues, xValues.size());
		AnalysisXYResult result = null;
		for (int c = 0; c < columns; c++) {
			Map<String, double[]> data = new LinkedHashMap<>();
			for (Map.Entry<String, List<Double>> e : values.get(c).entrySet()) {
				data.put(e.getKey(), toArray(e.getValue(), x.length));
			}
			if (result == null) {
				result = new AnalysisXYResult(data, x, xAxisLabel, yAxisLabels[c], suffix, title);
			}
			else {
				result.addDataset(data, yAxisLabels[c]);
			}
		}
		// series without any value in a data set are not offered there
		for (String yAxisLabel : result.getYAxisLabels()) {
			Set<String> selection = result.m_selection.get(yAxisLabel);
			for (Map.Entry<String, double[]> e : result.getYLabelData(yAxisLabel).entrySet()) {
				if (isAllNaN(e.getValue())) {
					selection.remove(e.getKey());
				}
			}
		}
		return result;
	}

	/** @return the values of a data row, or null when the line is a label */
	private static double[] parseRow(String line, int expected) {
		String[] tokens = line.split("\\s+");
		if (tokens.length != expected) {
			return null;
		}
		double[] numbers = new double[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			try {
				numbers[i] = Util.parseDouble(tokens[i]);
			}
			catch (NumberFormatException nfe) {
				return null;
			}
		}
		return numbers;
	}

	private static double[] toArray(List<Double> list, int length) {
		double[] array = new double[length];
		Arrays.fill(array, Double.NaN);
		for (int i = 0; i < Math.min(length, list.size()); i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	private static boolean isAllNaN(double[] data) {
		for (double d : data) {
			if (!Double.isNaN(d)) {
				return false;
			}
		}
		return true;
	}

	/** @return the x values */
	public double[] getXData() {
		return m_xData;
	}

	/** @return the x axis label */
	public String getXAxisLabel() {
		return m_xAxisLabel;
	}

	/** @return the y axis labels of the data sets, in the order they were added */
	public List<String> getYAxisLabels() {
		return new ArrayList<>(m_datasets.keySet());
	}

	/** @return the series of the first data set (series label to y values) */
	public Map<String, double[]> getYData() {
		return getYLabelData();
	}

	/** @return the series of the first data set (series label to y values) */
	public Map<String, double[]> getYLabelData() {
		if (m_datasets.isEmpty()) {
			return Collections.emptyMap();
		}
		return m_datasets.values().iterator().next();
	}

	/**
	 * @param yAxisLabel the y axis label of a data set
	 * @return its series (series label to y values); empty for an unknown label
	 */
	public Map<String, double[]> getYLabelData(String yAxisLabel) {
		Map<String, double[]> data = m_datasets.get(yAxisLabel);
		return data == null ? Collections.<String, double[]> emptyMap() : data;
	}

	/**
	 * Selects or deselects a series of a data set for plotting.
	 * 
	 * @param label the series label
	 * @param yAxisLabel the y axis label of the data set
	 * @param selected true to select
	 */
	public void select(String label, String yAxisLabel, boolean selected) {
		Set<String> selection = m_selection.get(yAxisLabel);
		if (selection == null) {
			return;
		}
		if (selected && getYLabelData(yAxisLabel).containsKey(label)) {
			selection.add(label);
		}
		else if (!selected) {
			selection.remove(label);
		}
	}

	/**
	 * @param yAxisLabel the y axis label of a data set
	 * @return the labels of its selected series (live set)
	 */
	public Set<String> getSelection(String yAxisLabel) {
		Set<String> selection = m_selection.get(yAxisLabel);
		return selection == null ? Collections.<String> emptySet() : selection;
	}

	/** @return the suffix of the result file, without the dot */
	public String getResultFileExtension() {
		return m_suffix;
	}

	/** @return the title (the name of the analysis) */
	public String getTitle() {
		return m_title;
	}

	/**
	 * Two results match when they come from the same kind of analysis and can share a chart: same
	 * title, file suffix and axis labels.
	 * 
	 * @param other the other result
	 * @return true when they match
	 */
	public boolean isMatching(AnalysisXYResult other) {
		if (other == null) {
			return false;
		}
		return equal(m_title, other.m_title) && equal(m_suffix, other.m_suffix) && equal(m_xAxisLabel, other.m_xAxisLabel)
				&& getYAxisLabels().equals(other.getYAxisLabels());
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
