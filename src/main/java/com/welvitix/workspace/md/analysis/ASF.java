package com.welvitix.workspace.md.analysis;

/**
 * Atomic scattering factor built from four Gaussian terms and a constant.
 */
public class ASF {
	/**
	 * The arrays are parallel: amplitudes[k] pairs with decayFactors[k] for k = 0..3.
	 */
	private double[] amplitudes = new double[4];
	private double[] decayFactors;
	private double constant;

	/**
	 * Create an instance
	 * 
	 * @param ai
	 *            the first amplitude
	 * @param bi
	 *            the second amplitude
	 * @param ci
	 *            the third amplitude
	 * @param di
	 *            the fourth amplitude
	 * @param ei
	 *            the first decay factor
	 * @param fi
	 *            the second decay factor
	 * @param gi
	 *            the third decay factor
	 * @param hi
	 *            the fourth decay factor
	 * @param constant
	 *            the constant term
	 */
	public ASF(double ai, double bi, double ci, double di, double ei, double fi,
			double gi, double hi, double constant) {
		this.amplitudes[0] = ai;
		this.amplitudes[1] = bi;
		this.amplitudes[2] = ci;
		this.amplitudes[3] = di;
		decayFactors = new double[4];
		this.decayFactors[0] = ei;
		this.decayFactors[1] = fi;
		this.decayFactors[2] = gi;
		this.decayFactors[3] = hi;
		this.constant = constant;
	}

	/**
	 * Gets the atomic scattering factor.
	 * 
	 * @param s
	 *            the scattering parameter
	 * @return the atomic scattering factor
	 */
	public double getASF(double s) {
		// f(s) is the sum of a_k * exp(-b_k * s^2) plus the constant. At s = 0 every exponential
		// is 1, so amplitudes 1, 2, 3, 4 with constant 0.5 give 10.5. A larger decay factor makes
		// its term fall off faster.
		return amplitudes[0] * Math.exp(-decayFactors[0] * s * s)
				+ amplitudes[1] * Math.exp(-decayFactors[1] * s * s)
				+ amplitudes[2] * Math.exp(-decayFactors[2] * s * s)
				+ amplitudes[3] * Math.exp(-decayFactors[3] * s * s) + constant;
	}
}
