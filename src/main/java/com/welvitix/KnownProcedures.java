package com.welvitix;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Procedures of the library that the program treats specially, with the ids they have in the
 * procedure library.
 */
public class KnownProcedures {

    /** categories of the spreadsheet library that are not listed */
    public static final String[] HIDDEN_CATEGORIES = {"hidden", "internal"};
    /** properties of the spreadsheet library that are not listed */
    public static final String[] HIDDEN_PROPERTIES = {"hidden", "internal", "ExtractFromSample"};

    private KnownProcedures() {
    }

    /**
     * MD-ME molecular dynamics procedures.
     */
    public enum MDME {
        /** general MD simulation */
        GENERAL_MD("MDME_GeneralMD", "general MD simulation"),
        /** relaxation of a structure */
        MD_RELAXATION("MDME_Relaxation", "relaxation"),
        /** estimate of the run time and memory */
        MD_ESTIMATE("MDME_Estimate", "estimate"),
        /** restart of a previous run (the Run dialog makes an MDRestartProcedure for this id) */
        MD_RESTART("Restart", "restart"),
        /** relaxation followed by a simulation */
        RELAXATION_SIMULATON("MDME_RelaxationSimulation", "relaxation and simulation");

        private final String m_id;
        private final String m_name;

        MDME(String id, String name) {
            m_id = id;
            m_name = name;
        }

        /** @return the procedure id */
        public String getProcedureID() {
            return m_id;
        }

        /** @return the procedure name in the library */
        public String getProcedureName() {
            return m_name;
        }

        /**
         * @param id a procedure id
         * @return the procedure, or null
         */
        public static MDME forProcID(String id) {
            for (MDME m : values()) {
                if (m.m_id.equals(id)) {
                    return m;
                }
            }
            return null;
        }
    }

    /**
     * LAMMPS procedures.
     */
    public enum LAMMPS {
        /** general MD run */
        GENERAL_MD("LAMMPS_GeneralMD", "md"),
        /** energy minimization */
        MINIMIZE("LAMMPS_Minimize", "min");

        private final String m_id;
        private final String m_suffixPart;

        LAMMPS(String id, String suffixPart) {
            m_id = id;
            m_suffixPart = suffixPart;
        }

        /** @return the procedure id */
        public String getProcedureID() {
            return m_id;
        }

        /**
         * @param type a file type
         * @return the suffix of this calculation's file of that type, e.g. ".md.lin"
         */
        public String getFullSuffix(CACheFileType type) {
            return "." + m_suffixPart + type.getDotSuffix();
        }

        /**
         * @param id a procedure id
         * @return the procedure, or null
         */
        public static LAMMPS forProcID(String id) {
            for (LAMMPS l : values()) {
                if (l.m_id.equals(id)) {
                    return l;
                }
            }
            return null;
        }
    }

    /**
     * Single Quantum ESPRESSO runs (one program call each).
     */
    public enum QE {
        /** self-consistent field */
        SCF("scf", false),
        /** non-self-consistent field */
        NSCF("nscf", false),
        /** band structure */
        BANDS("bands", false),
        /** density of states */
        DOS("dos", false),
        /** geometry relaxation */
        RELAX("relax", false),
        /** relaxation with a variable cell */
        VC_RELAX("vc-relax", false),
        /** molecular dynamics */
        MD("md", false),
        /** molecular dynamics with a variable cell */
        VC_MD("vc-md", false),
        /** Car-Parrinello ground state */
        CP_GS("cpgs", true),
        /** Car-Parrinello molecular dynamics */
        CP_MD("cp", true),
        /** Car-Parrinello relaxation */
        CP_RELAX("cprelax", true),
        /** Car-Parrinello MD with a variable cell */
        VC_CP_MD("vc-cp", true),
        /** nudged elastic band */
        NEB("neb", false),
        /** phonons */
        PHONON("ph", false),
        /** dielectric function */
        REFRACTION("eps", false);

        private final String m_name;
        private final boolean m_cp;

        QE(String name, boolean cp) {
            m_name = name;
            m_cp = cp;
        }

        /**
         * @return the file type of the run's input, the one whose suffix is this run's input
         *         suffix (e.g. "bands.in"); the SCF input type when no such type is listed
         */
        public CACheFileType getInputFileType() {
            CACheFileType type = CACheFileType.forSuffix(getInSuffix());
            return type != null ? type : CACheFileType.QE_SCF_IN;
        }

        /** @return the suffix of the run's output, e.g. ".relax.out" */
        public String getOutSuffix() {
            return "." + m_name + ".out";
        }

        /** @return the suffix of the run's input, e.g. ".relax.in" */
        public String getInSuffix() {
            return "." + m_name + ".in";
        }

        /** @return true for a Car-Parrinello run */
        public boolean isCP() {
            return m_cp;
        }
    }

    /**
     * Quantum ESPRESSO calculation types as offered to the user, with the runs they need.
     */
    public enum QECalcType {
        /** self-consistent field */
        SCF("QE_SCF", "SCF", QE.SCF),
        /** band structure */
        BAND("QE_Band", "band structure", QE.SCF, QE.BANDS),
        /** density of states */
        DOS("QE_DOS", "density of states", QE.SCF, QE.NSCF, QE.DOS),
        /** geometry relaxation */
        RELAX("QE_Relax", "relaxation", QE.RELAX),
        /** relaxation with a variable cell */
        VC_RELAX("QE_VCRelax", "variable-cell relaxation", QE.VC_RELAX),
        /** molecular dynamics */
        MD("QE_MD", "molecular dynamics", QE.MD),
        /** molecular dynamics with a variable cell */
        VC_MD("QE_VCMD", "variable-cell molecular dynamics", QE.VC_MD),
        /** Car-Parrinello ground state */
        CP_GS("QE_CPGS", "CP ground state", QE.CP_GS),
        /** Car-Parrinello molecular dynamics */
        CP_MD("QE_CPMD", "CP molecular dynamics", QE.CP_MD),
        /** Car-Parrinello relaxation */
        CP_RELAX("QE_CPRelax", "CP relaxation", QE.CP_RELAX),
        /** Car-Parrinello MD with a variable cell */
        VC_CP_MD("QE_VCCPMD", "variable-cell CP molecular dynamics", QE.VC_CP_MD),
        /** nudged elastic band */
        NEB("QE_NEB", "nudged elastic band", QE.NEB),
        /** phonons */
        PHONON("QE_Phonon", "phonons", QE.SCF, QE.PHONON),
        /** dielectric function */
        REFRACTION("QE_Refraction", "refraction", QE.SCF, QE.REFRACTION);

        private final String m_procID;
        private final String m_prettyName;
        private final QE[] m_steps;

        QECalcType(String procID, String prettyName, QE... steps) {
            m_procID = procID;
            m_prettyName = prettyName;
            m_steps = steps;
        }

        /** @return the procedure id */
        public String getProcID() {
            return m_procID;
        }

        /** @return the runs of the calculation in order */
        public QE[] getSteps() {
            return m_steps.clone();
        }

        /** @return true for a Car-Parrinello calculation */
        public boolean isCP() {
            return m_steps[m_steps.length - 1].isCP();
        }

        /** @return the type offered first */
        public static QECalcType getDefault() {
            return SCF;
        }

        /**
         * @param id a procedure id
         * @return the type, or null
         */
        public static QECalcType forProcID(String id) {
            for (QECalcType t : values()) {
                if (t.m_procID.equals(id)) {
                    return t;
                }
            }
            return null;
        }

        /**
         * @param text a type name (as stored) or its shown name
         * @return the type, or null
         */
        public static QECalcType forString(String text) {
            if (text == null) {
                return null;
            }
            for (QECalcType t : values()) {
                if (t.name().equalsIgnoreCase(text.trim()) || t.m_prettyName.equalsIgnoreCase(text.trim())) {
                    return t;
                }
            }
            return null;
        }

        /**
         * @param includeCP true to include the Car-Parrinello types
         * @param includePW true to include the plane-wave (pw) types
         * @return the types offered
         */
        public static QECalcType[] values(boolean includeCP, boolean includePW) {
            List<QECalcType> list = new ArrayList<QECalcType>();
            for (QECalcType t : values()) {
                if (t.isCP() ? includeCP : includePW) {
                    list.add(t);
                }
            }
            return list.toArray(new QECalcType[list.size()]);
        }

        @Override
        public String toString() {
            return m_prettyName;
        }
    }

    /**
     * Procedures that chain several Quantum ESPRESSO calculations.
     */
    public enum MultiStepQE {
        /** SCF then band structure */
        SCF_BAND("QE_SCF_Band", QECalcType.SCF, QECalcType.BAND),
        /** SCF then density of states */
        SCF_DOS("QE_SCF_DOS", QECalcType.SCF, QECalcType.DOS);

        private final String m_id;
        private final QECalcType[] m_steps;

        MultiStepQE(String id, QECalcType... steps) {
            m_id = id;
            m_steps = steps;
        }

        /** @return the procedure id */
        public String getProcedureID() {
            return m_id;
        }

        /**
         * @param id a procedure id
         * @return the calculations of a Quantum ESPRESSO procedure in order, or null when the id is
         *         not one
         */
        public static QECalcType[] getSteps(String id) {
            for (MultiStepQE m : values()) {
                if (m.m_id.equals(id)) {
                    return m.m_steps.clone();
                }
            }
            QECalcType single = QECalcType.forProcID(id);
            return single == null ? null : new QECalcType[] {single};
        }
    }

    /**
     * GAMESS calculations that need an input of their own.
     */
    public enum GAMESSCalcType {
        /** nudged elastic band */
        NEB("GAMESS_NEB", "neb"),
        /** potential energy surface */
        SURFACE("GAMESS_Surface", "surf"),
        /** NMR shielding */
        NMR("GAMESS_NMR", "nmr");

        private final String m_id;
        private final String m_tag;

        GAMESSCalcType(String id, String tag) {
            m_id = id;
            m_tag = tag;
        }

        /** @return the procedure id */
        public String getProcedureID() {
            return m_id;
        }

        /**
         * @param sampleName the sample's file name
         * @return the name of the calculation's input, e.g. "water.neb.inp"
         */
        public String getInputName(String sampleName) {
            int dot = sampleName.lastIndexOf('.');
            String core = dot > 0 ? sampleName.substring(0, dot) : sampleName;
            return core + "." + m_tag + ".inp";
        }

        /**
         * @param id a procedure id
         * @return the type, or null
         */
        public static GAMESSCalcType forProcID(String id) {
            for (GAMESSCalcType t : values()) {
                if (t.m_id.equals(id)) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Phase (plane-wave DFT) procedures. PhaseProcedure takes the computation mode from the id
     * ("PhaseScf" -> "scf"), which picks the sample's <code>phase_input_&lt;mode&gt;.dat</code>.
     */
    public enum Phase {
        /** SCF */
        SCF("PhaseScf"),
        /** band structure */
        BAND("PhaseBand"),
        /** density of states */
        DOS("PhaseDos"),
        /** energy-volume curve */
        EV_CURVE("PhaseEv");

        private final String m_id;

        Phase(String id) {
            m_id = id;
        }

        /** @return the procedure id */
        public String getProcedureID() {
            return m_id;
        }

        /**
         * @param id a procedure id
         * @return the procedure, or null
         */
        public static Phase forProcID(String id) {
            for (Phase p : values()) {
                if (p.m_id.equals(id)) {
                    return p;
                }
            }
            return null;
        }
    }

    /**
     * DeePMD procedures.
     */
    public enum DeePMD {
        /** training of a potential */
        MODEL_TRAINING("DeePMD_Training");

        private final String m_id;

        DeePMD(String id) {
            m_id = id;
        }

        /** @return the procedure id */
        public String getProcedureID() {
            return m_id;
        }
    }

    /**
     * Tabulator surface procedures (library 4); the constant names are the ids of their
     * properties and procedures.
     */
    public enum TabulatorProcedures {
        /** electron density */
        DENSITY_Tab("Electron Density"),
        /** electrostatic potential on the density */
        ESP_Tab("Electrostatic Potential"),
        /** highest occupied orbital */
        HOMO_Tab("HOMO"),
        /** lowest unoccupied orbital */
        LUMO_Tab("LUMO"),
        /** spin density */
        SPIN_Tab("Spin Density"),
        /** susceptibility (reactivity) */
        SUSCEPTIBILITY_Tab("Susceptibility"),
        /** orbitals the user selects */
        ALLMO_Tab(null);

        private final String m_surfaceName;

        TabulatorProcedures(String surfaceName) {
            m_surfaceName = surfaceName;
        }

        /**
         * @param surfaceName a surface of the sample
         * @return true when this procedure makes that surface (so it is shown after the run)
         */
        public boolean isDisplayed(String surfaceName) {
            if (surfaceName == null) {
                return false;
            }
            if (m_surfaceName == null) {
                return surfaceName.toLowerCase(Locale.ROOT).contains("orbital")
                        || surfaceName.toLowerCase(Locale.ROOT).contains("mo");
            }
            return surfaceName.toLowerCase(Locale.ROOT).startsWith(m_surfaceName.toLowerCase(Locale.ROOT));
        }

        /** @return true when the user picks the surfaces */
        public boolean isSelectedSurfaces() {
            return m_surfaceName == null;
        }

        /**
         * @param edition the edition
         * @return the procedures offered in the menu of that edition
         */
        public static EnumSet<TabulatorProcedures> getSet(Edition edition) {
            EnumSet<TabulatorProcedures> set = EnumSet.of(DENSITY_Tab, ESP_Tab, HOMO_Tab, LUMO_Tab, SPIN_Tab);
            if (edition == Edition.JP) {
                set.add(SUSCEPTIBILITY_Tab);
            }
            return set;
        }
    }

    /**
     * @param procedureID a procedure id
     * @return true for an AutoDock procedure
     */
    public static boolean isAutoDock(String procedureID) {
        return procedureID != null && procedureID.startsWith("AutoDock");
    }

    /**
     * @param procedureID a procedure id
     * @return true for a FastDock docking procedure
     */
    public static boolean isFastDockDocking(String procedureID) {
        return procedureID != null && procedureID.startsWith("FastDock_Dock");
    }

    /**
     * @param categoryID a category id of the spreadsheet library
     * @return true for the quantum QSAR category
     */
    public static boolean isQuantumQSAR(String categoryID) {
        return categoryID != null && categoryID.toLowerCase(Locale.ROOT).contains("quantumqsar");
    }

    /**
     * @param categoryID a category id of the spreadsheet library
     * @return true for the topological QSAR category
     */
    public static boolean isTopologicalQSAR(String categoryID) {
        return categoryID != null && categoryID.toLowerCase(Locale.ROOT).contains("topologicalqsar");
    }

    /**
     * @param categoryID a category id of the spreadsheet library
     * @return true for the custom QSAR category
     */
    public static boolean isCustomQSAR(String categoryID) {
        return categoryID != null && categoryID.toLowerCase(Locale.ROOT).contains("customqsar");
    }
}
