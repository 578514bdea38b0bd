package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.VoroFuncSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The further parameters of a Voronoi analysis: the frame interval (at most the span of the
 * chosen frames), the largest distance and resolution of the distance histogram, and the
 * histogram limits of faces per polyhedron and vertices per face. Close keeps the values.
 */
public class VoronoiMoreDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final SpinnerNumberModel m_interval = new SpinnerNumberModel(1, 1, 1, 1);
	private final SpinnerNumberModel m_rMax = new SpinnerNumberModel(10.0, 0.1, 1000.0, 0.5);
	private final SpinnerNumberModel m_resolution = new SpinnerNumberModel(0.1, 0.001, 10.0, 0.01);
	private final SpinnerNumberModel m_maxNumFace = new SpinnerNumberModel(20, 5, 200, 1);
	private final SpinnerNumberModel m_maxNumVertex = new SpinnerNumberModel(12, 4, 200, 1);

	/**
	 * @param owner the Voronoi dialog
	 * @param intervalRange the span of the chosen frames (the largest interval)
	 */
	public VoronoiMoreDialog(JDialog owner, int intervalRange) {
		super(owner, ResourceManager.getString("ANA_COND_MORE"), true);
		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		int row = 0;
		row = addRow(fields, row, ResourceManager.getString("ANA_COND_VOR_INTERVAL"), m_interval, "");
		row = addRow(fields, row, "Rmax", m_rMax, ResourceManager.getString("ANA_COND_ANGSTROM"));
		row = addRow(fields, row, ResourceManager.getString("ANA_COND_DELTAR"), m_resolution,
				ResourceManager.getString("ANA_COND_ANGSTROM"));
		row = addRow(fields, row, ResourceManager.getString("ANA_COND_VOR_MAX_FACES"), m_maxNumFace, "");
		addRow(fields, row, ResourceManager.getString("ANA_COND_VOR_MAX_VERTICES"), m_maxNumVertex, "");
		adjustIntervalRange(intervalRange);

		JButton close = new JButton(ResourceManager.getString("CLOSE_BUTTON"));
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		getRootPane().setDefaultButton(close);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	private static int addRow(JPanel panel, int row, String label, SpinnerNumberModel model, String unit) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = row;
		c.gridx = 0;
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		JSpinner spinner = new JSpinner(model);
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(7);
		panel.add(spinner, c);
		c.gridx = 2;
		panel.add(new JLabel(unit), c);
		return row + 1;
	}

	/**
	 * Limits the interval to the span of the chosen frames (at least 1), lowering the current
	 * interval when it is larger.
	 */
	public void adjustIntervalRange(int range) {
		int max = Math.max(1, range);
		m_interval.setMaximum(max);
		if (getIntervalValue() > max) {
			m_interval.setValue(max);
		}
	}

	/** Takes the values of saved settings. */
	public void setSettings(VoroFuncSettings settings) {
		int max = ((Number) m_interval.getMaximum()).intValue();
		m_interval.setValue(Math.max(1, Math.min(max, settings.getInterval())));
		m_rMax.setValue(settings.getRMax());
		m_resolution.setValue(settings.getResol());
		m_maxNumFace.setValue(settings.getMaxNumFace());
		m_maxNumVertex.setValue(settings.getMaxNumVertex());
	}

	/** @return the frame interval */
	public int getIntervalValue() {
		return ((Number) m_interval.getValue()).intValue();
	}

	/** @return the largest distance of the histogram in angstroms */
	public double getRMax() {
		return ((Number) m_rMax.getValue()).doubleValue();
	}

	/** @return the bin width of the distance histogram in angstroms */
	public double getResolution() {
		return ((Number) m_resolution.getValue()).doubleValue();
	}

	/** @return the (exclusive) limit of faces per polyhedron */
	public int getMaxNumFace() {
		return ((Number) m_maxNumFace.getValue()).intValue();
	}

	/** @return the (exclusive) limit of vertices per face */
	public int getNumVertex() {
		return ((Number) m_maxNumVertex.getValue()).intValue();
	}
}
