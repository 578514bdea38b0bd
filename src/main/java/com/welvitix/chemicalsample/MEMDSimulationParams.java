package com.welvitix.chemicalsample;

import java.io.Serializable;

/**
 * The simulation parameters of an MD-ME run: interaction cut-off, constraint method and its
 * convergence limits, potential table interval, long-range correction, shifted force and the
 * Ewald summation. A sample keeps them in its {@link MEMDSimulationParamsPart}.
 */
public class MEMDSimulationParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The largest cut-off distance (angstrom) the defaults use; a cell may limit it further. */
	public static final double MAX_CUTOFF = 12.0;

	private double m_cutOff = 10.0;
	private String m_method = "SHAKE";
	private double m_latticeCoordsConv = 1.0E-8;
	private int m_latticeCoordsMaxIter = 100;
	private double m_metricTensorConv = 1.0E-8;
	private int m_metricTensorMaxIter = 100;
	private double m_tableInterval = 0.01;
	private boolean m_longRangeCorr = false;
	private double m_longRangeCorrCutoff = 10.0;
	private boolean m_applyDepend = false;
	private boolean m_shiftedForce = false;
	private boolean m_ewaldSumm = true;
	private double m_fourierSpaceCutoff = 7.0;
	private double m_scalingFactor = 1.0;

	/** Makes the default parameters. */
	public MEMDSimulationParams() {
	}

	/**
	 * @param cutOff the cut-off distance of the interactions (angstrom)
	 * @param method the constraint method, SHAKE or MATRIX
	 * @param latticeCoordsConv the convergence criterion of the lattice coordinates
	 * @param latticeCoordsMaxIter the iteration limit of the lattice coordinates
	 * @param metricTensorConv the convergence criterion of the metric tensor
	 * @param metricTensorMaxIter the iteration limit of the metric tensor
	 * @param tableInterval the interval of the potential tables (angstrom)
	 * @param longRangeCorr true when the long-range correction is applied
	 * @param longRangeCorrCutoff the cut-off radius of the long-range correction (angstrom)
	 * @param applyDepend true when the long-range correction depends on the density
	 * @param shiftedForce true when the shifted-force potential is used
	 * @param ewaldSumm true when the Ewald summation is used
	 * @param fourierSpaceCutoff the Fourier-space cut-off of the Ewald summation
	 * @param scalingFactor the scaling factor of the Ewald convergence acceleration
	 */
	public MEMDSimulationParams(double cutOff, String method, double latticeCoordsConv, int latticeCoordsMaxIter, double metricTensorConv, int metricTensorMaxIter, double tableInterval, boolean longRangeCorr, double longRangeCorrCutoff, boolean applyDepend, boolean shiftedForce, boolean ewaldSumm, double fourierSpaceCutoff, double scalingFactor) {
		m_cutOff = cutOff;
		m_method = method;
		m_latticeCoordsConv = latticeCoordsConv;
		m_latticeCoordsMaxIter = latticeCoordsMaxIter;
		m_metricTensorConv = metricTensorConv;
		m_metricTensorMaxIter = metricTensorMaxIter;
		m_tableInterval = tableInterval;
		m_longRangeCorr = longRangeCorr;
		m_longRangeCorrCutoff = longRangeCorrCutoff;
		m_applyDepend = applyDepend;
		m_shiftedForce = shiftedForce;
		m_ewaldSumm = ewaldSumm;
		m_fourierSpaceCutoff = fourierSpaceCutoff;
		m_scalingFactor = scalingFactor;
	}

	/** @return the cut-off distance of the interactions (angstrom) */
	public double getCutOff() {
		return m_cutOff;
	}

	/** @param cutOff the cut-off distance of the interactions (angstrom) */
	public void setCutOff(double cutOff) {
		m_cutOff = cutOff;
	}

	/** @return the constraint method, SHAKE or MATRIX */
	public String getMethod() {
		return m_method;
	}

	/** @param method the constraint method, SHAKE or MATRIX */
	public void setMethod(String method) {
		m_method = method;
	}

	/** @return the convergence criterion of the lattice coordinates */
	public double getLatticeCoordsConv() {
		return m_latticeCoordsConv;
	}

	/** @param latticeCoordsConv the convergence criterion of the lattice coordinates */
	public void setLatticeCoordsConv(double latticeCoordsConv) {
		m_latticeCoordsConv = latticeCoordsConv;
	}

	/** @return the iteration limit of the lattice coordinates */
	public int getLatticeCoordsMaxIter() {
		return m_latticeCoordsMaxIter;
	}

	/** @param latticeCoordsMaxIter the iteration limit of the lattice coordinates */
	public void setLatticeCoordsMaxIter(int latticeCoordsMaxIter) {
		m_latticeCoordsMaxIter = latticeCoordsMaxIter;
	}

	/** @return the convergence criterion of the metric tensor */
	public double getMetricTensorConv() {
		return m_metricTensorConv;
	}

	/** @param metricTensorConv the convergence criterion of the metric tensor */
	public void setMetricTensorConv(double metricTensorConv) {
		m_metricTensorConv = metricTensorConv;
	}

	/** @return the iteration limit of the metric tensor */
	public int getMetricTensorMaxIter() {
		return m_metricTensorMaxIter;
	}

	/** @param metricTensorMaxIter the iteration limit of the metric tensor */
	public void setMetricTensorMaxIter(int metricTensorMaxIter) {
		m_metricTensorMaxIter = metricTensorMaxIter;
	}

	/** @return the interval of the potential tables (angstrom) */
	public double getTableInterval() {
		return m_tableInterval;
	}

	/** @param tableInterval the interval of the potential tables (angstrom) */
	public void setTableInterval(double tableInterval) {
		m_tableInterval = tableInterval;
	}

	/** @return true when the long-range correction is applied */
	public boolean isLongRangeCorr() {
		return m_longRangeCorr;
	}

	/** @param longRangeCorr true when the long-range correction is applied */
	public void setLongRangeCorr(boolean longRangeCorr) {
		m_longRangeCorr = longRangeCorr;
	}

	/** @return the cut-off radius of the long-range correction (angstrom) */
	public double getLongRangeCorrCutoff() {
		return m_longRangeCorrCutoff;
	}

	/** @param longRangeCorrCutoff the cut-off radius of the long-range correction (angstrom) */
	public void setLongRangeCorrCutoff(double longRangeCorrCutoff) {
		m_longRangeCorrCutoff = longRangeCorrCutoff;
	}

	/** @return true when the long-range correction depends on the density */
	public boolean isApplyDepend() {
		return m_applyDepend;
	}

	/** @param applyDepend true when the long-range correction depends on the density */
	public void setApplyDepend(boolean applyDepend) {
		m_applyDepend = applyDepend;
	}

	/** @return true when the shifted-force potential is used */
	public boolean isShiftedForce() {
		return m_shiftedForce;
	}

	/** @param shiftedForce true when the shifted-force potential is used */
	public void setShiftedForce(boolean shiftedForce) {
		m_shiftedForce = shiftedForce;
	}

	/** @return true when the Ewald summation is used */
	public boolean isEwaldSumm() {
		return m_ewaldSumm;
	}

	/** @param ewaldSumm true when the Ewald summation is used */
	public void setEwaldSumm(boolean ewaldSumm) {
		m_ewaldSumm = ewaldSumm;
	}

	/** @return the Fourier-space cut-off of the Ewald summation */
	public double getFourierSpaceCutoff() {
		return m_fourierSpaceCutoff;
	}

	/** @param fourierSpaceCutoff the Fourier-space cut-off of the Ewald summation */
	public void setFourierSpaceCutoff(double fourierSpaceCutoff) {
		m_fourierSpaceCutoff = fourierSpaceCutoff;
	}

	/** @return the scaling factor of the Ewald convergence acceleration */
	public double getScalingFactor() {
		return m_scalingFactor;
	}

	/** @param scalingFactor the scaling factor of the Ewald convergence acceleration */
	public void setScalingFactor(double scalingFactor) {
		m_scalingFactor = scalingFactor;
	}

	@Override
	public String toString() {
		return "MEMDSimulationParams[cutoff=" + m_cutOff + ", " + m_method + ", ewald=" + m_ewaldSumm + "]";
	}
}
