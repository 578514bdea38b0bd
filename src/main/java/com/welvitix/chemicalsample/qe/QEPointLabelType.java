package com.welvitix.chemicalsample.qe;

/**
 * The labelling convention of high-symmetry points.
 */
public enum QEPointLabelType {
	/** The labels and standard paths of Setyawan and Curtarolo (Comput. Mater. Sci. 49, 299, 2010). */
	SC
}
