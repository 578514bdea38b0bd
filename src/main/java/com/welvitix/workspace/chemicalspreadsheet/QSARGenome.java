/*
 * Holds one candidate descriptor subset for a QSAR search as a boolean array in which each true
 * slot marks a chosen gene, with slot 0 left out of every random pick. A genome is filled by
 * initialize or setActiveAt, bred by crossOver or crossOver2, altered by mutate or forceUseOfGene,
 * and scored through setRegressionQuality or setFitnessScore so compareTo can rank it. Each genome
 * keeps a target number of active genes, and checkActiveCount tops up a short genome with random
 * genes. Genomes built from one population share a single usage array, which every active-gene
 * count increments.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * for some genetic programming
 */

public class QSARGenome  {
	private static Logger m_log=LogManager.getLogger( QSARGenome.class );	
	/**
	 * Index i is true when gene i is used; getGeneticCode hands out this array itself, so changes
	 * made through it skip the active-count checks.
	 */
	boolean[] m_geneticCode=null;
	/**
	 * NaN until scored; the population's sort turns NaN into 0 before ranking.
	 */
	double m_fitnessScore=Double.NaN;
	int m_numberOfActiveGenes;
	/**
	 * Shared by reference with the other genomes of the population, so usage counts accumulate
	 * across all of them.
	 */
	long geneUsageStatistic[];
	RegressionQuality m_regressionQuality =null;

	public QSARGenome(int geneticCodeLength, int numberOfActiveGenes, long geneUsageStatistic[]) {
		m_geneticCode = new boolean[geneticCodeLength];
		m_numberOfActiveGenes=numberOfActiveGenes;
		this.geneUsageStatistic=geneUsageStatistic;
	}

	public QSARGenome duplicate() {
		// Copies the gene array and score into a fresh genome; the regression quality is not
		// carried over.
		QSARGenome duplicateGenome = new QSARGenome(m_geneticCode.length, m_numberOfActiveGenes,geneUsageStatistic);
		checkActiveCount();
		System.arraycopy(m_geneticCode, 0,
				duplicateGenome.m_geneticCode, 0, m_geneticCode.length);
		duplicateGenome.geneUsageStatistic=geneUsageStatistic;
		duplicateGenome.m_fitnessScore=m_fitnessScore;
		duplicateGenome.checkActiveCount();
		return duplicateGenome;
	}

	public QSARGenome[] crossOver(QSARGenome stud) {
		QSARGenome children[]= new QSARGenome[2];
		children[0]=new QSARGenome(m_geneticCode.length, m_numberOfActiveGenes,geneUsageStatistic);
		children[1]=new QSARGenome(m_geneticCode.length, m_numberOfActiveGenes,geneUsageStatistic);
		int activeGeneCount=0;
		int mareActiveGeneIndex=1;
		// Walks the stud's active genes in index order and pairs each with the mare's next active
		// gene, so the k-th active gene of one meets the k-th of the other; each pair is split
		// between the children by a coin toss, and index 0 is skipped in both.
		for (int i=1;i<stud.m_geneticCode.length;i++) {
			if (!stud.m_geneticCode[i]) continue;
			activeGeneCount++;
			for (int j=mareActiveGeneIndex;j<m_geneticCode.length;j++) {
				if (!m_geneticCode[j]) continue;
				if ( Math.random()<= .5) {
					// If a child already holds this index from an earlier pair, setOrMutateCode
					// places a gene at a random free index instead, so the child keeps its count.
					children[0].setOrMutateCode(i);
					children[1].setOrMutateCode(j);
				}
				else {
					children[0].setOrMutateCode(j);
					children[1].setOrMutateCode(i);
				}
				mareActiveGeneIndex=j+1;
				break;
			}
		}
		
		children[0].checkActiveCount();
		children[1].checkActiveCount();
		return children;
	}
	/**
	 * generate two children from a crossover between
	 * the mare and the stud, which is in another population
	 */
	public QSARGenome[] crossOver2(QSARGenome stud) {
		QSARGenome children[]= new QSARGenome[2];
		children[0]=new QSARGenome(m_geneticCode.length, m_numberOfActiveGenes,geneUsageStatistic);
		children[1]=new QSARGenome(m_geneticCode.length, m_numberOfActiveGenes,geneUsageStatistic);
		int activeGeneCount=0;
		int mareActiveGeneIndex=1;
		// Picks one cut from 0 to the active count minus 2; with 4 active genes and a cut of 1,
		// child 0 takes the mare's first gene and the stud's last three, and child 1 the opposite.
		int crossOverAt=(int)( Math.random()*(m_numberOfActiveGenes-1));
		for (int i=1;i<stud.m_geneticCode.length;i++) {
			if (!stud.m_geneticCode[i]) continue;
	 
			activeGeneCount++;
			for (int j=mareActiveGeneIndex;j<m_geneticCode.length;j++) {
				if (!m_geneticCode[j]) continue;
				if ( activeGeneCount > crossOverAt)  {
					children[0].setOrMutateCode(i);
					children[1].setOrMutateCode(j);
				}
				else {
					children[0].setOrMutateCode(j);
					children[1].setOrMutateCode(i);
				}
				mareActiveGeneIndex=j+1;
				break;
			}
		}
		
		children[0].checkActiveCount();
		children[1].checkActiveCount();
		return children;
	}
	

	/**
	 * Caps the error logs at 20 across all genomes until clearWarningCount resets it.
	 */
	static int warningCount=0;
	public static void clearWarningCount() { warningCount=0;}
	public void checkActiveCount() {
		if ( this.countActiveGenes()!= m_numberOfActiveGenes) {

			if (warningCount<20) {
				m_log.error("number of active genes is "+this.countActiveGenes()+" but expected "+m_numberOfActiveGenes);
				warningCount++;
			}

			// back into compliance!
			int n = m_numberOfActiveGenes - this.countActiveGenes();

			// Adds the shortfall; for example 5 expected and 3 found adds 2 random genes, each at
			// a free index if one is found, while a surplus makes the count negative and nothing
			// is removed.
			for (int i=0;i<n;i++) {
				setOrMutateCode((int)( Math.random()*(m_geneticCode.length-1))+1);
			}
		}
	}

	private int countActiveGenes() {
		// Each call also bumps the shared usage counter for every active index, so each
		// checkActiveCount adds to the statistic one to three times per active gene.
		int count=0;
		for (int i=0;i<m_geneticCode.length;i++) {
			if (this.m_geneticCode[i]) {
				geneUsageStatistic[i]++;
				count++;
			}
		}
		return count;
	}

	public int getGeneticCodeLength() {
		return m_geneticCode.length;
	}

	/**
	 * if the code at index is active, choose a new index
	 * arbitrarily
	 */
	public void setOrMutateCode(int codeIndex) {
		// An active index is not cleared; a random free index from 1 to length-1 is set instead,
		// tried up to 1000 times, after which the call returns without adding a gene.
		if (this.m_geneticCode[codeIndex]) {
			int count=0;
			int newIndex;
			do {
				if (count++ >=1000) return;
				newIndex = (int)(Math.random()*(m_geneticCode.length-1))+1;
			} while (this.m_geneticCode[newIndex]);
			this.m_geneticCode[newIndex]=true;
		}
		else {
			this.m_geneticCode[codeIndex]=true;
		}
	}

	public void mutate() {
		deactivateRandomGene();
		// Drops one active gene and sets one at a random index, so the count holds unless the
		// free-slot search gives up; the new gene may land where the old one was.
		int newIndex = (int)(Math.random()*(m_geneticCode.length-1))+1;
		setOrMutateCode(newIndex);
	}

	private void deactivateRandomGene() {
		// Counts by the target number rather than the actual one; the k-th active gene from index
		// 1 is cleared, and nothing is cleared if fewer than k+1 are active.
		int numberOfActiveGenes = getNumberOfActiveGenes();
		int deactivateIndex = (int)(Math.random()*numberOfActiveGenes);
		int activeIndex=0;
	 
		for (int i=1;i<m_geneticCode.length;i++) {
			if ( this.m_geneticCode[i]) {	 
				if ( activeIndex==deactivateIndex) {
					m_geneticCode[i]=false;
					return;
				}
				activeIndex++;
			}	 
		}
	}

	/**
	 * @return number of active codes in genome
	 */
	public int getNumberOfActiveGenes() {
		return m_numberOfActiveGenes;
	}

	public void setGene(int geneIndex, boolean onOrOff) {
		m_geneticCode[geneIndex]= onOrOff;
	}

	public boolean[] getGeneticCode() {
		return m_geneticCode;
	}

	public void setRegressionQuality(RegressionQuality regressionQuality) {
		// Fitness is the regression's rSquare, so a higher R squared ranks earlier.
		m_fitnessScore=regressionQuality.rSquare;
		m_regressionQuality= regressionQuality;
	}

	/**
	 * if this genome has higher fitness than other, return -1,
	 * so fitter genomes sort first
	 */
	public int compareTo(QSARGenome otherGenome) {
		// Orders by descending fitness; NaN is unequal to everything and returns -1 in both
		// directions, which is why the population sorts only after turning NaN into 0.
		if ( m_fitnessScore== otherGenome.m_fitnessScore) return 0;
		if ( m_fitnessScore< otherGenome.m_fitnessScore) return 1;
		return -1;
	}

	public boolean isActive(int index) {
		return m_geneticCode[index];
	}

	public void forceUseOfGene(int geneNumber) {
		// Frees one slot first so setting the requested gene keeps the count; if that gene is
		// already active, a random free gene is added instead.
		deactivateRandomGene();
		setOrMutateCode(geneNumber);
		
	}

	public void setFitnessScore(double fitnessScore) {
		this.m_fitnessScore=fitnessScore;
 		
	}

	public void clear() {
		int geneticCodeLength = this.m_geneticCode.length;
		for (int j = 0; j < geneticCodeLength; j++) {
			setGene(j, false);
		}
	}

	public void initialize() {
		int geneticCodeLength = this.m_geneticCode.length;
		this.clear();
		int numUsed=0;
		// Loops until the target number of distinct indices from 1 to length-1 are set, so the
		// target must not exceed length-1 or the loop never ends.
		while ( numUsed < this.m_numberOfActiveGenes) {
			int activeGene = (int) (Math.random() * (geneticCodeLength - 1))+ 1;

			if (!this.isActive(activeGene)) {
				this.setGene(activeGene, true);
				numUsed++;
			}

		}
		checkActiveCount();
	}
	public void setActiveAt(int startingGene) {
		this.clear();
		// Sets the indices after startingGene up to the target count itself; a start of 2 with 5
		// active genes sets 3, 4 and 5, and checkActiveCount then adds the other 2 at random.
		for (int activeGene=startingGene+1; activeGene <= this.m_numberOfActiveGenes;activeGene++)
			setGene(activeGene, true);
		checkActiveCount();
	}
}
