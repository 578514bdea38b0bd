package com.welvitix.chemicalsample;

import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * How surfaces are displayed in a window, as edited in the surface attributes dialog. The text
 * form ({@link #toString()}, {@link #SurfaceAttributes(String)}) is what the preferences store.
 */
public class SurfaceAttributes {

	/** How values are mapped to colours on a surface (the codes stored in SurfaceView). */
	public enum ColorMappingStyle {
		/** A continuous colour scale (code 0). */
		CONTINUOUS(0),
		/** Bands of a colour table (code 1). */
		CARTOGRAPHIC(1),
		/** Two colours by sign (code 2). */
		TWO_COLORS(2),
		/** Colours of a mixed state (code 3). */
		MIXED_STATE(3);

		private final int m_code;

		ColorMappingStyle(int code) {
			m_code = code;
		}

		/** @return the stored code */
		public int getCode() {
			return m_code;
		}

		/**
		 * @param code a stored code
		 * @return its style, CONTINUOUS for an unknown code
		 */
		public static ColorMappingStyle forCode(int code) {
			for (ColorMappingStyle s : values()) {
				if (s.m_code == code) {
					return s;
				}
			}
			return CONTINUOUS;
		}
	}

	private boolean m_visible = true;
	/** 1 shaded, 2 wire frame, 3 dotted (the surface attributes dialog's codes). */
	private int m_surfaceStyle = 1;
	private int m_transparency = 0;
	private int m_colorMappingStyle = 0;
	private int m_displayLabel = 0;
	private int m_dotDensity = 1;
	private int m_showBack = 1;
	private int m_showFront = 1;
	private int m_xyPlanes = 0;
	private int m_xzPlanes = 0;
	private int m_yzPlanes = 0;

	/** Default attributes. */
	public SurfaceAttributes() {
	}

	/** @param other attributes to copy */
	public SurfaceAttributes(SurfaceAttributes other) {
		this(other == null ? null : other.toString());
	}

	/**
	 * Reads the text form written by {@link #toString()}.
	 * @param text the text, may be null or empty
	 */
	public SurfaceAttributes(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		Map<String, String> m = AtomAttributes.parse(text);
		m_visible = !"0".equals(m.get("visible"));
		m_surfaceStyle = AtomAttributes.intOf(m, "surfaceStyle", m_surfaceStyle);
		m_transparency = AtomAttributes.intOf(m, "transparency", m_transparency);
		m_colorMappingStyle = AtomAttributes.intOf(m, "colorMappingStyle", m_colorMappingStyle);
		m_displayLabel = AtomAttributes.intOf(m, "displayLabel", m_displayLabel);
		m_dotDensity = AtomAttributes.intOf(m, "dotDensity", m_dotDensity);
		m_showBack = AtomAttributes.intOf(m, "showBack", m_showBack);
		m_showFront = AtomAttributes.intOf(m, "showFront", m_showFront);
		m_xyPlanes = AtomAttributes.intOf(m, "xyPlanes", m_xyPlanes);
		m_xzPlanes = AtomAttributes.intOf(m, "xzPlanes", m_xzPlanes);
		m_yzPlanes = AtomAttributes.intOf(m, "yzPlanes", m_yzPlanes);
	}

	/** @return true when surfaces are shown */
	public boolean isVisible() {
		return m_visible;
	}

	/** @param visible true to show surfaces */
	public void setIsVisible(boolean visible) {
		m_visible = visible;
	}

	/** @return the drawing style */
	public int getSurfaceStyle() {
		return m_surfaceStyle;
	}

	/** @param style the drawing style */
	public void setSurfaceStyle(int style) {
		m_surfaceStyle = style;
	}

	/** @return the transparency */
	public int getTransparency() {
		return m_transparency;
	}

	/** @param transparency the transparency */
	public void setTransparency(int transparency) {
		m_transparency = transparency;
	}

	/** @return the colour mapping code */
	public int getColorMappingStyle() {
		return m_colorMappingStyle;
	}

	/** @param code the colour mapping code */
	public void setColorMappingStyle(int code) {
		m_colorMappingStyle = code;
	}

	/** @return the label display */
	public int getDisplayLabel() {
		return m_displayLabel;
	}

	/** @param display the label display */
	public void setDisplayLabel(int display) {
		m_displayLabel = display;
	}

	/** @return the dot density */
	public int getDotDensity() {
		return m_dotDensity;
	}

	/** @param density the dot density */
	public void setDotDensity(int density) {
		m_dotDensity = density;
	}

	/** @return 1 when back faces are shown */
	public int getShowBack() {
		return m_showBack;
	}

	/** @param show 1 to show back faces */
	public void setShowBack(int show) {
		m_showBack = show;
	}

	/** @return 1 when front faces are shown */
	public int getShowFront() {
		return m_showFront;
	}

	/** @param show 1 to show front faces */
	public void setShowFront(int show) {
		m_showFront = show;
	}

	/** @return the XY planes setting */
	public int getXYPlanes() {
		return m_xyPlanes;
	}

	/** @param v the XY planes setting */
	public void setXYPlanes(int v) {
		m_xyPlanes = v;
	}

	/** @return the XZ planes setting */
	public int getXZPlanes() {
		return m_xzPlanes;
	}

	/** @param v the XZ planes setting */
	public void setXZPlanes(int v) {
		m_xzPlanes = v;
	}

	/** @return the YZ planes setting */
	public int getYZPlanes() {
		return m_yzPlanes;
	}

	/** @param v the YZ planes setting */
	public void setYZPlanes(int v) {
		m_yzPlanes = v;
	}

	void writeView(SurfaceView view, PartRef ref) {
		WindowView.Columns.setInt(view, SurfaceView.VISIBLE, ref, m_visible ? 1 : 0);
		WindowView.Columns.setInt(view, SurfaceView.SURFACE_STYLE, ref, m_surfaceStyle);
		WindowView.Columns.setInt(view, SurfaceView.TRANSPARENCY, ref, m_transparency);
		WindowView.Columns.setInt(view, SurfaceView.COLOR_MAPPING_STYLE, ref, m_colorMappingStyle);
		WindowView.Columns.setInt(view, SurfaceView.DISPLAY_LABEL, ref, m_displayLabel);
		WindowView.Columns.setInt(view, SurfaceView.DOT_DENSITY, ref, m_dotDensity);
		WindowView.Columns.setInt(view, SurfaceView.SHOW_BACK, ref, m_showBack);
		WindowView.Columns.setInt(view, SurfaceView.SHOW_FRONT, ref, m_showFront);
		WindowView.Columns.setInt(view, SurfaceView.XY_PLANES, ref, m_xyPlanes);
		WindowView.Columns.setInt(view, SurfaceView.XZ_PLANES, ref, m_xzPlanes);
		WindowView.Columns.setInt(view, SurfaceView.YZ_PLANES, ref, m_yzPlanes);
	}

	/**
	 * Applies the attributes in a window to the selected surfaces (all surfaces when none is
	 * selected).
	 * @param cs the sample
	 * @param windowRef the window
	 */
	public void setInChemicalSample(ChemicalSample cs, PartRef windowRef) {
		GraphicsFiles gf = cs.getGraphicsFilesTable();
		if (gf == null) {
			return;
		}
		PartRef[] selected = gf.getSelectedPartRefs(SelFlag.USELECT);
		setInChemicalSample(cs, windowRef, selected.length > 0 ? selected : gf.getAllPartRefs());
	}

	/**
	 * Applies the attributes in a window to the given surfaces.
	 * @param cs the sample
	 * @param windowRef the window
	 * @param surfaces the surfaces
	 */
	public void setInChemicalSample(ChemicalSample cs, PartRef windowRef, PartRef[] surfaces) {
		GraphicsFiles gf = cs.getGraphicsFilesTable();
		SurfaceView view = cs.getSurfaceViewTable();
		if (gf == null || view == null || surfaces == null) {
			return;
		}
		for (PartRef s : surfaces) {
			PartRef ref = gf.getSurfaceView(s, windowRef);
			if (ref != null) {
				writeView(view, ref);
			}
		}
		cs.setSurfaceAttributes(windowRef, new SurfaceAttributes(this));
	}

	@Override
	public String toString() {
		return "visible=" + (m_visible ? 1 : 0) + ";surfaceStyle=" + m_surfaceStyle + ";transparency=" + m_transparency
				+ ";colorMappingStyle=" + m_colorMappingStyle + ";displayLabel=" + m_displayLabel + ";dotDensity="
				+ m_dotDensity + ";showBack=" + m_showBack + ";showFront=" + m_showFront + ";xyPlanes=" + m_xyPlanes
				+ ";xzPlanes=" + m_xzPlanes + ";yzPlanes=" + m_yzPlanes + ";";
	}
}
