/*
 * Lets the user pick a target density and a cubic cell edge length, shows how many copies of the
 * current sample would fill that cell, and on OK replaces the sample with that many randomly
 * rotated copies of each of its groups, packed into a periodic cubic box. Every key release in
 * either text field recomputes the count through getCount. okAction calls getCount again, so the
 * count shown and the count built come from the same inputs. okAction sets the new box, lays out
 * face-centred-cubic sites, gives each copied group a random free site, regroups the atoms and
 * then deletes the original groups.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.EulerAngles;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.jfreeproxy.Util;
import com.welvitix.math.Matrix3D;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog for creating a periodic MD cell from the current model (i.e. tiling it)
 * 
 */
public class CreatePeriodicCellDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 7346984126491239351L;
	private ChemicalSample cs;
    /**
     * Starts true, so closing the window by any route other than a successful OK reads as
     * cancelled to the caller.
     */
    private boolean isCancelled = true;
    private NumberFormat formatter;
    private JPanel buttonGridPanel;
    private JLabel unitLabel;
    private JButton okButton;
    private JButton cancelButton;
    private JTextField densityTextField;
    private JTextField edgeTextField;
    private JLabel countLabel;

     /**
      * The UI is built before OK is made the default button, because okButton only exists once
      * initGUI has run; the dialog is then centred over the given frame.
      */
     public CreatePeriodicCellDialog(JFrame frame, ChemicalSample cs) {
        super(frame);
        this.cs = cs;
        
        formatter = NumberFormat.getNumberInstance(Locale.US);
        formatter.setGroupingUsed(false);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(3);
        formatter.setRoundingMode(RoundingMode.FLOOR);
        
        initGUI();
        getRootPane().setDefaultButton(okButton);
        this.setLocationRelativeTo(frame);
    }

    public boolean isCancelled() {
    	return isCancelled;
    }

    private void initGUI() {
      	String titleString = ResourceManager.getString("CREATE_MD_BOX");
      	String unitString = "[" + ResourceManager.getString("CREATE_MD_BOX_GCM3") + "]";
      	String okString = ResourceManager.getString("OK_BUTTON");
      	String cancelString = ResourceManager.getString("CANCEL_BUTTON");

      	setTitle(titleString);
        GridBagLayout thisLayout = new GridBagLayout();
        getContentPane().setLayout(thisLayout);
        setModal(true);
        
        JLabel introLabel = new JLabel();
        introLabel.setText(ResourceManager.getString("CREATE_MD_BOX_INTRO"));
        getContentPane().add(introLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));

        // Controls to enter the desired density
        
        JPanel densityPanel = new JPanel();
        FlowLayout newDensityPanelLayout = new FlowLayout();
        newDensityPanelLayout.setAlignment(FlowLayout.LEFT);
        densityPanel.setLayout(newDensityPanelLayout);
        JLabel densityLabel = new JLabel();
        densityPanel.add(densityLabel);
        densityLabel.setText(ResourceManager.getString("CREATE_MD_BOX_DENS"));
        densityTextField = new JTextField();
        densityPanel.add(densityTextField);
        densityTextField.setText("1");
        densityTextField.setColumns(6);
        // The count follows key releases only, so text changed without a key event, such as a
        // mouse paste, leaves the label stale until the next keystroke.
        densityTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateCount();
            }
        });
        unitLabel = new JLabel();
        densityPanel.add(unitLabel);
        unitLabel.setText(unitString);
        getContentPane().add(densityPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        // Controls to enter the final Cell edge length
        JPanel edgeLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel edgeLabel = new JLabel();
        edgeLengthPanel.add(edgeLabel);
        edgeLabel.setText(ResourceManager.getString("CREATE_MD_BOX_EDGE"));
        edgeTextField = new JTextField();
        edgeLengthPanel.add(edgeTextField);
        edgeTextField.setText("10");
        edgeTextField.setColumns(6);
        edgeTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateCount();
            }
        });
        edgeLengthPanel.add(new JLabel("[" + new String(Character.toChars(0x212B)) + "]"));
        getContentPane().add(edgeLengthPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        // Resulting number of molecules

        JPanel molCountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel countPrefixLabel = new JLabel();
        molCountPanel.add(countPrefixLabel);
        // A sample with no bonds is labelled as an atom count rather than a molecule count; the
        // arithmetic behind the number is the same either way.
        if ( cs.getBondCount()>0 ) {
        	countPrefixLabel.setText(ResourceManager.getString("CREATE_MD_BOX_MOL_COUNT"));
        } else {
        	countPrefixLabel.setText(ResourceManager.getString("CREATE_MD_BOX_ATOM_COUNT"));
        }
        countLabel = new JLabel("???");
        molCountPanel.add(countLabel);
        getContentPane().add(molCountPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        // Lower buttons

        JPanel buttonPanel = new JPanel();
        FlowLayout buttonPanelLayout = new FlowLayout();
        buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonGridPanel = new JPanel();
        GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
        buttonGridPanelLayout.setHgap(5);
        buttonGridPanelLayout.setVgap(5);
        buttonGridPanelLayout.setColumns(2);
        buttonPanel.add(buttonGridPanel);
        buttonGridPanel.setLayout(buttonGridPanelLayout);
        okButton = new JButton();
        buttonGridPanel.add(okButton);
        okButton.setText(okString);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okAction();
            }
        });
        cancelButton = new JButton();
        buttonGridPanel.add(cancelButton);
        cancelButton.setText(cancelString);
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                isCancelled = true;
                dispose();
            }
        });

        getContentPane().add(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 5, 5), 0, 0));
        
        // Fills the count label once from the default inputs, density 1 and edge 10, before pack
        // sizes the dialog.
        updateCount();
        pack();
    }
    
    /**
     * Converts the target density into a whole number of copies of the sample. The cube's volume
     * times 1e-24 gives cm³, times the density gives grams, and times Avogadro's number gives
     * grams per mole; dividing by the sample's molecular weight and rounding gives the count.
     * Example: density 1 and edge 10 give 1000, then 1e-21 cm³, 1e-21 g and 602.2 g/mol; a sample
     * of 18 g/mol gives round(33.46) = 33. A NumberFormatException from either parse leaves the
     * result null.
     */
    private Integer getCount() {
    	Integer count = null;
    	try {
    		double density = Util.parseDouble(densityTextField.getText());
    		double edgeLength = Util.parseDouble(edgeTextField.getText());    		
    		MDBox futureBox = new MDBox(new double[3], true, edgeLength, edgeLength, edgeLength, 90, 90, 90);
    		double volume = futureBox.getVolume();
    		volume *= 1e-24; // cm^3
    		double requiredMass = density * volume;
    		requiredMass *= 6.022e23; // g/mol
    		double currentMass = cs.getMolecularWeight();
    		count = (int)Math.round(requiredMass / currentMass); 
    	} catch (NumberFormatException e) {
    	}
    	return count;
    }
    
    /**
     * The placeholder replaces any earlier number whenever getCount returns null, so an old count
     * is not left showing.
     */
    private void updateCount() {
    	Integer count = getCount();
    	if ( count!=null ) {
    		countLabel.setText(Integer.toString(count));
    	} else {
    		countLabel.setText("???");
    	}
    }

    /**
     * Nothing happens and the dialog stays open unless the count is positive; on success
     * isCancelled is set false.
     */
    private void okAction() {
    	Integer count = getCount();
  		if ( count!=null && count>0 ) {
  			// Create periodic cell with the specified edge length
  			double edgeLength = Util.parseDouble(edgeTextField.getText());  
  			MDBox futureBox = new MDBox(new double[3], true, edgeLength, edgeLength, edgeLength, 90, 90, 90);
  			cs.getMDBoxPart().setBox(futureBox);
  			
  			// Tile this chemical sample into the created cell
  			// Put all molecule centers at positions of the FCC structure

  			// 1. find how many copies we need
  			ArrayList<PartRef> sourceGroupRefs = new ArrayList<PartRef>();
  			// Each group of every supergroup is copied count times, so count sites are needed per
  			// group. The refs are saved before any copy exists, so the later deletion targets only
  			// these originals.
  			int totalLocations = 0;
  	    	for (int i=0; i<cs.getSupergroups().size(); i++) {
    			PartRef sgRef = cs.getSupergroups().getPartRef(i);
    			for (PartRef groupRef : cs.getSupergroups().getMembers(sgRef)) {
    				sourceGroupRefs.add(groupRef);
    				totalLocations += count;
    			}
    		}
  	    	
  	    	int sections = 1;
  	    	// Finds the smallest number of cells per edge whose four FCC sites per cell cover
  	    	// every copy. Example: 33 sites needed gives 4 at one cell and 32 at two, both too
  	    	// few, then 108 at three, so sections is 3.
  	    	while (4*sections*sections*sections<totalLocations) {
  	    		sections++;
  	    	}
  			// delta is the side of one FCC cell, in the same unit as the edge length.
  			final double delta = edgeLength / (double)sections;
  			
  			// 2. generate all possible locations
  			final double[][] szPos = new double[][]{
  					new double[]{0, 0, 0}, 
  					new double[]{0, 0.5, 0.5}, 
  					new double[]{0.5, 0, 0.5}, 
  					new double[]{0.5, 0.5, 0}
  			};
  			LinkedList<ThreeDoubles> locations = new LinkedList<>();
  			// Sites are kept in cell units, each a cell index plus one of the four offsets, giving
  			// exactly 4·sections³ sites, which is never fewer than totalLocations.
  			for (int kx=0; kx<sections; kx++) {
  				for (int ky=0; ky<sections; ky++) {
  					for (int kz=0; kz<sections; kz++) {
  						for (int ki=0; ki<szPos.length; ki++) {
  							locations.addLast(new ThreeDoubles(kx + szPos[ki][0], ky + szPos[ki][1], kz + szPos[ki][2]));
  						}
  					}
  				}
  			}
  			
  			// 3. remove random locations and place molecules
  	    	for (int k=0; k<count; k++) {
  	    		for (int i=0; i<cs.getSupergroups().size(); i++) {
  	    			PartRef sgRef = cs.getSupergroups().getPartRef(i);
  	    			for (PartRef groupRef : cs.getSupergroups().getMembers(sgRef)) {
  	    				// A random index is drawn and that entry is removed, so sites are taken
  	    				// without replacement and no two copies share one. remove(Object) finds
  	    				// this exact object because ThreeDoubles keeps identity equals.
  	    				ThreeDoubles loc = locations.get((int) Math.floor(Math.random() * locations.size()));
  	    				locations.remove(loc);

  	    				double[] originCart = futureBox.getOrigin(true);
  	    				// Converts the site to Cartesian coordinates from the box origin. The
  	    				// delta/4 shift keeps every site strictly inside the box, between delta/4
  	    				// and edge minus delta/4 from the origin. Example: edge 30 and three
  	    				// sections give delta 10, and site (1, 0.5, 0.5) lands at origin + (12.5,
  	    				// 7.5, 7.5).
  	    				double x = originCart[0] + loc.kx * delta + delta / 4, y = originCart[1] + loc.ky * delta + delta / 4, z = originCart[2] + loc.kz * delta + delta / 4;

  	    				// Each copy gets its own random orientation before being placed at its
  	    				// site.
  	    				Matrix3D rotationMatrix = EulerAngles.createRandomRotationMatrix();
  	    				cs.copyGroupInto(groupRef, cs, new double[]{x, y, z}, rotationMatrix, null);
  	    			}
  	    		}
  	    		
  	    	}
  			Groupper groupper = new Groupper(cs);
  			groupper.groupAtoms();

  	    	// Remove the source groups
  			cs.clearAllSelectionFlag(SelFlag.TSELECT1);
  			// TSELECT1 was cleared just before this loop, so only the atoms and bonds of the saved
  			// source groups carry it when deleteSelectedObjectsCore runs. Without that clear,
  			// flags left over from elsewhere would delete other objects as well.
  			for (PartRef groupRef : sourceGroupRefs) {
  				for (PartRef atomRef : cs.getGroups().getGroupAtoms(groupRef)) {
  					cs.getAtomsTable().getDFlagProperty().setSelectionFlag(atomRef, SelFlag.TSELECT1);
  				}
  				for (PartRef bondRef : cs.getGroups().getGroupBonds(groupRef)) {
  					cs.getBondsTable().getDFlagProperty().setSelectionFlag(bondRef, SelFlag.TSELECT1);
  				}
  			}
  			cs.deleteSelectedObjectsCore(SelFlag.TSELECT1);
  			isCancelled = false;
  			dispose();
		}
    }
    
    /**
     * Holds one site in cell units: the integer cell index plus the FCC offset along each axis.
     */
    private class ThreeDoubles {
    	private double kx, ky, kz;
    	public ThreeDoubles(double kx, double ky, double kz) {
    		this.kx = kx;
    		this.ky = ky;
    		this.kz = kz;
    	}
    }

}
