/*
 * Modal dialog that edits k-point sampling and smearing settings held in a shared DefaultAccuracy
 * object. Lazy getters build each panel once and fill the fields from that object, enabling only
 * the inputs that fit its current k-sampling method: the mesh-shift fields for "monk", the lattice
 * fields for "mesh" or "monk", and the table and its buttons for "direct_in". The OK handler
 * checks and parses the enabled section, then the smearing section, writing each value back into
 * the same object. It sets a flag there and closes the dialog only when that flag ends up true.
 * Otherwise an error box names the failing section and its number.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Holds its widgets in lazily created fields, so every getter may be called more than once and
 * returns the same component each time.
 */
public class Kpoint extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	private JPanel jPanelDirectIn = null;

	private JPanel jPanelSmearing = null;

	private JPanel jPanelButton = null;

	private JButton jButtonKpointOK = null;

	private JButton jButtonKpointCancel = null;

	private JPanel jPanelSmearingMethod = null;

	private JPanel jPanelSmearingWidth = null;

	private JComboBox jComboBoxSmearingMethod = null;

	private JTextField jTextFieldSmearingWidth = null;

	private JComboBox jComboBoxSmearingWidthUnit = null;

	private JPanel jPanelKsampling = null;

	private JPanel jPanelMonk_Mesh = null;

	private JPanel jPanelMonk = null;

	private JPanel jPanelMeshShift = null;

	private JTextField jTextFieldK1 = null;

	private JTextField jTextFieldK2 = null;

	private JLabel jLabelK2 = null;

	private JTextField jTextFieldK3 = null;

	private JLabel jLabelK1 = null;

	private JLabel jLabelK3 = null;

	private JPanel jPanelLatticeSpace = null;

	private JLabel jLabelNx = null;

	private JTextField jTextFieldNx = null;

	private JLabel jLabelNy = null;

	private JTextField jTextFieldNy = null;

	private JLabel jLabelNz = null;

	private JTextField jTextFieldNz = null;

	private JScrollPane jScrollPaneDirectIn = null;

	private JTable jTable = null;

	private DefaultTableModel defaultTableModel;

	/**
	 * Six table columns: column 0 holds the row number, and columns 1 to 5 hold the values that OK
	 * copies into the settings.
	 */
	private String[] columnName = { "no.", "x", "y", "z", "denom",
			"weight" };// 列の配列

	/**
	 * Template row added by the Add button before its cells are overwritten with a row number and
	 * blanks.
	 */
	private String[][] sAddNewData = { { "", "", "", "", "", "" } };

	private String[][] sDirectInData = { { "1", "", "", "", "", "" } };

	/**
	 * Shared settings object, read when building the fields and written by OK; it must be set
	 * before any getter runs because the getters read it.
	 */
	DefaultAccuracy dAcr;  
	private JPanel jPanelDirectInTable = null;

	private JButton jButtonDirectInAdd = null;

	private JButton jButtonDirectInDelete = null;

	/**
	 * Section label shown in the error message. OK updates it just before each section it checks,
	 * so a failure reports the section in progress.
	 */
	private String sReadingValue = null; // 出力表示するための文字列

	/**
	 * Error number paired with the section label; HalfSizeCharException also reads it when it
	 * builds its message.
	 */
	private int iErrorNum = 0;
	
	/**
	 * Owner dialog given to the constructor; it is stored here but not read in this class.
	 */
	SettingsDialog settingsDialog;

	/**
	 * Creates the modal K point dialog.
	 */
	public Kpoint(SettingsDialog s, DefaultAccuracy d) {
		// Passing true makes the dialog modal, so the owner's code pauses until OK succeeds or
		// Cancel is pressed.
		super(s, true);
		settingsDialog = s;
		// Builds and packs the content first, so centring on the owner uses the final size.
		initialize(d);
		// 位置を現在のWindowに合わせる
		setLocationRelativeTo(s); 
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize(DefaultAccuracy d) {
		// Assigned before the content pane is built because every field getter reads its initial
		// value and enabled state from this object.
		dAcr = d;

		this.setMinimumSize(new Dimension(600, 450));
		this.setPreferredSize(new Dimension(600, 450));
		// Building the content pane triggers every lazy getter in turn, so the whole component
		// tree exists once this returns.
		this.setContentPane(getJContentPane());
		this.setTitle("K Point");
		pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The recursive getter call is harmless because the field was just assigned, and
			// BoxLayout requires the very panel it lays out as its target.
			jContentPane.setLayout(new BoxLayout(getJContentPane(),
					BoxLayout.Y_AXIS));

			// Sections are stacked top to bottom: k-sampling, direct_in table, smearing, and
			// buttons.
			jContentPane.add(getJPanelKsampling(), null);
			jContentPane.add(getJPanelDirectIn(), null);
			jContentPane.add(getJPanelSmearing(), null);
			jContentPane.add(getJPanelButton(), null);

		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanelDirectIn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelDirectIn() {
		if (jPanelDirectIn == null) {
			jPanelDirectIn = new JPanel();
			// A null layout means children keep the fixed bounds and locations set in their own
			// getters.
			jPanelDirectIn.setLayout(null);
			jPanelDirectIn.setBorder(BorderFactory.createTitledBorder(null,
					"direct_in", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelDirectIn.setPreferredSize(new Dimension(425, 90));
			jPanelDirectIn.add(getJPanelDirectInTable(), null);
			jPanelDirectIn.add(getJButtonDirectInAdd(), null);
			jPanelDirectIn.add(getJButtonDirectInDelete(), null);
		}
		return jPanelDirectIn;
	}

	/**
	 * This method initializes jPanelSmearing
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSmearing() {
		if (jPanelSmearing == null) {
			jPanelSmearing = new JPanel();
			jPanelSmearing.setLayout(new BoxLayout(getJPanelSmearing(),
					BoxLayout.X_AXIS));
			jPanelSmearing.setBorder(BorderFactory.createTitledBorder(null,
					"Smearing", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelSmearing.add(getJPanelSmearingMethod(), null);
			jPanelSmearing.add(getJPanelSmearingWidth(), null);
		}
		return jPanelSmearing;
	}

	/**
	 * This method initializes jPanelButton
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelButton() {
		if (jPanelButton == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
			flowLayout.setVgap(5);
			flowLayout.setHgap(5);
			jPanelButton = new JPanel();
			jPanelButton.setPreferredSize(new Dimension(139, 15));
			jPanelButton.setLayout(flowLayout);
			jPanelButton.add(getJButtonKpointOK(), null);
			jPanelButton.add(getJButtonKpointCancel(), null);
		}
		return jPanelButton;
	}

	/**
	 * This method initializes jButtonKpointOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonKpointOK() {
		if (jButtonKpointOK == null) {
			jButtonKpointOK = new JButton();
			jButtonKpointOK.setText("OK");
			// The checks follow a fixed order: monk values, mesh values, direct_in rows, then
			// smearing. Values from sections that pass are written before a later section fails,
			// so a failure can leave some settings updated.
			jButtonKpointOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// In monk mode the lattice values are stored only when all three fields
						// have text; missing ones do not raise an error and the stored values stay
						// unchanged.
						if (dAcr.getKsamplingMethod().equalsIgnoreCase("monk")) {
							sReadingValue = "mesh/monk/Lattice Spsce";
							iErrorNum = 241;
							if (jTextFieldNx.getText().length() > 0
									&& jTextFieldNy.getText().length() > 0
									&& jTextFieldNz.getText().length() > 0) {

								// Integer.parseInt does not accept surrounding spaces, hence the
								// trim. Text like "4.5" throws NumberFormatException, which the
								// generic catch reports with error 241.
								dAcr.setNx(Integer.parseInt(jTextFieldNx
										.getText().trim())); // Nx
								dAcr.setNy(Integer.parseInt(jTextFieldNy
										.getText().trim())); // Ny
								dAcr.setNz(Integer.parseInt(jTextFieldNz
										.getText().trim())); // Nz
							}

							sReadingValue = "monk/Mesh Shift";
							iErrorNum = 243;
							if (jTextFieldK1.getText().length() > 0
									&& jTextFieldK2.getText().length() > 0
									&& jTextFieldK3.getText().length() > 0) {

								// Double.parseDouble ignores leading and trailing whitespace
								// itself, so no trim is needed. For example, " 0.5" parses to 0.5.
								dAcr.setK1(Double.parseDouble(jTextFieldK1
										.getText())); // K1
								dAcr.setK2(Double.parseDouble(jTextFieldK2
										.getText())); // K2
								dAcr.setK3(Double.parseDouble(jTextFieldK3
										.getText())); // K3
							} else {
								// An empty shift field in monk mode lands in the generic catch.
								// With K2 blank, for example, the message reads "Please Check
								// monk/Mesh Shift. Error No. : 243".
								throw new Exception();
							}
						}

						// Label and number are reset here so that a mesh-mode failure reports
						// error 241 and not the monk shift label left over from above.
						sReadingValue = "mesh/monk/Lattice Spsce";
						iErrorNum = 241;
						if (dAcr.getKsamplingMethod().equalsIgnoreCase("mesh")) {
							if (jTextFieldNx.getText().length() > 0
									&& jTextFieldNy.getText().length() > 0
									&& jTextFieldNz.getText().trim().length() > 0) {
								dAcr.setNx(Integer.parseInt(jTextFieldNx
										.getText().trim())); // Nx
								dAcr.setNy(Integer.parseInt(jTextFieldNy
										.getText().trim())); // Ny
								dAcr.setNz(Integer.parseInt(jTextFieldNz
										.getText().trim())); // Nz
							} else {
								throw new Exception();
							}
						}

						sReadingValue = "direct_in";
						iErrorNum = 250;
						if (dAcr.getKsamplingMethod()
								.equalsIgnoreCase("direct_in")) {
							// Committing an open cell editor first makes the model hold the text
							// still being typed; without it, the last edited cell would be read
							// with its old value.
							if (jTable.isEditing())
								jTable.getCellEditor().stopCellEditing();
							int iRow = jTable.getRowCount();
							// Five columns, because column 0 (the row number) is skipped by
							// reading model column j + 1 into s[i][j].
							String[][] s = new String[iRow][5];

							// The row count is stored together with the data, only after every
							// cell has been checked.
							for (int i = 0; i < iRow; i++) {
								for (int j = 0; j < 5; j++) {
									s[i][j] = defaultTableModel.getValueAt(i,
											j + 1).toString();

									// Any blank value cell aborts with error 250. Rows already
									// checked are not stored, because the settings are written
									// only after the loop.
									if (s[i][j].length() == 0) {
										throw new Exception();
									}
								}
							}
							dAcr.setDirectInRowCount(iRow);
							dAcr.setDirectinData(s);
						}

						// The method is stored before the width is checked, so it is kept even
						// when the width turns out invalid.
						dAcr.setSmearingMethod(jComboBoxSmearingMethod
								.getSelectedItem().toString()); // method(Smearing)

						sReadingValue = "Smearing/Smearing Width";
						iErrorNum = 246;
						// An empty width field is accepted and leaves the stored width and unit
						// unchanged.
						if (jTextFieldSmearingWidth.getText().trim().length() > 0) {
							if (!halfSizeChar(jTextFieldSmearingWidth.getText()
									.trim())) {
								// The exception's constructor itself shows the error dialog, using
								// the current error number 246; the catch below then only clears
								// the flag.
								throw new HalfSizeCharException(sReadingValue);
							} else if (halfSizeChar(jTextFieldSmearingWidth
									.getText().trim())) {

								// Width and unit are stored together, so a valid width is always
								// paired with the unit chosen at the same time. A field showing
								// "1.0E-4", as Double.toString writes small values, parses back to
								// 0.0001.
								dAcr.setSmearingWidth(Double
										.parseDouble(jTextFieldSmearingWidth
												.getText().trim())); // Smearing
								// width
								dAcr
										.setSmearingWidthUnit(jComboBoxSmearingWidthUnit
												.getSelectedItem().toString()); // Smearing
								// width
								// unit

							}
						} else if (jTextFieldSmearingWidth.getText().trim()
								.length() == 0) {
						}

						// Reached only when no section threw, which marks the whole k-point
						// setting as accepted.
						dAcr.setKpointIsOK(true);
					} catch (NullPointerException eK) {
						// This catch leaves the flag untouched, so the dialog then closes only if
						// the flag was already true.
						eK.printStackTrace();
					} catch (HalfSizeCharException eK) {
						eK.printStackTrace();
						dAcr.setKpointIsOK(false);
					} catch (Exception eK) {
						// Sets the button caption used by option panes before the error box is
						// shown.
						UIManager.put("OptionPane.okButtonText", "OK");
						String sTitle = "Error_Message";
						String sMsg = "Please Check " + sReadingValue;
						int iType = JOptionPane.ERROR_MESSAGE;
						JOptionPane.showMessageDialog(getContentPane(), sMsg
								+ ". Error No. : " + iErrorNum, sTitle, iType);
						dAcr.setKpointIsOK(false);
					}
					// Disposing only on success keeps the dialog open with the user's input so it
					// can be corrected and OK pressed again.
					if (dAcr.getKpointIsOK()) {
						dispose();
					}
				}
			});
		}
		return jButtonKpointOK;
	}

	/**
	 * This method initializes jButtonKpointCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonKpointCancel() {
		if (jButtonKpointCancel == null) {
			jButtonKpointCancel = new JButton();
			jButtonKpointCancel.setText("Cancel");
			jButtonKpointCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closes without writing anything; values already in the settings object stay
					// as they were.
					dispose();
				}
			});
		}
		return jButtonKpointCancel;
	}

	/**
	 * This method initializes jPanelSmearingMethod
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSmearingMethod() {
		if (jPanelSmearingMethod == null) {
			FlowLayout jPanelSmearingMethodLayout = new FlowLayout();
			jPanelSmearingMethodLayout.setAlignment(java.awt.FlowLayout.LEFT);
			jPanelSmearingMethod = new JPanel();
			jPanelSmearingMethod.setPreferredSize(new Dimension(245, 40));
			jPanelSmearingMethod.setLayout(jPanelSmearingMethodLayout);
			jPanelSmearingMethod.setBorder(BorderFactory.createTitledBorder(
					null, "Smearing Method",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelSmearingMethod.add(getJComboBoxSmearingMethod(), null);
		}
		return jPanelSmearingMethod;
	}

	/**
	 * This method initializes jPanelSmearingWidth
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSmearingWidth() {
		if (jPanelSmearingWidth == null) {
			FlowLayout jPanelSmearingWidthLayout = new FlowLayout();
			jPanelSmearingWidthLayout.setAlignment(java.awt.FlowLayout.LEFT);
			jPanelSmearingWidth = new JPanel();
			jPanelSmearingWidth.setPreferredSize(new Dimension(245, 40));
			jPanelSmearingWidth.setLayout(jPanelSmearingWidthLayout);
			jPanelSmearingWidth.setBorder(BorderFactory.createTitledBorder(
					null, "Smearing Width",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelSmearingWidth.add(getJTextFieldSmearingWidth(), null);
			jPanelSmearingWidth.add(getJComboBoxSmearingWidthUnit(), null);
		}
		return jPanelSmearingWidth;
	}

	/**
	 * This method initializes jComboBoxSmearingMethod
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxSmearingMethod() {
		if (jComboBoxSmearingMethod == null) {
			jComboBoxSmearingMethod = new JComboBox();
			jComboBoxSmearingMethod.setPreferredSize(new Dimension(150, 20));
			jComboBoxSmearingMethod.addItem("parabolic");
			jComboBoxSmearingMethod.addItem("cold");
			jComboBoxSmearingMethod.addItem("tetrahedron");
			jComboBoxSmearingMethod.addItem("improved_tetrahedron");
			
			// For a non-editable combo box, a stored value that is not among the four items leaves
			// the first item selected.
			jComboBoxSmearingMethod.setSelectedItem(dAcr.getSmearingMethod());
		}
		return jComboBoxSmearingMethod;
	}

	/**
	 * This method initializes jTextFieldSmearingWidth
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldSmearingWidth() {
		if (jTextFieldSmearingWidth == null) {
			jTextFieldSmearingWidth = new JTextField();

			// Shows the stored width through Double.toString, so a whole number appears as, for
			// example, "1.0".
			jTextFieldSmearingWidth.setText(Double.toString(dAcr.getSmearingWidth()));
			jTextFieldSmearingWidth.setPreferredSize(new Dimension(120, 20));
		}
		return jTextFieldSmearingWidth;
	}

	/**
	 * This method initializes jComboBoxSmearingWidthUnit
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxSmearingWidthUnit() {
		if (jComboBoxSmearingWidthUnit == null) {
			jComboBoxSmearingWidthUnit = new JComboBox();
			jComboBoxSmearingWidthUnit.setPreferredSize(new Dimension(100, 20));
			jComboBoxSmearingWidthUnit.addItem("hartree");
			jComboBoxSmearingWidthUnit.addItem("eV");
			jComboBoxSmearingWidthUnit.addItem("rydberg");
			// The stored unit is selected only if it matches one of the three listed items
			// exactly.
			jComboBoxSmearingWidthUnit.setSelectedItem(dAcr.getSmearingWidthUnit());
		}
		return jComboBoxSmearingWidthUnit;
	}

	/**
	 * This method initializes jPanelKsampling
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelKsampling() {
		if (jPanelKsampling == null) {
			jPanelKsampling = new JPanel();
			// Places the monk mesh-shift panel and the mesh/monk lattice panel side by side.
			jPanelKsampling.setLayout(new BoxLayout(getJPanelKsampling(),
					BoxLayout.X_AXIS));
			jPanelKsampling.add(getJPanelMonk(), null);
			jPanelKsampling.add(getJPanelMonk_Mesh(), null);
		}
		return jPanelKsampling;
	}

	/**
	 * This method initializes jPanelMonk_Mesh
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelMonk_Mesh() {
		if (jPanelMonk_Mesh == null) {
			jPanelMonk_Mesh = new JPanel();
			jPanelMonk_Mesh.setLayout(new BoxLayout(getJPanelMonk_Mesh(),
					BoxLayout.X_AXIS));
			jPanelMonk_Mesh.setBorder(BorderFactory.createTitledBorder(null,
					"mesh/monk", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelMonk_Mesh.add(getJPanelLatticeSpace(), null);
		}
		return jPanelMonk_Mesh;
	}

	/**
	 * This method initializes jPanelMonk
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelMonk() {
		if (jPanelMonk == null) {
			jPanelMonk = new JPanel();
			jPanelMonk.setLayout(new BoxLayout(getJPanelMonk(),
					BoxLayout.X_AXIS));
			jPanelMonk.setBorder(BorderFactory.createTitledBorder(null,
					"monk", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelMonk.add(getJPanelMeshShift(), null);
		}
		return jPanelMonk;
	}

	/**
	 * This method initializes jPanelMeshShift
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelMeshShift() {
		if (jPanelMeshShift == null) {
			FlowLayout jPanelMeshShiftLayout = new FlowLayout();
			jPanelMeshShiftLayout.setAlignment(java.awt.FlowLayout.CENTER);
			jLabelK3 = new JLabel("z: ");
			jLabelK1 = new JLabel("x: ");
			jLabelK2 = new JLabel("y: ");
			jPanelMeshShift = new JPanel();
			jPanelMeshShift.setPreferredSize(new Dimension(232, 40));
			jPanelMeshShift.setLayout(jPanelMeshShiftLayout);
			jPanelMeshShift.setBorder(BorderFactory.createTitledBorder(null,
					"Mesh Shift", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelMeshShift.add(jLabelK1, null);
			jPanelMeshShift.add(getJTextFieldK1(), null);
			jPanelMeshShift.add(jLabelK2, null);
			jPanelMeshShift.add(getJTextFieldK2(), null);
			jPanelMeshShift.add(jLabelK3, null);
			jPanelMeshShift.add(getJTextFieldK3(), null);
		}
		// The enabled state is recomputed from the current k-sampling method on every call, not
		// only when the panel is first built.
		if (dAcr.getKsamplingMethod()
				.equalsIgnoreCase("monk")) {
			jTextFieldK1.setEnabled(true);
			jTextFieldK2.setEnabled(true);
			jTextFieldK3.setEnabled(true);
		} else {
			jTextFieldK1.setEnabled(false);
			jTextFieldK2.setEnabled(false);
			jTextFieldK3.setEnabled(false);
		}
		return jPanelMeshShift;
	}

	/**
	 * This method initializes jTextFieldK1
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldK1() {
		if (jTextFieldK1 == null) {
			jTextFieldK1 = new JTextField();
			jTextFieldK1.setPreferredSize(new Dimension(50, 20));
			// Initial text comes from the stored shift value, formatted by Double.toString.
			jTextFieldK1.setText(Double.toString(dAcr.getK1()));
		}
		// Only the "monk" method uses the mesh shift, so the field is editable only then.
		if (dAcr.getKsamplingMethod()
				.equalsIgnoreCase("monk")) {
			jTextFieldK1.setEnabled(true);
		} else {
			jTextFieldK1.setEnabled(false);
		}
		return jTextFieldK1;
	}

	/**
	 * This method initializes jTextFieldK2
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldK2() {
		if (jTextFieldK2 == null) {
			jTextFieldK2 = new JTextField();
			jTextFieldK2.setText(Double.toString(dAcr.getK2()));
			jTextFieldK2.setPreferredSize(new Dimension(50, 20));
		}
		if (dAcr.getKsamplingMethod()
				.equalsIgnoreCase("monk")) {
			jTextFieldK2.setEnabled(true);
		} else {
			jTextFieldK2.setEnabled(false);
		}
		return jTextFieldK2;
	}

	/**
	 * This method initializes jTextFieldK3
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldK3() {
		if (jTextFieldK3 == null) {
			jTextFieldK3 = new JTextField();
			jTextFieldK3.setText(Double.toString(dAcr.getK3()));
			jTextFieldK3.setPreferredSize(new Dimension(50, 20));
		}
		if (dAcr.getKsamplingMethod()
				.equalsIgnoreCase("monk")) {
			jTextFieldK3.setEnabled(true);
		} else {
			jTextFieldK3.setEnabled(false);
		}
		return jTextFieldK3;
	}

	/**
	 * This method initializes jPanelLatticeSpace
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLatticeSpace() {
		if (jPanelLatticeSpace == null) {
			FlowLayout jPanelLatticeSpaceLayout = new FlowLayout();
			jPanelLatticeSpaceLayout.setAlignment(java.awt.FlowLayout.CENTER);
			jLabelNz = new JLabel("z: ");
			jLabelNy = new JLabel("y: ");
			jLabelNx = new JLabel("x: ");
			jPanelLatticeSpace = new JPanel();
			jPanelLatticeSpace.setPreferredSize(new Dimension(232, 40));
			jPanelLatticeSpace.setLayout(jPanelLatticeSpaceLayout);
			jPanelLatticeSpace.setBorder(BorderFactory.createTitledBorder(null,
					"Lattice Space", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelLatticeSpace.add(jLabelNx, null);
			jPanelLatticeSpace.add(getJTextFieldNx(), null);
			jPanelLatticeSpace.add(jLabelNy, null);
			jPanelLatticeSpace.add(getJTextFieldNy(), null);
			jPanelLatticeSpace.add(jLabelNz, null);
			jPanelLatticeSpace.add(getJTextFieldNz(), null);
		}

		// Both "mesh" and "monk" use the lattice counts, so the three fields are editable for
		// either method.
		if (dAcr.getKsamplingMethod()
				.equalsIgnoreCase("mesh")
				|| dAcr.getKsamplingMethod()
						.equalsIgnoreCase("monk")) {
			jTextFieldNx.setEnabled(true);
			jTextFieldNy.setEnabled(true);
			jTextFieldNz.setEnabled(true);
		} else {
			jTextFieldNx.setEnabled(false);
			jTextFieldNy.setEnabled(false);
			jTextFieldNz.setEnabled(false);
		}

		return jPanelLatticeSpace;
	}

	/**
	 * This method initializes jTextFieldNx
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldNx() {
		if (jTextFieldNx == null) {
			jTextFieldNx = new JTextField();
			// Shows the stored count as a plain integer string, which OK parses back with
			// Integer.parseInt.
			jTextFieldNx.setText(Integer.toString(dAcr.getNx()));
			jTextFieldNx.setPreferredSize(new Dimension(50, 20));
		}
		if (dAcr.getKsamplingMethod()
				.equalsIgnoreCase("mesh")
				|| dAcr.getKsamplingMethod()
						.equalsIgnoreCase("monk")) {
			jTextFieldNx.setEnabled(true);
		} else {
			jTextFieldNx.setEnabled(false);
		}
		return jTextFieldNx;
	}

	/**
	 * This method initializes jTextFieldNy
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldNy() {
		if (jTextFieldNy == null) {
			jTextFieldNy = new JTextField();
			jTextFieldNy.setText(Integer.toString(dAcr.getNy()));
			jTextFieldNy.setPreferredSize(new Dimension(50, 20));
		}
		if (dAcr.getKsamplingMethod()
				.equalsIgnoreCase("mesh")
				|| dAcr.getKsamplingMethod()
						.equalsIgnoreCase("monk")) {
			jTextFieldNy.setEnabled(true);
		} else {
			jTextFieldNy.setEnabled(false);
		}
		return jTextFieldNy;
	}

	/**
	 * This method initializes jTextFieldNz
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldNz() {
		if (jTextFieldNz == null) {
			jTextFieldNz = new JTextField();
			jTextFieldNz.setText(Integer.toString(dAcr.getNz()));
			jTextFieldNz.setPreferredSize(new Dimension(50, 20));
		}
		if (dAcr.getKsamplingMethod()
				.equalsIgnoreCase("mesh")
				|| dAcr.getKsamplingMethod()
						.equalsIgnoreCase("monk")) {
			jTextFieldNz.setEnabled(true);
		} else {
			jTextFieldNz.setEnabled(false);
		}
		return jTextFieldNz;
	}

	/**
	 * This method initializes jScrollPaneDirectIn
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneDirectIn() {
		if (jScrollPaneDirectIn == null) {
			jScrollPaneDirectIn = new JScrollPane();
			jScrollPaneDirectIn.setViewportView(getJTable());
		}
		return jScrollPaneDirectIn;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			jTable.getTableHeader().setReorderingAllowed(false);

			// Sized from the stored row count; it is filled only in direct_in mode, and each row's
			// five stored values go to columns 1 to 5.
			String[][] sData = new String[dAcr.getDirectinRowCount()][6];

			if (dAcr.getKsamplingMethod()
					.equalsIgnoreCase("direct_in")) {
				for (int i = 0; i < dAcr.getDirectinRowCount(); i++) {
					// Row numbers are 1-based strings; for example, stored row 0 is shown as "1".
					sData[i][0] = String.valueOf(i + 1);
					for (int j = 0; j < 5; j++) {
						sData[i][j + 1] = dAcr.getDirectinData()[i][j]
								.toString();
					}
				}
				// 列のタイトルと行数(＝データの数)を指定する。
				defaultTableModel = new DefaultTableModel(sData, columnName) {

					private static final long serialVersionUID = 1L;

					// 行番号の列だけ編集不可にする
					public boolean isCellEditable(int row, int column) {
						if (column == 0) {
							return false;
						} else {
							return true;
						}
					}
				};
				jTable.setEnabled(true);
			} else {
				// A freshly created table has no model rows, so this branch is only reached when
				// the table already holds rows.
				if (jTable.getRowCount() >= 1) {
					defaultTableModel.setRowCount(0);
				}
				// Outside direct_in mode the table gets the headers but no rows and is disabled,
				// so OK's direct_in loop never reads it.
				defaultTableModel = new DefaultTableModel(columnName, 0);
				jTable.setEnabled(false);
			}
			jTable.setModel(defaultTableModel); // モデルをセットする。
		}
		return jTable;
	}

	/**
	 * This method initializes jPanelDirectInTable
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelDirectInTable() {
		if (jPanelDirectInTable == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
			// Negative grid positions mean RELATIVE placement. With fill BOTH and both weights at
			// 1, the scroll pane stretches to fill the panel.
			gridBagConstraints.gridy = -1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridx = -1;
			jPanelDirectInTable = new JPanel();
			jPanelDirectInTable.setLayout(new GridBagLayout());
			// Explicit bounds are needed because the parent direct_in panel has a null layout.
			jPanelDirectInTable.setBounds(new Rectangle(14, 16, 394, 82));
			jPanelDirectInTable.add(getJScrollPaneDirectIn(),
					gridBagConstraints);
		}
		return jPanelDirectInTable;
	}

	/**
	 * This method initializes jButtonDirectInAdd
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonDirectInAdd() {
		if (jButtonDirectInAdd == null) {
			jButtonDirectInAdd = new JButton();
			jButtonDirectInAdd.setText("Add");
			// Size and location are set directly because this button sits in the null-layout
			// direct_in panel.
			jButtonDirectInAdd.setSize(new Dimension(60, 26));
			jButtonDirectInAdd.setLocation(new Point(425, 79));
			// Adding rows is only enabled for direct_in, matching the table's enabled state.
			if (dAcr.getKsamplingMethod()
					.equalsIgnoreCase("direct_in")) {
				jButtonDirectInAdd.setEnabled(true);
			} else {
				jButtonDirectInAdd.setEnabled(false);
			}

			jButtonDirectInAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The current row count is the index the new row will get; with three rows,
					// for example, the new row sits at index 3 and shows number 4.
					int iRow = jTable.getRowCount();

					defaultTableModel.addRow(sAddNewData[0]);
					// The row number is stored as an Integer here, while loaded rows hold strings;
					// OK never reads column 0, so both forms coexist.
					defaultTableModel.setValueAt(iRow + 1, iRow, 0);
					defaultTableModel.setValueAt("", iRow, 1);
					defaultTableModel.setValueAt("", iRow, 2);
					defaultTableModel.setValueAt("", iRow, 3);
					defaultTableModel.setValueAt("", iRow, 4);
					defaultTableModel.setValueAt("", iRow, 5);
				}
			});
		}
		return jButtonDirectInAdd;
	}

	/**
	 * This method initializes jButtonDirectInDelete
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonDirectInDelete() {
		if (jButtonDirectInDelete == null) {
			jButtonDirectInDelete = new JButton();
			jButtonDirectInDelete.setText("Delete");
			jButtonDirectInDelete.setSize(new Dimension(70, 26));
			jButtonDirectInDelete.setLocation(new Point(490, 79));
			if (dAcr.getKsamplingMethod()
					.equalsIgnoreCase("direct_in")) {
				jButtonDirectInDelete.setEnabled(true);
			} else {
				jButtonDirectInDelete.setEnabled(false);
			}
			jButtonDirectInDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						int iRow = jTable.getRowCount();
						// A result of -1 means nothing is selected; the message is shown, and the
						// removal checks below still run with that value.
						int iSelectedRow = jTable.getSelectedRow();
						if (iSelectedRow == -1) {
							UIManager.put("OptionPane.okButtonText", "OK");
							String sTitle = "message dialog";
							String sMsg = "Please select a Row.";
							int iType = JOptionPane.ERROR_MESSAGE;
							JOptionPane.showMessageDialog(getContentPane(),
									sMsg, sTitle, iType);
						}

						// A selection on the last row needs no renumbering, since no rows follow
						// it.
						if (iRow == iSelectedRow + 1) {
							// データを削除する
							defaultTableModel.removeRow(iSelectedRow);
						} else if (iRow > iSelectedRow + 1) {
							// データを削除する
							defaultTableModel.removeRow(iSelectedRow);

							// 削除した行以降の行番号を振り直す
							int iDiff = iRow - (iSelectedRow + 1);
							// After removal each later row has moved up one index, so the row now
							// at index iSelectedRow + i gets number iSelectedRow + i + 1. With
							// four rows and index 1 removed, for example, iDiff is 2 and indices 1
							// and 2 become "2" and "3".
							for (int i = 0; i < iDiff; i++) {
								// 変更後の行番号計算
								int x = iSelectedRow + i + 1;
								String sNo = Integer.toString(x);
								jTable.setValueAt(sNo, iSelectedRow + i, 0);
							}

						}
					} catch (Exception ed) {
						// Errors from removing or renumbering are only printed; the table keeps
						// whatever state it reached.
						ed.printStackTrace();
					}
				}
			});
		}
		return jButtonDirectInDelete;
	}

	/**
	 * 半角文字で構成されているかどうかを検査する
	 * 
	 * @param s string to check
	 * @return true if every character encodes to a single byte
	 */
	private boolean halfSizeChar(String s) {
		// Encodes with the platform default charset and compares the byte count to the character
		// count. "0.01", for example, gives 4 characters and 4 bytes, so it returns true, while
		// any character needing more than one byte makes the counts differ.
		byte[] bytes = s.getBytes();
		int beams = s.length();

		if (beams == bytes.length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creating an instance shows a "Please Input" error box at once, before it is thrown or
	 * caught.
	 */
	class NoValueException extends Exception {
		NoValueException(String s) {
			UIManager.put("OptionPane.okButtonText", "OK");
			String sTitle = "Error_Message";
			String sMsg = "Please Input " + s + ".";
			int iType = JOptionPane.ERROR_MESSAGE;
			JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);
		}
	}

	/**
	 * The error box appears when the exception is constructed, so the handler that catches it does
	 * not show a message again.
	 */
	class HalfSizeCharException extends Exception {
		HalfSizeCharException(String s) {
			UIManager.put("OptionPane.okButtonText", "OK");
			String sTitle = "Error_Message";
			String sMsg = "Please Check " + s;
			int iType = JOptionPane.ERROR_MESSAGE;
			JOptionPane.showMessageDialog(getContentPane(), sMsg
					+ ". Error No. : " + iErrorNum, sTitle, iType);
		}
	}

}
