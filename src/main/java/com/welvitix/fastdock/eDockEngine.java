package com.welvitix.fastdock;

/**
 * The search method of the docking engine.
 */
public enum eDockEngine {
	/** Genetic algorithm over the rigid-body pose, with local search. */
	eGeneticAlgorithm;
}
