package com.welvitix.workspace.md.visualization;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ColorLegend;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * The base class for dialogs that correspond to properties that results in atom/molecule
 * coloring.
 * 
 *
 */
public abstract class PropertiesVisualizationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The reference to the list of supergroups.
	 */
	protected PartRefList sgRefs;

	/**
	 * The chemical sample.
	 */
	protected ChemicalSample cs;

	/**
	 * The view associated with the dialog.
	 */
	protected PartRef windowView;

	/**
	 * The legend.
	 */
	protected ColorLegend legend;
	
	/**
	 * The panel for atoms/molecules list.
	 */
	private JPanel atomsMoleculesPanel;
	
	/**
	 * The scroll pane for atoms/molecules list.
	 */
	private JScrollPane atomsMoleculesScrollPane;

	/**
	 * The list of atoms/molecules.
	 */
	protected JList atomsMoleculesList;

	/**
	 * The atoms/molecules list model.
	 */
	protected DefaultComboBoxModel atomsMoleculesListModel;

	/**
	 * The "clear all" button.
	 */
	private JButton clearAllButton;

	/**
	 * The "coloring" button.
	 */
	private JButton coloringButton;

	/**
	 * The "close" button.
	 */
	private JButton closeButton;

	/**
	 * The "apply" button.
	 */
	private JButton applyButton;


	/**
	 * Name of the dialog.
	 */
	private String name;
	
	
	/**
	 * Constructor.
	 * 
	 * @param frame
	 *          The frame.
	 * @param cs
	 *          The chemical sample.
	 * @param windowView
	 *          The view associated with the dialog.
	 * @param name
	 *          The name of the dialog.
	 */
	public PropertiesVisualizationDialog(JFrame frame,final ChemicalSample cs, final PartRef windowView, final  String name) {
		super(frame);
		
		this.name = name;
		this.cs = cs;
		this.windowView = windowView;
		
		initGUI();

		if (frame != null)
			setLocationRelativeTo(frame);
	}
	
	/**
   * Initialize the dialog.
   */
  private void initGUI() {
  	try {
 			setTitle(name);
 			
 			JPanel mainPanel = new JPanel(new BorderLayout());
 			mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
 			mainPanel.setMinimumSize(new Dimension(200,200));
 			
 			atomsMoleculesPanel = new JPanel(new GridBagLayout());
 			atomsMoleculesPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("ATOMS_MOLECULES_LIST")));
 			atomsMoleculesPanel.setName("atomsMoleculesPanel");
 			
 			atomsMoleculesScrollPane = new JScrollPane();
 			atomsMoleculesList = new JList<>();
 			atomsMoleculesScrollPane.setViewportView(atomsMoleculesList);
 			atomsMoleculesList.setModel(getAtomsMoleculesListModel());
 			selectAllSupergroups();
 			
 			GridBagConstraints c = new GridBagConstraints();
 			c.insets = new Insets(10,10,10,10);
 			
 			c.fill = GridBagConstraints.BOTH;
 			c.weightx = 1.0;
 			c.weighty = 1.0;
 			
 			atomsMoleculesPanel.add(atomsMoleculesScrollPane, c);

 			mainPanel.add(atomsMoleculesPanel, BorderLayout.CENTER);
 			
 			getContentPane().add(mainPanel, BorderLayout.CENTER);

 			JPanel buttonPanel = new JPanel();
 			buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,0,10,10));
 			
 			JPanel buttons = new JPanel(new GridLayout(4,1,10,10));

 			buttons.add(getColoringButton());
 			buttons.add(getApplyButton());
 			buttons.add(getClearAllButton());
 			buttons.add(getCloseButton());
 			
 			buttonPanel.add(buttons);
 		
 			getContentPane().add(buttonPanel, BorderLayout.EAST);
 			
 			setSize(350,250);
    }
  	
  	catch (Exception e) {
  		e.printStackTrace();
  	}
  }
	
	  /**
	   * @return The atoms/molecules list model.
	   */
	  private ListModel getAtomsMoleculesListModel() {
	  	atomsMoleculesListModel = null;
	  	atomsMoleculesListModel = new DefaultComboBoxModel<>();

	  	Supergroups sgTable = cs.getSupergroups();
	  	sgRefs = sgTable.getAllSupergroups();

	  	for (PartRef sgRef : sgRefs)
	  		atomsMoleculesListModel.addElement(sgTable.getName(sgRef));
	  	
	  	return atomsMoleculesListModel;
	  }
	  
	  /**
	   * @return The "apply" button.
	   */
	  private JButton getApplyButton() {
	  	if(applyButton == null) {
	  		applyButton = new JButton();

	  		applyButton.setText(ResourceManager.getString("APPLY_BUTTON"));
	  		applyButton.addActionListener(new ActionListener() {
	  			public void actionPerformed(ActionEvent e) {
	  				applyButtonActionPerformed();
	  			}
	  		});
	  	}
	  	
	  	return applyButton;
	  }

	  /**
	   * @return The "coloring" button.
	   */
	  private JButton getColoringButton() {
	  	if(coloringButton == null) {
	  		coloringButton = new JButton();
	  		coloringButton.setText(ResourceManager.getString("COLORING_BUTTON"));
	  		coloringButton.addActionListener(new ActionListener() {
	  			public void actionPerformed(ActionEvent evt) {
	  				coloringButtonActionPerformed();
	  			}
	  		});
	  	}
	  	
	  	return coloringButton;
	  }

	  /**
	   * @return The "close" button.
	   */
	  private JButton getCloseButton() {
	  	if(closeButton == null) {
	  		closeButton = new JButton();
	  		closeButton.setText(ResourceManager.getString("CLOSE_BUTTON"));
	  		closeButton.setSize(91, 23);
	  		closeButton.addActionListener(new ActionListener() {
	  			public void actionPerformed(ActionEvent evt) {
						setVisible(false);
	  			}
	  		});
	  	}
	  	
	  	return closeButton;
	  }
	  
	  /**
	   * @return The "clear all" button.
	   */
	  private JButton getClearAllButton() {
	  	if(clearAllButton == null) {
	  		clearAllButton = new JButton();
	  		
	  		clearAllButton.setText(ResourceManager.getString("CLEAR_ALL"));
	  		clearAllButton.addActionListener(new ActionListener() {
	  			public void actionPerformed(ActionEvent evt) {
						clearAllActionPerformed();
	  			}
	  		});
	  	}
	  	
	  	return clearAllButton;
	  }
	  
	  /**
	   * The apply button was pressed.
	   */
	  public abstract void applyButtonActionPerformed();
	  
	  /**
	   * The coloring button was pressed.
	   */
	  public abstract void coloringButtonActionPerformed();

	  /**
	   * The clear all button was pressed.
	   */
	  public abstract void clearAllActionPerformed();

	  /**
	   * Selects all supergroups.
	   */
	  private void selectAllSupergroups() {
	  	atomsMoleculesList.addSelectionInterval(0,atomsMoleculesListModel.getSize() - 1);
	  }
}
