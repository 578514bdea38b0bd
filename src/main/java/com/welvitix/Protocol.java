package com.welvitix;

/**
 * How a calculation server is reached; the server address starts with the protocol's prefix
 * (for example <code>ssh://login@host</code>).
 */
public enum Protocol {
    /** one computer over SSH */
    SSH("ssh://", false),
    /** a cluster's head node over SSH, jobs go through its queue */
    QUEUE("queue://", true),
    /** as QUEUE, every job must go through the queue */
    STRICTQUEUE("strictqueue://", true),
    /** the PLGrid HTTP gateway */
    PLGRID("plgrid://", false);

    private final String m_prefix;
    private final boolean m_queueBased;

    Protocol(String prefix, boolean queueBased) {
        m_prefix = prefix;
        m_queueBased = queueBased;
    }

    /** @return the prefix of server addresses, with "://" */
    public String getPrefix() {
        return m_prefix;
    }

    /** @return true when jobs go through a queue */
    public boolean isQueueBased() {
        return m_queueBased;
    }

    /**
     * @param prefix a prefix ("ssh://") or a whole server address
     * @return the protocol, or null when none matches
     */
    public static Protocol forPrefix(String prefix) {
        if (prefix == null) {
            return null;
        }
        String lower = prefix.trim().toLowerCase();
        for (Protocol p : values()) {
            if (lower.startsWith(p.m_prefix)) {
                return p;
            }
        }
        return null;
    }
}
