package com.welvitix.scripting;

import org.dom4j.Element;

/**
 * Script command that turns debug mode on or off: in debug mode the work folders of experiments
 * are kept.
 */
public class DebugModeCommand extends ScriptCommand {

    private final boolean m_keepWorkdirs;

    /**
     * @param keepWorkdirs true to keep the work folders
     */
    public DebugModeCommand(boolean keepWorkdirs) {
        super(ScriptCommandName.DEBUG_MODE);
        m_keepWorkdirs = keepWorkdirs;
    }

    /** @return true to keep the work folders */
    public boolean isKeepWorkdirs() {
        return m_keepWorkdirs;
    }

    @Override
    protected void writeArguments(Element element) {
        element.addAttribute("keepWorkdirs", Boolean.toString(m_keepWorkdirs));
    }
}
