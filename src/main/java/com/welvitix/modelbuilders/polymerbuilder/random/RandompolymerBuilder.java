package com.welvitix.modelbuilders.polymerbuilder.random;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;

/**
 * Builds a random copolymer: each unit's monomer is drawn at random from the chosen monomers in
 * proportion to their ratios; the chain is grown as a homopolymer's.
 */
public class RandompolymerBuilder extends HomopolymerBuilder {
	private static final long serialVersionUID = 1L;

	private ModelBuilder.SampleTablePanel m_table;

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the polymer is saved
	 * @param name the name of the polymer
	 */
	public RandompolymerBuilder(JFrame owner, Project project, ProjectObject location, String name) {
		super(owner, project, location, name);
	}

	@Override
	protected String getTitleKey() {
		return "RANDOMPOLYMER_BUILDER";
	}

	@Override
	protected JComponent createMonomerPanel() {
		m_table = new ModelBuilder.SampleTablePanel(m_project, ResourceManager.getString("RATIO"), false);
		m_table.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("MONOMERS_AND_RATIOS")));
		return m_table;
	}

	@Override
	protected List<ChemicalSample> makeSequence(Random rnd) {
		Map<File, Number> chosen = m_table.getChosen();
		if (chosen.isEmpty()) {
			throw new IllegalArgumentException(ResourceManager.getString("SELECT_MONOMER"));
		}
		List<ChemicalSample> monomers = new ArrayList<ChemicalSample>();
		double[] weights = new double[chosen.size()];
		int i = 0;
		for (Map.Entry<File, Number> e : chosen.entrySet()) {
			monomers.add(ModelBuilder.readSample(e.getKey()));
			weights[i++] = e.getValue().doubleValue();
		}
		return randomSequence(monomers, weights, getUnitCount(), rnd);
	}

	/**
	 * Draws a sequence of monomers, each independently in proportion to its weight.
	 * @param monomers the monomers
	 * @param weights their weights (ratios)
	 * @param count the number of units
	 * @param rnd random numbers
	 * @return the sequence
	 */
	public static <T> List<T> randomSequence(List<T> monomers, double[] weights, int count, Random rnd) {
		double total = 0;
		for (double w : weights) {
			total += w;
		}
		List<T> seq = new ArrayList<T>();
		for (int k = 0; k < count; k++) {
			double x = rnd.nextDouble() * total;
			int pick = monomers.size() - 1;
			for (int j = 0; j < weights.length; j++) {
				x -= weights[j];
				if (x < 0) {
					pick = j;
					break;
				}
			}
			seq.add(monomers.get(pick));
		}
		return seq;
	}
}
