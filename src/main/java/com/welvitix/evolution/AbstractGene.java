package com.welvitix.evolution;

import java.io.Serializable;
import java.util.Random;

/**
 * AbstractGene is one gene of a {@link Chromosome}: a value that can be drawn
 * at random, mutated and mixed with the gene of another chromosome.
 */
public abstract class AbstractGene implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the value of the gene
	 */
	public abstract double getValue();

	/**
	 * @param value the new value of the gene
	 */
	public abstract void setValue(double value);

	/**
	 * Draws a new value at random.
	 * 
	 * @param random the random source
	 */
	public abstract void randomize(Random random);

	/**
	 * Changes the value a little at random.
	 * 
	 * @param random the random source
	 */
	public abstract void mutate(Random random);

	/**
	 * Mixes this gene with the same gene of another chromosome; both change.
	 * 
	 * @param other the other gene
	 * @param random the random source
	 */
	public abstract void crossover(AbstractGene other, Random random);

	@Override
	public AbstractGene clone() {
		try {
			return (AbstractGene) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
