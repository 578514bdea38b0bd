package com.welvitix.procedure;

import com.welvitix.CACheFileType;
import com.welvitix.Edition;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The engine files of a sample's .io folder that the program offers to open: which are text (and
 * open in the text window or the external editor) and which inputs may be edited.
 */
public class InterestingIOFiles {

    /** engine inputs the user may edit */
    private static final Set<String> EDITABLE = new HashSet<String>(Arrays.asList(
            ".inp", ".dat", ".mop", ".in", ".lin", ".lco", ".set", ".txt", ".gjf", ".com", ".run"));
    /** engine text outputs of every edition */
    private static final Set<String> TEXT_OUTPUTS = new HashSet<String>(Arrays.asList(
            ".out", ".log", ".msg", ".lis", ".arc", ".aux", ".err", ".prn", ".trj"));
    /** engine text outputs listed only in the Japanese edition */
    private static final Set<String> TEXT_OUTPUTS_JP = new HashSet<String>(Arrays.asList(
            ".rst", ".sum", ".eig"));
    /** binary engine outputs opened by their own readers */
    private static final Set<String> OTHER_OUTPUTS = new HashSet<String>(Arrays.asList(
            ".map", ".sim", ".gnu", ".dos", ".pb"));

    private InterestingIOFiles() {
    }

    private static String suffix(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        return dot < 0 ? "" : lower.substring(dot);
    }

    /**
     * @param file a file
     * @return true when it is an engine input the user may edit
     */
    public static boolean isEditable(File file) {
        return EDITABLE.contains(suffix(file.getName()));
    }

    /**
     * @param edition the edition
     * @param name a file name
     * @return true when it is an engine text file worth opening
     */
    public static boolean isInterestingTextIOFile(Edition edition, String name) {
        if (CACheFileType.QE_EPS_OUT.matches(name)) {
            return false; // the dielectric function opens in its own window
        }
        String s = suffix(name);
        return EDITABLE.contains(s) || TEXT_OUTPUTS.contains(s) || (edition == Edition.JP && TEXT_OUTPUTS_JP.contains(s));
    }

    /**
     * @param edition the edition
     * @param name a file name
     * @return true when it is an engine file the program opens
     */
    public static boolean isInterestingIOFile(Edition edition, String name) {
        return isInterestingTextIOFile(edition, name) || OTHER_OUTPUTS.contains(suffix(name))
                || CACheFileType.QE_EPS_OUT.matches(name);
    }

    /**
     * @param edition the edition
     * @param file a file
     * @return true when the file is opened as text
     */
    public static boolean shouldOpenAsText(Edition edition, File file) {
        return isInterestingTextIOFile(edition, file.getName());
    }
}
