/*
 * Swing toolbar for the sequence window that replaces the selected residue, sets its secondary
 * structure and edits its phi and psi angles. Each edit started by the user takes a full copy of
 * the chemical sample, changes the sample through its SequenceInterface, registers the copy with
 * the workspace undo manager as a WorkspaceUndoableEdit, and then notifies listeners. Popup
 * listeners set flags so that only a selection made from an opened popup changes the sample. Calls
 * such as setResidueTypeCombo, adjustSSMenu and initRibbonForInsertTool only update what the
 * controls show. Angles appear in degrees with three decimals, while the sequence methods take
 * radians.
 */
package com.welvitix.workspace.sequence;

import com.commonplatform.dataio.AminoAcidRepository;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.SecondaryStructureType;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.AminoAcidRepositoryDialog;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.util.FileUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Toolbar of the sequence window for changing the selected residue, its secondary structure
 * and its phi/psi backbone angles.
 */
public class SequenceRibbon extends JToolBar {
	private static final long serialVersionUID = -5993010776764561578L;
	private static Logger m_log = LogManager.getLogger(SequenceRibbon.class);
	private SequenceWindow m_sequenceWindow;
	private final JComboBox<String> m_residueTypeCombo;
	private final JComboBox<String> m_SSCombo;
	/**
	 * Number of entries in the secondary structure combo; the last index, MAXSSCOMBOSIZE - 1 = 8,
	 * is the "other" entry that getSSType and adjustSSMenu use as their fallback.
	 */
	private static int MAXSSCOMBOSIZE = 9;
	private JTextField phiIn, psiIn;
	private JLabel phiLabel, psiLabel;
	/**
	 * True only while the residue popup is open, so an item set by code (setResidueTypeCombo,
	 * setResidueTypeComboNotApplicable) fires the action listener without replacing the residue.
	 */
	private boolean m_userIsChangingResidue = false;
	/**
	 * Same role as m_userIsChangingResidue for the secondary structure combo; adjustSSMenu
	 * selections made by code therefore change only the display.
	 */
	private boolean m_userIsChangingSecStruct = false;
	/**
	 * Formats angles with exactly three fraction digits in the default locale, so -57.8 is shown
	 * as "-57.800".
	 */
	private NumberFormat m_format;

	ComboBoxModel<String> m_aminoAcidModel;
	ComboBoxModel<String> m_nucleotideModel;
	/**
	 * "N/A" is shown when no residue type applies and selecting it changes nothing;
	 * "Repository..." opens the repository dialog instead of naming a residue.
	 */
	static String[] m_nucleotideList = {"N/A", "A", "C", "G", "T", "U", "Repository..."};

	public SequenceRibbon(SequenceWindow seqenceWindow) {
		super("Sequence Ribbon", SwingConstants.HORIZONTAL);
		
		m_sequenceWindow = seqenceWindow;
		
		m_format = NumberFormat.getInstance();
		m_format.setMaximumFractionDigits(3);
		m_format.setMinimumFractionDigits(3);
		
		setLayout(new FlowLayout(FlowLayout.RIGHT));

		// The nucleotide model is fixed, while the amino acid model comes from the repository and
		// can be rebuilt by reBuildAminoAcidCombo.
		m_nucleotideModel = new DefaultComboBoxModel<String>(m_nucleotideList);

		m_residueTypeCombo = new JComboBox<String>();
		reBuildAminoAcidCombo();

		m_residueTypeCombo.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuCanceled(PopupMenuEvent e) {
				m_userIsChangingResidue = false;
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				m_userIsChangingResidue = false;
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				m_userIsChangingResidue = true;
			}
		});

		m_residueTypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String residue3Code = m_residueTypeCombo.getSelectedItem().toString();

				// The checks run in a fixed order: popup flag first, then the repository entry,
				// then the insert tool. While insert is active the selection is only kept for
				// getSelectedResidueString and the sample is left unchanged.
				if(m_userIsChangingResidue) {
					if(residue3Code.equals("Repository...")) {
						AminoAcidRepositoryDialog dialog = new AminoAcidRepositoryDialog(m_sequenceWindow);
						dialog.setLocationRelativeTo(null);
						dialog.setVisible(true);
					} else if(SequenceWindow.getInstance().isInsertActive() == false) {
						if(!residue3Code.equals("N/A")) {
							m_log.trace("change residue to " + residue3Code);
							m_log.trace("change residueIndex to " + m_residueTypeCombo.getSelectedIndex());

							CACheUndoManager um = Workspace.getInstance().getUndoManager();

							ChemicalSample chemicalSample = m_sequenceWindow.getChemicalSample();
							// The copy must be taken before replaceSelectedResidue so that undo
							// restores the sample as it was before the replacement.
							ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);

							SequenceInterface sequenceInterface = chemicalSample.fetchSequence();
							String libraryFilename = FileUtil.validateOrFixPath("/Repository.zip");
							// The replacement residue is looked up by its three-letter code in the
							// repository archive at the validated path.
							MoleculeIO.replaceSelectedResidue(sequenceInterface, residue3Code, libraryFilename);
							String label = ResourceManager.getResource("CHANGE_RESIDUE");
							Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(SequenceWindow.getInstance().getChemicalSample().getPath());
							um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
									new WorkspaceUndoableEdit(copyForUndo, label, window)));
							m_log.trace("replaceSequence done.");
							// Tables are refreshed only after the undo edit is registered, so
							// listeners see the sample and undo history in step.
							chemicalSample.fireAllTablesDataChanged();
						}
					}
				}
			}
		});

		m_residueTypeCombo.setMaximumSize(new Dimension(150, 25));
		m_residueTypeCombo.setMinimumSize(new Dimension(150, 25));
		m_residueTypeCombo.setMaximumRowCount(23);
		m_residueTypeCombo.setToolTipText(ResourceManager.getResource("SEQ_RESIDUE_TOOLTIP"));
		m_residueTypeCombo.setEnabled(true);
		add(m_residueTypeCombo);

		// The order of these entries must match the index mapping in getSSType and adjustSSMenu,
		// and the count must equal MAXSSCOMBOSIZE.
		String[] secondaryStruct = { 
				ResourceManager.getResource("STYLE_SS_HELIX_RALPHA"),
				ResourceManager.getResource("STYLE_SS_HELIX_RPI"),
				ResourceManager.getResource("STYLE_SS_HELIX_R310"),
				ResourceManager.getResource("STYLE_SS_HELIX_LALPHA"),
				ResourceManager.getResource("STYLE_SS_SHEET_ANTI"),
				ResourceManager.getResource("STYLE_SS_SHEET"),
				ResourceManager.getResource("STYLE_SS_SHEET_PAR"),
				ResourceManager.getResource("STYLE_SS_TURN"),
				ResourceManager.getResource("STYLE_SS_OTHER")};
		m_SSCombo = new JComboBox<String>(secondaryStruct);
		
		m_SSCombo.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuCanceled(PopupMenuEvent e) {
				m_userIsChangingSecStruct = false;
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				m_userIsChangingSecStruct = false;
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				m_userIsChangingSecStruct = true;
			}
		});
		m_SSCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_log.trace("change structure to " + m_SSCombo.getSelectedItem());
				m_log.trace("change structureIndex to " + m_SSCombo.getSelectedIndex());

				if(m_userIsChangingSecStruct) {
					CACheUndoManager um = Workspace.getInstance().getUndoManager();

					ChemicalSample chemicalSample = m_sequenceWindow.getChemicalSample();
					ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);

					// The selected combo index is mapped to a secondary structure type. Any index
					// outside 0 to 7 becomes SS_OTHER.
					NameID ssType = getSSType(m_SSCombo.getSelectedIndex());

					SequenceInterface sequenceInterface = chemicalSample.fetchSequence();
					sequenceInterface.changeSSAction(ssType);
										
					double[] phi = {0.0};
					double[] psi = {0.0};
					// getPhiAndPsi fills the one-element arrays in radians with the standard
					// angles for the chosen type.
					SecondaryStructureType.getPhiAndPsi(ssType, phi, psi);
					
					// The radian values are converted to degrees for display. Passing true
					// reclassifies the structure from the field texts, which after the psi line
					// holds the newly written pair.
					setPhi(phi[0]*(180.0/Math.PI), true);
					setPsi(psi[0]*(180.0/Math.PI), true);

					String label = ResourceManager.getResource("CHANGE_SECONDARY_STRUCTURE");
					Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(SequenceWindow.getInstance().getChemicalSample().getPath());
					um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(copyForUndo, label, window)));

					// The undo edit is registered before the modification event, matching the
					// order used in adjustPhi and adjustPsi.
					m_sequenceWindow.getChemSampSharedContainer().fireChemicalSampleModified(new ChemSampModifiedEvent(m_sequenceWindow.getChemSampSharedContainer()));
				}
			}
		});
		m_SSCombo.setMaximumSize(new Dimension(180, 25));
		m_SSCombo.setMinimumSize(new Dimension(180, 25));
		m_SSCombo.setToolTipText(ResourceManager.getResource("SEQ_STRUCTURE_TOOLTIP"));
		m_SSCombo.setMaximumRowCount(MAXSSCOMBOSIZE);
		m_SSCombo.setEnabled(true);
		add(m_SSCombo);		

		phiLabel = new JLabel("Phi:");
		phiLabel.setToolTipText(ResourceManager.getResource("SEQ_PHI_TOOLTIP"));
		add(phiLabel);	
		phiIn = new JTextField("");
		phiIn.setColumns(6);
		phiIn.setToolTipText(ResourceManager.getResource("SEQ_PHI_TOOLTIP"));

		// Phi is applied both when Enter is pressed and when the field loses focus to another
		// component; a temporary loss, as to a dialog or another window, applies nothing.
		phiIn.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if(!e.isTemporary()) {
					adjustPhi(e.getSource());
				}
			}
		});
		
		phiIn.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				adjustPhi(e.getSource());
			}
		});
		
		phiIn.setEnabled(true);
		add(phiIn);
		
		psiLabel = new JLabel("Psi:");
		psiLabel.setToolTipText(ResourceManager.getResource("SEQ_PSI_TOOLTIP"));
		add(psiLabel);	
		psiIn = new JTextField("");
		psiIn.setColumns(6);
		psiIn.setToolTipText(ResourceManager.getResource("SEQ_PSI_TOOLTIP"));
		psiIn.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if(!e.isTemporary()) {
					adjustPsi(e.getSource());
				}
			}
		});
		
		psiIn.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				adjustPsi(e.getSource());
			}
		});
		
		psiIn.setEnabled(true);
		add(psiIn);
	}

	/**
	 * Shows phi in degrees. When adjustSS is true, the combo is reselected from both field texts,
	 * so psi must already hold the wanted value for the result to match.
	 */
	public void setPhi(double phi, boolean adjustSS) {
		phiIn.setText(m_format.format(phi));
		if(adjustSS) {
			setSSFromPsiPhi();
		}
	}

	
	public void setPsi(double psi, boolean adjustSS) {
		psiIn.setText(m_format.format(psi));
		if(adjustSS) {
			setSSFromPsiPhi();
		}
	}
	
	/**
	 * Reads both fields and treats an empty field as 0 degrees. The pair is then classified and
	 * the combo entry chosen, with no change to the sample.
	 */
	public void setSSFromPsiPhi() {
		String phiString = phiIn.getText();
		double phi = 0.0;
		if(phiString.length() > 0) {
			phi = Util.parseDouble(phiString);
		}
		
		String psiString = psiIn.getText();
		double psi = 0.0;
		if(psiString.length() > 0) {
			psi = Util.parseDouble(psiString);
		}
				
		setSSFromPsiPhi(phi, psi);
	}

	private void setSSFromPsiPhi(double phi, double psi) {
		NameID ssType = SecondaryStructureType.getSSType(phi, psi);
		adjustSSMenu(ssType);
	}

	/**
	 * Parses with the default locale's number format, so in an English locale "1,234.5" gives
	 * 1234.5. Returns null when the text cannot be parsed.
	 */
	public Double getDoubleFromString(String text) {
		Double result = null;
		try
		{
		  Number number = NumberFormat.getNumberInstance(Locale.getDefault()).parse(text);
		  // NumberFormat.parse returns a Long for whole numbers and a Double otherwise, so a Long
		  // is widened here.
		  if (number instanceof Long) {
		        result = ((Long) number).doubleValue();
		  }
		  else {
	            result = (Double) number;
		  }
		}
		catch(ParseException e)
		{
		  e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fills phi[0] and psi[0] in radians. Typed angles are used only when the combo shows
	 * SS_OTHER; for other types the standard angles for that type are used instead. For example, a
	 * typed 180 becomes π.
	 */
	public void getPhiAndPsi(double[] phi, double[] psi) {
		NameID ssType = getSSType(getSSCombo().getSelectedIndex());
		if(ssType == SecondaryStructureType.SS_OTHER) {
			String phiString = phiIn.getText();
			// An empty field counts as 0 degrees rather than failing to parse.
			if( phiString.length() == 0) {
				phiString = "0";
			}
			phi[0] = Util.parseDouble(phiString)*(Math.PI/180.0);
			
			String psiString = psiIn.getText();
			if( psiString.length() == 0) {
				psiString = "0";
			}
			psi[0] = Util.parseDouble(psiString)*(Math.PI/180.0);
		} else {
			SecondaryStructureType.getPhiAndPsi(ssType, phi, psi);
		}
	}

	JComboBox<String> getSSCombo() {
		return m_SSCombo;
	}


	/**
	 * Maps combo positions to types in the order of the secondary structure list. Index 8 and any
	 * other value, such as -1 when nothing is selected, give SS_OTHER.
	 */
	private NameID getSSType(int comboIndex) {
		NameID result = SecondaryStructureType.SS_OTHER;

		switch(comboIndex) {
		case 0:
			result = SecondaryStructureType.SS_HELIX_RALPHA;
			break;
		case 1:
			result = SecondaryStructureType.SS_HELIX_RPI;
			break;
		case 2:
			result = SecondaryStructureType.SS_HELIX_R310;
			break;
		case 3:
			result = SecondaryStructureType.SS_HELIX_LALPHA;
			break;
		case 4:
			result = SecondaryStructureType.SS_SHEET_ANTI;
			break;
		case 5:
			result = SecondaryStructureType.SS_SHEET;
			break;
		case 6:
			result = SecondaryStructureType.SS_SHEET_PAR;
			break;
		case 7:
			result = SecondaryStructureType.SS_TURN;
			break;
		case 8:
			result = SecondaryStructureType.SS_OTHER;
			break;
		default:
			result = SecondaryStructureType.SS_OTHER;
			break;
		}

		return result;
	}

	/**
	 * Inverse of getSSType: a type not listed here, including null, selects index 8, the "other"
	 * entry. Selecting by code does not trigger an edit because the popup flag is false.
	 */
	public void adjustSSMenu(NameID currentSS) {
		int pos = 8;
		if(currentSS == SecondaryStructureType.SS_HELIX_RALPHA) {
			pos = 0;
		} else if(currentSS == SecondaryStructureType.SS_HELIX_RPI) {
			pos = 1;
		} else if(currentSS == SecondaryStructureType.SS_HELIX_R310) {
			pos = 2;
		} else if(currentSS == SecondaryStructureType.SS_HELIX_LALPHA) {
			pos = 3;
		} else if(currentSS == SecondaryStructureType.SS_SHEET_ANTI) {
			pos = 4;
		} else if(currentSS == SecondaryStructureType.SS_SHEET) {
			pos = 5;
		} else if(currentSS == SecondaryStructureType.SS_SHEET_PAR) {
			pos = 6;
		} else if(currentSS == SecondaryStructureType.SS_TURN) {
			pos = 7;
		} else if(currentSS == SecondaryStructureType.SS_OTHER) {
			pos = 8;
		}

		m_SSCombo.setSelectedIndex(pos);
	}

	public void setResidueTypeComboNotApplicable() {
		m_residueTypeCombo.setSelectedItem("N/A");
	}

	/**
	 * Resets the ribbon to the insert defaults: no residue, the "other" structure and phi and psi
	 * of 180 degrees. Each setter reclassifies the structure, and the result after setPsi is the
	 * one that remains.
	 */
	public void initRibbonForInsertTool() {
		m_residueTypeCombo.setSelectedItem("N/A");
		m_SSCombo.setSelectedIndex(MAXSSCOMBOSIZE - 1);
		setPhi(180, true);
		setPsi(180, true);
	}

	void setResidueTypeCombo(String pdbName) {
		m_residueTypeCombo.setSelectedItem(pdbName);
	}

	String getSelectedResidueString() {
		return m_residueTypeCombo.getSelectedItem().toString();
	}

	/**
	 * Reads the current residue's backbone dihedrals from the sample's groups and shows them in
	 * degrees. The neighbouring residue references are passed along with the current one.
	 */
	void setPhiPsiFromChemicalSample(ChemicalSample chemSamp, PartRef prevRes, PartRef currRes, PartRef nextRes,
			boolean adjustSS) {
		// The returned angle is treated as radians, as the conversion to degrees below shows.
		double angle = 0;
		// dihedral selector 0 is phi
		angle = chemSamp.getGroups().adjustResidueDihedrals(prevRes, currRes, nextRes, angle,
				0, true, false);
		setPhi(angle*(180.0/Math.PI), adjustSS);

		angle = 0;
		// dihedral selector 1 is psi
		angle = chemSamp.getGroups().adjustResidueDihedrals(prevRes, currRes, nextRes, angle,
				1, true, false);
		setPsi(angle*(180.0/Math.PI), adjustSS);
	}

	/**
	 * Replaces the amino acid model with a fresh list from the repository, so residues added
	 * through the repository dialog appear in the combo.
	 */
	public void reBuildAminoAcidCombo() {
		m_aminoAcidModel = AminoAcidRepository.getResidueListModel();
		m_residueTypeCombo.setModel(m_aminoAcidModel);
	}
	
	/**
	 * Nucleotides get the fixed nucleotide list and hide the structure combo, both angle fields
	 * and their labels, since these controls apply only to amino acids.
	 */
	public void setResidueType(Residue.ResidueType residueType) {
		m_residueTypeCombo.setModel(residueType == Residue.ResidueType.AMINO_ACID ? m_aminoAcidModel : m_nucleotideModel);
		m_SSCombo.setVisible(residueType == Residue.ResidueType.AMINO_ACID);
		phiIn.setVisible(residueType == Residue.ResidueType.AMINO_ACID);
		psiIn.setVisible(residueType == Residue.ResidueType.AMINO_ACID);
		phiLabel.setVisible(residueType == Residue.ResidueType.AMINO_ACID);
		psiLabel.setVisible(residueType == Residue.ResidueType.AMINO_ACID);
	}

	
	/**
	 * Applies the typed psi, in degrees, to the selection as radians, recording undo and notifying
	 * listeners. The text is parsed before anything is copied or changed, so non-numeric input
	 * only shows a message and leaves the sample as it was.
	 */
	private void adjustPsi(Object eventSource) {
		m_log.trace("change psi to " + psiIn.getText() + " start");
		try {
			double value = Util.parseDouble(psiIn.getText());
			
			CACheUndoManager um = Workspace.getInstance().getUndoManager();
			
			ChemicalSample chemicalSample = m_sequenceWindow.getChemicalSample();
			ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);
			
			// Degrees are converted to radians here, so 180 in the field is passed as π.
			chemicalSample.fetchSequence().changePsiAction(value*(Math.PI/180.0));
			
			String label = ResourceManager.getResource("CHANGE_PSI");
			Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(SequenceWindow.getInstance().getChemicalSample().getPath());
			um.undoableEditHappened(new UndoableEditEvent(eventSource, new WorkspaceUndoableEdit(copyForUndo, label, window)));
			
			m_sequenceWindow.getChemSampSharedContainer().fireChemicalSampleModified(new ChemSampModifiedEvent(m_sequenceWindow.getChemSampSharedContainer()));
			m_log.trace("change psi to " + psiIn.getText() + " done");
		} catch(NumberFormatException nfe) {
			String title = ResourceManager.getString("SEQ_RIBB_TITLE");
			String message = ResourceManager.getMessage("SEQ_RIBB_NON_NUMERIC_PSI", psiIn.getText());
			JOptionPane.showMessageDialog(m_sequenceWindow, message, title, JOptionPane.INFORMATION_MESSAGE);
		}		
	}
	
	/**
	 * Same flow as adjustPsi but for phi. It is reached from both Enter and a permanent focus
	 * loss, and it always calls changePhiAction without checking the structure combo.
	 */
	private void adjustPhi(Object eventSource) {
		m_log.trace("change phi to " + phiIn.getText() + " start");
		try {
			double value = Util.parseDouble(phiIn.getText());
			
			CACheUndoManager um = Workspace.getInstance().getUndoManager();
			
			ChemicalSample chemicalSample = m_sequenceWindow.getChemicalSample();
			ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);
			
			chemicalSample.fetchSequence().changePhiAction(value*(Math.PI/180.0));
			
			String label = ResourceManager.getResource("CHANGE_PHI");
			Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(SequenceWindow.getInstance().getChemicalSample().getPath());
			um.undoableEditHappened(new UndoableEditEvent(eventSource, new WorkspaceUndoableEdit(copyForUndo, label, window)));
			
			m_sequenceWindow.getChemSampSharedContainer().fireChemicalSampleModified(new ChemSampModifiedEvent(m_sequenceWindow.getChemSampSharedContainer()));
			m_log.trace("change phi to " + phiIn.getText() + " done");
		} catch(NumberFormatException nfe) {
			String title = ResourceManager.getString("SEQ_RIBB_TITLE");
			String message = ResourceManager.getMessage("SEQ_RIBB_NON_NUMERIC_PHI", phiIn.getText());
			JOptionPane.showMessageDialog(m_sequenceWindow, message, title, JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
