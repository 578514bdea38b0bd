/*
 * Turns a mouse release in a 3D chemical sample window into a change of the user selection.
 * onMouseReleased reads the similarity preferences and whether Shift or Ctrl is held, then calls
 * selection. selection does a region select after a drag, or picks the object under the last mouse
 * point and hands it to processSelectionPoint, which branches on the mouse mode and on the table
 * the object belongs to. In group mode, an object that belongs to groups opens a popup instead,
 * and the chosen item changes the selection later from its listener. The drag point in the
 * window's view settings is cleared after every selection that does not open the popup.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SelectSimilarOptions;
import com.welvitix.chemicalsample.SuperpositionLabel;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;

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

public class ChemicalSampleMouseSelectionEventHandler extends ChemicalSampleMouseEventHandler {

	private static Logger m_log = LogManager.getLogger(ChemicalSampleMouseSelectionEventHandler.class);
	
	public ChemicalSampleMouseSelectionEventHandler(Workspace3DChildWindow window) {
		super(window);
	}

	public void onMouseClicked(GLDisplay parent, MouseEvent e) {
		
		super.onMouseClicked(parent, e);
		
		if(e.getClickCount()==2) {
		}
			
	}
	
	public void onMouseReleased(GLDisplay parent, MouseEvent e) {
		int[] simOptions = WELVITIXPreferences.getSimilarSettings();
		SelectSimilarOptions similarOptions = new SelectSimilarOptions(simOptions);
		// Shift and Ctrl act the same way here, and both are read from the extended modifier masks
		// of getModifiersEx.
		boolean modKey = (e.getModifiersEx()&MouseEvent.SHIFT_DOWN_MASK)!=0 || (e.getModifiersEx()&MouseEvent.CTRL_DOWN_MASK)!=0;
		selection(parent, m_windowPartRef, modKey, similarOptions, e);
		// The release point reaches the renderer only after the selection has been processed.
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
	}

	
	
	
	/**
	 * Selects a dragged region or the object under the last mouse point.
	 * In group selection mode a popup listing the object's groups may be shown instead.
	 * 
	 * @param parent
	 * @param windowView
	 * @param modKeyDown
	 * @param similarOptions
	 * @param e
	 * @return false if the group popup was shown, true otherwise
	 */
	public boolean selection(GLDisplay parent, PartRef windowView, boolean modKeyDown, SelectSimilarOptions similarOptions, MouseEvent e) {
		
		ChemicalSample chemicalSample = getChemicalSample();
		ViewSettings viewSet = chemicalSample.getViewSettings(windowView);
		
		Point dragPoint = viewSet.getMouseDragPoint();
		Point point = viewSet.getLastMousePoint();
		
		// The distance is the sum of the horizontal and vertical offsets. For example, from
		// (10,10) to (13,14) it is 3+4 = 7, which is above 5 and so counts as a region drag. With
		// no drag point it stays 0 and a point pick follows.
		int dragDistance = 0;
		if(dragPoint!=null) {
			dragDistance = Math.abs(point.x-dragPoint.x)+Math.abs(point.y-dragPoint.y);
		}
		
		if(dragDistance>5){
	    chemicalSample.selectRegion(viewSet, modKeyDown);
		}
		else{
			 PartRef partRef = chemicalSample.selectPoint(viewSet, point);
			 if(partRef!=null) {
				 MouseMode mode = viewSet.getMouseMode();
				 if(mode==MouseMode.SELECTGROUP) {
					 //list groups for this object
					 PartRef[] connectedGroups = chemicalSample.getConnectorsTable().getConnectedObjects(partRef, DataDictionary.MOLGROUPID);
					 // Only an object connected to at least one group gets the popup. With no
					 // groups it goes to the normal group-mode handling in processSelectionPoint.
					 if(connectedGroups.length>0) {
						 JPopupMenu groupsPopup = new JPopupMenu();
						 // The popup is heavyweight, so it is not painted inside the Swing layer,
						 // where a heavyweight drawing surface could hide it.
						 groupsPopup.setLightWeightPopupEnabled(false);
						 
						 Groups groups = chemicalSample.getGroups();
						 // Maps each menu label back to its group. A JMenuItem's action command
						 // defaults to its text, and the listener uses that text as the lookup
						 // key. Groups with the same label collapse to the last one put.
						 final HashMap<String, PartRef> hashMap = new HashMap<String, PartRef>();
						 
						 // The listeners run later, when an item is chosen, so they capture this
						 // value in a final copy.
						 final boolean modKeyDownFinal = modKeyDown;
						 
						 int length = connectedGroups.length;
						 for(int i=0;i<length;i++) {
							 String groupName = groups.getPartRefLabel(connectedGroups[i]);
							 // A group whose label is null or empty gets no menu item.
							 if(groupName!=null && groupName.length()>0) {
								 JMenuItem menuItem = new JMenuItem(groupName);
								 hashMap.put(groupName, connectedGroups[i]);
								 
								 menuItem.addActionListener(new ActionListener() {
									 
									 boolean shifted = modKeyDownFinal;
							            public void actionPerformed(ActionEvent e) {
							            	try {
							            		String actionCommand = e.getActionCommand();
							            		
							            		// Without a modifier the previous user selection is
							            		// cleared first, so the chosen group replaces it.
							            		if (!this.shifted) {
						                			getChemicalSample().clearAllSelectionFlag(SelFlag.USELECT);
								                }
							            		
									           	PartRef groupPartRef = hashMap.get(actionCommand);
						
										        Groups groups = getChemicalSample().getGroups();
										              // With a modifier, a group that is already selected
										              // is toggled off; in every other case its objects
										              // are added.
										              if (shifted && groups.isSelected(groupPartRef)) {
	   									        	groups.unSelectObjectsInGroup(groupPartRef, SelFlag.USELECT, null);
										      } else {
										       	groups.selectObjectsInGroup(groupPartRef, SelFlag.USELECT, null);
										      }
										        
										
							               		// Listeners are told once, after the group change is
							               		// complete.
							               		getChemicalSample().fireSelectionChanged();
									
										
									} catch (Exception ex) {
										// Failures inside the menu action are logged and shown in
										// a dialog instead of leaving the listener.
										ex.printStackTrace();
										m_log.error(ex.toString());
										JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
									}
							            }                    
								 });
								 groupsPopup.add(menuItem);
							 }
						 }
						 groupsPopup.show(parent.getGLCanvas(), point.x, point.y);
						 
						 // Returns before the fallback and before the drag point is reset. The
						 // selection only changes later, if a menu item is chosen.
						 return false;
					 }
					 else {
						 processSelectionPoint(partRef, mode, modKeyDown, similarOptions, viewSet, e);
					 }
				 }
				 else {
					 processSelectionPoint(partRef, mode, modKeyDown, similarOptions, viewSet, e);
				 }
			}
			else{
				  // A click on empty space inverts the selection when a modifier is held, and
				  // otherwise selects everything visible.
				  if (modKeyDown) {
					  chemicalSample.invertSelection();
				  }
				  else {
					  chemicalSample.selectAllVisible(viewSet);
				  }
			}
		}
		
		
		// After this method the user selection is not left empty. For example, toggling off the
		// last selected object ends with all visible objects selected.
		if (!chemicalSample.hasUserSelectedObjects()) {
		    /** If none of the objects were selected, select all visible now **/
		  chemicalSample.selectAllVisible(viewSet);
		}      
		
		// Clearing the drag point makes the next release without a drag measure a distance of 0.
		viewSet.setMouseDragPoint(null);
		
		return true;
	}
	
	/**
	 * Applies one picked object to the USELECT selection according to the mouse mode, and returns
	 * at once for modes that are not selection modes. Without a modifier the selection is emptied
	 * and rebuilt from the object. With a modifier, an object already flagged USELECT is removed
	 * and any other object is added, so a modified click toggles it.
	 */
	public void processSelectionPoint(PartRef partRef, MouseMode mode, boolean modKeyDown, SelectSimilarOptions similarOptions, ViewSettings viewSet, MouseEvent e) {
		
		if(!MouseMode.isSelectionMode(mode)) {
			return;
		}
		ChemicalSample chemicalSample = getChemicalSample();
		
		int selFlag = SelFlag.USELECT.getSelFlag();
		
		if(!modKeyDown) {
			//clear the selection
			chemicalSample.emptySelection();
			
			// The selection is already emptied, so a null pick leaves nothing selected.
			if(partRef==null) {
				return;
			}
			
			TableID tableID = partRef.getTableID();

			if(mode==MouseMode.SELECT) {
				chemicalSample.selectPartRef(partRef, selFlag);
				
				// Picking a group also selects its member objects. A double-click on any other
				// object opens it for editing after it is selected.
				if (tableID == DataDictionary.MOLGROUPID) {
				    Groups groups = chemicalSample.getGroups();
				    groups.selectObjectsInGroup(partRef, SelFlag.USELECT, null);
				}
				else if(e.getClickCount()==2) {
					Workspace.getInstance().editPartRef(e.getSource(), chemicalSample, partRef);
				}	
			}
			else if(mode==MouseMode.SELECTMOLECULE) {
				// Atoms and bonds expand to their whole molecule; other objects are selected on
				// their own.
				if(tableID==DataDictionary.ATOMID || tableID== DataDictionary.BONDID) {
					chemicalSample.selectMolecule(partRef);
				}
				else {
					chemicalSample.selectPartRef(partRef, selFlag);
				}
			}			
			else if(mode==MouseMode.SELECTSIMILAR) {
				chemicalSample.selectSimilarObjects(partRef, similarOptions, viewSet, true, false);
			}
			else if(mode==MouseMode.SELECTGROUP) {
				// An atom or bond selects every group it belongs to. If it belongs to none, it is
				// selected on its own.
				if(tableID == DataDictionary.ATOMID || tableID== DataDictionary.BONDID){
					//select all objects in every group to which these atoms/bonds belong
					PartRef[] connectedGroups = chemicalSample.getConnectorsTable().getConnectedObjects(partRef, DataDictionary.MOLGROUPID);
					if(connectedGroups.length>0) {
						for(int i=0;i<connectedGroups.length;i++) {
							chemicalSample.getGroups().selectObjectsInGroup(connectedGroups[i], SelFlag.USELECT, null);
						}
					}
					else {
						chemicalSample.selectPartRef(partRef, selFlag);
					}
				}
				else if (tableID == DataDictionary.SUPERPOSITIONID){
					SuperpositionLabel superpositions = chemicalSample.getSuperpositionLabelTable();
					// Without a superposition label table, nothing is selected, and the selection
					// stays empty.
					if(superpositions!=null){
						//select the atoms making up these superpositions
						superpositions.selectAtoms(partRef);
						chemicalSample.selectPartRef(partRef, selFlag);
					}
				}
				else {
					chemicalSample.selectPartRef(partRef, selFlag);
				}
			}
		}
		//selecting multiple objects
		else {
			if(partRef==null) {
				return;
			}
			TableID tableID = partRef.getTableID();

			//we're holding the shift or ctrl key down
			if(chemicalSample.hasObjectSelectionFlag(partRef, SelFlag.USELECT)){
				if(mode==MouseMode.SELECT) {
					chemicalSample.clearSelectPartRef(partRef, selFlag);	
				}
				else if(mode==MouseMode.SELECTMOLECULE) {
					if(tableID==DataDictionary.ATOMID || tableID== DataDictionary.BONDID) {
						chemicalSample.clearMolecule(partRef);
					}
					else {
						chemicalSample.clearSelectPartRef(partRef, selFlag);
					}
				}
				else if(mode==MouseMode.SELECTSIMILAR) {
					// Removal reuses selectSimilarObjects with its first flag set to false, where
					// the add branch passes true.
					if(tableID==DataDictionary.ATOMID || tableID== DataDictionary.BONDID) {
						chemicalSample.selectSimilarObjects(partRef, similarOptions, viewSet, false, true);
					}
					else {
						chemicalSample.clearSelectPartRef(partRef, selFlag);
					}
				}
				else if(mode==MouseMode.SELECTGROUP) {
					// Removing a group deselects its members. Removing an atom or bond deselects
					// every group it is in, or only the object itself when it has no groups.
					if(tableID == DataDictionary.MOLGROUPID){
						chemicalSample.getGroups().unSelectObjectsInGroup(partRef, SelFlag.USELECT, null);
					}
					else if(tableID == DataDictionary.ATOMID || tableID== DataDictionary.BONDID){
						//deselect all objects in every group to which these atoms/bonds belong
						PartRef[] connectedGroups = chemicalSample.getConnectorsTable().getConnectedObjects(partRef, DataDictionary.MOLGROUPID);
						if(connectedGroups.length>0) {
							for(int i=0;i<connectedGroups.length;i++) {
								chemicalSample.getGroups().unSelectObjectsInGroup(connectedGroups[i], SelFlag.USELECT, null);
							}
						}
						else {
							chemicalSample.clearSelectPartRef(partRef, selFlag);
						}
					}
					else if (tableID == DataDictionary.SUPERPOSITIONID){
						SuperpositionLabel superpositions = chemicalSample.getSuperpositionLabelTable();
						if(superpositions!=null){
							//deselect the atom making up this superposition
							superpositions.unSelectAtoms(partRef);
							chemicalSample.clearSelectPartRef(partRef, selFlag);
						}
					}
					else {
						chemicalSample.clearSelectPartRef(partRef, selFlag);
					}
				}
			}
			else {
				// This add branch mirrors the removal branch, except in group mode: atoms and
				// bonds reach the final else and are selected on their own.
				if(mode==MouseMode.SELECT) {
					chemicalSample.selectPartRef(partRef, selFlag);	
				}
				else if(mode==MouseMode.SELECTMOLECULE) {
					if(tableID==DataDictionary.ATOMID || tableID== DataDictionary.BONDID) {
						chemicalSample.selectMolecule(partRef);
					}
					else {
						chemicalSample.selectPartRef(partRef, selFlag);
					}
				}		
				else if(mode==MouseMode.SELECTSIMILAR) {
					if(tableID==DataDictionary.ATOMID || tableID== DataDictionary.BONDID) {
						chemicalSample.selectSimilarObjects(partRef, similarOptions, viewSet, true, true);
					}
					else {
						chemicalSample.selectPartRef(partRef, selFlag);
					}
				}
				else if(mode==MouseMode.SELECTGROUP) {
					if(tableID == DataDictionary.MOLGROUPID){
						chemicalSample.getGroups().selectObjectsInGroup(partRef, SelFlag.USELECT, null);
					}
					else if (tableID == DataDictionary.SUPERPOSITIONID){
						SuperpositionLabel superpositions = chemicalSample.getSuperpositionLabelTable();
						if(superpositions!=null){
							//select the atoms making up this superposition
							superpositions.selectAtoms(partRef);
							chemicalSample.selectPartRef(partRef, selFlag);
						}
					}
					else {
						chemicalSample.selectPartRef(partRef, selFlag);
					}
				}
			}
		}
	}
	

}
