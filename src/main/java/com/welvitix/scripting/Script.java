package com.welvitix.scripting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * A procedure script: commands written to a script file (XML, a <code>script</code> element
 * with <code>command</code> elements) and read back to be replayed.
 */
public class Script {

    private final List<ScriptCommand> m_commands = new ArrayList<ScriptCommand>();

    /**
     * @param command a command to add at the end
     */
    public void append(ScriptCommand command) {
        m_commands.add(command);
    }

    /** @return the number of commands */
    public int getCommandCount() {
        return m_commands.size();
    }

    /**
     * @param i position
     * @return the command
     */
    public ScriptCommand getCommand(int i) {
        return m_commands.get(i);
    }

    /**
     * @param file the script file to write
     * @throws IOException when it cannot be written
     */
    public void writeScript(File file) throws IOException {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("script");
        for (ScriptCommand command : m_commands) {
            Element e = root.addElement("command");
            e.addAttribute("name", command.getCommandName().name());
            command.writeArguments(e);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
            writer.write(doc);
            writer.flush();
        }
    }

    /**
     * Reads the commands of a script file (after those already held).
     *
     * @param file the script file
     * @throws IOException when it cannot be read or holds an unknown command
     */
    public void parseScript(File file) throws IOException {
        Document doc;
        try {
            doc = new SAXReader().read(file);
        } catch (DocumentException e) {
            throw new IOException("Not a script file: " + file, e);
        }
        if (!"script".equals(doc.getRootElement().getName())) {
            throw new IOException("Not a script file: " + file);
        }
        List<ScriptCommand> read = new ArrayList<ScriptCommand>();
        for (Element e : doc.getRootElement().elements("command")) {
            try {
                read.add(ScriptCommand.fromElement(e));
            } catch (IllegalArgumentException | NullPointerException ex) {
                throw new IOException("Bad command in " + file + ": " + e.asXML(), ex);
            }
        }
        m_commands.addAll(read);
    }
}
