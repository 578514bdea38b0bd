package com.welvitix.workspace.chemicalspreadsheet;

/**
 * Template for Evaluator.
 */
public abstract class EvalEngine {
  /**
   * Subclasses do all their work here; it takes no input and returns nothing.
   */
  public abstract void evaluateColumn();
}
