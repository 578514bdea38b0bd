package com.commonplatform.plugin.settings.mdme;

import com.commonplatform.plugin.SettingsTool;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Settings of an MD-ME analysis: the part of the trajectory averaged over (start and end in
 * percent of the frames) and the compound analysed. Stored in the analysis settings file as
 * <code>start</code>, <code>end</code> and <code>compound</code>; written in a spreadsheet
 * footnote as <code>start=20; end=100; compound=water</code>.
 */
public class MDMEAnalysisSettingsBean extends SettingsTool.Settings {

    private static final long serialVersionUID = 1L;

    /** key of the start of the averaging window, in percent */
    public static final String START = "start";
    /** key of the end of the averaging window, in percent */
    public static final String END = "end";
    /** key of the compound analysed */
    public static final String COMPOUND = "compound";

    /**
     * @param file the analysis settings file
     * @throws IOException when it cannot be read
     */
    public MDMEAnalysisSettingsBean(File file) throws IOException {
        super(file);
    }

    /**
     * Settings with no file.
     *
     * @param fullRange true to average over all frames, false over the second half
     * @param compoundName the compound analysed, may be null
     */
    public MDMEAnalysisSettingsBean(boolean fullRange, String compoundName) {
        set(START, fullRange ? "0" : "50");
        set(END, "100");
        set(COMPOUND, compoundName);
    }

    private Double getDouble(String key, double def) {
        String value = get(key);
        if (value == null) {
            return def;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** @return the start of the averaging window, in percent of the frames */
    public Double getStart() {
        return getDouble(START, 0);
    }

    /** @return the end of the averaging window, in percent of the frames */
    public Double getEnd() {
        return getDouble(END, 100);
    }

    /** @return the compound analysed, or null */
    public String getCompoundName() {
        return get(COMPOUND);
    }

    /**
     * Applies a footnote customization ("start=..; end=..; compound=..").
     *
     * @param customization the text, may be null
     */
    public void customize(String customization) {
        if (customization == null) {
            return;
        }
        for (String part : customization.split("[;\\n]")) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = part.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String value = part.substring(eq + 1).trim().replace("%", "");
            if (key.equals(START) || key.equals(END) || key.equals(COMPOUND)) {
                set(key, value.isEmpty() ? null : value);
            }
        }
    }

    /** @return the customization as written in a footnote */
    public String toFootnoteString() {
        StringBuilder sb = new StringBuilder();
        sb.append(START).append('=').append(format(getStart())).append("; ");
        sb.append(END).append('=').append(format(getEnd()));
        if (getCompoundName() != null) {
            sb.append("; ").append(COMPOUND).append('=').append(getCompoundName());
        }
        return sb.toString();
    }

    private static String format(Double d) {
        return d == Math.rint(d) ? Long.toString(d.longValue()) : d.toString();
    }

    /**
     * @param name the name of the analysed quantity
     * @return the name with the averaging window and compound, e.g. "density (50-100%, water)"
     */
    public String toString(String name) {
        return name + " (" + format(getStart()) + "-" + format(getEnd()) + "%"
                + (getCompoundName() != null ? ", " + getCompoundName() : "") + ")";
    }

    /**
     * @param other other settings
     * @return true when both average over the same window of the same compound
     */
    public boolean matches(MDMEAnalysisSettingsBean other) {
        return other != null && getStart().equals(other.getStart()) && getEnd().equals(other.getEnd())
                && java.util.Objects.equals(getCompoundName(), other.getCompoundName());
    }

    @Override
    public boolean matches(SettingsTool.Settings other) {
        return other instanceof MDMEAnalysisSettingsBean ? matches((MDMEAnalysisSettingsBean) other) : false;
    }

    @Override
    public String toString() {
        return toFootnoteString();
    }
}
