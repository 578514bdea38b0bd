/*
 * Declares an empty public class with no fields or methods.
 */
package com.welvitix.workspace.md;

public class MatExpPlugin {
}
