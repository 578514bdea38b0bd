package com.commonplatform.dataio.qeif;

/**
 * The end of a Quantum ESPRESSO run, from the exit code of its "STOP n" line.
 */
public enum QECalcStatus {
	/** 0: finished. */
	SUCCESS(0, false),
	/** 1: the electronic (SCF) iterations did not converge. */
	ELECTRONIC_NOT_CONVERGED(1, true),
	/** 2: the ionic (relaxation) steps did not converge. */
	IONIC_NOT_CONVERGED(2, true),
	/** 3: the time limit (max_seconds) was reached. */
	TIME_LIMIT(3, false),
	/** Any other code: an error. */
	ERROR(-1, false);

	private final int m_code;
	private final boolean m_convergenceError;

	QECalcStatus(int code, boolean convergenceError) {
		m_code = code;
		m_convergenceError = convergenceError;
	}

	/** The status of an exit code. */
	public static QECalcStatus forExitCode(int code) {
		for (QECalcStatus status : values()) {
			if (status.m_code == code) {
				return status;
			}
		}
		return ERROR;
	}

	/** The exit code (-1 for ERROR). */
	public int getExitCode() {
		return m_code;
	}

	/** True when the run stopped because it did not converge. */
	public boolean isConvergenceError() {
		return m_convergenceError;
	}
}
