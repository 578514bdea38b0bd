package com.welvitix.proxy;

/**
 * Holds the running workspace for code that cannot depend on it. Set once at start; null when
 * no workspace runs (scripts, tests).
 */
public final class WorkspaceProxyContainer {

    /** the running workspace, or null */
    public static volatile WorkspaceProxy instance = null;

    private WorkspaceProxyContainer() {
    }
}
