package com.welvitix.workspace.md.spreadsheet;

import com.commonplatform.plugin.settings.mdme.MDMEAnalysisSettingsBean;
import com.welvitix.chemicalsample.MapDependentInfo;

import java.util.ArrayList;

/**
 * Stores the physical property or map-dependent information to be analyzed,
 * as well as the settings for the analysis.
 * 
 */
public class Analysis implements Cloneable {

	/**
	 * These are the physical properties that can be calculated by the analysis 
	 * portion of MD-ME
	 *
	 */
	public enum PhysicalProperty {
		/**
		 * Each display name is returned by toString and shown in the analysis lists.
		 */
		DENSITY ("Density"),
		ISO_COMPRESS ("Isothermal Compressibility"),
		STATIC_DIELE ("Static Dielectric Constant"),
		SHEAR_VISCO ("Shear Viscosity"),
		SELF_DIFFUSION ("Self Diffusion Coefficient"),
		CELL_DIMENSION_A ("Cell Length A"),
		CELL_DIMENSION_B ("Cell Length B"),
		CELL_DIMENSION_C ("Cell Length C"),
		CELL_ALPHA ("Cell Angle Alpha"),
		CELL_BETA ("Cell Angle Beta"),
		CELL_GAMMA ("Cell Angle Gamma");
		
		private String prettyName;
		
		PhysicalProperty (String prettyName) {
			this.prettyName = prettyName;
		}
		
		@Override
		public String toString() {
			return prettyName;
		}
	}
	
	/**
	 * An analysis built by getAnalyses has exactly one of physProp or mapDependent set.
	 */
	private PhysicalProperty physProp;
	private MapDependentInfo mapDependent;
	/**
	 * Null until setup is called on a copy.
	 */
	private MDMEAnalysisSettingsBean settingsBean;
	
	/**
	 * Private constructor ensures that only this class can create an
	 * Analysis object.
	 * 
	 * @param physProp one of the physical properties calculated in MD-ME.
	 */
	private Analysis(PhysicalProperty physProp) {
		this.physProp = physProp;
	}
	
	/**
	 * Private constructor ensures that only the getAnalyses method from within this class can
	 * create an Analysis object.
	 * @param mapDependent one of the values that may be displayed in a map.
	 */
	private Analysis(MapDependentInfo mapDependent) {
		this.mapDependent = mapDependent;
	}
	
	/**
	 * Provide access to the physical property being calculated.
	 * @return physical property being calculated.
	 */
	public PhysicalProperty getPhysicalProperty() {
		return physProp;
	}
	
	/**
	 * Provide access to the map dependent being calculated.
	 * @return map dependent being calculated.
	 */
	public MapDependentInfo getMapDependent() {
		return mapDependent;
	}
	
	/**
	 * Easy access to the complete list of possible analyses.
	 * 
	 * @return all possible analyses.
	 */
	public static Analysis[] getAnalyses() {
		// Builds new instances on every call: the physical properties first, in enum order, then
		// the map dependents.
		ArrayList<Analysis> analyses = new ArrayList<Analysis>();
		for (PhysicalProperty physProp : PhysicalProperty.values()) {
			analyses.add(new Analysis(physProp));
		}
		for (MapDependentInfo dependent : MapDependentInfo.getMDMapGraphableDependents()) {
			// These dependents are skipped because the physical properties above already cover
			// them.
			if (dependent == MapDependentInfo.DENSITY || dependent == MapDependentInfo.A ||
					dependent == MapDependentInfo.B || dependent == MapDependentInfo.C || 
					dependent == MapDependentInfo.ALPHA || dependent == MapDependentInfo.BETA ||
					dependent == MapDependentInfo.GAMMA) {
				// These are already covered by the physical properties above
			} else {
				analyses.add(new Analysis(dependent));
			}
		}
		return analyses.toArray(new Analysis[analyses.size()]);
	}
	
	/**
	 * Create a duplicate Analysis object but with settings created by the user 
	 * in the wizard.
	 * @param physPropMolName used by only one of the physical properties.
	 * @param fullRange user option
	 * @return a configured physical property.
	 */
	public Analysis setup(String physPropMolName, boolean fullRange) {
		Analysis copy = null;
		try {
			// The clone is shallow. It shares physProp and mapDependent and then gets its own
			// settings bean, while the original keeps null settings.
			copy = (Analysis) this.clone();
			copy.settingsBean = new MDMEAnalysisSettingsBean(fullRange, physPropMolName);
		} catch (CloneNotSupportedException cnse) {
			throw new RuntimeException("You must be kidding, right?");
		}
		return copy;
	}
	
	@Override
	public String toString() {
		// Stays null only when neither physProp nor mapDependent is set.
		String result = null;
		if (physProp != null) {
			if (settingsBean == null) {
				result = physProp.toString();
			} else {
				result = settingsBean.toString(physProp.toString());
			}
		} else if (mapDependent != null) {
			if (settingsBean == null) {
				result = mapDependent.getDisplayName();
			} else {
				result = settingsBean.toString(mapDependent.getDisplayName());
			}			
		}
		return result;
	}
	
	/**
	 * Needs an Analysis returned by setup, because settingsBean is null before that.
	 */
	public String toFootnoteString() {
		return settingsBean.toFootnoteString();
	}
}
