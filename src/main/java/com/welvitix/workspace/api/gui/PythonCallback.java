package com.welvitix.workspace.api.gui;

/**
 * This interface provide methods that are called when execution of long
 * running task is done.
 */
public interface PythonCallback
{
    /**
     * Indicates that an error occurred during task execution.
     *
     * @param exception An exception
     */
    void error(Throwable exception);

    /**
     * The method is called when execution of a task is done.
     *
     * @param result A result of a task computation.
     */
    void done(Object result);
}
