package com.welvitix.procsettings;

import com.commonplatform.plugin.SettingsTool;

import java.io.File;
import java.io.IOException;

/**
 * The settings file of a FastDock docking step: each setter changes one "key = value" entry
 * (the key is the setter's name in lower case); {@link #write()} stores them in the file.
 */
public class FastDockSettingsBean extends SettingsTool.Settings {

    private static final long serialVersionUID = 1L;

    /**
     * @param settingsFile the FastDock settings file
     * @throws IOException when it cannot be read
     */
    public FastDockSettingsBean(File settingsFile) throws IOException {
        super(settingsFile);
    }

    /** @param value the boxx entry */
    public void setBoxx(String value) {
        set("boxx", value);
    }

    /** @param value the boxy entry */
    public void setBoxy(String value) {
        set("boxy", value);
    }

    /** @param value the boxz entry */
    public void setBoxz(String value) {
        set("boxz", value);
    }

    /** @param value the calctype entry */
    public void setCalctype(String value) {
        set("calctype", value);
    }

    /** @param value the convdock entry */
    public void setConvdock(String value) {
        set("convdock", value);
    }

    /** @param value the crossover entry */
    public void setCrossover(String value) {
        set("crossover", value);
    }

    /** @param value the debuglogging entry */
    public void setDebuglogging(String value) {
        set("debuglogging", value);
    }

    /** @param value the dockengine entry */
    public void setDockengine(String value) {
        set("dockengine", value);
    }

    /** @param value the elitism entry */
    public void setElitism(String value) {
        set("elitism", value);
    }

    /** @param value the fixedseed entry */
    public void setFixedseed(String value) {
        set("fixedseed", value);
    }

    /** @param value the gridspacing entry */
    public void setGridspacing(String value) {
        set("gridspacing", value);
    }

    /** @param value the localsearch entry */
    public void setLocalsearch(String value) {
        set("localsearch", value);
    }

    /** @param value the logfilename entry */
    public void setLogfilename(String value) {
        set("logfilename", value);
    }

    /** @param value the logging entry */
    public void setLogging(String value) {
        set("logging", value);
    }

    /** @param value the maxgen entry */
    public void setMaxgen(String value) {
        set("maxgen", value);
    }

    /** @param value the maxiterlocalsrch entry */
    public void setMaxiterlocalsrch(String value) {
        set("maxiterlocalsrch", value);
    }

    /** @param value the maxposes entry */
    public void setMaxposes(String value) {
        set("maxposes", value);
    }

    /** @param value the mutation entry */
    public void setMutation(String value) {
        set("mutation", value);
    }

    /** @param value the pairpotentialvwd entry */
    public void setPairpotentialvwd(String value) {
        set("pairpotentialvwd", value);
    }

    /** @param value the popsize entry */
    public void setPopsize(String value) {
        set("popsize", value);
    }

    /** @param value the precision entry */
    public void setPrecision(String value) {
        set("precision", value);
    }

    /** @param value the rigidactivesite entry */
    public void setRigidactivesite(String value) {
        set("rigidactivesite", value);
    }

    /** @param value the rigidligand entry */
    public void setRigidligand(String value) {
        set("rigidligand", value);
    }

    /** @param value the specifyactivesitebox entry */
    public void setSpecifyactivesitebox(String value) {
        set("specifyactivesitebox", value);
    }

    /** @param value the unitedatom entry */
    public void setUnitedatom(String value) {
        set("unitedatom", value);
    }

    /** @param value the usefixedseed entry */
    public void setUsefixedseed(String value) {
        set("usefixedseed", value);
    }

    /** @param value the usegrids entry */
    public void setUsegrids(String value) {
        set("usegrids", value);
    }
}
