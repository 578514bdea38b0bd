package com.welvitix.chemicalsample;

/**
 * Physical properties of a simulated system, as computed from an MD trajectory (or, in a
 * subclass, targeted by a parameter optimization): density, isothermal compressibility, static
 * dielectric constant, shear viscosity, self-diffusion coefficients (x, y, z) and the cell
 * parameters. NaN (null for the self-diffusion coefficients) marks a property that is not
 * available; cell parameters are meaningful only when periodic boundary conditions were used.
 */
public class PhysicalProperties {

	/** The density (g/cm3) (NaN when not available). */
	protected double density = Double.NaN;
	/** The isothermal compressibility (1/atm) (NaN when not available). */
	protected double isothermalCompressibility = Double.NaN;
	/** The static dielectric constant (NaN when not available). */
	protected double staticDielectricConstant = Double.NaN;
	/** The shear viscosity (cP) (NaN when not available). */
	protected double shearViscosity = Double.NaN;
	/** The cell length a (angstrom) (NaN when not available). */
	protected double a = Double.NaN;
	/** The cell length b (angstrom) (NaN when not available). */
	protected double b = Double.NaN;
	/** The cell length c (angstrom) (NaN when not available). */
	protected double c = Double.NaN;
	/** The cell angle alpha (degrees) (NaN when not available). */
	protected double alpha = Double.NaN;
	/** The cell angle beta (degrees) (NaN when not available). */
	protected double beta = Double.NaN;
	/** The cell angle gamma (degrees) (NaN when not available). */
	protected double gamma = Double.NaN;
	/** The self-diffusion coefficients per molecule kind (10^-5 cm2/s), or null when not available. */
	protected double[] selfDiffusionCoefficient;
	/** True when the trajectory used periodic boundary conditions. */
	protected boolean pbcWereUsed;

	/** Makes a set with nothing available. */
	public PhysicalProperties() {
	}

	/** @return the density (g/cm3) (NaN when not available) */
	public double getDensity() {
		return density;
	}

	/** @param v the density (g/cm3) */
	public void setDensity(double v) {
		density = v;
	}

	/** @return the isothermal compressibility (1/atm) (NaN when not available) */
	public double getIsothermalCompressibility() {
		return isothermalCompressibility;
	}

	/** @param v the isothermal compressibility (1/atm) */
	public void setIsothermalCompressibility(double v) {
		isothermalCompressibility = v;
	}

	/** @return the static dielectric constant (NaN when not available) */
	public double getStaticDielectricConstant() {
		return staticDielectricConstant;
	}

	/** @param v the static dielectric constant */
	public void setStaticDielectricConstant(double v) {
		staticDielectricConstant = v;
	}

	/** @return the shear viscosity (cP) (NaN when not available) */
	public double getShearViscosity() {
		return shearViscosity;
	}

	/** @param v the shear viscosity (cP) */
	public void setShearViscosity(double v) {
		shearViscosity = v;
	}

	/** @return the cell length a (angstrom) (NaN when not available) */
	public double getA() {
		return a;
	}

	/** @param v the cell length a (angstrom) */
	public void setA(double v) {
		a = v;
	}

	/** @return the cell length b (angstrom) (NaN when not available) */
	public double getB() {
		return b;
	}

	/** @param v the cell length b (angstrom) */
	public void setB(double v) {
		b = v;
	}

	/** @return the cell length c (angstrom) (NaN when not available) */
	public double getC() {
		return c;
	}

	/** @param v the cell length c (angstrom) */
	public void setC(double v) {
		c = v;
	}

	/** @return the cell angle alpha (degrees) (NaN when not available) */
	public double getAlpha() {
		return alpha;
	}

	/** @param v the cell angle alpha (degrees) */
	public void setAlpha(double v) {
		alpha = v;
	}

	/** @return the cell angle beta (degrees) (NaN when not available) */
	public double getBeta() {
		return beta;
	}

	/** @param v the cell angle beta (degrees) */
	public void setBeta(double v) {
		beta = v;
	}

	/** @return the cell angle gamma (degrees) (NaN when not available) */
	public double getGamma() {
		return gamma;
	}

	/** @param v the cell angle gamma (degrees) */
	public void setGamma(double v) {
		gamma = v;
	}

	/** @return the self-diffusion coefficients per molecule kind (10^-5 cm2/s), or null */
	public double[] getSelfDiffusionCoefficient() {
		return selfDiffusionCoefficient;
	}

	/** @param v the self-diffusion coefficients per molecule kind (10^-5 cm2/s), or null */
	public void setSelfDiffusionCoefficient(double[] v) {
		selfDiffusionCoefficient = v;
	}

	/** @return true when the trajectory used periodic boundary conditions */
	public boolean isPBCWereUsed() {
		return pbcWereUsed;
	}

	/** @param used true when the trajectory used periodic boundary conditions */
	public void setPBCWereUsed(boolean used) {
		pbcWereUsed = used;
	}
}
