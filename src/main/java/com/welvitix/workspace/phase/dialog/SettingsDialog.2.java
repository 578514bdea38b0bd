package com.welvitix.workspace.phase.dialog;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Crystals;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SettingsDialog extends JDialog {

	private JTextField jTextFieldNumBand = null;

	private DefaultStructure dStr;
	private DefaultAccuracy dAcr;
	private DefaultChargeMixing dChr;
	private DefaultWavefunction dWav;
	private DefaultStructureEvolution dEvo;
	private DefaultControl dCon;
	private DefaultPostprocessing dPos;
	private DefaultOutput dOut;

	private FileDialog fdSave;
	private String sfullPath;

	private PhaseData phaseData;

	private int iAtomSum;

	// table models
	private DefaultTableModel defaultTableModel;

	private DefaultTableModel defaultTableModel4;

	private String[] sWeight = { "1", "2" };
	private String[] sThermo = { "0", "1", "2", "3", "4" };
	private String[] sE_No;
	private String[] sElement_Name;
	private String[] sAtom_Num;
	private String[] sMass;
	private String[] sNum;
	private String[] sPotFile;
	private String[] sZeta;
	private JComboBox[] elementComboBox;
	String[] sXcoord, sYcoord, sZcoord, sM, sW, sT;

	private JTable jTableCellVector = null;

	private File phaseDataDir = null;
	private File phaseDataFile = null;
	private File phaseDataFileCommon = null;
	private File phaseFileNamesFile = null;
	private ElementTable elementTable = null;

	private String computationMode = "";

	// kpoint file
	private File kpointTemplateFile = null;
	private File kpointFile = null;

	private File fileChooserCurrentDir = null;

	private int numBandsDefault = 0;

	/**
	 * Euclidean distance between two points.
	 */
	private double getLength(double x0, double y0, double z0, double x1, double y1, double z1) {
		double l = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1) + (z0 - z1) * (z0 - z1));
		return l;
	}

	private HashMap<String, ArrayList<File>> ppfiles = new HashMap<String, ArrayList<File>>();

	// groups potential files by the element name that precedes the first '_'
	private void collectPotentialFiles(File dir) {
		// dir must be a readable directory, because listFiles returns null otherwise.
		// Subdirectories are searched recursively.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				collectPotentialFiles(files[i]);
			} else {
				// The key is the text before the first '_', lowercased, e.g. "Si_gga.pbe" goes
				// under "si". A name without '_' is used whole. Keys longer than two characters
				// are dropped.
				StringTokenizer st = new StringTokenizer(files[i].getName(), "_");
				String atomName = st.nextToken();
				if (atomName != null) {
					if (atomName.length() <= 2) {
						atomName = atomName.toLowerCase();
						ArrayList<File> pp = ppfiles.get(atomName);
						if (pp == null) {
							pp = new ArrayList<File>();
							ppfiles.put(atomName, pp);
						}
						pp.add(files[i]);
					}
				}
			}
		}
	}

	// reads the potential file names from the F_POT entries of the file names file
	HashSet<String> getDefaultPotentialFiles() {
		HashSet<String> hs = new HashSet<String>();
		if (phaseFileNamesFile != null && phaseFileNamesFile.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(phaseFileNamesFile)));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("F_POT")) {
						// Keeps the text between the first '/' and the next quote. For example,
						// F_POT(1) = '../pp/Si.pbe' yields "pp/Si.pbe". A '/' or quote at index 0
						// of the remaining text skips the line.
						int pos = line.indexOf("/");
						if (0 < pos) {
							line = line.substring(pos + 1);
							pos = line.indexOf("'");
							if (0 < pos) {
								line = line.substring(0, pos);
								hs.add(line);
							}
						}
					}
				}
			} catch (Exception e) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return hs;
	}

	// set properties for computation mode
	private void makeComputationModeSetting(File csfFile, String computationMode) throws Exception {

		// A missing csfFile leaves every field unchanged.
		if (csfFile.exists() == false) {
			return;
		}
		this.computationMode = computationMode;

		// input dat
		phaseDataFileCommon = new File(phaseDataDir, "phase_input.dat");
		// Mode names match without case. An unknown mode still updates computationMode and the
		// common file, but keeps the previous mode-specific files.
		if (computationMode.equalsIgnoreCase("scf")) {
			phaseDataFile = new File(phaseDataDir, "phase_input_scf.dat");
			phaseFileNamesFile = new File(phaseDataDir, "file_names_scf");
			kpointFile = new File(phaseDataDir, "kpoint_scf.dat");
			kpointTemplateFile = new File(phaseDataDir, "kpoint_template_scf.dat");
		} else if (computationMode.equalsIgnoreCase("dos")) {
			phaseDataFile = new File(phaseDataDir, "phase_input_dos.dat");
			phaseFileNamesFile = new File(phaseDataDir, "file_names_dos");
			kpointFile = new File(phaseDataDir, "kpoint_dos.dat");
			kpointTemplateFile = new File(phaseDataDir, "kpoint_template_dos.dat");
		} else if (computationMode.equalsIgnoreCase("band")) {
			phaseDataFile = new File(phaseDataDir, "phase_input_band.dat");
			phaseFileNamesFile = new File(phaseDataDir, "file_names_band");
			kpointFile = new File(phaseDataDir, "kpoint_band.dat");
			kpointTemplateFile = new File(phaseDataDir, "kpoint_template_band.dat");

		} else if (computationMode.equalsIgnoreCase("ev")) {
			phaseDataFile = new File(phaseDataDir, "phase_input_ev.dat");
			phaseFileNamesFile = new File(phaseDataDir, "file_names_ev");
			kpointFile = new File(phaseDataDir, "kpoint_ev.dat");
			kpointTemplateFile = new File(phaseDataDir, "kpoint_template_ev.dat");

		}

	}

	private void initialize(URL urlStructure, URL urlAccuracy, URL urlChargeMixing, URL urlWavefunction,
			URL urlStructureEvolution, URL urlControl, URL urlPostprocessing, URL urlOutput, URL urlElementTable) {

		// One IOException stops the remaining loads, leaving the later defaults and the element
		// table null.
		try {
			dStr = new DefaultStructure(urlStructure);
			dAcr = new DefaultAccuracy(urlAccuracy);
			dChr = new DefaultChargeMixing(urlChargeMixing);
			dWav = new DefaultWavefunction(urlWavefunction);
			dEvo = new DefaultStructureEvolution(urlStructureEvolution);
			dCon = new DefaultControl(urlControl);
			dPos = new DefaultPostprocessing(urlPostprocessing);
			dOut = new DefaultOutput(urlOutput);
			elementTable = new ElementTable(urlElementTable);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void makeWindow() {
		// Minimum and preferred size are equal, so the window opens at its smallest allowed size;
		// pack runs after the content pane is set.
		this.setMinimumSize(new Dimension(520, 550));
		this.setResizable(true);
		this.setPreferredSize(new Dimension(520, 550));
		this.setContentPane(getJContentPane());
		this.pack();
	}

	ElementTable getElementTable() {
		return elementTable;
	}

	private void updateDialogView() throws IOException {
		// Both tables are cleared first so that refilling does not append to earlier rows.
		defaultTableModel.setRowCount(0);
		defaultTableModel4.setRowCount(0);

		setUnitCell();

		if (phaseData.isVector()) {
			setVector();
		} else {
			jTableCellVector.setEnabled(false);
			// Clears rows 0 to 2 in columns 1 to 3; column 0 is left as is.
			for (int i = 1; i < 4; i++) {
				for (int j = 0; j < 3; j++) {
					jTableCellVector.setValueAt("", j, i);
				}
			}
		}

		iAtomSum = phaseData.getAtomSum();
		sM = new String[iAtomSum];
		sW = new String[iAtomSum];
		sT = new String[iAtomSum];

		// The per-element arrays in phaseData must hold at least getAtomKind() entries.
		sE_No = new String[phaseData.getAtomKind()];
		sElement_Name = new String[phaseData.getAtomKind()];
		sAtom_Num = new String[phaseData.getAtomKind()];
		sMass = new String[phaseData.getAtomKind()];
		sNum = new String[phaseData.getAtomKind()];
		sPotFile = new String[phaseData.getAtomKind()];
		sZeta = new String[phaseData.getAtomKind()];
		elementComboBox = new JComboBox[phaseData.getAtomKind()];

		String[] element = phaseData.getELEMENT();
		for (int j = 0; j < phaseData.getAtomKind(); j++) {
			sE_No[j] = Integer.toString((j + 1));
			sElement_Name[j] = phaseData.getELEMENT()[j];
			sAtom_Num[j] = Integer.toString(phaseData.getNumElement()[j]);
			sMass[j] = Double.toString(phaseData.getMassElement()[j]);
			sNum[j] = Integer.toString(phaseData.getAtomInMol()[j]);
			sPotFile[j] = phaseData.getPotElement()[j];
			sZeta[j] = Double.toString(phaseData.getZetaElement()[j]);

		}

		setCoordinateList();

		setElementList();

		numBandsDefault = getNumBands();
		// A band count of 0 counts as unset and is replaced by the computed default.
		if (dAcr.getNumBand() == 0) {
			dAcr.setNumBand(numBandsDefault);
		}
		jTextFieldNumBand.setText(Integer.toString(dAcr.getNumBand()));
	}

	private double lat_a = 0.0;

	private double lat_b = 0.0;

	private double lat_c = 0.0;

	private double lat_alpha = 0.0;

	private double lat_beta = 0.0;

	private double lat_gamma = 0.0;

	private void setCrystalInfo(Crystals crystals) {

		int cols = crystals.getColumnCount();
		int rows = crystals.size();
		double a = 0.0;
		double b = 0.0;
		double c = 0.0;
		double alpha = 0.0;
		double beta = 0.0;
		double gamma = 0.0;
		double[] latticeRange = { 0.0, 0.0, 0.0, 1.0, 1.0, 1.0 };
		// Only row 0 is read. An empty table stores zero lengths and angles and the default
		// lattice range in phaseData.
		if (0 < rows) {
			DoubleProperty aProp = (DoubleProperty) (crystals.getProperty("a"));
			DoubleProperty bProp = (DoubleProperty) (crystals.getProperty("b"));
			DoubleProperty cProp = (DoubleProperty) (crystals.getProperty("c"));
			DoubleProperty alphaProp = (DoubleProperty) (crystals.getProperty("alpha"));
			DoubleProperty betaProp = (DoubleProperty) (crystals.getProperty("beta"));
			DoubleProperty gammaProp = (DoubleProperty) (crystals.getProperty("gamma"));
			// b and c are read only when the "a" property exists and has a value, and are then
			// assumed present too.
			if (aProp != null) {
				Double aDouble = aProp.getAsDouble(0);
				Double bDouble = bProp.getAsDouble(0);
				Double cDouble = cProp.getAsDouble(0);
				if (aDouble != null) {
					a = aDouble;
					b = bDouble;
					c = cDouble;
				}
			}
			if (alphaProp != null) {
				Double alphaDouble = alphaProp.getAsDouble(0);
				Double betaDouble = betaProp.getAsDouble(0);
				Double gammaDouble = gammaProp.getAsDouble(0);
				if (alphaDouble != null) {
					alpha = alphaDouble;
					beta = betaDouble;
					gamma = gammaDouble;
				}
			}

			// lattice range
			for (int i = 0; i < cols; i++) {
				try {
					if (crystals.getColumnName(i).equalsIgnoreCase("a") == false) {
						if (crystals.getColumnName(i).equalsIgnoreCase("b") == false) {
							if (crystals.getColumnName(i).equalsIgnoreCase("c") == false) {
								if (crystals.getColumnName(i).equalsIgnoreCase("alpha") == false) {
									if (crystals.getColumnName(i).equalsIgnoreCase("beta") == false) {
										if (crystals.getColumnName(i).equalsIgnoreCase("gamma") == false) {
											if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[0]") == true) {
												latticeRange[0] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[1]") == true) {
												latticeRange[1] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[2]") == true) {
												latticeRange[2] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[3]") == true) {
												latticeRange[3] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[4]") == true) {
												latticeRange[4] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											} else if (crystals.getColumnName(i).equalsIgnoreCase("LatticeRange[5]") == true) {
												latticeRange[5] = Double
														.parseDouble((String) crystals.getValueAt(0, i));
											}
										}
									}
								}
							}
						}
					}
				} catch (NumberFormatException e) {

				}
			}
		}

		phaseData.setAlpha(alpha);
		phaseData.setBeta(beta);
		phaseData.setGamma(gamma);
		phaseData.setLatticeRange(latticeRange);

		phaseData.setdX(a);
		phaseData.setdY(b);
		phaseData.setdZ(c);

		lat_a = a;
		lat_b = b;
		lat_c = c;

		lat_alpha = alpha;
		lat_beta = beta;
		lat_gamma = gamma;

	}

	/**
	 * Unlike the Crystals overload, the lattice range is not touched here.
	 */
	private void setCrystalInfo(MDBox mdBox) {
		phaseData.setdX(mdBox.getA());
		phaseData.setdY(mdBox.getB());
		phaseData.setdZ(mdBox.getC());

		phaseData.setAlpha(mdBox.getAlpha());
		phaseData.setBeta(mdBox.getBeta());
		phaseData.setGamma(mdBox.getGamma());

		lat_a = mdBox.getA();
		lat_b = mdBox.getB();
		lat_c = mdBox.getC();

		lat_alpha = mdBox.getAlpha();
		lat_beta = mdBox.getBeta();
		lat_gamma = mdBox.getGamma();

	}

	/**
	 * Only fills the lat_ fields from the given data; the parameter shadows the phaseData field.
	 */
	private void setCrystalInfo(PhaseData phaseData) {
		lat_a = phaseData.getdX();
		lat_b = phaseData.getdY();
		lat_c = phaseData.getdZ();

		lat_alpha = phaseData.getAlpha();
		lat_beta = phaseData.getBeta();
		lat_gamma = phaseData.getGamma();

	}

	public void setAtomsInfo(Atoms atoms, boolean useFractional, boolean flag) {
		int natom = atoms.size();
		boolean latticeRangeSwitch = true;

		double wfCutoff = 0;
		double cdCutoff = 0;

		double[] latticeRange = phaseData.getLatticeRange();
		if (latticeRange[0] == 0 && latticeRange[1] == 0 && latticeRange[2] == 0) {
			if (latticeRange[3] == 1 && latticeRange[4] == 1 && latticeRange[5] == 1) {
				latticeRangeSwitch = false;
			}
		}

		DoubleProperty xProp = (DoubleProperty) atoms.getProperty("fractional_X");
		DoubleProperty yProp = (DoubleProperty) atoms.getProperty("fractional_Y");
		DoubleProperty zProp = (DoubleProperty) atoms.getProperty("fractional_Z");

		int[] atomNums = new int[200];

		int[] anum = new int[natom];
		int[] nAtomsInMol = new int[natom];

		int atomKind;
		int natoms = 0;
		String[] potentialFile = new String[natom];
		int[] zeta = new int[natom];

		ArrayList<String> sAtomListNo = new ArrayList<String>();
		ArrayList<String> sAtomNames = new ArrayList<String>();
		ArrayList<String> sXcoord = new ArrayList<String>();
		ArrayList<String> sYcoord = new ArrayList<String>();
		ArrayList<String> sZcoord = new ArrayList<String>();
		ArrayList<String> sMobile = new ArrayList<String>();
		ArrayList<String> sWeight = new ArrayList<String>();
		ArrayList<String> sThermo = new ArrayList<String>();

		for (int i = 0; i < natom; i++) {
			try {
				PartRef idx = atoms.getPartRef(i);
				String sPosId = String.valueOf(idx.getPartIDasInt());
				String sPosSym = atoms.getAtomSymbol(idx);
				anum[i] = atoms.getAtomicNumber(idx);

				if (useFractional) {
					sXcoord.add(String.valueOf(((DoubleProperty) xProp).getAsDouble(i)));
					sYcoord.add(String.valueOf(((DoubleProperty) yProp).getAsDouble(i)));
					sZcoord.add(String.valueOf(((DoubleProperty) zProp).getAsDouble(i)));
				} else {
					double[] xyz = atoms.getAtomXYZ(i);
					sXcoord.add(String.valueOf(xyz[0]));
					sYcoord.add(String.valueOf(xyz[1]));
					sZcoord.add(String.valueOf(xyz[2]));
				}

				// Track the largest cutoff needed by any atom in the sample.
				double cutoff = dAcr.getCutoffWf(sPosSym);
				if (wfCutoff < cutoff) {
					wfCutoff = cutoff;
				}

				cutoff = dAcr.getCutoffCd(sPosSym);
				if (cdCutoff < cutoff) {
					cdCutoff = cutoff;
				}

				sMobile.add("1");
				sWeight.add("1");
				sThermo.add("0");

				sAtomListNo.add(sPosId);
				sAtomNames.add(sPosSym);

				natoms++;
				// Counts atoms per atomic number; the atomic number must be below 200, the size of
				// atomNums.
				atomNums[anum[i]]++;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		atomKind = 0;
		for (int i = 0; i < atomNums.length; i++) {
			if (0 < atomNums[i])
				atomKind++;
		}
		// Kinds are listed in ascending atomic number, so kind index i follows that order, not the
		// order atoms appear in the sample.
		int[] elements = new int[atomKind];
		int pos = 0;
		for (int i = 0; i < atomNums.length; i++) {
			if (0 < atomNums[i]) {
				elements[pos++] = i;
			}
		}
		for (int i = 0; i < elements.length; i++) {
			int atomNum = elements[i];
			nAtomsInMol[i] = atomNums[atomNum];
		}

		int[] Kanum = new int[atomKind];
		String[] Ksym = new String[atomKind];
		double[] Kmass = new double[atomKind];
		int[] KnAtomsInMol = new int[atomKind];
		String[] KpotentialFile = new String[atomKind];
		double[] Kzeta = new double[atomKind];

		for (int i = 0; i < atomKind; i++) {
			int atomNum = elements[i];
			KnAtomsInMol[i] = nAtomsInMol[i];
			// The first atom with this atomic number supplies the symbol, mass, potential and zeta
			// for the whole kind.
			for (int j = 0; j < natoms; j++) {
				int atomNum2 = anum[j];
				if (atomNum2 == atomNum) {
					String symb = sAtomNames.get(j);
					Kanum[i] = Integer.parseInt(elementTable.getAtomNumber(symb));
					Ksym[i] = symb;
					Kmass[i] = Double.parseDouble(elementTable.getMass(symb));
					KpotentialFile[i] = elementTable.getPotential(symb);
					Kzeta[i] = Double.parseDouble(elementTable.getZeta(symb));
					break;
				}
			}
		}

		// Despite its name, natomschange is true when the new atom count equals the stored count.
		boolean natomschange = false;
		if (flag) {
			if (natom == phaseData.sXcoord.size()) {
				natomschange = true;
			} else {
				natomschange = false;
			}
		}

		// Cutoffs are updated only when flag is false. Each is the largest per-element value over
		// all atoms, e.g. elements with 25 and 30 give 30. A result of 0 leaves the current
		// setting.
		if (!flag) {
			if (0 < wfCutoff) {
				dAcr.setCutoffWf(wfCutoff);
			}
			if (0 < cdCutoff) {
				dAcr.setCutoffCd(cdCutoff);
			}
		}

		phaseData.setAtomKind(atomKind);
		phaseData.setELEMENT(Ksym);
		phaseData.setNumElement(Kanum);
		phaseData.setMassElement(Kmass);
		phaseData.setAtomInMol(KnAtomsInMol);
		phaseData.setPotElement(KpotentialFile);
		phaseData.setZetaElement(Kzeta);

		// Mobile, weight and thermo flags are reset to the defaults "1", "1", "0" when flag is
		// false or the atom count changed.
		if ((!flag) | (flag && natomschange == false)) {
			phaseData.setSMobile(sMobile);
			phaseData.setSWeight(sWeight);
			phaseData.setSThermo(sThermo);
		} else {

			ArrayList<String> s = phaseData.getSAtomNames();

			int total = 0;
			for (int i = 0; i < s.size(); i++) {
				System.out.println(s.get(i));
				if (s.get(i).equals(sAtomNames.get(i))) {
					total++;
				}
			}

			// With an equal count, the stored flags survive only if every stored atom name matches
			// the new name at the same index.
			if (total != s.size()) {
				phaseData.setSMobile(sMobile);
				phaseData.setSWeight(sWeight);
				phaseData.setSThermo(sThermo);
			}

		}

		phaseData.setAtomSum(natoms);
		phaseData.setSAtomListNo(sAtomListNo);
		phaseData.setSAtomNames(sAtomNames);
		phaseData.setSXcoord(sXcoord);
		phaseData.setSYcoord(sYcoord);
		phaseData.setSZcoord(sZcoord);

		// Cartesian input switches the coordinate system; fractional input leaves the current
		// setting.
		if (!useFractional) {
			dStr.setCoordinateSys("cartesian");
		}
	}

	private boolean hasFractionalCoordinate(Atoms atoms) {
		SampleProperty prop = atoms.getProperty("fractional_X");
		if (prop != null) {
			return true;
		}
		return false;
	}

	/**
	 * Writes into the lists returned by phaseData; xyz must not have more rows than those lists
	 * have entries.
	 */
	private void setAtomsInfo(double[][] xyz) {
		ArrayList<String> sXcoord = phaseData.getSXcoord();
		ArrayList<String> sYcoord = phaseData.getSYcoord();
		ArrayList<String> sZcoord = phaseData.getSZcoord();
		for (int i = 0; i < xyz.length; i++) {
			sXcoord.set(i, String.valueOf(xyz[i][0]));
			sYcoord.set(i, String.valueOf(xyz[i][1]));
			sZcoord.set(i, String.valueOf(xyz[i][2]));
		}
	}

	File getUserSelectedFile(File directory) {
		JFileChooser chooser = new JFileChooser();

		if (directory != null && directory.isDirectory()) {
			chooser.setCurrentDirectory(directory);
		}

		// On cancel, null is returned and the remembered directory stays unchanged.
		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// set user current directory
			fileChooserCurrentDir = file.getParentFile();
			return file;
		}
		return null;
	}

	File getUserSelectedFile() {
		return getUserSelectedFile(fileChooserCurrentDir);
	}

	String writingfile() {
		fdSave = new FileDialog(new JFrame(), "Save As", FileDialog.SAVE);
		fdSave.setVisible(true);
		sfullPath = fdSave.getDirectory() + fdSave.getFile();
		fdSave.dispose();
		return sfullPath;
	}

	/**
	 * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". A name without a dot is
	 * returned whole, not as an empty string.
	 */
	public static String getSuffix(String fileName) {
		if (fileName == null)
			return null;
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			return fileName.substring(point + 1);
		}
		return fileName;
	}

	/**
	 * Returns the text before the last dot, e.g. "a.tar.gz" gives "a.tar". A name without a dot is
	 * returned whole.
	 */
	public static String getPreffix(String fileName) {
		if (fileName == null)
			return null;
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			return fileName.substring(0, point);
		}
		return fileName;
	}

	private boolean validateCutoff(double wfCutoff, double cdCutoff) {
		// The charge density cutoff must be at least four times the wavefunction cutoff, e.g. 25
		// needs 100. Below that, the user decides; YES proceeds.
		if (cdCutoff < wfCutoff * 4) {
			String msg = "Charge density cutoff energy is too small compare with wavefunction cutoff energy. Save or not?";
			int iExitOption = JOptionPane.showConfirmDialog(getContentPane(), msg, "Cutoff energy checking",
					JOptionPane.YES_NO_OPTION);
			if (iExitOption == JOptionPane.YES_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

}
