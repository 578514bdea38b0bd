package com.welvitix.fastdock;

import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps the docking engine of the current target, so that several ligands docked one after
 * the other into the same active site reuse it (and its grids). Any failure or kill
 * invalidates it.
 */
public final class DockEngineFactory {

	private static DockEngine s_engine;

	private DockEngineFactory() {
	}

	/** @return the current engine, or null when there is none */
	public static synchronized DockEngine getDockEngine() {
		return s_engine;
	}

	/**
	 * Makes the engine for a target and keeps it as the current one.
	 * @param settings the settings (a copy the engine keeps)
	 * @param target the receptor
	 * @param logger the calculation log
	 * @param listeners the calculation listeners
	 * @param random the random source (null: from the settings)
	 * @return the new engine
	 */
	public static synchronized DockEngine createDockEngine(FastDockSettings settings, Target target, FastDockLogger logger,
			ArrayList listeners, Random random) {
		s_engine = new DockEngine(settings, target, logger, listeners, random);
		return s_engine;
	}

	/** Drops the current engine. */
	public static synchronized void invalidateDockEngine() {
		s_engine = null;
	}
}
