/*
 * Handles mouse selection in a 3D view. A press records the start point and caches the view
 * settings; each drag updates a selection rectangle and drag point; a release runs the selection,
 * clears the rectangle and fires a selection change. A release after a drag selects a region,
 * while a release without one picks the object under the last mouse point and applies the current
 * mouse mode. Shift or Ctrl adds to or toggles the selection instead of replacing it. In group
 * mode a pick inside groups opens a popup whose menu actions apply the selection later.
 */
package com.welvitix.workspace.conformation3d;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SelectSimilarOptions;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Workspace;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DSelectTool extends C3DMouseTool {
	private static Logger m_log = LogManager.getLogger(C3DSelectTool.class.getName());

	/**
	 * Set by onMousePressed and reused by drag and release, so a press must come before either of
	 * them.
	 */
	private ViewSettings viewSet;
	/**
	 * Fixed corner of the selection rectangle for the current gesture.
	 */
	private Point pressPoint;
		
	public C3DSelectTool(ChemicalSampleView parent) {
		super(parent);
	}

	/**
	 * On mouse press.
	 *
	 * @param parent
	 *            the parent
	 * @param e
	 *            the event
	 */
	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e) {
		super.onMousePressed(parent, e);
		Point newPoint = e.getPoint();
		pressPoint = newPoint;

		ChemicalSampleRenderer.setMousePoint(getChemicalSample(),
				m_windowPartRef, e.getPoint());

		// Cached so that every drag and the release write to the same ViewSettings instance.
		viewSet = m_parentView.getChemicalSample().getViewSettings(m_parentView.getWindowPartRef());
	}

	/**
	 * On mouse dragged. Call when the left and/or right mouse buttons have
	 * been pressed down. Draw selection/hightlight box.
	 * @param parent
	 *            the parent
	 * @param e
	 *            the event
	 */
	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		// Example: press at (10,20) and drag to (50,60) gives a range with corners (10,20) and
		// (50,60); it is rebuilt on every drag event.
		Point oldPoint = new Point(pressPoint.x, pressPoint.y);
		Point newPoint = new Point(e.getX(), e.getY());

		viewSet.setSelectionRange(new ViewSettings.ScreenRange(oldPoint, newPoint));
		// A non-null drag point is what makes selection() choose region selection over a single
		// pick.
		viewSet.setMouseDragPoint(newPoint);

		super.onMouseDragged(parent, e);
		parent.repaint();
	}

	/**
	 * On mouse release. Should be called when the left and/or right mouse
	 * buttons have been released. Updates the selection.
	 * @param parent
	 *            the parent
	 * @param e
	 *            the event
	 */
	@Override
	public void onMouseReleased(GLDisplay parent, MouseEvent e) {
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), m_windowPartRef, MouseMode.SELECT);
		super.onMouseReleased(parent, e);

		ChemicalSample cs = getChemicalSample();

		int[] simOptions = WELVITIXPreferences.getSimilarSettings();
		SelectSimilarOptions selectSimilarOptions = new SelectSimilarOptions(simOptions);
		// Either Shift or Ctrl counts as the modifier, despite the variable name.
		boolean shiftDown = (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0 || (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0 ;
		// The result is ignored. When the group popup is shown, the real change happens later in
		// its menu listener, but the steps below still run.
		selection(parent, m_windowPartRef, shiftDown, selectSimilarOptions);

		// Removes the drawn rectangle. The change event fires even if nothing changed.
		viewSet.setSelectionRange(null);
		cs.fireSelectionChanged();
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
	}

	@Override
	public void onMouseClicked(GLDisplay parent, MouseEvent e) {
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
		super.onMouseClicked(parent, e);
	}

	/**
	 * Returns false only when a group popup was shown. In that case the empty-selection fallback
	 * and the drag-point reset are skipped. Otherwise it returns true.
	 */
	private boolean selection(GLDisplay glDisplay, PartRef interpolatedPartRef, boolean modKeyDown, SelectSimilarOptions similarOptions) {
		// before allowing selection, check to see if we're dragging
		ChemicalSample cs = getChemicalSample();
		ViewSettings viewSet = cs.getViewSettings(interpolatedPartRef);
		boolean dragSelect = viewSet.getMouseDragPoint() != null;

		MouseMode mode = viewSet.getMouseMode();
		if (dragSelect) {
			// modKeyDown is passed so that a region can extend the existing selection rather than
			// replace it.
			cs.selectRegion(viewSet, modKeyDown);
		} else //non-dragging selection
		{

			// check if something picked
			Point screenPoint = viewSet.getLastMousePoint();
			// selectPoint yields null when nothing lies under the last mouse point.
			PartRef[] partRef = { cs.selectPoint(viewSet, screenPoint)};
			if (partRef[0] != null) {
				if (mode == MouseMode.SELECTGROUP) {
					// Finds groups linked to the picked object through the connectors table.
					PartRef[] grpRefs = cs.getConnectorsTable().getConnectedObjects(partRef[0], DataDictionary.MOLGROUPID);
					if (grpRefs.length > 0) {
						JPopupMenu groupsPopup = new JPopupMenu();
						groupsPopup.setLightWeightPopupEnabled(false);

						Groups groups = cs.getGroups();
						// Maps each menu label to its group. The listener looks the group up by
						// action command, which for a JMenuItem defaults to its text. Two groups
						// with the same label both resolve to the one added last.
						HashMap<String, PartRef> hashMap = new HashMap<String, PartRef>();

						final boolean modKeyDownFinal = modKeyDown;
						for (int nGrp = 0; nGrp < grpRefs.length; nGrp++) {
							String groupName = groups.getPartRefLabel(grpRefs[nGrp]);
							// Unnamed groups get no menu item. If every group is unnamed, an empty
							// popup is still shown.
							if ((groupName != null) && (groupName.length() > 0)) {
								JMenuItem menuItem = new JMenuItem(groupName);
								hashMap.put(groupName, grpRefs[nGrp]);
								menuItem.addActionListener(
										new ActionListener() {
											boolean shifted = modKeyDownFinal;
											@Override
											public void actionPerformed(ActionEvent e) {

												try {
													String actionCommand = e.getActionCommand();

													// Without the modifier, the chosen group replaces
													// the current user selection.
													if (!shifted)
														getChemicalSample().clearAllSelectionFlag(SelFlag.USELECT);
													PartRef grpRef = hashMap.get(actionCommand);
													Groups groups = getChemicalSample().getGroups();
													// With the modifier, a group that is already
													// selected is unselected instead, so the menu
													// toggles it.
													if (shifted && groups.isSelected(grpRef))
														groups.unSelectObjectsInGroup(grpRef, SelFlag.USELECT, null);
													else
														groups.selectObjectsInGroup(grpRef, SelFlag.USELECT, null);
													getChemicalSample().fireSelectionChanged();
												} catch (Exception ex) {
													ex.printStackTrace();
													m_log.error(ex.toString());
													JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
												}

											}
										});
								groupsPopup.add(menuItem);
							}
						}
						// Shown at the click point on the GL canvas. The popup was set to
						// heavyweight above.
						groupsPopup.show(glDisplay.getGLCanvas(), screenPoint.x, screenPoint.y);
						return false;

					} else {
						processSelectionPoint(partRef[0], mode, modKeyDown, similarOptions, viewSet);
					}
				}
				else
				{
					processSelectionPoint(partRef[0], mode, modKeyDown, similarOptions, viewSet);

				}

			} else {
				// A click on empty space inverts the selection when the modifier is held, and
				// otherwise selects all visible objects.
				if (modKeyDown) {
					cs.invertSelection();
				} else {
					cs.selectAllVisible(viewSet);
				}
			}
		}
		// Whatever happened above, an empty user selection falls back to all visible objects.
		if (!cs.hasUserSelectedObjects()) {
			cs.selectAllVisible(viewSet);
		}

		// Reset so that the next release without a drag counts as a click.
		viewSet.setMouseDragPoint(null);
		return true;
	}

	/**
	 * Modes that are not selection modes do nothing. Without the modifier the selection is emptied
	 * and replaced. With it, the picked object's USELECT flag decides between removing and adding.
	 */
	private void processSelectionPoint(PartRef selectedPartRef, MouseMode mode, boolean modKeyDown, SelectSimilarOptions similarOptions, ViewSettings viewSet) {

		if (!MouseMode.isSelectionMode(mode))
			return;
		ChemicalSample cs = getChemicalSample();
		// Integer form of USELECT for the selectPartRef calls; the group calls take the enum
		// itself.
		int sflag = SelFlag.USELECT.getSelFlag();

		if (!modKeyDown) {
			// option not down, replace selection
			cs.emptySelection();
			// A null ref leaves the selection empty.
			if (selectedPartRef == null)
				return;
			TableID tbID = selectedPartRef.getTableID();
			if (mode == MouseMode.SELECT) {
				cs.selectPartRef(selectedPartRef, sflag);
				// Picking a group also selects its member objects.
				if (tbID == DataDictionary.MOLGROUPID) {
					Groups groups = cs.getGroups();
					groups.selectObjectsInGroup(selectedPartRef, SelFlag.USELECT, null);
				}
			} else if (mode == MouseMode.SELECTMOLECULE) {
				// Atoms and bonds expand to their whole molecule; other kinds are selected alone.
				if ((tbID == DataDictionary.ATOMID) || (tbID == DataDictionary.BONDID))
					cs.selectMolecule(selectedPartRef);
				else
					cs.selectPartRef(selectedPartRef, sflag);

			} else if (mode == MouseMode.SELECTSIMILAR) {
				cs.selectSimilarObjects(selectedPartRef, similarOptions, viewSet, true, false);

			} else if (mode == MouseMode.SELECTGROUP) {
				// An atom or bond selects every group containing it, or just itself if it belongs
				// to no group.
				if ((tbID == DataDictionary.ATOMID) || (tbID == DataDictionary.BONDID)) {
					PartRef[] grpRefs = cs.getConnectorsTable().getConnectedObjects(selectedPartRef, DataDictionary.MOLGROUPID);
					if (grpRefs.length > 0) {
						for (int nGrp = 0; nGrp < grpRefs.length; nGrp++) {
							cs.getGroups().selectObjectsInGroup(grpRefs[nGrp], SelFlag.USELECT, null);
						}
					} else
						cs.selectPartRef(selectedPartRef, sflag);
				} else
					cs.selectPartRef(selectedPartRef, sflag);
			}
		} else { // option down, toggle selection

			if (selectedPartRef == null)
				return;

			TableID tbID = selectedPartRef.getTableID();

			// Already selected, so each mode removes what it would otherwise add.
			if (cs.hasObjectSelectionFlag(selectedPartRef, SelFlag.USELECT)) {
				if (mode == MouseMode.SELECT)
					cs.clearSelectPartRef(selectedPartRef, sflag);
				else if (mode == MouseMode.SELECTMOLECULE) {
					if ((tbID == DataDictionary.ATOMID) || (tbID == DataDictionary.BONDID))
						cs.clearMolecule(selectedPartRef);
					else
					cs.clearSelectPartRef(selectedPartRef, sflag);
				} else if (mode == MouseMode.SELECTSIMILAR) {
					if ((tbID == DataDictionary.ATOMID) || (tbID == DataDictionary.BONDID))
					cs.selectSimilarObjects(selectedPartRef, similarOptions, viewSet, false, true);
					else
						cs.clearSelectPartRef(selectedPartRef, sflag);
				} else if (mode == MouseMode.SELECTGROUP)
					if (tbID == DataDictionary.MOLGROUPID)
						cs.getGroups().unSelectObjectsInGroup(selectedPartRef, SelFlag.USELECT, null);
					else {
						// Example: an atom in two groups unselects both groups, while an atom in
						// none clears only itself.
						if ((tbID == DataDictionary.ATOMID) || (tbID == DataDictionary.BONDID)) {
							PartRef[] grpRefs = cs.getConnectorsTable().getConnectedObjects(selectedPartRef, DataDictionary.MOLGROUPID);
							if (grpRefs.length > 0) {
								for (int nGrp = 0; nGrp < grpRefs.length; nGrp++) {
									cs.getGroups().unSelectObjectsInGroup(grpRefs[nGrp], SelFlag.USELECT, null);
								}
							} else
								cs.clearSelectPartRef(selectedPartRef, sflag);
						} else
							cs.clearSelectPartRef(selectedPartRef, sflag);
					}
			} else {
				// Not yet selected, so it is added without clearing anything else.
				if (mode == MouseMode.SELECT)
					cs.selectPartRef(selectedPartRef, sflag);
				else if (mode == MouseMode.SELECTMOLECULE) {
					if ((tbID == DataDictionary.ATOMID) || (tbID == DataDictionary.BONDID))
						cs.selectMolecule(selectedPartRef);
					else
						cs.selectPartRef(selectedPartRef, sflag);
				} else if (mode == MouseMode.SELECTSIMILAR) {
					if ((tbID == DataDictionary.ATOMID) || (tbID == DataDictionary.BONDID))
						cs.selectSimilarObjects(selectedPartRef, similarOptions, viewSet, true, true);
					else
						cs.selectPartRef(selectedPartRef, sflag);
				} else if (mode == MouseMode.SELECTGROUP)
					if (tbID == DataDictionary.MOLGROUPID)
						cs.getGroups().selectObjectsInGroup(selectedPartRef, SelFlag.USELECT, null);
					else
						cs.selectPartRef(selectedPartRef, sflag);
			}
		}

	}




}
