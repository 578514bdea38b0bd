/*
 * Opens a modal dialog with two tabs, one for choosing potential parameters and one for choosing
 * target physical properties for the given sample. Optimize checks the variability percentage, at
 * least one target property and at least one parameter, and keeps the dialog open after showing a
 * message if any check fails. On success it builds a progress dialog and an optimization thread,
 * links them, shows the progress window, starts the thread and closes this dialog. Cancel closes
 * the dialog and sets a flag that callers can read once the modal setVisible call returns.
 */
package com.welvitix.workspace.md.paramopt;

import com.commonplatform.dataio.FuncTypeDat;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.chemicalsample.PhysicalProperties;
import com.welvitix.workspace.md.PotentialLibraries;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.PotentialDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class PotentialParameterOptimizationDialog extends JDialog {
	private static final long serialVersionUID = -8799112483799690769L;

	/**
	 * Launches a PotentialDialog rather than this class.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PotentialDialog inst = new PotentialDialog(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Set only by the Cancel button, so closing the window with its close control leaves it false.
	 */
	private boolean isCancelled;
	
	private JTabbedPane mainTabbedPane;
	
	private PotentialOptimizationDialogPotentialPanel potentialPanel;
	private PotentialParameterOptimizationPropertyPanel propertyPanel;
	
	private JPanel buttonPanel;
	private JButton optimizeButton;
	private JButton cancelButton;
	
	private JFrame owner;
	private ChemicalSample cs;
	private FuncTypeDat functionData;
	private PotentialLibraries libraries;
	
	
	public PotentialParameterOptimizationDialog(JFrame frame, ChemicalSample cs, FuncTypeDat functionData, PotentialLibraries libraries) {
		super(frame, ResourceManager.getString("ANA_POTENTIAL_PARAM_OPT"), true);
		this.cs = cs;
		this.functionData = functionData;
		this.libraries = libraries;
		owner = frame;
		initGUI();
		if (frame != null) setLocationRelativeTo(frame);
	}
	
	private void initGUI() {
		{
			this.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent evt) {
				}
			});
		}
		{
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setFocusTraversalKeysEnabled(false);
			{
				mainTabbedPane = new JTabbedPane();
				mainTabbedPane.addTab(ResourceManager.getString("ANA_POTENTIAL_PARAM_OPT_POTENTIAL_TAB"), null, getPotentialPanel(), null);
				mainTabbedPane.addTab(ResourceManager.getString("ANA_POTENTIAL_PARAM_OPT_PROPERTY_TAB"), null, getPropertyPanel(), null);
				
				getContentPane().add(mainTabbedPane, BorderLayout.CENTER);
			}
			{
				buttonPanel = new JPanel();
				FlowLayout buttonPanelLayout = new FlowLayout(FlowLayout.RIGHT);
				buttonPanel.setLayout(buttonPanelLayout);
			}
			{
				optimizeButton = new JButton();
				optimizeButton.setText(ResourceManager.getString("OPTIMIZE_BUTTON"));
				optimizeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if (optimize()) dispose();
					}
				});
				// Pressing Enter runs optimize through this default button.
				getRootPane().setDefaultButton(optimizeButton);
			}
			{
				cancelButton = new JButton();
				cancelButton.setText(ResourceManager.getString("CANCEL_BUTTON"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						dispose();
						isCancelled = true;
					}
				});
			}
			{
				JPanel subPanel = new JPanel();
				GridLayout subPanelLayout = new GridLayout(1, 2, 10, 10);
				subPanel.setLayout(subPanelLayout);
				
				subPanel.add(optimizeButton);
				subPanel.add(cancelButton);
				
				buttonPanel.add(subPanel);
			}
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		}
		
		pack();
	}
	
	/**
	 * Built on first use. It seeds the panel with empty properties that carry the sample's
	 * periodic-boundary setting and a zeroed self-diffusion array with one slot per supergroup;
	 * for example, three supergroups give {0, 0, 0}.
	 */
	private PotentialParameterOptimizationPropertyPanel getPropertyPanel() {
		if (propertyPanel == null) {
			boolean usePBC = cs.getMEMDConditions().get().getApplyPeriodicBoundaryCondition() == MEMDConditionsEnums.CheckChoice.YES;
			PhysicalProperties emptyProperties = new PhysicalProperties();
			emptyProperties.setPBCWereUsed(usePBC);
			emptyProperties.setSelfDiffusionCoefficient(new double[cs.getSupergroups().size()]);
			propertyPanel = new PotentialParameterOptimizationPropertyPanel(emptyProperties, cs);
			propertyPanel.setMinimumSize(new Dimension(645, 400));
		}
		return propertyPanel;
	}
	
	/**
	 * Created once and reused. initGUI calls this method, so the potentialPanel field is non-null
	 * by the time optimize reads it.
	 */
	private PotentialOptimizationDialogPotentialPanel getPotentialPanel() {
		if (potentialPanel == null) {
			potentialPanel = new PotentialOptimizationDialogPotentialPanel(cs, functionData);
		}
		return potentialPanel;
	}
	
	public boolean isCancelled() { return isCancelled; }

	

	/**
	 * Returns false to keep this dialog open after a validation message. It returns true once the
	 * optimization thread has been started, and the button handler then disposes the dialog.
	 */
	private boolean optimize() {
		final String messageTitle = ResourceManager.getString("ANA_POTENTIAL_PARAM_OPT");
		final String varErrMessage = ResourceManager.getString("PARAM_OPT_INVALID_VARIABILITY");

		double variabilityPerc = Double.NaN;
		try {
			variabilityPerc = Util.parseDouble(potentialPanel.getVariabilityPerc());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, varErrMessage, messageTitle, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Only values strictly between 0 and 100 are accepted: 0 and 100 are rejected, while 50
		// passes.
		if (variabilityPerc <= 0.0 || variabilityPerc >= 100.0) {
			JOptionPane.showMessageDialog(this, varErrMessage, messageTitle, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		
		// Reads the field directly, which is safe because initGUI already created the panel
		// through getPropertyPanel.
		TargetPhysicalProperties target = propertyPanel.getUserSelection();
		if (!target.isAnythingEnabled()) {
			JOptionPane.showMessageDialog(this, ResourceManager.getString("ANA_POTENTIAL_PARAM_SELECT_PROP"), messageTitle, JOptionPane.WARNING_MESSAGE);
			return false;
		}

		List<SelectedParameter> selectedParams = potentialPanel.getSelectedParameters();
		if (selectedParams.size() == 0) {
			JOptionPane.showMessageDialog(this, ResourceManager.getString("ANA_POTENTIAL_PARAM_SELECT_PARAM"), messageTitle, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		
		
		// Parented on the original owner frame, so it outlives this dialog once this one is
		// disposed.
		PotentialOptimizationProgressDialog progressDialog = new PotentialOptimizationProgressDialog(owner, target);

		final PotentialParameterOptimizationThread optThread =
			new PotentialParameterOptimizationThread(cs, selectedParams, target, "localhost", progressDialog, libraries, variabilityPerc);
		// Linked before the window is shown, so Take and Cancel already have a thread to stop.
		progressDialog.setOptimizationThread(optThread);
	
		// The progress dialog uses the modeless JDialog(Frame) constructor, so this call returns
		// right away and the thread starts at once.
		progressDialog.setVisible(true);
		optThread.start();
		return true;
	}

	

}
