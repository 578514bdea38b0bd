/*
 * Contract for a view that animates stepping along an axis of a chemical sample document, with
 * settable step size, frame time, direction and current position.
 */
package com.welvitix.workspace;

public interface AnimatedView {
    public void stopAnimationAxis();

	public void startAnimateAxis();

	public void setStepBy(int stepBy);

	public void setFrameTime(double frameTime);

	public void setAnimationDirection(boolean animationDirection);

	public void setCurrentPositionOnCurrentAxis(int currentPNum);

	public int getCurrentPositionOnCurrentAxis();

	public int getCurrentAxisSize();

	public int getStepBy();

	public ChemicalSampleDocument getDocument();
}
