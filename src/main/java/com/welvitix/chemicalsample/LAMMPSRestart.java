package com.welvitix.chemicalsample;

import java.io.Serializable;

/**
 * Which LAMMPS restart file an MD run continues from. The actions keep it beside the sample as
 * a serialized side file (.lrs); without one (or without a name) the run starts afresh.
 */
public class LAMMPSRestart implements Serializable {

	private static final long serialVersionUID = 1L;

	private String m_restartFileName;

	/** Makes a fresh start (no restart file). */
	public LAMMPSRestart() {
	}

	/** @return the restart file's name, or null for a fresh start */
	public String getRestartFileName() {
		return m_restartFileName;
	}

	/** @param name the restart file's name, or null for a fresh start */
	public void setRestartFileName(String name) {
		m_restartFileName = name;
	}
}
