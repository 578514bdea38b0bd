package com.commonplatform.plugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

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
        FileUtils.writeLines(settings, StandardCharsets.UTF_8.name(), lines);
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
}
