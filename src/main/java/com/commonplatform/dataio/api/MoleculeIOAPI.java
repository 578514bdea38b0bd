package com.commonplatform.dataio.api;

import java.io.File;
import java.io.IOException;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Script functions that read and write samples and maps.
 */
public final class MoleculeIOAPI {

	private MoleculeIOAPI() {
	}

	/** Reads a sample from a file of any readable format. */
	public static ChemicalSample load_sample(String path) {
		return MoleculeIO.createChemicalSample(path);
	}

	/**
	 * Opens a map file.
	 *
	 * @throws IOException when it cannot be read
	 */
	public static WELVITIXMap load_map(String path) throws IOException {
		return new WELVITIXMap(new File(path));
	}

	/**
	 * Writes a map with its sample.
	 *
	 * @throws IOException when it cannot be written
	 */
	public static void save_map(WELVITIXMap map, String path) throws IOException {
		map.write(map.getChemicalSample(), new File(path));
		map.updateSourceFile(new File(path));
	}
}
