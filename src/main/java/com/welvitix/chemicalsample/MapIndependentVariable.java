package com.welvitix.chemicalsample;

import com.welvitix.ResourceManager;

/**
 * An axis of a map: an independent variable sampled at evenly spaced ticks from a beginning
 * value to an ending value (time, a scanned coordinate, pose number...).
 */
public class MapIndependentVariable {

	private final String m_name;
	private final String m_unit;
	private final double m_beginningValue;
	private final double m_endingValue;
	private final int m_tickCount;
	private final boolean m_listOfMinima;

	/**
	 * @param name the variable name
	 * @param unit the unit name ("noUnit" when none)
	 * @param beginningValue the value of the first tick
	 * @param tickCount the number of ticks
	 * @param endingValue the value of the last tick
	 * @param listOfMinima true when the ticks enumerate located minima rather than a scan
	 */
	public MapIndependentVariable(String name, String unit, double beginningValue, int tickCount, int endingValue,
			boolean listOfMinima) {
		this(name, unit, beginningValue, tickCount, (double) endingValue, listOfMinima);
	}

	/**
	 * @param name the variable name
	 * @param unit the unit name
	 * @param beginningValue the value of the first tick
	 * @param tickCount the number of ticks
	 * @param endingValue the value of the last tick
	 * @param listOfMinima true when the ticks enumerate located minima
	 */
	public MapIndependentVariable(String name, String unit, double beginningValue, int tickCount, double endingValue,
			boolean listOfMinima) {
		m_name = name;
		m_unit = unit;
		m_beginningValue = beginningValue;
		m_tickCount = Math.max(tickCount, 0);
		m_endingValue = endingValue;
		m_listOfMinima = listOfMinima;
	}

	/** @return the number of ticks */
	public int getTickCount() {
		return m_tickCount;
	}

	/** @return the value of the first tick */
	public double getBeginningValue() {
		return m_beginningValue;
	}

	/** @return the value of the last tick */
	public double getEndingValue() {
		return m_endingValue;
	}

	/** @return the distance between two ticks (0 for a single tick) */
	public double getStepSize() {
		return m_tickCount > 1 ? (m_endingValue - m_beginningValue) / (m_tickCount - 1) : 0.0;
	}

	/**
	 * @param tick a tick index
	 * @return the value at that tick
	 */
	public double getValueOfTick(int tick) {
		return m_beginningValue + tick * getStepSize();
	}

	/**
	 * @param tick a tick index
	 * @return the value at that tick
	 */
	public double getValueOfTick(Integer tick) {
		return getValueOfTick(tick.intValue());
	}

	/**
	 * @param value a value on the axis
	 * @return the index of the nearest tick, clamped to the axis
	 */
	public int getTick(double value) {
		double step = getStepSize();
		if (step == 0.0) {
			return 0;
		}
		int tick = (int) Math.round((value - m_beginningValue) / step);
		return Math.max(0, Math.min(m_tickCount - 1, tick));
	}

	/**
	 * @param value a value on the axis
	 * @return the index of the nearest tick
	 */
	public int getTick(float value) {
		return getTick((double) value);
	}

	/** @return true when every tick value is a whole number */
	public boolean isInteger() {
		double step = getStepSize();
		return m_beginningValue == Math.rint(m_beginningValue) && step == Math.rint(step);
	}

	/** @return true when the ticks enumerate minima */
	public boolean isListOfMinima() {
		return m_listOfMinima;
	}

	/** @return the variable name as stored */
	public String getVariableName() {
		return m_name;
	}

	/** @return the variable name for display */
	public String getVariableDisplayName() {
		return ResourceManager.getResource(m_name);
	}

	/** @return the unit as stored */
	public String getVariableUnit() {
		return m_unit;
	}

	/** @return the unit for display (empty when the variable has no unit) */
	public String getVariableDisplayUnit() {
		if (m_unit == null || m_unit.equalsIgnoreCase("noUnit") || m_unit.equalsIgnoreCase("noUnits")) {
			return "";
		}
		return ResourceManager.getResource(m_unit);
	}

	@Override
	public String toString() {
		String unit = getVariableDisplayUnit();
		return unit.isEmpty() ? getVariableDisplayName() : getVariableDisplayName() + " (" + unit + ")";
	}
}
