package com.commonplatform.dataio.qeif;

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

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;

/**
 * Converts the output of a Quantum ESPRESSO MD run (pw.x or cp.x) into a map beside it: one frame
 * per printed ATOMIC_POSITIONS block, with the temperature and total energy of the step. The sample
 * is the one the run was made for (the .csf beside the run's I/O folder) when its atoms match,
 * else it is built from the positions.
 */
public class QEOutputConverter {

	private static final Logger logger = LogManager.getLogger(QEOutputConverter.class);

	private static final double BOHR = 0.529177210903;

	private static final Pattern NUMBER = Pattern.compile("[-+]?\\d*\\.?\\d+(?:[eEdD][-+]?\\d+)?");

	private final File m_outputFile;
	private File m_convertedFile;
	private String m_errorMessage;

	/** @param outputFile the QE output */
	public QEOutputConverter(File outputFile) {
		m_outputFile = outputFile;
	}

	/** Converts a pw.x MD output (positions in the unit their header names). */
	public void convertRegularMD() {
		convert("angstrom");
	}

	/** Converts a cp.x MD output (positions in bohr unless the header names a unit). */
	public void convertCarParrinelloMD() {
		convert("bohr");
	}

	/** The map written, or null. */
	public File getConvertedFile() {
		return m_convertedFile;
	}

	/** What failed, or null. */
	public String getErrorMessage() {
		return m_errorMessage;
	}

	private static double number(String text) {
		Matcher m = NUMBER.matcher(text);
		if (!m.find()) {
			throw new NumberFormatException(text);
		}
		return Double.parseDouble(m.group().replace('d', 'e').replace('D', 'e'));
	}

	private void convert(String defaultUnit) {
		m_convertedFile = null;
		m_errorMessage = null;
		List<String> symbols = new ArrayList<String>();
		List<double[][]> frames = new ArrayList<double[][]>();
		List<Double> temperatures = new ArrayList<Double>();
		List<Double> energies = new ArrayList<Double>();
		List<Double> times = new ArrayList<Double>();
		double alat = 1.0;
		double[][] axes = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(m_outputFile))) {
			String line;
			double temperature = 0;
			double energy = 0;
			double time = Double.NaN;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.startsWith("lattice parameter (alat)")) {
					alat = number(trimmed.substring(trimmed.indexOf('=') + 1)) * BOHR;
				} else if (trimmed.startsWith("crystal axes:")) {
					axes = new double[3][3];
					for (int i = 0; i < 3; i++) {
						String a = reader.readLine();
						String[] t = a.substring(a.indexOf('(', a.indexOf('=')) + 1, a.lastIndexOf(')')).trim().split("\\s+");
						for (int k = 0; k < 3; k++) {
							axes[i][k] = Double.parseDouble(t[k]) * alat;
						}
					}
				} else if (trimmed.startsWith("temperature") && trimmed.contains("=")) {
					temperature = number(trimmed.substring(trimmed.indexOf('=') + 1));
				} else if ((trimmed.startsWith("!") && trimmed.contains("total energy")) || trimmed.startsWith("Ekin + Etot (const)")
						|| trimmed.startsWith("total energy =")) {
					energy = number(trimmed.substring(trimmed.indexOf('=') + 1));
				} else if (trimmed.startsWith("time") && trimmed.contains("pico-seconds")) {
					time = number(trimmed.substring(trimmed.indexOf('=') + 1));
				} else if (trimmed.startsWith("ATOMIC_POSITIONS")) {
					String unit = trimmed.toLowerCase().contains("angstrom") ? "angstrom"
							: trimmed.toLowerCase().contains("bohr") ? "bohr"
									: trimmed.toLowerCase().contains("crystal") ? "crystal"
											: trimmed.toLowerCase().contains("alat") ? "alat" : defaultUnit;
					List<double[]> positions = new ArrayList<double[]>();
					List<String> names = new ArrayList<String>();
					while ((line = reader.readLine()) != null) {
						String[] t = line.trim().split("\\s+");
						if (t.length < 4 || !Character.isLetter(t[0].charAt(0))) {
							break;
						}
						double[] p = { Double.parseDouble(t[1]), Double.parseDouble(t[2]), Double.parseDouble(t[3]) };
						names.add(t[0]);
						positions.add(toAngstrom(p, unit, alat, axes));
					}
					if (symbols.isEmpty()) {
						symbols.addAll(names);
					}
					if (positions.size() == symbols.size()) {
						frames.add(positions.toArray(new double[positions.size()][]));
						temperatures.add(temperature);
						energies.add(energy);
						times.add(Double.isNaN(time) ? (double) times.size() : time);
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			m_errorMessage = "Cannot read " + m_outputFile.getName() + ": " + e.getMessage();
			return;
		}
		if (frames.isEmpty()) {
			m_errorMessage = "No atomic positions in " + m_outputFile.getName();
			return;
		}
		try {
			m_convertedFile = writeMap(symbols, frames, temperatures, energies, times);
		} catch (IOException | RuntimeException e) {
			logger.error("QE conversion failed", e);
			m_errorMessage = "Cannot write the map of " + m_outputFile.getName() + ": " + e.getMessage();
		}
	}

	private static double[] toAngstrom(double[] p, String unit, double alat, double[][] axes) {
		switch (unit) {
		case "bohr":
			return new double[] { p[0] * BOHR, p[1] * BOHR, p[2] * BOHR };
		case "alat":
			return new double[] { p[0] * alat, p[1] * alat, p[2] * alat };
		case "crystal":
			if (axes == null) {
				throw new IllegalStateException("Crystal coordinates without crystal axes");
			}
			double[] r = new double[3];
			for (int k = 0; k < 3; k++) {
				r[k] = p[0] * axes[0][k] + p[1] * axes[1][k] + p[2] * axes[2][k];
			}
			return r;
		default:
			return p;
		}
	}

	/** The sample the run was made for: NAME.csf beside the NAME.io folder that holds the output. */
	private ChemicalSample sourceSample(int atomCount) {
		File ioDir = m_outputFile.getAbsoluteFile().getParentFile();
		if (ioDir != null && ioDir.getName().endsWith(".io")) {
			String core = ioDir.getName().substring(0, ioDir.getName().length() - 3);
			File csf = new File(ioDir.getParentFile(), core + CACheFileType.CSFsuffix);
			if (csf.exists()) {
				ChemicalSample cs = MoleculeIO.createChemicalSample(csf.getPath());
				if (cs.getAtomsTable().size() == atomCount) {
					return cs;
				}
			}
		}
		return null;
	}

	private File writeMap(List<String> symbols, List<double[][]> frames, List<Double> temperatures, List<Double> energies,
			List<Double> times) throws IOException {
		String name = m_outputFile.getName();
		String core = name.endsWith(".out") ? name.substring(0, name.length() - 4) : name;
		File mapFile = new File(m_outputFile.getAbsoluteFile().getParentFile(), core + CACheFileType.MAPsuffix);
		ChemicalSample cs = sourceSample(symbols.size());
		if (cs == null) {
			cs = new ChemicalSample(mapFile.getAbsolutePath(), CACheFileType.MAP);
			Atoms atoms = cs.getAtomsTable();
			for (int i = 0; i < symbols.size(); i++) {
				String symbol = symbols.get(i).replaceAll("[^A-Za-z]", "");
				int anum = org.openscience.cdk.config.Elements.ofString(symbol).number();
				if (anum <= 0 && symbol.length() > 1) {
					anum = org.openscience.cdk.config.Elements.ofString(symbol.substring(0, 1)).number();
				}
				atoms.addAtom(Math.max(anum, 0), frames.get(0)[i], null, 0, AtomHybrid.Unknown_Hybrid);
			}
			cs.getBondsTable().formBonds(atoms, 0);
		}
		Atoms atoms = cs.getAtomsTable();
		PartRef[] atomRefs = new PartRef[atoms.size()];
		for (int i = 0; i < atomRefs.length; i++) {
			atomRefs[i] = atoms.getPartRef(i);
		}
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
		map.setSource(IMap.Source.QUANTUM_ESPRESSO);
		map.addMapIndependentVariable(new MapIndependentVariable("Time", "ps", times.get(0), frames.size(), times.get(times.size() - 1), false));
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), atomRefs));
		SamplePart calculation = cs.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
		PartRef calcRef = calculation.size() > 0 ? calculation.getPartRef(0) : calculation.addNewPart();
		for (String[] dependent : new String[][] { { "Temperature", "K" }, { "Total Energy", "Ry" } }) {
			if (calculation.getProperty(dependent[0]) == null) {
				DataDictionary.getInstance().addProperty(new SamplePropertyHeader(dependent[0], dependent[1], 4, 1, DataType.FLOAT));
			}
			map.addMapDependent(new MapDependent(DataDictionary.CALCULATIONID, calculation.getOrMakeProperty(dependent[0]),
					new PartRef[] { calcRef }));
		}
		for (int f = 0; f < frames.size(); f++) {
			MapFrame frame = new MapFrame(3 * atomRefs.length + 2);
			for (double[] p : frames.get(f)) {
				frame.addValue(p[0]);
				frame.addValue(p[1]);
				frame.addValue(p[2]);
			}
			frame.addValue(temperatures.get(f));
			frame.addValue(energies.get(f));
			map.addCACheMapFrame(frame);
		}
		map.write(cs, mapFile);
		return mapFile;
	}
}
