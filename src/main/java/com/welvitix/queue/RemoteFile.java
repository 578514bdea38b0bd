package com.welvitix.queue;

/**
 * A file or folder listed on a server.
 */
public class RemoteFile {

    private final String m_name;
    private final boolean m_directory;
    private final long m_size;
    private final String m_modified;

    /**
     * @param name the name
     * @param directory true for a folder
     * @param size the size in bytes
     * @param modified when it was changed, as the server wrote it
     */
    public RemoteFile(String name, boolean directory, long size, String modified) {
        m_name = name;
        m_directory = directory;
        m_size = size;
        m_modified = modified;
    }

    /** @return the name */
    public String getName() {
        return m_name;
    }

    /** @return true for a folder */
    public boolean isDirectory() {
        return m_directory;
    }

    /** @return the size in bytes */
    public long getSize() {
        return m_size;
    }

    /** @return when it was changed, as the server wrote it (may be null) */
    public String getModified() {
        return m_modified;
    }

    @Override
    public String toString() {
        return m_name + (m_directory ? "/" : "");
    }
}
