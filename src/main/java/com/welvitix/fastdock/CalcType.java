package com.welvitix.fastdock;

/**
 * What a FastDock calculation does with the ligand: dock it (search poses), dock it starting
 * from its current pose, score the current pose, or optimize the current pose locally.
 */
public enum CalcType {
	/** Global pose search in the active-site box. */
	eDock,
	/** Only the score of the current pose. */
	eScore,
	/** Local optimization of the current pose. */
	eOptimize,
	/** Pose search seeded with the current pose. */
	eDockCurrent;
}
