package com.commonplatform.dataio;

import java.io.File;
import java.io.IOException;

import com.welvitix.window.ChemSampSharedContainer;

/**
 * A simulation map (.sim), as the LAMMPS and MD converters write it: the same plain layout as a
 * WELVITIX map, with the MD source and the MD settings (time step, molecule kinds, cell) in its
 * meta entries.
 */
public class SIMMap extends WELVITIXMap {

	/**
	 * Opens a simulation map.
	 *
	 * @throws IOException when the file cannot be read or is not a map
	 */
	public SIMMap(File file) throws IOException {
		this(file, null);
	}

	/**
	 * Opens a simulation map for a document.
	 *
	 * @throws IOException when the file cannot be read or is not a map
	 */
	public SIMMap(File file, ChemSampSharedContainer container) throws IOException {
		super(file, container);
		if (!m_source.isMDMap()) {
			m_source = Source.SIM;
		}
	}
}
