package com.welvitix.modelbuilders.polymerbuilder.block;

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
 * Builds a block copolymer: the chosen monomers, in table order, each repeated its block length,
 * make one block sequence, which is repeated the requested number of times; the chain is grown as
 * a homopolymer's.
 */
public class BlockpolymerBuilder extends HomopolymerBuilder {
	private static final long serialVersionUID = 1L;

	private ModelBuilder.SampleTablePanel m_table;

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the polymer is saved
	 * @param name the name of the polymer
	 */
	public BlockpolymerBuilder(JFrame owner, Project project, ProjectObject location, String name) {
		super(owner, project, location, name);
	}

	@Override
	protected String getTitleKey() {
		return "BLOCKPOLYMER_BUILDER";
	}

	@Override
	protected String getUnitsKey() {
		return "NUMBER_OF_BLOCK_REPEATS";
	}

	@Override
	protected JComponent createMonomerPanel() {
		m_table = new ModelBuilder.SampleTablePanel(m_project, ResourceManager.getString("BLOCK_LENGTH"), true);
		m_table.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("MONOMERS_AND_BLOCKS")));
		return m_table;
	}

	@Override
	protected List<ChemicalSample> makeSequence(Random rnd) {
		Map<File, Number> chosen = m_table.getChosen();
		if (chosen.isEmpty()) {
			throw new IllegalArgumentException(ResourceManager.getString("SELECT_MONOMER"));
		}
		List<ChemicalSample> monomers = new ArrayList<ChemicalSample>();
		int[] lengths = new int[chosen.size()];
		int i = 0;
		for (Map.Entry<File, Number> e : chosen.entrySet()) {
			monomers.add(ModelBuilder.readSample(e.getKey()));
			lengths[i++] = e.getValue().intValue();
		}
		return blockSequence(monomers, lengths, getUnitCount());
	}

	/**
	 * Makes a block sequence: each monomer its block length in turn, all of it repeated.
	 * @param monomers the monomers of the blocks
	 * @param lengths the block lengths
	 * @param repeats how often the block sequence repeats
	 * @return the sequence
	 */
	public static <T> List<T> blockSequence(List<T> monomers, int[] lengths, int repeats) {
		List<T> seq = new ArrayList<T>();
		for (int r = 0; r < repeats; r++) {
			for (int j = 0; j < monomers.size(); j++) {
				for (int k = 0; k < lengths[j]; k++) {
					seq.add(monomers.get(j));
				}
			}
		}
		return seq;
	}
}
