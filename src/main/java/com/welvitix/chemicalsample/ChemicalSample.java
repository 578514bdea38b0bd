package com.welvitix.chemicalsample;

import java.awt.Point;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.math.Matrix3D;

/**
 * A chemical sample: a registry of named tables ({@link SamplePart}s) addressed by data
 * dictionary ids, with atoms, bonds, groups, supergroups, connectors, geometry labels, views and
 * calculation results. Selection lives in each part's dflag column; edits end with
 * {@link #fireAllTablesDataChanged()}; listeners get {@link ChemicalSampleChangeEvent}s
 * (SAMPLE_MODIFIED, SELECTION_CHANGED, WRITE_LOCKED, READ_LOCKED, SAMPLE_RENAMED,
 * ACTIVEVIEW_CHANGED). Undo works on deep copies ({@link #copyAll()}) and saved selections. The
 * sample itself is a table model listing its parts (name, rows).
 */
public class ChemicalSample extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(ChemicalSample.class);

	/** Event names. */
	public static final String SAMPLE_MODIFIED = "SAMPLE_MODIFIED";
	public static final String SELECTION_CHANGED = "SELECTION_CHANGED";
	public static final String WRITE_LOCKED = "WRITE_LOCKED";
	public static final String READ_LOCKED = "READ_LOCKED";
	public static final String SAMPLE_RENAMED = "SAMPLE_RENAMED";

	private final LinkedHashMap<String, SamplePart> m_parts = new LinkedHashMap<>();
	private final List<ChemicalSampleChangeListener> m_listeners = new CopyOnWriteArrayList<>();
	private final Map<PartRef, ViewSettings> m_viewSettings = new HashMap<>();
	private final Map<PartRef, Object> m_attributes = new HashMap<>();
	private final Map<PartRef, Boolean> m_showDipole = new HashMap<>();
	private final List<IMap> m_maps = new ArrayList<>();
	private final LinkedHashSet<PartRef> m_selectionStack = new LinkedHashSet<>();
	private String m_name = "";
	private String m_path;
	private String m_inputFilePath = "";
	/** True while {@link #copy(PartRef, SelFlag)} fills this new sample: rows keep their ids. */
	private boolean m_keepIds;
	private CACheFileType m_fileType = CACheFileType.CSF;
	private boolean m_modified;
	private boolean m_holdModified;
	private boolean m_writeLocked;
	private boolean m_readLocked;
	private boolean m_destroyed;
	private boolean m_beautifying;
	private boolean m_geometryLocksEnabled = true;
	private boolean m_needsNewVertices;
	private PartRef m_clipWindow;
	private boolean[] m_selectedIRTransitions;
	private boolean[] m_selectedUVTransitions;
	private SequenceInterface m_sequence;
	/** True after groups were deleted: the sequence view is rebuilt when next fetched. */
	private boolean m_sequenceOutdated;
	private SequenceInfoFromPdbFile m_sequenceInfo;
	private double[][] m_autoDockBox;

	/** Makes an empty, unnamed sample. */
	public ChemicalSample() {
		this("", CACheFileType.CSF);
	}

	/**
	 * Makes an empty sample for a file.
	 * @param path the file path (or a name)
	 * @param type the file type
	 */
	public ChemicalSample(String path, CACheFileType type) {
		m_fileType = type == null ? CACheFileType.CSF : type;
		setPathInternal(path);
		getConnectorsTable();
		getAtomsTable();
		getBondsTable();
	}

	// =====================================================================================
	// parts

	/**
	 * Makes a part of a given class reflectively, with its (String, ChemicalSample) constructor.
	 * @param cls the part class
	 * @param name table name
	 * @param cs the sample
	 * @return the part
	 */
	static SamplePart instantiatePart(Class<? extends SamplePart> cls, String name, ChemicalSample cs) {
		try {
			Constructor<? extends SamplePart> c = cls.getConstructor(String.class, ChemicalSample.class);
			return c.newInstance(name, cs);
		} catch (ReflectiveOperationException e) {
			logger.warn("Cannot make part {} as {}: {}", name, cls.getName(), e.toString());
			return new SamplePart(name, cs);
		}
	}

	@SuppressWarnings("unchecked")
	private SamplePart makePart(TableID id) {
		String cls = DataDictionary.getInstance().getSamplePartHeader(id).getClassName();
		Class<? extends SamplePart> c = SamplePart.class;
		if (cls != null && !cls.equals("SamplePart")) {
			try {
				Class<?> k = Class.forName(ChemicalSample.class.getPackage().getName() + "." + cls);
				if (SamplePart.class.isAssignableFrom(k)) {
					c = (Class<? extends SamplePart>) k;
				}
			} catch (ClassNotFoundException e) {
				logger.warn("Part class {} not found", cls);
			}
		}
		return instantiatePart(c, id.getName(), this);
	}

	/** @return the names of the parts the sample holds */
	public Object[] getObjectClassKeys() {
		return m_parts.keySet().toArray();
	}

	/** @param name a table name @return true when the sample holds that part */
	public boolean hasSamplePart(String name) {
		return m_parts.containsKey(name);
	}

	/**
	 * @param <T> the part class expected
	 * @param name a table name
	 * @return the part, or null
	 */
	@SuppressWarnings("unchecked")
	public <T extends SamplePart> T getSamplePart(String name) {
		return name == null ? null : (T) m_parts.get(name);
	}

	/**
	 * @param <T> the part class expected
	 * @param id a table id
	 * @return the part, or null
	 */
	@SuppressWarnings("unchecked")
	public <T extends SamplePart> T getSamplePart(TableID id) {
		return id == null ? null : (T) m_parts.get(id.getName());
	}

	/**
	 * @param <T> the part class expected
	 * @param ref a row of some part
	 * @return the part holding that row's table, or null
	 */
	public <T extends SamplePart> T getSamplePart(PartRef ref) {
		return ref == null ? null : getSamplePart(ref.getTableID());
	}

	/**
	 * @param ref an object
	 * @param table table of the wanted objects
	 * @return the objects of that table linked to ref
	 */
	public PartRef[] getObsConnectedToOb(PartRef ref, TableID table) {
		return getConnectorsTable().getConnectedObjects(ref, table);
	}

	/**
	 * @param <T> the part class expected
	 * @param id a table id
	 * @return the part, made (empty) when the sample lacks it
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends SamplePart> T getOrMakeSamplePart(TableID id) {
		SamplePart p = m_parts.get(id.getName());
		if (p == null) {
			p = makePart(id);
			m_parts.put(id.getName(), p);
			fireTableDataChanged();
		}
		return (T) p;
	}

	/**
	 * @param <T> the part class expected
	 * @param name a table name
	 * @return the part, made when missing
	 */
	public <T extends SamplePart> T getOrMakeSamplePart(String name) {
		return getOrMakeSamplePart(DataDictionary.getInstance().getOrMakeTableID(name));
	}

	/**
	 * Adds (or replaces) a part.
	 * @param part the part
	 */
	public void addSamplePart(SamplePart part) {
		part.setChemicalSample(this);
		m_parts.put(part.getName(), part);
		fireTableDataChanged();
	}

	/** @param name the table name of a part to remove */
	public void removeSamplePart(String name) {
		SamplePart p = m_parts.get(name);
		if (p != null && !(p instanceof Connectors)) {
			p.deleteAll();
			m_parts.remove(name);
			fireTableDataChanged();
		}
	}

	/** @param id the table of a part to remove */
	public void removeSamplePart(TableID id) {
		removeSamplePart(id.getName());
	}

	/** @return the atom table */
	public Atoms getAtomsTable() {
		return (Atoms) getOrMakeSamplePart(DataDictionary.ATOMID);
	}

	/** @return the bond table */
	public Bonds getBondsTable() {
		return (Bonds) getOrMakeSamplePart(DataDictionary.BONDID);
	}

	/** @return the group table */
	public Groups getGroups() {
		return (Groups) getOrMakeSamplePart(DataDictionary.MOLGROUPID);
	}

	/** @return the supergroup table */
	public Supergroups getSupergroups() {
		return (Supergroups) getOrMakeSamplePart(DataDictionary.SUPERGROUPID);
	}

	/** @return the connector table */
	public Connectors getConnectorsTable() {
		return (Connectors) getOrMakeSamplePart(DataDictionary.CONNECTORID);
	}

	/** @return the atom view table */
	public AtomView getAtomViewTable() {
		return (AtomView) getOrMakeSamplePart(DataDictionary.ATOMVIEWID);
	}

	/** @return the bond view table */
	public BondView getBondViewTable() {
		return (BondView) getOrMakeSamplePart(DataDictionary.BONDVIEWID);
	}

	/** @return the molecule view table */
	public MoleculeView getMoleculeViewTable() {
		return (MoleculeView) getOrMakeSamplePart(DataDictionary.MOLECULEVIEWID);
	}

	/** @return the surface view table */
	public SurfaceView getSurfaceViewTable() {
		return (SurfaceView) getOrMakeSamplePart(DataDictionary.SURFACEVIEWID);
	}

	/** @return the window table */
	public WindowView getWindowViewTable() {
		return (WindowView) getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
	}

	/** @return the geometry label view table */
	public GeomLabelView getGeomLabelViewTable() {
		return (GeomLabelView) getOrMakeSamplePart(DataDictionary.GEOMLABELVIEWID);
	}

	/** @return the surfaces and grids table */
	public GraphicsFiles getGraphicsFilesTable() {
		return (GraphicsFiles) getOrMakeSamplePart(DataDictionary.GRAPHICSFILESID);
	}

	/** @return the crystal table */
	public Crystals getCrystalTable() {
		return (Crystals) getOrMakeSamplePart(DataDictionary.CRYSTALID);
	}

	/** @return the table of calculated (quantum) bonds, or null when the sample has none */
	public QuantumBonds getQuantumBonds() {
		return (QuantumBonds) getSamplePart(DataDictionary.QUANTUMBONDID);
	}

	/** @return the distance label table */
	public DistanceLabel getDistanceLabelTable() {
		return (DistanceLabel) getOrMakeSamplePart(DataDictionary.ATOMDISTANCEID);
	}

	/** @return the angle label table */
	public AngleLabel getAngleLabelTable() {
		return (AngleLabel) getOrMakeSamplePart(DataDictionary.BONDANGLEID);
	}

	/** @return the dihedral label table */
	public DihedralLabel getDihedralLabelTable() {
		return (DihedralLabel) getOrMakeSamplePart(DataDictionary.DIHEDRALID);
	}

	/** @return the improper torsion label table */
	public ImproperTorsionLabel getImproperTorsionLabelTable() {
		return (ImproperTorsionLabel) getOrMakeSamplePart(DataDictionary.IMPROPERTORSIONID);
	}

	/** @return the superposition label table */
	public SuperpositionLabel getSuperpositionLabelTable() {
		return (SuperpositionLabel) getOrMakeSamplePart(DataDictionary.SUPERPOSITIONID);
	}

	/** @return the periodic cell part */
	public MDBoxPart getMDBoxPart() {
		return (MDBoxPart) getOrMakeSamplePart(DataDictionary.MDBOXID);
	}

	/** @return the periodic cell, or null when the sample has none */
	public MDBox getMDBox() {
		SamplePart p = getSamplePart(DataDictionary.MDBOXID);
		return p instanceof MDBoxPart ? ((MDBoxPart) p).getBox() : null;
	}

	/** @return true when the sample has a periodic cell */
	public boolean hasCell() {
		return getMDBox() != null;
	}

	/** @return the ME-MD conditions part */
	public MEMDConditionsPart getMEMDConditions() {
		return (MEMDConditionsPart) getOrMakeSamplePart(DataDictionary.ME_MD_CONDITIONSID);
	}

	/** @return the ME-MD simulation parameters part */
	public MEMDSimulationParamsPart getMEMDSimulationParams() {
		return (MEMDSimulationParamsPart) getOrMakeSamplePart(DataDictionary.ME_MD_SIMULATIONPARAMSID);
	}

	/** @return the potential library matches part */
	public MEMDPotentialMatchData getMEMDPotentialMatchData() {
		return (MEMDPotentialMatchData) getOrMakeSamplePart(DataDictionary.ME_MD_POTENTIALMATCHID);
	}

	/** @return the potential library matches part (the MD potential of the sample) */
	public MEMDPotentialMatchData getMEMDPotential() {
		return getMEMDPotentialMatchData();
	}

	/**
	 * @return the MD substructures of the sample: the substructures a potential library matched
	 * are kept in its library matches, so this is the potential match part (not the compounds,
	 * which stay when the potentials are cleared)
	 */
	public MEMDPotentialMatchData getMEMDSubstructure() {
		return getMEMDPotentialMatchData();
	}

	/**
	 * @param ref a row of any part
	 * @return true when the part holding it exists and has that row
	 */
	public boolean partExists(PartRef ref) {
		SamplePart p = ref == null ? null : getSamplePart(ref.getTableID());
		return p != null && p.isValid(ref);
	}

	/** @param ref a row @return its label from its part */
	public String getPartRefLabel(PartRef ref) {
		SamplePart p = ref == null ? null : getSamplePart(ref.getTableID());
		return p == null ? String.valueOf(ref) : p.getPartRefLabel(ref);
	}

	// =====================================================================================
	// names, files, state

	private void setPathInternal(String path) {
		m_path = path == null ? "" : path;
		String n = new File(m_path).getName();
		m_name = m_fileType != null ? m_fileType.stripSuffix(n) : n;
	}

	/** @return the file path */
	public String getPath() {
		return m_path;
	}

	/** @param path the file path (the name follows) */
	public void setPath(String path) {
		setPathInternal(path);
	}

	/** @param path the file path @param type the file type */
	public void setPath(String path, CACheFileType type) {
		if (type != null) {
			m_fileType = type;
		}
		setPathInternal(path);
	}

	/** @param file the file */
	public void setPath(File file) {
		setPath(file == null ? null : file.getPath());
	}

	/** @return the folder of the file, ending with a separator */
	public String getDirectoryPath() {
		File parent = new File(m_path).getAbsoluteFile().getParentFile();
		return parent == null ? "" : parent.getPath() + File.separator;
	}

	/** @return the sample name */
	public String getName() {
		return m_name;
	}

	/**
	 * @param name the new name (the path's file name follows); a name with a folder part is the
	 *            sample's new full path, and its file name without the suffix becomes the name
	 */
	public void setName(String name) {
		String old = m_name;
		if (name != null && new File(name).getParent() != null) {
			m_path = name;
			name = new File(name).getName();
			m_name = m_fileType != null ? m_fileType.stripSuffix(name) : name;
			fireChemicalSampleChange(new ChemicalSampleChangeEvent(this, SAMPLE_RENAMED, old, m_name));
			return;
		}
		m_name = name == null ? "" : m_fileType != null ? m_fileType.stripSuffix(name) : name;
		if (m_path != null && !m_path.isEmpty()) {
			File f = new File(m_path);
			File parent = f.getParentFile();
			String file = m_name + (m_fileType != null ? m_fileType.getDotSuffix() : "");
			m_path = parent == null ? file : new File(parent, file).getPath();
		}
		fireChemicalSampleChange(new ChemicalSampleChangeEvent(this, SAMPLE_RENAMED, old, m_name));
	}

	/** @param name the new name @param type the new file type */
	public void setName(String name, CACheFileType type) {
		if (type != null) {
			m_fileType = type;
		}
		setName(name);
	}

	/** @return the name without any file suffix */
	public String getCSFName() {
		return CACheFileType.trimCSFType(m_name);
	}

	/** @return the name cut to 20 characters */
	public String getShortName() {
		String n = getCSFName();
		return n.length() > 20 ? n.substring(0, 17) + "..." : n;
	}

	/** @return the file type */
	public CACheFileType getFileType() {
		return m_fileType;
	}

	/** @return true when the sample's file is of another format than a CSF or a map (imported) */
	public boolean shouldSaveAsCSF() {
		return !m_path.isEmpty() && !CACheFileType.endsWithCSF(m_path) && !CACheFileType.endsWithMAPCompatibleSuffix(m_path);
	}

	/** @return the file the sample was imported from (may be null) */
	public String getInputFilePath() {
		return m_inputFilePath;
	}

	/** @param path the file the sample was imported from */
	public void setInputFilePath(String path) {
		m_inputFilePath = path == null ? "" : path;
	}

	/** @return the time the file was last changed on disk (0 when none) */
	public long getFileSystemModifiedDTM() {
		File f = new File(m_path);
		return f.exists() ? f.lastModified() : 0;
	}

	/** @return true when the sample has unsaved changes */
	public boolean isModified() {
		return m_modified;
	}

	/** @param modified the new state (fires SAMPLE_MODIFIED) */
	public void setIsModified(boolean modified) {
		setIsModified(modified, null);
	}

	/**
	 * @param modified the new state
	 * @param reason a note for the log (may be null)
	 */
	public void setIsModified(boolean modified, String reason) {
		if (m_holdModified) {
			return;
		}
		boolean old = m_modified;
		m_modified = modified;
		if (reason != null) {
			logger.debug("{} modified={} ({})", m_name, modified, reason);
		}
		fireChemicalSampleChange(new ChemicalSampleChangeEvent(this, SAMPLE_MODIFIED, old, modified));
	}

	/** @param hold while true, setIsModified is ignored */
	public void setHoldSampleModified(boolean hold) {
		m_holdModified = hold;
	}

	/** @return true when edits are refused */
	public boolean isWriteLocked() {
		return m_writeLocked;
	}

	/** @param locked refuse edits (fires WRITE_LOCKED) */
	public void setWriteLocked(boolean locked) {
		boolean old = m_writeLocked;
		m_writeLocked = locked;
		fireChemicalSampleChange(new ChemicalSampleChangeEvent(this, WRITE_LOCKED, old, locked));
	}

	/** @param locked the sample is being read (fires READ_LOCKED) */
	public void setReadLocked(boolean locked) {
		boolean old = m_readLocked;
		m_readLocked = locked;
		fireChemicalSampleChange(new ChemicalSampleChangeEvent(this, READ_LOCKED, old, locked));
	}

	/** @return true while the selection may not change (a locked sample) */
	public boolean isSelectionLocked() {
		return m_readLocked;
	}

	/** @return true while a beautify runs */
	public boolean isBeautifying() {
		return m_beautifying;
	}

	/** @param on a beautify runs */
	public void setBeautifying(boolean on) {
		m_beautifying = on;
	}

	/** Frees the sample: parts, listeners, caches. */
	public void destroy() {
		m_destroyed = true;
		m_listeners.clear();
		m_viewSettings.clear();
		m_maps.clear();
		m_sequence = null;
	}

	/** @return true after destroy */
	public boolean isDestroyed() {
		return m_destroyed;
	}

	// =====================================================================================
	// events

	/** @param l a listener of sample changes */
	public void addChangeListener(ChemicalSampleChangeListener l) {
		if (l != null && !m_listeners.contains(l)) {
			m_listeners.add(l);
		}
	}

	/** @param l a listener to remove */
	public void removeChangeListener(ChemicalSampleChangeListener l) {
		m_listeners.remove(l);
	}

	/** @return the listeners */
	public ChemicalSampleChangeListener[] getChangeListeners() {
		return m_listeners.toArray(new ChemicalSampleChangeListener[0]);
	}

	/** @param event an event to send to every listener */
	public void fireChemicalSampleChange(ChemicalSampleChangeEvent event) {
		for (ChemicalSampleChangeListener l : m_listeners) {
			try {
				l.sampleChange(event);
			} catch (RuntimeException e) {
				logger.error("Sample listener failed", e);
			}
		}
	}

	/** Tells listeners the selection changed (table selection models follow the flags first). */
	public void fireSelectionChanged() {
		syncSelectionModels();
		fireChemicalSampleChange(new ChemicalSampleChangeEvent(this, SELECTION_CHANGED, null, null));
	}

	private void syncSelectionModels() {
		for (SamplePart p : new ArrayList<>(m_parts.values())) {
			if (!(p instanceof Connectors)) {
				p.getDFlagProperty().syncSelectionModel();
			}
		}
	}

	/** Tells every part's table listeners that its data changed, and views to redraw. */
	public void fireAllTablesDataChanged() {
		for (SamplePart p : new ArrayList<>(m_parts.values())) {
			p.fireTableDataChanged();
		}
		syncSelectionModels();
		m_needsNewVertices = true;
		for (ViewSettings v : m_viewSettings.values()) {
			if (v != null) {
				v.setVertexRegenerationNeeded(true);
			}
		}
		fireTableDataChanged();
	}

	/** @param needed views must rebuild their vertex and visibility caches */
	public void setNeedsNewVerticesAndVisibleCaches(boolean needed) {
		m_needsNewVertices = needed;
		if (needed) {
			setVertexRegenerationNeeded();
		}
	}

	/** @return true when views must rebuild their caches */
	public boolean needsNewVerticesAndVisibleCaches() {
		return m_needsNewVertices;
	}

	/** Marks every window's vertices for rebuilding. */
	public void setVertexRegenerationNeeded() {
		for (ViewSettings v : m_viewSettings.values()) {
			if (v != null) {
				v.setVertexRegenerationNeeded(true);
			}
		}
	}

	// table model: one row per part

	@Override
	public int getRowCount() {
		return m_parts.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "part" : "rows";
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (row < 0 || row >= m_parts.size()) {
			return null;
		}
		SamplePart p = new ArrayList<>(m_parts.values()).get(row);
		return column == 0 ? p.getName() : Integer.valueOf(p.size());
	}

	// =====================================================================================
	// views

	/** @param window a window @return its view state (made on first use) */
	public ViewSettings getViewSettings(PartRef window) {
		return getViewSettings(window, null);
	}

	/**
	 * @param window a window
	 * @param box box to fit a new view to (may be null)
	 * @return its view state (made on first use)
	 */
	public synchronized ViewSettings getViewSettings(PartRef window, BoundingBox box) {
		if (window == null) {
			return null;
		}
		ViewSettings v = m_viewSettings.get(window);
		if (v == null) {
			v = box == null ? new ViewSettings(this, window) : new ViewSettings(this, window, box);
			m_viewSettings.put(window, v);
		}
		return v;
	}

	/** @param window a window @param v its view state */
	public synchronized void setViewSettings(PartRef window, ViewSettings v) {
		m_viewSettings.put(window, v);
	}

	private Map<PartRef, Object[]> m_current = new HashMap<>();

	private Object[] current(PartRef window) {
		return m_current.computeIfAbsent(window, w -> new Object[] { 6, "C", 0, AtomHybrid.SP3_Hybrid });
	}

	/**
	 * Sets the element the builder of a window adds.
	 * @param window the window
	 * @param anum atomic number
	 * @param symbol symbol
	 */
	public void setCurrentElement(PartRef window, int anum, String symbol) {
		current(window)[0] = anum;
		current(window)[1] = symbol;
	}

	/** @param window a window @return the atomic number its builder adds (carbon first) */
	public int getCurrentElement(PartRef window) {
		return (Integer) current(window)[0];
	}

	/** @param window a window @return the symbol of the element its builder adds */
	public String getCurrentSymbol(PartRef window) {
		return (String) current(window)[1];
	}

	/** @param window a window @param charge the formal charge its builder gives */
	public void setCurrentCharge(PartRef window, int charge) {
		current(window)[2] = charge;
	}

	/** @param window a window @return the formal charge its builder gives */
	public int getCurrentCharge(PartRef window) {
		return (Integer) current(window)[2];
	}

	/** @param window a window @param hybrid the hybridization its builder gives */
	public void setCurrentHybridization(PartRef window, NameID hybrid) {
		current(window)[3] = hybrid;
	}

	/** @param window a window @return the hybridization its builder gives */
	public NameID getCurrentHybridization(PartRef window) {
		return (NameID) current(window)[3];
	}

	/** @param window the window of the clipboard copy */
	public void setClipWindowPartRef(PartRef window) {
		m_clipWindow = window;
	}

	/** @return the window of the clipboard copy */
	public PartRef getClipWindowPartRef() {
		return m_clipWindow;
	}

	private Object attributes(PartRef window, String kind) {
		return m_attributes.get(PartRef.getPartRef(DataDictionary.getInstance().getOrMakeTableID("attr_" + kind),
				window == null ? 0 : window.hash()));
	}

	private void putAttributes(PartRef window, String kind, Object a) {
		m_attributes.put(PartRef.getPartRef(DataDictionary.getInstance().getOrMakeTableID("attr_" + kind),
				window == null ? 0 : window.hash()), a);
	}

	/** @param window a window @return the atom display attributes last set there (defaults first) */
	public AtomAttributes getAtomAttributes(PartRef window) {
		Object a = attributes(window, "atom");
		return a instanceof AtomAttributes ? new AtomAttributes((AtomAttributes) a) : new AtomAttributes();
	}

	/** @param window a window @param a atom display attributes to remember */
	public void setAtomAttributes(PartRef window, AtomAttributes a) {
		putAttributes(window, "atom", a);
	}

	/** @param window a window @return the bond display attributes last set there */
	public BondAttributes getBondAttributes(PartRef window) {
		Object a = attributes(window, "bond");
		return a instanceof BondAttributes ? new BondAttributes((BondAttributes) a) : new BondAttributes();
	}

	/** @param window a window @param a bond display attributes to remember */
	public void setBondAttributes(PartRef window, BondAttributes a) {
		putAttributes(window, "bond", a);
	}

	/** @param window a window @return the group display attributes last set there */
	public GroupAttributes getGroupAttributes(PartRef window) {
		Object a = attributes(window, "group");
		return a instanceof GroupAttributes ? new GroupAttributes((GroupAttributes) a) : new GroupAttributes();
	}

	/** @param window a window @param a group display attributes to remember */
	public void setGroupAttributes(PartRef window, GroupAttributes a) {
		putAttributes(window, "group", a);
	}

	/** @param window a window @return the surface display attributes last set there */
	public SurfaceAttributes getSurfaceAttributes(PartRef window) {
		Object a = attributes(window, "surface");
		return a instanceof SurfaceAttributes ? (SurfaceAttributes) a : new SurfaceAttributes(ViewSettings.getDefaultSurfaceAttributes());
	}

	/** @param window a window @param a surface display attributes to remember */
	public void setSurfaceAttributes(PartRef window, SurfaceAttributes a) {
		putAttributes(window, "surface", a);
	}

	/** @param window a window @return the geometry label display attributes last set there */
	public GeometryLabelAttributes getGeomLabelAttributes(PartRef window) {
		Object a = attributes(window, "geomlabel");
		return a instanceof GeometryLabelAttributes ? new GeometryLabelAttributes((GeometryLabelAttributes) a)
				: new GeometryLabelAttributes();
	}

	/** @param window a window @param a label display attributes to remember */
	public void setGeomLabelAttributes(PartRef window, GeometryLabelAttributes a) {
		putAttributes(window, "geomlabel", a);
	}

	private void setAtomsVisible(PartRef window, boolean selected, boolean visible, boolean all) {
		AtomView view = getAtomViewTable();
		Atoms atoms = getAtomsTable();
		for (int r = 0; r < atoms.size(); r++) {
			if (all || atoms.partIsSelected(r, SelFlag.USELECT) == selected) {
				PartRef v = view.getAtomView(atoms.getPartRef(r), window, true);
				if (v != null) {
					view.setVisible(v, visible);
				}
			}
		}
		setNeedsNewVerticesAndVisibleCaches(true);
	}

	/** @param window a window in which the selected atoms are hidden */
	public void hideSelected(PartRef window) {
		setAtomsVisible(window, true, false, false);
	}

	/** @param window a window in which the unselected atoms are hidden */
	public void hideUnSelected(PartRef window) {
		setAtomsVisible(window, false, false, false);
	}

	/** @param window a window in which every atom is shown */
	public void showAll(PartRef window) {
		setAtomsVisible(window, true, true, true);
	}

	/** @param atom an atom @return true when its electrons (lone pairs) are drawn */
	public boolean getShowElectrons(PartRef atom) {
		return ((IntProperty) getAtomsTable().getOrMakeProperty("show_electrons")).getAsInt(atom) != 0;
	}

	/** @param atom an atom @param show draw its electrons */
	public void setShowElectrons(PartRef atom, boolean show) {
		((IntProperty) getAtomsTable().getOrMakeProperty("show_electrons")).set(atom, show ? 1 : 0);
	}

	/** @param atom an atom whose electron display is toggled */
	public void toggleShowElectrons(PartRef atom) {
		setShowElectrons(atom, !getShowElectrons(atom));
	}

	/** @param window a window @return true when the dipole is drawn there */
	public boolean getShowDipole(PartRef window) {
		return Boolean.TRUE.equals(m_showDipole.get(window));
	}

	/** @param window a window @param show draw the dipole there */
	public void setShowDipole(PartRef window, boolean show) {
		m_showDipole.put(window, show);
	}

	/** @param window a window whose dipole display is toggled */
	public void toggleShowDipole(PartRef window) {
		setShowDipole(window, !getShowDipole(window));
	}

	/** @param selected selected IR transitions (null for none) */
	public void setSelectedIRTransitions(boolean[] selected) {
		m_selectedIRTransitions = selected == null ? null : selected.clone();
		setVertexRegenerationNeeded();
	}

	/** @return selected IR transitions (null for none) */
	public boolean[] getSelectedIRTransitions() {
		return m_selectedIRTransitions == null ? null : m_selectedIRTransitions.clone();
	}

	/** @param selected selected UV transitions (null for none) */
	public void setSelectedUVTransitions(boolean[] selected) {
		m_selectedUVTransitions = selected == null ? null : selected.clone();
		setVertexRegenerationNeeded();
	}

	/** @return selected UV transitions (null for none) */
	public boolean[] getSelectedUVTransitions() {
		return m_selectedUVTransitions == null ? null : m_selectedUVTransitions.clone();
	}

	/** @return true when all atoms lie in the z = 0 plane (a 2D drawing) */
	public boolean is2DinZ() {
		Atoms atoms = getAtomsTable();
		if (atoms.size() == 0) {
			return false;
		}
		for (int r = 0; r < atoms.size(); r++) {
			double[] p = atoms.getAtomXYZ(r);
			if (p != null && Math.abs(p[2]) > 1e-4) {
				return false;
			}
		}
		return true;
	}

	// =====================================================================================
	// maps and sequences

	/** @param i index @return the i-th result map, or null */
	public IMap getMap(int i) {
		return i >= 0 && i < m_maps.size() ? m_maps.get(i) : null;
	}

	/** @param map a result map to add */
	public void addMap(IMap map) {
		if (map != null) {
			m_maps.add(map);
		}
	}

	/** @param i index @param map the map to hold there */
	public void setMap(int i, IMap map) {
		while (m_maps.size() <= i) {
			m_maps.add(null);
		}
		m_maps.set(i, map);
	}

	/** @return true when the sample holds a result map */
	public boolean hasMap() {
		for (IMap m : m_maps) {
			if (m != null) {
				return true;
			}
		}
		return false;
	}

	/** Removes every result map. */
	public void removeMaps() {
		m_maps.clear();
	}

	/**
	 * @return the sequence view of the residues (made on first use, rebuilt after a group was
	 *         deleted); one object for the sample's life, as the sequence window's cursor keeps it
	 */
	public synchronized SequenceInterface fetchSequence() {
		if (m_sequence == null) {
			m_sequence = new SequenceInterface(this);
		} else if (m_sequenceOutdated) {
			m_sequence.initialize();
		}
		m_sequenceOutdated = false;
		return m_sequence;
	}

	/** Rebuilds the sequence view from the groups, in place (gaps are dropped). */
	public synchronized void refreshSequenceInterface() {
		m_sequenceOutdated = true;
		if (m_sequence != null) {
			fetchSequence();
		}
	}

	/**
	 * @return the sequence information read from the source PDB file; an empty one, kept by the
	 *         sample, until it is read
	 */
	public SequenceInfoFromPdbFile getSequenceInfoFromPdbFile() {
		if (m_sequenceInfo == null) {
			m_sequenceInfo = new SequenceInfoFromPdbFile();
		}
		return m_sequenceInfo;
	}

	/** @param info sequence information read from the source PDB file */
	public void setSequenceInfoFromPdbFile(SequenceInfoFromPdbFile info) {
		m_sequenceInfo = info;
	}

	/**
	 * Stores a docking box.
	 * @param center box centre
	 * @param size box edges
	 */
	public void saveAutoDockBox(double[] center, double[] size) {
		m_autoDockBox = new double[][] { center.clone(), size.clone() };
		SamplePart state = getOrMakeSamplePart(DataDictionary.SAMPLESTATEID);
		PartRef r = state.size() > 0 ? state.getPartRef(0) : state.addNewPart();
		((DoubleProperty) state.getOrMakeProperty("autodock_center")).set(r, center);
		((DoubleProperty) state.getOrMakeProperty("autodock_size")).set(r, size);
		setIsModified(true);
	}

	/** @return the docking box as {centre, edges}, or null */
	public double[][] getAutoDockBox() {
		return m_autoDockBox;
	}

	// =====================================================================================
	// counting and chemistry

	/** @return number of atoms */
	public int getAtomCount() {
		return getAtomsTable().size();
	}

	/** @return number of non-hydrogen atoms */
	public int getAtomCountNoH() {
		Atoms a = getAtomsTable();
		int n = 0;
		for (int r = 0; r < a.size(); r++) {
			if (a.getAtomicNumber(r) != 1) {
				n++;
			}
		}
		return n;
	}

	/** @return number of atoms (the size of the atom table) */
	public int getSizeOfAtoms() {
		return getAtomCount();
	}

	/** @return number of bonds */
	public int getBondCount() {
		return getBondsTable().size();
	}

	/** @return true when the sample has atoms */
	public boolean atomsPresent() {
		return getAtomCount() > 0;
	}

	/** @param anum an atomic number (0 for all) @return number of atoms of that element */
	public Integer atomCount(int anum) {
		Atoms a = getAtomsTable();
		int n = 0;
		for (int r = 0; r < a.size(); r++) {
			if (anum == 0 || a.getAtomicNumber(r) == anum) {
				n++;
			}
		}
		return n;
	}

	/**
	 * @param order a bond order (1, 2, 3; 0 for all)
	 * @return number of bonds of that order
	 */
	public Integer bondCount(int order) {
		Bonds b = getBondsTable();
		int n = 0;
		for (int r = 0; r < b.size(); r++) {
			if (order == 0 || Math.round(BondType.btype_to_number(b.getBondType(b.getPartRef(r)))) == order) {
				n++;
			}
		}
		return n;
	}

	/**
	 * @param hybrid a hybridization
	 * @param anum an atomic number (0 for all)
	 * @return number of atoms of that element and hybridization
	 */
	public Integer getCspCount(NameID hybrid, int anum) {
		Atoms a = getAtomsTable();
		int n = 0;
		for (int r = 0; r < a.size(); r++) {
			if ((anum == 0 || a.getAtomicNumber(r) == anum) && a.getHybridization(a.getPartRef(r)) == hybrid) {
				n++;
			}
		}
		return n;
	}

	/** @return sum of the formal charges */
	public int getNetCharge() {
		Atoms a = getAtomsTable();
		int q = 0;
		for (int r = 0; r < a.size(); r++) {
			q += a.getFormalCharge(a.getPartRef(r));
		}
		return q;
	}

	/**
	 * @param sign positive (&gt; 0) or negative (&lt; 0) charges
	 * @return number of atoms carrying a formal charge of that sign
	 */
	public Integer getTotalCharges(int sign) {
		Atoms a = getAtomsTable();
		int n = 0;
		for (int r = 0; r < a.size(); r++) {
			int c = a.getFormalCharge(a.getPartRef(r));
			if ((sign > 0 && c > 0) || (sign < 0 && c < 0)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * @param sign positive (&gt; 0) or negative (&lt; 0)
	 * @param property a charge property (pchrg, gchrg, ...)
	 * @return sum of the values of that sign
	 */
	public Double getPositiveOrNegativeTotal(int sign, String property) {
		SampleProperty p = getAtomsTable().getProperty(property);
		double sum = 0;
		if (p instanceof DoubleProperty) {
			for (int r = 0; r < p.size(); r++) {
				Double v = ((DoubleProperty) p).getAsDouble(r);
				if (v != null && ((sign > 0 && v > 0) || (sign < 0 && v < 0))) {
					sum += v;
				}
			}
		}
		return sum;
	}

	/** @return the molecular weight */
	public double getMolecularWeight() {
		return getAtomsTable().getMolecularWeight();
	}

	/**
	 * Writes the Hill formula (C first, then H, then the others alphabetically).
	 * @param formula receives the formula
	 * @return number of atoms
	 */
	public int getMolecularFormula(StringBuffer formula) {
		Map<String, Integer> count = new java.util.TreeMap<>();
		Atoms a = getAtomsTable();
		for (int r = 0; r < a.size(); r++) {
			count.merge(a.getAtomSymbol(a.getPartRef(r)), 1, Integer::sum);
		}
		List<String> order = new ArrayList<>();
		if (count.containsKey("C")) {
			order.add("C");
			if (count.containsKey("H")) {
				order.add("H");
			}
		}
		for (String s : count.keySet()) {
			if (!order.contains(s)) {
				order.add(s);
			}
		}
		for (String s : order) {
			formula.append(s);
			if (count.get(s) > 1) {
				formula.append(count.get(s));
			}
		}
		return a.size();
	}

	/**
	 * @param anum an atomic number
	 * @return the mass percentage of that element, formatted with two decimals
	 */
	public String getElementalAnalysis(int anum) {
		Atoms a = getAtomsTable();
		double total = 0;
		double part = 0;
		for (int r = 0; r < a.size(); r++) {
			Double m = a.getMass(r, true);
			if (m != null) {
				total += m;
				if (a.getAtomicNumber(r) == anum) {
					part += m;
				}
			}
		}
		return String.format(java.util.Locale.ENGLISH, "%.2f", total == 0 ? 0 : 100 * part / total);
	}

	private Double latestCalcValue(String property) {
		SamplePart calc = getSamplePart(DataDictionary.CALCULATIONID);
		if (calc == null) {
			return null;
		}
		SampleProperty p = calc.getProperty(property);
		if (!(p instanceof DoubleProperty)) {
			return null;
		}
		for (int r = calc.size() - 1; r >= 0; r--) {
			Double v = ((DoubleProperty) p).getAsDouble(r);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** @return the latest HOMO energy, or null */
	public Double getHOMOenergy() {
		return latestCalcValue("HOMO_energy");
	}

	/** @return the latest LUMO energy, or null */
	public Double getLUMOenergy() {
		return latestCalcValue("LUMO_energy");
	}

	/** @return the HOMO-LUMO gap, or null */
	public Double getHOMOLUMOgap() {
		Double h = getHOMOenergy();
		Double l = getLUMOenergy();
		return h == null || l == null ? null : l - h;
	}

	/** @return the electron affinity (minus the LUMO energy when not stored), or null */
	public Double getElectronAffinity() {
		Double ea = latestCalcValue("electron_affinity");
		if (ea == null && getLUMOenergy() != null) {
			ea = -getLUMOenergy();
		}
		return ea;
	}

	/** @return number of molecules (connected atom sets) */
	public Integer countMolecules() {
		return molecules(getAtomsTable().getAllPartRefs()).size();
	}

	/**
	 * @param atoms the atoms to start from
	 * @return the molecules (bonded atom sets) that hold them
	 */
	public List<List<PartRef>> molecules(PartRef[] atoms) {
		Atoms at = getAtomsTable();
		Set<PartRef> seen = new HashSet<>();
		List<List<PartRef>> out = new ArrayList<>();
		for (PartRef start : atoms) {
			if (!seen.add(start)) {
				continue;
			}
			List<PartRef> mol = new ArrayList<>();
			java.util.ArrayDeque<PartRef> q = new java.util.ArrayDeque<>();
			q.add(start);
			while (!q.isEmpty()) {
				PartRef a = q.poll();
				mol.add(a);
				for (PartRef n : at.getBondedAtoms(a)) {
					if (seen.add(n)) {
						q.add(n);
					}
				}
			}
			out.add(mol);
		}
		return out;
	}

	/**
	 * @param includeAmides count C-N amide bonds too
	 * @return number of rotatable bonds: single, not in a ring, between two atoms that each
	 *         have another heavy neighbour
	 */
	public Integer countRotatableBonds(boolean includeAmides) {
		Bonds b = getBondsTable();
		Atoms a = getAtomsTable();
		int n = 0;
		for (int r = 0; r < b.size(); r++) {
			PartRef bond = b.getPartRef(r);
			if (b.getBondType(bond) != BondType.Single || b.isRingBond(bond)) {
				continue;
			}
			PartRef[] e = b.getBondEnds(bond);
			if (e.length != 2 || !e[0].isTable(DataDictionary.ATOMID) || !e[1].isTable(DataDictionary.ATOMID)) {
				continue;
			}
			if (heavyNeighbours(a, e[0], e[1]) == 0 || heavyNeighbours(a, e[1], e[0]) == 0) {
				continue;
			}
			if (!includeAmides && isAmide(a, e[0], e[1])) {
				continue;
			}
			n++;
		}
		return n;
	}

	private int heavyNeighbours(Atoms a, PartRef atom, PartRef except) {
		int n = 0;
		for (PartRef x : a.getBondedAtoms(atom)) {
			if (x != except && a.getAtomicNumber(x) > 1) {
				n++;
			}
		}
		return n;
	}

	private boolean isAmide(Atoms a, PartRef x, PartRef y) {
		PartRef c = a.getAtomicNumber(x) == 6 ? x : a.getAtomicNumber(y) == 6 ? y : null;
		PartRef n = a.getAtomicNumber(x) == 7 ? x : a.getAtomicNumber(y) == 7 ? y : null;
		if (c == null || n == null) {
			return false;
		}
		for (PartRef o : a.getBondedAtoms(c)) {
			if (a.getAtomicNumber(o) == 8 && getBondsTable().getBondType(getBondsTable().getBondBetween(c, o)) == BondType.Double) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param mode "lipinski" counts N and O atoms; otherwise N and O atoms without a positive
	 *            charge
	 * @return number of hydrogen-bond acceptors
	 */
	public Integer countHBondAcceptors(String mode) {
		Atoms a = getAtomsTable();
		int n = 0;
		for (int r = 0; r < a.size(); r++) {
			int z = a.getAtomicNumber(r);
			if ((z == 7 || z == 8) && ("lipinski".equalsIgnoreCase(mode) || a.getFormalCharge(a.getPartRef(r)) <= 0)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * @param mode "lipinski" counts NH and OH groups' hydrogens; otherwise N and O atoms with
	 *            a hydrogen
	 * @return number of hydrogen-bond donors
	 */
	public Integer countHBondDonors(String mode) {
		Atoms a = getAtomsTable();
		int n = 0;
		for (int r = 0; r < a.size(); r++) {
			int z = a.getAtomicNumber(r);
			if (z != 7 && z != 8) {
				continue;
			}
			int h = 0;
			for (PartRef x : a.getBondedAtoms(a.getPartRef(r))) {
				if (a.getAtomicNumber(x) == 1) {
					h++;
				}
			}
			n += "lipinski".equalsIgnoreCase(mode) ? h : (h > 0 ? 1 : 0);
		}
		return n;
	}

	// =====================================================================================
	// building

	/**
	 * Bonds two atoms (or an atom and a bond) with a new bond.
	 * @param a1 first end
	 * @param a2 second end
	 * @param type bond type
	 * @return the new bond
	 */
	public PartRef connectAtoms(PartRef a1, PartRef a2, NameID type) {
		Bonds b = getBondsTable();
		PartRef bond = b.addNewPart();
		b.setBondType(bond, type == null ? BondType.Single : type);
		Connectors c = getConnectorsTable();
		c.connect(a1, bond, 0);
		c.connect(a2, bond, 1);
		return bond;
	}

	/**
	 * Bonds the two selected atoms (in selection order) with a single bond.
	 * @return true when a bond was made (exactly two unbonded atoms selected)
	 */
	public boolean connectAtoms() {
		PartRef[] sel = orderedSelected(DataDictionary.ATOMID, SelFlag.USELECT.getSelFlag());
		if (sel.length != 2 || getBondsTable().getBondBetween(sel[0], sel[1]) != null) {
			return false;
		}
		PartRef b = connectAtoms(sel[0], sel[1], BondType.Single);
		getBondsTable().selectPart(b);
		setIsModified(true);
		return true;
	}

	/** As {@link #connectAtoms(PartRef, PartRef, NameID)}. */
	public PartRef bondAtoms(PartRef a1, PartRef a2, NameID type) {
		PartRef b = getBondsTable().getBondBetween(a1, a2);
		return b != null ? b : connectAtoms(a1, a2, type);
	}

	/**
	 * Bonds an atom to a bond centre (coordinate bond).
	 * @param bond the bond end
	 * @param atom the atom end
	 * @param type bond type
	 * @return the new bond
	 */
	public PartRef connectAtomAndBond(PartRef bond, PartRef atom, NameID type) {
		return connectAtoms(bond, atom, type);
	}

	/**
	 * Recreates a bond of another sample between two atoms of this one.
	 * @param source the sample holding the bond
	 * @param sourceBond the bond
	 * @param a1 first end here
	 * @param a2 second end here
	 */
	public void replicateBond(ChemicalSample source, PartRef sourceBond, PartRef a1, PartRef a2) {
		if (getBondsTable().getBondBetween(a1, a2) != null) {
			return;
		}
		PartRef b = connectAtoms(a1, a2, source.getBondsTable().getBondType(sourceBond));
		getBondsTable().copyValues(sourceBond, source.getBondsTable(), b, true);
	}

	/**
	 * Makes a group of the alpha carbons (atoms named CA) of the sample's residues.
	 * @param name the group name
	 * @return the new group
	 */
	public PartRef createCAGroup(String name) {
		Groups g = getGroups();
		PartRefList cas = new PartRefList();
		for (PartRef res : g.getAllGroupsOfType(GroupType.AA)) {
			PartRef ca = g.getResidueAtombyName(g.getGroupAtoms(res), "CA");
			if (ca != null) {
				cas.add(ca);
			}
		}
		return g.groupAtoms(name, GroupType.ORDERED_SELECTION, cas);
	}

	/**
	 * Makes geometry labels (distance, angle, dihedral or improper torsion) for the 2, 3 or 4
	 * selected atoms in selection order.
	 * @return the new label or null
	 */
	public PartRef createGeometryLabel() {
		PartRef[] sel = orderedSelected(DataDictionary.ATOMID, SelFlag.USELECT.getSelFlag());
		switch (sel.length) {
		case 2:
			return getDistanceLabelTable().getOrMakeLabel(sel, null);
		case 3:
			return getAngleLabelTable().getOrMakeLabel(sel, null);
		case 4:
			return getDihedralLabelTable().getOrMakeLabel(sel, null);
		default:
			return null;
		}
	}

	/**
	 * Adds a copy of an object (atom, bond, group) next to it.
	 * @param object the object
	 * @param window the window it is shown in (may be null)
	 */
	public void cpu_duplicateObject(PartRef object, PartRef window) {
		PartRef[] atoms;
		if (object.isTable(DataDictionary.ATOMID)) {
			atoms = new PartRef[] { object };
		} else if (object.isTable(DataDictionary.MOLGROUPID)) {
			atoms = getGroups().getGroupAtoms(object);
		} else if (object.isTable(DataDictionary.BONDID)) {
			atoms = getBondsTable().getBondEnds(object);
		} else {
			return;
		}
		copyAtomsAndBondsInto(atoms, this, new double[] { 1.0, 1.0, 0.0 }, null);
		setIsModified(true);
	}

	/**
	 * Fuses the two selected atoms into one: the first selected atom stays, the bonds of the
	 * second move to it and the second is deleted. Without a pair selected, atoms lying on top of
	 * each other (closer than 0.1 A) are merged the same way.
	 */
	public void fuseAtoms() {
		Atoms a = getAtomsTable();
		Connectors c = getConnectorsTable();
		PartRef[] pair = orderedSelected(DataDictionary.ATOMID, SelFlag.USELECT.getSelFlag());
		if (pair.length == 2) {
			fuseInto(pair[0], pair[1]);
			c.needsHashing();
			return;
		}
		List<PartRef> dead = new ArrayList<>();
		for (int i = 0; i < a.size(); i++) {
			PartRef ai = a.getPartRef(i);
			if (dead.contains(ai)) {
				continue;
			}
			for (int j = i + 1; j < a.size(); j++) {
				PartRef aj = a.getPartRef(j);
				if (dead.contains(aj) || Cmu.pDist(a.getAtomXYZ(i), a.getAtomXYZ(j)) > 0.1) {
					continue;
				}
				moveBonds(ai, aj);
				dead.add(aj);
			}
		}
		for (PartRef d : dead) {
			delete(d);
		}
		c.needsHashing();
	}

	/** Gives the bonds of one atom to another (none twice, none to itself). */
	private void moveBonds(PartRef kept, PartRef gone) {
		for (PartRef b : getAtomsTable().getConnectedBonds(gone)) {
			PartRef other = getBondsTable().getOtherAtom(b, gone);
			if (other != null && other != kept && getBondsTable().getBondBetween(kept, other) == null) {
				connectAtoms(kept, other, getBondsTable().getBondType(b));
			}
		}
	}

	private void fuseInto(PartRef kept, PartRef gone) {
		moveBonds(kept, gone);
		delete(gone);
		setIsModified(true);
	}

	/** Deletes every hydrogen atom. */
	public void deleteHydrogens() {
		Atoms a = getAtomsTable();
		List<PartRef> h = new ArrayList<>();
		for (int r = 0; r < a.size(); r++) {
			if (a.getAtomicNumber(r) == 1) {
				h.add(a.getPartRef(r));
			}
		}
		for (PartRef p : h) {
			delete(p);
		}
	}

	/**
	 * Generates flexible dihedral search labels around the rotatable single bonds.
	 * @param params search parameters per bond type (index of DihedralLabelSearchParams.BondType)
	 * @param includeTerminal include bonds to terminal groups (methyl, hydroxyl)
	 */
	public void generateDihedralSearchLabels(SearchParams[] params, boolean includeTerminal) {
		Bonds b = getBondsTable();
		Atoms a = getAtomsTable();
		for (int r = 0; r < b.size(); r++) {
			PartRef bond = b.getPartRef(r);
			NameID t = b.getBondType(bond);
			int kind = t == BondType.Double ? 1 : (t == BondType.Weak || t == BondType.Partial) ? 2 : 0;
			SearchParams p = params != null && kind < params.length ? params[kind] : null;
			if (p == null || !p.active || b.isRingBond(bond)) {
				continue;
			}
			PartRef[] d = b.getDihedralAtoms(bond);
			if (d.length < 4) {
				continue;
			}
			if (!includeTerminal && (heavyNeighbours(a, d[1], d[2]) == 0 || heavyNeighbours(a, d[2], d[1]) == 0)) {
				continue;
			}
			int steps = Math.max(1, p.step_size);
			getDihedralLabelTable().getOrMakeSearchLabel(d, null, p.low, p.high, steps);
		}
	}

	/**
	 * As {@link #generateDihedralSearchLabels(SearchParams[], boolean)} with one parameter set.
	 * @param params search parameters for single bonds
	 * @param includeTerminal include bonds to terminal groups
	 */
	public void generateDihedralSearchLabels(SearchParams params, boolean includeTerminal) {
		generateDihedralSearchLabels(new SearchParams[] { params }, includeTerminal);
	}

	/** Adds distance labels for the hydrogen bonds (H...N/O/F within 2.5 A, D-H...A angle &gt; 120). */
	public void labelHBonds() {
		Atoms a = getAtomsTable();
		DistanceLabel labels = getDistanceLabelTable();
		for (int i = 0; i < a.size(); i++) {
			if (a.getAtomicNumber(i) != 1) {
				continue;
			}
			PartRef h = a.getPartRef(i);
			PartRef[] donor = a.getBondedAtoms(h);
			if (donor.length != 1 || !isHetero(a.getAtomicNumber(donor[0]))) {
				continue;
			}
			for (int j = 0; j < a.size(); j++) {
				PartRef acc = a.getPartRef(j);
				if (acc == donor[0] || !isHetero(a.getAtomicNumber(j))) {
					continue;
				}
				double d = measureDistance(h, acc);
				if (d < 2.5 && d > 1.2) {
					Double ang = measureAngle(donor[0], h, acc);
					if (ang != null && ang > Math.toRadians(120)) {
						PartRef l = labels.getOrMakeLabel(new PartRef[] { h, acc }, null);
						labels.setType(l, 1);
					}
				}
			}
		}
	}

	private static boolean isHetero(int z) {
		return z == 7 || z == 8 || z == 9;
	}

	/** Adds distance labels between oppositely charged groups closer than 4 A (salt bridges). */
	public void labelSaltBridges() {
		Atoms a = getAtomsTable();
		DistanceLabel labels = getDistanceLabelTable();
		for (int i = 0; i < a.size(); i++) {
			PartRef p = a.getPartRef(i);
			if (a.getFormalCharge(p) <= 0) {
				continue;
			}
			for (int j = 0; j < a.size(); j++) {
				PartRef n = a.getPartRef(j);
				if (a.getFormalCharge(n) < 0 && measureDistance(p, n) < 4.0) {
					PartRef l = labels.getOrMakeLabel(new PartRef[] { p, n }, null);
					labels.setType(l, 2);
				}
			}
		}
	}

	/**
	 * Adds distance labels between the centres of aromatic rings closer than 6 A.
	 * @param rings1 rings of the first set
	 * @param rings2 rings of the second set
	 */
	public void labelAromaticInteractions(RingInfo[] rings1, RingInfo[] rings2) {
		if (rings1 == null || rings2 == null) {
			return;
		}
		DistanceLabel labels = getDistanceLabelTable();
		for (RingInfo r1 : rings1) {
			for (RingInfo r2 : rings2) {
				if (r1 == r2 || r1.getAtoms().length == 0 || r2.getAtoms().length == 0) {
					continue;
				}
				double[] c1 = getAtomsTable().getCenter(r1.getAtoms());
				double[] c2 = getAtomsTable().getCenter(r2.getAtoms());
				if (Cmu.pDist(c1, c2) < 6.0) {
					PartRef l = labels.getOrMakeLabel(new PartRef[] { r1.getAtoms()[0], r2.getAtoms()[0] }, null);
					labels.setType(l, 3);
				}
			}
		}
	}

	// =====================================================================================
	// selection

	private Iterable<SamplePart> selectableParts() {
		List<SamplePart> out = new ArrayList<>();
		for (SamplePart p : m_parts.values()) {
			if (!(p instanceof Connectors)) {
				out.add(p);
			}
		}
		return out;
	}

	private List<SamplePart> chemicalParts() {
		List<SamplePart> out = new ArrayList<>();
		for (TableID id : new TableID[] { DataDictionary.ATOMID, DataDictionary.BONDID }) {
			SamplePart p = getSamplePart(id);
			if (p != null) {
				out.add(p);
			}
		}
		return out;
	}

	/** Selects every atom and bond. */
	public void selectAll() {
		for (SamplePart p : chemicalParts()) {
			p.setAllSelectionFlag(SelFlag.USELECT);
		}
	}

	/** Clears the user selection in every part. */
	public void emptySelection() {
		clearAllSelectionFlag(SelFlag.USELECT);
		m_selectionStack.clear();
	}

	/** Inverts the selection of atoms and bonds. */
	public void invertSelection() {
		invertSelection(SelFlag.USELECT);
	}

	/** @param flag a flag toggled on every atom and bond; a group carries it when all its atoms do */
	public void invertSelection(SelFlag flag) {
		for (SamplePart p : chemicalParts()) {
			p.invertSelection(flag);
		}
		if (getSamplePart(DataDictionary.MOLGROUPID) != null) {
			getGroups().refreshGroupSelectionFlag(flag);
		}
	}

	/** @param flag a flag cleared in every part */
	public void clearAllSelectionFlag(SelFlag flag) {
		clearAllSelectionFlag(flag.getSelFlag());
	}

	/** @param bits flag bits cleared in every part */
	public void clearAllSelectionFlag(int bits) {
		for (SamplePart p : selectableParts()) {
			p.getDFlagProperty().clearAllSelectionFlag(bits);
		}
		if ((bits & SelFlag.USELECT.getSelFlag()) != 0) {
			m_selectionStack.clear();
		}
	}

	/**
	 * @param flag a flag cleared in every part
	 * @param atomsAndBondsOnly only in the atom and bond tables
	 */
	public void clearAllSelectionFlag(SelFlag flag, boolean atomsAndBondsOnly) {
		if (!atomsAndBondsOnly) {
			clearAllSelectionFlag(flag);
			return;
		}
		for (SamplePart p : chemicalParts()) {
			p.clearAllSelectionFlag(flag);
		}
	}

	/** @param flag a flag set on every atom, bond and group */
	public void setAllSelectionFlag(SelFlag flag) {
		for (SamplePart p : chemicalParts()) {
			p.setAllSelectionFlag(flag);
		}
		getGroups().setAllSelectionFlag(flag);
	}

	/** @param ref an object to select (USELECT) */
	public void selectPartRef(PartRef ref) {
		selectPartRef(ref, SelFlag.USELECT.getSelFlag());
	}

	/**
	 * @param ref an object (a group also flags its atoms and the bonds between them)
	 * @param bits flag bits to set on it
	 */
	public void selectPartRef(PartRef ref, int bits) {
		SamplePart p = ref == null ? null : getSamplePart(ref.getTableID());
		if (p == null) {
			return;
		}
		p.selectPart(ref, bits);
		if (ref.isTable(DataDictionary.MOLGROUPID)) {
			Set<PartRef> members = new HashSet<>(Arrays.asList(getGroups().getGroupAtoms(ref)));
			Connectors c = getConnectorsTable();
			for (PartRef atom : members) {
				getAtomsTable().selectPart(atom, bits);
				for (PartRef bond : c.getConnectedObjects(atom, DataDictionary.BONDID)) {
					if (members.containsAll(Arrays.asList(getBondsTable().getBondEnds(bond)))) {
						getBondsTable().selectPart(bond, bits);
					}
				}
			}
		}
		if ((bits & SelFlag.USELECT.getSelFlag()) != 0) {
			m_selectionStack.remove(ref);
			m_selectionStack.add(ref);
		}
	}

	/** @param ref an object @param bits flag bits to clear */
	public void clearSelectPartRef(PartRef ref, int bits) {
		SamplePart p = ref == null ? null : getSamplePart(ref.getTableID());
		if (p != null) {
			p.clearSelectPart(ref, bits);
			if ((bits & SelFlag.USELECT.getSelFlag()) != 0) {
				m_selectionStack.remove(ref);
			}
		}
	}

	/** @param refs objects to select (USELECT) */
	public void selectPartRefs(PartRef[] refs) {
		selectPartRefs(refs, SelFlag.USELECT.getSelFlag());
	}

	/** @param refs objects @param bits flag bits to set on them */
	public void selectPartRefs(PartRef[] refs, int bits) {
		if (refs != null) {
			for (PartRef r : refs) {
				selectPartRef(r, bits);
			}
		}
	}

	/**
	 * @param refs objects
	 * @param bits flag bits to set on them
	 * @param withBonds also flag the bonds between flagged atoms
	 */
	public void selectPartRefs(PartRef[] refs, int bits, boolean withBonds) {
		selectPartRefs(refs, bits);
		if (withBonds) {
			flagBondsBetweenFlaggedAtoms(SelFlag.forBit(bits));
		}
	}

	/** @param ref an object @return true when it carries USELECT */
	public boolean isSelected(PartRef ref) {
		return hasObjectSelectionFlag(ref, SelFlag.USELECT);
	}

	/** @param ref an object @param flag a flag @return true when the object carries it */
	public boolean hasObjectSelectionFlag(PartRef ref, SelFlag flag) {
		SamplePart p = ref == null ? null : getSamplePart(ref.getTableID());
		return p != null && p.partIsSelected(ref, flag);
	}

	/** @return true when the user selected any atom, bond, geometry label or group */
	public boolean hasUserSelectedObjects() {
		for (SamplePart p : chemicalParts()) {
			if (p.hasUserSelectedObjects()) {
				return true;
			}
		}
		for (TableID id : GEOMETRY_LABELS) {
			if (numberOfSelectedPartsOfType(id) > 0) {
				return true;
			}
		}
		return getGroups().hasUserSelectedObjects();
	}

	/** @return false when the selection holds only locked atoms */
	public boolean canMoveSelected() {
		Atoms a = getAtomsTable();
		for (PartRef r : a.getSelectedPartRefs()) {
			if (!a.isLocked(r)) {
				return true;
			}
		}
		return false;
	}

	/** @return selected atoms */
	public PartRefList getSelectedAtoms() {
		return new PartRefList(getAtomsTable().getSelectedPartRefs());
	}

	/** @return true when an even number (at least 2) of atoms is selected: probe and target pairs */
	public boolean canSuperimpose() {
		int n = getSelectedAtomCount();
		return n >= 2 && n % 2 == 0;
	}

	/** @return true when exactly two groups are selected */
	public boolean canSuperimposeGroups() {
		return getGroups().getSelectedCount() == 2;
	}

	/** @return number of selected atoms */
	public int getSelectedAtomCount() {
		return getAtomsTable().getSelectedCount();
	}

	/** @return selected bonds */
	public PartRefList getSelectedBonds() {
		return new PartRefList(getBondsTable().getSelectedPartRefs());
	}

	/** @return selected groups */
	public PartRefList getSelectedGroups() {
		return new PartRefList(getGroups().getSelectedPartRefs());
	}

	private PartRefList selectedIn(TableID id) {
		SamplePart p = getSamplePart(id);
		return p == null ? new PartRefList() : new PartRefList(p.getSelectedPartRefs());
	}

	/** @return selected distance labels */
	public PartRefList getSelectedDistanceLabels() {
		return selectedIn(DataDictionary.ATOMDISTANCEID);
	}

	/** @return selected angle labels */
	public PartRefList getSelectedAngleLabels() {
		return selectedIn(DataDictionary.BONDANGLEID);
	}

	/** @return selected dihedral labels */
	public PartRefList getSelectedDihedralLabels() {
		return selectedIn(DataDictionary.DIHEDRALID);
	}

	/** @return selected improper torsion labels */
	public PartRefList getSelectedImproperTorsionLabels() {
		return selectedIn(DataDictionary.IMPROPERTORSIONID);
	}

	/** @return selected superposition labels */
	public PartRefList getSelectedSuperpositionLabels() {
		return selectedIn(DataDictionary.SUPERPOSITIONID);
	}

	/** @return selected quantum bonds */
	public PartRefList getSelectedQuantumBonds() {
		return selectedIn(DataDictionary.QUANTUMBONDID);
	}

	/** @return selected surfaces */
	public PartRefList getSelectedSurfaces() {
		return selectedIn(DataDictionary.GRAPHICSFILESID);
	}

	/** @return every selected object of every part */
	public PartRefList getSelectedObjects() {
		PartRefList l = new PartRefList();
		for (PartRef r : m_selectionStack) {
			if (isSelected(r)) {
				l.add(r);
			}
		}
		for (SamplePart p : selectableParts()) {
			for (PartRef r : p.getSelectedPartRefs()) {
				l.addUnique(r);
			}
		}
		return l;
	}

	/**
	 * @param id a table
	 * @param flag a flag
	 * @return the objects of that table carrying the flag
	 */
	public PartRefList getSelPartRefsInClass(TableID id, SelFlag flag) {
		SamplePart p = getSamplePart(id);
		return p == null ? new PartRefList() : new PartRefList(p.getSelectedPartRefs(flag));
	}

	/** @param id a table @return number of its selected objects */
	public int numberOfSelectedPartsOfType(TableID id) {
		SamplePart p = getSamplePart(id);
		return p == null ? 0 : p.getSelectedCount();
	}

	/**
	 * The first selected objects of a table, in the order the user selected them (the adjust
	 * dialogs take the 2, 3 or 4 atoms of a geometry label this way).
	 * @param id a table
	 * @param count how many objects are wanted
	 * @return an array of exactly count entries, padded with null when fewer are selected; when
	 *         none of that table is selected, the first selected object (a bond or a label the
	 *         adjust dialogs then read) leads
	 */
	public PartRef[] getOrderedSelectedPartRefs(TableID id, int count) {
		PartRef[] all = orderedSelected(id, SelFlag.USELECT.getSelFlag());
		PartRefList selected = getSelectedObjects();
		if (all.length == 0 && !selected.isEmpty()) {
			all = new PartRef[] { selected.get(0) };
		}
		return Arrays.copyOf(all, Math.max(0, count));
	}

	/**
	 * @param id a table
	 * @param bits flag bits
	 * @return every flagged object of that table, in the order they were selected
	 */
	private PartRef[] orderedSelected(TableID id, int bits) {
		SamplePart p = getSamplePart(id);
		if (p == null) {
			return new PartRef[0];
		}
		LinkedHashSet<PartRef> out = new LinkedHashSet<>();
		for (PartRef r : m_selectionStack) {
			if (r.isTable(id) && p.getDFlagProperty().flagIsSet(p.IDtoIndex(r), bits)) {
				out.add(r);
			}
		}
		for (int r = 0; r < p.size(); r++) {
			if (p.getDFlagProperty().flagIsSet(r, bits)) {
				out.add(p.getPartRef(r));
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/** @return the selected atoms in the order they were selected */
	public PartRef[] getAtomsOnSelectionStack() {
		return orderedSelected(DataDictionary.ATOMID, SelFlag.USELECT.getSelFlag());
	}

	/** @return a copy of the flags of every part (for undo) */
	public SavedSelection saveSelection() {
		return new SavedSelection(this, new ArrayList<>(m_selectionStack));
	}

	/**
	 * Restores a saved selection.
	 * @param saved the selection
	 * @return the selection before the restore
	 */
	public SavedSelection restoreSelection(SavedSelection saved) {
		SavedSelection before = saveSelection();
		if (saved != null) {
			saved.restoreInto(this);
			m_selectionStack.clear();
			m_selectionStack.addAll(saved.getStack());
		}
		return before;
	}

	/** @param flag flag set on bonds whose two atoms carry it */
	public void flagBondsBetweenFlaggedAtoms(SelFlag flag) {
		Bonds b = getBondsTable();
		Atoms a = getAtomsTable();
		for (int r = 0; r < b.size(); r++) {
			PartRef[] e = b.getBondEnds(b.getPartRef(r));
			if (e.length == 2 && hasObjectSelectionFlag(e[0], flag) && hasObjectSelectionFlag(e[1], flag)) {
				b.getDFlagProperty().setSelectionFlag(r, flag);
			}
		}
		a.getDFlagProperty().syncSelectionModel();
	}

	/** @param bond a bond selected when both its atoms are selected */
	public void selectBondIfAtomsAreSelected(PartRef bond) {
		PartRef[] e = getBondsTable().getBondEnds(bond);
		if (e.length == 2 && isSelected(e[0]) && isSelected(e[1])) {
			getBondsTable().selectPart(bond);
		}
	}

	/**
	 * Flags every atom and bond of the molecules holding a flagged atom.
	 * @param flag the flag
	 */
	public void extendSelectionToMolecules(SelFlag flag) {
		Atoms a = getAtomsTable();
		for (List<PartRef> mol : molecules(a.getSelectedPartRefs(flag))) {
			for (PartRef x : mol) {
				a.getDFlagProperty().setSelectionFlag(x, flag);
			}
		}
		flagBondsBetweenFlaggedAtoms(flag);
	}

	/**
	 * Flags every atom and bond of the residues (groups other than molecules) holding an atom
	 * carrying testFlag.
	 * @param testFlag flag tested on atoms
	 * @param setFlag flag set
	 */
	public void extendSelectionToResidues(SelFlag testFlag, SelFlag setFlag) {
		Groups g = getGroups();
		Connectors c = getConnectorsTable();
		Set<PartRef> groups = new LinkedHashSet<>();
		for (PartRef a : getAtomsTable().getSelectedPartRefs(testFlag)) {
			for (PartRef grp : c.getConnectedObjects(a, DataDictionary.MOLGROUPID)) {
				if (g.getGroupType(grp) != GroupType.MOLECULE) {
					groups.add(grp);
				}
			}
		}
		for (PartRef grp : groups) {
			g.selectObjectsInGroup(grp, setFlag, null);
		}
	}

	/**
	 * Extends a selection into another flag, which then holds only the flagged atoms and bonds and
	 * the hydrogens bonded to those atoms (suppressed hydrogens follow their heavy atom).
	 * @param atoms extend from atoms
	 * @param bonds flag the bonds to those hydrogens too
	 * @param setFlag flag set
	 * @param testFlag flag tested (the selection)
	 */
	public void extendSelectionForSuppressedHydrogens(boolean atoms, boolean bonds, SelFlag setFlag, SelFlag testFlag) {
		Atoms a = getAtomsTable();
		Bonds b = getBondsTable();
		if (!atoms) {
			return;
		}
		if (setFlag != testFlag) {
			a.getDFlagProperty().clearAllSelectionFlag(setFlag);
			b.getDFlagProperty().clearAllSelectionFlag(setFlag);
		}
		for (PartRef bond : b.getSelectedPartRefs(testFlag)) {
			b.getDFlagProperty().setSelectionFlag(bond, setFlag);
		}
		for (PartRef x : a.getSelectedPartRefs(testFlag)) {
			a.getDFlagProperty().setSelectionFlag(x, setFlag);
			for (PartRef h : a.getBondedAtoms(x)) {
				if (a.getAtomicNumber(h) == 1) {
					a.getDFlagProperty().setSelectionFlag(h, setFlag);
					if (bonds) {
						PartRef bond = b.getBondBetween(x, h);
						if (bond != null) {
							b.getDFlagProperty().setSelectionFlag(bond, setFlag);
						}
					}
				}
			}
		}
	}

	/** Selects the hydrogens bonded to selected atoms, with their bonds. */
	public void selectBondedHydrogens() {
		extendSelectionForSuppressedHydrogens(true, true, SelFlag.USELECT, SelFlag.USELECT);
	}

	/** @param ref an atom or bond whose whole molecule is selected */
	public void selectMolecule(PartRef ref) {
		for (PartRef x : moleculeOf(ref)) {
			getAtomsTable().selectPart(x);
		}
		flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
	}

	/** @param ref an atom or bond whose molecule's atoms and bonds are taken out of the selection */
	public void clearMolecule(PartRef ref) {
		int bits = SelFlag.USELECT.getSelFlag();
		for (PartRef x : moleculeOf(ref)) {
			clearSelectPartRef(x, bits);
			for (PartRef b : getConnectorsTable().getConnectedObjects(x, DataDictionary.BONDID)) {
				clearSelectPartRef(b, bits);
			}
		}
		getAtomsTable().getDFlagProperty().syncSelectionModel();
	}

	private List<PartRef> moleculeOf(PartRef ref) {
		PartRef atom = ref.isTable(DataDictionary.BONDID) ? getBondsTable().getBondEnds(ref)[0] : ref;
		return molecules(new PartRef[] { atom }).get(0);
	}

	/**
	 * Flags atoms connected to start without passing through stop (the fragment of start).
	 * @param start first atom
	 * @param stop atom not crossed (may be null)
	 * @param flag flag set
	 */
	public void flagFragment(PartRef start, SelFlag flag, SelFlag stopFlag) {
		Atoms a = getAtomsTable();
		java.util.ArrayDeque<PartRef> q = new java.util.ArrayDeque<>();
		Set<PartRef> seen = new HashSet<>();
		q.add(start);
		seen.add(start);
		while (!q.isEmpty()) {
			PartRef x = q.poll();
			a.getDFlagProperty().setSelectionFlag(x, flag);
			for (PartRef n : a.getBondedAtoms(x)) {
				if (seen.add(n) && (stopFlag == null || !hasObjectSelectionFlag(n, stopFlag))) {
					q.add(n);
				}
			}
		}
		flagBondsBetweenFlaggedAtoms(flag);
	}

	/**
	 * Flags the atoms that move when a geometry value at an atom is changed: every atom reached
	 * from moving without crossing fixed.
	 * @param flag flag set (cleared first)
	 * @param moving the atom that moves
	 * @param fixed the neighbouring atom that stays
	 */
	public void flagObjectsMovedByThisAtom(SelFlag flag, PartRef moving, PartRef fixed) {
		Atoms a = getAtomsTable();
		a.clearAllSelectionFlag(flag);
		java.util.ArrayDeque<PartRef> q = new java.util.ArrayDeque<>();
		Set<PartRef> seen = new HashSet<>();
		q.add(moving);
		seen.add(moving);
		seen.add(fixed);
		while (!q.isEmpty()) {
			PartRef x = q.poll();
			a.getDFlagProperty().setSelectionFlag(x, flag);
			for (PartRef n : a.getBondedAtoms(x)) {
				if (seen.add(n)) {
					q.add(n);
				}
			}
		}
	}

	/**
	 * Selects waters (HOH groups, or O atoms with two hydrogens only).
	 * @param testFlag restrict to atoms carrying it (NULL: all)
	 * @param setFlag flag set on the waters' atoms and bonds
	 */
	public void selectWater(SelFlag testFlag, SelFlag setFlag) {
		Groups g = getGroups();
		for (PartRef w : g.getAllGroupsOfType(GroupType.HOH)) {
			g.selectObjectsInGroup(w, setFlag, null);
		}
		Atoms a = getAtomsTable();
		for (int r = 0; r < a.size(); r++) {
			if (a.getAtomicNumber(r) != 8 || (testFlag != SelFlag.NULL && testFlag != setFlag && !a.partIsSelected(r, testFlag))) {
				continue;
			}
			PartRef o = a.getPartRef(r);
			PartRef[] n = a.getBondedAtoms(o);
			if (n.length == 2 && a.getAtomicNumber(n[0]) == 1 && a.getAtomicNumber(n[1]) == 1) {
				a.getDFlagProperty().setSelectionFlag(o, setFlag);
				a.getDFlagProperty().setSelectionFlag(n[0], setFlag);
				a.getDFlagProperty().setSelectionFlag(n[1], setFlag);
			}
		}
		flagBondsBetweenFlaggedAtoms(setFlag);
	}

	private void selectResidueAtomsNamed(String... names) {
		Groups g = getGroups();
		List<String> l = Arrays.asList(names);
		Atoms a = getAtomsTable();
		for (int i = 0; i < g.size(); i++) {
			NameID t = g.getGroupType(i);
			if (t != GroupType.AA && t != GroupType.NA) {
				continue;
			}
			for (PartRef x : g.getGroupAtoms(g.getPartRef(i))) {
				String n = null;
				SampleProperty pdb = a.getProperty("PDBName");
				if (pdb != null) {
					n = pdb.getAsString(x);
				}
				if (n == null) {
					n = ((StringProperty) a.getOrMakeProperty("name")).getAsString(x);
				}
				if (n != null && l.contains(n.trim())) {
					a.selectPart(x);
				}
			}
		}
		flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
	}

	/** Selects the backbone atoms of amino and nucleic acids. */
	public void selectBackbone() {
		selectResidueAtomsNamed("N", "CA", "C", "O", "OXT", "P", "OP1", "OP2", "O5'", "C5'", "C4'", "C3'", "O3'");
	}

	/** Selects N, CA and C of amino acids. */
	public void selectNCCBackbone() {
		selectResidueAtomsNamed("N", "CA", "C");
	}

	/** Selects the phosphate backbone (P, O5', C5', C4', C3', O3') of nucleic acids. */
	public void selectOPBackbone() {
		selectResidueAtomsNamed("P", "O5'", "C5'", "C4'", "C3'", "O3'");
	}

	/** Selects the trace atoms (CA of amino acids, P of nucleic acids). */
	public void selectTraceBackbone() {
		selectResidueAtomsNamed("CA", "P");
	}

	/** Selects atoms with locked coordinates. */
	public void selectLockedAtoms() {
		Atoms a = getAtomsTable();
		for (int r = 0; r < a.size(); r++) {
			if (a.isLocked(a.getPartRef(r))) {
				a.getDFlagProperty().setSelectionFlag(r, SelFlag.USELECT);
			}
		}
	}

	/** @param radius select atoms within radius of a selected atom */
	public void selectClosestAtomsByDistance(double radius) {
		selectClosestAtomsByDistance(radius, SelFlag.USELECT, SelFlag.USELECT);
	}

	/**
	 * Flags atoms within a distance of an atom carrying a flag.
	 * @param radius the distance
	 * @param testFlag flag of the centre atoms
	 * @param setFlag flag set on the neighbours
	 */
	public void selectClosestAtomsByDistance(double radius, SelFlag testFlag, SelFlag setFlag) {
		Atoms a = getAtomsTable();
		PartRef[] centres = a.getSelectedPartRefs(testFlag);
		double[][] cx = new double[centres.length][];
		for (int i = 0; i < centres.length; i++) {
			cx[i] = a.getAtomXYZ(centres[i]);
		}
		for (int r = 0; r < a.size(); r++) {
			double[] p = a.getAtomXYZ(r);
			for (double[] c : cx) {
				if (p != null && c != null && Cmu.pDist(p, c) <= radius) {
					a.getDFlagProperty().setSelectionFlag(r, setFlag);
					break;
				}
			}
		}
		flagBondsBetweenFlaggedAtoms(setFlag);
	}

	/** @param count select the count atoms closest to the selection */
	public void selectClosestAtomsByAtomCount(int count) {
		Atoms a = getAtomsTable();
		PartRef[] centres = a.getSelectedPartRefs();
		List<double[]> cand = new ArrayList<>();
		for (int r = 0; r < a.size(); r++) {
			if (a.partIsSelected(r, SelFlag.USELECT)) {
				continue;
			}
			double best = Double.MAX_VALUE;
			for (PartRef c : centres) {
				best = Math.min(best, Cmu.pDist(a.getAtomXYZ(r), a.getAtomXYZ(c)));
			}
			cand.add(new double[] { best, r });
		}
		cand.sort((x, y) -> Double.compare(x[0], y[0]));
		for (int i = 0; i < count && i < cand.size(); i++) {
			a.getDFlagProperty().setSelectionFlag((int) cand.get(i)[1], SelFlag.USELECT);
		}
		flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
	}

	/** @param bonds select atoms up to that many bonds away from the selection */
	public void selectClosestAtomsByBondCount(int bonds) {
		Atoms a = getAtomsTable();
		Set<PartRef> front = new LinkedHashSet<>(Arrays.asList(a.getSelectedPartRefs()));
		Set<PartRef> all = new HashSet<>(front);
		for (int i = 0; i < bonds; i++) {
			Set<PartRef> next = new LinkedHashSet<>();
			for (PartRef x : front) {
				for (PartRef n : a.getBondedAtoms(x)) {
					if (all.add(n)) {
						next.add(n);
					}
				}
			}
			front = next;
		}
		for (PartRef x : all) {
			a.selectPart(x);
		}
		flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
	}

	/**
	 * Selects objects similar to one object.
	 * @param ref the model object
	 * @param options what must match
	 * @param viewSettings the window (unused for the match)
	 * @param select true to add the similar objects to the selection, false to take them out of
	 *        it (a modifier-click on a selected object); the rest of the selection is kept
	 * @param visibleOnly only atoms shown (all atoms here)
	 */
	public void selectSimilarObjects(PartRef ref, SelectSimilarOptions options, ViewSettings viewSettings,
			boolean select, boolean visibleOnly) {
		if (ref == null) {
			return;
		}
		if (ref.isTable(DataDictionary.ATOMID)) {
			Atoms a = getAtomsTable();
			for (int r = 0; r < a.size(); r++) {
				if (options.matches(this, ref, a.getPartRef(r))) {
					setUserSelect(a.getDFlagProperty(), r, select);
				}
			}
		} else if (ref.isTable(DataDictionary.BONDID)) {
			Bonds b = getBondsTable();
			NameID t = b.getBondType(ref);
			for (int r = 0; r < b.size(); r++) {
				if (!options.bondType || b.getBondType(b.getPartRef(r)) == t) {
					setUserSelect(b.getDFlagProperty(), r, select);
				}
			}
		} else if (select && ref.isTable(DataDictionary.MOLGROUPID)) {
			getGroups().selectSimilar(ref);
		}
	}

	private static void setUserSelect(DFlagProperty d, int row, boolean select) {
		if (select) {
			d.setSelectionFlag(row, SelFlag.USELECT);
		} else {
			d.clearSelectionFlag(row, SelFlag.USELECT);
		}
	}

	/** @param viewSettings the window: every atom and bond is selected */
	public void selectAllVisible(ViewSettings viewSettings) {
		selectAll();
	}

	private double[] screen(ViewSettings vs, double[] xyz) {
		return vs.project(xyz, ViewSettings.ScreenYStyle.AWT);
	}

	/**
	 * @param vs the window
	 * @param point a screen point
	 * @return the atom drawn closest to the point within 10 pixels, or null
	 */
	public PartRef snapPointToAtom(ViewSettings vs, Point point) {
		Atoms a = getAtomsTable();
		PartRef best = null;
		double bestD = 10;
		for (int r = 0; r < a.size(); r++) {
			double[] s = screen(vs, a.getAtomXYZ(r));
			if (s == null) {
				continue;
			}
			double d = Math.hypot(s[0] - point.x, s[1] - point.y);
			if (d < bestD) {
				bestD = d;
				best = a.getPartRef(r);
			}
		}
		return best;
	}

	/**
	 * @param vs the window
	 * @param point a screen point
	 * @return the bond whose drawn midpoint is closest to the point within 10 pixels, or null
	 */
	public PartRef snapPointToBond(ViewSettings vs, Point point) {
		Bonds b = getBondsTable();
		PartRef best = null;
		double bestD = 10;
		for (int r = 0; r < b.size(); r++) {
			PartRef[] e = b.getBondEnds(b.getPartRef(r));
			if (e.length != 2) {
				continue;
			}
			double[] p = getXYZ(e[0]);
			double[] q = getXYZ(e[1]);
			if (p == null || q == null) {
				continue;
			}
			double[] s = screen(vs, new double[] { (p[0] + q[0]) / 2, (p[1] + q[1]) / 2, (p[2] + q[2]) / 2 });
			if (s == null) {
				continue;
			}
			double d = Math.hypot(s[0] - point.x, s[1] - point.y);
			if (d < bestD) {
				bestD = d;
				best = b.getPartRef(r);
			}
		}
		return best;
	}

	/**
	 * Picks the atom (or else the bond, or else the geometry label) under a screen point. The
	 * selection is left as it is: the caller adds, removes or replaces it by its mode and keys.
	 * @param vs the window
	 * @param point the point
	 * @return the picked object, or null
	 */
	public PartRef selectPoint(ViewSettings vs, Point point) {
		PartRef ref = snapPointToAtom(vs, point);
		if (ref == null) {
			ref = snapPointToBond(vs, point);
		}
		if (ref == null) {
			ref = snapPointToLabel(vs, point);
		}
		return ref;
	}

	private static final TableID[] GEOMETRY_LABELS = { DataDictionary.ATOMDISTANCEID, DataDictionary.BONDANGLEID,
			DataDictionary.DIHEDRALID };

	/**
	 * @param vs the window
	 * @param point a screen point
	 * @return the distance, angle or dihedral label whose value (drawn from the centre of its atoms,
	 *         rightwards above the baseline) is closest to the point within 10 pixels, or null
	 */
	private PartRef snapPointToLabel(ViewSettings vs, Point point) {
		PartRef best = null;
		double bestD = 10;
		for (TableID id : GEOMETRY_LABELS) {
			GeometryLabel table = getSamplePart(id);
			for (int r = 0; table != null && r < table.size(); r++) {
				PartRef[] atoms = table.getAtoms(table.getPartRef(r));
				double[] c = new double[3];
				for (PartRef a : atoms) {
					Cmu.vAdd(c, scale(getXYZ(a), 1.0 / atoms.length), c);
				}
				double[] s = screen(vs, c);
				double d = s == null ? bestD : Math.hypot(s[0] + 15 - point.x, s[1] - 5 - point.y);
				if (d < bestD) {
					bestD = d;
					best = table.getPartRef(r);
				}
			}
		}
		return best;
	}

	/**
	 * Selects the atoms drawn inside the dragged screen rectangle.
	 * @param vs the window (its drag point and last mouse point, the press, give the rectangle)
	 * @param toggle toggle the atoms (one taken out takes its bonds along), adding to the selection, instead of
	 *            replacing the selection by them
	 */
	public void selectRegion(ViewSettings vs, boolean toggle) {
		Point p1 = vs.getMouseDragPoint();
		Point p2 = vs.getLastMousePoint();
		if (p1 == null || p2 == null) {
			return;
		}
		if (!toggle) {
			emptySelection();
		}
		int x0 = Math.min(p1.x, p2.x), x1 = Math.max(p1.x, p2.x);
		int y0 = Math.min(p1.y, p2.y), y1 = Math.max(p1.y, p2.y);
		Atoms a = getAtomsTable();
		for (int r = 0; r < a.size(); r++) {
			double[] s = screen(vs, a.getAtomXYZ(r));
			if (s != null && s[0] >= x0 && s[0] <= x1 && s[1] >= y0 && s[1] <= y1) {
				if (toggle && a.partIsSelected(r, SelFlag.USELECT)) {
					a.getDFlagProperty().clearSelectionFlag(r, SelFlag.USELECT);
					for (PartRef b : getConnectorsTable().getConnectedObjects(a.getPartRef(r), DataDictionary.BONDID)) {
						clearSelectPartRef(b, SelFlag.USELECT.getSelFlag());
					}
				} else {
					a.getDFlagProperty().setSelectionFlag(r, SelFlag.USELECT);
				}
			}
		}
		flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
	}

	/**
	 * Flags rows of a part by a property condition.
	 * @param table table name
	 * @param property property name
	 * @param value the value (text)
	 * @param flag flag set
	 * @param inSelection search only among flagged rows
	 */
	public void selectByPropertyEquals(String table, String property, String value, SelFlag flag, boolean inSelection) {
		SampleProperty p = prop(table, property);
		if (p instanceof DoubleProperty) {
			((DoubleProperty) p).selectByPropertyEquals(0, Double.valueOf(value), flag, inSelection);
		} else if (p instanceof IntProperty) {
			((IntProperty) p).selectByPropertyEquals(Integer.valueOf(value.trim()), flag, inSelection);
		} else if (p instanceof NameProperty) {
			((NameProperty) p).selectByPropertyEquals(NameID.getNameID(value), flag, inSelection);
		} else if (p instanceof StringProperty) {
			((StringProperty) p).selectByPropertyEquals(value, flag, inSelection);
		}
	}

	private SampleProperty prop(String table, String property) {
		SamplePart part = getSamplePart(table);
		return part == null ? null : part.getProperty(property);
	}

	private double num(String s) {
		return Double.parseDouble(s.trim());
	}

	/** Flags rows whose value differs. */
	public void selectByPropertyDoesNotEqual(String table, String property, String value, SelFlag flag, boolean inSelection) {
		SampleProperty p = prop(table, property);
		if (p instanceof DoubleProperty) {
			((DoubleProperty) p).selectByPropertyDoesNotEqual(0, num(value), flag, inSelection);
		} else if (p instanceof IntProperty) {
			((IntProperty) p).selectByPropertyDoesNotEqual((int) num(value), flag, inSelection);
		} else if (p instanceof NameProperty) {
			((NameProperty) p).selectByPropertyDoesNotEqual(value, flag, inSelection);
		} else if (p instanceof StringProperty) {
			((StringProperty) p).selectByPropertyDoesNotEqual(value, flag, inSelection);
		}
	}

	/** Flags rows whose value is less. */
	public void selectByPropertyLessThan(String table, String property, String value, SelFlag flag, boolean inSelection) {
		SampleProperty p = prop(table, property);
		if (p instanceof DoubleProperty) {
			((DoubleProperty) p).selectByPropertyLessThan(0, num(value), flag, inSelection);
		} else if (p instanceof IntProperty) {
			((IntProperty) p).selectByPropertyLessThan((int) num(value), flag, inSelection);
		}
	}

	/** Flags rows whose value is more. */
	public void selectByPropertyMoreThan(String table, String property, String value, SelFlag flag, boolean inSelection) {
		SampleProperty p = prop(table, property);
		if (p instanceof DoubleProperty) {
			((DoubleProperty) p).selectByPropertyMoreThan(0, num(value), flag, inSelection);
		} else if (p instanceof IntProperty) {
			((IntProperty) p).selectByPropertyMoreThan((int) num(value), flag, inSelection);
		}
	}

	/** Flags rows whose value lies in a range. */
	public void selectByPropertyInRange(String table, String property, String low, String high, SelFlag flag,
			boolean inSelection) {
		SampleProperty p = prop(table, property);
		if (p instanceof DoubleProperty) {
			((DoubleProperty) p).selectByPropertyInRange(0, num(low), num(high), flag, inSelection);
		} else if (p instanceof IntProperty) {
			((IntProperty) p).selectByPropertyInRange((int) num(low), (int) num(high), flag, inSelection);
		}
	}

	/** Flags rows whose value lies outside a range. */
	public void selectByPropertyOutOfRange(String table, String property, String low, String high, SelFlag flag,
			boolean inSelection) {
		SampleProperty p = prop(table, property);
		if (p instanceof DoubleProperty) {
			((DoubleProperty) p).selectByPropertyOutOfRange(0, num(low), num(high), flag, inSelection);
		} else if (p instanceof IntProperty) {
			((IntProperty) p).selectByPropertyOutOfRange((int) num(low), (int) num(high), flag, inSelection);
		}
	}

	/** Flags rows with the largest value. */
	public void selectByPropertyMaximum(String table, String property, SelFlag flag, boolean inSelection) {
		SampleProperty p = prop(table, property);
		if (p instanceof DoubleProperty) {
			((DoubleProperty) p).selectByPropertyMaximum(0, flag, inSelection);
		} else if (p instanceof IntProperty) {
			((IntProperty) p).selectByPropertyMaximum(flag, inSelection);
		}
	}

	/** Flags rows with the smallest value. */
	public void selectByPropertyMinimum(String table, String property, SelFlag flag, boolean inSelection) {
		SampleProperty p = prop(table, property);
		if (p instanceof DoubleProperty) {
			((DoubleProperty) p).selectByPropertyMinimum(0, flag, inSelection);
		} else if (p instanceof IntProperty) {
			((IntProperty) p).selectByPropertyMinimum(flag, inSelection);
		}
	}

	// =====================================================================================
	// deleting

	/**
	 * Deletes an object; deleting an atom deletes its bonds, and every link (and label or view
	 * row linked) to a deleted object goes too. Groups left without atoms are deleted.
	 * @param ref the object
	 */
	public void delete(PartRef ref) {
		Set<PartRef> dead = new LinkedHashSet<>();
		collectDeletion(ref, dead);
		deleteAllOf(dead);
	}

	private void collectDeletion(PartRef ref, Set<PartRef> dead) {
		if (ref == null || !dead.add(ref)) {
			return;
		}
		Connectors c = getConnectorsTable();
		for (PartRef linked : c.getConnectedObjects(ref, null)) {
			TableID t = linked.getTableID();
			if ((ref.isTable(DataDictionary.ATOMID) || ref.isTable(DataDictionary.BONDID))
					&& (t == DataDictionary.BONDID || isDependentTable(t))) {
				collectDeletion(linked, dead);
			}
		}
	}

	private static boolean isDependentTable(TableID t) {
		return t == DataDictionary.ATOMDISTANCEID || t == DataDictionary.BONDANGLEID || t == DataDictionary.DIHEDRALID
				|| t == DataDictionary.IMPROPERTORSIONID || t == DataDictionary.ATOMVIEWID
				|| t == DataDictionary.BONDVIEWID || t == DataDictionary.STRUCTURALERRORID;
	}

	private void deleteAllOf(Set<PartRef> dead) {
		Connectors c = getConnectorsTable();
		Set<PartRef> groups = new LinkedHashSet<>();
		Set<PartRef> supergroups = new LinkedHashSet<>();
		for (PartRef d : dead) {
			if (d.isTable(DataDictionary.ATOMID)) {
				groups.addAll(Arrays.asList(c.getConnectedObjects(d, DataDictionary.MOLGROUPID)));
			} else if (d.isTable(DataDictionary.MOLGROUPID)) {
				supergroups.addAll(Arrays.asList(c.getConnectedObjects(d, DataDictionary.SUPERGROUPID)));
			}
		}
		c.removeConnections(dead);
		Map<TableID, List<PartRef>> byTable = new LinkedHashMap<>();
		for (PartRef d : dead) {
			byTable.computeIfAbsent(d.getTableID(), k -> new ArrayList<>()).add(d);
		}
		for (Map.Entry<TableID, List<PartRef>> e : byTable.entrySet()) {
			SamplePart p = getSamplePart(e.getKey());
			if (p != null) {
				p.deleteUnSafe(e.getValue());
			}
		}
		m_selectionStack.removeAll(dead);
		// a residue gone leaves the sequence view (a bond broken alone keeps the view and its gaps)
		m_sequenceOutdated |= byTable.containsKey(DataDictionary.MOLGROUPID);
		for (PartRef g : groups) {
			if (partExists(g) && c.getConnectedObjects(g, DataDictionary.ATOMID).length == 0) {
				supergroups.addAll(Arrays.asList(c.getConnectedObjects(g, DataDictionary.SUPERGROUPID)));
				c.removeConnections(g);
				getGroups().deleteUnSafe(g);
				m_sequenceOutdated = true;
			}
		}
		for (PartRef sg : supergroups) {
			if (partExists(sg) && c.getConnectedObjects(sg, null).length == 0) {
				c.removeConnections(sg);
				getSupergroups().deleteUnSafe(sg);
			}
		}
	}

	/**
	 * Deletes the objects carrying a flag in every part (atoms take their bonds along).
	 * @param flag the flag
	 */
	public void deleteSelectedObjectsCore(SelFlag flag) {
		deleteSelectedObjectsCore(flag, true);
	}

	/**
	 * Deletes the flagged objects; groups and supergroups left empty are removed too.
	 * @param flag the flag
	 * @param includeGroups also delete flagged groups and supergroups (false: only their members)
	 */
	public void deleteSelectedObjectsCore(SelFlag flag, boolean includeGroups) {
		Set<PartRef> dead = new LinkedHashSet<>();
		for (SamplePart p : selectableParts()) {
			if (!includeGroups && (p instanceof Groups || p instanceof Supergroups)) {
				continue;
			}
			for (PartRef r : p.getSelectedPartRefs(flag)) {
				collectDeletion(r, dead);
			}
		}
		deleteAllOf(dead);
	}

	/**
	 * Deletes the flagged objects and tells the views (the sequence view drops them at once).
	 * @param flag the flag
	 */
	public void deleteSelectedObjects(SelFlag flag) {
		deleteSelectedObjectsCore(flag);
		if (m_sequence != null) {
			fetchSequence();
		}
		setNeedsNewVerticesAndVisibleCaches(true);
		setIsModified(true);
		fireAllTablesDataChanged();
	}

	// =====================================================================================
	// geometry

	/** @param ref an atom (or a bond: its centre) @return its coordinates, or null */
	public double[] getXYZ(PartRef ref) {
		if (ref == null) {
			return null;
		}
		if (ref.isTable(DataDictionary.ATOMID)) {
			return getAtomsTable().getAtomXYZ(ref);
		}
		if (ref.isTable(DataDictionary.BONDID)) {
			PartRef[] e = getBondsTable().getBondEnds(ref);
			if (e.length == 2) {
				double[] p = getXYZ(e[0]);
				double[] q = getXYZ(e[1]);
				if (p != null && q != null) {
					return new double[] { (p[0] + q[0]) / 2, (p[1] + q[1]) / 2, (p[2] + q[2]) / 2 };
				}
			}
			return null;
		}
		if (ref.isTable(DataDictionary.MOLGROUPID)) {
			return getGroups().getCenterOfMass(ref);
		}
		return null;
	}

	/** @return the centre of the selected atoms */
	public double[] getCenterOfSelectedAtoms() {
		return getAtomsTable().getCenter(getAtomsTable().getSelectedPartRefs());
	}

	/** @return distance between two atoms (NaN when one lacks coordinates) */
	public double measureDistance(PartRef a, PartRef b) {
		double[] p = getXYZ(a);
		double[] q = getXYZ(b);
		return p == null || q == null ? Double.NaN : Cmu.pDist(p, q);
	}

	/** @return the angle a-b-c in radians, or null */
	public Double measureAngle(PartRef a, PartRef b, PartRef c) {
		double[] p = getXYZ(a), q = getXYZ(b), r = getXYZ(c);
		if (p == null || q == null || r == null) {
			return null;
		}
		double[] u = sub(p, q), v = sub(r, q);
		double nu = Cmu.aMagnitude(u), nv = Cmu.aMagnitude(v);
		if (nu == 0 || nv == 0) {
			return null;
		}
		return Math.acos(Math.max(-1, Math.min(1, Cmu.aDot(u, v) / (nu * nv))));
	}

	/** @return the angle of the three selected atoms (selection order), or null */
	public Double measureAngle() {
		PartRef[] s = getAtomsOnSelectionStack();
		return s.length == 3 ? measureAngle(s[0], s[1], s[2]) : null;
	}

	/** @return the dihedral a-b-c-d in radians (-pi..pi), or null */
	public Double measureDihedral(PartRef a, PartRef b, PartRef c, PartRef d) {
		double[] p0 = getXYZ(a), p1 = getXYZ(b), p2 = getXYZ(c), p3 = getXYZ(d);
		if (p0 == null || p1 == null || p2 == null || p3 == null) {
			return null;
		}
		double[] b0 = sub(p0, p1), b1 = sub(p2, p1), b2 = sub(p3, p2);
		double n1 = Cmu.aMagnitude(b1);
		if (n1 == 0) {
			return null;
		}
		double[] b1n = { b1[0] / n1, b1[1] / n1, b1[2] / n1 };
		double[] v = sub(b0, scale(b1n, Cmu.aDot(b0, b1n)));
		double[] w = sub(b2, scale(b1n, Cmu.aDot(b2, b1n)));
		double x = Cmu.aDot(v, w);
		double[] cr = new double[3];
		Cmu.vCross(b1n, v, cr);
		double y = Cmu.aDot(cr, w);
		return Math.atan2(y, x);
	}

	/** @return the dihedral of the four selected atoms, or null */
	public Double measureDihedral() {
		PartRef[] s = getAtomsOnSelectionStack();
		return s.length == 4 ? measureDihedral(s[0], s[1], s[2], s[3]) : null;
	}

	/** @return the improper torsion (dihedral a-b-c-d with b the centre), or null */
	public Double measureImproperTorsion(PartRef a, PartRef b, PartRef c, PartRef d) {
		return measureDihedral(a, b, c, d);
	}

	/** @return the improper torsion of the four selected atoms, or null */
	public Double measureImproperTorsion() {
		PartRef[] s = getAtomsOnSelectionStack();
		return s.length == 4 ? measureImproperTorsion(s[0], s[1], s[2], s[3]) : null;
	}

	/** @return true when the four atoms are (nearly) collinear at b-c (no dihedral defined) */
	public boolean pointsInLine(PartRef a, PartRef b, PartRef c, PartRef d) {
		Double t1 = measureAngle(a, b, c);
		Double t2 = measureAngle(b, c, d);
		return t1 == null || t2 == null || Math.sin(t1) < 1e-3 || Math.sin(t2) < 1e-3;
	}

	private static double[] sub(double[] a, double[] b) {
		return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	private static double[] scale(double[] a, double s) {
		return new double[] { a[0] * s, a[1] * s, a[2] * s };
	}

	private static double[] rotate(double[] p, double[] origin, double[] axis, double angle) {
		double[] k = axis.clone();
		Cmu.vNormal(k);
		double[] v = sub(p, origin);
		double c = Math.cos(angle), s = Math.sin(angle);
		double[] kxv = new double[3];
		Cmu.vCross(k, v, kxv);
		double kv = Cmu.aDot(k, v);
		return new double[] { origin[0] + v[0] * c + kxv[0] * s + k[0] * kv * (1 - c),
				origin[1] + v[1] * c + kxv[1] * s + k[1] * kv * (1 - c),
				origin[2] + v[2] * c + kxv[2] * s + k[2] * kv * (1 - c) };
	}

	private void rotateFlagged(SelFlag flag, double[] origin, double[] axis, double angle) {
		Atoms a = getAtomsTable();
		for (int r = 0; r < a.size(); r++) {
			if (a.partIsSelected(r, flag) && !a.isLocked(a.getPartRef(r))) {
				a.setAtomXYZ(r, rotate(a.getAtomXYZ(r), origin, axis, angle));
			}
		}
	}

	/**
	 * Sets the dihedral a-b-c-d by turning the atoms on the d side of the b-c bond.
	 * @param a first atom
	 * @param b second atom
	 * @param c third atom
	 * @param d fourth atom (moves)
	 * @param angle the dihedral in radians
	 */
	public void setDihedral(PartRef a, PartRef b, PartRef c, PartRef d, double angle) {
		Double cur = measureDihedral(a, b, c, d);
		if (cur == null) {
			return;
		}
		flagObjectsMovedByThisAtom(SelFlag.TSELECT3, c, b);
		turnToDihedral(SelFlag.TSELECT3, new PartRef[] { a, b, c, d }, angle, cur);
		getAtomsTable().clearAllSelectionFlag(SelFlag.TSELECT3);
	}

	/**
	 * Turns the flagged atoms about the b-c axis until the dihedral a-b-c-d has a value.
	 * @param flag flag of the atoms that turn (one side of the b-c bond)
	 * @param d the four atoms
	 * @param value wanted dihedral in radians
	 * @param current current dihedral in radians
	 */
	private void turnToDihedral(SelFlag flag, PartRef[] d, double value, double current) {
		double[] b = getXYZ(d[1]);
		double[] axis = sub(getXYZ(d[2]), b);
		double delta = Math.IEEEremainder(value - current, 2 * Math.PI);
		rotateFlagged(flag, b, axis, delta);
		Double now = measureDihedral(d[0], d[1], d[2], d[3]);
		if (now != null && Math.abs(Math.IEEEremainder(now - value, 2 * Math.PI)) > 1e-6) {
			rotateFlagged(flag, b, axis, -2 * delta);
		}
	}

	/**
	 * @return true when geometry labels of that table can be adjusted for the selection: its 2, 3
	 *         or 4 atoms, or no atom and one label of that table (the adjust dialogs read its atoms)
	 */
	public boolean canAdjustMolGeometry(TableID id) {
		int n = getSelectedAtomCount();
		boolean label = n == 0 && numberOfSelectedPartsOfType(id) == 1;
		if (id == DataDictionary.ATOMDISTANCEID) {
			return n == 2 || label;
		} else if (id == DataDictionary.BONDANGLEID) {
			return n == 3 || label;
		} else if (id == DataDictionary.DIHEDRALID) {
			return n == 4 || label || (n == 0 && getBondsTable().getSelectedCount() == 1);
		} else if (id == DataDictionary.IMPROPERTORSIONID) {
			return n == 4 || label;
		}
		return false;
	}

	/**
	 * Sets a distance, angle, dihedral or improper torsion by moving the atoms flagged TSELECT1
	 * (see {@link #flagObjectsMovedByThisAtom}). A dihedral turns everything on the second atom's
	 * side of the middle bond instead, when that bond is in no ring.
	 * @param id which kind of value
	 * @param atoms the 2, 3 or 4 atoms
	 * @param value new value (angstrom or radians)
	 */
	public void adjustGeom(TableID id, PartRef[] atoms, double value) {
		if (id == DataDictionary.ATOMDISTANCEID && atoms.length >= 2) {
			double[] p = getXYZ(atoms[0]), q = getXYZ(atoms[1]);
			double d = Cmu.pDist(p, q);
			if (d == 0) {
				return;
			}
			double[] dir = scale(sub(p, q), (value - d) / d);
			Atoms a = getAtomsTable();
			for (int r = 0; r < a.size(); r++) {
				if (a.partIsSelected(r, SelFlag.TSELECT1) && !a.isLocked(a.getPartRef(r))) {
					a.moveAtom(a.getPartRef(r), dir[0], dir[1], dir[2]);
				}
			}
		} else if (id == DataDictionary.BONDANGLEID && atoms.length >= 3) {
			Double cur = measureAngle(atoms[0], atoms[1], atoms[2]);
			if (cur == null) {
				return;
			}
			double[] axis = new double[3];
			Cmu.vCross(sub(getXYZ(atoms[2]), getXYZ(atoms[1])), sub(getXYZ(atoms[0]), getXYZ(atoms[1])), axis);
			if (Cmu.vectorIsZero(axis)) {
				axis = new double[] { 0, 0, 1 };
			}
			rotateFlagged(SelFlag.TSELECT1, getXYZ(atoms[1]), axis, value - cur);
		} else if ((id == DataDictionary.DIHEDRALID || id == DataDictionary.IMPROPERTORSIONID) && atoms.length >= 4) {
			Double cur = measureDihedral(atoms[0], atoms[1], atoms[2], atoms[3]);
			if (cur == null) {
				return;
			}
			SelFlag flag = SelFlag.TSELECT1;
			if (id == DataDictionary.DIHEDRALID) {
				flagObjectsMovedByThisAtom(SelFlag.TSELECT3, atoms[1], atoms[2]);
				flag = SelFlag.TSELECT3;
				for (PartRef n : getAtomsTable().getBondedAtoms(atoms[2])) {
					if (!n.equals(atoms[1]) && hasObjectSelectionFlag(n, SelFlag.TSELECT3)) {
						flag = SelFlag.TSELECT1;
					}
				}
			}
			turnToDihedral(flag, atoms, value, cur);
			getAtomsTable().clearAllSelectionFlag(SelFlag.TSELECT3);
		}
		setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * Rotates the flagged atoms.
	 * @param bits flag bits of the atoms to turn
	 * @param angle angle in radians
	 * @param axis rotation axis
	 * @param center rotation centre
	 */
	public void frotate(int bits, double angle, double[] axis, double[] center) {
		Atoms a = getAtomsTable();
		for (int r = 0; r < a.size(); r++) {
			if (a.getDFlagProperty().flagIsSet(r, bits) && !a.isLocked(a.getPartRef(r))) {
				a.setAtomXYZ(r, rotate(a.getAtomXYZ(r), center, axis, angle));
			}
		}
		setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * Moves the flagged atoms.
	 * @param shift the displacement
	 * @param factor scale of the displacement
	 * @param bits flag bits of the atoms to move
	 */
	public void ftranslate(double[] shift, double factor, int bits) {
		Atoms a = getAtomsTable();
		for (int r = 0; r < a.size(); r++) {
			if (a.getDFlagProperty().flagIsSet(r, bits) && !a.isLocked(a.getPartRef(r))) {
				a.moveAtom(a.getPartRef(r), shift[0] * factor, shift[1] * factor, shift[2] * factor);
			}
		}
		setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * Mirrors atoms through the plane of the screen of a window (the plane through their centre
	 * normal to the window's line of sight; the z axis when the window has no view yet). Given a
	 * group, its atoms are mirrored; given a window (or null), the selected atoms, or all atoms
	 * when none is selected.
	 * @param ref a window, a group, or null
	 * @return false when there is nothing to mirror or an atom is locked (nothing moves then)
	 */
	public boolean mirrorGeometry(PartRef ref) {
		Atoms a = getAtomsTable();
		PartRef[] atoms;
		if (ref != null && ref.isTable(DataDictionary.MOLGROUPID)) {
			atoms = getGroups().getGroupAtoms(ref);
		} else {
			atoms = a.getSelectedPartRefs(SelFlag.USELECT);
			if (atoms.length == 0) {
				atoms = a.getAllPartRefs();
			}
		}
		if (atoms.length == 0) {
			return false;
		}
		for (PartRef x : atoms) {
			if (a.isLocked(x)) {
				return false;
			}
		}
		double[] n = { 0, 0, 1 };
		ViewSettings view = ref != null && ref.isTable(DataDictionary.WINDOWVIEWID) ? m_viewSettings.get(ref) : null;
		if (view != null) {
			org.joml.Vector3d z = view.getViewMatrix().positiveZ(new org.joml.Vector3d());
			if (z.lengthSquared() > 1e-12) {
				z.normalize();
				n = new double[] { z.x, z.y, z.z };
			}
		}
		double[] c = a.getCenter(atoms);
		for (PartRef x : atoms) {
			double[] p = a.getAtomXYZ(x);
			if (p != null) {
				double d = 2 * ((p[0] - c[0]) * n[0] + (p[1] - c[1]) * n[1] + (p[2] - c[2]) * n[2]);
				a.setAtomXYZ(x, new double[] { p[0] - d * n[0], p[1] - d * n[1], p[2] - d * n[2] });
			}
		}
		setNeedsNewVerticesAndVisibleCaches(true);
		return true;
	}

	/**
	 * @param window window (may be null)
	 * @param selectedOnly only selected atoms
	 * @param margin added on every side
	 * @return the box around the atoms
	 */
	public BoundingBox calcBoundingBox(PartRef window, boolean selectedOnly, double margin) {
		BoundingBox b = getAtomsTable().calcBoundingBox(selectedOnly);
		double[] min = b.getMin().clone(), max = b.getMax().clone();
		for (int k = 0; k < 3; k++) {
			min[k] -= margin;
			max[k] += margin;
		}
		return new BoundingBox(min, max);
	}

	private double[] vdwBoxEdges(SelFlag flag) {
		Atoms a = getAtomsTable();
		double[] min = null, max = null;
		for (int r = 0; r < a.size(); r++) {
			if (flag != SelFlag.NULL && !a.partIsSelected(r, flag)) {
				continue;
			}
			double[] p = a.getAtomXYZ(r);
			double rad = PeriodicTable.getVDWRadius(a.getAtomicNumber(r), 0);
			if (min == null) {
				min = new double[] { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
				max = new double[] { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
			}
			for (int k = 0; k < 3; k++) {
				min[k] = Math.min(min[k], p[k] - rad);
				max[k] = Math.max(max[k], p[k] + rad);
			}
		}
		if (min == null) {
			return null;
		}
		double[] e = { max[0] - min[0], max[1] - min[1], max[2] - min[2] };
		Arrays.sort(e);
		return e;
	}

	/** @return longest edge of the van der Waals box of the flagged (NULL: all) atoms, or null */
	public Double length(SelFlag flag) {
		double[] e = vdwBoxEdges(flag);
		return e == null ? null : e[2];
	}

	/** @return middle edge of the van der Waals box, or null */
	public Double width(SelFlag flag) {
		double[] e = vdwBoxEdges(flag);
		return e == null ? null : e[1];
	}

	/** @return shortest edge of the van der Waals box, or null */
	public Double depth(SelFlag flag) {
		double[] e = vdwBoxEdges(flag);
		return e == null ? null : e[0];
	}

	/** @return volume of the van der Waals box, or null */
	public Double volumeOfvwDBoundingBox(SelFlag flag) {
		double[] e = vdwBoxEdges(flag);
		return e == null ? null : e[0] * e[1] * e[2];
	}

	/** @return surface area of the van der Waals box, or null */
	public Double surfaceAreaOfvwDBoundingBox(SelFlag flag) {
		double[] e = vdwBoxEdges(flag);
		return e == null ? null : 2 * (e[0] * e[1] + e[1] * e[2] + e[0] * e[2]);
	}

	/** @return smallest face area of the van der Waals box, or null */
	public Double smallestCrossSectionOfvwDBoundingBox(SelFlag flag) {
		double[] e = vdwBoxEdges(flag);
		return e == null ? null : e[0] * e[1];
	}

	// geometry locks

	/** @return true when locked geometry labels are kept during edits */
	public boolean geometryLocksEnabled() {
		return m_geometryLocksEnabled;
	}

	/** @param on keep locked geometry labels during edits */
	public void enableGeometryLocks(boolean on) {
		m_geometryLocksEnabled = on;
	}

	/**
	 * Locking keeps the value of a geometry label, which a search label scans instead.
	 * @return false when a selected label is a search label, or a search label has a selected
	 *         atom (locking then turns those labels into plain ones)
	 */
	public boolean canLockAtoms() {
		return conflictingSearchLabels().isEmpty();
	}

	private List<PartRef> conflictingSearchLabels() {
		List<PartRef> out = new ArrayList<>();
		Atoms a = getAtomsTable();
		for (GeometryLabel t : labelTables()) {
			for (int r = 0; r < t.size(); r++) {
				PartRef l = t.getPartRef(r);
				if (!t.isSearchLabel(l)) {
					continue;
				}
				boolean hit = t.partIsSelected(r, SelFlag.USELECT);
				for (PartRef x : t.getAtoms(l)) {
					hit |= a.isSelected(x);
				}
				if (hit) {
					out.add(l);
				}
			}
		}
		return out;
	}

	/** Locks the coordinates of the selected atoms and the values of the selected geometry labels. */
	public void lockGeometry() {
		setGeometryLocks(true);
	}

	/** Unlocks the coordinates of the selected atoms and the values of the selected geometry labels. */
	public void unlockGeometry() {
		setGeometryLocks(false);
	}

	private void setGeometryLocks(boolean locked) {
		Atoms a = getAtomsTable();
		for (PartRef r : a.getSelectedPartRefs()) {
			a.setLocked(r, locked);
		}
		for (GeometryLabel t : labelTables()) {
			for (int r = 0; r < t.size(); r++) {
				if (t.partIsSelected(r, SelFlag.USELECT) && !(locked && t.isSearchLabel(t.getPartRef(r)))) {
					t.setLock(t.getPartRef(r), locked);
				}
			}
		}
	}

	private GeometryLabel[] labelTables() {
		return new GeometryLabel[] { getDistanceLabelTable(), getAngleLabelTable(), getDihedralLabelTable(),
				getImproperTorsionLabelTable() };
	}

	/**
	 * Moves atoms so that every locked geometry label has its locked value again.
	 * @return false when some locked value could not be restored
	 */
	public boolean repairLocks() {
		boolean ok = true;
		for (GeometryLabel t : labelTables()) {
			for (int r = 0; r < t.size(); r++) {
				PartRef l = t.getPartRef(r);
				if (t.isLocked(l)) {
					Double want = t.getLockedValue(l);
					if (want != null && Math.abs(t.measureValue(l) - want) > 1e-6) {
						t.adjust(l, want);
						ok &= Math.abs(t.measureValue(l) - want) < 1e-3;
					}
				}
			}
		}
		return ok;
	}

	/** Turns the search labels that conflict with locking the selection into plain labels. */
	public void fixLockConflictingSearchLabels() {
		for (PartRef l : conflictingSearchLabels()) {
			GeometryLabel t = (GeometryLabel) getSamplePart(l.getTableID());
			IntProperty steps = (IntProperty) t.getOrMakeProperty("Steps");
			steps.invalidate(l);
		}
	}

	// =====================================================================================
	// copy and paste

	/**
	 * Copies atoms and the bonds between them into a sample.
	 * @param atoms the atoms
	 * @param target the sample (may be this one)
	 * @param shift added to the coordinates after the rotation (may be null)
	 * @param rotation rotation applied about the origin (may be null)
	 * @return old to new references of the atoms and bonds
	 */
	public Map<PartRef, PartRef> copyAtomsAndBondsInto(PartRef[] atoms, ChemicalSample target, double[] shift,
			Matrix3D rotation) {
		Map<PartRef, PartRef> map = new LinkedHashMap<>();
		Atoms src = getAtomsTable();
		Atoms dst = target.getAtomsTable();
		for (PartRef a : atoms) {
			PartRef n = dst.copyPart(a, src);
			double[] p = dst.getAtomXYZ(n);
			if (p != null) {
				dst.setAtomXYZ(n, transform(p, rotation, shift));
			}
			map.put(a, n);
		}
		Bonds b = getBondsTable();
		Set<PartRef> bonds = new LinkedHashSet<>();
		for (PartRef a : atoms) {
			bonds.addAll(Arrays.asList(src.getConnectedBonds(a)));
		}
		for (PartRef bond : bonds) {
			PartRef[] e = b.getBondEnds(bond);
			if (e.length == 2 && map.containsKey(e[0]) && map.containsKey(e[1])) {
				PartRef nb = target.getBondsTable().copyPart(bond, b);
				target.getConnectorsTable().connect(map.get(e[0]), nb, 0);
				target.getConnectorsTable().connect(map.get(e[1]), nb, 1);
				map.put(bond, nb);
			}
		}
		return map;
	}

	private static double[] transform(double[] p, Matrix3D m, double[] shift) {
		double[] q = p.clone();
		if (m != null) {
			q = new double[] { m.m00 * p[0] + m.m01 * p[1] + m.m02 * p[2], m.m10 * p[0] + m.m11 * p[1] + m.m12 * p[2],
					m.m20 * p[0] + m.m21 * p[1] + m.m22 * p[2] };
		}
		if (shift != null) {
			for (int k = 0; k < 3; k++) {
				q[k] += shift[k];
			}
		}
		return q;
	}

	/**
	 * Copies every object (atoms with their bonds, the groups and supergroups of the atoms, and
	 * linked labels) into another sample, centred on a point, and marks the copies there.
	 * @param target the target sample
	 * @param center where the centre of the copied atoms goes (null: where it is)
	 * @param rotation rotation about that centre (may be null)
	 * @param flag set on the copied atoms and bonds in the target (null or NULL: none)
	 * @return old to new references of the atoms
	 */
	public Map<PartRef, PartRef> copyInto(ChemicalSample target, double[] center, Matrix3D rotation, SelFlag flag) {
		Atoms a = getAtomsTable();
		PartRef[] atoms = a.getAllPartRefs();
		Map<PartRef, PartRef> map = copyAround(atoms, target, center == null ? null : a.getCenter(atoms), center, rotation);
		return flagCopies(target, map, flag);
	}

	/**
	 * Sets a flag on the copied atoms and bonds.
	 * @return the atom entries of the map
	 */
	private static Map<PartRef, PartRef> flagCopies(ChemicalSample target, Map<PartRef, PartRef> map, SelFlag flag) {
		Map<PartRef, PartRef> atoms = new LinkedHashMap<>();
		for (Map.Entry<PartRef, PartRef> e : map.entrySet()) {
			PartRef n = e.getValue();
			boolean atom = n.isTable(DataDictionary.ATOMID);
			if (flag != null && flag != SelFlag.NULL && (atom || n.isTable(DataDictionary.BONDID))) {
				target.getSamplePart(n.getTableID()).getDFlagProperty().setSelectionFlag(n, flag);
			}
			if (atom) {
				atoms.put(e.getKey(), n);
			}
		}
		return atoms;
	}

	/**
	 * Copies every object into another sample, centred on a point.
	 * @param target the target sample
	 * @param center where the copy's centre goes (null: where it is)
	 * @param rotation rotation about the centre (may be null)
	 * @return old to new references
	 */
	public Map<PartRef, PartRef> copyInto(ChemicalSample target, double[] center, Matrix3D rotation) {
		return copyInto(target, center, rotation, SelFlag.NULL);
	}

	/**
	 * Copies atoms (with bonds, groups and labels) so that the pivot point moves to a location,
	 * turning them about the pivot.
	 */
	private Map<PartRef, PartRef> copyAround(PartRef[] atoms, ChemicalSample target, double[] pivot, double[] location,
			Matrix3D rotation) {
		Map<PartRef, PartRef> map;
		if (pivot == null || location == null) {
			map = copyAtomsAndBondsInto(atoms, target, null, null);
			if (rotation != null) {
				double[] c = getAtomsTable().getCenter(atoms);
				turnCopies(target, map, c, c, rotation);
			}
		} else {
			map = copyAtomsAndBondsInto(atoms, target, null, null);
			turnCopies(target, map, pivot, location, rotation);
		}
		copyGroupsAndLabels(target, map, true);
		target.getConnectorsTable().needsHashing();
		return map;
	}

	private static void turnCopies(ChemicalSample target, Map<PartRef, PartRef> map, double[] pivot, double[] location,
			Matrix3D rotation) {
		Atoms ta = target.getAtomsTable();
		for (PartRef n : map.values()) {
			if (!n.isTable(DataDictionary.ATOMID)) {
				continue;
			}
			double[] p = ta.getAtomXYZ(n);
			if (p == null) {
				continue;
			}
			double[] d = transform(sub(p, pivot), rotation, null);
			ta.setAtomXYZ(n, new double[] { location[0] + d[0], location[1] + d[1], location[2] + d[2] });
		}
	}

	/**
	 * Copies every object into another sample so that one atom lands on a location, and marks
	 * the copies there.
	 * @param target the target sample
	 * @param anchor the atom placed at the location (null: the centre of the copied atoms)
	 * @param location where the anchor goes (null: where it is)
	 * @param flag set on the copied atoms and bonds in the target (null or NULL: none)
	 * @return old to new references of the atoms
	 */
	public Map<PartRef, PartRef> copyInto(ChemicalSample target, PartRef anchor, double[] location, SelFlag flag) {
		Atoms a = getAtomsTable();
		PartRef[] atoms = a.getAllPartRefs();
		double[] pivot = anchor != null ? getXYZ(anchor) : a.getCenter(atoms);
		return flagCopies(target, copyAround(atoms, target, pivot, location, null), flag);
	}

	/**
	 * Copies a group (its atoms, bonds and labels, without its supergroup) into a sample so that
	 * the centre of its atoms lands on a point, turned about that centre.
	 * @param group the group
	 * @param target the target
	 * @param center where the group's centre goes (null: where it is)
	 * @param rotation rotation about the centre (may be null)
	 * @param window the window (may be null)
	 * @return the new group
	 */
	public PartRef copyGroupInto(PartRef group, ChemicalSample target, double[] center, Matrix3D rotation, PartRef window) {
		PartRef[] atoms = getGroups().getGroupAtoms(group);
		Map<PartRef, PartRef> map = copyAtomsAndBondsInto(atoms, target, null, null);
		double[] c = getAtomsTable().getCenter(atoms);
		turnCopies(target, map, c, center == null ? c : center, rotation);
		copyGroupsAndLabels(target, map, false);
		target.getConnectorsTable().needsHashing();
		return map.get(group);
	}

	/**
	 * Copies the groups of copied atoms (and, when asked, their supergroups) and the labels whose
	 * atoms were all copied, adding them to the map.
	 */
	private void copyGroupsAndLabels(ChemicalSample target, Map<PartRef, PartRef> map, boolean withSupergroups) {
		Connectors c = getConnectorsTable();
		Set<PartRef> groups = new LinkedHashSet<>();
		Set<PartRef> labels = new LinkedHashSet<>();
		for (PartRef old : new ArrayList<>(map.keySet())) {
			for (PartRef l : c.getConnectedObjects(old, null)) {
				if (l.isTable(DataDictionary.MOLGROUPID)) {
					groups.add(l);
				} else if (isDependentTable(l.getTableID()) && !l.isTable(DataDictionary.ATOMVIEWID)
						&& !l.isTable(DataDictionary.BONDVIEWID)) {
					labels.add(l);
				}
			}
		}
		Groups g = getGroups();
		Set<PartRef> supergroups = new LinkedHashSet<>();
		for (PartRef grp : groups) {
			PartRef ng = target.getGroups().copyPart(grp, g);
			map.put(grp, ng);
			for (PartRef m : c.getConnectedObjectsInConnectorOrder(grp, null)) {
				PartRef nm = map.get(m);
				if (nm != null && (m.isTable(DataDictionary.ATOMID) || m.isTable(DataDictionary.BONDID))) {
					target.getConnectorsTable().connect(ng, nm, 0);
				}
			}
			if (withSupergroups) {
				supergroups.addAll(Arrays.asList(c.getConnectedObjects(grp, DataDictionary.SUPERGROUPID)));
			}
		}
		for (PartRef sg : supergroups) {
			PartRef nsg = target.getSupergroups().copyPart(sg, getSupergroups());
			map.put(sg, nsg);
			for (PartRef m : c.getConnectedObjectsInConnectorOrder(sg, DataDictionary.MOLGROUPID)) {
				if (map.get(m) != null) {
					target.getConnectorsTable().connect(nsg, map.get(m), 0);
				}
			}
		}
		for (PartRef l : labels) {
			PartRef[] ends = c.getConnectedObjectsInConnectorOrder(l, DataDictionary.ATOMID);
			boolean all = ends.length > 0;
			for (PartRef e : ends) {
				all &= map.containsKey(e);
			}
			if (!all) {
				continue;
			}
			SamplePart src = getSamplePart(l.getTableID());
			SamplePart dst = target.getOrMakeSamplePart(l.getTableID());
			PartRef nl = dst.copyPart(l, src);
			for (PartRef e : ends) {
				target.getConnectorsTable().connect(nl, map.get(e), 0);
			}
			map.put(l, nl);
		}
	}

	/**
	 * Copies the flagged objects into a new sample.
	 * @param window the window of the copy (views follow; may be null)
	 * @param flag the flag (NULL: everything)
	 * @return the new sample
	 */
	public ChemicalSample copy(PartRef window, SelFlag flag) {
		ChemicalSample cs = new ChemicalSample(m_name, m_fileType);
		// the copied objects keep their ids: callers look up their own references in the map
		// that pasting the copy returns
		cs.m_keepIds = true;
		try {
			Atoms a = getAtomsTable();
			copyAround(flag == null || flag == SelFlag.NULL ? a.getAllPartRefs() : a.getSelectedPartRefs(flag), cs, null, null,
					null);
		} finally {
			cs.m_keepIds = false;
		}
		cs.setClipWindowPartRef(window);
		return cs;
	}

	/** @return true while this sample is being filled as a copy that keeps the source's ids */
	boolean isKeepingIds() {
		return m_keepIds;
	}

	/**
	 * Makes a deep copy of the whole sample (every part, row, id and value; maps, view states and
	 * the builder choices of the windows are shared), for undo.
	 * @return the copy
	 */
	public ChemicalSample copyAll() {
		ChemicalSample cs = new ChemicalSample();
		cs.m_parts.clear();
		for (SamplePart p : m_parts.values()) {
			SamplePart c = p.copyPart(cs);
			cs.m_parts.put(c.getName(), c);
		}
		cs.m_name = m_name;
		cs.m_path = m_path;
		cs.m_fileType = m_fileType;
		cs.m_inputFilePath = m_inputFilePath;
		cs.m_modified = m_modified;
		cs.m_maps.addAll(m_maps);
		cs.m_viewSettings.putAll(m_viewSettings);
		cs.m_current = m_current;
		cs.m_attributes.putAll(m_attributes);
		cs.m_showDipole.putAll(m_showDipole);
		cs.m_selectionStack.addAll(m_selectionStack);
		cs.m_sequenceInfo = m_sequenceInfo;
		cs.m_geometryLocksEnabled = m_geometryLocksEnabled;
		cs.getConnectorsTable().needsHashing();
		return cs;
	}

	/**
	 * Compares contents (equals stays identity: two open samples are different samples even
	 * with the same data): same parts with the same rows, ids and values, selection aside.
	 * @param other another sample
	 * @return true when both hold the same data
	 */
	public boolean contentEquals(ChemicalSample other) {
		if (other == this) {
			return true;
		}
		if (other == null || !m_parts.keySet().equals(other.m_parts.keySet())) {
			return false;
		}
		for (SamplePart p : m_parts.values()) {
			SamplePart q = other.getSamplePart(p.getName());
			if (q.size() != p.size()) {
				return false;
			}
			for (SampleProperty sp : p.getProperties()) {
				SampleProperty sq = q.getProperty(sp.getName());
				if (sq == null) {
					if (sp.countValid() > 0 && !sp.getName().equals("dflag")) {
						return false;
					}
					continue;
				}
				if (sp.getName().equals("dflag")) {
					continue;
				}
				for (int r = 0; r < p.size(); r++) {
					String a = sp.getAsString(r), b = sq.getAsString(r);
					if (a == null ? b != null : !a.equals(b)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Pastes every object of another sample (new ids), selecting the pasted objects.
	 * @param window window of the paste (may be null)
	 * @param source the sample to paste
	 * @return old to new references
	 */
	public Map<PartRef, PartRef> paste(PartRef window, ChemicalSample source) {
		return paste(window, source, null);
	}

	/**
	 * Pastes every object of another sample, moved by an offset (the paste and duplicate actions
	 * pass the vector from the pasted atoms' centre to the centre of the window).
	 * @param window window of the paste (may be null)
	 * @param source the sample to paste
	 * @param offset translation of the pasted atoms (null: they stay where they were)
	 * @return old to new references
	 */
	public Map<PartRef, PartRef> paste(PartRef window, ChemicalSample source, double[] offset) {
		emptySelection();
		Map<PartRef, PartRef> map = source.copyAround(source.getAtomsTable().getAllPartRefs(), this, null, null, null);
		Atoms atoms = getAtomsTable();
		for (PartRef n : map.values()) {
			if (offset != null && n.isTable(DataDictionary.ATOMID)) {
				double[] p = atoms.getAtomXYZ(n);
				if (p != null) {
					atoms.setAtomXYZ(n, new double[] { p[0] + offset[0], p[1] + offset[1], p[2] + offset[2] });
				}
			}
			if (n.isTable(DataDictionary.ATOMID) || n.isTable(DataDictionary.BONDID)) {
				selectPartRef(n);
			}
		}
		return map;
	}

	/**
	 * Pastes a sample and returns the first pasted group.
	 * @param source the sample
	 * @return the first new group, or null when the source has none
	 */
	public PartRef pasteAndReturnFirstGroupPartRef(ChemicalSample source) {
		return pasteAndReturnFirstGroupPartRef(source, null);
	}

	/**
	 * Pastes a sample and returns the first pasted group.
	 * @param source the sample
	 * @param window window of the paste (may be null)
	 * @return the first new group, or null
	 */
	public PartRef pasteAndReturnFirstGroupPartRef(ChemicalSample source, PartRef window) {
		Map<PartRef, PartRef> map = paste(window, source);
		Groups sg = source.getGroups();
		for (int r = 0; r < sg.size(); r++) {
			PartRef n = map.get(sg.getPartRef(r));
			if (n != null) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Pastes a sample.
	 * @param source the sample
	 * @param window window of the paste (may be null)
	 * @return old to new references (canonical references: identity keys)
	 */
	public IdentityHashMap<PartRef, PartRef> pasteAndReturnOldToNewPartRefsMap(ChemicalSample source, PartRef window) {
		return new IdentityHashMap<>(paste(window, source));
	}
}
