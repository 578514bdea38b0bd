package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Display settings of geometry labels: visible, show value, show lock state, and colour source
 * (0 label colour, 1 text colour). The text form "visible,value,lockState,colorLabelWith" is
 * kept in the preferences.
 */
public class GeometryLabelAttributes {

	private boolean m_visible = true;
	private int m_value = 1;
	private int m_lockState = 1;
	private int m_colorLabelWith;

	/** Makes the defaults. */
	public GeometryLabelAttributes() {
	}

	/** @param other attributes to copy */
	public GeometryLabelAttributes(GeometryLabelAttributes other) {
		m_visible = other.m_visible;
		m_value = other.m_value;
		m_lockState = other.m_lockState;
		m_colorLabelWith = other.m_colorLabelWith;
	}

	/** @param text the text form (defaults for a null or malformed text) */
	public GeometryLabelAttributes(String text) {
		if (text == null) {
			return;
		}
		String[] f = text.split(",");
		try {
			if (f.length >= 4) {
				m_visible = Boolean.parseBoolean(f[0].trim());
				m_value = Integer.parseInt(f[1].trim());
				m_lockState = Integer.parseInt(f[2].trim());
				m_colorLabelWith = Integer.parseInt(f[3].trim());
			}
		} catch (NumberFormatException e) {
			// keep the defaults
		}
	}

	/** @return true when labels are shown */
	public boolean isVisible() {
		return m_visible;
	}

	/** @param visible show labels */
	public void setIsVisible(boolean visible) {
		m_visible = visible;
	}

	/** @return 1 when values are shown */
	public int getDisplayValue() {
		return m_value;
	}

	/** @param value 1 to show values */
	public void setValue(int value) {
		m_value = value;
	}

	/** @return 1 when lock states are shown */
	public int getDisplayLockState() {
		return m_lockState;
	}

	/** @param lockState 1 to show lock states */
	public void setLockState(int lockState) {
		m_lockState = lockState;
	}

	/** @return 0 to colour by label colour, 1 by text colour */
	public int getColorLabelWith() {
		return m_colorLabelWith;
	}

	/** @param c 0 label colour, 1 text colour */
	public void setColorLabelWith(int c) {
		m_colorLabelWith = c;
	}

	/**
	 * Stores these attributes as the label attributes of a window.
	 * @param cs the sample
	 * @param window the window
	 */
	public void setInChemicalSample(ChemicalSample cs, PartRef window) {
		cs.setGeomLabelAttributes(window, new GeometryLabelAttributes(this));
		cs.setVertexRegenerationNeeded();
	}

	@Override
	public String toString() {
		return m_visible + "," + m_value + "," + m_lockState + "," + m_colorLabelWith;
	}
}
