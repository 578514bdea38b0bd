package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The surface display table: one row per (surface, window) with the surface's visibility and
 * drawing options (style, transparency, colour mapping, labels, dot density, faces, planes).
 * Rows are found and made through {@link GraphicsFiles#getSurfaceView(PartRef, PartRef)}.
 */
public class SurfaceView extends SamplePart {

	/** Column: 1 visible, 0 hidden. */
	public static final String VISIBLE = "Visible";
	/** Column: drawing style. */
	public static final String SURFACE_STYLE = "SurfaceStyle";
	/** Column: transparency. */
	public static final String TRANSPARENCY = "Transparency";
	/** Column: colour mapping code (see SurfaceAttributes.ColorMappingStyle). */
	public static final String COLOR_MAPPING_STYLE = "ColorMappingStyle";
	/** Column: label display. */
	public static final String DISPLAY_LABEL = "DisplayLabel";
	/** Column: dot density. */
	public static final String DOT_DENSITY = "DotDensity";
	/** Column: back faces shown. */
	public static final String SHOW_BACK = "ShowBack";
	/** Column: front faces shown. */
	public static final String SHOW_FRONT = "ShowFront";
	/** Column: XY planes. */
	public static final String XY_PLANES = "XYPlanes";
	/** Column: XZ planes. */
	public static final String XZ_PLANES = "XZPlanes";
	/** Column: YZ planes. */
	public static final String YZ_PLANES = "YZPlanes";

	private final WindowView.ObjectViewIndex m_index = new WindowView.ObjectViewIndex(this);

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public SurfaceView(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * @param surfaceRef a surface (graphics_files row)
	 * @param windowRef a window
	 * @param make true to make the row (from the default surface attributes) when missing
	 * @return the view row, or null
	 */
	PartRef getView(PartRef surfaceRef, PartRef windowRef, boolean make) {
		if (surfaceRef == null || windowRef == null) {
			return null;
		}
		PartRef ref = m_index.find(surfaceRef.getPartIDasInt(), windowRef, false, null);
		if (ref == null && make) {
			ref = m_index.find(surfaceRef.getPartIDasInt(), windowRef, true, null);
			getDFlagProperty().set(ref, 0);
			SurfaceAttributes def = ViewSettings.getDefaultSurfaceAttributes();
			(def != null ? def : new SurfaceAttributes()).writeView(this, ref);
		}
		return ref;
	}

	/**
	 * @param viewRef a view row
	 * @return the surface id of the row
	 */
	public int getSurfaceID(PartRef viewRef) {
		return m_index.getObjectID(viewRef);
	}

	/**
	 * @param viewRef a view row
	 * @return true when the surface is shown
	 */
	public boolean isVisible(PartRef viewRef) {
		return WindowView.Columns.getInt(this, VISIBLE, viewRef, 1) != 0;
	}

	/**
	 * @param viewRef a view row
	 * @param visible true to show the surface
	 */
	public void setVisible(PartRef viewRef, boolean visible) {
		if (viewRef != null) {
			WindowView.Columns.setInt(this, VISIBLE, viewRef, visible ? 1 : 0);
		}
	}

	/**
	 * @param viewRef a view row
	 * @return the colour mapping code
	 */
	public int getColorMappingStyle(PartRef viewRef) {
		return WindowView.Columns.getInt(this, COLOR_MAPPING_STYLE, viewRef, 0);
	}

	/**
	 * @param viewRef a view row
	 * @param name an integer column
	 * @param def value when unset
	 * @return the value
	 */
	public int getInt(PartRef viewRef, String name, int def) {
		return WindowView.Columns.getInt(this, name, viewRef, def);
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
		m_index.invalidate();
	}
}
