package com.welvitix.install;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The computational engines the workspace knows: the name a plug-in and its procedures use, the
 * plug-in folder, whether the engine is the product's own (internal) or a third-party program
 * (external), which samples it takes (molecules, periodic cells or both), whether input for it
 * can be created beforehand and whether its settings can be edited.
 */
public enum KnownEngines {
    /** ADF (molecules) */
    ADF("ADF", false, Periodic.NO, false, true),
    /** ADF BAND (periodic cells) */
    ADFBAND("ADFBAND", false, Periodic.YES, false, true),
    /** AmberTools */
    AMBERTOOLS("AmberTools", false, Periodic.NO, false, true),
    /** AutoDock Vina docking */
    AUTODOCK("AutoDock", false, Periodic.NO, false, true),
    /** CONFLEX conformer search */
    CONFLEX("CONFLEX", false, Periodic.NO, false, true),
    /** CONFLEX 6 conformer search */
    CONFLEX6("CONFLEX6", false, Periodic.NO, false, true),
    /** CONF-S conformer search */
    CONF_S("CONF-S", true, Periodic.NO, false, true),
    /** DeePMD potential training */
    DEEPMD("DeePMD", false, Periodic.BOTH, false, false),
    /** DGauss density functional */
    DGAUSS("DGauss", true, Periodic.NO, false, true),
    /** Dynamics (molecular dynamics of molecules) */
    DYNAMICS("Dynamics", true, Periodic.NO, false, true),
    /** extended Hückel */
    EHT("EHT", true, Periodic.NO, false, true),
    /** FastDock docking */
    FASTDOCK("FastDock", true, Periodic.NO, false, true),
    /** GAMESS */
    GAMESS("GAMESS", false, Periodic.NO, true, true),
    /** Gaussian */
    GAUSSIAN("Gaussian", false, Periodic.NO, false, true),
    /** GROMACS */
    GROMACS("GROMACS", false, Periodic.BOTH, false, true),
    /** LAMMPS */
    LAMMPS("LAMMPS", false, Periodic.BOTH, true, true),
    /** LocalSCF */
    LOCALSCF("LocalSCF", true, Periodic.NO, false, true),
    /** MD-ME molecular dynamics of periodic cells */
    MD_ME("MD-ME", true, Periodic.YES, false, true),
    /** MD-ME trajectory analysis */
    MD_ME_ANALYSIS("MD-ME Analysis", true, Periodic.YES, false, true),
    /** Mechanics (MM2, MM3) */
    MECHANICS("Mechanics", true, Periodic.NO, false, true),
    /** MOPAC */
    MOPAC("MOPAC2012", false, Periodic.NO, false, true),
    /** MO-G semi-empirical */
    MO_G("MO-G", true, Periodic.NO, false, true),
    /** MO-S semi-empirical (spectra) */
    MO_S("MO-S", true, Periodic.NO, false, true),
    /** Niedoida */
    NIEDOIDA("Niedoida", false, Periodic.NO, false, true),
    /** Phase (band structure of crystals) */
    PHASE("Phase", false, Periodic.YES, false, true),
    /** PubChem look-up */
    PUBCHEM("PubChem", true, Periodic.NO, false, false),
    /** Quantum ESPRESSO */
    QUANTUM_ESPRESSO("Quantum ESPRESSO", false, Periodic.YES, true, false),
    /** Tabulator (surfaces and properties on grids) */
    TABULATOR("Tabulator", true, Periodic.NO, false, true),
    /** ZINDO */
    ZINDO("ZINDO", true, Periodic.NO, false, true);

    /**
     * Which samples an engine takes.
     */
    public enum Periodic {
        /** molecules only */
        NO,
        /** periodic cells only */
        YES,
        /** both */
        BOTH
    }

    /**
     * Engines split into the product's own and third-party ones, each in the order given.
     */
    public static class Sorted {
        private final List<KnownEngines> m_internal = new ArrayList<KnownEngines>();
        private final List<KnownEngines> m_external = new ArrayList<KnownEngines>();

        /** @return the product's own engines */
        public List<KnownEngines> getInternal() {
            return m_internal;
        }

        /** @return the third-party engines */
        public List<KnownEngines> getExternal() {
            return m_external;
        }
    }

    private final String m_name;
    private final boolean m_internal;
    private final Periodic m_periodic;
    private final boolean m_canCreateInput;
    private final boolean m_editableSettings;

    KnownEngines(String name, boolean internal, Periodic periodic, boolean canCreateInput, boolean editableSettings) {
        m_name = name;
        m_internal = internal;
        m_periodic = periodic;
        m_canCreateInput = canCreateInput;
        m_editableSettings = editableSettings;
    }

    /** @return the name plug-ins and procedures use for the engine */
    public String getName() {
        return m_name;
    }

    /** @return true for the product's own engines, false for third-party programs */
    public boolean isInternal() {
        return m_internal;
    }

    /** @return which samples the engine takes */
    public Periodic getPeriodic() {
        return m_periodic;
    }

    /** @return true when the engine's input can be created (and edited or exported) before a run */
    public boolean canCreateInput() {
        return m_canCreateInput;
    }

    /** @return true when the engine's settings files can be edited */
    public boolean hasEditableSettings() {
        return m_editableSettings;
    }

    /**
     * @return the folder of the engine's plug-in: where the loaded plug-in lives, or
     *         &lt;Plugins&gt;/&lt;name&gt; in the plug-in folder loaded from (the install
     *         folder's when none was loaded)
     */
    public File getPluginFolder() {
        PluginManager manager = PluginManager.getInstance();
        IComputeEngine loaded = manager.getEngine(this);
        if (loaded != null && loaded.getPluginDirectory() != null) {
            return loaded.getPluginDirectory();
        }
        File folder = manager.getPluginFolder(this);
        if (folder != null && folder.isAbsolute()) {
            return folder;
        }
        return new File(new File(WELVITIXPreferences.getCAChePath(), PluginManager.PLUGINS_FOLDER), m_name);
    }

    /**
     * @param name an engine name (or the constant's name), case-insensitive
     * @return the engine, or null when the name is not known
     */
    public static KnownEngines getEngine(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        for (KnownEngines engine : values()) {
            if (engine.m_name.equalsIgnoreCase(n) || engine.name().equalsIgnoreCase(n)) {
                return engine;
            }
        }
        return null;
    }

    /**
     * @param periodic the kind of sample
     * @return the engines that take that kind of sample (those taking both included)
     */
    public static KnownEngines[] getPeriodic(Periodic periodic) {
        List<KnownEngines> engines = new ArrayList<KnownEngines>();
        for (KnownEngines engine : values()) {
            if (engine.m_periodic == periodic || engine.m_periodic == Periodic.BOTH || periodic == Periodic.BOTH) {
                engines.add(engine);
            }
        }
        return engines.toArray(new KnownEngines[engines.size()]);
    }

    /**
     * @param engines engines (nulls are skipped)
     * @return the engines split into internal and external ones, each in the order given
     */
    public static Sorted sort(Collection<KnownEngines> engines) {
        Sorted sorted = new Sorted();
        for (KnownEngines engine : engines) {
            if (engine == null) {
                continue;
            }
            (engine.m_internal ? sorted.m_internal : sorted.m_external).add(engine);
        }
        return sorted;
    }
}
