package com.welvitix.chemicalsample;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.datadictionary.NameID;

/**
 * Element data keyed by atomic number: symbol, name, atomic weight, covalent and van der
 * Waals radii, display colour and the beautify options, read from the elements.txt resource.
 * Atomic number 0 is the unknown element and 200 the Kremer-Grest bead. The user's colours,
 * radii per charge and options are kept apart from the factory values and saved in the user
 * folder.
 */
public final class PeriodicTable {

	private static final Logger logger = LogManager.getLogger(PeriodicTable.class);

	/** Beautify fills the element's configuration. */
	public static final int ELEMENTOPTIONFILLCONF = 0x1;
	/** Beautify fills the element's shell. */
	public static final int ELEMENTOPTIONFILLSHELL = 0x2;
	/** Beautify is on for the element (either fill option is set). */
	public static final int ELEMENTOPTIONBEAUTIFYVALENCE = ELEMENTOPTIONFILLCONF | ELEMENTOPTIONFILLSHELL;
	/** Beautify may add electrons (adjust charge). */
	public static final int ELEMENTOPTIONADDELECTRON = 0x4;

	/** Highest atomic number of a real element in the table. */
	public static final int MAX_ELEMENT = 103;
	/** Atomic number of the Kremer-Grest bead. */
	public static final int KREMER_GREST_BEAD = 200;

	private static final int SIZE = KREMER_GREST_BEAD + 1;
	private static final String USER_FILE = "PeriodicTable.properties";

	private static final String[] s_symbol = new String[SIZE];
	private static final String[] s_name = new String[SIZE];
	private static final double[] s_weight = new double[SIZE];
	private static final double[] s_covalent = new double[SIZE];
	private static final double[] s_vdw = new double[SIZE];
	private static final Color[] s_defaultColor = new Color[SIZE];
	private static final Map<String, Integer> s_bySymbol = new HashMap<>();
	private static final Map<String, Integer> s_byUpperSymbol = new HashMap<>();

	private static Color[] s_userColor = new Color[SIZE];
	private static ChargeList[] s_userVdw = new ChargeList[SIZE];
	private static int[] s_userOptions = new int[SIZE];
	/** Radii in use, per element and charge, set from the user lists. */
	private static final Map<Integer, Map<Integer, Double>> s_vdwInUse = new HashMap<>();

	static {
		readTable();
		defaultAllValues();
		loadUserSettings();
		setVDWRadiiFromUserList();
	}

	private PeriodicTable() {
	}

	private static void readTable() {
		try (InputStream in = PeriodicTable.class.getResourceAsStream("elements.txt")) {
			if (in == null) {
				throw new IllegalStateException("elements.txt resource is missing");
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+");
				int z = Integer.parseInt(f[0]);
				s_symbol[z] = f[1];
				s_name[z] = f[2].replace('_', ' ');
				s_weight[z] = Double.parseDouble(f[3]);
				s_covalent[z] = Double.parseDouble(f[4]);
				s_vdw[z] = Double.parseDouble(f[5]);
				s_defaultColor[z] = new Color(Integer.parseInt(f[6], 16));
				if (z > 0) {
					s_bySymbol.put(f[1], z);
					s_byUpperSymbol.put(f[1].toUpperCase(Locale.ROOT), z);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read elements.txt", e);
		}
	}

	private static boolean inTable(int anum) {
		return anum >= 0 && anum < SIZE && s_symbol[anum] != null;
	}

	private static int index(int anum) {
		return inTable(anum) ? anum : 0;
	}

	/** @return the factory beautify options of an element */
	private static int defaultOptions(int anum) {
		switch (anum) {
		case 1: case 5: case 6: case 7: case 8: case 9: case 14: case 15: case 16: case 17:
		case 32: case 33: case 34: case 35: case 52: case 53:
			return ELEMENTOPTIONFILLSHELL;
		default:
			return 0;
		}
	}

	private static void defaultAllValues() {
		for (int z = 0; z < SIZE; z++) {
			if (inTable(z)) {
				defaultValues(z);
			}
		}
	}

	private static void defaultValues(int z) {
		s_userColor[z] = s_defaultColor[z];
		s_userOptions[z] = defaultOptions(z);
		s_userVdw[z] = defaultChargeList(z);
	}

	private static ChargeList defaultChargeList(int z) {
		ChargeList l = new ChargeList();
		l.addElement("0\t" + (float) s_vdw[z]);
		return l;
	}

	/**
	 * @param symbol an element symbol in any case ("CL", "cl" and "Cl" all give 17)
	 * @return the atomic number, 0 when the symbol is unknown
	 */
	public static int getAtomicNumber(String symbol) {
		if (symbol == null) {
			return 0;
		}
		Integer z = s_byUpperSymbol.get(symbol.trim().toUpperCase(Locale.ROOT));
		return z != null ? z : 0;
	}

	/**
	 * @param symbol an element symbol written exactly ("Cl", not "CL")
	 * @return the atomic number, 0 when the symbol is unknown
	 */
	public static int getAtomicNumberCaseSensitive(String symbol) {
		if (symbol == null) {
			return 0;
		}
		Integer z = s_bySymbol.get(symbol.trim());
		return z != null ? z : 0;
	}

	/**
	 * @param anum an atomic number
	 * @return the symbol, "?" when unknown
	 */
	public static String getElementSymbol(int anum) {
		return s_symbol[index(anum)];
	}

	/**
	 * @param anum an atomic number
	 * @return the English element name
	 */
	public static String getElementName(int anum) {
		return s_name[index(anum)];
	}

	/**
	 * @param anum an atomic number
	 * @return the standard atomic weight in g/mol
	 */
	public static double getAtomicWeight(int anum) {
		return s_weight[index(anum)];
	}

	/**
	 * @param anum an atomic number
	 * @return the single-bond covalent radius in angstrom
	 */
	public static double getCovalentRadius(int anum) {
		return s_covalent[index(anum)];
	}

	/**
	 * @param anum an atomic number
	 * @param charge a formal charge
	 * @return the van der Waals radius in use for that charge, falling back to the neutral one
	 */
	public static synchronized double getVDWRadius(int anum, int charge) {
		Map<Integer, Double> m = s_vdwInUse.get(index(anum));
		if (m != null) {
			Double r = m.get(charge);
			if (r == null) {
				r = m.get(0);
			}
			if (r != null) {
				return r;
			}
		}
		return s_vdw[index(anum)];
	}

	/**
	 * @param anum an atomic number
	 * @return the display colour (the user's when set)
	 */
	public static synchronized Color getColor(int anum) {
		Color c = s_userColor[index(anum)];
		return c != null ? c : s_defaultColor[index(anum)];
	}

	/**
	 * @param anum an atomic number
	 * @param color the new display colour
	 */
	public static synchronized void setColor(int anum, Color color) {
		if (inTable(anum)) {
			s_userColor[anum] = color;
		}
	}

	/** @param anum an atomic number whose colour returns to the factory colour */
	public static synchronized void defaultSingleColor(int anum) {
		if (inTable(anum)) {
			s_userColor[anum] = s_defaultColor[anum];
		}
	}

	/**
	 * @param anum an atomic number
	 * @return the beautify option bits
	 */
	public static synchronized int getElementOptions(int anum) {
		return s_userOptions[index(anum)];
	}

	/**
	 * @param anum an atomic number
	 * @param options the beautify option bits
	 */
	public static synchronized void setElementOptions(int anum, int options) {
		if (inTable(anum)) {
			s_userOptions[anum] = options;
		}
	}

	/** @param anum an atomic number whose options return to the factory options */
	public static synchronized void defaultSingleElemOpt(int anum) {
		if (inTable(anum)) {
			s_userOptions[anum] = defaultOptions(anum);
		}
	}

	/**
	 * @param anum an atomic number
	 * @return the user's radii per charge (the stored list itself)
	 */
	public static synchronized ChargeList getCharges(int anum) {
		return s_userVdw[index(anum)];
	}

	/**
	 * @param anum an atomic number
	 * @param list the new radii per charge ("charge\tradius" entries)
	 */
	public static synchronized void setCharges(int anum, ChargeList list) {
		if (inTable(anum)) {
			s_userVdw[anum] = list;
		}
	}

	/** @param anum an atomic number whose radii return to the factory radius */
	public static synchronized void defaultSingleVDWRadius(int anum) {
		if (inTable(anum)) {
			s_userVdw[anum] = defaultChargeList(anum);
		}
	}

	/** Returns colours, radii and options of every element to the factory values. */
	public static synchronized void defaultAll() {
		defaultAllValues();
	}

	/** Makes the user's radius lists the radii in use. */
	public static synchronized void setVDWRadiiFromUserList() {
		s_vdwInUse.clear();
		for (int z = 0; z < SIZE; z++) {
			ChargeList l = s_userVdw[z];
			if (l == null) {
				continue;
			}
			Map<Integer, Double> m = new HashMap<>();
			for (int i = 0; i < l.getSize(); i++) {
				String[] f = l.getElementAt(i).split("\t");
				if (f.length == 2) {
					try {
						m.put(Integer.parseInt(f[0].trim()), Double.parseDouble(f[1].trim()));
					} catch (NumberFormatException e) {
						logger.warn("Bad radius entry for element " + z + ": " + l.getElementAt(i));
					}
				}
			}
			s_vdwInUse.put(z, m);
		}
	}

	/** @return a copy of the user colours */
	public static synchronized Color[] copyUserColors() {
		return s_userColor.clone();
	}

	/** @param colors colours from {@link #copyUserColors()} */
	public static synchronized void restoreUserColors(Color[] colors) {
		if (colors != null) {
			s_userColor = colors.clone();
		}
	}

	/** @return a deep copy of the user radii lists */
	public static synchronized ChargeList[] copyUserVDWRadii() {
		ChargeList[] c = new ChargeList[SIZE];
		for (int z = 0; z < SIZE; z++) {
			c[z] = s_userVdw[z] != null ? s_userVdw[z].copy() : null;
		}
		return c;
	}

	/** @param radii lists from {@link #copyUserVDWRadii()} */
	public static synchronized void restoreUserVDWRadii(ChargeList[] radii) {
		if (radii != null) {
			s_userVdw = radii.clone();
			setVDWRadiiFromUserList();
		}
	}

	/** @return a copy of the user options */
	public static synchronized int[] copyUserElementOptions() {
		return s_userOptions.clone();
	}

	/** @param options options from {@link #copyUserElementOptions()} */
	public static synchronized void restoreUserElementOptions(int[] options) {
		if (options != null) {
			s_userOptions = options.clone();
		}
	}

	/**
	 * Standard length of a bond: the sum of the covalent radii, shortened for multiple and
	 * aromatic bonds and slightly for sp and sp2 centres.
	 * @param cs the sample (unused, may be null)
	 * @param bondType the bond type
	 * @param anum0 element of one end
	 * @param anum1 element of the other end
	 * @param conf0 hybridization of one end, may be null
	 * @param conf1 hybridization of the other end, may be null
	 * @return the length in angstrom
	 */
	public static double standardBondLength(ChemicalSample cs, NameID bondType, int anum0, int anum1, NameID conf0,
			NameID conf1) {
		return standardBondLength(cs, bondType, anum0, anum1, conf0, conf1, 0, 0);
	}

	/**
	 * Standard length of a bond (see the six-argument form); charges do not change it.
	 * @param cs the sample (unused, may be null)
	 * @param bondType the bond type
	 * @param anum0 element of one end
	 * @param anum1 element of the other end
	 * @param conf0 hybridization of one end, may be null
	 * @param conf1 hybridization of the other end, may be null
	 * @param chrg0 formal charge of one end
	 * @param chrg1 formal charge of the other end
	 * @return the length in angstrom
	 */
	public static double standardBondLength(ChemicalSample cs, NameID bondType, int anum0, int anum1, NameID conf0,
			NameID conf1, int chrg0, int chrg1) {
		double length = getCovalentRadius(anum0) + getCovalentRadius(anum1);
		length -= hybridShortening(conf0) + hybridShortening(conf1);
		String t = bondType != null ? bondType.toString().toLowerCase(Locale.ROOT) : "single";
		if (t.startsWith("doub") || t.equals("2")) {
			length *= 0.87;
		} else if (t.startsWith("trip") || t.equals("3")) {
			length *= 0.79;
		} else if (t.startsWith("arom") || t.contains("partial") || t.contains("1.5")) {
			length *= 0.92;
		} else if (t.startsWith("coord") || t.contains("dative") || t.contains("hydrogen")) {
			length *= 1.1;
		}
		return length;
	}

	private static double hybridShortening(NameID hybrid) {
		if (hybrid == null) {
			return 0.0;
		}
		String h = hybrid.toString().toUpperCase(Locale.ROOT);
		if (h.startsWith("SP3")) {
			return 0.0;
		}
		if (h.startsWith("SP2")) {
			return 0.01;
		}
		if (h.startsWith("SP")) {
			return 0.02;
		}
		return 0.0;
	}

	private static File getUserFile() {
		try {
			String dir = WELVITIXPreferences.getCACheUserPath();
			if (dir != null && !dir.isEmpty()) {
				return new File(dir, USER_FILE);
			}
		} catch (RuntimeException | Error e) {
			logger.debug("No user folder for the periodic table settings", e);
		}
		return null;
	}

	private static void loadUserSettings() {
		File f = getUserFile();
		if (f == null || !f.isFile()) {
			return;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (IOException e) {
			logger.warn("Cannot read " + f, e);
			return;
		}
		for (int z = 0; z < SIZE; z++) {
			if (!inTable(z)) {
				continue;
			}
			String c = p.getProperty(z + ".color");
			if (c != null) {
				try {
					s_userColor[z] = new Color(Integer.parseInt(c, 16));
				} catch (NumberFormatException e) {
					logger.warn("Bad colour for element " + z);
				}
			}
			String o = p.getProperty(z + ".options");
			if (o != null) {
				try {
					s_userOptions[z] = Integer.parseInt(o);
				} catch (NumberFormatException e) {
					logger.warn("Bad options for element " + z);
				}
			}
			String r = p.getProperty(z + ".vdw");
			if (r != null) {
				ChargeList l = new ChargeList();
				for (String entry : r.split(";")) {
					if (!entry.isEmpty()) {
						l.addElement(entry.replace(',', '\t'));
					}
				}
				s_userVdw[z] = l;
			}
		}
	}

	/** Writes the user colours, radii and options to the user folder. */
	public static synchronized void save() {
		File f = getUserFile();
		if (f == null) {
			logger.warn("No user folder; periodic table settings not saved");
			return;
		}
		Properties p = new Properties();
		for (int z = 0; z < SIZE; z++) {
			if (!inTable(z)) {
				continue;
			}
			p.setProperty(z + ".color", String.format("%06X", getColor(z).getRGB() & 0xFFFFFF));
			p.setProperty(z + ".options", Integer.toString(s_userOptions[z]));
			StringBuilder sb = new StringBuilder();
			ChargeList l = s_userVdw[z];
			for (int i = 0; l != null && i < l.getSize(); i++) {
				sb.append(l.getElementAt(i).replace('\t', ',')).append(';');
			}
			p.setProperty(z + ".vdw", sb.toString());
		}
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, "User element settings");
		} catch (IOException e) {
			logger.error("Cannot write " + f, e);
		}
	}
}
