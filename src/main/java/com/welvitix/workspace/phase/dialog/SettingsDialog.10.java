package com.welvitix.workspace.phase.dialog;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Settings dialog with tables for atoms, elements, charge mixing and wavefunctions. Each getter
 * builds its component on the first call and returns the same instance afterwards. dChr, dWav and
 * dEvo must be set before any getter that reads them runs.
 */
public class SettingsDialog extends JDialog{

  private JComboBox jComboBoxCalculationMethod1 = null;
  private JButton jButtonWaveDelete = null;
  private JButton jButtonWaveDetails = null;
  private JButton jButtonCMixEdit = null;
  private JButton jButtonCMixAdd = null;
  private JButton jButtonCMixDelete = null;
  private JPanel jPanelCalculationMethods = null;
  private JComboBox jComboBoxCalculationMethod2 = null;
  private ChargeMixing chargeMixing = null;
  private Solver solver = null;
  private JPanel jPanelAtomList = null;
  private JScrollPane jScrollPaneAtomList = null;
  private JTable jTableAtomList = null;
  private JPanel jPanelElement = null;
  private JScrollPane jScrollPaneElementList = null;
  private JTable jTableElementList = null;
  private JScrollPane jScrollPaneChargeMixing = null;
  private JTable jTableChargeMixing = null;
  private JScrollPane jScrollPaneWaveFunction = null;
  private JTable jTableWaveFunction = null;
  private DefaultChargeMixing dChr;
  private DefaultWavefunction dWav;
  private DefaultStructureEvolution dEvo;
  /**
   * Shared by every button handler. Each handler overwrites it from its own table before using it.
   */
  int iSelectedRow = 0;
  private DefaultTableModel defaultTableModel;
  private DefaultTableModel defaultTableModel2;
  private DefaultTableModel defaultTableModel3;
  private DefaultTableModel defaultTableModel4;
  private int iChargeRowCount;
  private String[] AtomTableListColumnNames = { "No.","x","y","z","element","mobile","weight","thermo" };
  private String[] sOnOff = {"no","yes"};
  private String[] sWeight = { "1", "2" };
  private String[] sThermo = { "0", "1", "2", "3", "4" };
  private String[] ElementTableColumnNames = { "No.","element","atom_num","mass[u]","zeta","num","pot_file"};
  private String[] ChargeTableColumnNames = { "no.","method","rmxs","rmxe","itr","var","prec","istr","nbmix","updata"};
  String[] sNo;
  private SettingsDialog thisDialog;
	
  private JButton getJButtonWaveDelete() {
	  if (jButtonWaveDelete == null) {
		jButtonWaveDelete = new JButton("Delete");
		jButtonWaveDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
			
		try {
			// The row count is read before removal so that iDiff counts the rows that sat below
			// the deleted one. Example: with 5 rows, deleting index 1 gives iDiff = 5 - 2 = 3, and
			// indices 1 to 3 are renumbered "2", "3", "4", so column 0 stays numbered 1 to n.
			int iRow = jTableWaveFunction.getRowCount();
			iSelectedRow = jTableWaveFunction.getSelectedRow();
			if (iSelectedRow == -1) {
				notSelectedRowError("WaveFunction", 501);
			}else if (iRow == iSelectedRow + 1){
			defaultTableModel3.removeRow(iSelectedRow);
			}else if (iRow > iSelectedRow +1) {
			defaultTableModel3.removeRow(iSelectedRow);
					int iDiff = iRow - (iSelectedRow + 1);
					for (int i=0; i<iDiff; i++) {
							String sNo = Integer.toString(iSelectedRow + i + 1);
							jTableWaveFunction.setValueAt(sNo, iSelectedRow +i, 0);
					}
			}
		} catch (Exception ew) {
			// Failures are only printed, and the table is left as it was when the exception was
			// thrown.
			ew.printStackTrace();
		}
	  }
	});
      }
	return jButtonWaveDelete;
  }
  private JButton getJButtonWaveDetails() {
	  if (jButtonWaveDetails == null) {
		jButtonWaveDetails = new JButton();
		jButtonWaveDetails.setText("Details...");
		jButtonWaveDetails.addActionListener(new java.awt.event.ActionListener() {
	 		public void actionPerformed(java.awt.event.ActionEvent e) {
				iSelectedRow = jTableWaveFunction.getSelectedRow();
				if (iSelectedRow == -1) {
					notSelectedRowError("WaveFunction", 502);
				}else {
				// Column 1 must hold a String for this cast. The Solver dialog works on dWav with
				// this value set.
				dWav.setSol((String)jTableWaveFunction.getValueAt(iSelectedRow, 1));
				solver = new Solver(thisDialog, dWav);
				solver.setVisible(true);
				}
		}
	  });
      }
	  return jButtonWaveDetails;
  }
  
  private JButton getJButtonCMixEdit() {
	  if (jButtonCMixEdit == null) {
		jButtonCMixEdit = new JButton();
		jButtonCMixEdit.setText("Edit...");
		jButtonCMixEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The button name is set first so ChargeMixing can tell an edit from an add.
				dChr.setButtonName("Edit");
				iSelectedRow = jTableChargeMixing.getSelectedRow();
				if (iSelectedRow == -1) {
					notSelectedRowError("ChargeMixing", 300);
				} else {
					// Copies columns 0 to 9 in the order of ChargeTableColumnNames. Moving a
					// column means changing these indices.
					dChr.setsNo(jTableChargeMixing.getValueAt(iSelectedRow, 0).toString());
				    dChr.setMixingMethod(jTableChargeMixing.getValueAt(iSelectedRow, 1).toString());
					dChr.setsRmxs(jTableChargeMixing.getValueAt(iSelectedRow,2).toString());
					dChr.setsRmxe(jTableChargeMixing.getValueAt(iSelectedRow, 3).toString());
	                dChr.setsItr(jTableChargeMixing.getValueAt(iSelectedRow, 4).toString());
	                dChr.setVar(jTableChargeMixing.getValueAt(iSelectedRow, 5).toString());
					dChr.setsPrec(jTableChargeMixing.getValueAt(iSelectedRow,6).toString());
					dChr.setsIstr(jTableChargeMixing.getValueAt(iSelectedRow, 7).toString());
					dChr.setsNbmix(jTableChargeMixing.getValueAt(iSelectedRow, 8).toString());
					dChr.setUpdate(jTableChargeMixing.getValueAt(iSelectedRow, 9).toString());
					// Only "on" or "off", in any case, changes the boolean. Any other text leaves
					// the previous value in place.
					if (dChr.getsPrec().equalsIgnoreCase("on")) {
						dChr.setPrec(true);
					}else if (dChr.getsPrec().equalsIgnoreCase("off")) {
						dChr.setPrec(false);
					}
					chargeMixing = new ChargeMixing(thisDialog, dChr);
					chargeMixing.setVisible(true);
				}
			}
		});
	}
	return jButtonCMixEdit;
  }
  private JButton getJButtonCMixAdd() {
	  if (jButtonCMixAdd == null) {
		jButtonCMixAdd = new JButton();
		jButtonCMixAdd.setText("Add...");
		jButtonCMixAdd.addActionListener(new java.awt.event.ActionListener() {
	 		public void actionPerformed(java.awt.event.ActionEvent e) {
	 	 	dChr.setButtonName("Add");
				// The row count is captured before the dialog opens, while the table still holds
				// only the existing rows.
				iChargeRowCount = jTableChargeMixing.getRowCount();
				// Defaults for a new row. The row number is not set here, so dChr keeps whatever
				// number it last held.
				dChr.setMixingMethod("broyden2");
				dChr.setsRmxs("0.1");
				dChr.setsRmxe("0.2");
				dChr.setsItr("10");
				dChr.setVar("tanh");
				dChr.setsPrec("on");
				dChr.setsIstr("10");
				dChr.setsNbmix("5");
				dChr.setUpdate("anew");
				chargeMixing = new ChargeMixing(thisDialog, dChr);
	 	 	 	chargeMixing.setVisible(true);
	 	 	}
	  });
	}
	return jButtonCMixAdd;
  }
  private JButton getJButtonCMixDelete() {
	  if (jButtonCMixDelete == null) {
		jButtonCMixDelete = new JButton("Delete");
		jButtonCMixDelete.addActionListener(new java.awt.event.ActionListener() {
	 		public void actionPerformed(java.awt.event.ActionEvent e) {
			
		try {
			int iRow = jTableChargeMixing.getRowCount();
			iSelectedRow = jTableChargeMixing.getSelectedRow();
			if (iSelectedRow == -1) {
				notSelectedRowError("ChargeMixing", 301);
			}else if (iRow == iSelectedRow + 1){
			// Same removal and renumbering as the wavefunction table.
			defaultTableModel2.removeRow(iSelectedRow);
			}else if (iRow > iSelectedRow +1) {
			defaultTableModel2.removeRow(iSelectedRow);
					int iDiff = iRow - (iSelectedRow + 1);
					for (int i=0; i<iDiff; i++) {
							String sNo = Integer.toString(iSelectedRow + i + 1);
							jTableChargeMixing.setValueAt(sNo, iSelectedRow +i, 0);
					}
			}
		} catch (Exception ec) {
			ec.printStackTrace();
		}
	  }
	});
      }
	return jButtonCMixDelete;
  }
  
  private JPanel getJPanelCalculationMethods() {
	  if (jPanelCalculationMethods == null) {
		jPanelCalculationMethods = new JPanel();
		// CardLayout keys are the component names, so each combo box needs a distinct name set in
		// its getter before it is added here.
		jPanelCalculationMethods.setLayout(new CardLayout());
		jPanelCalculationMethods.add(getJComboBoxCalculationMethod1(), getJComboBoxCalculationMethod1().getName());
		jPanelCalculationMethods.add(getJComboBoxCalculationMethod2(), getJComboBoxCalculationMethod2().getName());
	  }
  // This runs on every call, not only on creation. dEvo's temperature flag picks which combo box
  // is shown, and the stored method is preselected. setSelectedItem can fire the item listener,
  // which writes the method back to dEvo.
  if (dEvo.getTempCheck() == true) {
			jComboBoxCalculationMethod1.setVisible(false);
			jComboBoxCalculationMethod2.setVisible(true);
			jComboBoxCalculationMethod2.setSelectedItem(dEvo.getMethod());
  }else {
			jComboBoxCalculationMethod1.setVisible(true);
			jComboBoxCalculationMethod1.setSelectedItem(dEvo.getMethod());
			jComboBoxCalculationMethod2.setVisible(false);
	}
	return jPanelCalculationMethods;
  }
  public JComboBox getJComboBoxCalculationMethod2() {
	  if (jComboBoxCalculationMethod2 == null) {
		jComboBoxCalculationMethod2 = new JComboBox<>();
			jComboBoxCalculationMethod2.setName("jComboBox13");
			jComboBoxCalculationMethod2.setPreferredSize(new Dimension(150, 20));
			jComboBoxCalculationMethod2.addItem("temperature_control");
			jComboBoxCalculationMethod2.addItem("velocity_verlet");
			jComboBoxCalculationMethod2.addItemListener(new ItemListener() {
	  public void itemStateChanged(java.awt.event.ItemEvent e) {
	  // This fires for both the deselect and the select event. Reading the current selection each
	  // time means the final write is always the newly selected item.
	  dEvo.setMethod(jComboBoxCalculationMethod2.getSelectedItem().toString());
			}
		});
	  }
  return jComboBoxCalculationMethod2;
  }
  private JPanel getJPanelAtomList() {
	  if (jPanelAtomList == null) {
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.fill = GridBagConstraints.BOTH;
		gridBagConstraints18.weighty = 1.0;
		gridBagConstraints18.weightx = 1.0;
		jPanelAtomList = new JPanel();
		jPanelAtomList.setLayout(new GridBagLayout());
		jPanelAtomList.setBorder(BorderFactory.createCompoundBorder(null, null));
		jPanelAtomList.setLocation(new Point(14, 14));
		jPanelAtomList.setSize(new Dimension(440, 260));
		jPanelAtomList.add(getJScrollPaneAtomList(), gridBagConstraints18);
	  }	
  return jPanelAtomList;
  }
  private JScrollPane getJScrollPaneAtomList() {
		if (jScrollPaneAtomList == null) {
			jScrollPaneAtomList = new JScrollPane();
			jScrollPaneAtomList.setViewportView(getJTableAtomList());
		}
	return jScrollPaneAtomList;
  }
  public JTable getJTableAtomList() {
		if (jTableAtomList == null) {
			jTableAtomList = new JTable();
			// Allows one contiguous block of rows to be selected.
			jTableAtomList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			jTableAtomList.getTableHeader().setReorderingAllowed(false);
			jTableAtomList.setSize(new Dimension(489, 80));
			jTableAtomList.setFont(new Font("Dialog", Font.PLAIN, 12));
			defaultTableModel = new DefaultTableModel(AtomTableListColumnNames, 0) {
				private static final long serialVersionUID = 1L;

				public boolean isCellEditable(int row, int column) {
				// Only columns 5 to 7 are editable, through the combo box editors set up below.
				// These indices must stay aligned with AtomTableListColumnNames.
				if (column == 0 ||column==1 ||column==2 ||column==3 ||column==4) {
								return false;// "No.", coordinates and element are not editable
		        					} 
				        return true;
				}
			};	
			jTableAtomList.setModel(defaultTableModel);
  
			DefaultTableColumnModel columnModelAtomList = (DefaultTableColumnModel) jTableAtomList.getColumnModel();
			columnModelAtomList.getColumn(0).setPreferredWidth(30);
			columnModelAtomList.getColumn(1).setPreferredWidth(80);
			columnModelAtomList.getColumn(2).setPreferredWidth(80);
			columnModelAtomList.getColumn(3).setPreferredWidth(80);
			columnModelAtomList.getColumn(4).setPreferredWidth(50);
			columnModelAtomList.getColumn(5).setPreferredWidth(50);
			columnModelAtomList.getColumn(6).setPreferredWidth(50);
			columnModelAtomList.getColumn(7).setPreferredWidth(50);
  
			TableColumn columnAtomListM = columnModelAtomList.getColumn(5);
			columnAtomListM.setResizable(false);
				// The mobile column is edited as "no" or "yes".
				JComboBox cbM = new JComboBox<String>(sOnOff);
				columnAtomListM.setCellEditor(new DefaultCellEditor(cbM));
  
				TableColumn columnAtomListW = columnModelAtomList.getColumn(6);
				columnAtomListW.setResizable(false);
				JComboBox cbW = new JComboBox<String>(sWeight);
				columnAtomListW.setCellEditor(new DefaultCellEditor(cbW));
 
				TableColumn columnAtomListT = columnModelAtomList.getColumn(7);
				columnAtomListT.setResizable(false);
				JComboBox cbT = new JComboBox<String>(sThermo);
				columnAtomListT.setCellEditor(new DefaultCellEditor(cbT));

		}
		return jTableAtomList;
  }

  private JPanel getJPanelElement() {
		if (jPanelElement == null) {
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.fill = GridBagConstraints.BOTH;
			gridBagConstraints19.weighty = 1.0;
			gridBagConstraints19.weightx = 1.0;
			jPanelElement = new JPanel();
			jPanelElement.setLayout(new GridBagLayout());
			jPanelElement.setLocation(new Point(15, 285));
			jPanelElement.setSize(new Dimension(440, 75));
			jPanelElement.add(getJScrollPaneElementList(), gridBagConstraints19);
		}
	return jPanelElement;
  }

  private JScrollPane getJScrollPaneElementList() {
		if (jScrollPaneElementList == null) {
			jScrollPaneElementList = new JScrollPane();
			jScrollPaneElementList.setViewportView(getJTableElementList());
		}
	return jScrollPaneElementList;
  }
  
  public JTable getJTableElementList() {
		if (jTableElementList == null) {
			jTableElementList = new JTable();
			jTableElementList.setSize(new Dimension(489, 80));
			jTableElementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTableElementList.getTableHeader().setReorderingAllowed(false);
				defaultTableModel4 = new DefaultTableModel(ElementTableColumnNames, 0) {
				  private static final long serialVersionUID = 1L;

				  public boolean isCellEditable(int row, int column) {
					// Only "mass[u]", "zeta" and "pot_file" (columns 3, 4 and 6) can be edited in
					// place.
					if (column == 0 ||column==1 ||column==2 ||column==5) {
							return false;// "No.", "element", "atom_num" and "num" are not editable
		        					} 
				  	return true;
					}
				};	
				jTableElementList.setModel(defaultTableModel4);

				//Columns width
				DefaultTableColumnModel cmodel = (DefaultTableColumnModel) jTableElementList.getColumnModel();

				cmodel.getColumn(0).setPreferredWidth(30);
				cmodel.getColumn(1).setPreferredWidth(50);
				cmodel.getColumn(2).setPreferredWidth(50);
				cmodel.getColumn(3).setPreferredWidth(50);
				cmodel.getColumn(4).setPreferredWidth(30); 
				cmodel.getColumn(5).setPreferredWidth(30);
				cmodel.getColumn(6).setPreferredWidth(200);		
		}
	return jTableElementList;
   }
  private JScrollPane getJScrollPaneChargeMixing() {
		if (jScrollPaneChargeMixing == null) {
			jScrollPaneChargeMixing = new JScrollPane();
			jScrollPaneChargeMixing.setViewportView(getJTableChargeMixing());
		}
	return jScrollPaneChargeMixing;
  }
  public JTable getJTableChargeMixing() {
	if (jTableChargeMixing == null) {

		jTableChargeMixing = new JTable();
		jTableChargeMixing.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    jTableChargeMixing.getTableHeader().setReorderingAllowed(false);
		defaultTableModel2 = new DefaultTableModel(ChargeTableColumnNames, 0) {
		private static final long serialVersionUID = 1L;

		  public boolean isCellEditable(int row, int column) {
				// Rows change only through the Add, Edit and Delete buttons and the ChargeMixing
				// dialog.
				return false;// No cell is editable
				}
		};	
		jTableChargeMixing.setModel(defaultTableModel2);
	}
	// This is outside the null check. Every call clears the table and reloads it from dChr, so
	// rows not held in dChr are dropped.
	defaultTableModel2.setRowCount(0);
	String[][] methods = dChr.getMixingMethos();
	// If there are no stored methods, or an empty array, a single row numbered "1" is built from
	// dChr's current single values.
	if (methods != null && 0 < methods.length) {
 	for(int i = 0; i < methods.length; i++) {
			defaultTableModel2.addRow(methods[i]);
		}
	}else {
 	String[] sChargeDefaultData = {"1", dChr.getMixingMethod(), dChr.getsRmxs(), dChr.getsRmxe(), dChr.getsItr(), dChr.getVar(), dChr.getsPrec(), dChr.getsIstr(), dChr.getsNbmix(), dChr.getUpdate()};
 		defaultTableModel2.addRow(sChargeDefaultData);
	}
  return jTableChargeMixing;
}
  private JScrollPane getJScrollPaneWaveFunction() {
	if (jScrollPaneWaveFunction == null) {
		jScrollPaneWaveFunction = new JScrollPane();
		jScrollPaneWaveFunction.setViewportView(getJTableWaveFunction());
	}
return jScrollPaneWaveFunction;
}
}
