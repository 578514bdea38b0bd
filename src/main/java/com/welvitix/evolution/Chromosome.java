package com.welvitix.evolution;

import java.io.Serializable;
import java.util.Random;

/**
 * Chromosome is one candidate solution of a genetic algorithm: its genes,
 * the probabilities of crossover and mutation of each gene, and the fitness
 * the evaluation gave it (lower is better; NaN until evaluated).
 */
public class Chromosome implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** Default probability of a gene's crossover. */
	public static final double DEFAULT_CROSSOVER = 0.1;

	/** Default probability of a gene's mutation. */
	public static final double DEFAULT_MUTATION = 0.05;

	private static final Random RANDOM = new Random();

	private AbstractGene[] m_genes;

	private final double m_pCrossover;

	private final double m_pMutation;

	private double m_fit = Double.NaN;

	/**
	 * @param genes the genes
	 */
	public Chromosome(AbstractGene[] genes) {
		this(genes, DEFAULT_CROSSOVER, DEFAULT_MUTATION);
	}

	/**
	 * @param genes the genes
	 * @param pCrossover the probability of a gene's crossover
	 * @param pMutation the probability of a gene's mutation
	 */
	public Chromosome(AbstractGene[] genes, double pCrossover, double pMutation) {
		m_genes = genes.clone();
		m_pCrossover = pCrossover;
		m_pMutation = pMutation;
	}

	/** @return the number of genes */
	public int getNoOfGenes() {
		return m_genes.length;
	}

	/**
	 * @param index the index
	 * @return the gene
	 */
	public AbstractGene getGene(int index) {
		return m_genes[index];
	}

	/** @return the fitness (lower is better), NaN until evaluated */
	public double getFit() {
		return m_fit;
	}

	/**
	 * @param fit the fitness
	 */
	public void setFit(double fit) {
		m_fit = fit;
	}

	/** @return the gene values */
	public double[] getValues() {
		double[] values = new double[m_genes.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = m_genes[i].getValue();
		}
		return values;
	}

	/**
	 * Sets the gene values (and clears the fitness).
	 * 
	 * @param values the values
	 */
	public void setValues(double[] values) {
		for (int i = 0; i < m_genes.length && i < values.length; i++) {
			m_genes[i].setValue(values[i]);
		}
		m_fit = Double.NaN;
	}

	/**
	 * Mutates each gene with the mutation probability.
	 * 
	 * @param random the random source
	 */
	public void mutate(Random random) {
		for (AbstractGene gene : m_genes) {
			if (random.nextDouble() < m_pMutation) {
				gene.mutate(random);
				m_fit = Double.NaN;
			}
		}
	}

	/**
	 * Mixes each gene with the other chromosome's with the crossover
	 * probability.
	 * 
	 * @param other the other chromosome
	 * @param random the random source
	 */
	public void crossover(Chromosome other, Random random) {
		for (int i = 0; i < m_genes.length && i < other.m_genes.length; i++) {
			if (random.nextDouble() < m_pCrossover) {
				m_genes[i].crossover(other.m_genes[i], random);
				m_fit = Double.NaN;
				other.m_fit = Double.NaN;
			}
		}
	}

	/**
	 * Draws every gene anew.
	 * 
	 * @param random the random source
	 */
	public void randomize(Random random) {
		for (AbstractGene gene : m_genes) {
			gene.randomize(random);
		}
		m_fit = Double.NaN;
	}

	/**
	 * Copies the genes (values and fitness) of another chromosome.
	 */
	private void copyValuesFrom(Chromosome other) {
		setValues(other.getValues());
		m_fit = other.m_fit;
	}

	/**
	 * Renews a population after it got stuck: the first chromosome takes the
	 * survivor's values, a share of the others keeps its genes and the rest is
	 * drawn anew.
	 * 
	 * @param population the population
	 * @param survivor the chromosome that survives (may be null)
	 * @param keepRatio the share of the population (besides the survivor) that
	 *            keeps its genes, 0 to 1
	 */
	public static void extinct(Chromosome[] population, Chromosome survivor, double keepRatio) {
		int start = 0;
		if (survivor != null && population.length > 0) {
			population[0].copyValuesFrom(survivor);
			start = 1;
		}
		int keep = (int) Math.round(Math.max(0.0, Math.min(1.0, keepRatio)) * (population.length - start));
		for (int i = start + keep; i < population.length; i++) {
			synchronized (RANDOM) {
				population[i].randomize(RANDOM);
			}
		}
	}

	/**
	 * @return a deep copy (the genes are copied too)
	 */
	@Override
	public Chromosome clone() {
		try {
			Chromosome copy = (Chromosome) super.clone();
			copy.m_genes = new AbstractGene[m_genes.length];
			for (int i = 0; i < m_genes.length; i++) {
				copy.m_genes[i] = m_genes[i].clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("fit=").append(m_fit).append(" [");
		for (int i = 0; i < m_genes.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(m_genes[i].getValue());
		}
		return sb.append(']').toString();
	}
}
