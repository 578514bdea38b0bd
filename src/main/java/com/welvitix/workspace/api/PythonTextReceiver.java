package com.welvitix.workspace.api;

/**
 * Interface for getting text from Python
 */
public interface PythonTextReceiver {
    /**
     * Callback for text coming from Python; each call carries one string.
     */
    public void receiveText(String text);
}
