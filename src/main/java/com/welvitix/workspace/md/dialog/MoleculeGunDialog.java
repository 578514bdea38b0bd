/*
 * Shows a modal dialog for setting up the sample's molecule gun. It lists the gun molecule
 * supergroups with add, remove, properties and remove-all actions, and sets X and Y ranges and a Z
 * distance measured against the sample's MD box. The constructor builds the widgets, then syncs
 * the X controls and then the Y controls from the gun stored in the sample's molecule gun part,
 * creating a gun that spans the whole box if none exists. Each range is held twice: as a pair of
 * sliders giving a per cent of box edge A or B, and as text fields in box coordinates. The slider
 * and text handlers keep each pair ordered and the two views in step, and OK rebuilds the gun from
 * the text fields, stores it and moves every gun molecule to its slot.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MoleculeGun;
import com.welvitix.chemicalsample.MoleculeGunPart;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.util.Range;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MoleculeGunDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private Project project; 
	/**
	 * Sample whose gun part, supergroups and atoms every handler reads or changes; the two slider
	 * sync methods return early when it is null.
	 */
	private ChemicalSample cs;
	/**
	 * US-locale format with 0 to 2 fraction digits, used both to print and to parse coordinates,
	 * so 12.3456 shows as "12.35" and a comma is read as a grouping separator, not a decimal
	 * point.
	 */
	private NumberFormat formatter;
	/**
	 * Starts true and only the OK path clears it, so both Cancel and closing the window leave
	 * isCancelled() true.
	 */
	private boolean cancelled = true ;

	private DefaultComboBoxModel<String> componentsListModel;
	/**
	 * Supergroup references parallel to the list model: list entry i names sgRefs[i]. Both are
	 * rebuilt together in refreshComponentListModel, and the remove and properties actions index
	 * this array with the list's selected index.
	 */
	private PartRef[] sgRefs;
	private JLabel compLabel;
	private JList<String> componentsList;
	private JScrollPane componentsScrollPane;
	private JButton addButton;
	private JButton removeButton;
	private JButton propButton ;
	private JButton removeAllButton;
	
	private JPanel generatorPanel;
	private JLabel yLabel;
	private JLabel fromYLabel;
	private JLabel toYLabel;
	private JSlider lowYSlider;
	private JSlider highYSlider;
	private JTextField yFromTextField;
	private JTextField yToTextField;
	private JLabel xLabel;
	private JLabel fromXLabel;
	private JLabel toXLabel;
	/**
	 * Sliders use the default JSlider range of 0 to 100, so a slider value is a per cent of the
	 * box edge, and setValue clamps to that range.
	 */
	private JSlider lowXSlider;
	private JSlider highXSlider;
	private JTextField xFromTextField;
	private JTextField xToTextField;
	private JLabel zLabel;
	/**
	 * Holds the distance above the box's top face (origin z plus edge C), not an absolute z; it
	 * has no listeners and only buildGun reads it.
	 */
	private JTextField zTextField;
	private JButton okButton;
	private JButton cancelButton;
	private JLabel angs1Label;
	private JLabel angs2Label;
	private JLabel angs3Label;
	private JLabel angs4Label;
	/**
	 * Repainted after each change to the sample so the 3D view shows added, removed or moved
	 * molecules.
	 */
	private Workspace3DChildWindow ownerWindow ;
	/**
	* Main for testing
	*/
	public static void main(String[] args) {
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		JFrame frame = new JFrame();
		// Falls back to the default look and feel when the Windows one cannot be loaded.
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
            // Not available
        }
		MoleculeGunDialog inst = new MoleculeGunDialog(frame, null, null, null);
		inst.pack();
		inst.setVisible(true);
		}
	});
	}
	
	public MoleculeGunDialog(JFrame frame, Workspace3DChildWindow ownerWindow, Project project, ChemicalSample cs) {
		super(frame);
		this.project = project;
		this.cs = cs;
		this.ownerWindow = ownerWindow;
		formatter = NumberFormat.getInstance(Locale.US);
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(2);
		initGUI();
		// initGUI must run first because these calls write into the sliders and text fields. X is
		// synced before Y because only the X sync creates a missing gun, and the Y sync leaves its
		// sliders alone when there is no gun.
		xSliderStateChanged(null);
		ySliderStateChanged(null);
		setLocationRelativeTo(frame) ;
	}

	/**
	 * Returns false only after OK has been pressed.
	 */
	public boolean isCancelled() {
		return cancelled;
	}
	
	private void initGUI() {
		// Lays out the component list and its buttons at top left, the OK/Cancel pair at top
		// right, and the generator panel across both columns below. Any failure is printed and
		// rethrown unchecked, so construction fails.
		try {
			setTitle(ResourceManager.getString("MOLECULE_GUN"));
			setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
			getContentPane().setLayout(new GridBagLayout());
			// Modal, so setVisible(true) blocks its caller until OK or Cancel hides the dialog.
			setModal(true);
			{
				Insets regularInsets = new Insets(5, 5, 5, 5) ;
				{
					final JPanel componentsPanel = new JPanel(new GridBagLayout()) ;
					GridBagConstraints componentsConstraints = new GridBagConstraints() ;
					{
						componentsConstraints.insets = regularInsets ;
						compLabel = new JLabel(ResourceManager.getString("MOLECULE_GUN_COMPONENTS")+":");
						componentsConstraints.gridx = 0;
						componentsConstraints.gridy = 0;
						componentsConstraints.anchor = GridBagConstraints.LINE_START;
						componentsPanel.add(compLabel, componentsConstraints);
					}
					{
						componentsScrollPane = new JScrollPane();
						componentsList = new JList<String>();
						componentsScrollPane.setViewportView(componentsList);
						// The model is created and filled here, before any button can call
						// refreshComponentListModel, which needs componentsListModel to exist.
						componentsList.setModel(getComponentsListModel());
						componentsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
							public void valueChanged(final ListSelectionEvent e) {
								// Properties needs a selected entry to index sgRefs, so the button
								// is enabled only while the list has a selection.
								propButton.setEnabled(componentsList.getSelectedIndex() >= 0) ;
							}
						}) ;
						componentsScrollPane.setPreferredSize(new Dimension(200, 100));
						componentsConstraints.gridx = 0;
						componentsConstraints.gridy = 1;
						componentsConstraints.fill = GridBagConstraints.BOTH;
						componentsPanel.add(componentsScrollPane, componentsConstraints);
					}
					{
						final JPanel buttonPanel = new JPanel(new GridLayout(4, 1,10,10)) ;
						addButton = new JButton();
						addButton.setText(ResourceManager.getString("MOLECULE_GUN_ADD_BUTTON")+"...");
						addButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								MoleculeGunWizard wizard =
									new MoleculeGunWizard(null, project, cs) ;
								wizard.show() ;	
								// Refreshes the list once show() returns and flags the sample's
								// caches so the added molecules get drawn.
								refreshComponentListModel();
								cs.setNeedsNewVerticesAndVisibleCaches(true) ;
								ownerWindow.repaint() ;
							}
						});
						{
							buttonPanel.add(addButton, componentsConstraints);
						}
						{
							removeButton = new JButton();
							removeButton.setText(ResourceManager.getString("MOLECULE_GUN_REMOVE_BUTTON"));
							removeButton.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									// The deletion comes before the refresh so the rebuilt list
									// and sgRefs no longer hold the removed supergroup.
									removeSelectedComponent();
									refreshComponentListModel();
									cs.setNeedsNewVerticesAndVisibleCaches(true) ;
									ownerWindow.repaint() ;
								}
							});
							buttonPanel.add(removeButton, componentsConstraints);
						}
						{
							propButton = new JButton();
							propButton.setText(ResourceManager.getString("MOLECULE_GUN_PROPERTIES_BUTTON")+"...");
							propButton.setEnabled(false) ;
							propButton.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									int selectedIndex = componentsList.getSelectedIndex() ;
									if (selectedIndex < 0) {return ;}
									// The selected list index is also the index into sgRefs, which
									// picks the supergroup shown in the properties dialog.
									GunMoleculeInfoDialog propertiesDialog = new GunMoleculeInfoDialog(MoleculeGunDialog.this, cs, sgRefs[selectedIndex]) ;
									propertiesDialog.setVisible(true) ;
								}
							});
							buttonPanel.add(propButton, componentsConstraints);
						}
						{
							removeAllButton = new JButton();
							removeAllButton.setText(ResourceManager.getString("MOLECULE_GUN_REMOVE_ALL_BUTTON"));
							removeAllButton.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									removeAllComponents();
									refreshComponentListModel();
									cs.setNeedsNewVerticesAndVisibleCaches(true) ;
									ownerWindow.repaint() ;
								}
							});
							buttonPanel.add(removeAllButton, componentsConstraints);
						}
						{
							componentsConstraints.gridx = 1;
							componentsConstraints.gridy = 1;
							componentsPanel.add(buttonPanel, componentsConstraints) ;
						}
					}
					{
						generatorPanel = new JPanel() ;
						generatorPanel.setLayout(new GridBagLayout()) ;
						generatorPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("MOLECULE_GUN_GENERATOR")));
						{
							GridBagConstraints generatorConstraints = new GridBagConstraints() ;
							generatorConstraints.insets = new Insets(10, 5, 10, 5);
							generatorConstraints.gridx = 0;
							// RELATIVE rows stack the X, Y and Z panels vertically in the order
							// they are added.
							generatorConstraints.gridy = GridBagConstraints.RELATIVE;
							generatorConstraints.fill = GridBagConstraints.HORIZONTAL;
							generatorConstraints.weightx = 0.9 ;
							{
								final JPanel xPanel = new JPanel(new GridBagLayout()) ;
								xLabel = new JLabel();
								xLabel.setText("X:");
								GridBagConstraints constraints = new GridBagConstraints() ;
								constraints.insets = regularInsets ;
								constraints.gridx = 0;
								constraints.gridy = 0;
								// The axis label spans both the from row and the to row.
								constraints.gridheight = 2;
								xPanel.add(xLabel, constraints);
								constraints.gridheight = 1 ;
								{
									fromXLabel = new JLabel();
									fromXLabel.setText("("+ResourceManager.getString("MOLECULE_GUN_FROM")+")");
									constraints.gridx = 1;
									constraints.gridy = 0;
									xPanel.add(fromXLabel, constraints);
								}
								{
									lowXSlider = new JSlider();
									// Set before the listener is attached, so this start value
									// does not trigger a sync.
									lowXSlider.setValue(0);
									lowXSlider.addChangeListener(new ChangeListener() {
										public void stateChanged(ChangeEvent evt) {
											xSliderStateChanged(evt) ;
										}
									});
									constraints.gridx = 2;
									constraints.gridy = 0;
									constraints.fill = GridBagConstraints.HORIZONTAL;
									constraints.weightx = 0.9 ;
									xPanel.add(lowXSlider, constraints);
									// Fill and weight are reset after the slider so that only the
									// slider column stretches when the panel widens.
									constraints.fill = GridBagConstraints.NONE ;
									constraints.weightx = 0.0 ;
								}
								{
									xFromTextField = new JTextField(6);
									// Starts at 0; the constructor's sync overwrites it with a box
									// coordinate when a sample is present.
									xFromTextField.setText("0");
									// Both focus loss and Enter commit the typed value, so the
									// sliders follow the field whichever way the user leaves it.
									xFromTextField.addFocusListener(new FocusListener() {
										public void focusLost(FocusEvent evt) {
											xTextFieldChanged(xFromTextField) ;
										}
										public void focusGained(FocusEvent evt) {} 
									}) ;
									xFromTextField.addActionListener(new ActionListener() {
										public void actionPerformed(ActionEvent evt) {
											xTextFieldChanged(xFromTextField) ;
										}
									});
									constraints.gridx = 3;
									constraints.gridy = 0;
									xPanel.add(xFromTextField, constraints);
								}
								{
									angs1Label = new JLabel();
									angs1Label.setText("[Å]");
									constraints.gridx = 4;
									constraints.gridy = 0;
									xPanel.add(angs1Label, constraints);
								}
								{
									toXLabel = new JLabel();
									toXLabel.setText("("+ResourceManager.getString("MOLECULE_GUN_TO")+")");
									constraints.gridx = 1;
									constraints.gridy = 1;
									xPanel.add(toXLabel, constraints);
								}
								{
									highXSlider = new JSlider();
									highXSlider.setValue(100);
									highXSlider.addChangeListener(new ChangeListener() {
										public void stateChanged(ChangeEvent evt) {
											xSliderStateChanged(evt) ;
										}
									});
									constraints.gridx = 2;
									constraints.gridy = 1;
									constraints.fill = GridBagConstraints.HORIZONTAL;
									constraints.weightx = 0.9 ;
									xPanel.add(highXSlider, constraints);
									constraints.fill = GridBagConstraints.NONE ;
									constraints.weightx = 0.0 ;
								}
								{
									xToTextField = new JTextField(6);
									xToTextField.setText("0");
									xToTextField.addFocusListener(new FocusListener() {
										public void focusLost(FocusEvent evt) {
											xTextFieldChanged(xToTextField) ;
										}
										public void focusGained(FocusEvent evt) {} 
									}) ;
									xToTextField.addActionListener(new ActionListener() {
										public void actionPerformed(ActionEvent evt) {
											xTextFieldChanged(xToTextField) ;
										}
									});
									constraints.gridx = 3;
									constraints.gridy = 1;
									xPanel.add(xToTextField, constraints);
								}
								{
									angs2Label = new JLabel();
									angs2Label.setText("[Å]");
									constraints.gridx = 4;
									constraints.gridy = 1;
									xPanel.add(angs2Label, constraints);
								}
								generatorPanel.add(xPanel, generatorConstraints) ;
							}
							{
								final JPanel yPanel = new JPanel(new GridBagLayout()) ;
								yLabel = new JLabel();
								yLabel.setText("Y:");
								GridBagConstraints constraints = new GridBagConstraints() ;
								constraints.insets = regularInsets ;
								constraints.gridx = 0;
								constraints.gridy = 0;
								constraints.gridheight = 2 ;
								yPanel.add(yLabel, constraints);
								constraints.gridheight = 1 ;
								{
									fromYLabel = new JLabel();
									fromYLabel.setText("("+ResourceManager.getString("MOLECULE_GUN_FROM")+")");
									constraints.gridx = 1;
									constraints.gridy = 0;
									yPanel.add(fromYLabel, constraints);
								}
								{
									lowYSlider = new JSlider();
									lowYSlider.setValue(0);
									lowYSlider.addChangeListener(new ChangeListener() {
										public void stateChanged(ChangeEvent evt) {
											ySliderStateChanged(evt) ;
										}
									});
									constraints.gridx = 2;
									constraints.gridy = 0;
									constraints.fill = GridBagConstraints.HORIZONTAL;
									constraints.weightx = 0.9 ;
									yPanel.add(lowYSlider, constraints);
									constraints.fill = GridBagConstraints.NONE ;
									constraints.weightx = 0.0 ;
								}
								{
									yFromTextField = new JTextField(6);
									yFromTextField.setText("0");
									yFromTextField.addFocusListener(new FocusListener() {
										public void focusLost(FocusEvent evt) {
											yTextFieldChanged(yFromTextField) ;
										}
										public void focusGained(FocusEvent evt) {} 
									}) ;
									yFromTextField.addActionListener(new ActionListener() {
										public void actionPerformed(ActionEvent evt) {
											yTextFieldChanged(yFromTextField) ;
										}
									});
									constraints.gridx = 3;
									constraints.gridy = 0;
									yPanel.add(yFromTextField, constraints);
								}
								{
									angs3Label = new JLabel();
									angs3Label.setText("[Å]");
									constraints.gridx = 4;
									constraints.gridy = 0;
									yPanel.add(angs3Label, constraints);
								}
								{
									toYLabel = new JLabel();
									toYLabel.setText("("+ResourceManager.getString("MOLECULE_GUN_TO") +")");
									constraints.gridx = 1;
									constraints.gridy = 1;
									yPanel.add(toYLabel, constraints);
								}
								{
									highYSlider = new JSlider();
									highYSlider.setValue(100);
									highYSlider.addChangeListener(new ChangeListener() {
										public void stateChanged(ChangeEvent evt) {
											ySliderStateChanged(evt) ;
										}
									});
									constraints.gridx = 2;
									constraints.gridy = 1;
									constraints.fill = GridBagConstraints.HORIZONTAL;
									constraints.weightx = 0.9 ;
									yPanel.add(highYSlider, constraints);
									constraints.fill = GridBagConstraints.NONE ;
									constraints.weightx = 0.0 ;
								}
								{
									yToTextField = new JTextField(6);
									yToTextField.setText("0");
									yToTextField.addFocusListener(new FocusListener() {
										public void focusLost(FocusEvent evt) {
											yTextFieldChanged(yToTextField) ;
										}
										public void focusGained(FocusEvent evt) {} 
									}) ;
									yToTextField.addActionListener(new ActionListener() {
										public void actionPerformed(ActionEvent evt) {
											yTextFieldChanged(yToTextField) ;
										}
									});
									constraints.gridx = 3;
									constraints.gridy = 1;
									yPanel.add(yToTextField, constraints);
								}
								{
									angs4Label = new JLabel();
									angs4Label.setText("[Å]");
									constraints.gridx = 4;
									constraints.gridy = 1;
									yPanel.add(angs4Label, constraints);
								}
								generatorPanel.add(yPanel, generatorConstraints) ;
							}
							{
								final JPanel zPanel = new JPanel() ;
								zLabel = new JLabel();
								zLabel.setText(ResourceManager.getString("MOLECULE_GUN_DISTANCE_FROM_CELL")+":");
								zPanel.add(zLabel);
								zTextField = new JTextField(6);
								zTextField.setText("0");
								zPanel.add(zTextField);
								generatorPanel.add(zPanel, generatorConstraints) ;
							}
						}
					}
					final JPanel okCancelPanel = new JPanel(); 
					{
						{
							JPanel panel = new JPanel(new GridLayout(2, 1, 10, 10)) ;
							{
								okButton = new JButton();
								okButton.setText(ResourceManager.getString("OK_BUTTON"));
								okButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										if (verifyInput()) {
											MoleculeGun gun = buildGun() ;
											((MoleculeGunPart) cs.getSamplePart(DataDictionary.MOLECULEGUNID)).setGun(gun) ;
											cs.setIsModified(true) ;
											// Cleared before hiding, so a caller blocked on the
											// modal dialog sees isCancelled() as false.
											cancelled = false ;
											setVisible(false);
											// The caches are flagged and the molecules moved to
											// the new gun's slots before the owner window
											// repaints.
											cs.setNeedsNewVerticesAndVisibleCaches(true) ;
											adjustGunMoleculesLocation(gun) ;
											ownerWindow.repaint() ;
										}
									}
								});
								panel.add(okButton);
							}
							{
								cancelButton = new JButton();
								cancelButton.setText(ResourceManager.getString("MOLECULE_GUN_CANCEL_BUTTON"));
								cancelButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										// Cancel only hides the dialog. It does not undo a default
										// gun the constructor may have stored, nor list removals,
										// which delete from the sample at once.
										cancelled = true ;
										setVisible(false);
									}
								});
								panel.add(cancelButton);
							}
							{
								okCancelPanel.add(panel) ;
							}
						}
					}
					GridBagConstraints c = new GridBagConstraints() ;
					c.gridx = 0 ;
					c.gridy = 0 ;
					c.insets = regularInsets ;
					add(componentsPanel, c) ;
					c.gridx = 1 ;
					c.gridy = 0 ;
					// The wide left inset separates the OK/Cancel column from the components
					// panel.
					c.insets = new Insets(5, 50, 5, 5) ;
					c.anchor = GridBagConstraints.LINE_END;
					add(okCancelPanel, c) ;
					c.gridx = 0 ;
					c.gridy = 1 ;
					c.insets = regularInsets ;
					c.anchor = GridBagConstraints.CENTER ;
					c.fill = GridBagConstraints.HORIZONTAL ;
					// Spans both columns so the generator panel sits under both the list and the
					// OK/Cancel buttons.
					c.gridwidth = 2 ;
					add(generatorPanel, c) ;
				} 
			}
			pack() ;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	private void xSliderStateChanged(ChangeEvent evt) {
		// A null event means a sync from the stored gun, which is the constructor path; a real
		// event means a slider value changed.
		if (evt == null) {
			if (cs == null) {return ;}
			MoleculeGunPart gunPart = (MoleculeGunPart) cs.getOrMakeSamplePart(DataDictionary.MOLECULEGUNID) ;
			MDBox box = cs.getMDBoxPart().getBox() ;
			double[] boxOriginCart = box.getOrigin(true);
			MoleculeGun gun = gunPart.getGun() ;
			if (gun == null) {
				// With no stored gun, the default one covers the box's full X and Y extent and
				// sits on its top face. For example, origin (0,0,0) and edges 40, 30, 20 give X
				// 0–40, Y 0–30 and z 20.
				gun = new MoleculeGun(
					new Range(boxOriginCart[0], boxOriginCart[0]+box.getA()), 
					new Range(boxOriginCart[1], boxOriginCart[1]+box.getB()), 
						boxOriginCart[2]+box.getC()) ;
				gunPart.setGun(gun) ;
			}
			// Adjust X sliders
			int  lowX = (int) Math.round(((gun.getX().getLowLimit()-boxOriginCart[0])/box.getA()*100)) ;
			// This setValue fires the listener, which returns at the focus check because no slider
			// holds focus during this sync.
			lowXSlider.setValue(lowX) ;
			int  highX = (int) Math.round(((gun.getX().getHighLimit()-boxOriginCart[0])/box.getA()*100)) ;
			highXSlider.setValue(highX) ;
			// Adjust Z
			zTextField.setText(formatter.format(
					gun.getZ()-boxOriginCart[2]-box.getC())) ;
		} else {
			// Should we change other slider
			if (!lowXSlider.isFocusOwner() && !highXSlider.isFocusOwner()) {return ;}
			// Pushes the partner slider so low never exceeds high: dragging low to 70 while high
			// is 60 sets high to 70. The nested event from that setValue leaves low unchanged, so
			// it does not cascade.
			if (evt.getSource() == lowXSlider) {
				// move other up
				highXSlider.setValue(Math.max(highXSlider.getValue(), lowXSlider.getValue())) ;
			} else if (evt.getSource() == highXSlider) {
				// Move other down 
				lowXSlider.setValue(Math.min(lowXSlider.getValue(), highXSlider.getValue())) ;				
			}
		}
		// Both paths end by rewriting the X text fields from the slider values.
		if (cs == null) {return ;}
		// Adjust Text components
		MDBox box = cs.getMDBoxPart().getBox() ;
		double[] boxOriginCart = box.getOrigin(true);
		// Converts the per cent back to a coordinate: origin 0, A 40 and slider 25 give 10, shown
		// as "10".
		double lowX = 
			boxOriginCart[0]+(box.getA()*lowXSlider.getValue()/100) ;
		xFromTextField.setText(formatter.format(lowX)) ;
		double highX = 
			boxOriginCart[0]+(box.getA()*highXSlider.getValue()/100) ;
		xToTextField.setText(formatter.format(highX)) ;
	}
	
	private void ySliderStateChanged(ChangeEvent evt) {
		// Mirrors the X version for edge B. Here a missing gun is neither created nor read, and
		// the Z field is left alone, which is why the constructor calls this after the X sync.
		if (evt == null) {
			if (cs == null) {return ;}
			MoleculeGunPart gunPart = (MoleculeGunPart) cs.getOrMakeSamplePart(DataDictionary.MOLECULEGUNID) ;
			MDBox box = cs.getMDBoxPart().getBox() ;
			double[] boxOriginCart = box.getOrigin(true);
			MoleculeGun gun = gunPart.getGun() ;
			if (gun != null) {
				// Adjust Y sliders
				int  lowY = (int) Math.round(((gun.getY().getLowLimit()-boxOriginCart[1])/box.getB()*100)) ;
				lowYSlider.setValue(lowY) ;
				int  highY = (int) Math.round(((gun.getY().getHighLimit()-boxOriginCart[1])/box.getB()*100)) ;
				highYSlider.setValue(highY) ;
			}
		} else {
			// Should we change other slider
			if (!lowYSlider.isFocusOwner() && !highYSlider.isFocusOwner()) {return ;}
			if (evt.getSource() == lowYSlider) {
				// move other up
				highYSlider.setValue(Math.max(highYSlider.getValue(), lowYSlider.getValue())) ;
			} else if (evt.getSource() == highYSlider) {
				// Move other down 
				lowYSlider.setValue(Math.min(lowYSlider.getValue(), highYSlider.getValue())) ;				
			}
		}
		if (cs == null) {return ;}
		// Adjust Text components
		MDBox box = cs.getMDBoxPart().getBox() ;
		double[] boxOriginCart = box.getOrigin(true);
		double lowY = 
			boxOriginCart[1]+(box.getB()*lowYSlider.getValue()/100) ;
		yFromTextField.setText(formatter.format(lowY)) ;
		double highY = 
			boxOriginCart[1]+(box.getB()*highYSlider.getValue()/100) ;
		yToTextField.setText(formatter.format(highY)) ;
	}
	
	/**
	 * Requires a sample with a stored gun, which the constructor's X initialisation provides. The
	 * entered X value is clamped against the box edge A and converted to a slider per
	 * cent.
	 */
	private void xTextFieldChanged(JTextField textField) {
		MoleculeGunPart gunPart = (MoleculeGunPart) cs.getOrMakeSamplePart(DataDictionary.MOLECULEGUNID) ;
		MDBox box = cs.getMDBoxPart().getBox() ;
		double[] boxOriginCart = box.getOrigin(true);
		MoleculeGun gun = gunPart.getGun() ;
		double min = boxOriginCart[0] ;
		double max = boxOriginCart[0]+box.getA() ;
		try {
			// NumberFormat.parse reads the leading numeric part, so "12abc" gives 12. Text that
			// does not start with a number throws ParseException, which is printed, and the
			// sliders stay as they were.
			double xTextField = formatter.parse(textField.getText()).doubleValue() ;
			if (textField.equals(xFromTextField)) {
				// The lower bound is the box origin, not the
				// current slider value.
				if (xTextField < min) {
					xTextField = min ;
					xFromTextField.setText(formatter.format(xTextField)) ;
				}
				// The cast truncates rather than rounds: origin 0, A 40 and a typed 10.3 give
				// 25.75, so the slider goes to 25 while this code leaves the field's text
				// unchanged.
				int lowX = (int)(((xTextField-boxOriginCart[0])/box.getA())*100) ;
				// A from value above the to slider collapses onto it, and the field copies the to
				// text so both show the same coordinate.
				if (lowX > highXSlider.getValue()) {
					lowX = highXSlider.getValue() ;
					xFromTextField.setText(xToTextField.getText()) ;
				}
				lowXSlider.setValue(lowX) ;
			} else if (textField.equals(xToTextField)) {
				// Only the far box face is checked here; a to value below the origin gives a per
				// cent below the low slider and is caught by the next check.
				if (xTextField > max) {
					xTextField = max ;
					xToTextField.setText(formatter.format(xTextField)) ;
				}
				int highX = (int)(((xTextField-boxOriginCart[0])/box.getA())*100) ;
				if (highX < lowXSlider.getValue()) {
					highX = lowXSlider.getValue() ;
					xToTextField.setText(xFromTextField.getText()) ;
				}
				highXSlider.setValue(highX) ;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as xTextFieldChanged, applied to the Y fields, edge B and the origin's y
	 * component.
	 */
	private void yTextFieldChanged(JTextField textField) {
		MoleculeGunPart gunPart = (MoleculeGunPart) cs.getOrMakeSamplePart(DataDictionary.MOLECULEGUNID) ;
		MDBox box = cs.getMDBoxPart().getBox() ;
		double[] boxOriginCart = box.getOrigin(true);
		MoleculeGun gun = gunPart.getGun() ;
		double min = boxOriginCart[1] ;
		double max = boxOriginCart[1]+box.getB() ;
		try {
			double yTextField = formatter.parse(textField.getText()).doubleValue() ;
			if (textField.equals(yFromTextField)) {
				if (yTextField < min) {
					yTextField = min ;
					yFromTextField.setText(formatter.format(yTextField)) ;
				}
				int lowY = (int)(((yTextField-boxOriginCart[1])/box.getB())*100) ;
				if (lowY > highYSlider.getValue()) {
					lowY = highYSlider.getValue() ;
					yFromTextField.setText(yToTextField.getText()) ;
				}
				lowYSlider.setValue(lowY) ;
			} else if (textField.equals(yToTextField)) {
				if (yTextField > max) {
					yTextField = max ;
					yToTextField.setText(formatter.format(yTextField)) ;
				}
				int highY = (int)(((yTextField-boxOriginCart[1])/box.getB())*100) ;
				if (highY < lowYSlider.getValue()) {
					highY = lowYSlider.getValue() ;
					yToTextField.setText(yFromTextField.getText()) ;
				}
				highYSlider.setValue(highY) ;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private boolean verifyInput() {
		// TBD
		return true  ;
	}
	
	/**
	 * Creates the model once. Later changes go through refreshComponentListModel, which refills
	 * this same instance, so the JList keeps its model.
	 */
	private ListModel<String> getComponentsListModel() {
		componentsListModel = new DefaultComboBoxModel<String>() ;
		refreshComponentListModel() ;
		return componentsListModel ;
	}

	private void refreshComponentListModel() {
		componentsListModel.removeAllElements() ;
		Supergroups sgTable = cs.getSupergroups() ;
		// Get list of molecules
		sgRefs = sgTable.getGunMoleculeSupergroups() ;
		for (PartRef sgRef : sgRefs) {
			componentsListModel.addElement(sgTable.getName(sgRef)) ;
		}
	}

	private void removeSelectedComponent() {
		// Clears the temporary flag across the sample first, so deleteSelectedObjects removes only
		// the atoms and supergroup flagged below.
		cs.clearAllSelectionFlag(SelFlag.TSELECT2) ;
		// Get list of selected supergroup ref
		int selectedIndex = componentsList.getSelectedIndex() ;
		if (selectedIndex < 0) {return ;}
		PartRef sgRef = sgRefs[selectedIndex] ;
		// Flag Groups
		Atoms atomTable = cs.getAtomsTable() ;
		Supergroups sgTable = cs.getSupergroups() ;
		// Every atom of every member group is flagged, then the supergroup itself, so a single
		// delete call removes the whole molecule.
		for (PartRef groupRef : sgTable.getMembers(sgRef)) {
			for (PartRef atomRef : cs.getGroups().getGroupAtoms(groupRef)) {
				atomTable.getDFlagProperty().setSelectionFlag(atomRef, SelFlag.TSELECT2) ;
			}
		}
		// Flag supergroup
		sgTable.getDFlagProperty().setSelectionFlag(sgRef, SelFlag.TSELECT2) ;
		// Remove flagged
		cs.deleteSelectedObjects(SelFlag.TSELECT2) ;
	}
	
	private void removeAllComponents() {
		Supergroups sgTable = cs.getSupergroups() ;
		cs.clearAllSelectionFlag(SelFlag.TSELECT2) ;
		// Walks the list as last refreshed, flagging and deleting one supergroup per pass; the
		// caller refreshes the list afterwards.
		for (int i=0;i<componentsListModel.getSize();i++) {
			PartRef sgRef = sgRefs[i] ;
			// Flag Groups
			Atoms atomTable = cs.getAtomsTable() ;
			for (PartRef groupRef : sgTable.getMembers(sgRef)) {
				for (PartRef atomRef : cs.getGroups().getGroupAtoms(groupRef)) {
					atomTable.getDFlagProperty().setSelectionFlag(atomRef, SelFlag.TSELECT2) ;
				}
			}
			// Flag supergroup
			sgTable.getDFlagProperty().setSelectionFlag(sgRef, SelFlag.TSELECT2) ;
			// Remove flagged
			cs.deleteSelectedObjects(SelFlag.TSELECT2) ;
		}
	}
	
	private MoleculeGun buildGun() {
		// Ranges come from the text fields, not the sliders, so a typed 10.3 is used as entered
		// rather than the slider's 25 per cent.
		double lowX = Util.parseDouble(xFromTextField.getText()) ;
		double highX = Util.parseDouble(xToTextField.getText()) ;
		double lowY = Util.parseDouble(yFromTextField.getText()) ;
		double highY = Util.parseDouble(yToTextField.getText()) ;
		double z = Util.parseDouble(zTextField.getText()) ;
		MDBox box = cs.getMDBoxPart().getBox() ;
		double[] boxOriginCart = box.getOrigin(true) ;
		// Converts the displayed distance back to an absolute height: 5 with origin z 0 and C 20
		// gives 25.
		return new MoleculeGun(new Range(lowX, highX), new Range(lowY, highY), 
				z+boxOriginCart[2]+box.getC()) ;
	}
	
	/**
	 * Loop all molecules and adjust location according to gun parameters
	 */
	private void adjustGunMoleculesLocation(MoleculeGun gun) {
		MDBox box = cs.getMDBox() ;
		// Counts only gun molecules, so the n-th one found in supergroup table order gets slot n
		// from GunMoleculeToolbox.
		int gunMolCounter = 0 ;
		Supergroups sgTable = cs.getSupergroups() ;
		for (int i=0;i<sgTable.size();i++) {
			final PartRef sgRef = sgTable.getPartRef(i) ;
			// Supergroups for which this lookup returns null are skipped and do not advance the
			// counter.
			PartRef gunMolInfoRef = cs.getConnectorsTable().
					getOnlyConnectedObjectOfType(sgRef, DataDictionary.GUNMOLECULEINFOID) ;
			if (gunMolInfoRef != null) {
				double[] newLocation = 
					GunMoleculeToolbox.getGunMoleculeLocation(box, gun, gunMolCounter++) ;
				// Move molecule to that position
				final PartRef[] groupRefs = sgTable.getMembers(sgRef) ;
				// The molecule's reference point is the mean of its groups' centers of mass,
				// taken before any atom moves, so every atom of the molecule gets the same shift.
				double[] location = new double[3] ;
				// Each group's center counts equally, whatever its mass. Centers (0,0,0) and
				// (2,0,0) give (1,0,0), and a target of (5,5,5) then shifts every atom by (4,5,5).
				for (final PartRef groupRef : groupRefs) {
					double[] groupCenter = cs.getGroups().getCenterOfMass(groupRef);
					for (int k=0;k<3;k++) {location[k] += groupCenter[k]/groupRefs.length ;}
				}
				// Translate groups
				for (final PartRef groupRef : groupRefs) {
					for (PartRef atomRef : cs.getGroups().getGroupAtoms(groupRef)) {
						// Shifts the whole molecule so its reference point lands on the new
						// location, keeping the groups' relative positions.
						cs.getAtomsTable().moveAtom(atomRef, 
								newLocation[0]-location[0], 
								newLocation[1]-location[1], newLocation[2]-location[2]);
					}
				}
			}
		}
	}
}
