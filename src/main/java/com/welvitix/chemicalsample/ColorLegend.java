package com.welvitix.chemicalsample;

import java.awt.Color;

/**
 * A colour legend of an MD display: what is coloured (the source), the quantity, the number of
 * colour steps, the hue range and the value range (automatic or fixed), and which quantity the
 * range comes from.
 */
public class ColorLegend {

	/** What a legend colours. */
	public enum Source {
		/** Atoms coloured by a property. */
		ATOMICPROPERTIES,
		/** Velocity vectors. */
		VELOCITYVECTORS
	}

	/** How the value range is found. */
	public enum RangeType {
		/** From the values shown. */
		AUTO,
		/** Given by the user. */
		FIXED
	}

	private final Source m_source;
	private final String m_name;
	private final int m_steps;
	private final float m_hueStart;
	private final float m_hueEnd;
	private final RangeType m_rangeType;
	private double m_lowLimit;
	private double m_highLimit;
	private final int m_rangeFrom;
	private final boolean m_hideOutOfRange;

	/**
	 * An automatic-range legend.
	 * @param source what is coloured
	 * @param name the quantity
	 * @param steps the number of colours
	 * @param hueStart hue of the low end (0..1)
	 * @param hueEnd hue of the high end (0..1)
	 * @param rangeFrom the colouring code the values come from
	 */
	public ColorLegend(Source source, String name, int steps, float hueStart, float hueEnd, int rangeFrom) {
		this(source, name, steps, hueStart, hueEnd, RangeType.AUTO, 0.0, 1.0, rangeFrom, false);
	}

	/**
	 * A fixed-range legend.
	 * @param source what is coloured
	 * @param name the quantity
	 * @param steps the number of colours
	 * @param hueStart hue of the low end
	 * @param hueEnd hue of the high end
	 * @param lowLimit low end of the range
	 * @param highLimit high end of the range
	 * @param rangeFrom the colouring code the values come from
	 * @param hideOutOfRange true to hide objects outside the range
	 */
	public ColorLegend(Source source, String name, int steps, float hueStart, float hueEnd, double lowLimit,
			double highLimit, int rangeFrom, boolean hideOutOfRange) {
		this(source, name, steps, hueStart, hueEnd, RangeType.FIXED, lowLimit, highLimit, rangeFrom, hideOutOfRange);
	}

	ColorLegend(Source source, String name, int steps, float hueStart, float hueEnd, RangeType type, double low,
			double high, int rangeFrom, boolean hide) {
		m_source = source;
		m_name = name;
		m_steps = Math.max(1, steps);
		m_hueStart = hueStart;
		m_hueEnd = hueEnd;
		m_rangeType = type;
		m_lowLimit = low;
		m_highLimit = high;
		m_rangeFrom = rangeFrom;
		m_hideOutOfRange = hide;
	}

	/** @return what is coloured */
	public Source getSource() {
		return m_source;
	}

	/** @return the quantity name */
	public String getName() {
		return m_name;
	}

	/** @return the number of colours */
	public int getSteps() {
		return m_steps;
	}

	/** @return hue of the low end */
	public float getHueStart() {
		return m_hueStart;
	}

	/** @return hue of the high end */
	public float getHueEnd() {
		return m_hueEnd;
	}

	/** @return automatic or fixed range */
	public RangeType getRangeType() {
		return m_rangeType;
	}

	/** @return low end of the range */
	public double getLowLimit() {
		return m_lowLimit;
	}

	/** @return high end of the range */
	public double getHighLimit() {
		return m_highLimit;
	}

	/**
	 * Sets the range found from the values (automatic legends).
	 * @param low low end
	 * @param high high end
	 */
	public void setAutoRange(double low, double high) {
		if (m_rangeType == RangeType.AUTO) {
			m_lowLimit = low;
			m_highLimit = high;
		}
	}

	/** @return the colouring code the values come from */
	public int getRangeFrom() {
		return m_rangeFrom;
	}

	/** @return true when objects outside the range are hidden */
	public boolean isHideOutOfRange() {
		return m_hideOutOfRange;
	}

	/**
	 * @param value a value
	 * @return true when it is inside the range
	 */
	public boolean isInRange(double value) {
		return value >= Math.min(m_lowLimit, m_highLimit) && value <= Math.max(m_lowLimit, m_highLimit);
	}

	/**
	 * @param step a colour step 0..steps-1
	 * @return its colour (hue interpolated from the low to the high end)
	 */
	public Color getStepColor(int step) {
		float t = m_steps == 1 ? 0f : (float) step / (m_steps - 1);
		return Color.getHSBColor(m_hueStart + t * (m_hueEnd - m_hueStart), 1f, 1f);
	}

	/**
	 * @param value a value
	 * @return the colour of its step (values outside the range take the end colours)
	 */
	public Color getColor(double value) {
		double span = m_highLimit - m_lowLimit;
		double t = span == 0 ? 0 : (value - m_lowLimit) / span;
		int step = (int) Math.floor(Math.max(0, Math.min(0.999999, t)) * m_steps);
		return getStepColor(step);
	}
}
