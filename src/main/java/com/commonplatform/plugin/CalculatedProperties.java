package com.commonplatform.plugin;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Properties an engine calculated for one sample, in the order they were reported.
 */
public class CalculatedProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_sampleName;
    private final Map<String, Object> m_values = new LinkedHashMap<String, Object>();

    /**
     * @param sampleName name of the sample, without suffix
     */
    public CalculatedProperties(String sampleName) {
        m_sampleName = sampleName;
    }

    /** @return name of the sample, without suffix */
    public String getSampleName() {
        return m_sampleName;
    }

    /** @return the property names in reported order */
    public Set<String> getPropertyKeys() {
        return m_values.keySet();
    }

    /**
     * @param key property name
     * @return the value, or null
     */
    public Object getValue(String key) {
        return m_values.get(key);
    }

    /**
     * @param key property name
     * @param value the value
     */
    public void setValue(String key, Object value) {
        m_values.put(key, value);
    }

    /**
     * Reads "name = value" lines (one property a line; numbers become Double).
     *
     * @param sampleName name of the sample
     * @param lines the lines
     * @return the properties
     */
    public static CalculatedProperties parse(String sampleName, Iterable<String> lines) {
        CalculatedProperties props = new CalculatedProperties(sampleName);
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String text = line.substring(eq + 1).trim();
            Object value = text;
            try {
                value = Double.valueOf(text);
            } catch (NumberFormatException e) {
                // kept as text
            }
            props.setValue(key, value);
        }
        return props;
    }
}
