package com.commonplatform.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Edits engine settings files: text files with one "key = value" entry a line.
 */
public class SettingsTool {

    private SettingsTool() {
    }

    /**
     * Sets the value of a key: the first line of the key is rewritten, or a line is added at the
     * end when the key is missing.
     *
     * @param settings the settings file
     * @param key the key
     * @param value the new value
     * @throws IOException when the file cannot be read or written
     */
    public static void changeOrInsert(File settings, String key, String value) throws IOException {
        if (settings == null) {
            throw new IOException("No settings file to set " + key);
        }
        List<String> lines = settings.exists()
                ? new ArrayList<String>(FileUtils.readLines(settings, StandardCharsets.UTF_8))
                : new ArrayList<String>();
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                lines.set(i, key + " = " + value);
                found = true;
                break;
            }
        }
        if (!found) {
            lines.add(key + " = " + value);
        }
        // a plain file stream: the parameter optimization's Take interrupts its thread while it
        // prepares trials, and an interrupt closes a channel-backed stream
        try (Writer out = new OutputStreamWriter(new FileOutputStream(settings), StandardCharsets.UTF_8)) {
            IOUtils.writeLines(lines, null, out);
        }
    }

    /**
     * @param settings the settings file
     * @param key the key
     * @return the value of the key, or null
     * @throws IOException when the file cannot be read
     */
    public static String getValue(File settings, String key) throws IOException {
        for (String line : FileUtils.readLines(settings, StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                return line.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /**
     * The entries of a settings file ("key = value" lines) in memory.
     */
    public static class Settings implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        /** the file the settings were read from, may be null */
        protected File m_file;
        /** the entries in file order */
        protected final Map<String, String> m_values = new LinkedHashMap<String, String>();

        /** Empty settings with no file. */
        public Settings() {
        }

        /**
         * @param file a settings file
         * @throws IOException when it cannot be read
         */
        public Settings(File file) throws IOException {
            m_file = file;
            for (String line : FileUtils.readLines(file, StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.trim().startsWith("#")) {
                    m_values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }

        /**
         * @param key a key
         * @return its value, or null
         */
        public String get(String key) {
            return m_values.get(key);
        }

        /**
         * @param key a key
         * @param value its value, null to remove it
         */
        public void set(String key, String value) {
            if (value == null) {
                m_values.remove(key);
            } else {
                m_values.put(key, value);
            }
        }

        /** @return the file the settings were read from, may be null */
        public File getFile() {
            return m_file;
        }

        /**
         * Writes the entries back into the file, keeping its other lines.
         *
         * @throws IOException when there is no file or it cannot be written
         */
        public void write() throws IOException {
            if (m_file == null) {
                throw new IOException("The settings have no file");
            }
            for (Map.Entry<String, String> e : m_values.entrySet()) {
                changeOrInsert(m_file, e.getKey(), e.getValue());
            }
        }

        /**
         * @param other other settings
         * @return true when both have the same entries
         */
        public boolean matches(Settings other) {
            return other != null && Objects.equals(m_values, other.m_values);
        }
    }
}
