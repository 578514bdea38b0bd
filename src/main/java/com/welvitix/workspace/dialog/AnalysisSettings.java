package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysis;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisView;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Settings of a conformation analysis window: which map value the minima are ranked by, and
 * which of them are listed (all, a percentage of the lowest, those below a value, or the
 * lowest n). OK stores the settings in the view and analyzes again.
 */
public class AnalysisSettings extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger m_log = LogManager.getLogger(AnalysisSettings.class);

	private final ConformationAnalysisView m_view;
	private final JComboBox<String> m_dependent = new JComboBox<>();
	private final JRadioButton m_all = new JRadioButton(ResourceManager.getResource("ANALYSIS_SHOW_ALL"));
	private final JRadioButton m_percent = new JRadioButton(ResourceManager.getResource("ANALYSIS_SHOW_PERCENT"));
	private final JRadioButton m_value = new JRadioButton(ResourceManager.getResource("ANALYSIS_SHOW_BELOW_VALUE"));
	private final JRadioButton m_count = new JRadioButton(ResourceManager.getResource("ANALYSIS_SHOW_LOWEST"));
	private final JTextField m_percentField = new JTextField(8);
	private final JTextField m_valueField = new JTextField(8);
	private final JTextField m_countField = new JTextField(8);

	/**
	 * @param window the conformation analysis window whose settings are edited
	 */
	public AnalysisSettings(ConformationAnalysisWindow window) {
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("ANALYSIS_SETTINGS_TITLE"), true);
		m_view = window.getView();

		MapProcessor map = m_view.getDocument().getMapProcessor();
		for (int i = 0; i < map.dependentCount(); i++) {
			MapDependent dependent;
			try {
				dependent = map.getGraphableDependent(i);
			} catch (ArrayIndexOutOfBoundsException e) {
				break;
			}
			m_dependent.addItem(dependent.getDependentVariableName() + " (" + dependent.getUnit(false) + ")");
		}
		if (m_view.getAnalyzedDependent() < m_dependent.getItemCount()) {
			m_dependent.setSelectedIndex(m_view.getAnalyzedDependent());
		}

		ButtonGroup group = new ButtonGroup();
		group.add(m_all);
		group.add(m_percent);
		group.add(m_value);
		group.add(m_count);
		m_percentField.setText(String.valueOf(m_view.getPercentDisplayed()));
		m_valueField.setText(String.valueOf(m_view.getMaximumValue()));
		m_countField.setText(String.valueOf(m_view.getLowestCount()));
		switch (m_view.getLimitMode()) {
		case PERCENT:
			m_percent.setSelected(true);
			break;
		case VALUE:
			m_value.setSelected(true);
			break;
		case COUNT:
			m_count.setSelected(true);
			break;
		default:
			m_all.setSelected(true);
		}

		JPanel content = new JPanel(new GridBagLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		content.add(new JLabel(ResourceManager.getResource("ANALYSIS_RANK_BY")), c);
		c.gridx = 1;
		content.add(m_dependent, c);
		addRow(content, c, 1, m_all, null);
		addRow(content, c, 2, m_percent, m_percentField);
		addRow(content, c, 3, m_value, m_valueField);
		addRow(content, c, 4, m_count, m_countField);

		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		ok.addActionListener(e -> {
			if (apply()) {
				dispose();
			}
		});
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	private static void addRow(JPanel panel, GridBagConstraints c, int row, JRadioButton button, JTextField field) {
		c.gridx = 0;
		c.gridy = row;
		panel.add(button, c);
		if (field != null) {
			c.gridx = 1;
			panel.add(field, c);
		}
	}

	/**
	 * Stores the settings in the view and analyzes again.
	 * @return false when a number is not valid (the dialog stays open)
	 */
	private boolean apply() {
		try {
			float percent = Float.parseFloat(m_percentField.getText().trim());
			double value = Double.parseDouble(m_valueField.getText().trim());
			int count = Integer.parseInt(m_countField.getText().trim());
			if (percent < 0 || percent > 100 || count < 0) {
				throw new NumberFormatException();
			}
			ConformationAnalysis.Limit limit = m_percent.isSelected() ? ConformationAnalysis.Limit.PERCENT
					: m_value.isSelected() ? ConformationAnalysis.Limit.VALUE
							: m_count.isSelected() ? ConformationAnalysis.Limit.COUNT : ConformationAnalysis.Limit.NONE;
			m_view.setPercentDisplayed(percent);
			m_view.setMaximumValue(value);
			m_view.setLowestCount(count);
			m_view.setLimitMode(limit);
			if (m_dependent.getSelectedIndex() >= 0) {
				m_view.setAnalyzedDependent(m_dependent.getSelectedIndex());
			}
			m_view.reAnalyze();
			return true;
		} catch (NumberFormatException e) {
			m_log.debug("invalid analysis setting: " + e.getMessage());
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("INVALID_NUMBER"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
}
