package com.welvitix.scripting;

import org.dom4j.Element;

/**
 * One command of a procedure script; it is stored as a <code>command</code> element whose
 * <code>name</code> attribute is the command name and whose other attributes are its arguments.
 */
public abstract class ScriptCommand {

    private final ScriptCommandName m_commandName;

    /**
     * @param commandName the command
     */
    protected ScriptCommand(ScriptCommandName commandName) {
        m_commandName = commandName;
    }

    /** @return the command */
    public ScriptCommandName getCommandName() {
        return m_commandName;
    }

    /**
     * Writes the arguments as attributes of the command element.
     *
     * @param element the command element
     */
    protected abstract void writeArguments(Element element);

    /**
     * @param element a command element
     * @return the command it holds
     * @throws IllegalArgumentException for an unknown command or missing argument
     */
    static ScriptCommand fromElement(Element element) {
        ScriptCommandName name = ScriptCommandName.valueOf(element.attributeValue("name"));
        switch (name) {
        case DEBUG_MODE:
            return new DebugModeCommand(Boolean.parseBoolean(element.attributeValue("keepWorkdirs")));
        case BATCH_EXPERIMENT_WORKDIR_ONLY:
            return BatchExperimentWorkdirOnlyCommand.read(element);
        default:
            throw new IllegalArgumentException("Unknown command " + name);
        }
    }

    @Override
    public String toString() {
        return m_commandName.getPrettyName();
    }
}
