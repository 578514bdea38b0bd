package com.welvitix.evolution;

import java.util.Random;

/**
 * SimpleGene is a number in a range [low, high]; it starts in the middle of
 * the range.
 */
public class SimpleGene extends AbstractGene {

	private static final long serialVersionUID = 1L;

	/** Share of the range by which a mutation moves the value (standard deviation). */
	private static final double MUTATION_WIDTH = 0.1;

	private final double m_low;

	private final double m_high;

	private double m_value;

	/**
	 * @param low the low end of the range
	 * @param high the high end of the range (swapped when given in reverse)
	 */
	public SimpleGene(double low, double high) {
		m_low = Math.min(low, high);
		m_high = Math.max(low, high);
		m_value = (m_low + m_high) / 2.0;
	}

	@Override
	public double getValue() {
		return m_value;
	}

	@Override
	public void setValue(double value) {
		m_value = value;
	}

	/** @return the low end of the range */
	public double getLow() {
		return m_low;
	}

	/** @return the high end of the range */
	public double getHigh() {
		return m_high;
	}

	private double clamp(double v) {
		return Math.max(m_low, Math.min(m_high, v));
	}

	@Override
	public void randomize(Random random) {
		m_value = m_low + random.nextDouble() * (m_high - m_low);
	}

	@Override
	public void mutate(Random random) {
		m_value = clamp(m_value + random.nextGaussian() * MUTATION_WIDTH * (m_high - m_low));
	}

	@Override
	public void crossover(AbstractGene other, Random random) {
		double a = random.nextDouble();
		double mine = m_value;
		double theirs = other.getValue();
		m_value = clamp(a * mine + (1 - a) * theirs);
		other.setValue(a * theirs + (1 - a) * mine);
	}

	@Override
	public SimpleGene clone() {
		return (SimpleGene) super.clone();
	}

	@Override
	public String toString() {
		return m_value + " in [" + m_low + ", " + m_high + "]";
	}
}
