package com.welvitix.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.welvitix.simplex.ISimplexEvaluate;
import com.welvitix.workspace.md.paramopt.ProcedureChromosome;

/**
 * The simplex stage and the genetic stage of the parameter optimisation, on a
 * cheap function and with the workspace's own ProcedureChromosome.
 */
public class ParallelAdaptingEvolutionTest {

	/** Minimises (x-3)^2 + (y+1)^2, evaluating whole populations at once. */
	private static class Quadratic extends ParallelAdaptingEvolution {
		final List<String> commands = new ArrayList<>();
		int evaluations = 0;

		Quadratic() {
			super(true);
			addActionListener(e -> commands.add(e.getActionCommand()));
		}

		@Override
		protected void calculateDifferences(Chromosome[] chromosomes) {
			for (Chromosome c : chromosomes) {
				double x = c.getGene(0).getValue();
				double y = c.getGene(1).getValue();
				c.setFit((x - 3) * (x - 3) + (y + 1) * (y + 1));
				evaluations++;
			}
		}

		@Override
		protected boolean isStopRequested() {
			return false;
		}

		public double getPreProcessSearchRange() {
			return 10;
		}

		public int getMaxSteps() {
			return 500;
		}

		public double getOptTreshold() {
			return 1e-8;
		}

		public void event(OptEvent event) {
		}
	}

	/** Results come back last first; each is marked best as the optimization thread marks it. */
	private static class Reversed extends Quadratic {
		Chromosome marked;

		@Override
		protected void calculateDifferences(Chromosome[] chromosomes) {
			for (int i = chromosomes.length - 1; i >= 0; i--) {
				super.calculateDifferences(new Chromosome[] { chromosomes[i] });
				if (chromosomes[i].getFit() < getBestFit()) {
					marked = chromosomes[i];
				}
			}
		}

		@Override
		protected boolean isStopRequested() {
			return evaluations >= 3;
		}
	}

	private static ProcedureChromosome template(double x, double y) {
		SimpleGene gx = new SimpleGene(-10, 10);
		gx.setValue(x);
		SimpleGene gy = new SimpleGene(-10, 10);
		gy.setValue(y);
		return new ProcedureChromosome(new AbstractGene[] { gx, gy }, 0.5, 0.2);
	}

	@Test
	public void simplexFindsMinimum() {
		Quadratic q = new Quadratic();
		ISimplexEvaluate.OptEvent result = q.optimize(template(1, 1));
		assertNotEquals(ISimplexEvaluate.OptEvent.PARAM_OPT_SIMPLEX_PREPROCESS_FAILED, result);
		assertEquals(3.0, q.bestChromosome.getGene(0).getValue(), 1e-3);
		assertEquals(-1.0, q.bestChromosome.getGene(1).getValue(), 1e-3);
		assertTrue(q.getBestFit() < 1e-6);
	}

	/** Stopped after the first simplex (fits 8, 7.61, 8.41), whose results came back last first. */
	@Test
	public void bestIsTheLowestResultSoFarAsEachComes() {
		Reversed q = new Reversed();
		assertEquals(ISimplexEvaluate.OptEvent.PARAM_OPT_SIMPLEX_STOPPED, q.optimize(template(1, 1)));
		assertEquals(7.61, q.marked.getFit(), 1e-9);
		assertEquals(7.61, q.bestChromosome.getFit(), 1e-9);
	}

	@Test
	public void evolutionImprovesPopulation() throws Exception {
		Quadratic q = new Quadratic();
		ProcedureChromosome[] population = new ProcedureChromosome[20];
		ProcedureChromosome t = template(-8, 8);
		for (int i = 0; i < population.length; i++) {
			population[i] = t.clone();
		}
		Chromosome.extinct(population, null, 0.0);
		q.setup(population, 60, 1);
		q.start();
		q.join(60000);
		assertEquals("finished", q.commands.get(q.commands.size() - 1));
		assertTrue(q.getBestFit() < 1.0);
		assertTrue(q.bestChromosome instanceof ProcedureChromosome);
	}
}
