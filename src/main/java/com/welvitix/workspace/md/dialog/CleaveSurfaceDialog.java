/*
 * Cuts a new simulation box out of the current periodic box along a crystal plane given by Miller
 * indices, with a preview. readUserInput parses the edge multipliers, depth and, in manual mode,
 * origin and top shift into the m_d fields. updateDataEx then builds the four surface corners and
 * a depth vector in fractional coordinates of the current box, and getTransParam derives the new
 * box and a matrix into its fractional coordinates. Preview only draws the surface through the
 * view settings and fills the result fields. Cleave goes on to copy the periodic images of the
 * source groups whose center of mass lands in the new box, delete the originals and replace the
 * box. The sample stays write-locked from construction until the window adapter sees the dialog
 * close.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.math.Calc;
import com.welvitix.math.Vertex3D;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3f;

public class CleaveSurfaceDialog extends JDialog {

	/**
	 * Keys millerIndices, lengthA, lengthB, lengthC, positionAuto, originA, originB, originC and
	 * topPlane give the fields their initial text in initGUI. cleaveActionPerformed writes them
	 * back after every successful computation, preview included, and the window adapter flushes
	 * them on close.
	 */
	private Preferences prefs 				  = Preferences.userNodeForPackage(CleaveSurfaceDialog.class);
	private ChemicalSample cs 				  = null;
	/**
	 * Snapshot handed in by the caller. Cancel restores the document from it and Cleave wraps it
	 * in the undo edit; both paths then set it to null.
	 */
	private ChemicalSample copyForUndo 		  = null;
	private ChemicalSampleDocument csDoc 	  = null;
	/**
	 * Settings of the view that was active at construction; the surface outline is stored in and
	 * cleared from this one object.
	 */
	private ViewSettings viewSet  			  = null;

	private static final long serialVersionUID = -603022661413813898L;
	private static Logger log = LogManager.getLogger(CleaveSurfaceDialog.class);

    // localization data
    private NumberFormat formatter;
    
    /**
     * Origin of the cleave surface in fractional coordinates of the current box. In auto mode
     * updateDataEx copies it from the computed corner; in manual mode readUserInput parses it from
     * the origin fields.
     */
    private double m_dOriginA;
    private double m_dOriginB;
    private double m_dOriginC;
    /**
     * Shift of the surface counted in depth units along the depth vector, as updateDataEx applies
     * it; auto mode forces it to 0.
     */
    private double m_dTop;
    /**
     * Multipliers of the two surface edge vectors in getSurface, read from the length A and length
     * B fields; zero is rejected in readUserInput.
     */
    private double m_dU;
    private double m_dV;
    /**
     * Read from the length C field; updateDataEx scales the lattice plane's distance from the
     * origin by this value to get the depth vector, so zero is rejected.
     */
    private double m_dDepth;
    /**
     * Upper and lower z limits tested by isInCell; the x and y limits there are fixed at 1 and 0.
     */
    private double m_dEx               = 1.0;
    private double m_dIn               = 0.0;
    
    /**
     * Owner used as the parent of the grouping report shown after a cleave.
     */
    private JFrame frame;

	private JTextField originCTextField;
	private JTextField originBTextField;
	private JTextField originATextField;
	private JLabel originLabel;
	private JLabel topPlaneLabel;
	private JTextField topPlaneTextField;
	private JButton previewButton;
	private JLabel degLabelC;
	private JLabel degLabelB;
	private JLabel degLabelA;
	private JTextField betaTextField;
	private JTextField alphaTextField;
	private JTextField gammaTextField;
	private JLabel alphaPrimLabel;
	private JLabel betaPrimLabel;
	private JLabel gammaPrimLabel;
	private JLabel angstrLabelC;
	private JLabel angstrLabelB;
	private JLabel angstrLabelA;
	private JTextField newLengthCTextField;
	private JTextField newLengthBTextField;
	private JTextField newLengthATextField;
	private JLabel cPrimLabel;
	private JLabel bPrimLabel;
	private JLabel aPrimLabel;
	private JPanel millerPanel;
	private JLabel millerLabel;
	private JTextField millerTextField;
	private JTextField lengthCTextField;
	private JTextField lengthBTextField;
	private JLabel lengthCLabel;
	private JLabel lengthBLabel;
	private JTextField lengthATextField;
	private JLabel lengthALabel;
	private JPanel sizePanel;
	private JRadioButton manualPositionRadioButton;
	private JRadioButton autoPositionRadioButton;
	private ButtonGroup positionGroup;
	private JPanel positionPanel;
	private JButton cleaveButton;
	private JButton cancelButton;

	   /**
     * Main method to display this JDialog
     */
    public static void main(String[] args) 
    {
            // Opens the dialog with the sample-less constructor, so Preview and Cleave return at
            // the cs null check.
            SwingUtilities.invokeLater(new Runnable() 
		    {
                    public void run() 
	                {
                            JFrame frame = new JFrame();
                            CleaveSurfaceDialog  inst 	= new CleaveSurfaceDialog(frame);
                            inst.setVisible(true);
		                }
		    });
    }
    
    /**
     * Precondition: csDoc has an active view, whose view settings receive the surface outline. The
     * sample is write-locked here and only unlocked by the window adapter, so every way of closing
     * must go through a window event.
     */
    public CleaveSurfaceDialog (final JFrame frame, final ChemicalSampleDocument csDoc, final ChemicalSample  copyForUndo)
    {
        super(frame);
        this.frame = frame;
        this.cs    			 	= csDoc.getChemicalSample();
        this.cs.setWriteLocked(true);
        this.csDoc				= csDoc;
        this.viewSet 	   		= this.cs.getViewSettings(csDoc.getActiveChemicalSampleView().getWindowPartRef());
        this.copyForUndo		= copyForUndo;

        // localization data
    	this.formatter = NumberFormat.getInstance(Locale.US);
    	// The US locale fixes '.' as the decimal point whatever the user's locale, and with
    	// grouping off and at most three fraction digits 12.34567 shows as "12.346" and 90.0 as
    	// "90".
    	this.formatter.setGroupingUsed(false);
    	this.formatter.setMinimumFractionDigits(0);
    	this.formatter.setMaximumFractionDigits(3);

    	this.initGUI();

    	if(frame != null)
    	{
    		// Centering is skipped for a null owner, which the constructor otherwise allows.
    		this.setLocationRelativeTo(frame);
    	}
    }

    /**
     * cs, csDoc and viewSet stay null here, so the dialog can be shown but cleaveActionPerformed
     * returns false at once.
     */
    public CleaveSurfaceDialog (final JFrame frame)
	{
	    super(frame);
	    this.frame = frame;

	    this.initGUI();
	}

	
	/**
	 * Builds three titled panels and a button row, fills the inputs from Preferences and syncs the
	 * manual fields with the saved position mode. Any exception is only printed, which can leave
	 * the dialog partly built.
	 */
	private void initGUI() 
	{	
		String titleString         = ResourceManager.getString("CLEAVE_SURF");	
		String defineString  	   = ResourceManager.getString("CLEAVE_SURF_DEF_PLANE");
		String millerString        = ResourceManager.getString("CLEAVE_SURF_MILLER_INDICES")      + ":";
		String boxSizeString       = ResourceManager.getString("CLEAVE_SURF_BOX_SIZE");
		String lenAString          = ResourceManager.getString("CLEAVE_SURF_LENGTH_A")            + ":";
		String lenBString          = ResourceManager.getString("CLEAVE_SURF_LENGTH_B")            + ":";
		String lenCString          = ResourceManager.getString("CLEAVE_SURF_LENGTH_C")            + ":";
		String aString             = ResourceManager.getString("CLEAVE_SURF_A")                   + ":";
		String bString             = ResourceManager.getString("CLEAVE_SURF_B")                   + ":";
		String cString             = ResourceManager.getString("CLEAVE_SURF_C")                   + ":";
		String angString           = "[" + ResourceManager.getString("CLEAVE_SURF_ANGSTROM") + "]";
		String alphaString         = ResourceManager.getString("CLEAVE_SURF_ALPHA")               + ":";
		String betaString          = ResourceManager.getString("CLEAVE_SURF_BETA")                + ":";
		String gammaString         = ResourceManager.getString("CLEAVE_SURF_GAMMA")               + ":";
		String degString           = "[" + ResourceManager.getString("CLEAVE_SURF_DEGREE") + "]";
		String boxPosString        = ResourceManager.getString("CLEAVE_SURF_BOX_POSITION");
		String autoString          = ResourceManager.getString("CLEAVE_SURF_AUTO");
		String manualString        = ResourceManager.getString("CLEAVE_SURF_MANUAL");
		String topString           = ResourceManager.getString("CLEAVE_SURF_TOP_PLANE")           + ":";
		String originString        = ResourceManager.getString("CLEAVE_SURF_ORIGIN")              + ":";
		String cleaveString        = ResourceManager.getString("CLEAVE_SURF_CLEAVE");
		String cancelString        = ResourceManager.getString("CANCEL_BUTTON");

		try 
		{
			this.addWindowListener(new CleaveSurfaceWindowAdapter());
			this.getContentPane().setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets 			   = new Insets (10, 10, 10, 10);
			constraints.gridx              = 0;
			// A gridy of -1 is GridBagConstraints.RELATIVE, so each top-level panel added with
			// these constraints goes below the previous one in column 0.
			constraints.gridy              = -1;

			this.setTitle(titleString); //$NON-NLS-1$
			this.setModal(false);
			
			this.millerPanel               = new JPanel();
			this.millerPanel.setBorder(BorderFactory.createTitledBorder(defineString));
			this.millerLabel               = new JLabel();
			this.millerLabel.setText(millerString);
			// The default plane is 1 1 1, written with single spaces as getMillerIndices expects.
			this.millerTextField           = new JTextField(prefs.get("millerIndices", "1 1 1"), 6);
			this.millerPanel.add(this.millerLabel);
			this.millerPanel.add(this.millerTextField);

			this.sizePanel                 = new JPanel();
			this.sizePanel.setLayout(new GridBagLayout());
			// The size panel is a grid of 8 columns by 3 rows: label, input, label, computed
			// length, angstrom unit, angle label, computed angle, degree unit. The rows pair A
			// with alpha, B with beta and C with gamma.
			GridBagConstraints sizeConstraints = new GridBagConstraints();
			Insets leftLabels = new Insets(10, 10, 10, 0);
			Insets rightLabels = new Insets(10, 0, 10, 10);
			Insets textFields = new Insets(4, 4, 4, 4);
			this.sizePanel.setBorder(BorderFactory.createTitledBorder(boxSizeString));
			sizeConstraints.insets = leftLabels;
			
			this.lengthALabel              = new JLabel(lenAString);
			sizeConstraints.gridx          = 0;
			sizeConstraints.gridy          = 0;
			this.sizePanel.add(this.lengthALabel, sizeConstraints);
			this.lengthBLabel              = new JLabel(lenBString);
			sizeConstraints.gridx          = 0;
			sizeConstraints.gridy          = 1;
			this.sizePanel.add(this.lengthBLabel, sizeConstraints);
			this.lengthCLabel              = new JLabel(lenCString);
			sizeConstraints.gridx          = 0;
			sizeConstraints.gridy          = 2;
			this.sizePanel.add(this.lengthCLabel, sizeConstraints);
			sizeConstraints.insets = textFields;
			
			this.lengthATextField          = new JTextField(prefs.get("lengthA", "1"), 6);
			sizeConstraints.gridx          = 1;
			sizeConstraints.gridy          = 0;
			this.sizePanel.add(this.lengthATextField, sizeConstraints);
			this.lengthBTextField          = new JTextField(prefs.get("lengthB", "1"), 6);
			sizeConstraints.gridx          = 1;
			sizeConstraints.gridy          = 1;
			this.sizePanel.add(this.lengthBTextField, sizeConstraints);
			this.lengthCTextField          = new JTextField(prefs.get("lengthC", "1"), 6);
			sizeConstraints.gridx          = 1;
			sizeConstraints.gridy          = 2;
			this.sizePanel.add(this.lengthCTextField, sizeConstraints);
			sizeConstraints.insets = leftLabels;
			
			this.aPrimLabel                = new JLabel(aString);
			sizeConstraints.gridx          = 2;
			sizeConstraints.gridy          = 0;
			this.sizePanel.add(this.aPrimLabel, sizeConstraints);
			this.bPrimLabel                = new JLabel(bString);
			sizeConstraints.gridx          = 2;
			sizeConstraints.gridy          = 1;
			this.sizePanel.add(this.bPrimLabel, sizeConstraints);
			this.cPrimLabel                = new JLabel(cString);
			sizeConstraints.gridx          = 2;
			sizeConstraints.gridy          = 2;
			this.sizePanel.add(this.cPrimLabel, sizeConstraints);
			sizeConstraints.insets = textFields;
			
			// The computed length and angle fields are read-only; only cleaveActionPerformed
			// writes them.
			this.newLengthATextField       = new JTextField(6);
			this.newLengthATextField.setEditable(false);
			sizeConstraints.gridx          = 3;
			sizeConstraints.gridy          = 0;
			this.sizePanel.add(this.newLengthATextField, sizeConstraints);
			this.newLengthBTextField       = new JTextField(6);
			this.newLengthBTextField.setEditable(false);
			sizeConstraints.gridx          = 3;
			sizeConstraints.gridy          = 1;
			this.sizePanel.add(this.newLengthBTextField, sizeConstraints);
			this.newLengthCTextField       = new JTextField(6);
			this.newLengthCTextField.setEditable(false);
			sizeConstraints.gridx          = 3;
			sizeConstraints.gridy          = 2;
			this.sizePanel.add(this.newLengthCTextField, sizeConstraints);
			sizeConstraints.insets = rightLabels;
			
			this.angstrLabelA              = new JLabel(angString);
			sizeConstraints.gridx          = 4;
			sizeConstraints.gridy          = 0;
			this.sizePanel.add(this.angstrLabelA, sizeConstraints);
			this.angstrLabelB              = new JLabel(angString);
			sizeConstraints.gridx          = 4;
			sizeConstraints.gridy          = 1;
			this.sizePanel.add(this.angstrLabelB, sizeConstraints);
			this.angstrLabelC              = new JLabel(angString);
			sizeConstraints.gridx          = 4;
			sizeConstraints.gridy          = 2;
			this.sizePanel.add(this.angstrLabelC, sizeConstraints);
			sizeConstraints.insets = leftLabels;
			
			this.alphaPrimLabel            = new JLabel(alphaString);
			sizeConstraints.gridx          = 5;
			sizeConstraints.gridy          = 0;
			this.sizePanel.add(this.alphaPrimLabel, sizeConstraints);
			this.betaPrimLabel             = new JLabel(betaString);
			sizeConstraints.gridx          = 5;
			sizeConstraints.gridy          = 1;
			this.sizePanel.add(this.betaPrimLabel, sizeConstraints);
			this.gammaPrimLabel            = new JLabel(gammaString);
			sizeConstraints.gridx          = 5;
			sizeConstraints.gridy          = 2;
			this.sizePanel.add(this.gammaPrimLabel, sizeConstraints);
			sizeConstraints.insets = textFields;
			
			this.alphaTextField            = new JTextField(6);
			this.alphaTextField.setEditable(false);
			sizeConstraints.gridx          = 6;
			sizeConstraints.gridy          = 0;
			this.sizePanel.add(this.alphaTextField, sizeConstraints);
			this.betaTextField             = new JTextField(6);
			this.betaTextField.setEditable(false);
			sizeConstraints.gridx          = 6;
			sizeConstraints.gridy          = 1;
			this.sizePanel.add(this.betaTextField, sizeConstraints);
			this.gammaTextField            = new JTextField(6);
			this.gammaTextField.setEditable(false);
			sizeConstraints.gridx          = 6;
			sizeConstraints.gridy          = 2;
			this.sizePanel.add(this.gammaTextField, sizeConstraints);
			sizeConstraints.insets = rightLabels;
			
			this.degLabelA                 = new JLabel(degString);
			sizeConstraints.gridx          = 7;
			sizeConstraints.gridy          = 0;
			this.sizePanel.add(this.degLabelA, sizeConstraints);
			this.degLabelB                 = new JLabel(degString);
			sizeConstraints.gridx          = 7;
			sizeConstraints.gridy          = 1;
			this.sizePanel.add(this.degLabelB, sizeConstraints);
			this.degLabelC                 = new JLabel(degString);
			sizeConstraints.gridx          = 7;
			sizeConstraints.gridy          = 2;
			this.sizePanel.add(this.degLabelC, sizeConstraints);
			
			this.positionPanel             = new JPanel();
			this.positionPanel.setLayout(new GridBagLayout());
			GridBagConstraints positionConstraints   = new GridBagConstraints();
		    positionConstraints.fill = GridBagConstraints.HORIZONTAL;
			this.positionPanel.setBorder(BorderFactory.createTitledBorder(boxPosString));
			
			this.autoPositionRadioButton   = new JRadioButton();
			this.autoPositionRadioButton.setText(autoString);
			// Auto is only the starting state; the saved positionAuto preference below may switch
			// it to manual.
			this.autoPositionRadioButton.setSelected(true);
			this.autoPositionRadioButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent evt) 
					{
						autoPositionRadioButtonActionPerformed(evt);
					}
				});
			this.getPositionGroup().add(this.autoPositionRadioButton);
			positionConstraints.gridx = 0;
			positionConstraints.gridy = 0;
			positionConstraints.insets = new Insets (10, 10, 0, 0);
			this.positionPanel.add(this.autoPositionRadioButton, positionConstraints);
			
			this.manualPositionRadioButton = new JRadioButton();
			this.manualPositionRadioButton.setText(manualString);
			// Both radio buttons share one handler, which reads the selection state rather than
			// the event source.
			this.manualPositionRadioButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent evt) 
					{
						autoPositionRadioButtonActionPerformed(evt);
					}
				});
			this.getPositionGroup().add(this.manualPositionRadioButton);
			positionConstraints.gridx = 1;
			positionConstraints.gridy = 0;
			positionConstraints.gridwidth = 2;
			this.positionPanel.add(this.manualPositionRadioButton, positionConstraints);

			this.topPlaneLabel             = new JLabel(topString);
			positionConstraints.gridx =0;
			positionConstraints.gridy=1;
			positionConstraints.gridwidth=1;
			this.positionPanel.add(this.topPlaneLabel, positionConstraints);
			
			this.originLabel               = new JLabel(originString);
			positionConstraints.gridx =0;
			positionConstraints.gridy=2;
			positionConstraints.gridwidth=3;
			this.positionPanel.add(this.originLabel, positionConstraints);
			
			// The manual inputs start disabled; the doClick below enables them when manual is the
			// saved mode.
			this.topPlaneTextField         = new JTextField(prefs.get("topPlane", ""), 6);
			this.topPlaneTextField.setEnabled(false);
			positionConstraints.gridx =2;
			positionConstraints.gridy=1;
			positionConstraints.insets = new Insets (10, 10, 0, 10);
			positionConstraints.gridwidth=1;
			this.positionPanel.add(this.topPlaneTextField, positionConstraints);
			
			this.originATextField          = new JTextField(prefs.get("originA", ""), 6);
			this.originATextField.setEnabled(false);
			positionConstraints.gridx =0;
			positionConstraints.gridy=3;
			positionConstraints.insets = new Insets (10, 10, 10, 0);
			this.positionPanel.add(this.originATextField, positionConstraints);

			
			this.originBTextField          = new JTextField(prefs.get("originB", ""), 6);
			this.originBTextField.setEnabled(false);
			positionConstraints.gridx =1;
			positionConstraints.gridy=3;
			positionConstraints.insets = new Insets (10, 10, 10, 0);
			this.positionPanel.add(this.originBTextField, positionConstraints);
			
			this.originCTextField          = new JTextField(prefs.get("originC", ""), 6);
			this.originCTextField.setEnabled(false);
			positionConstraints.gridx =2;
			positionConstraints.gridy=3;
			positionConstraints.insets = new Insets (10, 10, 10, 10);
			this.positionPanel.add(this.originCTextField, positionConstraints);
			
			// sync panel with saved settings
			if(prefs.getBoolean("positionAuto", true)) 
			{
				// doClick both selects the button and fires its action listener, so the enabled
				// state of the manual fields follows the restored mode.
				this.autoPositionRadioButton.doClick();
			}
			else 
			{
				this.manualPositionRadioButton.doClick();
			}
			
			this.cancelButton              = new JButton();
			this.cancelButton.setText(cancelString);
			this.cancelButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent evt) 
					{
						// The document's sample is replaced from the snapshot, so cs is read again
						// afterwards to point at the restored object before its tables are
						// notified.
						CleaveSurfaceDialog.this.dispose();
						csDoc.undoChemicalSample(copyForUndo);
						cs = csDoc.getChemicalSample();
						cs.fireAllTablesDataChanged();
						copyForUndo = null;
					}
				});
			
			this.cleaveButton              = new JButton();
			this.cleaveButton.setText(cleaveString);
			this.cleaveButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent evt) 
					{
						// On an input error the message has been shown and the dialog stays open.
						if(!cleaveActionPerformed(evt, false))
						{
							return;
						}
						
						// Reached only after the content and box were replaced. The undo edit
						// holds the snapshot taken before the dialog opened and is recorded only
						// when the active child window is a ChemicalSampleChildWindow.
						CleaveSurfaceDialog.this.dispose();
						
						CACheUndoManager um = Workspace.getInstance().getUndoManager();
						
						MDIChildWindow activeWindow = (Workspace.getInstance().getMainFrame()).getActiveChildWindow();
						if (activeWindow instanceof ChemicalSampleChildWindow) 
						{
							um.undoableEditHappened(new UndoableEditEvent(cleaveButton, 
									new WorkspaceUndoableEdit(copyForUndo, titleString, (ChemicalSampleChildWindow) activeWindow)));
						}
						// The snapshot now belongs to the undo manager, or is dropped, and the
						// dialog lets go of it.
						copyForUndo = null;
						
						// clear surface 
						resetCleaveSurface();

						// group atoms and report
						Groupper groupper = new Groupper(cs);
						// Groups are rebuilt from the atoms and bonds now in the sample, and the
						// outcome is reported against the owner frame.
						groupper.groupAtoms();
						MDMEActionTool.showInfoOfGroupingResults(frame, groupper);
					}
				});
			
			// Zero rows with three columns gives one row of three equal-width buttons.
			JPanel buttonPanel = new JPanel(new GridLayout(0,3, 10,10));
			buttonPanel.add(getPreviewButton());
			buttonPanel.add(cleaveButton);
			buttonPanel.add(cancelButton);
			this.add(this.millerPanel, constraints);
			this.add(this.sizePanel, constraints);
			this.add(this.positionPanel, constraints);
			constraints.anchor = GridBagConstraints.LINE_END;
			this.add(buttonPanel, constraints);
			
			// Packing last sizes the dialog to the finished layout.
			this.pack();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on first use; it makes the auto and manual buttons mutually exclusive.
	 */
	private ButtonGroup getPositionGroup() 
	{
		if(this.positionGroup == null) 
		{
			this.positionGroup = new ButtonGroup();
		}
			
		return this.positionGroup;
	}
	/**
	 * Preview draws the cleave surface and fills the new-box fields. With preview false it also
	 * rebuilds the content and replaces the box. Any input error ends the action with no changes
	 * and returns false.
	 */
	private boolean cleaveActionPerformed(ActionEvent evt, final boolean preview)
	{	
		// cs is null only with the sample-less constructor.
		if(this.cs == null) 
		{
			return false;
		}
		
		// read user input
		boolean userInputCorrect = this.readUserInput();
		
		if(!userInputCorrect) 
		{
			return false;
		}
		
		// get current cell/shift matrices
		MDBox currentCell = this.cs.getMDBoxPart().getBox();
		// The code uses the H matrix to turn fractional coordinates into real ones; its inverse
		// turns them back, and copyContent needs both.
		double[][] szdHmat = currentCell.getHMatrix();
		
		double[][] szdImat = new double[3][3];
		Calc.inverseMatrix(szdHmat, szdImat);
		
		// The cleave and base corners hold fractional coordinates of the current box; updateDataEx
		// fills or replaces them in place.
		Vertex3D[] szVtxCleave = new Vertex3D[4];
		for(int i = 0; i < szVtxCleave.length; i++) 
		{
			szVtxCleave[i] = new Vertex3D();
		}
		
		Vertex3D vtxDepth = new Vertex3D();
		Vertex3D[] szVtxBase = new Vertex3D[4];
		for(int i = 0; i < szVtxBase.length; i++) 
		{
			szVtxBase[i] = new Vertex3D();
		}
		Vertex3D vtxOrigin = new Vertex3D();
		
		// get UV plane
		if(!this.updateDataEx(szdHmat, szdImat, szVtxCleave, szVtxBase, vtxDepth, vtxOrigin)) 
		{
			return false;
		}
		
		// The outline is drawn before the new box is checked, so a preview shows it even when
		// getTransParam later returns null.
		this.setCleaveSurface(szVtxCleave, szdHmat);
		
		csDoc.updateAllViews();

		// update user input data 
		if(this.autoPositionRadioButton.isSelected()) 
		{
			// Writing the computed origin back means that switching to manual mode starts from the
			// auto position, with no top shift.
			this.originATextField.setText(this.formatter.format(vtxOrigin.x));
			this.originBTextField.setText(this.formatter.format(vtxOrigin.y));
			this.originCTextField.setText(this.formatter.format(vtxOrigin.z));
			this.topPlaneTextField.setText("0");
		}
		
		// Real position of corner 0 moved by the depth vector. copyContent subtracts it from every
		// position, so this point becomes the origin of the new box.
		Vertex3D vtxShift = Vertex3D.add(szVtxCleave[0], vtxDepth);
		vtxShift = vtxShift.transform(szdHmat);
		double[][] szdRotMat = new double[3][3];
		
		// Besides returning the new box, getTransParam fills szdRotMat, which copyContent needs.
		MDBox newCell   = this.getTransParam(szVtxCleave, vtxDepth, szdHmat, szdRotMat);
		
		if(newCell == null) {return false;}
		
		// write down the new box
		this.newLengthATextField.setText(this.formatter.format(newCell.getA()));
		this.newLengthBTextField.setText(this.formatter.format(newCell.getB()));
		this.newLengthCTextField.setText(this.formatter.format(newCell.getC()));
		
		this.alphaTextField.setText(this.formatter.format(newCell.getAlpha()));
		this.betaTextField.setText(this.formatter.format(newCell.getBeta()));
		this.gammaTextField.setText(this.formatter.format(newCell.getGamma()));
		
		// Inputs are stored in the Preferences node after each successful computation, preview
		// included; disk writes wait for the flush on close.
		this.prefs.put("millerIndices", this.millerTextField.getText());
		this.prefs.put("lengthA", this.lengthATextField.getText());
		this.prefs.put("lengthB", this.lengthBTextField.getText());
		this.prefs.put("lengthC", this.lengthCTextField.getText());
		
		this.prefs.putBoolean("positionAuto", this.autoPositionRadioButton.isSelected());
		this.prefs.put("originA", this.originATextField.getText());
		this.prefs.put("originB", this.originBTextField.getText());
		this.prefs.put("originC", this.originCTextField.getText());
		this.prefs.put("topPlane", this.topPlaneTextField.getText());

		// Content is copied while the old box is still set, because copyContent maps old positions
		// with the current H and its inverse and places them with the new H; only then is the box
		// replaced.
		if(!preview) 
		{
			// get cleaved cell/shift matrices
			double[][] szdCleaveHmat = newCell.getHMatrix();

			if(szdCleaveHmat == null) 
			{
				return false;
			}

			// duplicate content
			this.copyContent(szVtxCleave, vtxDepth, vtxShift, szdHmat, szdImat, szdRotMat, szdCleaveHmat);
			// modify cell
			this.cs.getMDBoxPart().setBox(MDBox.getMDBox(szdCleaveHmat));
		}
		return true;
	}
	/**
	 * Converts each fractional corner to real coordinates with hMatrix and stores them as floats
	 * in the view settings. The regeneration flag makes views rebuild their vertices, but callers
	 * still call updateAllViews to redraw.
	 */
	private void setCleaveSurface(final Vertex3D[] cleaveBoxTop, final double[][] hMatrix) 
	{
		Vertex3D[] szVtxR = new Vertex3D[4];
		Vector3f[] cleaveSurface = new Vector3f[4];
		for(int i = 0; i < 4; i++) 
		{
			szVtxR[i] = cleaveBoxTop[i].transform(hMatrix);
			cleaveSurface[i] = new Vector3f((float)szVtxR[i].x, (float)szVtxR[i].y, (float)szVtxR[i].z);
		}
		this.viewSet.setCleaveSurface(cleaveSurface);
		this.viewSet.setVertexRegenerationNeeded(true);
	}
	
	/**
	 * Does nothing when no surface is set, so the calls from the Cleave handler and both window
	 * events cost at most one redraw.
	 */
	private void resetCleaveSurface() 
	{
		if(this.viewSet.getCleaveSurface() != null) 
		{
			this.viewSet.setCleaveSurface(null);
			this.viewSet.setVertexRegenerationNeeded(true);
			csDoc.updateAllViews();
		}

	}
	/**
	 * Expects szdRotMat from getTransParam and vtxShift built from the same corners and depth. It
	 * finds the range of periodic images to try, marks the source atoms and bonds, adds copies for
	 * each image whose group center lies in the new box, then deletes the marked originals.
	 */
	private void copyContent(final Vertex3D[] szVtxCleave, final Vertex3D vtxDepth, final Vertex3D vtxShift, final double[][] szdHmat, 
			final double[][] szdImat, final double[][] szdRotMat, final double[][] szdCleaveHmat) 
	{
		/* The following algorithm finds the minimum box that is enclosing 
		 * lateral plane of a tilted cell.
		 */

		// search the skewed cell to determine the minimum box
		int nMinX = (int)Math.floor(szVtxCleave[0].x);
		int nMaxX = nMinX;
		int nMinY = (int)Math.floor(szVtxCleave[0].y);
		int nMaxY = nMinY;
		int nMinZ = (int)Math.floor(szVtxCleave[0].z);
		int nMaxZ = nMinZ;

		int n;
		// top and bottom planes and 2nd quadrant side vertices
		for(int i = 1; i < 4; i++) 
		{
			n = (int)Math.floor(szVtxCleave[i].x);

			// An else-if is enough because one value cannot be both below the minimum and above
			// the maximum.
			if(n < nMinX)	   {nMinX = n;} 
			else if(n > nMaxX) {nMaxX = n;}

			n = (int)Math.floor(szVtxCleave[i].y);

			if(n < nMinY)     {nMinY = n;} 
			else if(n > nMaxY){nMaxY = n;}

			n = (int)Math.floor(szVtxCleave[i].z);

			if(n < nMinZ)     {nMinZ = n;} 
			else if(n > nMaxZ){nMaxZ = n;}
		}

		// 4th quadrant side vertices
		for(int i = 0; i < 4; i++)
		{
			// These are the far corners, each surface corner moved by the depth vector.
			Vertex3D v =  Vertex3D.add(szVtxCleave[i], vtxDepth);

			n = (int)Math.floor(v.x);

			if(n < nMinX)     {nMinX = n;} 
			else if(n > nMaxX){nMaxX = n;}

			n = (int)Math.floor(v.y);

			if(n < nMinY)     {nMinY = n;} 
			else if(n > nMaxY){nMaxY = n;}

			n = (int)Math.floor(v.z);

			if(n < nMinZ)     {nMinZ = n;} 
			else if(n > nMaxZ){nMaxZ = n;}
		}

		// clear all TSELECT1 flags
		this.cs.clearAllSelectionFlag(SelFlag.TSELECT1);	
		
		Atoms atomTable = this.cs.getAtomsTable();
		Bonds bondTable = this.cs.getBondsTable();
		Groups groupTable = this.cs.getGroups();
		Supergroups sgTable = this.cs.getSupergroups();

		// get all molecule groups
		PartRef[] groupRefs = groupTable.getAllGroupsOfType(GroupType.MOLECULE);
		
		// if there are no molecules, then duplicate unknown groups 
		if(groupRefs.length == 0) 
		{
			// When neither molecule nor unknown groups exist, the loop below does nothing.
			groupRefs = groupTable.getAllGroupsOfType(GroupType.UNKNOWN);
		}

		/* 
		 * set TSELECT1 flag for all atoms and bonds of one group
		 * take one by one, all atoms will be then placed and their coordinates 
		 * will be converted according to the transformation of their parent group  
		 */

		for(PartRef groupRef : groupRefs) 
		{
			// set TSELECT1 for group atoms
			for(PartRef atomRef : groupTable.getGroupAtoms(groupRef)) 
			{
				// The originals are marked before any copy is made; the copies clear this flag on
				// themselves.
				atomTable.getDFlagProperty().setSelectionFlag(atomRef, SelFlag.TSELECT1);
			}
			// set TSELECT1 for group bonds
			for(PartRef bondRef : groupTable.getGroupBonds(groupRef)) 
			{
				bondTable.getDFlagProperty().setSelectionFlag(bondRef, SelFlag.TSELECT1);
			}

			// get the supergroup
			PartRef sgRef = sgTable.getSupergroup(groupRef);

			if(sgRef == null) 
			{
				log.error("Group " + groupTable.getGroupName(groupRef) + " does not belong to any supergroup, skipping!");

			} 
			else
			{
				// create transformed groups within the cell
				// get MolCenter of the group (aka mol being created)
				double coords[] = groupTable.getCenterOfMass(groupRef);
				// Converting the center of mass to fractional coordinates lets adding integer
				// offsets (i, j, k) produce its periodic images.
				Vertex3D vtxMolCenter = new Vertex3D(coords[0], coords[1], coords[2]);
				vtxMolCenter = vtxMolCenter.transform(szdImat);

				//for each cell, create atoms and bonds
				for(int i = nMinX; i <= nMaxX; i++) 
				{
					// Each image whose center falls in the new box gets a full copy of the group,
					// so a molecule stays whole even when some atoms reach past the box faces.
					for(int j = nMinY; j <= nMaxY; j++) 
					{
						for(int k = nMinZ; k <= nMaxZ; k++)
						{
							// check if MolCenter is within the cell
							Vertex3D vtxCellPos = new Vertex3D(i, j, k);
							Vertex3D v0 = Vertex3D.add(vtxMolCenter, vtxCellPos);
							// The image center goes to real coordinates, is made relative to the
							// new box origin, and szdRotMat turns it into fractional coordinates
							// of the new box for isInCell.
							v0= v0.transform(szdHmat);
							v0.subtract(vtxShift);
							v0 = v0.transform(szdRotMat);
								
							if(this.isInCell(v0)) 
							{
								/*
								 *  if MolCenter is true, then create an total 
								 * atom-bond structure 
								 */

								// aux. arrays to keep corresp. between old Atoms table
								// and new Atoms table
								PartRef[] sourceAtomRefs = groupTable.getGroupAtoms(groupRef);
								// newAtomRefs runs parallel to sourceAtomRefs: index l in both
								// names the same atom, which is how the bonds below are rewired.
								PartRef[] newAtomRefs = new PartRef[sourceAtomRefs.length];
								
								PartRefList newGroupMembers = new PartRefList();

								for(int l = 0; l < sourceAtomRefs.length; l++)
								{
									PartRef currentAtom = sourceAtomRefs[l];

									// create atoms and bonds
									double[] atomCoords = atomTable.getAtomXYZ(currentAtom) ;
									Vertex3D vtxAtomCenter = new Vertex3D (atomCoords[0], atomCoords[1], atomCoords[2]);
									vtxAtomCenter = vtxAtomCenter.transform(szdImat);
									Vertex3D vtxAtomCellPos = new Vertex3D(i, j, k);
									
									Vertex3D v1 = Vertex3D.add(vtxAtomCenter, vtxAtomCellPos);
									v1 = v1.transform(szdHmat);
									v1.subtract(vtxShift);
									v1 = v1.transform(szdRotMat);
									
									int anum = atomTable.getAnumProperty().getAsInt(currentAtom);

									// The atom starts at zero coordinates; properties are
									// duplicated next, and the coordinates are set after that so
									// the copy ends up at the image position.
									newAtomRefs[l] = 
											atomTable.addAtom(anum, new double[3], null, 0, AtomHybrid.SP3_Hybrid);

									//set atom properties
									this.cs.cpu_duplicateObject(currentAtom, newAtomRefs[l]);
									//set its XYZ coordinates
									atomTable.setAtomXYZ(newAtomRefs[l], v1.transform(szdCleaveHmat).getCoords());
									//clear TSELECT1
									atomTable.getDFlagProperty().clearSelectionFlag(newAtomRefs[l], SelFlag.TSELECT1);
									//set USELECT
									atomTable.getDFlagProperty().setSelectionFlag(newAtomRefs[l], SelFlag.USELECT);
									
									newGroupMembers.add(newAtomRefs[l]);
								}

								// bonds
								Connectors connTable = this.cs.getConnectorsTable();
								for(PartRef currentBond : groupTable.getGroupBonds(groupRef)) 
								{
									//add new bond
									PartRef newBond = bondTable.addNewPart();
									this.cs.cpu_duplicateObject(currentBond, newBond);
									
									// get its ends
									PartRef[] bondAtoms = bondTable.getBondEnds(currentBond);
									for(PartRef bondAtom : bondAtoms) 
									{
										// Each bond end is mapped through its position in
										// sourceAtomRefs; an end outside the group would give
										// index -1 and throw.
										connTable.connect(newAtomRefs[this.getIndex(sourceAtomRefs, bondAtom)], newBond, 0);
									}
									//clear TSELECT1
									bondTable.getDFlagProperty().clearSelectionFlag(newBond, SelFlag.TSELECT1);
									//set USELECT
									bondTable.getDFlagProperty().setSelectionFlag(newBond, SelFlag.USELECT);
									bondTable.setBondType(newBond, bondTable.getBondType(currentBond));
									
									newGroupMembers.add(newBond);

								} // end bond for
							} // end molcenter within cell check
						} // end k for
					} // end j for
				} // end i for
			} // end of if (sgRef != null)
		} // end outer for cycle (selection of one group)

		// delete old objects TSELECT1
		this.cs.deleteSelectedObjects(SelFlag.TSELECT1);

		this.cs.setIsModified(true);
	}
	/**
	 * Fills the cleave corners, base corners, depth vector and origin, all in fractional
	 * coordinates of the current box. Returns false when the Miller indices are rejected or
	 * getSurface fails.
	 */
	private boolean updateDataEx(final double[][] szdHmat, final double[][] szdImat, final Vertex3D[] szVtxCleave, final Vertex3D[] szVtxBase, 
			final Vertex3D rVtxDepth, final Vertex3D rVtxOrigin)
	{
		/* MillerIndices: read and check */
		int[] sznValue = this.getMillerIndices();

		if(sznValue == null) 
		{
			return false;
		}

		if(this.autoPositionRadioButton.isSelected()) 
		{
			// getSurface returns 0 only for all-zero indices, which getMillerIndices already
			// rejects.
			if(this.getSurface(sznValue[0], sznValue[1], sznValue[2], this.m_dU, this.m_dV, szVtxBase, szVtxCleave) == 0) 
			{
				return false;
			}

			// In auto mode the origin is the computed corner 0, and the top shift is reset so that
			// it comes only from manual input.
			szVtxCleave[0].copyInto(rVtxOrigin);
			this.m_dOriginA = rVtxOrigin.x;
			this.m_dOriginB = rVtxOrigin.y;
			this.m_dOriginC = rVtxOrigin.z;
			this.m_dTop = 0; // def. top
		}
		else 
		{
			// In manual mode the origin comes from the fields parsed by readUserInput, and
			// getSurface moves the corners onto it.
			rVtxOrigin.x = this.m_dOriginA;
			rVtxOrigin.y = this.m_dOriginB;
			rVtxOrigin.z = this.m_dOriginC;

			if(this.getSurface(sznValue[0], sznValue[1], sznValue[2], this.m_dU, this.m_dV, rVtxOrigin, szVtxBase, szVtxCleave) ==0) 
			{
				return false;
			}
		}

		/* to real coord. */
		Vertex3D[] szVtxReal = new Vertex3D[3];
		// Base corners 0, 1 and 3 all lie on the lattice plane, so their real positions give the
		// plane normal.
		szVtxReal[0] = szVtxBase[0].transform(szdHmat);
		szVtxReal[1] = szVtxBase[1].transform(szdHmat);
		szVtxReal[2] = szVtxBase[3].transform(szdHmat);

		Vertex3D vtxNormal = new Vertex3D();
		vtxNormal.normalVector(szVtxReal);
		// Base corner 0 lies on the lattice plane. Scaling it by m_dDepth gives a point on the
		// parallel plane m_dDepth times as far from the origin; for example, depth 2 doubles the
		// distance.
		Vertex3D vtxPoint = szVtxReal[0].clone();
		vtxPoint.multBy(this.m_dDepth);
		Vertex3D vtxZero = new Vertex3D();
		// The depth vector is computed from the origin, that point and the normal, then negated
		// and converted to fractional coordinates. copyInto is used because rVtxDepth is the
		// caller's output object and cannot be reassigned.
		rVtxDepth.vectorFromPointToSurface(vtxZero, vtxPoint, vtxNormal);
		rVtxDepth.multBy(-1); /* def. depth */
		rVtxDepth.transform(szdImat).copyInto(rVtxDepth);

		/* correction UVxDepth sequence to be clockwise */
		//Vertex3D(cleave[1]-cleave[0]) vx Vertex3D(cleave[3]-cleave[0]) x Depth = must be Negative to be Clockwise

		Vertex3D vtx10 = Vertex3D.subtract(szVtxCleave[1], szVtxCleave[0]);
		Vertex3D vtx30 = Vertex3D.subtract(szVtxCleave[3], szVtxCleave[0]);
		Vertex3D vtxVp = Vertex3D.calcVectorProduct(vtx10, vtx30);

		double dSc = Vertex3D.calcScalarProduct(vtxVp, rVtxDepth);

		// Swapping corners 1 and 3 swaps the two edge vectors and so reverses the sign of their
		// cross product, which makes the test value negative afterwards. For example, edges along
		// +x and +y with the depth along +z give a positive value and are swapped.
		if(dSc > 0)
		{
			/* swap UV quadruple */
			Vertex3D vtxTemp = szVtxBase[1];
			szVtxBase[1] = szVtxBase[3];
			szVtxBase[3] = vtxTemp;

			vtxTemp = szVtxCleave[1];
			szVtxCleave[1] = szVtxCleave[3];
			szVtxCleave[3] = vtxTemp;
		}
		/* calc position using TopPos */
		if(this.m_dTop != 0)
		{
			Vertex3D vtxTop = rVtxDepth.clone();
			vtxTop.divideBy(this.m_dDepth);
			vtxTop.multBy(-this.m_dTop);

			for (int i = 0; i < 4; i++)
			{
				szVtxCleave[i].add(vtxTop);
			}
		}

		return true;
	}
	/**
	 * Parses every numeric input before any check. A parse error shows message 001 with the
	 * exception text and zero lengths show message 002; both return false with no change to the
	 * sample. Negative values pass. In auto mode the origin and top fields are not read.
	 */
	private boolean readUserInput()
	{
		String titleString         = ResourceManager.getString("CLEAVE_SURF");	
		String err001String  	   = ResourceManager.getString("CLEAVE_SURF_ERR_001");
		String err002String  	   = ResourceManager.getString("CLEAVE_SURF_ERR_002");
		
		try 
		{
			this.m_dU              = Util.parseDouble(lengthATextField.getText());
			this.m_dV              = Util.parseDouble(lengthBTextField.getText());
			this.m_dDepth          = Util.parseDouble(lengthCTextField.getText());

			if(this.manualPositionRadioButton.isSelected())
			{
				this.m_dTop        = Util.parseDouble(topPlaneTextField.getText());
				this.m_dOriginA    = Util.parseDouble(originATextField.getText());
				this.m_dOriginB    = Util.parseDouble(originBTextField.getText());
				this.m_dOriginC    = Util.parseDouble(originCTextField.getText());
			}
		}
		catch(NumberFormatException nfe) 
		{
			JOptionPane.showMessageDialog(this, err001String + nfe.getLocalizedMessage(), titleString, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if(this.m_dU == 0 || this.m_dV == 0 || this.m_dDepth == 0)
		{
			JOptionPane.showMessageDialog(this, err002String, titleString, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}
	/**
	 * Returns three integers or null after showing an error. Two values are enough; the missing
	 * third index stays 0.
	 */
	private int[] getMillerIndices() 
	{
	 	int[] indices                  = new int[3];
		int indexIndex                 = 0;
	    String titleString             = ResourceManager.getString("CLEAVE_SURF");	
	    String err003String            = ResourceManager.getString("CLEAVE_SURF_ERR_003");
	    String err004String            = ResourceManager.getString("CLEAVE_SURF_ERR_004");
	    String err005String            = ResourceManager.getString("CLEAVE_SURF_ERR_005");
	    String err006String            = ResourceManager.getString("CLEAVE_SURF_ERR_006");

	    // Splitting on single spaces leaves empty items for repeated spaces, which are skipped, so
	    // "1  1 1" is accepted. A tab is not a separator, so "1\t1" fails as one item with message
	    // 004.
	    for(String item : this.millerTextField.getText().split(" ")) 
	    {
	    	if(item.length() == 0) continue;
	    	
	    	// A fourth non-empty item is rejected with message 003.
	    	if(indexIndex == 3) 
	    	{
	    		JOptionPane.showMessageDialog(this, err003String, titleString, JOptionPane.ERROR_MESSAGE);
    		    return null;
	    	}
	    	try 
	    	{
	    		indices[indexIndex++] = Integer.valueOf(item).intValue();
	    	} 
	    	catch(NumberFormatException nfe) 
	    	{
	    		JOptionPane.showMessageDialog(this, err004String, titleString, JOptionPane.ERROR_MESSAGE);
	    		return null;
	    	}
	    }
		
	    // Fewer than two values are rejected; "1 1" is read as (1 1 0).
	    if(indexIndex < 2) 
	    {
	 		JOptionPane.showMessageDialog(this, err005String, titleString, JOptionPane.ERROR_MESSAGE);
	 		return null;
	    } 
	    
	    // Reduction is skipped when an index equals 1, since the divisor would be 1 anyway.
	    // Dividing by the absolute divisor keeps the signs, so "2 4 6" becomes (1 2 3) and "0 -2
	    // 4" becomes (0 -1 2).
	    if(!(indices[0] == 1 || indices[1] == 1 || indices[2] == 1))
	    { 
	    	/* reduce co-primes */
			int nGcd = 1;
			if(indices[0] == 0) 
			{
				if(indices[1] == 0) 
				{
					if(indices[2] == 0) 
					{
						// All-zero indices can only reach this branch, because no index equals 1.
						JOptionPane.showMessageDialog(this, err006String, titleString, JOptionPane.ERROR_MESSAGE);
						return null;
					}
					else 
					{
						//  a, b = 0
						nGcd = Math.abs(indices[2]);
					}
				}
				else if(indices[2] == 0) 
				{
					// a, c = 0
					nGcd = Math.abs(indices[1]);
				}
				else 
				{
					// a = 0
					nGcd = Math.abs(indices[1]);
					nGcd = Calc.gcd(nGcd, Math.abs(indices[2]));
				}
			}
			else 
			{
				if(indices[1] == 0)
				{
					if(indices[2] == 0)
					{
						// b, c = 0
						nGcd = Math.abs(indices[0]);
					}
					else 
					{
						// b = 0
						nGcd = Math.abs(indices[0]);
						nGcd = Calc.gcd(nGcd, Math.abs(indices[2]));
					}
				}
				else 
				{
					if(indices[2] == 0) 
					{
						// c = 0
						nGcd = Math.abs(indices[0]);
						nGcd = Calc.gcd(nGcd, Math.abs(indices[1]));
					}
					else 
					{
						// a, b, c != 0
						nGcd = Math.abs(indices[0]);
						nGcd = Calc.gcd(nGcd, Math.abs(indices[1]));
						nGcd = Calc.gcd(nGcd, Math.abs(indices[2]));
					}
				}
			}

			indices[0] /= nGcd;
			indices[1] /= nGcd;
			indices[2] /= nGcd;
	    }

		return indices;
	 }
	  
	/**
	 * Zeroes both arrays, then builds a unit parallelogram on the lattice plane (base) and one
	 * with edges scaled by U and V (surface), both in fractional coordinates. Returns 4 when
	 * corners were built and 0 for all-zero indices.
	 */
	private int getSurface(final int nMillerX, final int nMillerY, final int nMillerZ, final double dMultVecU, final double dMultVecV,
				final Vertex3D[] szVtxBase, final Vertex3D[] szVtxSurface) 
	{
		for(int i = 0; i < 4; i++) 
		{
			szVtxBase[i].zero();
			szVtxSurface[i].zero();
		}

		if(nMillerX != 0) 
		{
			if(nMillerY != 0)
			{
				if(nMillerZ != 0)
				{
					// The plane cuts the axes at 1/h, 1/k and 1/l. For (1 1 1) with U 2 and V 1
					// the surface corners are (0,0,1), (2,0,-1), (2,1,-1) and (0,1,0).
					double dX = 1.0/nMillerX;
					double dY = 1.0/nMillerY;
					double dZ = 1.0/nMillerZ;

					szVtxBase[0].z = dZ;
					szVtxBase[1].x = dX;
					szVtxBase[3].y = dY;

					Vertex3D vecX = new Vertex3D(dX, 0, -dZ);
					Vertex3D vecY = new Vertex3D(0, dY, -dZ);
					Vertex3D vecXY = Vertex3D.add(vecX, vecY);
					// Corner 2 closes the parallelogram as corner 0 plus both edges. Several slots
					// now hold new objects rather than the zeroed ones, which matters to anyone
					// keeping references to the old elements.
					szVtxBase[2] = Vertex3D.add(vecXY, szVtxBase[0]);

					vecX.multBy(dMultVecU);
					vecY.multBy(dMultVecV);
					vecXY = Vertex3D.add(vecX, vecY);

					szVtxSurface[0].z = dZ;
					szVtxSurface[1] = Vertex3D.add(vecX, szVtxSurface[0]);
					szVtxSurface[3] = Vertex3D.add(vecY, szVtxSurface[0]);
					szVtxSurface[2] = Vertex3D.add(vecXY, szVtxSurface[0]);
				}
				else 
				{
					// With one zero index the plane is parallel to that axis. The orders passed,
					// (x,y,z), (z,x,y) and (y,z,x), are cyclic, so each case keeps the same
					// handedness.
					oneZero(1.0, 1.0, nMillerX, nMillerY, "x", "y", "z", szVtxBase);
					oneZero(dMultVecU, dMultVecV, nMillerX, nMillerY, "x", "y", "z", szVtxSurface);
				}
			}
			else 
			{
				if(nMillerZ != 0) 
				{
					oneZero(1.0, 1.0, nMillerZ, nMillerX, "z", "x", "y", szVtxBase);
					oneZero(dMultVecU, dMultVecV, nMillerZ, nMillerX, "z", "x", "y", szVtxSurface);
				}
				else 
				{
					// With two zero indices the plane is perpendicular to the nonzero axis.
					twoZero(1.0, 1.0, nMillerX, "x", "y", "z", szVtxBase);
					twoZero(dMultVecU, dMultVecV, nMillerX, "x", "y", "z", szVtxSurface);
				}
			}
		}
		else 
		{
			if(nMillerY != 0)
			{
				if(nMillerZ != 0) 
				{
					oneZero(1.0, 1.0, nMillerY, nMillerZ, "y", "z", "x", szVtxBase);
					oneZero(dMultVecU, dMultVecV, nMillerY, nMillerZ, "y", "z", "x", szVtxSurface);
				}
				else 
				{
					twoZero(1.0, 1.0, nMillerY, "y", "z", "x", szVtxBase);
					twoZero(dMultVecU, dMultVecV, nMillerY, "y", "z", "x", szVtxSurface);
				}
			}
			else 
			{
				if(nMillerZ != 0) 
				{
					twoZero(1.0, 1.0, nMillerZ, "z", "x", "y", szVtxBase);
					twoZero(dMultVecU, dMultVecV, nMillerZ, "z", "x", "y", szVtxSurface);
				}
				else 
				{
					return 0;
				}
			}
		}

		// 4 is the number of corners filled.
		return 4;
	}
	
	/**
	 * Builds the corners as above, then shifts the four surface corners so that corner 0 sits at
	 * vtxOrigin; the base corners are left unshifted. Slot 0 becomes the vtxOrigin object itself,
	 * so later in-place changes to either show in both.
	 */
	private int getSurface(final int nMillerX, final int nMillerY, final int nMillerZ, final double dMultVecU, final double dMultVecV, 
				final Vertex3D vtxOrigin, final Vertex3D[] szVtxBase, final Vertex3D[] szVtxSurface) 
	{
		int nRcode = this.getSurface(nMillerX, nMillerY, nMillerZ, dMultVecU, dMultVecV, szVtxBase, szVtxSurface);
		
		if(nRcode != 0) 
		{
			Vertex3D vtxTrans = Vertex3D.subtract(vtxOrigin, szVtxSurface[0]);
			szVtxSurface[0]   = vtxOrigin;
			szVtxSurface[1].add(vtxTrans);
			szVtxSurface[2].add(vtxTrans);
			szVtxSurface[3].add(vtxTrans);
		}
		
		return nRcode;
	}
	
	/**
	 * Names of public fields of Vertex3D pick which coordinate plays the roles A, B and 0, letting
	 * one routine serve three axis arrangements. For (1 1 0) with unit multipliers the corners are
	 * (1,0,0), (0,1,0), (0,1,1) and (1,0,1).
	 */
	private void oneZero(final double dMltU, final double dMltV, final int nMilA, final int nMilB, 
			final String vtxA, String vtxB, String vtx0, final Vertex3D[] szVtx) 
	{
		try 
		{
			Field fieldA = Vertex3D.class.getField(vtxA);
			Field fieldB = Vertex3D.class.getField(vtxB);
			Field field0 = Vertex3D.class.getField(vtx0);

			double dA = 1.0/nMilA;
			double dB = 1.0/nMilB;

			Vertex3D vecU = new Vertex3D();
			fieldA.setDouble(vecU, -dMltU*dA);
			fieldB.setDouble(vecU, dMltU*dB);
			field0.setDouble(vecU, 0);
			
			Vertex3D vecV = new Vertex3D();
			fieldA.setDouble(vecV, 0);
			fieldB.setDouble(vecV, 0);
			field0.setDouble(vecV, dMltV);

			Vertex3D vecUV = Vertex3D.add(vecU, vecV);

			szVtx[0] = new Vertex3D();
			fieldA.setDouble(szVtx[0], dA);
			fieldB.setDouble(szVtx[0], 0);
			field0.setDouble(szVtx[0], 0);
			szVtx[1] = Vertex3D.add(vecU, szVtx[0]);
			szVtx[3] = Vertex3D.add(vecV, szVtx[0]);
			szVtx[2] = Vertex3D.add(vecUV, szVtx[0]);
		} 
		catch(NoSuchFieldException nsfe) 
		{
			// this exception is unexpected, because the fields x, y, z must always exist
			log.error("Ooops, unexpected...", nsfe);
		} 
		catch(IllegalAccessException iae) 
		{
			// this exception is unexpected, because the fields x, y, z must always be accessible
			log.error("Ooops, unexpected...", iae);
		}
	}
	
	/**
	 * Corner 0 sits on axis A at 1/h, and the edges run U along 0a and V along 0b. For (0 0 1)
	 * passed as z, x, y with U 2 and V 3, the corners are (0,0,1), (2,0,1), (2,3,1) and (0,3,1).
	 */
	private void twoZero(final double dMltU, final double dMltV, final int nMilA, final String vtxA, 
			final String vtx0a, final String vtx0b, final Vertex3D[] szVtx) 
	{
		try 
		{
			Field fieldA = Vertex3D.class.getField(vtxA);
			Field field0a = Vertex3D.class.getField(vtx0a);
			Field field0b = Vertex3D.class.getField(vtx0b);

			double dA = 1.0/nMilA;

			Vertex3D vecU = new Vertex3D(); 
			Vertex3D vecV = new Vertex3D();

			fieldA.setDouble(vecU, 0);
			fieldA.setDouble(vecV, 0);
			field0b.setDouble(vecU, 0);
			field0a.setDouble(vecV, 0);
			field0a.setDouble(vecU, dMltU);
			field0b.setDouble(vecV, dMltV);

			Vertex3D vecUV = Vertex3D.add(vecU, vecV);

			szVtx[0] = new Vertex3D();
			fieldA.setDouble(szVtx[0], dA);
			field0a.setDouble(szVtx[0], 0);
			field0b.setDouble(szVtx[0], 0);
			szVtx[1] = Vertex3D.add(vecU, szVtx[0]);
			szVtx[3] = Vertex3D.add(vecV, szVtx[0]);
			szVtx[2] = Vertex3D.add(vecUV, szVtx[0]);
		}
		catch(NoSuchFieldException nsfe) 
		{
			// this exception is unexpected, because the fields x, y, z must always exist
			log.error("Ooops, unexpected...", nsfe);
		} 
		catch(IllegalAccessException iae) 
		{
			// this exception is unexpected, because the fields x, y, z must always be accessible
			log.error("Ooops, unexpected...", iae);
		}
	}

	/**
	 * Returns the new box, or null when its H matrix is missing or cannot be inverted, and fills
	 * szdRotMat with the map from real positions relative to the new origin into fractional
	 * coordinates of the new box.
	 */
	private MDBox getTransParam(final Vertex3D[] szVtxCleave, final Vertex3D vtxDepth, final double[][] szdHmat, final double[][] szdRotMat) 
	{
		/* calculate a, b, c and fill szVtxReal[] */

		Vertex3D[] szVtxLatt = new Vertex3D[3];
		szVtxLatt[0] = Vertex3D.subtract(szVtxCleave[1], szVtxCleave[0]);
		szVtxLatt[1] = Vertex3D.subtract(szVtxCleave[3], szVtxCleave[0]);

		// The new c edge is the depth vector turned around; a and b are the two surface edges.
		szVtxLatt[2] = vtxDepth.clone(); // flip C axis
		szVtxLatt[2].multBy(-1);

		Vertex3D[] szVtxReal = new Vertex3D[3];
		szVtxReal[0] = szVtxLatt[0].transform(szdHmat);
		szVtxReal[1] = szVtxLatt[1].transform(szdHmat);
		szVtxReal[2] = szVtxLatt[2].transform(szdHmat);

		/* calculate alpha, beta, gamma */
		double dA = szVtxReal[0].getAbsolute();
		double dB = szVtxReal[1].getAbsolute();
		double dC = szVtxReal[2].getAbsolute();
					
		// Alpha and beta are fixed at 90 because c comes from the plane normal and a and b lie in
		// the plane. Gamma is measured and, like every angle here, is in degrees, which is also
		// what getMatrix expects.
		double dAngB = 90;
		double dAngA = 90;

		double dAngG = Vertex3D.calcAngle(szVtxReal[0], szVtxReal[1]);

		MDBox newCell = new MDBox(new double[]{0,0,0}, false, dA, dB, dC, dAngA, dAngB, dAngG);	
		double[][] szdCleaveHmat = newCell.getHMatrix();
		
		if(szdCleaveHmat == null) 
		{
			// A degenerate box, for example one with a zero-length edge, stops the computation
			// here.
			return null;
		}

		double[][] szdCleaveImat = new double[3][3];
		if(Calc.inverseMatrix(szdCleaveHmat, szdCleaveImat) == -1) 
		{
			return null;
		}

		/* Calc Rot. Mat. for A vector */
		double[][] szdRotMatA = new double[3][3];
		// An a already along the x axis within tolerance needs no rotation.
		if(Calc.neighbor(szVtxReal[0].y, 0.0) && Calc.neighbor(szVtxReal[0].z, 0.0)) 
		{
			szdRotMatA[0][0] = szdRotMatA[1][1] = szdRotMatA[2][2] = 1.0;
			szdRotMatA[0][1] = szdRotMatA[0][2] = szdRotMatA[1][0] = szdRotMatA[1][2] = szdRotMatA[2][0] = szdRotMatA[2][1] = 0.0;
		} 
		else 
		{
			// The origin, a and a point at distance dA on the x axis span a plane; rotating by
			// -dAngle about its normal is meant to bring a onto the x axis.
			Vertex3D[] szVtxSurfA = new Vertex3D[3];
			szVtxSurfA[0] = new Vertex3D();
			szVtxSurfA[1] = szVtxReal[0].clone();
			szVtxSurfA[2] = new Vertex3D();
			szVtxSurfA[2].x = dA;

			double dAngle = Vertex3D.calcAngle(szVtxSurfA[1], szVtxSurfA[2]);

			Vertex3D vtxNormalA = new Vertex3D();
			vtxNormalA.normalVector(szVtxSurfA);

			this.getMatrix(-dAngle, vtxNormalA.x, vtxNormalA.y, vtxNormalA.z, szdRotMatA);
		}
		/* Calc Rot.Mat. for C vector */
		double[][] szdRotMatC = new double[3][3];
		// c is taken after the first rotation and aligned with the z axis in the same way, using
		// the z axis at length dC.
		Vertex3D vtxRealC_RotA = szVtxReal[2].transform(szdRotMatA);

		if(Calc.neighbor(vtxRealC_RotA.x, 0.0) && Calc.neighbor(vtxRealC_RotA.y, 0.0)) 
		{
			szdRotMatC[0][0] = szdRotMatC[1][1] = szdRotMatC[2][2] = 1.0;
			szdRotMatC[0][1] = szdRotMatC[0][2] = szdRotMatC[1][0] = szdRotMatC[1][2] = szdRotMatC[2][0] = szdRotMatC[2][1] = 0.0;
		} 
		else 
		{
			Vertex3D[] szVtxSurfC = new Vertex3D[3];
			szVtxSurfC[0] = new Vertex3D();
			szVtxSurfC[1] = vtxRealC_RotA.clone();
			szVtxSurfC[2] = new Vertex3D();
			szVtxSurfC[2].z = dC;

			double dAngle = Vertex3D.calcAngle(szVtxSurfC[1], szVtxSurfC[2]);

			Vertex3D vtxNormalC = new Vertex3D();
			vtxNormalC.normalVector(szVtxSurfC);

			this.getMatrix(-dAngle, vtxNormalC.x, vtxNormalC.y, vtxNormalC.z, szdRotMatC);
		}
				/* calculate rot. matrix RotA * RotC * -S^ or RotC'RotA'-S^ */
		double[][] szdRotMatCA = new double[3][3];

		// The combined rotation is followed by the new box's inverse H; copyContent applies the
		// result to positions already shifted by vtxShift.
		Calc.multMatrix(szdRotMatC, szdRotMatA, szdRotMatCA);		
		Calc.multMatrix(szdCleaveImat, szdRotMatCA, szdRotMat);
				
		return newCell;
	}
	
	/**
	 * Builds in szdMat the rotation about the axis (dX, dY, dZ) by dAngle degrees, with the axis
	 * normalized first. For example, 90 degrees about (0,0,2) normalizes to (0,0,1) and gives the
	 * rows (0,1,0), (-1,0,0), (0,0,1).
	 */
	private void getMatrix(final double dAngle, double dX, double dY, double dZ, final double[][] szdMat) 
	{
		/*
		{(x^2 (1 - cos)) + cos , (xy(1 - cos) + z sin , zx(1 - cos) - y sin),
		 {(xy(1 - cos) - z sin), (y^2 (1 - cos)) + cos , yz(1 - cos) + x sin),
		 {(zx(1 - cos) + y sin), (yz(1 - cos) - x sin) , (z^2 (1 - cos)) + cos}
		 */
		double dRadAngle = Math.toRadians(dAngle);
		double dCos = Math.cos(dRadAngle);
		double dSin = Math.sin(dRadAngle);
		double d1_Cos = 1.0 - dCos;

		double dAbs = Math.sqrt(dX*dX + dY*dY + dZ*dZ);

		// A zero axis avoids division by zero but stays zero, which leaves only the cosine terms
		// on the diagonal.
		if(dAbs == 0) 
		{
			dAbs = 1.0;
		}

		dX /= dAbs;
		dY /= dAbs;
		dZ /= dAbs;

		double dXX = dX*dX;
		double dYY = dY*dY; 
		double dZZ = dZ*dZ;
		double dXY = dX*dY;
		double dYZ = dY*dZ;
		double dZX = dZ*dX;

		szdMat[0][0] = dXX*d1_Cos + dCos;   		szdMat[1][1] = dYY*d1_Cos + dCos;   		szdMat[2][2] = dZZ*d1_Cos + dCos;
		szdMat[0][1] = dXY*d1_Cos + dZ*dSin;  		szdMat[0][2] = dZX*d1_Cos - dY*dSin;
		szdMat[1][0] = dXY*d1_Cos - dZ*dSin;  		szdMat[1][2] = dYZ*d1_Cos + dX*dSin;
		szdMat[2][0] = dZX*d1_Cos + dY*dSin;  		szdMat[2][1] = dYZ*d1_Cos - dX*dSin;
	}
	
	/**
	 * The manual inputs are enabled only while manual mode is selected.
	 */
	private void autoPositionRadioButtonActionPerformed(ActionEvent evt) 
	{
		this.topPlaneTextField.setEnabled(this.manualPositionRadioButton.isSelected());
		this.originATextField.setEnabled(this.manualPositionRadioButton.isSelected());
		this.originBTextField.setEnabled(this.manualPositionRadioButton.isSelected());
		this.originCTextField.setEnabled(this.manualPositionRadioButton.isSelected());
	}
	
	/**
	 * Tests a half-open unit range with tolerance: x and y count from 0 up to but not including 1,
	 * and z from m_dIn up to but not including m_dEx. A point at 0 is inside and one at 1 is
	 * outside, so a center lying exactly on a face is not counted twice.
	 */
	private boolean isInCell(final Vertex3D v) 
	{
		if(Calc.neighbor(v.x, 1.0) || Calc.neighbor(v.y, 1.0) || Calc.neighbor(v.z, this.m_dEx)) 
		{
			return false;
		}
		else if((Calc.neighbor(v.x, 0.0) || (0.0 < v.x && v.x < 1.0)) &&
				(Calc.neighbor(v.y, 0.0) || (0.0 < v.y && v.y < 1.0)) &&
				(Calc.neighbor(v.z, this.m_dIn) || (0.0 < v.z && v.z < 1.0)))
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	/**
	 * Linear search by equals; returns -1 when the part is not found.
	 */
	private int getIndex(final PartRef[] searched, final PartRef toBeFound) 
	{
		for(int i = 0; i < searched.length; i++) 
		{
			if(searched[i].equals(toBeFound)) 
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Created once and reused. The preview's return value is ignored, so the dialog stays open
	 * whether or not the computation succeeded.
	 */
	private JButton getPreviewButton()
	{
		String previewString = ResourceManager.getString("CLEAVE_SURF_PREVIEW");
		
		if(this.previewButton == null) 
		{
			this.previewButton = new JButton();
			this.previewButton.setText(previewString);
			this.previewButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt) 
				{
					cleaveActionPerformed(evt, true);
				}
			});
		}
		
		return this.previewButton;
	}
	/**
	 * Removes the surface outline, unlocks the sample and flushes the preferences when the dialog
	 * stops being shown. Running twice is harmless, because the reset checks for a set surface.
	 */
	private class CleaveSurfaceWindowAdapter extends WindowAdapter
	{
		@Override
		public void windowClosed(WindowEvent e) 
		{
			resetCleaveSurface();
			if(cs != null)
				cs.setWriteLocked(false);
			
			flushPreferences();
		}

		@Override
		public void windowDeactivated(WindowEvent e)
		{
			// While visible, deactivation only means focus moved to another window, so nothing is
			// cleaned up.
			if(CleaveSurfaceDialog.this.isVisible()) 
			{
				return;
			}
			// seldom there's a situation when the owner window does not send WINDOW CLOSED event
			// in this case the dialog may be disposed and the clear method is not called
			resetCleaveSurface();
			if(cs != null)
				cs.setWriteLocked(false);

			flushPreferences();
		}
		
		/**
		 * A failed flush is ignored; the values stay in the in-memory node.
		 */
		private void flushPreferences() 
		{
			try
			{
				prefs.flush();
			} 
			catch(BackingStoreException bse) {}
		}
	}
}
