/*
 * Shows the residue sequence of every open chemical sample as a Swing table grid. Each sequence
 * takes a band of getResRows() rows: an optional number or ruler row, an optional
 * secondary-structure row and the residue row. Bands of different samples alternate, and when
 * lines wrap, each band holds m_colCount residues. addChemicalSample registers a sample and
 * subscribes this model to its container and change events. A modified-sample event only marks the
 * selection borders stale; the next call to getRowCount, getColumnCount or getValueAt recomputes
 * them and fires a data-changed event before answering.
 */
package com.welvitix.workspace.sequence;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.ResidueList;
import com.welvitix.chemicalsample.SecondaryStructureType;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.window.ChemicalSampleSwapEvent;

import java.awt.Color;
import java.awt.Font;

import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SequenceTableModel extends AbstractTableModel implements ChemSampSharedContainerListener, ChemicalSampleChangeListener {
	private static Logger m_log = LogManager.getLogger(SequenceTableModel.class);

	/**
	 * Incremented each time a number cell is built for a residue that is selected or shown in
	 * insert mode.
	 */
	private int isMultipleSel = 0;

	/**
	 * Set from outside through setRowCount, or recomputed by addChemicalSample from the sample
	 * count and the longest numbering.
	 */
	private int m_rowCount;
	private int m_colCount;
	private String[] m_colNames;
	private SequenceWindow sequenceTableWindow;
	private SharedChemicalSampleList m_openMoleculesDB;

	private static String prevSS = "";

	/**
	 * Set by sampleChange when a sample reports a modification, and cleared by updateCellBorders,
	 * which recomputes the borders lazily on the next table query.
	 */
	private boolean m_outdatedCellBorders;

	public SequenceTableModel(SequenceWindow sequenceTableWindow, String[] colNames) {
		this.sequenceTableWindow = sequenceTableWindow;
		m_colNames = colNames;

		m_openMoleculesDB = new SharedChemicalSampleList();

	}

	public int size() {
		return numberOfSequences();
	}

	public void setColumnCount(int colCount) {
		m_colCount = colCount;
	}

	public void setRowCount(int rowCount) {
		m_rowCount = rowCount;
	}

	@Override
	public int getColumnCount() {
		if (m_outdatedCellBorders) {
			updateCellBorders();
		}
		return m_colCount;
	}

	@Override
	public int getRowCount() {
		if (m_outdatedCellBorders) {
			updateCellBorders();
		}
		return m_rowCount;
	}

	public String getSSCode(NameID currentSS, NameID nextSS) {
		String ssCode = "";
		if (currentSS == SecondaryStructureType.SS_HELIX_RALPHA) {
			ssCode = "H";
		}
		if (currentSS == SecondaryStructureType.SS_HELIX_RPI) {
			ssCode = "I";
		}
		if (currentSS == SecondaryStructureType.SS_HELIX_R310) {
			ssCode = "G";
		}
		if (currentSS == SecondaryStructureType.SS_HELIX_LALPHA) {
			ssCode = "H";
		}

		if (currentSS == SecondaryStructureType.SS_SHEET_ANTI) {
			// an isolated sheet residue is a bridge unless the previous code was a strand
			if (nextSS != SecondaryStructureType.SS_SHEET_ANTI && nextSS != SecondaryStructureType.SS_SHEET
					&& nextSS != SecondaryStructureType.SS_SHEET_PAR) {
				if (prevSS.compareTo("E") == 0) {
					ssCode = "E";
				} else {
					ssCode = "B";
				}
			} else {
				ssCode = "E";
			}
		}
		if (currentSS == SecondaryStructureType.SS_SHEET) {
			if (nextSS != SecondaryStructureType.SS_SHEET_ANTI && nextSS != SecondaryStructureType.SS_SHEET
					&& nextSS != SecondaryStructureType.SS_SHEET_PAR) {
				if (prevSS.compareTo("E") == 0) {
					ssCode = "E";
				} else {
					ssCode = "B";
				}
			} else {
				ssCode = "E";
			}
		}
		if (currentSS == SecondaryStructureType.SS_SHEET_PAR) {
			if (nextSS != SecondaryStructureType.SS_SHEET_ANTI && nextSS != SecondaryStructureType.SS_SHEET
					&& nextSS != SecondaryStructureType.SS_SHEET_PAR) {
				if (prevSS.compareTo("E") == 0) {
					ssCode = "E";
				} else {
					ssCode = "B";
				}
			} else {
				ssCode = "E";
			}
		}
		if (currentSS == SecondaryStructureType.SS_TURN) {
			ssCode = "T";
		}
		if (currentSS == SecondaryStructureType.SS_OTHER) {
			ssCode = "";
		}
		// prevSS is static, so the remembered code is shared by every instance and by every
		// sample, whatever order the cells are rendered in.
		prevSS = ssCode;
		return ssCode;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (m_outdatedCellBorders) {
			updateCellBorders();
		}
		int molCount = m_openMoleculesDB.size();
		int whichMol = 0;
		int resNo = 0;
		int correctResNo = 0;
		NameID currentSS = null;
		NameID nextSS = null;
		Font resNoFont = null;
		Color bgColor = null;
		Residue outResidue = null;
		if (molCount > 0) {
			// The row's band index picks the sample in round-robin order. With getResRows() 3 and
			// two samples, row 7 is in band 2, which gives sample 2 % 2 = 0.
			whichMol = (row / sequenceTableWindow.getResRows()) % molCount;
		}

		if (sequenceTableWindow.getWrapLines()) {
			if (molCount > 0) {
				// Each sample's second band continues the sequence one line further. For row 7
				// with two samples and 50 columns, the index is (2 / 2) * 50 + col = 50 + col.
				resNo = (((row / sequenceTableWindow.getResRows()) / molCount) * m_colCount) + col;
			}
		} else {
			resNo = col;
		}

		ChemSampSharedContainer temp_ChemSampCont = m_openMoleculesDB.get(whichMol);
		// Returns null when no container is found for the computed sample index.
		if (temp_ChemSampCont != null) {

			ChemicalSample m_tempChemSample = temp_ChemSampCont.getChemicalSample();
			SequenceInterface m_sequenceInterface = temp_ChemSampCont.getChemicalSample().fetchSequence();
			ResidueList residueList = m_sequenceInterface.getSequenceVector();

			// first row = PDB numbers
			if (sequenceTableWindow.getShowPDBNum() & row % sequenceTableWindow.getResRows() == 0) {

				resNoFont = new Font("Geneva", Font.PLAIN, 9);

				if (residueList.size() > resNo) {
					outResidue = m_sequenceInterface.get(resNo);
					int seqNum = 0;
					bgColor = Color.white;
					if (outResidue != null) {
						seqNum = outResidue.getSequenceNumber();
						if (sequenceTableWindow.isRealResidue(outResidue.getAACode()) && !outResidue.isDummy()
								&& seqNum != -1000) {
							if (!m_tempChemSample.getGroups().partIsSelected(
									m_sequenceInterface.get(resNo).getGroupPartRef(), SelFlag.USELECT)
									&& SequenceWindow.get_editingMode() != SequenceWindow.INSERT_RESIDUE_MODE) {
								bgColor = sequenceTableWindow.getResidueColor(outResidue);
								bgColor = bgColor.darker();
							} else {
								bgColor = sequenceTableWindow.getResidueColor(outResidue);
								isMultipleSel++;
							}

						} else {
							bgColor = Color.white;
							return new ColoredString("", Color.BLACK, bgColor);
						}
					}

					return new ColoredString(String.valueOf(seqNum), Color.BLACK, bgColor, resNoFont);

				} else {
					outResidue = null;
				}
			}
			// first row = residue ruler
			if (sequenceTableWindow.getShowRuler() && row % sequenceTableWindow.getResRows() == 0) {

				resNoFont = new Font("Geneva", Font.PLAIN, 9);

				if (residueList.size() > resNo) {
					outResidue = m_sequenceInterface.get(resNo);
					int seqNum = 0;

					bgColor = Color.darkGray;
					if (outResidue != null) {
						seqNum = outResidue.getSequenceNumber();

						if (sequenceTableWindow.isRealResidue(outResidue.getAACode())) {
							if (((col + 1) % 10) == 0) { // label every tenth column
								return new ColoredString(String.valueOf(resNo + 1), Color.BLACK, Color.white, resNoFont);
							} else {
								return new ColoredString("", Color.BLACK, Color.white, resNoFont);
							}
						} else {
							return new ColoredString("", Color.BLACK, Color.white, resNoFont);
						}
					} else {
						return new ColoredString(String.valueOf(seqNum), Color.BLACK, bgColor, resNoFont);
					}
				} else {
					outResidue = null;
				}
			}

			// if secondary structure display is on, it takes the row after the number/ruler row
			int div = 0;
			if (sequenceTableWindow.getShowSecondaryStruct()) {
				if (!sequenceTableWindow.getShowPDBNum() && !sequenceTableWindow.getShowRuler()) {
					div = 1;
				} else {
					div = 2;
				}
				if ((row % sequenceTableWindow.getResRows() == (div))) {
					if (residueList.size() > resNo) {
						outResidue = m_sequenceInterface.get(resNo);
						if (outResidue.getSecondaryStructure() != null) {
							currentSS = m_sequenceInterface.get(resNo).getSecondaryStructure();
							// nextSS stays null for the last residue, so getSSCode treats it as
							// having no sheet neighbour.
							if ((m_sequenceInterface.size() > (resNo + 1))
									&& m_sequenceInterface.get(resNo + 1).getSecondaryStructure() != null) {
								nextSS = m_sequenceInterface.get(resNo + 1).getSecondaryStructure();
							}
						}
						if (currentSS != null) {

							if (sequenceTableWindow.isRealResidue(outResidue.getAACode()) && !outResidue.isDummy()) {
								if (!m_tempChemSample.getGroups().partIsSelected(
										m_sequenceInterface.get(resNo).getGroupPartRef(), SelFlag.USELECT)
										&& SequenceWindow.get_editingMode() != SequenceWindow.INSERT_RESIDUE_MODE) {
									return new ColoredString(getSSCode(currentSS, nextSS), Color.black,
											sequenceTableWindow.getResidueColor(outResidue).darker());
								} else {
									return new ColoredString(getSSCode(currentSS, nextSS), Color.black,
											sequenceTableWindow.getResidueColor(outResidue));
								}

							} else {
								return new ColoredString("", Color.black, Color.white);
							}
						} else { // else show empty colored string with prop color for this cell
							if (sequenceTableWindow.isRealResidue(outResidue.getAACode()) && !outResidue.isDummy()) {
								if (!m_tempChemSample.getGroups().partIsSelected(
										m_sequenceInterface.get(resNo).getGroupPartRef(), SelFlag.USELECT)
										&& SequenceWindow.get_editingMode() != SequenceWindow.INSERT_RESIDUE_MODE) {
									return new ColoredString("", Color.black,
											sequenceTableWindow.getResidueColor(outResidue).darker());
								} else {
									return new ColoredString("", Color.black,
											sequenceTableWindow.getResidueColor(outResidue));
								}

							} else {
								return new ColoredString("", Color.black, Color.white);
							}
						}
					} else {
						outResidue = null;
					}
				}
			}

			// the residue row itself
			if (!sequenceTableWindow.getShowPDBNum() && !sequenceTableWindow.getShowRuler()) {
				div = 0;
			} else {
				div = 1;
			}

			if (row % sequenceTableWindow.getResRows() == div) {
				if (residueList != null && residueList.size() > resNo) {

					outResidue = m_sequenceInterface.get(resNo);

					// Reading a cell also updates the residue's selection state as a side effect:
					// insert mode forces state 2, termini and dummies get 0, and all others
					// refresh from the sample.
					if (!outResidue.isTerminusOrDummy()) {
						if (SequenceWindow.get_editingMode() == SequenceWindow.INSERT_RESIDUE_MODE) {
							outResidue.setSelectionState(2);
						} else {
							outResidue.refreshSelectionState();
						}

					} else {
						outResidue.setSelectionState(0);
					}

				} else {
					outResidue = null;
				}
			}
		}
		// Returns the Residue object itself for the residue row, so the renderer receives a
		// Residue there. Rows past the end of the sequence, or rows that match no section, give
		// null.
		return outResidue;
	}

	@Override
	public String getColumnName(int column) {
		return m_colNames[column];
	}

	@Override
	public Class getColumnClass(int c) {
		// The column class is taken from whatever row 0 of that column currently holds, and is
		// Object where it holds nothing (past the end of the first sequence) or no sample is open.
		Object value = numberOfSequences() > 0 ? getValueAt(0, c) : null;
		return value != null ? value.getClass() : Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/*
	 * Notes: - If we modify residue code here, somehow we need to signal this
	 * change to the actual sequence
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column) {

		// Any value that is not a Residue is ignored.
		if (!(aValue instanceof Residue))
			return;
		int molCount = m_openMoleculesDB.size();
		int whichMol = 0;
		int resNo = 0;

		Residue residue = (Residue) aValue;

		// get Residue object at position row, column
		if (molCount > 0) {
			whichMol = (row / sequenceTableWindow.getResRows()) % molCount;
		}

		if (sequenceTableWindow.getWrapLines()) {
			if (molCount > 0) {
				resNo = (((row / sequenceTableWindow.getResRows()) / molCount) * m_colCount) + column;
			}
		}

		else
			resNo = column;

		ChemSampSharedContainer temp_ChemSampCont = m_openMoleculesDB.get(whichMol);

		SequenceInterface m_sequenceInterface = temp_ChemSampCont.getChemicalSample().fetchSequence();
		ResidueList residueList = m_sequenceInterface.getSequenceVector();

		// The residue is inserted, not replaced, at the computed index. Later residues shift
		// right, and an index equal to the size appends.
		if (residueList.size() >= resNo)
			residueList.add(resNo, residue);
		if (residueList.size() > resNo) {
		}
	}

	/* ChemSampSharedContainer methods */
	public void addChemicalSample(ChemSampSharedContainer aChemSamp) {
		// A container already present is not added a second time, and the colour scheme is reset
		// only for new samples.
		if (!m_openMoleculesDB.contains(aChemSamp)) {
			m_openMoleculesDB.add(aChemSamp);

			if (m_openMoleculesDB.size() == 1) {
			}

			sequenceTableWindow.setResidueColorScheme();
		}

		// The row count is rows per residue times lines per sequence times samples. With 3 rows, a
		// maximum number of 120 and 50 columns, 120 / 50 + 1 = 3 lines, so two samples give 3 * 3
		// * 2 = 18 rows. m_colCount must be nonzero before this call.
		m_rowCount = SequenceWindow.calculateNumberOfRowsPerResidue()
				* ((sequenceTableWindow.getGlobalMaxPDBNumber() / m_colCount) + 1) * m_openMoleculesDB.size();

		aChemSamp.addChemSampSharedContainerListener(this);
		aChemSamp.getChemicalSample().addChangeListener(this);

		int selWidth = sequenceTableWindow.getOptimalCellWidth();

		sequenceTableWindow.updateSeqView(selWidth);

		// A plain modified event makes sampleChanged recompute the borders and fire a table
		// refresh for the new layout.
		sampleChanged(new ChemSampModifiedEvent(aChemSamp));

	}

	public ChemicalSample getChemicalSample() {
		return null;
	}

	public ChemSampSharedContainer get(int i) {
		return m_openMoleculesDB.get(i);
	}

	public void remove(ChemSampSharedContainer sharedChemicalSample) {
		// Both listeners are detached before the container leaves the list, so later events from
		// it no longer reach this model.
		sharedChemicalSample.removeChemSampSharedContainerListener(this);
		sharedChemicalSample.getChemicalSample().removeChangeListener(this);

		m_openMoleculesDB.remove(sharedChemicalSample);

		if (m_openMoleculesDB.size() == 0) {
		}
	}

	/**
	 * Drops the entry by index only; the listeners registered on it are left as they are.
	 */
	public void remove(int i) {
		m_openMoleculesDB.remove(i);
	}

	public boolean contains(ChemSampSharedContainer sharedChemicalSample) {
		return m_openMoleculesDB.contains(sharedChemicalSample);
	}

	public void sampleChanged(ChemSampModifiedEvent e) {

		m_log.trace("update request of type ChemSampModifiedEvent");

		// A closed sample is removed and the method returns without refreshing. A swap event is
		// only logged and then refreshes like any other modification.
		if (e instanceof ChemicalSampleClosedEvent) {
			remove((ChemSampSharedContainer) e.getSource());
			return;
		} else

			if (e instanceof ChemicalSampleSwapEvent) {
			m_log.trace("update request of type ChemicalSampleSwapEvent");
		}

		updateCellBorders();

	}

	/**
	 * For each sample that has groups, it refreshes the user-selection flags. It then clears both
	 * border flags on every residue and sets a left or right border only at the edges of selected
	 * runs. Termini and dummies never keep a border. Example: for five residues with 1 to 3
	 * selected, residue 1 gets a left border, residue 3 gets a right border and residue 2 gets
	 * neither.
	 */
	private void updateCellBorders() {
		// Clearing the flag first means the table queries triggered by fireTableDataChanged below
		// do not start this recomputation again.
		m_outdatedCellBorders = false;

		int n = m_openMoleculesDB.size();
		for (int i = 0; i < n; i++) {
			ChemSampSharedContainer temp_ChemSampCont = m_openMoleculesDB.get(i);

			ChemicalSample sample = temp_ChemSampCont.getChemicalSample();

			SequenceInterface seqInt = temp_ChemSampCont.getChemicalSample().fetchSequence();
			SequenceInterface m_sequenceInterface = seqInt;

			Groups groups = sample.getGroups();

			if (groups == null) {
				continue;
			}

			groups.refreshGroupSelectionFlag(SelFlag.USELECT);
			// reset both borders for each residue, then set those at the edges of a selected run
			for (int j = 0; j < seqInt.size(); j = j + 1) {

				Residue residueJ = seqInt.get(j);
				PartRef residueJPartRef = residueJ.getGroupPartRef();
				residueJ.setDrawLeft(false);
				residueJ.setDrawRight(false);

				Residue residueJplus1 = m_sequenceInterface.get(j + 1);
				if (j > 0) { // check left neighbor, only if residue is not the first
					Residue residueJminus1 = m_sequenceInterface.get(j - 1);

					// The last residue starts with a right border, which stays only if it is
					// selected and not a terminus or dummy.
					if (j == seqInt.getSequenceVector().size() - 1) {
						// if last, simply right border
						residueJ.setDrawRight(true);
						if (residueJ.isTerminusOrDummy()) {
							residueJ.setDrawLeft(false);
							residueJ.setDrawRight(false);

						} else if (groups.partIsSelected(residueJPartRef, SelFlag.USELECT))
							if (groups.partIsSelected(residueJminus1.getGroupPartRef(), SelFlag.USELECT)) {
								residueJ.setDrawLeft(false);

							} else {
								residueJ.setDrawLeft(true);

							}
						else {
							residueJ.setDrawLeft(false);
							residueJ.setDrawRight(false);
						}

					} else { // not the last one
						if (residueJ.isTerminusOrDummy()) {
							residueJ.setDrawLeft(false);
							residueJ.setDrawRight(false);
						} else if (groups.partIsSelected(residueJPartRef, SelFlag.USELECT)) { // residueJ is selected

							// A terminus on either side counts as an unselected neighbour, so the
							// border is drawn there.
							if (seqInt.get(j - 1).isTerminus()) { // left border
								residueJ.setDrawLeft(true);
							} else {// check selected neighbor
								if (groups.partIsSelected(residueJminus1.getGroupPartRef(), SelFlag.USELECT))
									residueJ.setDrawLeft(false);
								else
									residueJ.setDrawLeft(true);
							}

							if (seqInt.get(j + 1).isTerminus()) { // right border
								residueJ.setDrawRight(true);
							} else { // check selected neighbor
								if (groups.partIsSelected(residueJplus1.getGroupPartRef(), SelFlag.USELECT))
									residueJ.setDrawRight(false);
								else
									residueJ.setDrawRight(true);
							}

						} else { // residueJ not selected
							residueJ.setDrawLeft(false);
							residueJ.setDrawRight(false);

						}

					}
				} else if (seqInt.get(j + 1).isTerminusOrDummy()) { // no left neighbor && right neighbor is dummy
					// single residue selected
					if (groups.partIsSelected(residueJPartRef, SelFlag.USELECT)) {
						residueJ.setDrawLeft(true);
						residueJ.setDrawRight(true);
					} else { // if not selected, draw nothing
						residueJ.setDrawLeft(false);
						residueJ.setDrawRight(false);
					}
				} else { // residueJ is the first residue not the last
					if (groups.partIsSelected(residueJPartRef, SelFlag.USELECT)) { // residueJ is selected

						residueJ.setDrawLeft(true);

						// check next
						if (groups.partIsSelected(residueJplus1.getGroupPartRef(), SelFlag.USELECT))
							residueJ.setDrawRight(false);
						else
							residueJ.setDrawRight(true);

					} else { // residueJ not selected
						residueJ.setDrawLeft(false);
						residueJ.setDrawRight(false);
					}
				}

			}
		}
		// Fired once after all samples are processed, so the table repaints with the new borders.
		fireTableDataChanged();

	}

	public void setColNames(String[] colNames) {
		m_colNames = colNames;
	}

	/**
	 * Matches open containers by path and swaps in the undo copy. It returns the displaced sample,
	 * which is the last match if several share the path, or null if none matches.
	 */
	public ChemicalSample undoChemicalSample(ChemicalSample copyForUndo) {
		ChemicalSample samp = null;
		String chemSampName = copyForUndo.getPath();
		int n = m_openMoleculesDB.size();
		// loop through the open documents
		for (int i = 0; i < n; i++) {
			ChemSampSharedContainer csc = m_openMoleculesDB.get(i);
			if (csc != null)
				if (csc.getChemicalSample().getPath().compareTo(chemSampName) == 0) {
					samp = csc.getChemicalSample(); /* The old chem samp */

					csc.setChemicalSample(copyForUndo);

				}
		}

		return samp;

	}

	public int numberOfSequences() {
		return m_openMoleculesDB.size();
	}

	/**
	 * Detaches this model from every container and sample before emptying the list, so closed
	 * windows receive no further events.
	 */
	void sequenceWindowClosing() {
		int i;
		for (i = 0; i < m_openMoleculesDB.size(); i++) {
			ChemSampSharedContainer container = m_openMoleculesDB.get(i);
			container.removeChemSampSharedContainerListener(this);
			container.getChemicalSample().removeChangeListener(this);
		}

		m_openMoleculesDB.clear();
	}

	@Override
	public void sampleChange(ChemicalSampleChangeEvent event) {

		// Only a SAMPLE_MODIFIED event whose new value is true marks the borders stale; the
		// recomputation waits for the next table query.
		if (event.getPropertyName() == "SAMPLE_MODIFIED") {
			Boolean modified = (Boolean) event.getNewValue();

			if (modified) {

				m_outdatedCellBorders = true;
			}

		}

	}

}
