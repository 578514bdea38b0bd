/*
 * Declares a public class that has no fields or methods.
 */
package com.welvitix.workspace.dialog;

public class SettingsSpinner {
}
