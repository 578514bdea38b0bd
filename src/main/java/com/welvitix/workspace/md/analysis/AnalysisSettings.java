package com.welvitix.workspace.md.analysis;

/** Common interface for analysis settings.
 */
public interface AnalysisSettings {

	/** Get the diffusion coefficient factor.
	 * 
	 * @return The diffusion coefficient factor.
	 */
	Double getDiffusionCoefficientFactor();
}
