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

import com.commonplatform.dataio.api.CreateMapAPI;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Crystals;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDSimulationParams;
import com.welvitix.chemicalsample.MEMDSimulationParamsPart;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SamplePropertyHeader;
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
 * dependent	table	property	id,id,...	vecLen	unit
 * sample	lines
 * (the sample in CSF text, that many lines)
 * frame	v	v	v ...
 * </pre>
 *
 * A file lists the scalar dependents (one object, one value: the graphable ones) first, so that
 * the i-th graphable dependent is value i of every frame, as the map windows read it.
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

	/** Meta key: time step (fs); times StepIntervalForOutput, the time between frames. */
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
	/** The lattice coordinates (x, y, z per atom) of frame m_coordinatesFrame, once asked for. */
	private float[][] m_coordinates;
	private int m_coordinatesFrame = -1;
	/** The lattice velocities (x, y, z per atom) of frame m_velocitiesFrame, once asked for. */
	private double[][] m_velocities;
	private int m_velocitiesFrame = -1;
	/** The atom kind of each atom, once asked for. */
	private int[] m_atomKinds;
	/** The molecule kinds, once asked for (none: the whole sample is one kind). */
	private PartRef[][][] m_kinds;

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
			DataDictionary dictionary = DataDictionary.getInstance();
			TableID tableID = dictionary.getTableID(CSFReader.unescape(f[1]));
			String name = CSFReader.unescape(f[2]);
			if (f.length > 5 && dictionary.getSamplePropertyHeader(tableID, name) == null) {
				dictionary.addProperty(new SamplePropertyHeader(name, CSFReader.unescape(f[5]), 6, Integer.parseInt(f[4]), DataType.FLOAT));
			}
			SamplePart part = m_chemicalSample.getOrMakeSamplePart(tableID);
			SampleProperty property = part.getOrMakeProperty(name);
			String[] idText = f.length > 3 && !f[3].isEmpty() ? f[3].split(",") : new String[0];
			PartRef[] ids = new PartRef[idText.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = PartRef.getPartRef(tableID, Integer.valueOf(idText[i]));
			}
			addMapDependent(f.length > 5 ? new MapDependent(tableID, name, CSFReader.unescape(f[5]), Integer.parseInt(f[4]), ids)
					: new MapDependent(tableID, property, ids));
		}
		for (int i = 0; i < m_dependents.size() && m_graphable.isEmpty(); i++) {
			// without a scalar, a dependent of one element (such as the box lengths) is graphed by
			// its first value
			if (m_dependents.get(i).getDependentCount() == 1) {
				m_graphable.add(m_dependents.get(i));
			}
		}
		List<MapDependent> ordered = scalarsFirst();
		if (!ordered.equals(m_dependents) && framesComplete()) {
			// an older file: its frames are laid out again with the scalar dependents first
			int[] indexes = valueIndexes(ordered);
			for (int i = 0; i < m_frames.size(); i++) {
				MapFrame frame = new MapFrame(indexes.length);
				for (int index : indexes) {
					frame.addValue(m_frames.get(i).valueAt(index));
				}
				m_frames.set(i, frame);
			}
			m_dependents.clear();
			m_dependents.addAll(ordered);
		}
	}

	/** The dependents with the scalar ones first, each part in the order of the map. */
	private List<MapDependent> scalarsFirst() {
		List<MapDependent> ordered = new ArrayList<MapDependent>(m_graphable);
		for (MapDependent dependent : m_dependents) {
			if (!m_graphable.contains(dependent)) {
				ordered.add(dependent);
			}
		}
		return ordered;
	}

	/** True when every frame holds a value for each element of every dependent. */
	private boolean framesComplete() {
		int size = getOffsetToElement(m_dependents.size());
		for (MapFrame frame : m_frames) {
			if (frame.size() < size) {
				return false;
			}
		}
		return true;
	}

	/** For the dependents in another order, where each of their values lies in a frame of this map. */
	private int[] valueIndexes(List<MapDependent> ordered) {
		int[] indexes = new int[getOffsetToElement(m_dependents.size())];
		int k = 0;
		for (MapDependent dependent : ordered) {
			int offset = getOffsetToElement(m_dependents.indexOf(dependent));
			for (int i = 0; i < dependent.getDependentCount() * dependent.getVecLen(); i++) {
				indexes[k++] = offset + i;
			}
		}
		return indexes;
	}

	/**
	 * Writes the map with a sample.
	 *
	 * @param cs the sample to store (the map's own sample when null)
	 * @param file the target
	 * @throws IOException on a write error
	 */
	public void write(ChemicalSample cs, File file) throws IOException {
		List<MapDependent> ordered = scalarsFirst();
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			if (ordered.equals(m_dependents) || !framesComplete()) {
				write(out, cs == null ? m_chemicalSample : cs, m_dependents, null, m_frames);
			} else {
				write(out, cs == null ? m_chemicalSample : cs, ordered, valueIndexes(ordered), m_frames);
			}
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
					+ CSFReader.escape(dependent.getDependentVariableName()) + "\t" + ids + "\t" + dependent.getVecLen() + "\t"
					+ CSFReader.escape(dependent.getUnit(false)) + "\n");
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

	/** Adds a dependent (a dependent of one element and one value is also graphable). */
	public void addMapDependent(MapDependent dependent) {
		m_dependents.add(dependent);
		if (dependent.getDependentCount() == 1 && dependent.getVecLen() == 1) {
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
		m_coordinates = null;
		m_velocities = null;
		m_atomKinds = null;
		m_kinds = null;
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
		if (m_cursor == 0 && isInitialConfigPresent()) {
			m_cursor = 1;
		}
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
						h = cellRows();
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
		setMeta(key, sb.toString());
	}

	/** Stores a double array as a meta entry. */
	public void setMeta(String key, double[] values) {
		StringBuilder sb = new StringBuilder();
		for (double v : values) {
			sb.append(sb.length() > 0 ? " " : "").append(v);
		}
		setMeta(key, sb.toString());
	}

	/** The time step in seconds (the meta entry holds femtoseconds). */
	@Override
	public double getTimeStep() {
		return metaDouble(META_TIME_STEP, 1.0) * 1e-15;
	}

	@Override
	public int getStartStepForOutput() {
		// without the entry (.gro, LAMMPS and script maps) frame 1 follows frame 0 by the output interval
		return metaInt("StartStepForOutput", getStepIntervalForOutput());
	}

	@Override
	public int getStepIntervalForOutput() {
		return metaInt("StepIntervalForOutput", 1);
	}

	@Override
	public int getKMol() {
		PartRef[][][] kinds = kinds();
		return kinds != null ? kinds.length : metaInt("KMol", 1);
	}

	/**
	 * The molecule kinds as the MD analyses read them (atoms kind by kind, molecule by molecule):
	 * the sample's compounds in {@link com.welvitix.chemicalsample.Supergroups#getAllSupergroups}
	 * order, each as its molecules with their atoms in MD atom id order; null (the whole sample is
	 * one kind) when the meta entries give the kinds or the compounds do not hold each atom once.
	 */
	private PartRef[][][] kinds() {
		if (m_kinds == null) {
			List<PartRef[][]> kinds = new ArrayList<PartRef[][]>();
			java.util.Set<PartRef> atoms = new java.util.HashSet<PartRef>();
			int count = 0;
			for (Map<PartRef, PartRef[]> molecules : Groupper.getGroupedAtoms(m_chemicalSample).values()) {
				kinds.add(molecules.values().toArray(new PartRef[0][]));
				for (PartRef[] molecule : molecules.values()) {
					atoms.addAll(java.util.Arrays.asList(molecule));
					count += molecule.length;
				}
			}
			boolean whole = count > 0 && count == atoms.size() && count == m_chemicalSample.getAtomsTable().size();
			m_kinds = whole && !m_meta.containsKey("KMol") ? kinds.toArray(new PartRef[0][][]) : new PartRef[0][][];
		}
		return m_kinds.length == 0 ? null : m_kinds;
	}

	/** The atoms of one molecule of each kind (none for a kind without molecules). */
	private PartRef[][] firstMolecules() {
		PartRef[][][] kinds = kinds();
		PartRef[][] r = new PartRef[kinds.length][];
		for (int k = 0; k < kinds.length; k++) {
			r[k] = kinds[k].length == 0 ? new PartRef[0] : kinds[k][0];
		}
		return r;
	}

	/** A value of each atom of one molecule of each kind (0 where it has none). */
	private double[][] perKindAtom(java.util.function.Function<PartRef, Double> value) {
		PartRef[][] first = firstMolecules();
		double[][] r = new double[first.length][];
		for (int k = 0; k < r.length; k++) {
			r[k] = new double[first[k].length];
			for (int j = 0; j < r[k].length; j++) {
				Double v = value.apply(first[k][j]);
				r[k][j] = v == null ? 0 : v;
			}
		}
		return r;
	}

	/**
	 * For each element of a dependent of atoms (each atom of the sample's atom table when null), its
	 * place in the order of {@link #kinds()}; null when the atoms stay in their order.
	 */
	private int[] analysisPlaces(MapDependent dependent) {
		PartRef[][][] kinds = kinds();
		Atoms atoms = m_chemicalSample.getAtomsTable();
		int n = dependent == null ? atoms.size() : dependent.getDependentCount();
		Map<PartRef, Integer> elements = new java.util.HashMap<PartRef, Integer>();
		for (int i = 0; i < n; i++) {
			elements.put(dependent == null ? atoms.getPartRef(i) : dependent.getDependentId(i), i);
		}
		int[] places = new int[n];
		int l = 0;
		for (PartRef[][] kind : kinds == null ? new PartRef[0][][] : kinds) {
			for (PartRef[] molecule : kind) {
				for (PartRef atom : molecule) {
					Integer element = elements.get(atom);
					if (element == null || l == n) {
						return null;
					}
					places[element] = l++;
				}
			}
		}
		return kinds == null || l < n ? null : places;
	}

	@Override
	public int getKMolB() {
		int bonded = 0;
		for (int bonds : getNumBon()) {
			bonded += bonds > 0 ? 1 : 0;
		}
		return metaInt("KMolB", bonded);
	}

	@Override
	public int[] getNumMol() {
		PartRef[][][] kinds = kinds();
		if (kinds != null) {
			int[] r = new int[kinds.length];
			for (int k = 0; k < r.length; k++) {
				r[k] = kinds[k].length;
			}
			return r;
		}
		return metaInts("NumMol", new int[] { 1 });
	}

	@Override
	public int[] getNumAtm() {
		if (kinds() != null) {
			PartRef[][] first = firstMolecules();
			int[] r = new int[first.length];
			for (int k = 0; k < r.length; k++) {
				r[k] = first[k].length;
			}
			return r;
		}
		return metaInts("NumAtm", new int[] { getNAtom() });
	}

	@Override
	public int[] getNumBon() {
		if (kinds() != null) {
			PartRef[][] first = firstMolecules();
			int[] r = new int[first.length];
			for (int k = 0; k < r.length; k++) {
				for (PartRef atom : first[k]) {
					r[k] += m_chemicalSample.getAtomsTable().getBondedAtoms(atom).length;
				}
				// each bond of the molecule counted from both its atoms
				r[k] /= 2;
			}
			return r;
		}
		return metaInts("NumBon", new int[] { m_chemicalSample.getBondsTable().size() });
	}

	@Override
	public String[] getChaMol() {
		PartRef[][][] kinds = kinds();
		if (kinds != null) {
			com.welvitix.chemicalsample.Supergroups compounds = m_chemicalSample.getSupergroups();
			String[] r = new String[kinds.length];
			for (int k = 0; k < r.length; k++) {
				r[k] = compounds.getName(compounds.getAllSupergroups().get(k));
			}
			return r;
		}
		return metaStrings("ChaMol", new String[] { String.valueOf(m_chemicalSample.getCSFName()) });
	}

	@Override
	public String[][] getChAtom() {
		Atoms atoms = m_chemicalSample.getAtomsTable();
		if (kinds() != null) {
			PartRef[][] first = firstMolecules();
			String[][] r = new String[first.length][];
			for (int k = 0; k < r.length; k++) {
				r[k] = new String[first[k].length];
				for (int j = 0; j < r[k].length; j++) {
					r[k][j] = String.format("%-4s", MDLReader.symbol(atoms.getAtomicNumber(first[k][j])));
				}
			}
			return r;
		}
		String[] symbols = new String[atoms.size()];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = MDLReader.symbol(atoms.getAtomicNumber(i));
		}
		String[] names = metaStrings("ChAtom", symbols);
		for (int i = 0; i < names.length; i++) {
			// atom names are four characters wide (read by their first two)
			names[i] = String.format("%-4s", names[i]);
		}
		return new String[][] { names };
	}

	@Override
	public double[][] getCMass() {
		double[] m = metaDoubles("CMass");
		Atoms atoms = m_chemicalSample.getAtomsTable();
		if (kinds() != null) {
			return perKindAtom(atom -> atoms.getMass(atom, false));
		}
		if (m != null) {
			return new double[][] { m };
		}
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
		Atoms atoms = m_chemicalSample.getAtomsTable();
		if (kinds() != null) {
			return perKindAtom(atoms::getPartialCharge);
		}
		if (c != null) {
			return new double[][] { c };
		}
		double[] charges = new double[atoms.size()];
		for (int i = 0; i < charges.length; i++) {
			Double q = atoms.getPartialCharge(atoms.getPartRef(i));
			charges[i] = q == null ? 0 : q;
		}
		return new double[][] { charges };
	}

	@Override
	public int getNKAtom() {
		int[] kinds = atomKinds();
		return metaInt("NKAtom", kinds.length == 0 ? 0 : java.util.Arrays.stream(kinds).max().getAsInt());
	}

	@Override
	public int[] getNEAtom() {
		int[] counts = metaInts("NEAtom", null);
		if (counts != null) {
			return counts;
		}
		// the number of atoms of each kind (kinds are numbered from 1)
		counts = new int[getNKAtom()];
		for (int kind : atomKinds()) {
			counts[kind - 1]++;
		}
		return counts;
	}

	@Override
	public int[] getKindAt() {
		if (kinds() != null) {
			// each atom kind (an element, shared by the compounds) counted with the first molecule
			// kind that holds it
			int[][] kinAtm = getKinAtm();
			int[] r = new int[kinAtm.length];
			java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
			for (int k = 0; k < r.length; k++) {
				for (int kind : kinAtm[k]) {
					r[k] += seen.add(kind) ? 1 : 0;
				}
			}
			return r;
		}
		// the molecule kind (one: the whole sample) has every atom kind
		return metaInts("KindAt", new int[] { getNKAtom() });
	}

	/** The atom kind of each atom of the sample (its element, numbered from 1 in atom order). */
	private int[] atomKinds() {
		if (m_atomKinds != null) {
			return m_atomKinds;
		}
		int[] kinds = metaInts("KinAtm", null);
		if (kinds != null) {
			return m_atomKinds = kinds;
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
		return m_atomKinds = kinds;
	}

	@Override
	public int[][] getKinAtm() {
		if (kinds() != null) {
			PartRef[][] first = firstMolecules();
			int[][] r = new int[first.length][];
			for (int k = 0; k < r.length; k++) {
				r[k] = new int[first[k].length];
				for (int j = 0; j < r[k].length; j++) {
					r[k][j] = atomKinds()[m_chemicalSample.getAtomsTable().IDtoIndex(first[k][j])];
				}
			}
			return r;
		}
		return new int[][] { atomKinds() };
	}

	@Override
	public int[][] getKinAtmAnal() {
		return kinds() != null ? getKinAtm() : new int[][] { metaInts("KinAtmAnal", atomKinds()) };
	}

	@Override
	public int getNPAtom() {
		int kinds = getNKAtom();
		return metaInt("NPAtom", kinds * (kinds + 1) / 2);
	}

	@Override
	public int getNAtom() {
		return metaInt("NAtom", m_chemicalSample.getAtomsTable().size());
	}

	@Override
	public int[] getIDMol() {
		return metaInts("IDMol", new int[getNKAtom()]);
	}

	/** The name of each atom kind: the name of its first atom, four characters wide. */
	@Override
	public char[][] getLChAtom() {
		String[][] names = getChAtom();
		int[][] kinds = getKinAtm();
		char[][] r = new char[getNKAtom()][];
		for (int i = 0; i < kinds.length && i < names.length; i++) {
			for (int j = 0; j < kinds[i].length && j < names[i].length; j++) {
				int kind = kinds[i][j] - 1;
				if (kind >= 0 && kind < r.length && r[kind] == null) {
					r[kind] = String.format("%-4s", names[i][j].trim()).toCharArray();
				}
			}
		}
		for (int k = 0; k < r.length; k++) {
			if (r[k] == null) {
				r[k] = String.format("%-4s", "X" + (k + 1)).toCharArray();
			}
		}
		return r;
	}

	/** Per pair of atom kinds (kind a with every kind b from a on), the molecule kinds of a and b. */
	@Override
	public int[] getIDPair() {
		int[] idmol = getIDMol();
		int kinds = getNKAtom();
		int[] pairs = new int[kinds * (kinds + 1)];
		int p = 0;
		for (int a = 0; a < kinds; a++) {
			for (int b = a; b < kinds; b++) {
				pairs[p++] = a < idmol.length ? idmol[a] : 0;
				pairs[p++] = b < idmol.length ? idmol[b] : 0;
			}
		}
		return metaInts("IDPair", pairs);
	}

	/** Per pair of atom kinds (as {@link #getIDPair()}), both kind names of four characters. */
	@Override
	public char[][] getLChPair() {
		String[] pairs = metaStrings("LChPair", null);
		if (pairs == null) {
			char[][] names = getLChAtom();
			List<String> made = new ArrayList<String>();
			for (int a = 0; a < names.length; a++) {
				for (int b = a; b < names.length; b++) {
					made.add(new String(names[a]) + new String(names[b]));
				}
			}
			pairs = made.toArray(new String[0]);
		}
		char[][] r = new char[pairs.length][];
		for (int i = 0; i < pairs.length; i++) {
			r[i] = pairs[i].toCharArray();
		}
		return r;
	}

	/**
	 * The lattice (fractional) coordinates of the current frame about the centre of the cell, per
	 * component, in the atom order of {@link #kinds()}: Cartesian ones (lattice values stored from
	 * the cell's corner turned Cartesian as {@link #setChemicalSampleToMapFrame} turns them, or the
	 * sample's atoms without coordinates in the frames) through {@link #toLattice}.
	 */
	private float[] coordinates(int component) {
		int index = m_currentFrame >= 0 ? m_currentFrame : 0;
		if (m_coordinates == null || m_coordinatesFrame != index) {
			m_coordinates = latticeCoordinates(index);
			m_coordinatesFrame = index;
		}
		return m_coordinates[component];
	}

	private float[][] latticeCoordinates(int index) {
		for (int pass = 0; pass < 2; pass++) {
			for (int d = 0; d < m_dependents.size(); d++) {
				MapDependent dependent = m_dependents.get(d);
				boolean wanted = pass == 0 ? isLattice(dependent) : isCartesian(dependent);
				if (dependent.getVecLen() == 3 && wanted && index < m_frames.size()) {
					MapFrame frame = m_frames.get(index);
					int offset = getOffsetToElement(d);
					float[][] r = new float[3][dependent.getDependentCount()];
					float[][] h = cellRows();
					int[] places = analysisPlaces(dependent);
					for (int i = 0; i < r[0].length; i++) {
						int o = offset + 3 * i;
						double[] v = { frame.valueAt(o), frame.valueAt(o + 1), frame.valueAt(o + 2) };
						if (pass == 0) {
							// from the cell's corner, as the sample's atoms take them (H times them)
							v = toCartesian(h, v[0], v[1], v[2]);
						}
						v = toLattice(v);
						for (int c = 0; c < 3; c++) {
							r[c][places == null ? i : places[i]] = (float) v[c];
						}
					}
					return r;
				}
			}
		}
		Atoms atoms = m_chemicalSample.getAtomsTable();
		float[][] r = new float[3][atoms.size()];
		int[] places = analysisPlaces(null);
		for (int i = 0; i < atoms.size(); i++) {
			double[] v = toLattice(atoms.getAtomXYZ(i));
			for (int c = 0; c < 3; c++) {
				r[c][places == null ? i : places[i]] = (float) v[c];
			}
		}
		return r;
	}

	/**
	 * Cartesian coordinates to lattice ones about the centre of the cell (-0.5 to 0.5 inside it, as
	 * the MD analyses read them): the inverse of {@link #getH()} applied to the offset from the
	 * origin of the sample's box plus half the cell vectors.
	 */
	private double[] toLattice(double[] xyz) {
		float[][] rows = cellRows();
		MDBox box = m_chemicalSample.getMDBox();
		double[] o = box == null ? new double[3] : box.getOrigin(true);
		double[] d = new double[3];
		for (int j = 0; j < 3; j++) {
			d[j] = xyz[j] - o[j] - (rows[0][j] + rows[1][j] + rows[2][j]) / 2;
		}
		return solve(getH(), d);
	}

	/** The inverse of h applied to a vector. */
	private static double[] solve(float[][] h, double[] v) {
		double det = h[0][0] * (h[1][1] * h[2][2] - h[1][2] * h[2][1]) - h[0][1] * (h[1][0] * h[2][2] - h[1][2] * h[2][0])
				+ h[0][2] * (h[1][0] * h[2][1] - h[1][1] * h[2][0]);
		double[] r = new double[3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				int i1 = (j + 1) % 3, i2 = (j + 2) % 3, j1 = (i + 1) % 3, j2 = (i + 2) % 3;
				r[i] += (h[i1][j1] * h[i2][j2] - h[i1][j2] * h[i2][j1]) / det * v[j];
			}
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

	/**
	 * The lattice velocities of the current frame, per component, in the atom order of
	 * {@link #kinds()}, scaled as the velocity autocorrelation reads them (it multiplies them by H
	 * and the factor from m/s to angstrom/fs and divides them by the time step in fs, which gives
	 * angstrom/fs). They are the
	 * frames' {@link CreateMapAPI#ATOM_VELOCITY} values (angstrom/ps; in a map of lattice coordinates
	 * lattice units per ps, as TestMapAPI computes them), Cartesian ones through the inverse of H;
	 * zeros when the frames carry no velocities.
	 */
	private double[] latticeVelocity(int component) {
		int index = m_currentFrame >= 0 ? m_currentFrame : 0;
		if (m_velocities == null || m_velocitiesFrame != index) {
			m_velocities = new double[3][getNAtom()];
			m_velocitiesFrame = index;
			int d = m_dependents.size() - 1;
			while (d >= 0 && !CreateMapAPI.ATOM_VELOCITY.getName().equals(m_dependents.get(d).getDependentVariableName())) {
				d--;
			}
			if (d >= 0 && m_dependents.get(d).getVecLen() == 3 && index < m_frames.size()) {
				MapFrame frame = m_frames.get(index);
				int offset = getOffsetToElement(d);
				// angstrom/ps is 100 m/s
				double scale = 100 * getTimeStep() / 1.0E-15;
				float[][] h = getH();
				int[] places = analysisPlaces(m_dependents.get(d));
				for (int i = 0; i < m_velocities[0].length && i < m_dependents.get(d).getDependentCount(); i++) {
					int o = offset + 3 * i;
					double[] v = { frame.valueAt(o), frame.valueAt(o + 1), frame.valueAt(o + 2) };
					if (!isLatticeCoordinates()) {
						v = solve(h, v);
					}
					for (int c = 0; c < 3; c++) {
						m_velocities[c][places == null ? i : places[i]] = v[c] * scale;
					}
				}
			}
		}
		return m_velocities[component];
	}

	@Override
	public double[] getLatticeVelocityX() {
		return latticeVelocity(0);
	}

	@Override
	public double[] getLatticeVelocityY() {
		return latticeVelocity(1);
	}

	@Override
	public double[] getLatticeVelocityZ() {
		return latticeVelocity(2);
	}

	/**
	 * The cell matrix as the analyses use it: the cell vectors a, b, c are its columns, so that
	 * H times lattice coordinates gives Cartesian ones. Without a cell, the identity (lattice and
	 * Cartesian coordinates are then the same).
	 */
	@Override
	public float[][] getH() {
		float[][] rows = cellRows();
		float[][] r = new float[3][3];
		boolean cell = false;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				r[i][j] = rows[j][i];
				cell |= rows[j][i] != 0;
			}
		}
		if (!cell) {
			r[0][0] = r[1][1] = r[2][2] = 1;
		}
		return r;
	}

	/**
	 * The cell vectors a, b, c of the current frame as rows: from the frame's H_MATRIX, the meta
	 * entry H or the sample's cell (zero without a cell).
	 */
	private float[][] cellRows() {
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
		if (h == null) {
			// the cell of the map's sample: its MD box, else the cell of its crystal
			MDBox box = m_chemicalSample.getMDBox();
			SamplePart crystals = m_chemicalSample.getSamplePart(DataDictionary.CRYSTALID);
			if (box == null && crystals instanceof Crystals && crystals.size() > 0) {
				box = ((Crystals) crystals).getCell(((Crystals) crystals).getCrystal());
			}
			if (box != null) {
				double[][] columns = box.getHMatrix();
				h = new double[9];
				for (int i = 0; i < 9; i++) {
					h[i] = columns[i % 3][i / 3];
				}
			}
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
		float[][] h = cellRows();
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

	/**
	 * The cut-off of the run: the meta entry, else the one of the sample's MD-ME parameters, else
	 * half the smallest width of the cell (at most {@link MEMDSimulationParams#MAX_CUTOFF}).
	 */
	@Override
	public float getCutOffDistance() {
		double cutoff = MEMDSimulationParams.MAX_CUTOFF;
		SamplePart params = m_chemicalSample.getSamplePart(DataDictionary.ME_MD_SIMULATIONPARAMSID);
		// the cell of frame 1, the first the analyses read, while the initial configuration is mapped
		int mapped = m_currentFrame;
		if (mapped <= 0 && isInitialConfigPresent() && m_frames.size() > 1) {
			m_currentFrame = 1;
		}
		if (params instanceof MEMDSimulationParamsPart && params.size() > 0) {
			cutoff = ((MEMDSimulationParamsPart) params).get().getCutOff();
		} else if (getVol() > 0) {
			float[][] h = cellRows();
			for (int i = 0; i < 3; i++) {
				float[] u = h[(i + 1) % 3], v = h[(i + 2) % 3];
				double cross = Math.sqrt(Math.pow(u[1] * v[2] - u[2] * v[1], 2) + Math.pow(u[2] * v[0] - u[0] * v[2], 2)
						+ Math.pow(u[0] * v[1] - u[1] * v[0], 2));
				cutoff = Math.min(cutoff, getVol() / cross / 2);
			}
		}
		m_currentFrame = mapped;
		return (float) metaDouble("CutOffDistance", cutoff);
	}

	private double length(int row) {
		float[][] h = cellRows();
		return Math.sqrt(h[row][0] * h[row][0] + h[row][1] * h[row][1] + h[row][2] * h[row][2]);
	}

	private double angle(int r1, int r2) {
		float[][] h = cellRows();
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
