package com.welvitix.modelbuilders.polymerbuilder.dendrimer.random;

import java.awt.BorderLayout;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.polymerbuilder.dendrimer.homo.HomoDendrimerBuilder;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;

/**
 * Builds a random dendrimer: at each open point the branch unit is drawn from the chosen units in
 * proportion to their ratios, and each open point of a later generation grows only with the growth
 * probability (times its tail's dendrimer weight over the largest weight of its unit), so the
 * branching is irregular.
 */
public class RandomDendrimerBuilder extends HomoDendrimerBuilder {
	private static final long serialVersionUID = 1L;

	private ModelBuilder.SampleTablePanel m_table;
	private SpinnerNumberModel m_growthModel;

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the dendrimer is saved
	 * @param name the name of the dendrimer
	 */
	public RandomDendrimerBuilder(JFrame owner, Project project, ProjectObject location, String name) {
		super(owner, project, location, name);
	}

	@Override
	protected String getTitleKey() {
		return "RANDOMDENDRIMER_BUILDER";
	}

	@Override
	protected JComponent createUnitPanel() {
		JPanel p = new JPanel(new BorderLayout());
		m_table = new ModelBuilder.SampleTablePanel(m_project, ResourceManager.getString("RATIO"), false);
		m_table.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("DENDRIMER_UNITS_AND_RATIOS")));
		p.add(m_table, BorderLayout.CENTER);
		m_growthModel = new SpinnerNumberModel(80.0, 1.0, 100.0, 5.0);
		JPanel growth = new JPanel(new java.awt.GridBagLayout());
		HomopolymerBuilder.addRow(growth, 0, ResourceManager.getString("GROWTH_PROBABILITY"), new JSpinner(m_growthModel));
		p.add(growth, BorderLayout.SOUTH);
		return p;
	}

	@Override
	protected Map<ChemicalSample, Double> chooseUnits() {
		Map<File, Number> chosen = m_table.getChosen();
		if (chosen.isEmpty()) {
			throw new IllegalArgumentException(ResourceManager.getString("SELECT_MONOMER"));
		}
		Map<ChemicalSample, Double> units = new LinkedHashMap<ChemicalSample, Double>();
		for (Map.Entry<File, Number> e : chosen.entrySet()) {
			units.put(ModelBuilder.readSample(e.getKey()), e.getValue().doubleValue());
		}
		return units;
	}

	@Override
	protected double getGrowthProbability() {
		return m_growthModel.getNumber().doubleValue() / 100.0;
	}
}
