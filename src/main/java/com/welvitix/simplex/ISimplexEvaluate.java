package com.welvitix.simplex;

/**
 * ISimplexEvaluate is what a simplex (Nelder-Mead) search needs from the
 * problem it minimises: the function, the size of the first simplex, the step
 * limit, the target value, and a sink for the search's events.
 */
public interface ISimplexEvaluate {

	/**
	 * The outcomes and events of a simplex search.
	 */
	enum OptEvent {
		/** The first simplex could not be evaluated. */
		PARAM_OPT_SIMPLEX_PREPROCESS_FAILED,
		/** The search used all its steps without reaching the target. */
		PARAM_OPT_SIMPLEX_MAX_STEPS_REACHED,
		/** The function went below the target value. */
		PARAM_OPT_SIMPLEX_TRESHOLD_REACHED,
		/** The simplex shrank to a point. */
		PARAM_OPT_SIMPLEX_CONVERGED,
		/** The search was stopped from outside. */
		PARAM_OPT_SIMPLEX_STOPPED
	}

	/**
	 * Evaluates the function.
	 * 
	 * @param params the parameters
	 * @return the value to minimise
	 */
	double evaluate(double[] params);

	/**
	 * @return the size of the first simplex, in percent of each parameter
	 */
	double getPreProcessSearchRange();

	/**
	 * @return the largest number of simplex steps
	 */
	int getMaxSteps();

	/**
	 * @return the value below which the search stops
	 */
	double getOptTreshold();

	/**
	 * Receives an event of the search.
	 * 
	 * @param event the event
	 */
	void event(OptEvent event);
}
