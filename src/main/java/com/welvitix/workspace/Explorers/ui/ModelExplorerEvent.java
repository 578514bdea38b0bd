/*
 * Empty event object passed to ModelExplorerListener callbacks; it carries no data.
 */
package com.welvitix.workspace.Explorers.ui;

public class ModelExplorerEvent {

}
