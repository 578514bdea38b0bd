package com.welvitix.chemicalsample;

import java.util.Arrays;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The periodic cell table: at most one row, holding the sample's MD box (lengths, angles,
 * origin), and the fraction of the cell whose content is shown.
 */
public class MDBoxPart extends SamplePart {

	private static final String LENGTHS = "BoxLengths";
	private static final String ANGLES = "BoxAngles";
	private static final String ORIGIN = "BoxOrigin";

	/** The part of the cell shown, as low and high percentages along a, b and c. */
	public static class RestrictedVisibility implements Cloneable {
		private int[] m_low = { 0, 0, 0 };
		private int[] m_high = { 100, 100, 100 };

		private static int index(MDBox.Param p) {
			switch (p) {
			case A:
				return 0;
			case B:
				return 1;
			case C:
				return 2;
			default:
				throw new IllegalArgumentException("Only A, B and C have visibility limits: " + p);
			}
		}

		/** @param p A, B or C @return the low limit in percent */
		public int getLowLimit(MDBox.Param p) {
			return m_low[index(p)];
		}

		/** @param p A, B or C @return the high limit in percent */
		public int getHighLimit(MDBox.Param p) {
			return m_high[index(p)];
		}

		/** @param p A, B or C @param percent the low limit in percent */
		public void setLowLimit(MDBox.Param p, int percent) {
			m_low[index(p)] = percent;
		}

		/** @param p A, B or C @param percent the high limit in percent */
		public void setHighLimit(MDBox.Param p, int percent) {
			m_high[index(p)] = percent;
		}

		/** @return true when the whole cell is shown */
		public boolean isUnrestricted() {
			return Arrays.equals(m_low, new int[3]) && Arrays.equals(m_high, new int[] { 100, 100, 100 });
		}

		/**
		 * @param fractional a point in fractional coordinates
		 * @return true when the point is within the visible part
		 */
		public boolean isVisible(double[] fractional) {
			for (int i = 0; i < 3; i++) {
				double f = fractional[i] - Math.floor(fractional[i]);
				if (f * 100.0 < m_low[i] || f * 100.0 > m_high[i]) {
					return false;
				}
			}
			return true;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			RestrictedVisibility r = (RestrictedVisibility) super.clone();
			r.m_low = m_low.clone();
			r.m_high = m_high.clone();
			return r;
		}

		/** @param other other limits @return true when the limits are the same */
		public boolean equals(RestrictedVisibility other) {
			return other != null && Arrays.equals(m_low, other.m_low) && Arrays.equals(m_high, other.m_high);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof RestrictedVisibility && equals((RestrictedVisibility) o);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(m_low) * 31 + Arrays.hashCode(m_high);
		}
	}

	private RestrictedVisibility m_restrictedVisibility = new RestrictedVisibility();

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public MDBoxPart(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/** @return the box, or null when the sample has none */
	public MDBox getBox() {
		if (size() == 0) {
			return null;
		}
		PartRef ref = getPartRef(0);
		double[] l = WindowView.Columns.getDoubles(this, LENGTHS, ref);
		double[] a = WindowView.Columns.getDoubles(this, ANGLES, ref);
		double[] o = WindowView.Columns.getDoubles(this, ORIGIN, ref);
		if (l == null || l.length < 3) {
			return null;
		}
		if (a == null || a.length < 3) {
			a = new double[] { 90, 90, 90 };
		}
		return new MDBox(o == null || o.length < 3 ? new double[3] : o, true, l[0], l[1], l[2], a[0], a[1], a[2]);
	}

	/** @param box the new box; null removes the box */
	public void setBox(MDBox box) {
		if (box == null) {
			deleteAll();
			return;
		}
		PartRef ref = size() > 0 ? getPartRef(0) : addNewPart();
		WindowView.Columns.setDoubles(this, LENGTHS, ref, new double[] { box.getA(), box.getB(), box.getC() });
		WindowView.Columns.setDoubles(this, ANGLES, ref, new double[] { box.getAlpha(), box.getBeta(), box.getGamma() });
		WindowView.Columns.setDoubles(this, ORIGIN, ref, box.getOrigin(true));
		fireTableDataChanged();
	}

	/** @return the shown part of the cell (live) */
	public RestrictedVisibility getRestrictedVisibility() {
		return m_restrictedVisibility;
	}

	/** @param r the shown part of the cell */
	public void setRestrictionVisibility(RestrictedVisibility r) {
		m_restrictedVisibility = r != null ? r : new RestrictedVisibility();
	}

	@Override
	protected void copyExtraInto(SamplePart copy) {
		try {
			((MDBoxPart) copy).m_restrictedVisibility = (RestrictedVisibility) m_restrictedVisibility.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
