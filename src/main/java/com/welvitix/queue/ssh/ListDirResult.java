package com.welvitix.queue.ssh;

import com.welvitix.queue.RemoteFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The entries of a folder listed on a server with
 * <code>ls -l --time-style="+%m-%d %H:%M"</code>: each line holds the mode, the link count,
 * owner, group, size, date, time and the name.
 */
public class ListDirResult extends ExecResult {

    private final List<RemoteFile> m_items = new ArrayList<RemoteFile>();

    /**
     * @param result the result of the listing command
     */
    public ListDirResult(ExecResult result) {
        super(result);
        if (result.getExitStatus() != 0) {
            return;
        }
        for (String line : getStdoutLines()) {
            RemoteFile file = parse(line);
            if (file != null) {
                m_items.add(file);
            }
        }
    }

    private static RemoteFile parse(String line) {
        String[] f = line.trim().split("\\s+", 8);
        if (f.length < 8 || f[0].length() < 10 || "total".equals(f[0])) {
            return null;
        }
        long size;
        try {
            size = Long.parseLong(f[4]);
        } catch (NumberFormatException e) {
            return null;
        }
        String name = f[7];
        if (f[0].charAt(0) == 'l') {
            int arrow = name.indexOf(" -> ");
            if (arrow > 0) {
                name = name.substring(0, arrow);
            }
        }
        if (name.equals(".") || name.equals("..")) {
            return null;
        }
        return new RemoteFile(name, f[0].charAt(0) == 'd', size, f[5] + " " + f[6]);
    }

    /**
     * @param name a name
     * @return the entry of that name, or null
     */
    public RemoteFile getItem(String name) {
        for (RemoteFile file : m_items) {
            if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    /** @return the number of entries */
    public int getItemCount() {
        return m_items.size();
    }

    /** @return the entries, in the order listed */
    public List<RemoteFile> getItems() {
        return Collections.unmodifiableList(m_items);
    }
}
