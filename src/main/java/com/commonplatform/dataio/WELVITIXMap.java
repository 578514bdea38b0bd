package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;

/**
 * A map (.map): the sample it belongs to, its axes (independent variables), its dependents (the
 * sample values that change over the map, such as atom coordinates or an energy) and its frames
 * (one value per dependent element and vector component, in dependent order). The file is plain
 * UTF-8 text:
 *
 * <pre>
 * WELVITIXMAP	1
 * source	CACHE
 * meta	key	value            (MD settings: time step, molecule kinds, cell ...)
 * axis	name	unit	begin	ticks	end	listOfMinima
 * dependent	table	property	id,id,...
 * sample	lines
 * (the sample in CSF text, that many lines)
 * frame	v	v	v ...
 * </pre>
 *
 * The whole map is read into memory when opened. The MD accessors of {@link IMap} answer from the
 * meta entries, the sample and the current frame.
 */
public class WELVITIXMap implements IMap {

	private static final Logger logger = LogManager.getLogger(WELVITIXMap.class);

	/** First token of a map file. */
	public static final String MAGIC = "WELVITIXMAP";

	/** The maps of samples created in memory, found again when their sample is written. */
	private static final Map<ChemicalSample, WELVITIXMap> s_mapsOfSamples = Collections.synchronizedMap(new WeakHashMap<ChemicalSample, WELVITIXMap>());

	/** Meta key: time step (fs). */
	public static final String META_TIME_STEP = "TimeStep";
	/** Meta key: lattice coordinates flag. */
	public static final String META_LATTICE = "LatticeCoordinates";
	/** Meta key: initial configuration present flag. */
	public static final String META_INITIAL_CONFIG = "InitialConfig";

	protected File m_sourceFile;
	protected ChemSampSharedContainer m_container;
	protected ChemicalSample m_chemicalSample;
	protected Source m_source = Source.CACHE;
	protected final Map<String, String> m_meta = new LinkedHashMap<String, String>();
	protected final Vector<MapIndependentVariable> m_axes = new Vector<MapIndependentVariable>();
	protected final Vector<MapDependent> m_dependents = new Vector<MapDependent>();
	protected final Vector<MapDependent> m_graphable = new Vector<MapDependent>();
	protected final List<MapFrame> m_frames = new ArrayList<MapFrame>();
	protected boolean m_contentChanging;
	private int m_cursor;
	private int m_currentFrame = -1;

	/**
	 * Opens a map file.
	 *
	 * @throws IOException when the file cannot be read or is not a map
	 */
	public WELVITIXMap(File file) throws IOException {
		this(file, null);
	}

	/**
	 * Opens a map file for a document.
	 *
	 * @param file the map
	 * @param container the document's container, or null to make one for the map's sample
	 * @throws IOException when the file cannot be read or is not a map
	 */
	public WELVITIXMap(File file, ChemSampSharedContainer container) throws IOException {
		m_sourceFile = file;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			read(reader, file.getAbsolutePath());
		}
		if (container != null) {
			container.setChemicalSample(m_chemicalSample);
			m_container = container;
		} else {
			m_container = new ChemSampSharedContainer(m_chemicalSample);
		}
		s_mapsOfSamples.put(m_chemicalSample, this);
		m_chemicalSample.setMap(0, this);
	}

	/**
	 * Makes an empty map of a document's sample, to be filled with axes, dependents and frames.
	 *
	 * @param container the document's container
	 * @param movieType FIXED_CONTENT when the frames only move the sample's atoms
	 */
	public WELVITIXMap(ChemSampSharedContainer container, WELVITIXMapMovieType movieType) {
		m_container = container;
		m_chemicalSample = container.getChemicalSample();
		m_contentChanging = movieType != WELVITIXMapMovieType.FIXED_CONTENT;
		String path = m_chemicalSample.getPath();
		m_sourceFile = path == null ? null : new File(path);
		s_mapsOfSamples.put(m_chemicalSample, this);
		m_chemicalSample.setMap(0, this);
	}

	/** The map made in memory for a sample, or null. */
	static WELVITIXMap getMapOfSample(ChemicalSample cs) {
		return s_mapsOfSamples.get(cs);
	}

	// ------------------------------------------------------------------ reading and writing

	/** Reads the map text. */
	protected void read(BufferedReader reader, String path) throws IOException {
		String line = reader.readLine();
		if (line == null || !line.startsWith(MAGIC)) {
			throw new IOException("Not a map file: " + path);
		}
		List<String[]> dependentLines = new ArrayList<String[]>();
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty()) {
				continue;
			}
			String[] f = line.split("\t", -1);
			switch (f[0]) {
			case "source":
				m_source = Source.valueOf(f[1]);
				break;
			case "meta":
				m_meta.put(CSFReader.unescape(f[1]), CSFReader.unescape(f[2]));
				break;
			case "axis":
				m_axes.add(new MapIndependentVariable(CSFReader.unescape(f[1]), CSFReader.unescape(f[2]), Double.parseDouble(f[3]),
						Integer.parseInt(f[4]), Double.parseDouble(f[5]), Boolean.parseBoolean(f[6])));
				break;
			case "dependent":
				dependentLines.add(f);
				break;
			case "sample":
				int count = Integer.parseInt(f[1]);
				StringBuilder csf = new StringBuilder();
				for (int i = 0; i < count; i++) {
					csf.append(reader.readLine()).append('\n');
				}
				m_chemicalSample = new ChemicalSample(path, CACheFileType.MAP);
				CSFReader.readInto(m_chemicalSample, new BufferedReader(new StringReader(csf.toString())), null);
				break;
			case "frame":
				MapFrame frame = new MapFrame(f.length - 1);
				for (int i = 1; i < f.length; i++) {
					frame.addValue(Double.parseDouble(f[i]));
				}
				m_frames.add(frame);
				break;
			default:
				logger.debug("Unknown map line {}", f[0]);
			}
		}
		if (m_chemicalSample == null) {
			throw new IOException("The map " + path + " has no sample");
		}
		for (String[] f : dependentLines) {
			TableID tableID = DataDictionary.getInstance().getTableID(CSFReader.unescape(f[1]));
			SamplePart part = m_chemicalSample.getOrMakeSamplePart(tableID);
			SampleProperty property = part.getOrMakeProperty(CSFReader.unescape(f[2]));
			String[] idText = f.length > 3 && !f[3].isEmpty() ? f[3].split(",") : new String[0];
			PartRef[] ids = new PartRef[idText.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = PartRef.getPartRef(tableID, Integer.valueOf(idText[i]));
			}
			addMapDependent(new MapDependent(tableID, property, ids));
		}
	}

	/**
	 * Writes the map with a sample.
	 *
	 * @param cs the sample to store (the map's own sample when null)
	 * @param file the target
	 * @throws IOException on a write error
	 */
	public void write(ChemicalSample cs, File file) throws IOException {
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			write(out, cs == null ? m_chemicalSample : cs, m_dependents, null, m_frames);
		}
	}

	/** Writes map text: the dependents given, each frame reduced to the value indexes given. */
	void write(Writer out, ChemicalSample cs, List<MapDependent> dependents, int[] valueIndexes, List<MapFrame> frames)
			throws IOException {
		out.write(MAGIC + "\t1\n");
		out.write("source\t" + m_source.name() + "\n");
		for (Map.Entry<String, String> e : m_meta.entrySet()) {
			out.write("meta\t" + CSFReader.escape(e.getKey()) + "\t" + CSFReader.escape(e.getValue()) + "\n");
		}
		for (MapIndependentVariable axis : m_axes) {
			out.write("axis\t" + CSFReader.escape(axis.getVariableName()) + "\t" + CSFReader.escape(axis.getVariableUnit()) + "\t"
					+ axis.getBeginningValue() + "\t" + axis.getTickCount() + "\t" + axis.getEndingValue() + "\t" + axis.isListOfMinima()
					+ "\n");
		}
		DataDictionary dictionary = DataDictionary.getInstance();
		for (MapDependent dependent : dependents) {
			StringBuilder ids = new StringBuilder();
			TableID table = null;
			for (int i = 0; i < dependent.getDependentCount(); i++) {
				PartRef ref = dependent.getDependentId(i);
				table = ref.getTableID();
				ids.append(i > 0 ? "," : "").append(ref.getPartIDasInt());
			}
			if (table == null) {
				table = dictionary.getTableID("calculation");
			}
			out.write("dependent\t" + CSFReader.escape(dictionary.getTableName(table)) + "\t"
					+ CSFReader.escape(dependent.getDependentVariableName()) + "\t" + ids + "\n");
		}
		StringWriter csf = new StringWriter();
		CSFReader.write(cs, csf);
		String text = csf.toString();
		int lines = text.isEmpty() ? 0 : text.split("\n", -1).length - (text.endsWith("\n") ? 1 : 0);
		out.write("sample\t" + lines + "\n");
		out.write(text);
		if (!text.endsWith("\n")) {
			out.write("\n");
		}
		for (MapFrame frame : frames) {
			StringBuilder sb = new StringBuilder("frame");
			if (valueIndexes == null) {
				for (int i = 0; i < frame.size(); i++) {
					sb.append('\t').append(frame.valueAt(i));
				}
			} else {
				for (int index : valueIndexes) {
					sb.append('\t').append(frame.valueAt(index));
				}
			}
			out.write(sb.append('\n').toString());
		}
	}

	// ------------------------------------------------------------------ building

	/** Adds a dependent (a dependent of one element is also graphable). */
	public void addMapDependent(MapDependent dependent) {
		m_dependents.add(dependent);
		if (dependent.getDependentCount() == 1) {
			m_graphable.add(dependent);
		}
	}

	/** Adds an axis. */
	public void addMapIndependentVariable(MapIndependentVariable axis) {
		m_axes.add(axis);
	}

	/** Replaces the axes by one axis. */
	public void setMapIndependentVariable(MapIndependentVariable axis) {
		m_axes.clear();
		m_axes.add(axis);
	}

	/** Adds a frame at the end. */
	public void addCACheMapFrame(MapFrame frame) {
		m_frames.add(frame);
	}

	/** Sets a meta entry (MD settings). */
	public void setMeta(String key, String value) {
		m_meta.put(key, value);
	}

	/** A meta entry, or null. */
	public String getMeta(String key) {
		return m_meta.get(key);
	}

	/** Sets the source of the map. */
	public void setSource(Source source) {
		m_source = source;
	}

	// ------------------------------------------------------------------ IMap: content

	@Override
	public Source getSource() {
		return m_source;
	}

	@Override
	public File getSourceFile() {
		return m_sourceFile;
	}

	@Override
	public String getSourceFileExtension() {
		if (m_sourceFile == null) {
			return "";
		}
		String name = m_sourceFile.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	@Override
	public void updateSourceFile(File file) {
		m_sourceFile = file;
	}

	@Override
	public ChemicalSample getChemicalSample() {
		return m_chemicalSample;
	}

	/** The container of the map's sample. */
	public ChemSampSharedContainer getChemSampSharedContainer() {
		return m_container;
	}

	@Override
	public Vector<MapIndependentVariable> getMapIndependentVariables() {
		return m_axes;
	}

	@Override
	public MapIndependentVariable getTimeVariable() {
		for (MapIndependentVariable axis : m_axes) {
			String name = axis.getVariableName();
			if (name != null && name.toLowerCase().contains("time")) {
				return axis;
			}
		}
		return m_axes.isEmpty() ? null : m_axes.get(0);
	}

	@Override
	public Vector<MapDependent> getMapDependents() {
		return m_dependents;
	}

	@Override
	public Vector<MapDependent> getGraphableDependents() {
		return m_graphable;
	}

	@Override
	public int getOffsetToElement(int dependentIndex) {
		int offset = 0;
		for (int i = 0; i < dependentIndex && i < m_dependents.size(); i++) {
			offset += m_dependents.get(i).getDependentCount() * m_dependents.get(i).getVecLen();
		}
		return offset;
	}

	@Override
	public int getOffsetToElement(String dependentName) {
		for (int i = 0; i < m_dependents.size(); i++) {
			if (m_dependents.get(i).getDependentVariableName().equals(dependentName)) {
				return getOffsetToElement(i);
			}
		}
		return -1;
	}

	@Override
	public int getNumberOfFrames() {
		return m_frames.size();
	}

	@Override
	public MapFrame getFrame(int index) {
		if (index < 0 || index >= m_frames.size()) {
			throw new IndexOutOfBoundsException("Frame " + index + " of " + m_frames.size());
		}
		m_currentFrame = index;
		return m_frames.get(index);
	}

	/** The frame at an index. */
	public MapFrame getFrame(Integer index) {
		return getFrame(index.intValue());
	}

	@Override
	public MapFrame readFrame() {
		if (m_cursor >= m_frames.size()) {
			return null;
		}
		m_currentFrame = m_cursor;
		return m_frames.get(m_cursor++);
	}

	@Override
	public void readFrames() {
		m_cursor = m_frames.size();
	}

	@Override
	public boolean areAllFramesInMemory() {
		return true;
	}

	@Override
	public int getCurrentlyMappedFrame() {
		return m_currentFrame;
	}

	/**
	 * Puts the values of a frame into the sample: coordinates into the atoms, other values into
	 * their properties.
	 */
	@Override
	public void setChemicalSampleToMapFrame(MapFrame frame) {
		int index = m_frames.indexOf(frame);
		if (index >= 0) {
			m_currentFrame = index;
		}
		int offset = 0;
		Atoms atoms = m_chemicalSample.getAtomsTable();
		float[][] h = null;
		for (MapDependent dependent : m_dependents) {
			int vecLen = dependent.getVecLen();
			String name = dependent.getDependentVariableName();
			for (int i = 0; i < dependent.getDependentCount(); i++) {
				PartRef ref = dependent.getDependentId(i);
				if (offset + vecLen > frame.size()) {
					return;
				}
				if (vecLen == 3 && ref.isTable(DataDictionary.ATOMID) && isCartesian(dependent)) {
					atoms.setAtomXYZ(ref, new double[] { frame.valueAt(offset), frame.valueAt(offset + 1), frame.valueAt(offset + 2) });
				} else if (vecLen == 3 && ref.isTable(DataDictionary.ATOMID) && isLattice(dependent)) {
					if (h == null) {
						h = getH();
					}
					atoms.setAtomXYZ(ref, toCartesian(h, frame.valueAt(offset), frame.valueAt(offset + 1), frame.valueAt(offset + 2)));
				} else {
					SamplePart part = m_chemicalSample.getOrMakeSamplePart(ref.getTableID());
					if (vecLen == 1) {
						part.getOrMakeProperty(name).put(ref, frame.valueAt(offset));
					} else {
						StringBuilder sb = new StringBuilder();
						for (int k = 0; k < vecLen; k++) {
							sb.append(k > 0 ? " " : "").append(frame.valueAt(offset + k));
						}
						part.getOrMakeProperty(name).put(ref, sb.toString());
					}
				}
				offset += vecLen;
			}
		}
		m_chemicalSample.fireAllTablesDataChanged();
	}

	private static double[] toCartesian(float[][] h, double fa, double fb, double fc) {
		return new double[] { fa * h[0][0] + fb * h[1][0] + fc * h[2][0], fa * h[0][1] + fb * h[1][1] + fc * h[2][1],
				fa * h[0][2] + fb * h[1][2] + fc * h[2][2] };
	}

	/** Puts the values of the next frame into the sample. */
	public void setChemicalSampleToNextFrame() {
		MapFrame frame = readFrame();
		if (frame != null) {
			setChemicalSampleToMapFrame(frame);
		}
	}

	/** True for Cartesian atom coordinates. */
	private static boolean isCartesian(MapDependent dependent) {
		return "xyz_coordinates".equals(dependent.getDependentVariableName());
	}

	/** True for lattice (fractional) atom coordinates. */
	private static boolean isLattice(MapDependent dependent) {
		String name = dependent.getDependentVariableName();
		return name != null && name.toLowerCase().contains("xyz") && name.toLowerCase().contains("lattice");
	}

	private static boolean isCoordinate(MapDependent dependent) {
		return isCartesian(dependent) || isLattice(dependent);
	}

	@Override
	public void reset() {
		m_cursor = 0;
		m_currentFrame = -1;
	}

	/** Nothing stays open: the map is read whole. */
	@Override
	public void close() {
		m_cursor = 0;
	}

	@Override
	public boolean isContentChanging() {
		return m_contentChanging;
	}

	@Override
	public boolean isInitialConfigPresent() {
		return Boolean.parseBoolean(m_meta.getOrDefault(META_INITIAL_CONFIG, "false"));
	}

	@Override
	public boolean isLatticeCoordinates() {
		return Boolean.parseBoolean(m_meta.getOrDefault(META_LATTICE, "false"));
	}

	/**
	 * True when a frame holds Cartesian coordinates that are not finite, or lie further from the
	 * origin than the cell allows (ten cell lengths, or 1e6 A without a cell).
	 *
	 * @param conditions the MD conditions of the run, may be null
	 */
	public boolean isCorruptedCartesianCoordinates(MEMDConditions conditions) {
		double limit = 1e6;
		double a = getMDBoxLengthA();
		if (a > 0) {
			limit = 10 * Math.max(a, Math.max(getMDBoxLengthB(), getMDBoxLengthC()));
		}
		for (int d = 0; d < m_dependents.size(); d++) {
			MapDependent dependent = m_dependents.get(d);
			if (dependent.getVecLen() != 3 || !isCoordinate(dependent) || isLatticeCoordinates()) {
				continue;
			}
			int offset = getOffsetToElement(d);
			for (MapFrame frame : m_frames) {
				for (int i = 0; i < dependent.getDependentCount() * 3 && offset + i < frame.size(); i++) {
					double v = frame.valueAt(offset + i);
					if (Double.isNaN(v) || Double.isInfinite(v) || Math.abs(v) > limit) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ IMap: MD settings

	private int metaInt(String key, int def) {
		String v = m_meta.get(key);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException nfe) {
			return def;
		}
	}

	private double metaDouble(String key, double def) {
		String v = m_meta.get(key);
		try {
			return v == null ? def : Double.parseDouble(v.trim());
		} catch (NumberFormatException nfe) {
			return def;
		}
	}

	private int[] metaInts(String key, int[] def) {
		String v = m_meta.get(key);
		if (v == null || v.trim().isEmpty()) {
			return def;
		}
		String[] t = v.trim().split("\\s+");
		int[] r = new int[t.length];
		for (int i = 0; i < t.length; i++) {
			r[i] = Integer.parseInt(t[i]);
		}
		return r;
	}

	private double[] metaDoubles(String key) {
		String v = m_meta.get(key);
		if (v == null || v.trim().isEmpty()) {
			return null;
		}
		String[] t = v.trim().split("\\s+");
		double[] r = new double[t.length];
		for (int i = 0; i < t.length; i++) {
			r[i] = Double.parseDouble(t[i]);
		}
		return r;
	}

	private String[] metaStrings(String key, String[] def) {
		String v = m_meta.get(key);
		return v == null || v.trim().isEmpty() ? def : v.trim().split("\\s+");
	}

	/** Stores an int array as a meta entry. */
	public void setMeta(String key, int[] values) {
		StringBuilder sb = new StringBuilder();
		for (int v : values) {
			sb.append(sb.length() > 0 ? " " : "").append(v);
		}
		m_meta.put(key, sb.toString());
	}

	/** Stores a double array as a meta entry. */
	public void setMeta(String key, double[] values) {
		StringBuilder sb = new StringBuilder();
		for (double v : values) {
			sb.append(sb.length() > 0 ? " " : "").append(v);
		}
		m_meta.put(key, sb.toString());
	}

	@Override
	public double getTimeStep() {
		return metaDouble(META_TIME_STEP, 1.0);
	}

	@Override
	public int getStartStepForOutput() {
		return metaInt("StartStepForOutput", 0);
	}

	@Override
	public int getStepIntervalForOutput() {
		return metaInt("StepIntervalForOutput", 1);
	}

	@Override
	public int getKMol() {
		return metaInt("KMol", 1);
	}

	@Override
	public int getKMolB() {
		return metaInt("KMolB", 0);
	}

	@Override
	public int[] getNumMol() {
		return metaInts("NumMol", new int[] { 1 });
	}

	@Override
	public int[] getNumAtm() {
		return metaInts("NumAtm", new int[] { getNAtom() });
	}

	@Override
	public int[] getNumBon() {
		return metaInts("NumBon", new int[] { m_chemicalSample.getBondsTable().size() });
	}

	@Override
	public String[] getChaMol() {
		return metaStrings("ChaMol", new String[] { String.valueOf(m_chemicalSample.getCSFName()) });
	}

	@Override
	public String[][] getChAtom() {
		Atoms atoms = m_chemicalSample.getAtomsTable();
		String[] symbols = new String[atoms.size()];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = MDLReader.symbol(atoms.getAtomicNumber(i));
		}
		return new String[][] { metaStrings("ChAtom", symbols) };
	}

	@Override
	public double[][] getCMass() {
		double[] m = metaDoubles("CMass");
		if (m != null) {
			return new double[][] { m };
		}
		Atoms atoms = m_chemicalSample.getAtomsTable();
		double[] masses = new double[atoms.size()];
		for (int i = 0; i < masses.length; i++) {
			Double mass = atoms.getMass(atoms.getPartRef(i), false);
			masses[i] = mass == null ? 0 : mass;
		}
		return new double[][] { masses };
	}

	@Override
	public double[][] getCharge() {
		double[] c = metaDoubles("Charge");
		if (c != null) {
			return new double[][] { c };
		}
		Atoms atoms = m_chemicalSample.getAtomsTable();
		double[] charges = new double[atoms.size()];
		for (int i = 0; i < charges.length; i++) {
			Double q = atoms.getPartialCharge(atoms.getPartRef(i));
			charges[i] = q == null ? 0 : q;
		}
		return new double[][] { charges };
	}

	@Override
	public int getNKAtom() {
		return metaInt("NKAtom", getKindAt().length == 0 ? 0 : java.util.Arrays.stream(getKindAt()).max().getAsInt());
	}

	@Override
	public int[] getNEAtom() {
		int[] counts = metaInts("NEAtom", null);
		if (counts != null) {
			return counts;
		}
		// the number of atoms of each kind (kinds are numbered from 1)
		counts = new int[getNKAtom()];
		for (int kind : getKindAt()) {
			counts[kind - 1]++;
		}
		return counts;
	}

	@Override
	public int[] getKindAt() {
		int[] kinds = metaInts("KindAt", null);
		if (kinds != null) {
			return kinds;
		}
		Atoms atoms = m_chemicalSample.getAtomsTable();
		List<Integer> elements = new ArrayList<Integer>();
		kinds = new int[atoms.size()];
		for (int i = 0; i < kinds.length; i++) {
			int anum = atoms.getAtomicNumber(i);
			if (!elements.contains(anum)) {
				elements.add(anum);
			}
			kinds[i] = elements.indexOf(anum) + 1;
		}
		return kinds;
	}

	@Override
	public int[][] getKinAtm() {
		return new int[][] { getKindAt() };
	}

	@Override
	public int[][] getKinAtmAnal() {
		return new int[][] { metaInts("KinAtmAnal", getKindAt()) };
	}

	@Override
	public int getNPAtom() {
		return metaInt("NPAtom", getNAtom());
	}

	@Override
	public int getNAtom() {
		return metaInt("NAtom", m_chemicalSample.getAtomsTable().size());
	}

	@Override
	public int[] getIDMol() {
		return metaInts("IDMol", new int[getNAtom()]);
	}

	@Override
	public char[][] getLChAtom() {
		String[] names = getChAtom()[0];
		char[][] r = new char[names.length][];
		for (int i = 0; i < names.length; i++) {
			r[i] = names[i].toCharArray();
		}
		return r;
	}

	@Override
	public int[] getIDPair() {
		return metaInts("IDPair", new int[0]);
	}

	@Override
	public char[][] getLChPair() {
		String[] pairs = metaStrings("LChPair", new String[0]);
		char[][] r = new char[pairs.length][];
		for (int i = 0; i < pairs.length; i++) {
			r[i] = pairs[i].toCharArray();
		}
		return r;
	}

	private float[] coordinates(int component) {
		int index = m_currentFrame >= 0 ? m_currentFrame : 0;
		for (int pass = 0; pass < 2; pass++) {
			for (int d = 0; d < m_dependents.size(); d++) {
				MapDependent dependent = m_dependents.get(d);
				boolean wanted = pass == 0 ? isCartesian(dependent) : isLattice(dependent);
				if (dependent.getVecLen() == 3 && wanted && index < m_frames.size()) {
					MapFrame frame = m_frames.get(index);
					int offset = getOffsetToElement(d);
					float[][] h = pass == 1 ? getH() : null;
					float[] r = new float[dependent.getDependentCount()];
					for (int i = 0; i < r.length; i++) {
						int o = offset + 3 * i;
						r[i] = (float) (h == null ? frame.valueAt(o + component)
								: toCartesian(h, frame.valueAt(o), frame.valueAt(o + 1), frame.valueAt(o + 2))[component]);
					}
					return r;
				}
			}
		}
		Atoms atoms = m_chemicalSample.getAtomsTable();
		float[] r = new float[atoms.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = (float) atoms.getAtomXYZ(i)[component];
		}
		return r;
	}

	@Override
	public float[] getX() {
		return coordinates(0);
	}

	@Override
	public float[] getY() {
		return coordinates(1);
	}

	@Override
	public float[] getZ() {
		return coordinates(2);
	}

	private double[] latticeVelocity(String key) {
		double[] v = metaDoubles(key);
		return v == null ? new double[getNAtom()] : v;
	}

	@Override
	public double[] getLatticeVelocityX() {
		return latticeVelocity("LatticeVelocityX");
	}

	@Override
	public double[] getLatticeVelocityY() {
		return latticeVelocity("LatticeVelocityY");
	}

	@Override
	public double[] getLatticeVelocityZ() {
		return latticeVelocity("LatticeVelocityZ");
	}

	@Override
	public float[][] getH() {
		double[] h = null;
		int offset = getOffsetToElement("H_MATRIX");
		int index = m_currentFrame >= 0 ? m_currentFrame : 0;
		if (offset >= 0 && index < m_frames.size()) {
			h = new double[9];
			for (int i = 0; i < 9; i++) {
				h[i] = m_frames.get(index).valueAt(offset + i);
			}
		}
		if (h == null) {
			h = metaDoubles("H");
		}
		float[][] r = new float[3][3];
		if (h != null && h.length >= 9) {
			for (int i = 0; i < 9; i++) {
				r[i / 3][i % 3] = (float) h[i];
			}
		}
		return r;
	}

	@Override
	public boolean[] getPeriodicConditionAxes() {
		String[] t = metaStrings("PeriodicAxes", new String[] { "true", "true", "true" });
		boolean[] r = new boolean[3];
		for (int i = 0; i < 3 && i < t.length; i++) {
			r[i] = Boolean.parseBoolean(t[i]);
		}
		return r;
	}

	@Override
	public double getVol() {
		float[][] h = getH();
		double vol = h[0][0] * (h[1][1] * h[2][2] - h[1][2] * h[2][1]) - h[0][1] * (h[1][0] * h[2][2] - h[1][2] * h[2][0])
				+ h[0][2] * (h[1][0] * h[2][1] - h[1][1] * h[2][0]);
		return metaDouble("Vol", Math.abs(vol));
	}

	@Override
	public double getTemperature() {
		return metaDouble("Temperature", 0);
	}

	@Override
	public double getPressure() {
		return metaDouble("Pressure", 0);
	}

	@Override
	public double getPressureX() {
		return metaDouble("PressureX", getPressure());
	}

	@Override
	public double getPressureY() {
		return metaDouble("PressureY", getPressure());
	}

	@Override
	public double getPressureZ() {
		return metaDouble("PressureZ", getPressure());
	}

	@Override
	public double getPressureXY() {
		return metaDouble("PressureXY", 0);
	}

	@Override
	public double getPressureYZ() {
		return metaDouble("PressureYZ", 0);
	}

	@Override
	public double getPressureZX() {
		return metaDouble("PressureZX", 0);
	}

	@Override
	public float getCutOffDistance() {
		return (float) metaDouble("CutOffDistance", 0);
	}

	private double length(int row) {
		float[][] h = getH();
		return Math.sqrt(h[row][0] * h[row][0] + h[row][1] * h[row][1] + h[row][2] * h[row][2]);
	}

	private double angle(int r1, int r2) {
		float[][] h = getH();
		double l = length(r1) * length(r2);
		if (l == 0) {
			return 90.0;
		}
		double dot = h[r1][0] * h[r2][0] + h[r1][1] * h[r2][1] + h[r1][2] * h[r2][2];
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot / l))));
	}

	@Override
	public double getMDBoxLengthA() {
		return metaDouble("MDBoxA", length(0));
	}

	@Override
	public double getMDBoxLengthB() {
		return metaDouble("MDBoxB", length(1));
	}

	@Override
	public double getMDBoxLengthC() {
		return metaDouble("MDBoxC", length(2));
	}

	@Override
	public double getMDBoxAlpha() {
		return metaDouble("MDBoxAlpha", angle(1, 2));
	}

	@Override
	public double getMDBoxBeta() {
		return metaDouble("MDBoxBeta", angle(0, 2));
	}

	@Override
	public double getMDBoxGamma() {
		return metaDouble("MDBoxGamma", angle(0, 1));
	}
}
