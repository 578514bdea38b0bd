/*
 * Builds a horizontal toolbar whose element combo, hybridization combo, charge spinner and
 * bond-type combo do one of two things, depending on which tool the 3D window has active: they
 * either set the defaults the pencil tool draws with, or rewrite the selected atoms and bonds of
 * the window's chemical sample. The combo listeners rely on flags raised while their popups are
 * open, or by selectElement, to tell user picks apart from the programmatic selections
 * updateStatus makes. The charge spinner uses its own shouldUpdate switch for the same purpose.
 * Edits to the sample take a snapshot for the workspace undo manager, may ask for confirmation on
 * mixed selections, and end by firing table-change events. Picking the Kremer-Grest bead on an
 * empty sample schedules a dialog that gathers bead data and can generate a linear polymer.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.LAMMPSPotentialDialog;
import com.commonplatform.dataio.LAMMPSPotentialResources;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ElementChoice;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.KremerGrestPart;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.chemicalsample.LocalizedName;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.ui.BondTypeCombo;
import com.welvitix.ui.ChargeSpinner;
import com.welvitix.ui.ElementCombo;
import com.welvitix.ui.HybridizationCombo;
import com.welvitix.ui.PencilActionListener;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A toolbar that also listens for shared-sample events. All controls are created in init, which
 * the constructor calls, so every control field is non-null until destroy clears them.
 */
public class ChemicalPropertyRibbon extends JToolBar implements ChemSampSharedContainerListener {

	private static final long serialVersionUID = 1L;
	private JFrame m_parentFrame;
	/**
	 * Owning child window. It supplies the sample for the Kremer-Grest checks and the window
	 * passed to each undo edit.
	 */
	private Workspace3DChildWindow m_parentChild;
	/**
	 * The active tool of this window (pencil or select) decides whether a control edits defaults
	 * or the selection. destroy sets it to null, which turns updateStatus into a no-op.
	 */
	private Window3D m_w3D;
	private static Dimension SEPARATOR = new Dimension(7, 0);
	/**
	 * Pencil-tool defaults (element, hybridization, bond order, charge). They are remembered
	 * across tool switches and pushed back into the window by updateStatus.
	 */
	private ElementChoice m_editingSettings;
	private BondTypeCombo m_bondCombo;
	private HybridizationCombo m_hybridCombo;
	private ElementCombo m_elementCombo;
	private JLabel m_chargeLabel;
	private ChargeSpinner m_chargeSpinner;
	private ChangeListener m_changeListener;
	private static Logger m_log = LogManager.getLogger(ChemicalPropertyRibbon.class);
	/**
	 * Set by the element item listener when the periodic-table or user-defined-atom entry is
	 * picked, so the element chosen next is treated as a user edit. changeElementCombo clears all
	 * three element flags in its finally block.
	 */
	private boolean m_periodicTableIsChangingElement = false;
	private boolean m_userDefinedAtomIsChangingElement = false;
	private boolean m_userIsChangingElement = false;
	/**
	 * True only while the matching popup is open. Programmatic setSelectedItem calls from
	 * updateStatus run with the flag false, so they never touch the sample.
	 */
	private boolean m_userIsChangingHybrid = false;
	private boolean m_userIsChangingBond = false;
	/**
	 * Last value passed to setEnabled. updateComboBoxes recomputes per-control enabled state only
	 * while this is true, so a ribbon disabled as a whole stays disabled.
	 */
	private boolean isGloballyEnabled = true;

	@Override
	public void setEnabled(boolean enabled) {
		// The flag is recorded before cascading to the four controls. The charge label is not
		// touched here.
		isGloballyEnabled = enabled;

		m_bondCombo.setEnabled(enabled);
		m_hybridCombo.setEnabled(enabled);
		m_elementCombo.setEnabled(enabled);
		m_chargeSpinner.setEnabled(enabled);
	}

	/**
	 * This method MUST be called to clean up the ChemicalPropertyRibbon!
	 */
	public void destroy() {
		// The listener is removed from the sample container before the window reference is
		// dropped, so later sample events no longer reach this ribbon.
		if (m_w3D != null) {
			ChemSampSharedContainer chemSampSharedContainer = m_w3D.getChemSampSharedContainer();
			if (chemSampSharedContainer != null) {
				chemSampSharedContainer.removeChemSampSharedContainerListener(this);
			}
		}
		// With m_w3D null, updateStatus does nothing. The other public methods still dereference
		// the nulled controls, so the ribbon is not used after this call.
		m_w3D = null;
		m_editingSettings = null;
		m_bondCombo = null;
		m_hybridCombo = null;
		m_elementCombo = null;
		m_chargeSpinner = null;
		m_changeListener = null;
	}

	public ChemicalPropertyRibbon(JFrame parentFrame, Workspace3DChildWindow parentChild) {
		super("Chemical Property Ribbon", JToolBar.HORIZONTAL);

		m_parentFrame = parentFrame;
		m_parentChild = parentChild;
		// The window is fetched before init because init ends in updateStatus, which reads the
		// active tool and the sample from it.
		m_w3D = m_parentChild.getView().getWindow3D();

		init();
	}

	private void init() {

		setMinimumSize(new Dimension(25, 25));
		setMaximumSize(new Dimension(25, 2000));

		// Pencil defaults start as atomic number 6 with SP3 hybridization and a single bond. The
		// charge is left at ElementChoice's own starting value.
		m_editingSettings = new ElementChoice(6);
		m_editingSettings.setHybridization(LocalizedName.getLocalizedName(AtomHybrid.SP3_Hybrid));
		m_editingSettings.setBondOrder(LocalizedName.getLocalizedName(BondType.Single));

		// Controls are added in display order (element, hybridization, charge label and spinner,
		// bond type) with fixed-width separators between them.
		buildElementCombo();
		addSeparator(SEPARATOR);

		// Hybridization Combo
		buildHybridizationCombo();
		addSeparator(SEPARATOR);

		{// Charge
			m_chargeLabel = new JLabel(ResourceManager.getResource("RibbonChargeText"));

			m_chargeLabel.setToolTipText(ResourceManager.getResource("STYLE_CHARGE_TOOLTIP"));
			add(m_chargeLabel);
		}
		buildChargeSpinner();

		addSeparator(SEPARATOR);
		buildBondTypeCombo(); // Bond Type Combo

		// Initialize the combo/spin box contents based on the selected model

		updateStatus();

	}

	private void buildChargeSpinner() {
		// Charge Spinner
		m_chargeSpinner = new ChargeSpinner();
		m_chargeSpinner.setMinimumSize(new Dimension(50, 20));
		m_chargeSpinner.setMaximumSize(new Dimension(60, 20));
		// Applies a new spinner value. In pencil mode it becomes the default charge; in select
		// mode it is written to the selected atoms and electrons are recomputed.
		m_changeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {

				m_w3D.checkFocus();

				// shouldUpdate prevents re-entry. setValue calls made inside this listener (the
				// revert on a declined dialog) or from updateStatus fire stateChanged again, and
				// those events must not edit the sample.
				if (!m_chargeSpinner.shouldUpdate()) {
					return;
				}
				m_chargeSpinner.setShouldUpdate(false);
				try {
					JSpinner source = (JSpinner) e.getSource();
					// The value is parsed from its string form, so a non-integer value ends up in
					// the generic catch below as a NumberFormatException.
					Integer value = Integer.parseInt(source.getValue().toString());
					final int atomCharge = value.intValue();
					// Pencil mode records the charge both in the window and in m_editingSettings,
					// so updateStatus can restore it after a tool switch.
					if (m_w3D.isPencilToolSet()) {
						m_w3D.setCurrentCharge(atomCharge);
						m_editingSettings.setCharge(atomCharge);
					}
					if (m_w3D.isSelectToolSet()) {

						final ChemicalSample sample = m_w3D.getChemicalSample();
						final Atoms atoms = (Atoms) sample.getSamplePart("atom");
						Integer commonCharge = atoms.getCommonCharge();
						int commonAnum = atoms.getCommonAtomicNumber();
						// Either a null common charge or a negative common atomic number sends the
						// edit through a yes/no confirmation instead of applying it directly.
						if ((commonCharge == null) | (commonAnum < 0)) {
							// get confirmation from user if mixed selection contains non CAChe objects
							// (dummy atoms and/or groups)
							Runnable dialog = new Runnable() {
								@Override
								public void run() {
									int choice = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(),
											ResourceManager.getResource("HET_ATOM_SET_MSG"), "WELVITIX",
											JOptionPane.YES_NO_OPTION);
									if (choice == JOptionPane.YES_OPTION) {
										atoms.setSelectedCharge(atomCharge);
										Beautifier.beautifyElectrons(sample);
									} else {
										// Declining puts the spinner back to the selection's
										// common charge. shouldUpdate is false at this point, so
										// the reset does not start another edit.
										m_chargeSpinner.setValue(commonCharge);
									}
								}
							};
							// run() is called directly on the current thread, so the modal dialog
							// completes before the label cache is reset below.
							dialog.run();
						} else {
							atoms.setSelectedCharge(atomCharge);
							Beautifier.beautifyElectrons(sample);
						}

						// Atom labels are cached, so the cache is discarded before the table
						// listeners are told to redraw.
						sample.getAtomViewTable().destroyLabelCache();
						sample.fireAllTablesDataChanged();
					}
				} catch (CACheException cre) {
					m_log.error("actionPerformed() --> Caught an exception: ", cre);
					cre.showErrorModal(Workspace.getInstance().getMainFrame());
					return;
				} catch (Exception cee) {
					m_log.error("actionPerformed() --> Caught an exception: ", cee);
					JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
							ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
					return;
				} finally {
					// Restoring the guard in finally keeps the spinner responsive after an error
					// or an early return.
					m_chargeSpinner.setShouldUpdate(true);
				}

			}
		};
		m_chargeSpinner.addChangeListener(m_changeListener);
		add(m_chargeSpinner);
	}

	private void buildBondTypeCombo() {
		m_bondCombo = new BondTypeCombo();
		// Opening the popup marks the next action as user-driven. Closing or cancelling it clears
		// the flag, so later programmatic selections only update the remembered bond order.
		m_bondCombo.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				m_userIsChangingBond = false;
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				m_userIsChangingBond = false;
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				m_userIsChangingBond = true;
			}
		});

		m_bondCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// check focus
				m_w3D.checkFocus();

				// update the selected bond order
				LocalizedName bondOrderName = (LocalizedName) m_bondCombo.getSelectedItem();
				if (bondOrderName != null) {
					// The remembered bond order changes on every action, including the
					// programmatic selections made by updateStatus and selectBondOrder.
					m_editingSettings.setBondOrder(bondOrderName);
				}

				// update the chemical sample bonds
				// verify that this method is being called by the user not via setSelectedIndex
				if (m_userIsChangingBond) {
					try {
						LocalizedName bondType = (LocalizedName) m_bondCombo.getSelectedItem();
						if (bondType != null) {

							if (m_w3D.isPencilToolSet()) {
								m_w3D.setSelectedBondOrder(bondType.getNameID());
							}

							if (m_w3D.isSelectToolSet()) {
								CACheUndoManager um = Workspace.getInstance().getUndoManager();
								ChemicalSample sample = m_w3D.getChemicalSample();
								// The snapshot is taken before any change, so the undo edit
								// restores the whole pre-change sample.
								ChemicalSample copyForUndo = CACheUndoManager.copyAll(sample);
								Bonds bonds = sample.getBondsTable();
								if (bonds != null && bonds.size() > 0) {
									NameID commonBondType = bonds.getCommonBondType();
									// A null common bond type routes the change through the same
									// yes/no confirmation used for atom edits.
									if (commonBondType == null) {
										// get confirmation from user if mixed selection contains non CAChe objects
										// (dummy atoms and/or groups)
										int choice = JOptionPane.showConfirmDialog(
												Workspace.getInstance().getMainFrame(),
												ResourceManager.getResource("HET_ATOM_SET_MSG"), "WELVITIX",
												JOptionPane.YES_NO_OPTION);
										if (choice == JOptionPane.YES_OPTION) {
											// The new type goes to the user-selected bonds. Then
											// electrons are recomputed around their end atoms,
											// molecule groups tied to those bonds are deleted, and
											// the label cache is reset before listeners are
											// notified.
											bonds.setSelectedBondType(bondType.getNameID(), SelFlag.USELECT);
											beautifyElectrons(sample);
											PartRef[] selectedBondRefs = bonds.getDFlagProperty()
													.getSelectedPartRefs(SelFlag.USELECT);
											sample.getGroups().deleteGroups(GroupType.MOLECULE, selectedBondRefs);
											sample.getAtomViewTable().destroyLabelCache();
											sample.fireAllTablesDataChanged();

										} else {
											// user doesn't want to change so reset bond type combo
											m_bondCombo.setSelectedItem(null);
										}
									} else {
										bonds.setSelectedBondType(bondType.getNameID(), SelFlag.USELECT);
										beautifyElectrons(sample);
										PartRef[] selectedBondRefs = bonds.getDFlagProperty()
												.getSelectedPartRefs(SelFlag.USELECT);
										sample.getGroups().deleteGroups(GroupType.MOLECULE, selectedBondRefs);
										sample.getAtomViewTable().destroyLabelCache();
										sample.fireAllTablesDataChanged();
									}
								} else {
									// An empty bond table leaves nothing to change, so the combo
									// is cleared.
									m_bondCombo.setSelectedItem(null);
								}

								// inform the model that the rows in the tables have been changed
								m_w3D.getChemicalSample().fireAllTablesDataChanged();

								// inform undo manager
								um.undoableEditHappened(
										new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(copyForUndo,
												ResourceManager.getResource("CHANGE_BOND_TYPE"), m_parentChild)));
							}
						}
					} catch (CACheException cre) {
						m_log.error("actionPerformed() --> Caught an exception: ", cre);
						cre.showErrorModal(Workspace.getInstance().getMainFrame());
					} catch (Exception cee) {
						m_log.error("actionPerformed() --> Caught an exception: ", cee);
						JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
								ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		m_bondCombo.setMaximumSize(new Dimension(110, 25));
		m_bondCombo.setMinimumSize(new Dimension(110, 25));

		add(m_bondCombo);
	}

	private void beautifyElectrons(ChemicalSample sample) {
		// Clears TSELECT1 everywhere, then sets it on both end atoms of each selected bond, giving
		// the beautifier a temporary working set. For example, selected bonds A–B and B–C flag
		// atoms A, B and C, with B flagged only once.
		sample.clearAllSelectionFlag(SelFlag.TSELECT1);

		Bonds bondTable = sample.getBondsTable();
		Atoms atomTable = sample.getAtomsTable();

		for (int i = 0; i < bondTable.size(); i++) {
			PartRef bondRef = bondTable.getPartRef(i);
			if (bondTable.isSelected(bondRef)) {
				PartRef[] atomRefs = bondTable.getBondEnds(bondRef);
				for (PartRef atomRef : atomRefs) {
					atomTable.getDFlagProperty().setSelectionFlag(atomRef, SelFlag.TSELECT1);
				}
			}
		}

		Beautifier.beautifyElectrons1(sample); // beautifies on selected bond ends
	}

	private void buildHybridizationCombo() {
		m_hybridCombo = new HybridizationCombo();
		m_hybridCombo.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				m_userIsChangingHybrid = true;
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				m_userIsChangingHybrid = false;

			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				m_userIsChangingHybrid = false;

			}
		});

		m_hybridCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				m_w3D.checkFocus();

				// Action events with zero modifiers are ignored. In select mode an edit also needs
				// the popup flag, so selections set by code do not modify atoms.
				int modifiers = e.getModifiers();

				if (modifiers != 0) {
					try {

						LocalizedName hybridization = (LocalizedName) m_hybridCombo.getSelectedItem();
						if (hybridization != null) {

							// Pencil mode stores the choice as the default and as the window's
							// current hybridization. No undo entry is made.
							if (m_w3D.isPencilToolSet()) {
								m_editingSettings.setHybridization((LocalizedName) m_hybridCombo.getSelectedItem());
								m_w3D.setCurrentHybridization(hybridization.getNameID());
							} else if (m_w3D.isSelectToolSet()) {
								CACheUndoManager um = null;
								ChemicalSample copyForUndo = null;
								ChemicalSample sample = m_w3D.getChemicalSample();
								// Without the popup flag, select mode changes nothing, so
								// updateStatus can set the combo freely.
								if (m_userIsChangingHybrid) {
									um = Workspace.getInstance().getUndoManager();
									copyForUndo = CACheUndoManager.copyAll(sample);
									Atoms atoms = sample.getAtomsTable();
									if (atoms.size() > 0) {
										NameID commonHyb = atoms.getCommonHybridization();
										int commonAnum = atoms.getCommonAtomicNumber();
										// The change is applied directly only when a common
										// hybridization exists and the common atomic number is not
										// negative. Otherwise the user confirms first.
										if ((commonHyb != null) & (commonAnum >= 0)) {
											atoms.setSelectedHybridization(hybridization.getNameID());
										} else {
											// get confirmation from user if mixed selection contains non CAChe objects
											// (dummy atoms and/or groups)
											int choice = JOptionPane.showConfirmDialog(
													Workspace.getInstance().getMainFrame(),
													ResourceManager.getResource("HET_ATOM_SET_MSG"), "WELVITIX",
													JOptionPane.YES_NO_OPTION);
											if (choice == JOptionPane.YES_OPTION) {
												atoms.setSelectedHybridization(hybridization.getNameID());
											} else {
												m_hybridCombo.setSelectedItem(null);
											}
										}
									} else {
										m_hybridCombo.setSelectedItem(null);
									}

									// The undo edit is posted on every select-mode pass that has
									// the popup flag, using the snapshot taken before the branch.
									um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
											new WorkspaceUndoableEdit(copyForUndo,
													ResourceManager.getResource("CHANGE_CONF"), m_parentChild)));

									// inform the model that the rows in the table have been changed
									m_w3D.getChemicalSample().fireAllTablesDataChanged();
								}
							}
						}
					} catch (CACheException cre) {
						m_log.error("actionPerformed() --> Caught an exception: ", cre);
						cre.showErrorModal(Workspace.getInstance().getMainFrame());
					} catch (Exception cee) {
						m_log.error("actionPerformed() --> Caught an exception: ", cee);
						JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
								ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
					}
				}

			}
		});

		m_hybridCombo.setMaximumSize(new Dimension(200, 25));
		m_hybridCombo.setMinimumSize(new Dimension(200, 25));
		m_hybridCombo.setMaximumRowCount(10);
		m_hybridCombo.setToolTipText(ResourceManager.getResource("STYLE_CONFIGURATION_TOOLTIP"));

		add(m_hybridCombo);
	}

	private void buildElementCombo() {
		addSeparator(new Dimension(7, 0));

		// ElementCombo receives isKGBeadReady, which is true when the sample is empty or its first
		// atom is already a bead.
		m_elementCombo = new ElementCombo(m_parentFrame, isKGBeadReady());
		// In bead mode the bead is preselected and the combo is disabled, so the element cannot be
		// switched from here.
		if (isKGBeadMode()) {
			m_elementCombo.selectElement(new ElementChoice(PeriodicTable.KREMER_GREST_BEAD));
			m_elementCombo.setEnabled(false);
		} else {
			m_elementCombo.selectElement(new ElementChoice(6));
		}
		m_elementCombo.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				m_userIsChangingElement = false;
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				m_userIsChangingElement = false;
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

				m_userIsChangingElement = true;
			}
		});

		m_elementCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Entries with a negative atomic number are the periodic-table and
				// user-defined-atom launchers. They only raise a flag so the element they go on to
				// choose is applied as a user edit. Real elements are handled once, on SELECTED;
				// the DESELECTED event of the previous item is ignored.
				ElementChoice elementChoice = (ElementChoice) e.getItem();
				int atomicNumber = elementChoice.getAtomicNumber();
				if (atomicNumber >= 0) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						changeElementCombo(e);
					}
				} else {
					if (elementChoice.isPeriodicTable()) {
						m_periodicTableIsChangingElement = true;
					} else if (elementChoice.isUserDefinedAtom()) {
						m_userDefinedAtomIsChangingElement = true;
					}
				}
			}

		});

		m_elementCombo.setMaximumSize(new Dimension(150, 25));
		m_elementCombo.setMinimumSize(new Dimension(150, 25));
		m_elementCombo.setToolTipText(ResourceManager.getResource("STYLE_ELEMENT_TOOLTIP"));

		add(m_elementCombo);
	}

	/**
	 * Applies an element chosen in the combo. In pencil mode it becomes the drawing default. In
	 * select mode with a user flag raised, it rewrites the selected atoms with undo support.
	 * Otherwise it only resyncs the combo with the selection's common element.
	 */
	private void changeElementCombo(ItemEvent e) {
		// check focus
		m_w3D.checkFocus();

		try {
			// An item event whose id equals 1313 first switches the frame to the pencil tool, so
			// the element then goes through the pencil branch below.
			if (e.getID() == 1313) {
				m_w3D.getParentFrame().setPencilTool();
				m_w3D.getParentFrame().highlightPencilTool();
			}
			ElementChoice element = (ElementChoice) e.getItem();
			if (element == null) {
				return;
			}
			int atomicNumber = element.getAtomicNumber();
			String atomicSymbol = element.getSymbol();
			final ChemicalSample sample = m_w3D.getChemicalSample();
			final Atoms atoms = sample.getAtomsTable();

			// 200 is the Kremer-Grest bead pseudo element
			if (atomicNumber == PeriodicTable.KREMER_GREST_BEAD && atoms.size() == 0) {
				SwingUtilities.invokeLater(getKremerGrestBeadWeightRunnable());
			}

			if (m_w3D.isPencilToolSet()) {
				m_editingSettings.setAtomicNumber(atomicNumber, atomicSymbol);
				m_w3D.setCurrentAtomicNumber(atomicNumber, atomicSymbol);
			} else if (m_userIsChangingElement | m_periodicTableIsChangingElement | m_userDefinedAtomIsChangingElement) {
				CACheUndoManager um = null;
				if (atoms.size() > 0) {
					int commonAnum = atoms.getCommonAtomicNumber();
					String commonSym = atoms.getCommonAtomicSymbol();
					// A negative common atomic number leads to confirmation. The combo popup is
					// hidden first so it does not stay open over the dialog.
					if (commonAnum < 0) {
						if (m_elementCombo.isVisible()) {
							m_elementCombo.hidePopup();
						}

						// get confirmation from user if mixed selection contains non CAChe objects
						// (dummy atoms and/or groups)
						int choice = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(),
								ResourceManager.getResource("HET_ATOM_SET_MSG"), "WELVITIX", JOptionPane.YES_NO_OPTION);
						if (choice == JOptionPane.YES_OPTION) {
							um = Workspace.getInstance().getUndoManager();
							ChemicalSample copyForUndo = CACheUndoManager.copyAll(sample);
							atoms.setSelectedAtomicNumbers(atomicNumber, atomicSymbol);
							Beautifier.beautifyElectrons(sample);
							PartRef[] selectedAtomRefs = atoms.getDFlagProperty().getSelectedPartRefs(SelFlag.USELECT);
							sample.getGroups().deleteGroups(GroupType.MOLECULE, selectedAtomRefs);
							um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(
									copyForUndo, ResourceManager.getResource("CHANGE_ELEMENT"), m_parentChild)));
							// inform the model that the row in the table has been changed
							m_w3D.getChemicalSample().fireAllTablesDataChanged();
						} else {
							// Declining clears the combo rather than restoring the previous
							// element.
							m_elementCombo.clearElementSelection();
						}
					} else if (!((commonAnum == atomicNumber) && commonSym.equals(atomicSymbol))) {
						um = Workspace.getInstance().getUndoManager();
						ChemicalSample copyForUndo = CACheUndoManager.copyAll(sample);
						atoms.setSelectedAtomicNumbers(atomicNumber, atomicSymbol);
						Beautifier.beautifyElectrons(sample);
						PartRef[] selectedAtomRefs = atoms.getDFlagProperty().getSelectedPartRefs(SelFlag.USELECT);
						sample.getGroups().deleteGroups(GroupType.MOLECULE, selectedAtomRefs);
						um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(
								copyForUndo, ResourceManager.getResource("CHANGE_ELEMENT"), m_parentChild)));
						// inform the model that the row in the table has been changed
						m_w3D.getChemicalSample().fireAllTablesDataChanged();
					}
				} else {
					// An empty atom table leaves nothing to change, so the combo is cleared.
					m_elementCombo.clearElementSelection();
				}
			} else {
				// A programmatic selection in select mode is not applied. The combo is reset to
				// the selection's common element, or cleared when there is none.
				int commonAnum = atoms.getCommonAtomicNumber();
				String commonSym = atoms.getCommonAtomicSymbol();
				if ((commonAnum < 0) | (commonSym == null)) {
					m_elementCombo.clearElementSelection();
				} else {
					m_elementCombo.selectElement(new ElementChoice(commonAnum, commonSym));
				}
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
			return;
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			// All element flags are cleared in finally, so each raised flag covers a single
			// selection event, even when that event failed.
			m_userIsChangingElement = false;
			m_periodicTableIsChangingElement = false;
			m_userDefinedAtomIsChangingElement = false;
		}
	}

	/**
	 * Gets a {@link Runnable} that prompts for the Kremer-Grest Bead data and
	 * handles the user response.
	 * 
	 * @return A {@link Runnable} ready to be run via
	 *         {@link SwingUtilities#invokeLater(Runnable)}.
	 */
	private Runnable getKremerGrestBeadWeightRunnable() {
		// The task reads or creates the sample's Kremer-Grest part. It prompts only if the part
		// has no bead mass or no potential file sits beside the sample.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				ChemicalSample cs = m_parentChild.getChemicalSample();
				KremerGrestPart kgPart = (KremerGrestPart) cs.getOrMakeSamplePart(DataDictionary.KREMER_GREST_DATAID);
				Double beadMass = kgPart.getBeadMass();

				// The potential file is derived from the sample's path with the LAMMPS potential
				// suffix. The same file is the target when a new potential is written below.
				File potentialFile = Util.getAssociatedFile(new File(cs.getPath()), CACheFileType.LAMMPS_LPO.getDotSuffix());

				LAMMPSPotential potential = null;

				// Check if it is even necessary to prompt the user.
				if (beadMass == null || !potentialFile.exists()) {
					// Show an optional warning to make sure user will understand the Bead Mass
					// dialog is needed.
					MessageDialog.showMessage(m_parentFrame, ResourceManager.getResource("KG_BEAD"),
							ResourceManager.getResource("KG_BEAD_MASS_NEEDED"),
							"DO_NOT_SHOW_KREMER_GREST_POTENTIAL", 1);

					// Prompt the user for the KremerGrest Potential and Bead Mass.
					LAMMPSPotentialDialog dialog = new LAMMPSPotentialDialog(m_parentFrame, cs, null, false,
							LAMMPSPotentialResources.UseCase.JUST_KG);
					dialog.setVisible(true);

					// If the user selected a Potential, marshall the data and polymerize the model
					// if requested.
					if (!dialog.isCancelled()) {
						// A dialog that was not cancelled supplies bead mass, epsilon and sigma,
						// all stored in the part. Epsilon arrives in joules and is converted to
						// atomic energy units first.
						potential = dialog.getSelectedPotential();

						beadMass = potential.getKremerGrestData().getBeadMass(true);

						kgPart.setBeadMass(beadMass);

						double epsilonJ = potential.getKremerGrestData().getEpsilon(true);
						double epsilonAU = UnitConverter.getInstance().convertValue(UnitConverter.JOULE, epsilonJ,
								UnitConverter.ENERGY_AU);
						kgPart.setEnergyEpsilon(epsilonAU);
						kgPart.setLengthSigma(potential.getKremerGrestData().getSigma(true));

						// When a bead count was requested, a chain is built with bond length equal
						// to the stored sigma. The sample is then marked modified, the view's
						// caches are cleared and the view is fitted to the new atoms.
						if (potential.getKremerGrestData().getBeadCountRequested() != null) {
							generatePolymer(cs, potential.getKremerGrestData().getBeadCountRequested(), beadMass,
									kgPart.getLengthSigma());
							cs.setIsModified(true);
							ViewSettings vs = cs.getViewSettings(m_parentChild.getWindowPartRef());
							vs.setVertexRegenerationNeeded(true);
							vs.clearCaches();
							m_parentChild.getView().fitInWindow(ViewSettings.ResetViewStyle.FIT);
						} else {
							cs.setIsModified(true);
						}
					}
				}
				// Check if the user successfully provided the needed data
				if (beadMass == null && potential == null) {
					// Abort. Remain in Carbon mode.
					selectElement(6);
				} else {
					// Set the mass of all beads.
					Atoms atomTable = cs.getAtomsTable();
					// Each atom gets the bead mass, covering generated beads and any atoms already
					// present.
					for (int i = 0; i < atomTable.size(); i++) {
						atomTable.setMass(i, beadMass.doubleValue());
					}

					if (potential != null) {
						// Try-with-resources closes the stream. A write failure is reported
						// through AWTExceptionHandler without undoing the data already stored in
						// the part.
						try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(potentialFile))) {
							// Write the Potential in this case too, just in case the user happened to
							// select JUST the needed data in the relevant prompt.
							oos.writeObject(potential);
						} catch (IOException ex) {
							(new AWTExceptionHandler()).handle(m_parentFrame, ex,
									ResourceManager.getResource("KG_BEAD_WRITE_POTENTIAL_FAILED"));
						}
					}
				}
			}

			/**
			 * Generates polymers in the model with the specified number of beads and
			 * attributes. All Beads are bonded linearly.
			 * 
			 * @param cs         The current {@link ChemicalSample}.
			 * 
			 * @param beadCount  The number of polymer beads to be generated.
			 * 
			 * @param beadMass   The desired mass (i.e. weight) of each bead.
			 * 
			 * @param bondLength The desired length of each bond between beads.
			 */
			private void generatePolymer(ChemicalSample cs, int beadCount, double beadMass, double bondLength) {
				Atoms atomTable = cs.getAtomsTable();
				ArrayList<PartRef> polyAtoms = new ArrayList<>();
				// Beads are laid along the x axis around the origin. For example, five beads with
				// bond length 1.0 give (5 - 1) / 2 = 2, so they start at -2.0 and sit at -2, -1,
				// 0, 1 and 2.
				double initX = -(beadCount - 1) / 2 * bondLength;
				for (int i = 0; i < beadCount; i++) {
					double x = initX + i * bondLength;
					double coords[] = { x, 0.0, 0.0 };
					NameID hybridization = (i == 0 || i == beadCount - 1) ? AtomHybrid.S_Hybrid : AtomHybrid.SP_Hybrid; // set to one bond at
																									// ends of the polymer
					PartRef atomRef = atomTable.addAtom(PeriodicTable.KREMER_GREST_BEAD, coords, null, 0, hybridization);
					atomTable.setMass(atomRef, beadMass);
					polyAtoms.add(atomRef);
				}

				// After the chain is built, all atoms and then all bonds are flagged as
				// user-selected.
				atomTable.setAllSelectionFlag(SelFlag.USELECT);
				// connect the beads of the polymer linearly by covalent bond
				for (int i = 1; i < polyAtoms.size(); i++) {
					// Consecutive beads are joined by single bonds, giving beadCount - 1 bonds. A
					// count of 1 yields a lone bead with no bonds.
					cs.bondAtoms(polyAtoms.get(i - 1), polyAtoms.get(i), BondType.Single);
				}
				cs.getBondsTable().setAllSelectionFlag(SelFlag.USELECT);
			}
		};
		return task;
	}

	private void selectHybridization(ElementChoice choice) {
		// setSelectedItem fires the combo's action listener, but without modifiers or the popup
		// flag it does not edit the sample.
		m_hybridCombo.setSelectedItem(choice.getHybridization());
	}

	private void selectBondOrder(ElementChoice choice) {
		m_bondCombo.setSelectedItem(choice.getBondOrder());
	}

	public void selectElement(int anum) {
		// Raising the user flag before selecting makes changeElementCombo apply the element to the
		// selection in select mode, instead of only resyncing the combo.
		m_userIsChangingElement = true;
		m_elementCombo.selectElement(new ElementChoice(anum));
	}

	public void increaseCharge() {
		// Setting the next value runs the charge listener, so in select mode this edits the
		// selected atoms just like a manual spin.
		m_chargeSpinner.setValue(m_chargeSpinner.getNextValue());
	}

	public void decreaseCharge() {
		m_chargeSpinner.setValue(m_chargeSpinner.getPreviousValue());
	}

	@Override
	public void sampleChanged(ChemSampModifiedEvent e) {
		// A closed sample only unregisters this ribbon; no refresh follows.
		if (e instanceof ChemicalSampleClosedEvent) {
			ChemSampSharedContainer csc = (ChemSampSharedContainer) e.getSource();
			csc.removeChemSampSharedContainerListener(this);
			return;
		}

		updateStatus();
	}

	/**
	 * Resyncs the controls with the active tool. Pencil mode pushes the remembered defaults into
	 * both the controls and the window. Select mode shows the selection's common element,
	 * hybridization, bond type and charge, clearing a control when no common value exists.
	 */
	public void updateStatus() {
		if (m_w3D != null) {
			// check focus
			m_w3D.checkFocus();

			if (m_w3D.isPencilToolSet()) {
				updateComboBoxes();

				m_elementCombo.selectElement(m_editingSettings);
				m_w3D.setCurrentAtomicNumber(m_editingSettings.getAtomicNumber(), m_editingSettings.getSymbol());

				selectHybridization(m_editingSettings);
				m_w3D.setCurrentHybridization(m_editingSettings.getHybridization().getNameID());

				m_chargeSpinner.setValue(m_editingSettings.getCharge());
				m_w3D.setCurrentCharge(m_editingSettings.getCharge());

				selectBondOrder(m_editingSettings);
			} else { // user is selecting existing objects
				updateComboBoxes();
				ChemicalSample sample = m_w3D.getChemicalSample();
				Atoms atoms = (Atoms) sample.getSamplePart("atom");
				Bonds bonds = (Bonds) sample.getSamplePart("bond");

				// update element combo box
				int commonAnum = atoms.getCommonAtomicNumber();
				String commonSym = atoms.getCommonAtomicSymbol();
				// Only a positive common atomic number that also has a symbol is shown and passed
				// to the window.
				if ((commonAnum > 0) && !(commonSym == null)) {
					m_elementCombo.selectElement(new ElementChoice(commonAnum, commonSym));
					m_w3D.setCurrentAtomicNumber(commonAnum, commonSym);
				} else {
					m_elementCombo.clearElementSelection();
				}

				// update Hybridization combo box
				NameID commonHybridization = atoms.getCommonHybridization();
				if (commonHybridization != null) {
					m_hybridCombo.setSelectedItem(LocalizedName.getLocalizedName(commonHybridization));
				} else {
					m_hybridCombo.setSelectedItem(null);
				}

				// update bond type combo box
				NameID commonBondType = bonds.getCommonBondType();
				if (commonBondType != null) {
					m_bondCombo.setSelectedItem(LocalizedName.getLocalizedName(commonBondType));
				} else if (m_w3D.isPencilToolSet()) {
					m_bondCombo.setSelectedItem(LocalizedName.getLocalizedName(BondType.Single));
				} else {
					m_bondCombo.setSelectedItem(null);
				}

				// update charge spinner
				m_chargeSpinner.setShouldUpdate(false);
				Integer commonCharge = atoms.getCommonCharge();
				m_chargeSpinner.setValue(commonCharge);
				m_chargeSpinner.setShouldUpdate(true);

			}

			// Bead mode hides the hybridization, charge and bond controls and pins the element
			// combo to the bead, whichever tool is active.
			boolean kgMode = isKGBeadMode();
			m_hybridCombo.setVisible(!kgMode);
			m_chargeLabel.setVisible(!kgMode);
			m_chargeSpinner.setVisible(!kgMode);
			m_bondCombo.setVisible(!kgMode);
			if (kgMode) {
				m_elementCombo.selectElement(new ElementChoice(PeriodicTable.KREMER_GREST_BEAD));
				m_elementCombo.setEnabled(false);
			}
		}
	}

	/**
	 * Enables each control only when it has a target and the sample is not write-locked. Pencil
	 * mode always has a target. In select mode the atom controls need user-selected atoms and the
	 * bond combo needs user-selected bonds.
	 */
	private void updateComboBoxes() {
		// control the enabled state of the combo boxes
		if (isGloballyEnabled) {
			m_chargeSpinner.setEnabled(elementIsSelected() && !m_w3D.getChemicalSample().isWriteLocked());
			m_elementCombo.setEnabled(elementIsSelected() && !m_w3D.getChemicalSample().isWriteLocked());
			m_hybridCombo.setEnabled(elementIsSelected() && !m_w3D.getChemicalSample().isWriteLocked());
			m_bondCombo.setEnabled(bondIsSelected() && !m_w3D.getChemicalSample().isWriteLocked());
		}
	}

	private boolean elementIsSelected() {
		boolean result = false;

		if (m_w3D.isPencilToolSet()) {
			result = true;
		} else {
			// check if any atoms are user selected
			Atoms atoms = m_w3D.getChemicalSample().getAtomsTable();
			// A missing atom table counts as no selection.
			if (atoms != null) {
				result = atoms.hasUserSelectedObjects();
			}
		}

		return result;
	}

	private boolean bondIsSelected() {
		boolean result = false;
		if (m_w3D.isPencilToolSet()) {
			return true;
		} else {
			// check if any bonds are user selected
			Bonds bonds = m_w3D.getChemicalSample().getBondsTable();
			result = bonds.hasUserSelectedObjects();
		}

		return result;
	}

	/**
	 * Determines if it is acceptable to switch to the Kremer-Grest Bead element.
	 * 
	 * @return <code>true</code> if the model is empty or the user has already
	 *         selected Kremer-Grest Bead.
	 */
	private boolean isKGBeadReady() {
		ChemicalSample cs = m_parentChild.getChemicalSample();
		Atoms atomTable = cs.getAtomsTable();
		// Only the first atom is checked. For example, an empty sample, or one whose atom 0 is a
		// bead, returns true.
		return (atomTable.size() == 0) || (atomTable.getAtomicNumber(0) == PeriodicTable.KREMER_GREST_BEAD);
	}

	/**
	 * Determines if the current mode is Kremer-Grest Bead.
	 * 
	 * @return <code>true</code> if the model is not empty and the user has already
	 *         selected Kremer-Grest Bead.
	 */
	private boolean isKGBeadMode() {
		ChemicalSample cs = m_parentChild.getChemicalSample();
		// Bead mode needs at least one atom, so an empty sample is ready for beads but not yet in
		// bead mode.
		return (cs.getAtomCount() > 0) && isKGBeadReady();
	}

	public JPopupMenu getElementPopup() {
		return getPopupMenu();
	}

	public JMenu getElementMenu() {
		return getMenu();
	}

	/**
	 * Builds a new popup on each call, with one item per combo entry. Each item drives the element
	 * combo through PencilActionListener and switches the frame to the pencil tool.
	 */
	public JPopupMenu getPopupMenu() {

		JPopupMenu popupMenu = new JPopupMenu(ResourceManager.getResource("WS_POPUP_PENCIL"));

		int n = m_elementCombo.getItemCount();
		for (int i = 0; i < n; i++) {
			ElementChoice elementChoice = m_elementCombo.getItemAt(i);
			JMenuItem item = new JMenuItem(elementChoice.toString());
			item.addActionListener(new PencilActionListener(m_elementCombo, elementChoice));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					m_w3D.getParentFrame().setPencilTool();
					m_w3D.getParentFrame().highlightPencilTool();
				}
			});
			popupMenu.add(item);
		}

		return popupMenu;
	}

	/**
	 * Builds the same items as getPopupMenu, wrapped in a JMenu instead of a popup.
	 */
	public JMenu getMenu() {
		JMenu popupMenu = new JMenu(ResourceManager.getResource("WS_POPUP_PENCIL"));

		int n = m_elementCombo.getItemCount();
		for (int i = 0; i < n; i++) {
			ElementChoice elementChoice = m_elementCombo.getItemAt(i);
			JMenuItem item = new JMenuItem(elementChoice.toString());
			item.addActionListener(new PencilActionListener(m_elementCombo, elementChoice));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {

					m_w3D.getParentFrame().setPencilTool();
					m_w3D.getParentFrame().highlightPencilTool();
				}

			});
			popupMenu.add(item);
		}

		return popupMenu;
	}

}
