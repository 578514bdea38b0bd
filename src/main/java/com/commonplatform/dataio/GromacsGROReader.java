package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.api.CreateMapAPI;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;

/**
 * Converts a GROMACS trajectory in .gro form (frames of fixed-column atom lines in nm, with
 * "t=" times in the titles) and an optional energy file (.xvg) into a map: the first frame gives
 * the sample (bonds formed from distances, molecules grouped from them) and its cell, every frame gives the coordinates and the
 * cell length a of its box line, and each energy term becomes a dependent taken at the time
 * nearest to the frame's. When every atom line has the velocity columns, the velocities (nm/ps) are
 * kept as the map's atom velocities ({@link CreateMapAPI#ATOM_VELOCITY}, angstrom/ps).
 */
public class GromacsGROReader {

	private static final Logger logger = LogManager.getLogger(GromacsGROReader.class);

	private static final Pattern TIME = Pattern.compile("t=\\s*([-+0-9.eE]+)");
	private static final Pattern LEGEND = Pattern.compile("@\\s+s(\\d+)\\s+legend\\s+\"(.*)\"");

	/**
	 * Converts a trajectory.
	 *
	 * @param groFile the trajectory
	 * @param xvgFile the energies, or null
	 * @param mapFile the map to write
	 * @return null on success, else what failed
	 */
	public String convertSimulation(File groFile, File xvgFile, File mapFile) {
		try {
			List<double[][]> frames = new ArrayList<double[][]>();
			List<Double> times = new ArrayList<Double>();
			List<String> atomNames = new ArrayList<String>();
			List<double[][]> boxes = new ArrayList<double[][]>();
			List<double[][]> velocities = new ArrayList<double[][]>();
			readGro(groFile, frames, times, atomNames, boxes, velocities);
			if (frames.isEmpty()) {
				return "No frame in " + groFile.getName();
			}
			ChemicalSample cs = new ChemicalSample(mapFile.getAbsolutePath(), CACheFileType.MAP);
			Atoms atoms = cs.getAtomsTable();
			double[][] first = frames.get(0);
			PartRef[] atomRefs = new PartRef[first.length];
			for (int i = 0; i < first.length; i++) {
				atomRefs[i] = atoms.addAtom(element(atomNames.get(i)), first[i], null, 0, AtomHybrid.Unknown_Hybrid);
			}
			cs.getBondsTable().formBonds(atoms, 0);
			new Groupper(cs).groupAtoms();
			cs.getMDBoxPart().setBox(MDBox.getMDBox(boxes.get(0)));

			WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
			double start = times.get(0);
			double end = times.get(times.size() - 1);
			// the frames' times (ps) give the time between frames the MD analyses read
			CreateMapAPI.set_time_axis(map, start, end, frames.size());
			map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), atomRefs));
			CreateMapAPI.add_map_dependent(map, CreateMapAPI.MDBOX_A);

			List<String> energyNames = new ArrayList<String>();
			List<double[]> energies = new ArrayList<double[]>();
			if (xvgFile != null) {
				readXvg(xvgFile, energyNames, energies);
				SamplePart calculation = cs.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
				PartRef calcRef = calculation.size() > 0 ? calculation.getPartRef(0) : calculation.addNewPart();
				for (String name : energyNames) {
					if (calculation.getProperty(name) == null) {
						DataDictionary.getInstance().addProperty(new SamplePropertyHeader(name, "kJ/mol", 4, 1, DataType.FLOAT));
					}
					map.addMapDependent(new MapDependent(DataDictionary.CALCULATIONID, calculation.getOrMakeProperty(name),
							new PartRef[] { calcRef }));
				}
			}
			boolean withVelocities = !velocities.contains(null);
			if (withVelocities) {
				CreateMapAPI.add_map_dependent(map, CreateMapAPI.ATOM_VELOCITY);
			}
			for (int f = 0; f < frames.size(); f++) {
				double[][] xyz = frames.get(f);
				if (xyz.length != first.length) {
					return "Frame " + (f + 1) + " of " + groFile.getName() + " has " + xyz.length + " atoms instead of " + first.length;
				}
				MapFrame frame = new MapFrame((withVelocities ? 6 : 3) * xyz.length + 1 + energyNames.size());
				for (double[] p : xyz) {
					frame.addValue(p[0]);
					frame.addValue(p[1]);
					frame.addValue(p[2]);
				}
				frame.addValue(MDBox.getMDBox(boxes.get(f)).getA());
				double[] row = nearest(energies, times.get(f));
				for (int e = 0; e < energyNames.size(); e++) {
					frame.addValue(row == null ? 0 : row[e + 1]);
				}
				for (int i = 0; withVelocities && i < xyz.length; i++) {
					for (int k = 0; k < 3; k++) {
						frame.addValue(velocities.get(f)[i][k]);
					}
				}
				map.addCACheMapFrame(frame);
			}
			map.write(cs, mapFile);
			logger.info("{} frames of {} converted to {}", frames.size(), groFile, mapFile);
			return null;
		} catch (IOException | RuntimeException e) {
			logger.error("GRO conversion failed", e);
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	private static void readGro(File file, List<double[][]> frames, List<Double> times, List<String> names, List<double[][]> boxes,
			List<double[][]> velocities) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String title;
			while ((title = reader.readLine()) != null) {
				if (title.trim().isEmpty()) {
					continue;
				}
				String countLine = reader.readLine();
				if (countLine == null) {
					break;
				}
				int count = Integer.parseInt(countLine.trim());
				double[][] xyz = new double[count][3];
				double[][] v3 = new double[count][3];
				for (int i = 0; i < count; i++) {
					String line = reader.readLine();
					if (line == null || line.length() < 44) {
						throw new IOException("Invalid atom line " + (i + 1) + " in " + file.getName());
					}
					if (frames.isEmpty()) {
						// an atom that is a residue of its own (the ions NA, CL, CA) names its element
						// in both letters; a CA in a residue of its own name is no alpha carbon
						String name = line.substring(10, 15).trim();
						names.add(name.length() > 1 && name.equalsIgnoreCase(line.substring(5, 10).trim())
								? name.charAt(0) + name.substring(1).toLowerCase() : name);
					}
					for (int k = 0; k < 3; k++) {
						// nm to Angstrom
						xyz[i][k] = 10.0 * Double.parseDouble(line.substring(20 + 8 * k, 28 + 8 * k).trim());
					}
					if (line.length() < 68 || line.substring(44).trim().isEmpty()) {
						// a frame with an atom line without velocities has none
						v3 = null;
					}
					for (int k = 0; v3 != null && k < 3; k++) {
						// nm/ps to angstrom/ps
						v3[i][k] = 10.0 * Double.parseDouble(line.substring(44 + 8 * k, 52 + 8 * k).trim());
					}
				}
				// box: v1(x) v2(y) v3(z) [v1(y) v1(z) v2(x) v2(z) v3(x) v3(y)] in nm, kept as the cell
				// vectors in columns, in Angstrom
				String[] box = reader.readLine().trim().split("\\s+");
				double[] v = new double[9];
				for (int i = 0; i < box.length && i < 9; i++) {
					v[i] = 10.0 * Double.parseDouble(box[i]);
				}
				boxes.add(new double[][] { { v[0], v[5], v[7] }, { v[3], v[1], v[8] }, { v[4], v[6], v[2] } });
				Matcher m = TIME.matcher(title);
				times.add(m.find() ? Double.parseDouble(m.group(1)) : (double) frames.size());
				frames.add(xyz);
				velocities.add(v3);
			}
		}
	}

	private static void readXvg(File file, List<String> names, List<double[]> rows) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("@")) {
					Matcher m = LEGEND.matcher(line);
					if (m.matches()) {
						names.add(m.group(2));
					}
				} else if (!line.isEmpty() && !line.startsWith("#")) {
					String[] t = line.split("\\s+");
					double[] row = new double[t.length];
					for (int i = 0; i < t.length; i++) {
						row[i] = Double.parseDouble(t[i]);
					}
					rows.add(row);
				}
			}
		}
		int columns = rows.isEmpty() ? 0 : rows.get(0).length - 1;
		while (names.size() < columns) {
			names.add("Energy " + (names.size() + 1));
		}
		while (names.size() > columns) {
			names.remove(names.size() - 1);
		}
	}

	private static double[] nearest(List<double[]> rows, double time) {
		double[] best = null;
		for (double[] row : rows) {
			if (best == null || Math.abs(row[0] - time) < Math.abs(best[0] - time)) {
				best = row;
			}
		}
		return best;
	}

	/** The element of a GROMACS atom name: two letters when they make an element, else one. */
	static int element(String atomName) {
		String letters = atomName.replaceAll("[^A-Za-z]", "");
		if (letters.isEmpty()) {
			return 0;
		}
		if (letters.length() > 1) {
			int two = MDLReader.atomicNumber(letters.substring(0, 1).toUpperCase() + letters.substring(1, 2).toLowerCase());
			if (two > 0 && Character.isLowerCase(letters.charAt(1))) {
				return two;
			}
		}
		return MDLReader.atomicNumber(letters.substring(0, 1).toUpperCase());
	}
}
