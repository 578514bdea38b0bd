package com.welvitix.jfreeproxy;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

/**
 * The look of a scatter plot that is saved with it: the headings of the x and y columns (legend
 * entries), the axis titles, the fonts and the colours of the series. Stored as a
 * "ScatterPlotSettings" child of the scatter plot element.
 */
public class ScatterPlotSettings {

	private static final Logger logger = LogManager.getLogger(ScatterPlotSettings.class);

	/** name of the element holding the settings */
	static final String ELEMENT_NAME = "ScatterPlotSettings";

	private static final Font DEFAULT_TITLE_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 18);

	private static final Font DEFAULT_LABEL_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	private static final Font DEFAULT_TICK_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

	private static final Font DEFAULT_LEGEND_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	private final String m_xHeading;

	private final String[] m_yHeadings;

	private String m_xAxisTitle;

	private String m_yAxisTitle;

	private Font m_titleFont = DEFAULT_TITLE_FONT;

	private Font m_axisLabelFont = DEFAULT_LABEL_FONT;

	private Font m_tickLabelFont = DEFAULT_TICK_FONT;

	private Font m_legendFont = DEFAULT_LEGEND_FONT;

	private Color[] m_seriesColors;

	/**
	 * Default settings for the given columns.
	 * 
	 * @param xHeading the heading of the x column
	 * @param yHeadings the headings of the y columns
	 */
	public ScatterPlotSettings(String xHeading, String[] yHeadings) {
		m_xHeading = xHeading;
		m_yHeadings = yHeadings == null ? new String[0] : yHeadings.clone();
		m_seriesColors = new Color[m_yHeadings.length];
		for (int i = 0; i < m_seriesColors.length; i++) {
			m_seriesColors[i] = ScatterPlotBase.getItemColor(i);
		}
	}

	/**
	 * Settings for the given columns, read from a saved scatter plot element (defaults for what it
	 * does not hold).
	 * 
	 * @param xHeading the heading of the x column
	 * @param yHeadings the headings of the y columns
	 * @param content the scatter plot element
	 */
	public ScatterPlotSettings(String xHeading, String[] yHeadings, Element content) {
		this(xHeading, yHeadings);
		Element element = content == null ? null : content.element(ELEMENT_NAME);
		if (element == null) {
			return;
		}
		m_xAxisTitle = element.attributeValue("xAxisTitle");
		m_yAxisTitle = element.attributeValue("yAxisTitle");
		m_titleFont = decodeFont(element.attributeValue("titleFont"), m_titleFont);
		m_axisLabelFont = decodeFont(element.attributeValue("axisLabelFont"), m_axisLabelFont);
		m_tickLabelFont = decodeFont(element.attributeValue("tickLabelFont"), m_tickLabelFont);
		m_legendFont = decodeFont(element.attributeValue("legendFont"), m_legendFont);
		String colors = element.attributeValue("seriesColors");
		if (colors != null && !colors.trim().isEmpty()) {
			String[] tokens = colors.trim().split("\\s+");
			for (int i = 0; i < Math.min(tokens.length, m_seriesColors.length); i++) {
				try {
					m_seriesColors[i] = new Color((int) Long.parseLong(tokens[i], 16), true);
				}
				catch (NumberFormatException nfe) {
					logger.warn("Invalid series colour {}", tokens[i]);
				}
			}
		}
	}

	/**
	 * Adds the settings to a scatter plot element, replacing any stored before.
	 * 
	 * @param parent the scatter plot element
	 */
	public void store(Element parent) {
		Element old = parent.element(ELEMENT_NAME);
		if (old != null) {
			parent.remove(old);
		}
		Element element = parent.addElement(ELEMENT_NAME);
		if (m_xAxisTitle != null) {
			element.addAttribute("xAxisTitle", m_xAxisTitle);
		}
		if (m_yAxisTitle != null) {
			element.addAttribute("yAxisTitle", m_yAxisTitle);
		}
		element.addAttribute("titleFont", encodeFont(m_titleFont));
		element.addAttribute("axisLabelFont", encodeFont(m_axisLabelFont));
		element.addAttribute("tickLabelFont", encodeFont(m_tickLabelFont));
		element.addAttribute("legendFont", encodeFont(m_legendFont));
		StringBuilder colors = new StringBuilder();
		for (Color c : m_seriesColors) {
			if (colors.length() > 0) {
				colors.append(' ');
			}
			colors.append(Integer.toHexString(c.getRGB()));
		}
		element.addAttribute("seriesColors", colors.toString());
	}

	private static String encodeFont(Font font) {
		String style;
		switch (font.getStyle()) {
			case Font.BOLD:
				style = "BOLD";
				break;
			case Font.ITALIC:
				style = "ITALIC";
				break;
			case Font.BOLD | Font.ITALIC:
				style = "BOLDITALIC";
				break;
			default:
				style = "PLAIN";
		}
		return font.getName() + "-" + style + "-" + font.getSize();
	}

	private static Font decodeFont(String text, Font defaultFont) {
		if (text == null || text.trim().isEmpty()) {
			return defaultFont;
		}
		return Font.decode(text);
	}

	/** @return the heading of the x column */
	public String getXHeading() {
		return m_xHeading;
	}

	/** @return the headings of the y columns */
	public String[] getYHeadings() {
		return m_yHeadings.clone();
	}

	/** @return the stored x axis title, or null for the default */
	public String getXAxisTitle() {
		return m_xAxisTitle;
	}

	/** @param title the x axis title, or null for the default */
	public void setXAxisTitle(String title) {
		m_xAxisTitle = title;
	}

	/** @return the stored y axis title, or null for the default */
	public String getYAxisTitle() {
		return m_yAxisTitle;
	}

	/** @param title the y axis title, or null for the default */
	public void setYAxisTitle(String title) {
		m_yAxisTitle = title;
	}

	/** @return the font of the title */
	public Font getTitleFont() {
		return m_titleFont;
	}

	/** @param font the font of the title */
	public void setTitleFont(Font font) {
		if (font != null) {
			m_titleFont = font;
		}
	}

	/** @return the font of the axis titles */
	public Font getAxisLabelFont() {
		return m_axisLabelFont;
	}

	/** @param font the font of the axis titles */
	public void setAxisLabelFont(Font font) {
		if (font != null) {
			m_axisLabelFont = font;
		}
	}

	/** @return the font of the tick labels */
	public Font getTickLabelFont() {
		return m_tickLabelFont;
	}

	/** @param font the font of the tick labels */
	public void setTickLabelFont(Font font) {
		if (font != null) {
			m_tickLabelFont = font;
		}
	}

	/** @return the font of the legend */
	public Font getLegendFont() {
		return m_legendFont;
	}

	/** @param font the font of the legend */
	public void setLegendFont(Font font) {
		if (font != null) {
			m_legendFont = font;
		}
	}

	/**
	 * @param series the index of a y column
	 * @return the colour of its points
	 */
	public Color getSeriesColor(int series) {
		return series < m_seriesColors.length ? m_seriesColors[series] : ScatterPlotBase.getItemColor(series);
	}

	/**
	 * @param series the index of a y column
	 * @param color the colour of its points
	 */
	public void setSeriesColor(int series, Color color) {
		if (series >= m_seriesColors.length) {
			m_seriesColors = Arrays.copyOf(m_seriesColors, series + 1);
			for (int i = 0; i < m_seriesColors.length; i++) {
				if (m_seriesColors[i] == null) {
					m_seriesColors[i] = ScatterPlotBase.getItemColor(i);
				}
			}
		}
		if (color != null) {
			m_seriesColors[series] = color;
		}
	}
}
