package com.commonplatform.dataio;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.install.KnownEngines;

/**
 * The controls that choose a LAMMPS potential: radio buttons for the potential kinds (LAMMPS
 * internal potentials listed in Potentials/pot_type.csv of the LAMMPS plug-in folder, WELVITIX
 * potentials - the sub-folders of that Potentials folder - and UFF), the lists of the
 * potentials and, per kind, whether intramolecular interactions are generated.
 */
public class LAMMPSPotentialResources {

	private static final Logger logger = LogManager.getLogger(LAMMPSPotentialResources.class);

	/** Which potentials are offered. */
	public enum UseCase {
		/** Every kind. */
		ALL,
		/** Only UFF. */
		JUST_UFF,
		/** Only Kremer-Grest (bead-spring) WELVITIX potentials. */
		JUST_KG
	}

	/** A WELVITIX potential: a folder of potential files. */
	public static class PotentialFolder {
		private final File m_folder;

		/** @param folder the potential's folder */
		public PotentialFolder(File folder) {
			m_folder = folder;
		}

		/** The potential's name (the folder name). */
		public String getName() {
			return m_folder.getName();
		}

		/** The folder. */
		public File getFolder() {
			return m_folder;
		}

		/** True for a Kremer-Grest (bead-spring) potential. */
		public boolean isKremerGrest() {
			String name = getName().toLowerCase();
			return name.contains("kremer") || name.contains("grest") || name.startsWith("kg");
		}

		/** The name. */
		@Override
		public String toString() {
			return getName();
		}
	}

	private final Window m_owner;
	private final ChemicalSample m_chemicalSample;
	private final boolean m_mdIFAvailable;
	private final UseCase m_useCase;
	private final JRadioButton m_lammpsRadioButton = new JRadioButton("LAMMPS potentials");
	private final JRadioButton m_welvitixRadioButton = new JRadioButton("WELVITIX potentials");
	private final JRadioButton m_uffRadioButton = new JRadioButton("UFF");
	private final JList<String> m_lammpsList;
	private final JList<PotentialFolder> m_welvitixList;
	private final JScrollPane m_lammpsScrollPane;
	private final JScrollPane m_welvitixScrollPane;
	private final Map<LAMMPSPotential.Type, JCheckBox> m_intramolecular = new EnumMap<LAMMPSPotential.Type, JCheckBox>(
			LAMMPSPotential.Type.class);

	/**
	 * @param owner the window the controls are shown in
	 * @param cs the sample
	 * @param selected the potential chosen before, or null
	 * @param mdIFAvailable true when the MD interface (WELVITIX potentials) is licensed
	 * @param useCase which potentials are offered
	 */
	public LAMMPSPotentialResources(Window owner, ChemicalSample cs, LAMMPSPotential selected, boolean mdIFAvailable, UseCase useCase) {
		m_owner = owner;
		m_chemicalSample = cs;
		m_mdIFAvailable = mdIFAvailable;
		m_useCase = useCase;
		File potentials = new File(KnownEngines.LAMMPS.getPluginFolder(), "Potentials");
		Vector<PotentialFolder> folders = getWELVITIXPotentials(potentials);
		if (useCase == UseCase.JUST_KG) {
			folders.removeIf(f -> !f.isKremerGrest());
		}
		m_lammpsList = new JList<String>(useCase == UseCase.ALL ? getLAMMPSPotentials(new File(potentials, "pot_type.csv")) : new Vector<String>());
		m_welvitixList = new JList<PotentialFolder>(useCase == UseCase.JUST_UFF ? new Vector<PotentialFolder>() : folders);
		m_lammpsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_welvitixList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_lammpsScrollPane = new JScrollPane(m_lammpsList);
		m_welvitixScrollPane = new JScrollPane(m_welvitixList);
		ButtonGroup group = new ButtonGroup();
		for (JRadioButton b : Arrays.asList(m_lammpsRadioButton, m_welvitixRadioButton, m_uffRadioButton)) {
			group.add(b);
		}
		for (LAMMPSPotential.Type type : LAMMPSPotential.Type.values()) {
			m_intramolecular.put(type, new JCheckBox("Generate intramolecular interactions", true));
		}
		m_lammpsRadioButton.addActionListener(e -> enableLists());
		m_welvitixRadioButton.addActionListener(e -> enableLists());
		m_uffRadioButton.addActionListener(e -> enableLists());
		m_lammpsRadioButton.setEnabled(useCase == UseCase.ALL);
		m_welvitixRadioButton.setEnabled(useCase != UseCase.JUST_UFF && mdIFAvailable);
		m_uffRadioButton.setEnabled(useCase != UseCase.JUST_KG);
		select(selected);
		enableLists();
	}

	private void select(LAMMPSPotential selected) {
		if (m_useCase == UseCase.JUST_UFF) {
			m_uffRadioButton.setSelected(true);
			return;
		}
		if (m_useCase == UseCase.JUST_KG) {
			m_welvitixRadioButton.setSelected(true);
			m_welvitixList.setSelectedIndex(0);
			return;
		}
		if (selected == null) {
			return;
		}
		String name = selected.toString();
		if (selected.getType() == LAMMPSPotential.Type.UFF) {
			m_uffRadioButton.setSelected(true);
		} else if (selected.getType() == LAMMPSPotential.Type.INTERNAL_LAMMPS) {
			m_lammpsRadioButton.setSelected(true);
			m_lammpsList.setSelectedValue(name, true);
		} else if (selected.getType() == LAMMPSPotential.Type.INTERNAL_WELVITIX) {
			m_welvitixRadioButton.setSelected(true);
			for (int i = 0; i < m_welvitixList.getModel().getSize(); i++) {
				if (m_welvitixList.getModel().getElementAt(i).getName().equals(name)) {
					m_welvitixList.setSelectedIndex(i);
				}
			}
		}
	}

	private void enableLists() {
		m_lammpsList.setEnabled(m_lammpsRadioButton.isSelected());
		m_welvitixList.setEnabled(m_welvitixRadioButton.isSelected());
	}

	/**
	 * The LAMMPS internal potentials: the first column of pot_type.csv (a header line and "#"
	 * lines are skipped).
	 */
	public static Vector<String> getLAMMPSPotentials(File potTypeCsv) {
		Vector<String> names = new Vector<String>();
		if (!potTypeCsv.exists()) {
			return names;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(potTypeCsv))) {
			String line = reader.readLine(); // header
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String name = line.split("[,;\t]")[0].trim().replace("\"", "");
				if (!name.isEmpty() && !names.contains(name)) {
					names.add(name);
				}
			}
		} catch (IOException ioe) {
			logger.error("Cannot read {}", potTypeCsv, ioe);
		}
		return names;
	}

	/** The WELVITIX potentials: the sub-folders of the potentials folder, sorted by name. */
	public static Vector<PotentialFolder> getWELVITIXPotentials(File potentialsFolder) {
		Vector<PotentialFolder> folders = new Vector<PotentialFolder>();
		File[] files = potentialsFolder.listFiles(File::isDirectory);
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				folders.add(new PotentialFolder(f));
			}
		}
		return folders;
	}

	/** The button of LAMMPS internal potentials. */
	public JRadioButton getLAMMPSRadioButton() {
		return m_lammpsRadioButton;
	}

	/** The button of WELVITIX potentials. */
	public JRadioButton getWELVITIXRadioButton() {
		return m_welvitixRadioButton;
	}

	/** The button of UFF. */
	public JRadioButton getUFFRadioButton() {
		return m_uffRadioButton;
	}

	/** The list of LAMMPS internal potentials. */
	public JScrollPane getLAMMPSScrollPane() {
		return m_lammpsScrollPane;
	}

	/** The list of WELVITIX potentials. */
	public JScrollPane getWELVITIXScrollPane() {
		return m_welvitixScrollPane;
	}

	/** Whether intramolecular interactions are generated for a kind. */
	public JCheckBox getGenerateIntramolecularCheckBox(LAMMPSPotential.Type type) {
		return m_intramolecular.get(type);
	}

	/** Null when a potential of the kind is chosen, else what is missing. */
	public String isSelectionValid(LAMMPSPotential.Type type) {
		if (type == null) {
			return "Choose a kind of potential.";
		}
		if (type == LAMMPSPotential.Type.INTERNAL_LAMMPS && m_lammpsList.getSelectedValue() == null) {
			return "Choose a LAMMPS potential.";
		}
		if (type == LAMMPSPotential.Type.INTERNAL_WELVITIX) {
			if (!m_mdIFAvailable) {
				return "WELVITIX potentials need the MD interface licence.";
			}
			if (m_welvitixList.getSelectedValue() == null) {
				return "Choose a WELVITIX potential.";
			}
		}
		if (m_chemicalSample != null && m_chemicalSample.getAtomCount() == 0) {
			return "The sample has no atoms.";
		}
		return null;
	}

	/** The potential chosen for a kind, or null. */
	public LAMMPSPotential getSelectedPotential(LAMMPSPotential.Type type) {
		if (isSelectionValid(type) != null) {
			return null;
		}
		boolean intramolecular = m_intramolecular.get(type).isSelected();
		switch (type) {
		case INTERNAL_LAMMPS:
			return new LAMMPSPotential(m_lammpsList.getSelectedValue(), intramolecular);
		case INTERNAL_WELVITIX:
			return new LAMMPSPotential(m_welvitixList.getSelectedValue(), intramolecular);
		case UFF:
			return new LAMMPSPotential("UFF", intramolecular);
		default:
			return null;
		}
	}

	/** The window the controls are shown in. */
	Window getOwner() {
		return m_owner;
	}

	/** Which potentials are offered. */
	UseCase getUseCase() {
		return m_useCase;
	}
}
