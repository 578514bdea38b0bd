package com.welvitix.chemicalsample.datadictionary;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.SamplePartHeader;
import com.welvitix.chemicalsample.SamplePropertyHeader;

/**
 * The data dictionary of the molecule model: the tables (sample parts) a sample may hold, their
 * columns, canonical {@link TableID}s and {@link NameID}s, display units and the colour palette.
 * The table and column definitions are read from the resource {@code datadictionary.tsv} beside
 * this class.
 */
public class DataDictionary {

	private static final Logger logger = LogManager.getLogger(DataDictionary.class);

	/** Table ids, canonical (compare with ==). */
	public static final TableID NOTESID = TableID.getOrMake("notes");
	public static final TableID ATOMID = TableID.getOrMake("atom");
	public static final TableID BONDID = TableID.getOrMake("bond");
	public static final TableID CONNECTORID = TableID.getOrMake("connector");
	public static final TableID MOLGROUPID = TableID.getOrMake("molgroup");
	public static final TableID SUPERGROUPID = TableID.getOrMake("supergroup");
	public static final TableID ORBITALID = TableID.getOrMake("orbital");
	public static final TableID CRYSTALID = TableID.getOrMake("crystal");
	public static final TableID CALCULATIONID = TableID.getOrMake("calculation_history");
	public static final TableID ATOMDISTANCEID = TableID.getOrMake("atom_dist");
	public static final TableID BONDANGLEID = TableID.getOrMake("bond_angle");
	public static final TableID DIHEDRALID = TableID.getOrMake("dihedral");
	public static final TableID IMPROPERTORSIONID = TableID.getOrMake("improper_torsion");
	public static final TableID SUPERPOSITIONID = TableID.getOrMake("superposition");
	public static final TableID SUPERPOSITIONGROUPID = TableID.getOrMake("superposition_group");
	public static final TableID VIBRATIONALLEVELID = TableID.getOrMake("vibrational_level");
	public static final TableID ELECTRONICSTATEID = TableID.getOrMake("electronic_state");
	public static final TableID MOLECULARORBITALID = TableID.getOrMake("mol_orbital");
	public static final TableID STOBASISFUNCTIONID = TableID.getOrMake("sto_basis_fxn");
	public static final TableID GTOBASISFUNCTIONID = TableID.getOrMake("gto_basis_fxn");
	public static final TableID GRAPHICSFILESID = TableID.getOrMake("graphics_files");
	public static final TableID THERMODYNAMICINFOID = TableID.getOrMake("thermodynamic_info");
	public static final TableID ELEMENTID = TableID.getOrMake("element");
	public static final TableID SAMPLESTATEID = TableID.getOrMake("sample_state");
	public static final TableID ENERGYHESSIANID = TableID.getOrMake("energy_hessian");
	public static final TableID QUANTUMBONDID = TableID.getOrMake("quantum_bond");
	public static final TableID MOLPROPERTIES = TableID.getOrMake("mol_properties");
	public static final TableID STRUCTURALERRORID = TableID.getOrMake("structural_error");
	public static final TableID WINDOWVIEWID = TableID.getOrMake("WindowView");
	public static final TableID MOLECULEVIEWID = TableID.getOrMake("MoleculeView");
	public static final TableID ATOMVIEWID = TableID.getOrMake("AtomView");
	public static final TableID BONDVIEWID = TableID.getOrMake("BondView");
	public static final TableID SURFACEVIEWID = TableID.getOrMake("SurfaceView");
	public static final TableID GEOMLABELVIEWID = TableID.getOrMake("GeomLabelView");
	public static final TableID GRAPHICSFILEVIEWID = TableID.getOrMake("GraphicsFileView");
	public static final TableID MDBOXID = TableID.getOrMake("md_box");
	public static final TableID TRAJECTORYID = TableID.getOrMake("trajectory");
	public static final TableID TRAJECTORYVIEWID = TableID.getOrMake("TrajectoryView");
	public static final TableID MAPGRAPHVIEWID = TableID.getOrMake("MapGraphView");
	public static final TableID GRAPHAXISID = TableID.getOrMake("graph_axis");
	public static final TableID COLORLEGENDID = TableID.getOrMake("color_legend");
	public static final TableID MOLECULEGUNID = TableID.getOrMake("molecule_gun");
	public static final TableID GUNMOLECULEINFOID = TableID.getOrMake("gun_molecule_info");
	public static final TableID KREMER_GREST_DATAID = TableID.getOrMake("kremer_grest_data");
	public static final TableID ME_MD_CONDITIONSID = TableID.getOrMake("me_md_conditions");
	public static final TableID ME_MD_SIMULATIONPARAMSID = TableID.getOrMake("me_md_simulation_params");
	public static final TableID ME_MD_POTENTIALMATCHID = TableID.getOrMake("me_md_potential_match");

	/** Property names of the vibrational-level and electronic-state tables. */
	public static final String IR_ACTIVITY = "IR_activity";
	public static final String RAMAN_ACTIVITY = "Raman_activity";
	public static final String TRANSITION_DIPOLE = "transitionDipole";
	/** Property name of the calculation energy. */
	public static final String CALC_ENERGY = "calc_energy";
	/** Calculation source of molecular dynamics results. */
	public static final NameID MD = NameID.getNameID("MD");

	/** Names of the palette colours, in palette order. */
	public static final String[] COLORNAMES = { "Black", "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta",
			"Orange", "Pink", "Gray", "Light Gray", "Dark Gray", "White", "Dark Blue", "Brown", "Purple" };

	private static final Color[] DEFAULT_PALETTE = { Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
			Color.CYAN, Color.MAGENTA, Color.ORANGE, Color.PINK, Color.GRAY, Color.LIGHT_GRAY, Color.DARK_GRAY,
			Color.WHITE, new Color(0, 0, 64), new Color(139, 69, 19), new Color(128, 0, 128) };

	private static DataDictionary s_instance;
	private static Color[] s_palette = DEFAULT_PALETTE.clone();

	private final Map<TableID, SamplePartHeader> m_tables = new LinkedHashMap<>();
	private final Map<String, SamplePropertyHeader> m_properties = new LinkedHashMap<>();
	private final Map<String, SamplePropertyHeader> m_tableProperties = new LinkedHashMap<>();

	private DataDictionary() {
		SamplePropertyHeader id = new SamplePropertyHeader("ID", "noUnits", 0, 1, DataType.INTEGER, true, false);
		SamplePropertyHeader dflag = new SamplePropertyHeader("dflag", "noUnits", 0, 1, DataType.HEX, true, false);
		m_properties.put(id.getName(), id);
		m_properties.put(dflag.getName(), dflag);
		load();
	}

	/** @return the one dictionary */
	public static synchronized DataDictionary getInstance() {
		if (s_instance == null) {
			s_instance = new DataDictionary();
		}
		return s_instance;
	}

	private void load() {
		try (InputStream in = DataDictionary.class.getResourceAsStream("datadictionary.tsv")) {
			if (in == null) {
				logger.error("datadictionary.tsv not found");
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				if (f[0].equals("table") && f.length >= 5) {
					TableID tid = TableID.getOrMake(f[1]);
					m_tables.put(tid, new SamplePartHeader(tid.getName(), tid, f[3], f[4].equals("1")));
				} else if (f[0].equals("prop") && f.length >= 8) {
					SamplePropertyHeader h = new SamplePropertyHeader(f[2], f[3], Integer.parseInt(f[4]),
							Integer.parseInt(f[5]), DataType.parse(f[6]), f[7].equals("1"), true);
					m_properties.putIfAbsent(h.getName(), h);
					m_tableProperties.put(f[1] + "\t" + h.getName(), h);
					SamplePartHeader ph = m_tables.get(TableID.find(f[1]));
					if (ph != null) {
						ph.addPropertyName(h.getName());
					}
				}
			}
		} catch (Exception e) {
			logger.error("Cannot read the data dictionary", e);
		}
	}

	/**
	 * Returns the TableID of a table name. A name the dictionary does not define becomes a user
	 * table, so every part a sample holds (or a file names) can be addressed.
	 * @param name a table name
	 * @return its TableID, or null for a null or empty name
	 */
	public TableID getTableID(String name) {
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		return getOrMakeTableID(name);
	}

	/**
	 * Returns the TableID of a table number (TableID.getNumber()).
	 * @param number a table number
	 * @return its TableID, or null when no table has that number
	 */
	public TableID getTableID(int number) {
		return TableID.find(number);
	}

	/** @param id a table id @return the table name, or null */
	public String getTableName(TableID id) {
		return id == null ? null : id.getName();
	}

	/**
	 * Returns the header of a table, making a user table header for a table not in the file.
	 * @param id the table id
	 * @return its header
	 */
	public synchronized SamplePartHeader getSamplePartHeader(TableID id) {
		SamplePartHeader h = m_tables.get(id);
		if (h == null && id != null) {
			h = new SamplePartHeader(id.getName(), id, "SamplePart", false);
			m_tables.put(id, h);
		}
		return h;
	}

	/** @return the ids of every table of the dictionary */
	public synchronized List<TableID> getTableIDs() {
		return new ArrayList<>(m_tables.keySet());
	}

	/**
	 * Returns the TableID of a table name, making a user table when the name is new.
	 * @param name table name
	 * @return its TableID
	 */
	public TableID getOrMakeTableID(String name) {
		TableID id = TableID.getOrMake(name);
		getSamplePartHeader(id);
		return id;
	}

	/** @param name a property name @return its header, or null */
	public synchronized SamplePropertyHeader getSamplePropertyHeader(String name) {
		return name == null ? null : m_properties.get(name);
	}

	/**
	 * Header of a column of one table: the table's own definition when it has one, else the
	 * global one of that name.
	 * @param table the table
	 * @param name the property name
	 * @return the header or null
	 */
	public synchronized SamplePropertyHeader getSamplePropertyHeader(TableID table, String name) {
		SamplePropertyHeader h = table == null ? null : m_tableProperties.get(table.getName() + "\t" + name);
		return h != null ? h : m_properties.get(name);
	}

	/**
	 * Registers (or replaces) a property definition, so that later columns of that name take it.
	 * @param header the definition
	 */
	public synchronized void addProperty(SamplePropertyHeader header) {
		m_properties.put(header.getName(), header);
		for (String key : new ArrayList<>(m_tableProperties.keySet())) {
			if (key.endsWith("\t" + header.getName())) {
				m_tableProperties.put(key, header);
			}
		}
	}

	/** @param name a name @return its canonical NameID */
	public NameID getOrMakeNameID(String name) {
		return NameID.getNameID(name);
	}

	/**
	 * Whether a table is shown to the user (in workbooks): user tables are, system tables are not.
	 * @param id a table id
	 * @return true when the table may be shown
	 */
	public static boolean showSystemPart(TableID id) {
		SamplePartHeader h = getInstance().getSamplePartHeader(id);
		return h != null && !h.isSystemProperty();
	}

	/**
	 * Units for display: the stored units name, or an empty text for unitless values.
	 * @param units stored units name
	 * @return the text to show
	 */
	public static String getDisplayUnits(String units) {
		if (units == null || units.isEmpty()) {
			return "";
		}
		if (units.equals("noUnits") || units.equals("noUnit")) {
			return "noUnit";
		}
		switch (units) {
		case "angstrom":
			return "\u00c5";
		case "degree":
			return "\u00b0";
		case "angstrom^2":
			return "\u00c5\u00b2";
		case "angstrom/fs":
			return "\u00c5/fs";
		default:
			return units;
		}
	}

	/** @return a copy of the colour palette */
	public Color[] getColorPalette() {
		synchronized (DataDictionary.class) {
			return s_palette.clone();
		}
	}

	/** @param colors the new colour palette */
	public void setColorPalette(Color[] colors) {
		synchronized (DataDictionary.class) {
			if (colors != null && colors.length > 0) {
				s_palette = colors.clone();
			}
		}
	}

	/**
	 * @param index a palette index (wraps around)
	 * @return the palette colour as r,g,b floats in 0..1
	 */
	public static float[] indexedColor(int index) {
		Color[] palette;
		synchronized (DataDictionary.class) {
			palette = s_palette;
		}
		return palette[Math.floorMod(index, palette.length)].getRGBColorComponents(null);
	}

	/**
	 * @param index position 0..255 along a rainbow from blue (0) to red (255)
	 * @return r,g,b floats in 0..1
	 */
	public static float[] rainbowColor(int index) {
		float t = Math.max(0, Math.min(255, index)) / 255f;
		float hue = (1f - t) * (2f / 3f);
		return Color.getHSBColor(hue, 1f, 1f).getRGBColorComponents(null);
	}
}
