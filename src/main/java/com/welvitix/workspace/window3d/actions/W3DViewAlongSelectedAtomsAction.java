package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.joml.AxisAngle4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class W3DViewAlongSelectedAtomsAction extends CACheAction 
 {
    /**
	 * Auto-generated serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	
	private ChemicalSampleChildWindow chemicalSampleWindow;

  
	/**
	 * Create a new action.
	 * 
	 * @param parentWindow
	 *            Parent window of the action.
	 * @param labelKey
	 *            Resource key from ResourceManager for label.
	 * @param toolTipKey
	 *            Resource key from ResourceManager for the tooltip.
	 */
	public W3DViewAlongSelectedAtomsAction(WorkspaceMainFrame parentWindow, 
			String labelKey, String toolTipKey) {
		
		super(labelKey, toolTipKey);
		
		// The window is captured once, when the action is built. If no sample view is active at
		// that moment, the action never does anything.
		if(parentWindow.getActiveChemicalSampleView()!=null) {
			this.chemicalSampleWindow = (parentWindow.getActiveChemicalSampleView()).
				getWindow();
		} 
	}
	
	/**
	* Rotate camera
	*/
	@Override
	public void actionPerformed(ActionEvent e) {
		if(chemicalSampleWindow==null) return;
		
		ChemicalSample chemicalSample=chemicalSampleWindow.getChemicalSample();
		ViewSettings viewSet=chemicalSample.getViewSettings(chemicalSampleWindow.getWindowPartRef());
		// Up to three selected atoms are taken. Three atoms give a plane to look onto; two give a
		// bond to look along. Any other count only repaints.
		PartRef [] atoms=chemicalSample.getSelectedObjects().peek(DataDictionary.ATOMID, 3);
		if(atoms!=null && atoms.length==3 && atoms[0]!=null && atoms[1]!=null && atoms[2]!=null) {
			double [] xyz1=chemicalSample.getXYZ(atoms[2]);// this will become up
			double [] xyz2=chemicalSample.getXYZ(atoms[1]);
			double [] xyz3=chemicalSample.getXYZ(atoms[0]);
			
			double [] newCent=new double[3];
			// The view centre is the centroid of the three atoms. For example, atoms at (0,0,0),
			// (3,0,0) and (0,3,0) give (1,1,0).
			newCent[0]=(xyz1[0]+xyz2[0]+xyz3[0])/3.0;
			newCent[1]=(xyz1[1]+xyz2[1]+xyz3[1])/3.0;
			newCent[2]=(xyz1[2]+xyz2[2]+xyz3[2])/3.0;
			
			Vector3d vector1a=new Vector3d(xyz1[0], xyz1[1],xyz1[2]).sub( new Vector3d(newCent[0], newCent[1],newCent[2])).normalize();
			Vector3d vector2a=new Vector3d(xyz2[0], xyz2[1],xyz2[2]).sub( new Vector3d(newCent[0], newCent[1],newCent[2])).normalize();
			// The cross product is normal to the plane of the three atoms. Its sign follows the
			// selection order.
			Vector3d perpendicular=new Vector3d(vector1a).cross(vector2a);// a vector perpendicular to the atoms - but random orientation, so cross again
		
			// Collinear atoms give a near-zero cross product and no usable plane normal. In that
			// case the view is left unchanged.
			if(perpendicular.length()>1.e-6) {
				
				// set view center to newCent[0], newCent[1], newCent[2]
				viewSet.setViewCenter(newCent[0], newCent[1], newCent[2]);
				
				//rotate so that vector from cam to center rotates to match perpendicular 
				//v1 from cam to center
				Vector3d eyeVector= new Vector3d();
				// This is the unit vector from the view centre to the camera, the direction that
				// gets rotated onto the plane normal.
				viewSet.getCameraPosition().sub(viewSet.getViewCenter(), eyeVector).normalize();
				//rotation vector
				Vector3d rotateVector= new Vector3d();
				// The rotation axis is perpendicular to both the normal and the eye direction.
				perpendicular.cross(eyeVector, rotateVector).normalize();
				// The angle is negated because a positive rotation about normal×eye would move the
				// eye direction away from the normal.
				double rotAngle=-eyeVector.angle(perpendicular);
				Quaterniond quat=new Quaterniond(new AxisAngle4d(rotAngle, rotateVector).normalize());
				// new xyz
				viewSet.setCameraPosition(MouseEventHandler.rotatePointAroundOrigin(quat, viewSet.getCameraPosition(), viewSet.getViewCenter()));
				// The up vector turns with the same quaternion so it keeps its relation to the new
				// viewing direction.
				Vector3d transformedUp=new Vector3d(viewSet.getCameraUp()).rotate(quat);
				viewSet.setCameraUp(transformedUp.x(),transformedUp.y(), transformedUp.z());
				// Called after both the camera position and the up vector are set, so the matrix
				// reflects the finished camera.
				viewSet.updateViewMatrix();
			}
		}else if(atoms!=null && atoms.length==2 && atoms[0]!=null && atoms[1]!=null) {
			// The first selected atom becomes the view centre. The camera ends up on the far side
			// of the other atom, looking down the bond toward the centre.
			double [] xyz1=chemicalSample.getXYZ(atoms[1]); //other atom
			double [] xyz2=chemicalSample.getXYZ(atoms[0]);
	
			// set view center to the second atom
			viewSet.setViewCenter(xyz2[0], xyz2[1], xyz2[2]);
			//rotate so that vector from cam to center rotates to match the atom-to-atom vector
			//v1 from cam to center
			Vector3d newVector=new Vector3d(xyz1[0], xyz1[1],xyz1[2]).sub( new Vector3d(xyz2[0], xyz2[1],xyz2[2])).normalize();
			
				
			Vector3d eyeVector= new Vector3d();
			viewSet.getCameraPosition().sub(viewSet.getViewCenter(), eyeVector).normalize();
			//rotation vector
			Vector3d rotateVector= new Vector3d();
			newVector.cross(eyeVector, rotateVector).normalize();
			// The angle is negated so the eye direction rotates onto the bond vector rather than
			// away from it.
			double rotAngle=-eyeVector.angle(newVector);
			Quaterniond quat=new Quaterniond(new AxisAngle4d(rotAngle, rotateVector).normalize());
			// new xyz
			viewSet.setCameraPosition(MouseEventHandler.rotatePointAroundOrigin(quat, viewSet.getCameraPosition(), viewSet.getViewCenter()));
			Vector3d transformedUp=new Vector3d(viewSet.getCameraUp()).rotate(quat);
			viewSet.setCameraUp(transformedUp.x(),transformedUp.y(), transformedUp.z());
			viewSet.updateViewMatrix();
		}

		// Runs even when no rotation happened.
		chemicalSampleWindow.getView().repaint();
	}

}
