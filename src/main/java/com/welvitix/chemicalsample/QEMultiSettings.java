package com.welvitix.chemicalsample;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import com.welvitix.KnownProcedures;

/**
 * The Quantum ESPRESSO settings of a sample: one {@link QESettings} per calculation type, and
 * the calculation type chosen last. Settings of a type that has none yet are made (with the
 * type's defaults) when they are first asked for.
 */
public class QEMultiSettings implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private EnumMap<KnownProcedures.QECalcType, QESettings> m_settings = new EnumMap<>(KnownProcedures.QECalcType.class);
	private KnownProcedures.QECalcType m_recentCalcType;

	/**
	 * @param recentCalcType the calculation type chosen last (it gets default settings)
	 */
	public QEMultiSettings(KnownProcedures.QECalcType recentCalcType) {
		this(recentCalcType, new QESettings(recentCalcType));
	}

	/**
	 * @param recentCalcType the calculation type chosen last
	 * @param settings its settings
	 */
	public QEMultiSettings(KnownProcedures.QECalcType recentCalcType, QESettings settings) {
		m_recentCalcType = recentCalcType;
		if (recentCalcType != null) {
			m_settings.put(recentCalcType, settings != null ? settings : new QESettings(recentCalcType));
		}
	}

	/** @return the calculation type chosen last */
	public KnownProcedures.QECalcType getRecentCalcType() {
		return m_recentCalcType;
	}

	/**
	 * @param calcType a calculation type
	 * @return its settings (made with the defaults, and kept, when it had none)
	 */
	public QESettings getSettings(KnownProcedures.QECalcType calcType) {
		if (calcType == null) {
			return null;
		}
		return m_settings.computeIfAbsent(calcType, QESettings::new);
	}

	/**
	 * @param calcType a calculation type
	 * @return true when settings of the type are held (set, or asked for before)
	 */
	public boolean hasSettings(KnownProcedures.QECalcType calcType) {
		return m_settings.containsKey(calcType);
	}

	/**
	 * @param calcType a calculation type
	 * @param settings its settings; null removes them
	 */
	public void setSettings(KnownProcedures.QECalcType calcType, QESettings settings) {
		if (settings == null) {
			m_settings.remove(calcType);
		} else {
			m_settings.put(calcType, settings);
		}
	}

	/** @return a deep copy */
	@Override
	public Object clone() throws CloneNotSupportedException {
		QEMultiSettings c = (QEMultiSettings) super.clone();
		c.m_settings = new EnumMap<>(KnownProcedures.QECalcType.class);
		for (Map.Entry<KnownProcedures.QECalcType, QESettings> e : m_settings.entrySet()) {
			c.m_settings.put(e.getKey(), e.getValue().clone());
		}
		return c;
	}

	@Override
	public String toString() {
		return "QEMultiSettings[recent " + m_recentCalcType + ", " + m_settings.keySet() + "]";
	}
}
