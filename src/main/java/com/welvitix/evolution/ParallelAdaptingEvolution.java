package com.welvitix.evolution;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.simplex.ISimplexEvaluate;

/**
 * ParallelAdaptingEvolution minimises a costly fitness in two stages, on its
 * own thread: a simplex (Nelder-Mead) search from a template chromosome
 * ({@link #optimize(Chromosome)}), then a genetic algorithm over a population
 * ({@link #setup(Chromosome[], int, int)} and {@link #run()}). Subclasses
 * evaluate whole populations at once in {@link #calculateDifferences(Chromosome[])}
 * (so that the evaluations may run in parallel), giving each chromosome its
 * fitness; failed evaluations keep {@link #maxError}, which the evolution
 * adapts to the worst real result ({@link #adaptingMaxError}).
 * <p>
 * Listeners receive the action commands "progress" after each generation,
 * "finished" at the end, and an error text when the evolution fails.
 */
public abstract class ParallelAdaptingEvolution extends Thread implements ISimplexEvaluate {

	private static final Logger logger = LogManager.getLogger(ParallelAdaptingEvolution.class);

	private static final double REFLECTION = 1.0;
	private static final double EXPANSION = 2.0;
	private static final double CONTRACTION = 0.5;
	private static final double SHRINK = 0.5;
	private static final double CONVERGENCE = 1e-10;
	private static final int TOURNAMENT_SIZE = 2;

	/** The best chromosome found so far (null before the first evaluation). */
	protected Chromosome bestChromosome = null;

	/** The fitness given to failed evaluations. */
	protected double maxError = Double.MAX_VALUE;

	/** The fitness the evolution gives failed evaluations: the worst real result so far. */
	protected double adaptingMaxError = Double.MAX_VALUE;

	private final boolean m_minimize;
	private final List<ActionListener> m_listeners = new ArrayList<>();
	private final Random m_random = new Random();
	private double m_bestFit = Double.MAX_VALUE;
	private Chromosome m_template;
	private Chromosome[] m_population;
	private int m_generations;
	private int m_eliteCount = 1;
	private int m_extinctionTreshold = Integer.MAX_VALUE;
	private int m_extinctionStep = 0;
	private boolean m_debug = false;
	private Chromosome[] m_evaluating = new Chromosome[0];
	private final List<Chromosome> m_arrived = new ArrayList<>();

	/**
	 * @param minimize true to minimise the fitness (the evaluations give errors),
	 *            false to maximise it
	 */
	protected ParallelAdaptingEvolution(boolean minimize) {
		m_minimize = minimize;
	}

	/**
	 * Evaluates chromosomes, giving each its fitness with setFit.
	 * 
	 * @param chromosomes the chromosomes
	 */
	protected abstract void calculateDifferences(Chromosome[] chromosomes);

	/**
	 * @return true when the search should stop
	 */
	protected abstract boolean isStopRequested();

	/**
	 * @param listener receives "progress", "finished" or an error text
	 */
	public void addActionListener(ActionListener listener) {
		m_listeners.add(listener);
	}

	private void fire(String command) {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for (ActionListener l : new ArrayList<>(m_listeners)) {
			l.actionPerformed(event);
		}
	}

	/**
	 * @param generations without improvement after which the population is renewed
	 */
	public void setExtinctionTreshold(int generations) {
		m_extinctionTreshold = generations;
	}

	/**
	 * @param generations added to the extinction threshold after each renewal
	 */
	public void setExtinctionStep(int generations) {
		m_extinctionStep = generations;
	}

	/**
	 * @param debug true to log every generation
	 */
	public void setDebug(boolean debug) {
		m_debug = debug;
	}

	/**
	 * @return the best fitness found so far; while chromosomes are evaluated, of
	 *         the results before the latest (which a subclass compares with it)
	 */
	public double getBestFit() {
		for (Chromosome c : m_evaluating) {
			if (!Double.isNaN(c.getFit()) && !m_arrived.contains(c)) {
				m_arrived.add(c);
			}
		}
		for (int i = 0; i < m_arrived.size() - 1; i++) {
			offerBest(m_arrived.get(i));
		}
		return m_minimize ? m_bestFit : -m_bestFit;
	}

	/**
	 * Evaluates chromosomes and keeps the best of them in the order their
	 * results came.
	 */
	private void evaluateKeepingBest(Chromosome[] chromosomes) {
		for (Chromosome c : chromosomes) {
			c.setFit(Double.NaN);
		}
		m_arrived.clear();
		m_evaluating = chromosomes;
		calculateDifferences(chromosomes);
		getBestFit();
		m_evaluating = new Chromosome[0];
		m_arrived.forEach(this::offerBest);
	}

	/** Returns the fitness as a value to minimise. */
	private double cost(double fit) {
		if (Double.isNaN(fit)) {
			return Double.MAX_VALUE;
		}
		return m_minimize ? fit : -fit;
	}

	/** Tells whether a fitness stands for a failed evaluation (none, or the largest value). */
	private static boolean isFailed(double fit) {
		return Double.isNaN(fit) || Double.isInfinite(fit) || Math.abs(fit) >= Double.MAX_VALUE;
	}

	/**
	 * Keeps the chromosome when it is the best so far.
	 */
	private void offerBest(Chromosome c) {
		double cost = cost(c.getFit());
		if (!isFailed(c.getFit()) && cost < m_bestFit) {
			m_bestFit = cost;
			bestChromosome = c.clone();
		}
	}

	// ------------------------------------------------------------------ simplex

	/**
	 * Evaluates one parameter set: a copy of the template with these values.
	 * 
	 * @param params the gene values
	 * @return the fitness
	 */
	@Override
	public double evaluate(double[] params) {
		Chromosome c = m_template.clone();
		c.setValues(params);
		evaluateKeepingBest(new Chromosome[] { c });
		return c.getFit();
	}

	/**
	 * Evaluates several parameter sets together.
	 */
	private double[] evaluateAll(double[][] points) {
		Chromosome[] cs = new Chromosome[points.length];
		for (int i = 0; i < points.length; i++) {
			cs[i] = m_template.clone();
			cs[i].setValues(points[i]);
		}
		evaluateKeepingBest(cs);
		double[] values = new double[cs.length];
		for (int i = 0; i < cs.length; i++) {
			values[i] = cs[i].getFit();
		}
		return values;
	}

	/**
	 * Runs the simplex search from a template: the first simplex holds the
	 * template and, for each gene, the template with that gene changed by
	 * {@link #getPreProcessSearchRange()} percent; its points are evaluated
	 * together. The search ends at the target value, after
	 * {@link #getMaxSteps()} steps, on convergence or on a stop; the events are
	 * also passed to {@link #event(OptEvent)}.
	 * 
	 * @param template the starting chromosome
	 * @return the outcome
	 */
	public OptEvent optimize(Chromosome template) {
		m_template = template.clone();
		int n = template.getNoOfGenes();
		double[] p0 = template.getValues();
		double[][] simplex = new double[n + 1][];
		simplex[0] = p0.clone();
		double range = getPreProcessSearchRange() / 100.0;
		for (int i = 0; i < n; i++) {
			simplex[i + 1] = p0.clone();
			double step = Math.abs(p0[i]) * range;
			simplex[i + 1][i] = p0[i] + (step == 0 ? range : step);
		}
		double[] values = evaluateAll(simplex);
		int usable = 0;
		for (double v : values) {
			if (!isFailed(v)) {
				usable++;
			}
		}
		if (usable == 0 || isStopRequested()) {
			OptEvent e = isStopRequested() ? OptEvent.PARAM_OPT_SIMPLEX_STOPPED : OptEvent.PARAM_OPT_SIMPLEX_PREPROCESS_FAILED;
			event(e);
			return e;
		}
		double[] costs = new double[n + 1];
		for (int i = 0; i <= n; i++) {
			costs[i] = cost(values[i]);
		}
		double target = cost(getOptTreshold());
		for (int step = 0; step < getMaxSteps(); step++) {
			if (isStopRequested()) {
				event(OptEvent.PARAM_OPT_SIMPLEX_STOPPED);
				return OptEvent.PARAM_OPT_SIMPLEX_STOPPED;
			}
			sort(simplex, costs);
			if (costs[0] <= target) {
				event(OptEvent.PARAM_OPT_SIMPLEX_TRESHOLD_REACHED);
				return OptEvent.PARAM_OPT_SIMPLEX_TRESHOLD_REACHED;
			}
			if (Math.abs(costs[n] - costs[0]) <= CONVERGENCE * (Math.abs(costs[0]) + CONVERGENCE)) {
				event(OptEvent.PARAM_OPT_SIMPLEX_CONVERGED);
				return OptEvent.PARAM_OPT_SIMPLEX_CONVERGED;
			}
			double[] centroid = new double[n];
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					centroid[j] += simplex[i][j] / n;
				}
			}
			double[] reflected = towards(centroid, simplex[n], -REFLECTION);
			double fr = cost(evaluate(reflected));
			if (fr < costs[0]) {
				double[] expanded = towards(centroid, simplex[n], -EXPANSION);
				double fe = cost(evaluate(expanded));
				if (fe < fr) {
					simplex[n] = expanded;
					costs[n] = fe;
				} else {
					simplex[n] = reflected;
					costs[n] = fr;
				}
			} else if (fr < costs[n - 1]) {
				simplex[n] = reflected;
				costs[n] = fr;
			} else {
				double[] contracted = fr < costs[n] ? towards(centroid, reflected, CONTRACTION) : towards(centroid, simplex[n], CONTRACTION);
				double fc = cost(evaluate(contracted));
				if (fc < Math.min(fr, costs[n])) {
					simplex[n] = contracted;
					costs[n] = fc;
				} else {
					double[][] shrunk = new double[n][];
					for (int i = 1; i <= n; i++) {
						shrunk[i - 1] = towards(simplex[0], simplex[i], SHRINK);
					}
					double[] fs = evaluateAll(shrunk);
					for (int i = 1; i <= n; i++) {
						simplex[i] = shrunk[i - 1];
						costs[i] = cost(fs[i - 1]);
					}
				}
			}
		}
		event(OptEvent.PARAM_OPT_SIMPLEX_MAX_STEPS_REACHED);
		return OptEvent.PARAM_OPT_SIMPLEX_MAX_STEPS_REACHED;
	}

	/** Returns from + factor * (to - from). */
	private static double[] towards(double[] from, double[] to, double factor) {
		double[] r = new double[from.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = from[i] + factor * (to[i] - from[i]);
		}
		return r;
	}

	/** Sorts the simplex points by cost, best first. */
	private static void sort(double[][] simplex, double[] costs) {
		Integer[] order = new Integer[costs.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		Arrays.sort(order, Comparator.comparingDouble(i -> costs[i]));
		double[][] s = new double[simplex.length][];
		double[] c = new double[costs.length];
		for (int i = 0; i < order.length; i++) {
			s[i] = simplex[order[i]];
			c[i] = costs[order[i]];
		}
		System.arraycopy(s, 0, simplex, 0, s.length);
		System.arraycopy(c, 0, costs, 0, c.length);
	}

	// ------------------------------------------------------------------ evolution

	/**
	 * Prepares the evolution.
	 * 
	 * @param population the first population
	 * @param generations the number of generations
	 * @param eliteCount the number of best chromosomes carried unchanged into
	 *            the next generation
	 */
	public void setup(Chromosome[] population, int generations, int eliteCount) {
		m_population = population;
		m_generations = generations;
		m_eliteCount = Math.max(0, Math.min(eliteCount, population.length));
		if (m_template == null && population.length > 0) {
			m_template = population[0].clone();
		}
	}

	/**
	 * Evaluates a population: eval[i] receives the fitness of population[i],
	 * failed evaluations count as the worst real result so far.
	 * 
	 * @param population the population
	 * @param eval receives the fitness values
	 * @return a summary of the generation
	 */
	protected String evalPopulation(Chromosome[] population, double[] eval) {
		evaluateKeepingBest(population);
		double worst = Double.NaN;
		double sum = 0;
		int count = 0;
		for (int i = 0; i < population.length; i++) {
			double fit = population[i].getFit();
			boolean failed = isFailed(fit) || fit == maxError;
			if (!failed) {
				worst = Double.isNaN(worst) || cost(fit) > cost(worst) ? fit : worst;
				sum += fit;
				count++;
			}
			eval[i] = fit;
		}
		if (!Double.isNaN(worst)) {
			adaptingMaxError = worst;
		}
		for (int i = 0; i < population.length; i++) {
			if (isFailed(eval[i]) || eval[i] == maxError) {
				eval[i] = adaptingMaxError;
			}
		}
		return String.format("evaluated %d, succeeded %d, mean %g, worst %g", population.length, count,
				count > 0 ? sum / count : Double.NaN, worst);
	}

	/**
	 * Keeps the best chromosome of an evaluated population.
	 * 
	 * @param population the population
	 * @param eval the fitness values
	 */
	protected void findBest(Chromosome[] population, double[] eval) {
		for (int i = 0; i < population.length; i++) {
			double cost = cost(eval[i]);
			if (cost < m_bestFit && !isFailed(population[i].getFit())) {
				m_bestFit = cost;
				bestChromosome = population[i].clone();
				bestChromosome.setFit(eval[i]);
			}
		}
	}

	/**
	 * Runs the evolution set up with {@link #setup(Chromosome[], int, int)}.
	 */
	@Override
	public void run() {
		if (m_population == null || m_population.length == 0) {
			fire("No population to evolve");
			return;
		}
		try {
			Chromosome[] population = m_population;
			double[] eval = new double[population.length];
			int stale = 0;
			int treshold = m_extinctionTreshold;
			for (int g = 0; g < m_generations && !isStopRequested(); g++) {
				double before = m_bestFit;
				String summary = evalPopulation(population, eval);
				if (isStopRequested()) {
					break;
				}
				findBest(population, eval);
				if (m_debug) {
					logger.info("Generation " + g + ": " + summary + ", best " + getBestFit());
				}
				fire("progress");
				stale = m_bestFit < before ? 0 : stale + 1;
				if (stale >= treshold) {
					Chromosome.extinct(population, bestChromosome, 0.0);
					stale = 0;
					treshold = (m_extinctionStep > 0 && treshold < Integer.MAX_VALUE - m_extinctionStep) ? treshold + m_extinctionStep : treshold;
					continue;
				}
				population = breed(population, eval);
			}
			m_population = population;
			fire("finished");
		} catch (RuntimeException e) {
			logger.error("Evolution failed", e);
			fire(e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	/** Makes the next generation: elite, tournament selection, crossover, mutation. */
	private Chromosome[] breed(Chromosome[] population, double[] eval) {
		int n = population.length;
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
		}
		Arrays.sort(order, Comparator.comparingDouble(i -> cost(eval[i])));
		Chromosome[] next = new Chromosome[n];
		for (int i = 0; i < m_eliteCount; i++) {
			next[i] = population[order[i]].clone();
		}
		for (int i = m_eliteCount; i < n; i += 2) {
			Chromosome a = select(population, eval).clone();
			Chromosome b = select(population, eval).clone();
			a.crossover(b, m_random);
			a.mutate(m_random);
			b.mutate(m_random);
			next[i] = a;
			if (i + 1 < n) {
				next[i + 1] = b;
			}
		}
		return next;
	}

	private Chromosome select(Chromosome[] population, double[] eval) {
		int best = m_random.nextInt(population.length);
		for (int k = 1; k < TOURNAMENT_SIZE; k++) {
			int other = m_random.nextInt(population.length);
			if (cost(eval[other]) < cost(eval[best])) {
				best = other;
			}
		}
		return population[best];
	}
}
