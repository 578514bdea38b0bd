package com.welvitix.install;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Limits of the student edition: the most heavy (non-hydrogen) atoms each engine may be run on.
 */
public final class StudentRestrictions {

    /** heavy-atom limits keyed by upper-case engine name; engines not listed are unlimited */
    private static final Map<String, Integer> HEAVY_ATOMS_LIMITS = new HashMap<String, Integer>();
    static {
        limit(50, KnownEngines.MO_G, KnownEngines.MO_S, KnownEngines.MOPAC, KnownEngines.ZINDO, KnownEngines.EHT,
                KnownEngines.LOCALSCF);
        limit(20, KnownEngines.DGAUSS, KnownEngines.GAMESS, KnownEngines.GAUSSIAN, KnownEngines.ADF,
                KnownEngines.NIEDOIDA);
        limit(200, KnownEngines.MECHANICS, KnownEngines.DYNAMICS, KnownEngines.CONFLEX, KnownEngines.CONFLEX6,
                KnownEngines.CONF_S, KnownEngines.FASTDOCK, KnownEngines.AUTODOCK);
    }

    private StudentRestrictions() {
    }

    private static void limit(int heavyAtoms, KnownEngines... engines) {
        for (KnownEngines engine : engines) {
            HEAVY_ATOMS_LIMITS.put(engine.getName().toUpperCase(Locale.ROOT), Integer.valueOf(heavyAtoms));
        }
    }

    /**
     * @param engineName an engine name, case-insensitive
     * @return the most heavy atoms the student edition runs the engine on, or null when the
     *         engine is not limited
     */
    public static Integer getHeavyAtomsLimit(String engineName) {
        return engineName == null ? null : HEAVY_ATOMS_LIMITS.get(engineName.trim().toUpperCase(Locale.ROOT));
    }
}
