package com.welvitix.procedure;

import com.commonplatform.plugin.EngineInfo;

import java.util.Map;

/**
 * Told how connecting to a calculation server ended.
 */
public interface ServerConnectionListener {

    /** @param availableEngines the engines of the server by name (may be null) */
    void connected(Map<String, EngineInfo> availableEngines);

    /** @param ex why the connection failed */
    void failed(Exception ex);

    /** The user cancelled, or the server offers no engines. */
    void cancelled();

    /** The server did not answer in time. */
    void timeouted();
}
