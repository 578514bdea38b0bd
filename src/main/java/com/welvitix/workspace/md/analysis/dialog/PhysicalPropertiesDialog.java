/*
 * A modal dialog that shows a PhysicalPropertiesPanel for the chemical sample held by the map and
 * fills it in on request. Calculate builds a PhysicalPropertiesAnalyzer from the map and the
 * periodic-boundary flag and runs it through an AnalysisWorker. A state-change listener on the
 * worker waits for DONE, then copies the results into the panel's text fields and keeps them for
 * getPhysicalProperties. Close disposes the dialog.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.PhysicalProperties;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.PhysicalPropertiesAnalyzer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingworker.SwingWorker;

public class PhysicalPropertiesDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = -8314129681479914477L;
	final String densitySymbol = ResourceManager.getString("ANA_COND_PHYSPROP_RO") + "=";
	final String statDieleConstSymbol = ResourceManager.getString("ANA_COND_PHYSPROP_EPSILON") + "=";
	final String shearViscositySymbol = ResourceManager.getString("ANA_COND_PHYSPROP_ETA") + "=";
	final String alphaString = ResourceManager.getString("ANA_COND_PHYSPROP_ALPHA") + "=";
	final String betaString = ResourceManager.getString("ANA_COND_PHYSPROP_BETA") + "=";
	final String gammaString = ResourceManager.getString("ANA_COND_PHYSPROP_GAMMA") + "=";
	final String degreeString = "[" + ResourceManager.getString("ANA_COND_PHYSPROP_DEGREE") + "]";
	final String angstromString = "[" + ResourceManager.getString("ANA_COND_PHYSPROP_ANGSTROM") + "]";
	/**
	 * Result of the last calculation that finished without cancel or error. It is null before any
	 * such calculation, and a later cancel or error does not clear it.
	 */
	private PhysicalProperties properties;
	private PhysicalPropertiesPanel physPropPanel;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JButton calculateButton;
	private JButton closeButton;
	private IMap map;
	private boolean usePBC;
	/**
	 * US locale, no grouping and up to six fraction digits give plain decimal-point text. For
	 * example, 1234.5678901 formats as "1234.56789".
	 */
	private NumberFormat formatter;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PhysicalPropertiesDialog inst = new PhysicalPropertiesDialog(frame, null, false);
				inst.setVisible(true);
			}
		});
	}

	public PhysicalPropertiesDialog(JFrame frame, IMap map, boolean usePBC) {
		super(frame);
		this.map = map;
		this.usePBC = usePBC;
		formatter = NumberFormat.getInstance(Locale.US);
		formatter.setGroupingUsed(false);
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(6);
		initGUI();
		if (frame != null) {
			setLocationRelativeTo(frame);
		}
	}

	private void initGUI() {
		try {
			setTitle(ResourceManager.getString("ANA_COND_PHYSPROP"));
			setModal(true);

			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);

			// The panel is built from the map's sample, and its molecule selector stays disabled
			// until a calculation fills in the self-diffusion coefficients.
			physPropPanel = new PhysicalPropertiesPanel(map.getChemicalSample());
			physPropPanel.setMoleculeComboBoxState(false);
			this.getContentPane().add(physPropPanel, BorderLayout.CENTER);
			{
				buttonPanel = new javax.swing.JPanel(new java.awt.FlowLayout(FlowLayout.RIGHT));
				buttonPanel.setBorder(new EmptyBorder(20, 5, 5, 5));
				buttonGridPanel = new javax.swing.JPanel(new GridLayout(1, 2, 5, 5));
				buttonPanel.add(buttonGridPanel);
				{
					calculateButton = new javax.swing.JButton();
					calculateButton.setText(ResourceManager.getString("ANA_COND_PHYSPROP_BUTTON_CALC"));
					calculateButton.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent evt) {
							calculateButtonActionPerformed(evt);
						}
					});
					buttonGridPanel.add(calculateButton);
				}
				{
					closeButton = new javax.swing.JButton();
					closeButton.setText(ResourceManager.getString("ANA_COND_PHYSPROP_BUTTON_CLOSE"));
					closeButton.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent evt) {
							dispose();
						}
					});
					buttonGridPanel.add(closeButton);
				}
				this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			}
			pack();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the first n coefficients, where n is the number of supergroups, so coeff must have at
	 * least n entries. For example, 3 supergroups and a 5-element array give the first 3 values.
	 */
	private double[] getSelfDiffCoeff(double[] coeff) {
		Supergroups sg = map.getChemicalSample().getSupergroups();
		PartRefList sgList = sg.getAllSupergroups();
		double[] selfDiffCoeffs = new double[sgList.size()];
		for (int i = 0; i < sgList.size(); i++) {
			selfDiffCoeffs[i] = coeff[i];
		}
		return selfDiffCoeffs;
	}

	private void calculateButtonActionPerformed(ActionEvent evt) {
		// A new analyzer and worker are created on each click, so every calculation starts from
		// the map's current state.
		final PhysicalPropertiesAnalyzer analyzer = new PhysicalPropertiesAnalyzer(map, usePBC);
		final AnalysisWorker worker = new AnalysisWorker(analyzer, map, this);
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the DONE state is handled. Earlier state changes leave the dialog hidden
				// with its buttons disabled.
				if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
					// After a cancel or error, the panel and properties keep their previous
					// values, and the dialog is only re-enabled and shown again.
					if (worker.wasCancelled() || worker.wasError()) {
						setButtonsEnabled(true);
						setVisible(true);
						return;
					}
					PhysicalProperties physProp = analyzer.getPhysicalProperties();
					physPropPanel.densityTextField.setText(formatter.format(physProp.getDensity()));
					physPropPanel.isothermalCompressTextField.setText(formatter.format(physProp.getIsothermalCompressibility()));
					physPropPanel.staticDielectricConstTextField.setText(formatter.format(physProp.getStaticDielectricConstant()));
					physPropPanel.shearViscosityTextField.setText(formatter.format(physProp.getShearViscosity()));
					// The trimmed array is stored before the selector is enabled and before
					// element 0 is shown, so the selector and the field start on the first
					// supergroup.
					physPropPanel.selfDiffusionCoefficients = getSelfDiffCoeff(physProp.getSelfDiffusionCoefficient());
					physPropPanel.aTextField.setText(formatter.format(physProp.getA()));
					physPropPanel.bTextField.setText(formatter.format(physProp.getB()));
					physPropPanel.cTextField.setText(formatter.format(physProp.getC()));
					physPropPanel.alphaTextField.setText(formatter.format(physProp.getAlpha()));
					physPropPanel.betaTextField.setText(formatter.format(physProp.getBeta()));
					physPropPanel.gammaTextField.setText(formatter.format(physProp.getGamma()));
					physPropPanel.setMoleculeComboBoxState(true);
					physPropPanel.selfDiffCoeffTextField.setText(formatter.format(physPropPanel.selfDiffusionCoefficients[0]));
					properties = physProp;
					setButtonsEnabled(true);
					setVisible(true);
				}
			}
		});
		// Both buttons are disabled so a second calculation cannot start while the worker runs.
		// They are re-enabled when the worker is done.
		setButtonsEnabled(false);
		// hidden while the worker runs, shown again when it is done
		setVisible(false);
		worker.execute();
	}

	/**
	 * Returns the properties from the last successful calculation, or null if none has finished
	 * successfully.
	 */
	public PhysicalProperties getPhysicalProperties() {
		return properties;
	}

	private void setButtonsEnabled(boolean enabled) {
		closeButton.setEnabled(enabled);
		calculateButton.setEnabled(enabled);
	}

}
