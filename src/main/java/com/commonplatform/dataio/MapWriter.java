package com.commonplatform.dataio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.api.CreateMapAPI;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Writer of maps (.map). A sample is written with the map that belongs to it (made in memory for
 * it, or its first map); a sample without a map is written as a map of one frame holding its atom
 * coordinates and its cell length a.
 */
public class MapWriter implements InstalledFormats.MoleculeWriter {

	private static final Logger logger = LogManager.getLogger(MapWriter.class);

	/**
	 * Writes a sample and its map.
	 *
	 * @throws IOException on a write error
	 */
	@Override
	public void write(ChemicalSample cs, String path) throws IOException {
		WELVITIXMap map = WELVITIXMap.getMapOfSample(cs);
		if (map == null && cs.hasMap() && cs.getMap(0) instanceof WELVITIXMap) {
			map = (WELVITIXMap) cs.getMap(0);
		}
		if (map == null) {
			map = singleFrameMap(cs);
		}
		map.write(cs, new File(path));
		logger.debug("Map with {} frames written to {}", map.getNumberOfFrames(), path);
	}

	/**
	 * Writes a selection of a map: the sample given (already reduced to the selection) with the
	 * frames of the source map, leaving out the values of the deleted atoms.
	 *
	 * @param cs the reduced sample
	 * @param deletedAtoms the atoms of the source map that are left out
	 * @param sourceMap the map whose frames are written
	 * @param target the new map file
	 * @throws IOException on a write error
	 */
	public void writeSelection(ChemicalSample cs, Set<PartRef> deletedAtoms, WELVITIXMap sourceMap, File target)
			throws IOException {
		List<MapDependent> dependents = new ArrayList<MapDependent>();
		List<Integer> indexes = new ArrayList<Integer>();
		int offset = 0;
		for (MapDependent dependent : sourceMap.getMapDependents()) {
			List<PartRef> kept = new ArrayList<PartRef>();
			for (int i = 0; i < dependent.getDependentCount(); i++) {
				PartRef ref = dependent.getDependentId(i);
				if (!deletedAtoms.contains(ref)) {
					kept.add(ref);
					for (int v = 0; v < dependent.getVecLen(); v++) {
						indexes.add(offset + i * dependent.getVecLen() + v);
					}
				}
				}
			offset += dependent.getDependentCount() * dependent.getVecLen();
			if (!kept.isEmpty()) {
				PartRef first = kept.get(0);
				dependents.add(new MapDependent(first.getTableID(),
						cs.getOrMakeSamplePart(first.getTableID()).getOrMakeProperty(dependent.getDependentVariableName()),
						kept.toArray(new PartRef[kept.size()])));
			}
		}
		int[] valueIndexes = indexes.stream().mapToInt(Integer::intValue).toArray();
		List<MapFrame> frames = new ArrayList<MapFrame>();
		for (int f = 0; f < sourceMap.getNumberOfFrames(); f++) {
			frames.add(sourceMap.getFrame(f));
		}
		// the selection's own number of atoms, not the source's, for the time of the write
		String nAtom = sourceMap.getMeta("NAtom");
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.UTF_8))) {
			if (nAtom != null) {
				sourceMap.setMeta("NAtom", String.valueOf(cs.getAtomsTable().size()));
			}
			sourceMap.write(out, cs, dependents, valueIndexes, frames);
		} finally {
			if (nAtom != null) {
				sourceMap.setMeta("NAtom", nAtom);
			}
		}
	}

	/** A map of one frame with the sample's coordinates and its cell length a (0 without a cell). */
	private static WELVITIXMap singleFrameMap(ChemicalSample cs) {
		WELVITIXMap map = new WELVITIXMap(new com.welvitix.window.ChemSampSharedContainer(cs),
				com.welvitix.procedure.WELVITIXMapMovieType.FIXED_CONTENT);
		map.addMapIndependentVariable(new MapIndependentVariable("Frame", "noUnit", 1.0, 1, 1, false));
		PartRef[] atoms = new PartRef[cs.getAtomsTable().size()];
		MapFrame frame = new MapFrame(3 * atoms.length + 1);
		for (int i = 0; i < atoms.length; i++) {
			atoms[i] = cs.getAtomsTable().getPartRef(i);
			double[] xyz = cs.getAtomsTable().getAtomXYZ(i);
			frame.addValue(xyz[0]);
			frame.addValue(xyz[1]);
			frame.addValue(xyz[2]);
		}
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, cs.getAtomsTable().getOrMakeProperty("xyz_coordinates"), atoms));
		CreateMapAPI.add_map_dependent(map, CreateMapAPI.MDBOX_A);
		frame.addValue(map.getMDBoxLengthA());
		map.addCACheMapFrame(frame);
		return map;
	}

	/** The map as written (for a caller that holds an IMap). */
	static WELVITIXMap asWELVITIXMap(IMap map) {
		return map instanceof WELVITIXMap ? (WELVITIXMap) map : null;
	}
}
