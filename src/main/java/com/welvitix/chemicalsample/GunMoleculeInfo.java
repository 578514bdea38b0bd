package com.welvitix.chemicalsample;

/**
 * How the molecule gun shoots one kind of molecule: the orientation (Euler angles phi, theta,
 * psi in degrees), the initial temperature (K) that sets the shot velocity, the step of the
 * first shot and the number of molecules shot.
 */
public class GunMoleculeInfo {

	private final double m_phiDeg;
	private final double m_thetaDeg;
	private final double m_psiDeg;
	private final double m_initTemp;
	private final int m_startStep;
	private final int m_numberOfMolecules;

	/**
	 * @param phiDeg Euler angle phi (degrees)
	 * @param thetaDeg Euler angle theta (degrees)
	 * @param psiDeg Euler angle psi (degrees)
	 * @param initTemp the initial temperature (K)
	 * @param startStep the step of the first shot
	 * @param numberOfMolecules the number of molecules shot
	 */
	public GunMoleculeInfo(double phiDeg, double thetaDeg, double psiDeg, double initTemp, int startStep, int numberOfMolecules) {
		m_phiDeg = phiDeg;
		m_thetaDeg = thetaDeg;
		m_psiDeg = psiDeg;
		m_initTemp = initTemp;
		m_startStep = startStep;
		m_numberOfMolecules = numberOfMolecules;
	}

	/** @return Euler angle phi (degrees) */
	public double getPhiDeg() {
		return m_phiDeg;
	}

	/** @return Euler angle theta (degrees) */
	public double getThetaDeg() {
		return m_thetaDeg;
	}

	/** @return Euler angle psi (degrees) */
	public double getPsiDeg() {
		return m_psiDeg;
	}

	/** @return the initial temperature (K) */
	public double getInitTemp() {
		return m_initTemp;
	}

	/** @return the step of the first shot */
	public int getStartStep() {
		return m_startStep;
	}

	/** @return the number of molecules shot */
	public int getNumberOfMolecules() {
		return m_numberOfMolecules;
	}

	@Override
	public String toString() {
		return m_numberOfMolecules + " molecule(s) from step " + m_startStep + " at " + m_initTemp + " K, angles " + m_phiDeg + "/"
				+ m_thetaDeg + "/" + m_psiDeg;
	}
}
