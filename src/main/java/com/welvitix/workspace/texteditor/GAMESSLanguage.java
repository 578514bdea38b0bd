/*
 * Holds a fixed table of $-prefixed input group names, each row giving a group kind and a short
 * description, along with separate keyword arrays for many groups, and turns them into HTML help
 * text. Two static initializers fill two maps once at class load: one maps group name to
 * description, the other maps group name to keyword array. getCommandDescription looks a name up
 * in both maps, lists any keywords as HTML, and ends with a "more:" anchor built from the name
 * without its first character. The keyword map holds names absent from the table, and several
 * table rows have no keyword array, so the two lookups can succeed independently.
 */
package com.welvitix.workspace.texteditor;

import java.util.HashMap;

/**
 * Handles GAMESS language keywords.
 */
public class GAMESSLanguage {
    /**
     * Names and descriptions of GAMESS commands and keyword groups.
     */ 
	private static final String[][] gamessCommands = {
            {"$CONTRL", "keyword driven group", "chemical control data"},
            {"$SYSTEM", "keyword driven group", "computer related control data"},
            {"$BASIS", "keyword driven group", "basis set"},
            {"$DATA", "no keywords group", "molecule, basis set"},
            {"$ZMAT", "keyword driven group", "coded z-matrix"},
            {"$LIBE", "keyword driven group", "linear bend data"},
            {"$SCF", "keyword driven group", "HF-SCF wavefunction control"},
            {"$MP2", "keyword driven group", "2nd order Moller-Plesset"},
            {"$GUESS", "keyword driven group", "initial orbital selection"},
            {"$VEC", "formatted group", "orbitals"},
            {"$STATPT", "keyword driven group", "geometry search control"},
            {"$TRUDGE", "keyword driven group", "nongradient optimization"},
            {"$TRURST", "keyword driven group", "restart data for TRUDGE"},
            {"$FORCE", "keyword driven group", "hessian, normal coordinates"},
            {"$HESS", "formatted group", "force constant matrix"},
            {"$GRAD", "formatted group", "gradient vector"},
            {"$DIPDR", "formatted group", "dipole deriv. matrix"},
            {"$VIB", "formatted group", "HESSIAN restart data"},
            {"$MASS", "keyword driven group", "isotope selection"},
            {"$IRC", "keyword driven group", "reaction path"},
            {"$FFCALC", "keyword driven group", "finite electric field"},
            {"$LOCAL", "keyword driven group", "Boys localization control"},
            {"$ELMOM", "keyword driven group", "electrostatic moments"},
            {"$ELPOT", "keyword driven group", "electrostatic potential"},
            {"$ELDENS", "keyword driven group", "electron density"},
            {"$EFIELD", "keyword driven group", "electric field/gradient"},
            {"$POINTS", "no keywords group", "property calculation points"},
            {"$GRID", "keyword driven group", "property calculation mesh"},
            {"$PDC", "keyword driven group", "MEP fitting mesh"},
            {"$STONE", "no keywords group", "distributed multipole analysis"},
            {"$SCRF", "keyword driven group", "self consistent reaction field"},
            {"$ECP", "no keywords group", "effective core pot's"},
            {"$INTGRL", "keyword driven group", "format for 2e- integrals"},
            {"$CIINP", "keyword driven group", "control of CI process"},
            {"$DRT", "keyword driven group", "distinct row table"},
            {"$MCSCF", "keyword driven group", "parameters for MCSCF"},
            {"$TRANS", "keyword driven group", "integral transformation"},
            {"$CISORT", "keyword driven group", "integral sorting"},
            {"$GUGEM", "keyword driven group", "Hamiltonian matrix formation"},
            {"$GUGDIA", "keyword driven group", "Hamiltonian eigenvalues/vectors"},
            {"$GUGDM", "keyword driven group", "1e- density matrix"},
            {"$LAGRAN", "keyword driven group", "CI lagrangian matrix"},
            {"$GUGDM2", "keyword driven group", "2e- density matrix"},
            {"$TRFDM2", "keyword driven group", "2e- density back-transformation"},
            {"$TRANST", "keyword driven group", "transition moments, spin-orbit"}
            };

        /**
         * Keyword names for the $CONTRL group; this array, like each keyword array below, reaches
         * callers only through getKeywords, under the key the second static block assigns it.
         */
        private static final String[] CONTRLkeywords = {"SCFTYP", "DFTTYP", "TDDFT", "VBTYP", "MPLEVL", "CITYP", "CCTYP", "CIMTYP", "RELWFN", "RUNTYP", "NUMGRD", "EXETYP", "ICHARG", "MULT", "COORD", "UNITS", "NZVAR", "PP", "LOCAL", "ISPHER", "QMTTOL", "MAXIT", "MOLPLT", "PLTORB", "AIMPAC", "FRIEND", "NFFLVL", "NPRINT", "NOSYM", "ETOLLZ", "INTTYP", "GRDTYP", "NORMF", "NORMP", "ITOL", "ICUT", "ISKPRP", "IREST", "GEOM"};


        /**
         * Names are stored in upper case only, so they are looked up and listed exactly as written
         * here.
         */
        private static final String[] SYSTEMkeywords = {"MWORDS", "MEMDDI", "TIMLIM", "PARALL", "KDIAG", "COREFL", "BALTYP", "MXSEQ2", "MXSEQ3", "NODEXT", "IOSMP", "MODIO"};


        private static final String[] BASISkeywords = {"GBASIS", "BASNAM", "EXTFIL"};


        private static final String[] ZMATkeywords = {"IZMAT", "DLC", "AUTO", "NONVDW", "IXZMAT", "IRZMAT", "IFZMAT", "FVALUE", "SIJ", "IJS"};


        private static final String[] SCFkeywords = {"DIRSCF", "FDIFF", "NOCONV", "DIIS", "SOSCF", "EXTRAP", "DAMP", "SHIFT", "RSTRCT", "DEM", "CUHF", "CONV", "SOGTOL", "ETHRSH", "MAXDII", "SWDIIS", "LOCOPT", "DEMCUT", "DMPCUT", "UHFNOS", "VVOS", "MVOQ", "ACAVO", "PACAVO", "UHFCHK", "NHOMO", "NLUMO", "MOM", "KPROJ", "NCO", "NSETO", "NONPAIR", "CICOEF", "COUPLE", "F", "ALPHA", "BETA", "NPUNCH", "NPREO", "VTSCAL", "SCALF", "MAXVT", "VTCONV"};


        /**
         * $SCFMI has a keyword list but no row in gamessCommands, so getKeywords finds it while
         * the description map has no entry for it.
         */
        private static final String[] SCFMIkeywords = {"NFRAGS", "NF", "MF", "ITER", "DTOL", "ALPHA", "DIISON", "MXDIIS", "DIISTL", "ITLOC", "CNVLOC", "IOPT"};


        private static final String[] DFTkeywords = {"METHOD", "DFTTYP", "DC", "IDCVER", "DCCHG", "DCABC", "DCALP", "DCSR", "DCS6", "DCS8", "LRDFLG", "MLTINT", "LAMBDA", "KAPPA", "RZERO", "PRPOL", "PRCOEF", "PRPAIR", "LC", "MU", "CHF", "CMP2", "NRAD", "NLEB", "SG1", "JANS", "NRAD", "NTHE", "NPHI", "SWOFF", "SWITCH", "NRAD0", "NLEB0", "NTHE0", "NPHI0", "THRESH", "GTHRE", "AUXFUN", "THREE"};


        private static final String[] CISkeywords = {"NACORE", "NSTATE", "IROOT", "CISPRP", "HAMTYP", "MULT", "DIAGZN", "DGAPRX", "NGSVEC", "MXVEC", "NDAVIT", "DAVCVG", "CHFSLV", "RDCISV", "MNMEDG", "MNMEOP"};


        private static final String[] MP2keywords = {"NACORE", "NBCORE", "MP2PRP", "OSPT", "CODE", "NOSYM", "CUTOFF", "SCSPT", "LMOMP2", "CPHFBS", "NWORD", "METHOD", "AOINTS"};


        /**
         * Shares its last eight names with MP2keywords, but it is a separate array, so editing one
         * list leaves the other unchanged.
         */
        private static final String[] RIMP2keywords = {"NOSYM", "CUTOFF", "SCSPT", "LMOMP2", "CPHFBS", "NWORD", "METHOD", "AOINTS"};


        private static final String[] AUXBASkeywords = {"IAUXBF", "GOSMP", "USEDM", "OTHAUX", "STOL", "IVMTD", "VTOL"};


        private static final String[] CCINPkeywords = {"NCORE", "NFZV", "MAXCC", "ICONV", "CCPRP", "MAXCCL", "NWORD", "IREST", "MXDIIS", "AMPTSH", "MULT", "IOPMET", "KREST", "KMICRO", "LREST", "LMICRO"};


        private static final String[] EOMINPkeywords = {"CIMTYP", "RELWFN", "RUNTYP", "NUMGRD", "EXETYP", "ICHARG", "MULT", "COORD", "UNITS", "NZVAR", "PP", "LOCAL", "ISPHER", "QMTTOL", "MAXIT", "MOLPLT", "PLTORB", "AIMPAC", "FRIEND", "NFFLVL", "NPRINT", "NOSYM", "ETOLLZ", "INTTYP", "GRDTYP", "NORMF", "NORMP", "ITOL", "ICUT", "ISKPRP", "IREST", "GEOM"};


        private static final String[] GUESSkeywords = {"GUESS", "PRTMO", "PUNMO", "MIX", "NORB", "NORDER", "IORDER", "JORDER", "INSORB", "PURIFY", "TOLZ", "TOLE", "SYMDEN"};


        private static final String[] MOFRZkeywords = {"FRZ", "IFRZ"};


        /**
         * Order here is the order of the <li> items that getCommandDescription writes for $STATPT,
         * so reordering changes the rendered help.
         */
        private static final String[] STATPTkeywords = {"METHOD", "OPTTOL", "NSTEP", "DXMAX", "TRUPD", "TRMAX", "TRMIN", "IFOLOW", "STPT", "STSTEP", "IFREEZ", "IFCART", "IACTAT", "HESS", "IHREP", "HSSEND", "NPRT", "NPUN", "IHMCON", "SHMCON", "FHMCON", "PURIFY", "PROJCT", "ITBMAT", "UPHESS", "NNEG", "RMIN", "RMAX", "RLIM"};


        private static final String[] TRUDGEkeywords = {"OPTMIZ", "NPAR", "IEX", "P"};


        private static final String[] FORCEkeywords = {"METHOD", "RDHESS", "PURIFY", "PRTIFC", "NVIB", "VIBSIZ", "NPRT", "NPUN", "VIBANL", "SCLFAC", "TEMP", "FREQ", "PRTSCN", "DECOMP", "PROJCT"};


        private static final String[] CPHFkeywords = {"POLAR", "CPHF", "SOLVER", "NWORD"};


        private static final String[] CPMCHFkeywords = {"MAXIT", "CPTOL", "PRCCHG", "PRCTOL", "NAPICK", "NACST", "GCRODR", "GCRO", "CGGCRO", "RECLIN", "MICIT", "KICIT", "NACFAC", "IPDIR", "ITERA", "ITERB"};


        private static final String[] MDkeywords = {"MDINT", "DT", "NVTNH", "NSTEPS", "TTOTAL", "BATHT", "RSTEMP", "DTEMP", "RSRAND", "NRAND", "NVTOFF", "JEVERY", "KEVERY", "PROD", "DELR", "NPROP", "PBCOUT", "SSBP", "SFORCE", "DROFF", "USAMP", "UFORCE", "RZERO", "IUSTYP", "IPAIR", "MBT", "MBR", "QRAND", "READ"};


        private static final String[] LOCALkeywords = {"MAXLOC", "CVGLOC", "SYMLOC", "ORIENT", "PRTLOC", "FCORE", "NOUTA", "MOOUTA", "NOUTB", "MOOUTB", "NINA", "MOINA", "NINB", "MOINB", "ORMFUL", "EDCOMP", "MOIDON", "DIPDCM", "QADDCM", "POLDCM", "POLNUM", "POLAPP", "POLANG", "ZDO", "NMOIJ", "IJMO", "MOIJ", "ZIJ", "IPROT", "DEPRNT", "NOPATM", "KPOINT", "KMIDPT", "NODENS", "POLDYN", "NDPFRQ", "DPFREQ"};


        private static final String[] TRUNCNkeywords = {"DOPROJ", "AUTOID", "PLAIN", "IMOPR", "NATAB", "NATBF", "ICAPFR", "ICAPBK", "IZAT", "ILAT", "IXCORL", "IXLONE", "NPUNOP"};


        private static final String[] ELMOMkeywords = {"IEMOM", "WHERE", "OUTPUT", "IAMM", "CUM", "IEMINT"};


        private static final String[] ELPOTkeywords = {"IEPOT", "WHERE", "OUTPUT"};


        private static final String[] ELDENSkeywords = {"IEDEN", "MORB", "WHERE", "OUTPUT", "IEDINT"};


        private static final String[] ELFLDGkeywords = {"IEFLD", "WHERE", "OUTPUT", "IEFINT"};


        private static final String[] GRIDkeywords = {"MODGRD", "ORIGIN", "XVEC", "YVEC", "ZVEC", "SIZE", "UNITS"};


        /**
         * A single-entry list; getCommandDescription still wraps it in a one-item HTML list rather
         * than taking the no-keywords branch.
         */
        private static final String[] RAMANkeywords = {"EFIELD"};


        private static final String[] NMRkeywords = {"ANGINT", "INMEM", "PDIA", "PPARA", "PEVEC", "PITER", "PRMAT", "POEINT", "PTEINT", "TEDBG"};
    
	
	/**
	 * Command descriptions.
	 */
	private static HashMap<String, String> commandDescriptions = new HashMap<String, String>();
	static {
		// Runs in textual order after gamessCommands has been assigned; if this block were placed
		// above that field, getCommands would return null and the loop would throw during class
		// loading.
		for(String[] keyWord: getCommands()) {
			// Keeps only the first and third columns: the row for $SCF becomes the entry $SCF ->
			// "HF-SCF wavefunction control", and the group-kind column is not stored here.
			commandDescriptions.put(keyWord[0], keyWord[2]);
		}
	}
	
	/**
	 * Map command names to corresponding keywords.
	 */
	private static HashMap<String, String[]> gamessKeywords;
	static {
		// Keys must match group names exactly, including the leading '$' and upper case, because
		// lookups use HashMap.get; "$scf" finds nothing.
		gamessKeywords = new HashMap<String, String[]>();
		gamessKeywords.put("$CONTRL", CONTRLkeywords);
		gamessKeywords.put("$SYSTEM", SYSTEMkeywords );
		gamessKeywords.put("$BASIS", BASISkeywords);
		gamessKeywords.put("$ZMAT", ZMATkeywords);
		gamessKeywords.put("$SCF", SCFkeywords);
		// Several keys from here on ($SCFMI, $DFT, $CIS, $RIMP2 and others) have no row in
		// gamessCommands, so getCommands does not report them as groups.
		gamessKeywords.put("$SCFMI", SCFMIkeywords);
		gamessKeywords.put("$DFT", DFTkeywords);
		gamessKeywords.put("$CIS", CISkeywords);
		gamessKeywords.put("$MP2", MP2keywords);
		gamessKeywords.put("$RIMP2", RIMP2keywords);
		gamessKeywords.put("$AUXBAS", AUXBASkeywords);
		gamessKeywords.put("$CCINP", CCINPkeywords);
		gamessKeywords.put("$EOMINP", EOMINPkeywords);
		gamessKeywords.put("$GUESS", GUESSkeywords);
		gamessKeywords.put("$MOFRZ", MOFRZkeywords);
		gamessKeywords.put("$STATPT", STATPTkeywords);
		gamessKeywords.put("$TRUDGE", TRUDGEkeywords);
		gamessKeywords.put("$FORCE", FORCEkeywords);
		gamessKeywords.put("$CPHF", CPHFkeywords);
		gamessKeywords.put("$CPMCHF", CPMCHFkeywords);
		gamessKeywords.put("$MD", MDkeywords);
		gamessKeywords.put("$LOCAL", LOCALkeywords);
		gamessKeywords.put("$TRUNCN", TRUNCNkeywords);
		gamessKeywords.put("$ELMOM", ELMOMkeywords);
		gamessKeywords.put("$ELPOT", ELPOTkeywords);
		gamessKeywords.put("$ELDENS", ELDENSkeywords);
		gamessKeywords.put("$ELFLDG", ELFLDGkeywords);
		gamessKeywords.put("$GRID", GRIDkeywords);
		gamessKeywords.put("$RAMAN", RAMANkeywords);
		// A repeated key would replace the earlier array, since HashMap.put keeps only the latest
		// value for a key.
		gamessKeywords.put("$NMR", NMRkeywords);
	}
	
	/**
	 * Returns the table itself rather than a copy, so a caller that writes into a row changes it
	 * for every later caller, while commandDescriptions, built once, keeps the old text.
	 */
	public static String[][] getCommands() {
		return gamessCommands;
	}
	
	/**
	 * Returns null for a name without a keyword array, such as "$DATA" or "$VEC", and otherwise
	 * the same array held in the map, so a caller's edits to it are shared.
	 */
	public static String[] getKeywords(String command) {
		return gamessKeywords.get(command);
	}

	public static String getCommandDescription(String command) {
		// Builds one HTML fragment: description, then either a keyword list or plain spacing, then
		// the "more:" anchor.
		StringBuilder description = new StringBuilder();
		description.append(commandDescriptions.get(command));
		// This lookup is independent of the description lookup above, so a group can have a
		// description, keywords, both, or neither.
		String[] keywords = getKeywords(command);
		if(keywords != null) {
			// For "$BASIS" this produces its description, two breaks, the heading, and one <ul>
			// holding GBASIS, BASNAM and EXTFIL as <li> items.
			description.append("<br /><br /> Available keywords:<br /><ul>");
			for(String keyword: keywords) {
				description.append("<li>" + keyword + "</li>");
			}
			description.append("</ul>");
		} else {
			// Without keywords only the two breaks are added, so the anchor still starts on its
			// own paragraph; "$DATA" takes this branch.
			description.append("<br /><br />");
		}
		// Drops the first character, expected to be '$': "$SCF" gives "SCF". A null command throws
		// NullPointerException here, and an empty string throws StringIndexOutOfBoundsException.
		String _command = command.substring(1);
		// The trimmed name fills both the anchor target and its visible text, so both stay
		// identical for every group.
		description.append("more: <a href=\"http://gamess-docs.example/input/"+_command+".html\">http://gamess-docs.example/input/"+_command+".html</a>");
		// Builds a new String on each call; nothing is cached, so edits made through getKeywords
		// appear the next time this is called.
		return description.toString();
	}
}
