/*
 * Modal dialog that multiplies the sample's MD cell along its a, b and c axes and shows the result
 * live in the sample itself. The constructor records the molecule groups in the sample, each with
 * its connected supergroup, as the source set, and keeps the original box. Each spinner change
 * rebuilds the preview from that source. It deletes the molecule groups outside the set, enlarges
 * the box and copies the source molecules into every extra cell. It then refreshes the owner
 * window's view. OK and Cancel only set flags and dispose, so callers read isUndoNeeded or
 * isSubmitUndo afterwards to decide how to treat the edited sample.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.cellbuilder.template.MultiplyCellPanel;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits the caller's sample in place while open, so a cancelled session leaves preview molecules
 * behind until the caller undoes them.
 */
public class MultiplyMDCellDialog extends JDialog {

    /** Maximum allowed fraction of all available heap memory used for model building. */
	private static final double MAX_HEAP_USAGE = 0.45;
	
	private static final long serialVersionUID = -8812226371254039758L;
	
    private JButton buttonCancel;
    private JButton buttonOK;
    /**
     * Spinner models for the a, b and c multipliers, each ranging from 1 to MAX_CELLS_ALONG_AXIS
     * in steps of 1.
     */
    private SpinnerNumberModel cMultModel;
    private SpinnerNumberModel bMultModel;
    private SpinnerNumberModel aMultModel;
    private JLabel cSizeLabel;
    private JLabel bSizeLabel;
    private JLabel aSizeLabel;
    private JTextField cSizeTextField;
    private JTextField bSizeTextField;
    private JTextField aSizeTextField;
    private JPanel cellSizePanel;
    private JLabel cAxisLabel;
    private JLabel bMultLabel;
    private JLabel aMultLabel;
    private JPanel buttonGridPanel;
    private JPanel buttonPanel;
    private JSpinner cMultSpinner;
    private JSpinner bMultSpinner;
    private JSpinner aMultSpinner;
    private JPanel multPanel;

    /**
     * Upper bound for each multiplier. At 20 on all three axes the preview holds 20*20*20 = 8000
     * cells, 7999 of them copies.
     */
    private final static int MAX_CELLS_ALONG_AXIS = 20;

    private NumberFormat formatter;
    
	private ChemicalSample cs;
	private Workspace3DChildWindow ownerWindow;
	/**
	 * Maps each source molecule group to its supergroup, or to null when it has none. The key set
	 * decides which molecules survive each rebuild.
	 */
	private Map<PartRef, PartRef> sourceMolecules;
	/**
	 * Box read at construction. Every preview multiplies this box's lengths and offsets copies by
	 * its lattice, so factors never compound across spinner changes.
	 */
	private MDBox sourceBox;

    /**
     * Set by the first spinner change and never reset. It tells callers whether the sample was
     * touched at all.
     */
    private boolean isSpinnerChanged;
	private boolean isCancelled;
    private boolean isSubmitted;

    /**
     * Shows a MultiplyCellPanel in a plain frame, not this dialog.
     */
    public static void main(String[] args) {
    	JFrame frame = new JFrame();
		frame.getContentPane().add(new MultiplyCellPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

    /**
     * sourceBox and sourceMolecules must be set before initGUI, because initGUI formats the source
     * box lengths into the size fields.
     */
    public MultiplyMDCellDialog(JFrame frame, Workspace3DChildWindow ownerWindow, ChemicalSample cs) {
        super(frame);
        
        this.cs = cs;
        this.ownerWindow = ownerWindow;
        this.sourceBox = cs.getMDBox();
        extractSourceMolecules();
        
        // The US locale fixes '.' as the decimal separator. The digit limits show 10 as "10.0" and
        // 3.14159 as "3.142".
        this.formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMinimumFractionDigits(1);
        formatter.setMaximumFractionDigits(3);

        initGUI();
        
        if (frame != null) {
    		setLocationRelativeTo(frame);
    	}
        
        // Closing the window by its frame counts as a cancel, the same as the Cancel button.
        addWindowListener(new WindowAdapter() {
    		@Override
    		public void windowClosing(WindowEvent windowEvent) {
    			isCancelled = true;
    		}
    	});
    }

	/**
	 * Walks the group table by index and skips groups that are not molecules. Each molecule is
	 * paired with the single supergroup reached through the connectors table. Must run before any
	 * preview, since later rebuilds delete every molecule group missing from this map.
	 */
	private void extractSourceMolecules() {
		this.sourceMolecules = new HashMap<>();
		
		Groups groupTable = cs.getGroups();
		Connectors conn = cs.getConnectorsTable();
		
		for (int i = 0; i < groupTable.size(); ++i) {
			PartRef groupRef = groupTable.getPartRef(i);
			if (groupTable.getGroupType(groupRef) != GroupType.MOLECULE) {
				continue;
			}
			PartRef sgRef = conn.getOnlyConnectedObjectOfType(groupRef, 
					DataDictionary.SUPERGROUPID);
			sourceMolecules.put(groupRef, sgRef);
		}
	}
	
	/**
	 * True only when the sample was changed by a spinner and the dialog ended by Cancel or window
	 * close. An untouched sample needs no undo.
	 */
	public boolean isUndoNeeded() {
		return isSpinnerChanged && isCancelled;
	}
	
	/**
	 * True only when a spinner changed the sample and the user confirmed with OK.
	 */
	public boolean isSubmitUndo() {
		return isSpinnerChanged && isSubmitted;
	}

    private void initGUI() {

        String titleString = ResourceManager.getString("MULTIPLY_MD_CELL");

        String okString = ResourceManager.getString("OK_BUTTON");

        String cancelString = ResourceManager.getString("CANCEL_BUTTON");

        String numCellsString = ResourceManager.getString("MULT_CELL_NUM_CELLS");

        String aAxisString = ResourceManager.getString("MULT_CELL_A_AXIS") + ":";

        String bAxisString = ResourceManager.getString("MULT_CELL_B_AXIS") + ":";

        String cAxisString = ResourceManager.getString("MULT_CELL_C_AXIS") + ":";

        String cellDimString = ResourceManager.getString("MULT_CELL_CELL_DIM");

        GridBagLayout thisLayout = new GridBagLayout();
        getContentPane().setLayout(thisLayout);
        this.setTitle(titleString);

        // Being modal, the caller's setVisible(true) returns only after OK, Cancel or window close
        // disposes the dialog, so the flags are final by then.
        this.setModal(true);

       {
    	   multPanel = new JPanel();
    	   GridBagLayout multPanelLayout = new GridBagLayout();
    	   multPanel.setBorder(BorderFactory
				.createTitledBorder(numCellsString));
    	   multPanel.setLayout(multPanelLayout);
           {
        	   aMultLabel = new JLabel();
        	   aMultLabel.setText(aAxisString);
           }
           {
        	   // Starts at 1 so the first preview equals the source cell. The listener rebuilds
        	   // the whole preview on every value change, including each arrow click.
        	   aMultModel = new SpinnerNumberModel(1, 1, MAX_CELLS_ALONG_AXIS, 1);
        	   aMultSpinner = new JSpinner();
        	   aMultSpinner.setModel(aMultModel);
               aMultSpinner.addChangeListener(new ChangeListener() {
           		public void stateChanged(ChangeEvent evt) {
           			multSpinnerStateChanged(evt);
           		}
           	});
           }
           {
        	   bMultModel = new SpinnerNumberModel(1, 1, MAX_CELLS_ALONG_AXIS, 1 );
        	   bMultSpinner = new JSpinner();
        	   bMultSpinner.setModel(bMultModel);
               bMultSpinner.addChangeListener(new ChangeListener() {
           		public void stateChanged(ChangeEvent evt) {
           			multSpinnerStateChanged(evt);
           		}
           	});
           }
           {
        	   cMultModel = new SpinnerNumberModel(1, 1, MAX_CELLS_ALONG_AXIS, 1 );
        	   cMultSpinner = new JSpinner();
        	   // The multiplier grid puts labels in column 0 and spinners in column 1, with rows
        	   // 0, 1 and 2 for the a, b and c axes.
        	   multPanel.add(cMultSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        	   cMultSpinner.setModel(cMultModel);
               cMultSpinner.addChangeListener(new ChangeListener() {
           		public void stateChanged(ChangeEvent evt) {
           			multSpinnerStateChanged(evt);
           		}
           	});
           }
           {
        	   bMultLabel = new JLabel();
        	   bMultLabel.setText(bAxisString);
           }
           {
        	   cAxisLabel = new JLabel();
        	   multPanel.add(cAxisLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        	   multPanel.add(bMultSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        	   multPanel.add(bMultLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        	   multPanel.add(aMultSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        	   multPanel.add(aMultLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
               cAxisLabel.setText(cAxisString);
           }
           // Equal weights share spare space evenly. The small minimum sizes leave the real size
           // to the components.
           multPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
           multPanelLayout.rowHeights = new int[] {7, 7, 7};
           multPanelLayout.columnWeights = new double[] {0.1, 0.1};
           multPanelLayout.columnWidths = new int[] {7, 7};
       }
       {
    	   cellSizePanel = new JPanel();
           // Cell sizes go in column 0 and multipliers in column 1 of the top row. The buttons
           // take row 1 across both columns.
           getContentPane().add(cellSizePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 5), 0, 0));
       }
       {
    	   getContentPane().add(multPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 10, 10), 0, 0));
       }
       {
    	   buttonPanel = new JPanel();
           FlowLayout buttonPanelLayout = new FlowLayout();
           buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
           buttonPanel.setLayout(buttonPanelLayout);
           getContentPane().add(buttonPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
           buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 5));
           {
        	   buttonGridPanel = new JPanel();
        	   // With the row count fixed at 1, GridLayout ignores the column count and lays the
        	   // two buttons side by side, Cancel before OK.
        	   GridLayout buttonGridPanelLayout = new GridLayout(1,1);
               buttonGridPanelLayout.setHgap(10);
               buttonGridPanelLayout.setVgap(5);
               buttonGridPanelLayout.setColumns(1);
               buttonPanel.add(buttonGridPanel);
               buttonGridPanel.setLayout(buttonGridPanelLayout);
               {
            	   buttonCancel = new JButton();
                   buttonGridPanel.add(buttonCancel);
                   buttonCancel.setText(cancelString);
                   buttonCancel.addActionListener(new ActionListener() {
                       public void actionPerformed(ActionEvent evt) {
                       	// Only flags the cancel. The preview stays in the sample, and the caller
                       	// must undo it when isUndoNeeded reports true.
                       	isCancelled = true;
                       	dispose();
                       }
                   });
               }
               {
            	   buttonOK = new JButton();
                   buttonGridPanel.add(buttonOK);
                   buttonOK.setText(okString);
                   buttonOK.addActionListener(new ActionListener() {
                       public void actionPerformed(ActionEvent evt) {
                       	// Keeps the current preview as the result. No further rebuild happens
                       	// here.
                       	isSubmitted = true;
                       	dispose();
                       }
                   });
               }
           }
       }
       {
           GridBagLayout cellSizePanelLayout = new GridBagLayout();
           cellSizePanel.setBorder(BorderFactory.createTitledBorder(cellDimString));
           cellSizePanel.setLayout(cellSizePanelLayout);
           {
        	   aSizeTextField = new JTextField();
        	   // Read-only fields showing the source lengths. A successful preview overwrites them
        	   // with the enlarged box lengths.
        	   aSizeTextField.setText(formatter.format(sourceBox.getA()));
        	   aSizeTextField.setEditable(false);
        	   aSizeTextField.setEnabled(false);
           }
           {
        	   bSizeTextField = new JTextField();
        	   bSizeTextField.setText(formatter.format(sourceBox.getB()));
        	   bSizeTextField.setEditable(false);
        	   bSizeTextField.setEnabled(false);
           }
           {
        	   cSizeTextField = new JTextField();
        	   cellSizePanel.add(cSizeTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        	   cSizeTextField.setText(formatter.format(sourceBox.getC()));
               cSizeTextField.setEditable(false);
               cSizeTextField.setEnabled(false);
               cSizeTextField.setColumns(6);
           }
           {
        	   aSizeLabel = new JLabel();
        	   aSizeLabel.setText(aAxisString);
           }
           {
        	   bSizeLabel = new JLabel();
        	   bSizeLabel.setText(bAxisString);
           }
           {
        	   cSizeLabel = new JLabel();
        	   cellSizePanel.add(cSizeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        	   cellSizePanel.add(bSizeTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        	   bSizeTextField.setColumns(6);
        	   cellSizePanel.add(bSizeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        	   cellSizePanel.add(aSizeTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
               aSizeTextField.setColumns(6);
               cellSizePanel.add(aSizeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
               cSizeLabel.setText(cAxisString);
           }
           cellSizePanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
           cellSizePanelLayout.rowHeights = new int[] {7, 7, 7};
           cellSizePanelLayout.columnWeights = new double[] {0.1, 0.1};
           cellSizePanelLayout.columnWidths = new int[] {7, 7};
       }
       thisLayout.rowWeights = new double[] {0.1, 0.1};
       thisLayout.rowHeights = new int[] {7, 7};
       thisLayout.columnWeights = new double[] {0.1, 0.1};
       thisLayout.columnWidths = new int[] {7, 7};
       pack();
    }

	/**
	 * Returns true when every extra cell was built, or false when heap use passed MAX_HEAP_USAGE
	 * midway. On false the enlarged box and the copies made so far stay in place, while the
	 * select-all and size fields are skipped. Both paths release the modification hold and mark
	 * the sample modified.
	 */
	private boolean buildPreviewSample() {
		cs.setHoldSampleModified(true);
        
		// Clears the flag first so the delete below removes only the molecules tagged in this
		// pass.
		cs.clearAllSelectionFlag(SelFlag.TSELECT3);
		
		// Remove molecules copied by a previous preview, keeping the source cell
		Groups groupTable = cs.getGroups();
		// Tags every molecule group that is not a source molecule, which means the copies from the
		// previous preview. Going from 3 to 2 along a removes all copies and rebuilds them.
		for (PartRef groupRef : groupTable.getAllGroups()) {
			if (sourceMolecules.keySet().contains(groupRef)) {
				continue;
			}
			if (groupTable.getGroupType(groupRef) == GroupType.MOLECULE) {
				groupTable.selectObjectsInGroup(groupRef, SelFlag.TSELECT3, null);
			}
		}
		cs.deleteSelectedObjectsCore(SelFlag.TSELECT3);
		
		int na = aMultModel.getNumber().intValue();
		int nb = bMultModel.getNumber().intValue();
		int nc = cMultModel.getNumber().intValue();
		// Keeps the source origin and angles and scales each length by its multiplier. For
		// example, a = 10.0 with na = 3 gives 30.0.
		MDBox targetBox = new MDBox(sourceBox.getOrigin(true),
				true, 
				na * sourceBox.getA(), 
				nb * sourceBox.getB(), 
				nc * sourceBox.getC(), 
				sourceBox.getAlpha(), 
				sourceBox.getBeta(), 
				sourceBox.getGamma());
		cs.getMDBoxPart().setBox(targetBox);
		
		// Visits all na*nb*nc cell indices but skips (0,0,0), the source cell already present. For
		// example, 2x2x1 makes three copyCell calls.
		for (int ka = 0; ka < na; ++ka) {
			for (int kb = 0; kb < nb; ++kb) {
				for (int kc = 0; kc < nc; ++kc) {
					if (ka == 0 && kb == 0 && kc == 0) {
						continue;
					}
					copyCell(ka, kb, kc);
					// Checked after each cell so a large grid stops early. For example, 500 used
					// of 1000 max gives a ratio of 0.5, which exceeds 0.45 and returns false.
					MemoryUsage heapUsage = getHeapUsage();
					if ((double)heapUsage.getUsed() / (double)heapUsage.getMax() > MAX_HEAP_USAGE) {
						cs.setHoldSampleModified(false);
						cs.setIsModified(true);
						return false;
					}
				}
			}
		}
		
		cs.selectAll();
		
		aSizeTextField.setText(formatter.format(targetBox.getA()));
		bSizeTextField.setText(formatter.format(targetBox.getB()));
		cSizeTextField.setText(formatter.format(targetBox.getC()));
		
		cs.setHoldSampleModified(false);
		cs.setIsModified(true);
		return true;
	}

	/**
	 * For each source molecule, converts its centre of mass in place to fractional coordinates of
	 * the source box, shifts it by the cell indices and converts it back to Cartesian. It copies
	 * the molecule to that point and adds the copy to the source's supergroup when one exists. For
	 * example, fractional (0.25, 0.5, 0.1) in cell (1, 0, 2) becomes (1.25, 0.5, 2.1).
	 */
	private void copyCell(int ka, int kb, int kc) {
		Groups groupTable = cs.getGroups();
		
		for (PartRef groupRef : sourceMolecules.keySet()) {
			double[] centerOfMass = groupTable.getCenterOfMass(groupRef);
			sourceBox.toLattice(centerOfMass);
			centerOfMass[0] += (double) ka;
			centerOfMass[1] += (double) kb;
			centerOfMass[2] += (double) kc;
			sourceBox.toCartesian(centerOfMass);
			PartRef newGroupRef = groupTable.copyInto(groupRef, cs, centerOfMass,
					ownerWindow.getWindowPartRef());
			PartRef sgRef = sourceMolecules.get(groupRef);
			if (sgRef != null) {
				cs.getSupergroups().addMember(sgRef, newGroupRef);
			}
		}
	}

    /**
     * Sets the change flag before rebuilding, so an undo is reported even when the preview stops
     * for low memory. The view is regenerated and refit in both cases, and the warning appears
     * only after the partial preview is shown.
     */
    private void multSpinnerStateChanged(ChangeEvent evt) {
    	isSpinnerChanged = true;
    	boolean memoryOK = buildPreviewSample();        
		ViewSettings vset = cs.getViewSettings(ownerWindow.getWindowPartRef());
		vset.setVertexRegenerationNeeded(true);
		vset.clearCaches();
		ownerWindow.fitInWindow(ViewSettings.ResetViewStyle.FIT);
		if (!memoryOK) {
			JOptionPane.showMessageDialog(this, 
					ResourceManager.getString("ERR_LOW_MEMORY"),
                    ResourceManager.getString("EDIT_MULTIPLY_MD_CELL"), 
                    JOptionPane.WARNING_MESSAGE);
		}
    }

    /**
     * Sums init, committed, used and max over the JVM's heap memory pools only, skipping non-heap
     * pools. The MemoryUsage constructor takes its arguments in the order init, used, committed,
     * max.
     */
    private MemoryUsage getHeapUsage() {
		long init = 0;
		long committed = 0;
		long used = 0;
		long max = 0;

		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			if (pool.getType() != MemoryType.HEAP) {
				continue;
			}
			MemoryUsage usage = pool.getUsage();
			init += usage.getInit();
			committed += usage.getCommitted();
			used += usage.getUsed();
			max += usage.getMax();
		}

		return new MemoryUsage(init, used, committed, max);
	}

}
