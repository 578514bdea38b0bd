/*
 * Keeps a fixed-size array of genomes that share one gene-usage array, and breeds the next
 * generation from it. propagate sorts by fitness, replaces the weakest genomes with the best
 * stored regressions, then crosses each pair slot with a parent drawn mostly from the top and
 * applies random mutation. Code length and active count are read from the first genome, so every
 * method that reads them assumes a non-empty population.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.welvitix.workspace.chemicalspreadsheet.table.BestQSARs;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Bean containing a population of genomes
 */

public class QSARPopulation  {
	
	private static Logger m_log = LogManager.getLogger(QSARPopulation.class);

	QSARGenome [] m_genomes=null;
	private long [] geneUsageStatistic=null;

	public QSARPopulation(int populationSize, int geneticCodeLength, int numberActivePerCode) {
		geneUsageStatistic = new long[geneticCodeLength];
		for (int i=0;i<geneticCodeLength;i++)geneUsageStatistic[i]=0;
		m_genomes = new QSARGenome[populationSize];
		for (int i=0;i<m_genomes.length;i++) {
			m_genomes[i]= new QSARGenome(geneticCodeLength, numberActivePerCode, geneUsageStatistic);
		}
	}
	
	public QSARPopulation(int populationSize, int geneticCodeLength, int numberActivePerCode, long geneUsageStatistic[] ) {
		// A null statistic gets a fresh zeroed array; otherwise the caller's array is shared by
		// every genome, as duplicate and propagate do to keep one running count.
		if ( geneUsageStatistic==null) {
			this.geneUsageStatistic= new long[geneticCodeLength];
			for (int i=0;i<geneticCodeLength;i++)this.geneUsageStatistic[i]=0;
		}
		else {
			this.geneUsageStatistic=geneUsageStatistic;
		}
		m_genomes = new QSARGenome[populationSize];
		for (int i=0;i<m_genomes.length;i++) {
			m_genomes[i]= new QSARGenome(geneticCodeLength, numberActivePerCode, this.geneUsageStatistic);
		}
	}
	
public QSARPopulation(QSARPopulation population) {
	
	int geneticCodeLength = population.getGeneticCodeLength();
	int numberActivePerCode= population.getNumberOfActiveGenes();
	// Takes a copy of the usage counts but builds blank genomes; no gene settings come from the
	// source population.
	geneUsageStatistic = population.geneUsageStatistic.clone();
    m_genomes = new QSARGenome[population.m_genomes.length];
	for (int i=0;i<m_genomes.length;i++) {
		m_genomes[i]= new QSARGenome(geneticCodeLength, numberActivePerCode, geneUsageStatistic);
	}
}
	


	public void initialize() {
		int populationSize = this.size();
		for (int i = 0; i < populationSize; i++) {
			m_genomes[i].initialize();
		}
	}
	/**
	 * initialize by setting the 1st gene at a random position
	 */
	public void initialize2() {
		int numberOfActiveGenes = getNumberOfActiveGenes();
		int geneticCodeLength = getGeneticCodeLength();
		int populationSize = this.size();
		for (int i = 0; i < populationSize; i++) {
			// Picks a start for setActiveAt; a start too near the end falls back to the genome's
			// own index, then to 0, and 0 becomes 1 since slot 0 is not used. With length 50, 5
			// genes and a draw of 47, 52 exceeds 50, so genome i starts at i.
			int j = (int) (Math.random() * geneticCodeLength);
			if (j + numberOfActiveGenes > geneticCodeLength) {
				j = i;
			}
			if (j + numberOfActiveGenes > geneticCodeLength) {
				j = 0;
			}
			if (j == 0)
				j = 1;
			m_genomes[i].setActiveAt(j);
		}
	}
	public void setActiveAt(int genomeNumber, int startingGene) {
		m_genomes[genomeNumber].setActiveAt(startingGene);
		
	}

	public int size() {
		return  m_genomes.length; 
	}

	public QSARGenome getGenome(int genomeIndex) {
		 return m_genomes[genomeIndex];
	}

	
	/**
	 * deep copy with the same (shared) geneUsageStatistic
	 */
	public QSARPopulation duplicate()  {
		// Shares the usage array, while duplicate copies each genome's gene array.
		QSARPopulation newPopulation = new QSARPopulation( m_genomes.length, getGeneticCodeLength(), this.getNumberOfActiveGenes(),geneUsageStatistic);
		for (int i = 0; i < m_genomes.length; i++) {
			newPopulation.m_genomes[i] = m_genomes[i].duplicate();
		}
		return newPopulation;
	}

	public int getGeneticCodeLength() {
		return m_genomes[0].getGeneticCodeLength();
	 
	}

	public int getNumberOfActiveGenes() {
		 return m_genomes[0].getNumberOfActiveGenes();
	 }

	public QSARPopulation propagate(BestQSARs bestRegressions, double mutationRate) {
		 
		sort();
		// Number kept from the best regressions: half the population, at least 3, capped by how
		// many regressions are stored; 20 genomes and 6 stored regressions give 6, overwriting
		// slots 14 to 19 after sorting.
		int preserveBestNumber= (int)(m_genomes.length*.5);
		preserveBestNumber=Math.max(preserveBestNumber, 3);
		preserveBestNumber=Math.min(preserveBestNumber, bestRegressions.size());
		int startingBadGenome = m_genomes.length - preserveBestNumber;
		
		for (int i=0;i<preserveBestNumber;i++) {
			// clear genome
			for (int j=0;j<getGeneticCodeLength();j++) {
				m_genomes[startingBadGenome+i].setGene( j, false);
			}
			// set up to match the regression
			double[] coefficients = bestRegressions.getBest(i);
			// Gene j is switched on when coefficient j-1 is non-zero, so gene 0 is never set here.
			for (int j=1;j<coefficients.length;j++) {
				if (coefficients[j-1] != 0) 
					m_genomes[startingBadGenome+i].setGene(j, true);
			}
			m_genomes[startingBadGenome+i].setFitnessScore( bestRegressions.getRSquared(i));
			// Tops up the genome when the regression used fewer genes than the target.
			m_genomes[startingBadGenome+i].checkActiveCount();
			
		}
		// Sorting again moves the inserted regressions up by their R squared, so the first
		// preserveBestNumber slots hold the parents drawn from below.
		sort();
		QSARPopulation newPopulation = new QSARPopulation( m_genomes.length, getGeneticCodeLength(),getNumberOfActiveGenes(),geneUsageStatistic);
		double random,rexp;
		int gindex;
		// bias the parent choice towards the fittest genomes at the start
		int powerFactor= Math.min(preserveBestNumber/2, 4);

		for (int i=1,n=size();i<n;i+=2) {
			// create new children
			random=Math.random();
			rexp= Math.pow(random,powerFactor);
			// Raising random to powerFactor leans toward 0, so fitter genomes are picked more
			// often; with 6 kept the factor is 3 and a draw of 0.5 gives 0.125*6 = 0.75, index 0,
			// while below 2 kept the factor is 0 and every draw yields index preserveBestNumber.
			gindex = (int) (rexp * preserveBestNumber);

			QSARGenome children[];
			// Rates below 0.1 use the single-cut crossOver2, higher rates the coin-toss crossOver.
			if ( mutationRate < 0.1) {
				children= m_genomes[i].crossOver2( m_genomes[gindex]);
			}
			else {
				children= m_genomes[i].crossOver( m_genomes[gindex]);
			}
			// Children fill slots i-1 and i; with an odd size the last slot keeps the blank genome
			// the constructor made.
			newPopulation.m_genomes[i-1]=children[0];
			newPopulation.m_genomes[i]=children[1];
		}

		for (int i=0,n=size();i<n;i++) {
			if ( Math.random() < mutationRate) {
				newPopulation.m_genomes[i].mutate();
			}
			// Above a rate of 0.3 each genome gets a second, independent mutation chance.
			if ( mutationRate> .3 && Math.random() < mutationRate) {
				newPopulation.m_genomes[i].mutate();
			}
		}
		return newPopulation;
	}

	/**
	 * sort according to fitness_scores
	 */
	public void sort() {

		// make sure all fitness scores are not NaN
		for (int i=0;i<m_genomes.length;i++) {
			// Unscored genomes rank as 0, since NaN would upset the ordering in compareTo.
			if ( Double.isNaN(m_genomes[i].m_fitnessScore)) {
				m_genomes[i].m_fitnessScore=0;
			} 
		}

		QSARGenomeFitnessComparator comparator = new QSARGenomeFitnessComparator();
		Arrays.sort(m_genomes, comparator);
		
 
	}

	/**
	 * for sorting
	 *
	 */
	public class QSARGenomeFitnessComparator implements Comparator {
		public int compare(Object object1, Object object2) {
			QSARGenome genome1 = (QSARGenome) object1;
			QSARGenome genome2 = (QSARGenome) object2;
			return genome1.compareTo(genome2);
		}
 
	}

	public long[] getGeneUsage() {
		return geneUsageStatistic;
	}

	/**
	 * force the given gene into a random genome other than the first three
	 * @param geneNumber
	 */
	public void forceUseOfGene(int geneNumber) {
		if (  m_genomes.length>3) {
			double random=Math.random();
			// Picks a slot from 3 to length-1, leaving the first three, the fittest after a sort,
			// untouched; with 10 genomes slots 3 to 9 are possible.
			int genomeToPerturb=3+(int)((m_genomes.length-3)*random);
			m_genomes[genomeToPerturb].forceUseOfGene(geneNumber);
		}
		else {
			m_log.error("population size <= 3.");
		}
	}

}
