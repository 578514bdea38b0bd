package com.welvitix.scripting;

/**
 * The commands a procedure script may hold.
 */
public enum ScriptCommandName {
    /** create a batched experiment for a sample of the project */
    BATCH_EXPERIMENT_WORKDIR_ONLY("Batch experiment"),
    /** keep (or not) the work folders of experiments */
    DEBUG_MODE("Debug mode");

    private final String m_prettyName;

    ScriptCommandName(String prettyName) {
        m_prettyName = prettyName;
    }

    /** @return the name shown to the user */
    public String getPrettyName() {
        return m_prettyName;
    }
}
