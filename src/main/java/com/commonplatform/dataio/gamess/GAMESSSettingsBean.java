package com.commonplatform.dataio.gamess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The settings of a GAMESS procedure step, read from its settings file: either GAMESS groups
 * ($BASIS GBASIS=N31 NGAUSS=6 NDFUNC=1 $END) or KEY=VALUE lines (BasisSet=6-31G(d)).
 */
public class GAMESSSettingsBean {

	private final String m_basisSet;

	/**
	 * Reads a settings file.
	 *
	 * @throws IOException when it cannot be read or names no basis set
	 */
	public GAMESSSettingsBean(File settingsFile) throws IOException {
		String text = new String(Files.readAllBytes(settingsFile.toPath()), StandardCharsets.ISO_8859_1);
		if (text.toUpperCase().contains("$BASIS")) {
			GAMESSInputSection basis = GAMESSInputFileParser.parse(settingsFile).getSection(GAMESSInputSection.KnownSections.BASIS);
			m_basisSet = basis == null ? null : basisName(basis);
		} else {
			Properties properties = new Properties();
			try (InputStream in = Files.newInputStream(settingsFile.toPath())) {
				properties.load(in);
			}
			m_basisSet = properties.getProperty("BasisSet", properties.getProperty("basis"));
		}
		if (m_basisSet == null) {
			throw new IOException("No basis set in " + settingsFile);
		}
	}

	/** The basis set name, e.g. "6-31G(d)". */
	public String getBasisSet() {
		return m_basisSet;
	}

	/** The name of a $BASIS group: Pople sets as n-31G with polarization, others by GBASIS. */
	static String basisName(GAMESSInputSection basis) {
		String gbasis = basis.getValue("GBASIS");
		if (gbasis == null) {
			return null;
		}
		String ngauss = basis.getValue("NGAUSS");
		int ndfunc = parse(basis.getValue("NDFUNC"));
		int npfunc = parse(basis.getValue("NPFUNC"));
		boolean diffuse = "T".equalsIgnoreCase(basis.getValue("DIFFSP")) || ".T.".equalsIgnoreCase(basis.getValue("DIFFSP"));
		String name;
		switch (gbasis.toUpperCase()) {
		case "N31":
			name = (ngauss == null ? "6" : ngauss) + "-31" + (diffuse ? "+" : "") + "G";
			break;
		case "N311":
			name = (ngauss == null ? "6" : ngauss) + "-311" + (diffuse ? "+" : "") + "G";
			break;
		case "STO":
			return "STO-" + (ngauss == null ? "3" : ngauss) + "G";
		default:
			return gbasis.toUpperCase();
		}
		if (ndfunc > 0 || npfunc > 0) {
			name += "(" + (ndfunc > 0 ? (ndfunc > 1 ? ndfunc + "d" : "d") : "") + (npfunc > 0 ? "," + (npfunc > 1 ? npfunc + "p" : "p") : "") + ")";
		}
		return name;
	}

	private static int parse(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
}
