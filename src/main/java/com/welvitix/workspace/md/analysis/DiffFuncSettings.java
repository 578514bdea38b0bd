/*
 * Holds the settings of a diffusion-function analysis: frame start, interval, number, shift and
 * length, plus a projection choice. The constructor turns the legacy codes VECTOR_OFF, VECTOR_XYZ
 * and NON_UNIFORM into a more specific VFlag. It then stores either a projection vector, for the
 * two VECTOR flags, or the Dimensions parsed from the flag's name. getDiffusionCoefficientFactor
 * reads whichever of the two was stored.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.math.Vertex3D;

public class DiffFuncSettings implements AnalysisSettings
{
    public enum VFlag
    {
	NON_UNIFORM(-1),
	VECTOR_OFF(0),
	VECTOR_XYZ(1),
	// vflag > 0 map local coordinates, non-uniform
	NON_UNIFORM_XYZ(100),
	NON_UNIFORM_XY(101),
	NON_UNIFORM_YZ(102),
	NON_UNIFORM_XZ(103),
	NON_UNIFORM_X(104),
	NON_UNIFORM_Y(105),
	NON_UNIFORM_Z(106),
	NON_UNIFORM_VECTOR(107),
	// vflag > 0 map local coordinates, uniform
	UNIFORM_XYZ(110),
	UNIFORM_XY(111),
	UNIFORM_YZ(112),
	UNIFORM_XZ(113),
	UNIFORM_X(114),
	UNIFORM_Y(115),
	UNIFORM_Z(116),
	UNIFORM_VECTOR(117),
	;

	private int vflag;

	VFlag(int vflag)
	{
	    this.vflag = vflag;
	}

	public int getCode()
	{
	    return vflag;
	};

	public boolean isNonUniform() {
	    // Only codes 100 to 109, the NON_UNIFORM_ group, count as non-uniform; NON_UNIFORM itself
	    // (-1) does not.
	    return vflag >= 100 && vflag < 110;
	}

	public Dimensions getDimensions() {
	    Dimensions dimensions = null;
	    // The text after the last underscore picks the Dimensions constant: UNIFORM_XZ gives "XZ"
	    // and so XZ, while NON_UNIFORM_VECTOR gives "VECTOR" and VECTOR_OFF gives "OFF", and both
	    // of these return null.
	    String code = name().substring(name().lastIndexOf('_') + 1);
	    dimensions = Dimensions.forName(code);

	    return dimensions;
	}

	public static VFlag forVFlag(int vflag)
	{
	    for (VFlag candidate : values())
	    {
		if (candidate.vflag == vflag)
		{
		    return candidate;
		}
	    }

	    // An unknown code yields null rather than an exception.
	    return null;
	}
    }

    public enum Dimensions
    {
	XYZ (1, 1, 1),
	XY (1, 1, 0),
	YZ (0, 1, 1),
	XZ (1, 0, 1),
	X  (1, 0, 0),
	Y  (0, 1, 0),
	Z  (0, 0, 1),
	;

	/**
	 * Each mask is 1 when the axis takes part and 0 otherwise.
	 */
	private int maskx;
        private int masky;
        private int maskz;

	Dimensions(int maskx, int masky, int maskz)
	{
	    this.maskx = maskx;
	    this.masky = masky;
	    this.maskz = maskz;
	}

	public double getMaskX()
	{
	    return maskx;
	}

	public double getMaskY()
	{
	    return masky;
	}

	public double getMaskZ()
	{
	    return maskz;
	}

	public double getFactor()
	{
	    double factor = 0.0;
	    // The factor is 1/(2d) for d axes: XYZ gives 1/6, XY gives 1/4 and Z gives 1/2.
	    int dimensions = maskx + masky + maskz;
	    if (dimensions == 3)
		factor = 1.0 / 6.0;
	    else if (dimensions == 2)
		factor = 1.0 / 4.0;
	    else if (dimensions == 1)
		factor = 1.0 / 2.0;

	    return factor;
	}

	public static Dimensions forName(String name)
	{
	    for (Dimensions candidate : values())
	    {
		if (candidate.name().equals(name))
		{
		    return candidate;
		}
	    }

	    return null;
	}
    }

    private static final double PROJ_VECTOR_SDC_FACTOR = 0.5;

    private int start;
    private int interval;
    private int number;
    private int shift;
    private int length;
    private VFlag vflag;
    private Vertex3D projectionVector;
    private Dimensions dimensions;

    /**
     * The three legacy codes are remapped here, so any other flag passed in is stored unchanged.
     */
    public DiffFuncSettings(int start, int interval,
	    int number, int shift, int length,
	    double vecx, double vecy, double vecz,
	    VFlag vflag)
    {
	this.start = start;
	this.interval = interval;
	this.number = number;
	this.shift = shift;
	this.length = length;

	// figure out vflag settings
	if (vflag == VFlag.VECTOR_OFF)
	{
	    this.vflag = VFlag.UNIFORM_XYZ;
	}
	else if (vflag == VFlag.VECTOR_XYZ)
	{
	    this.vflag = VFlag.UNIFORM_VECTOR;
	}
	else if (vflag == VFlag.NON_UNIFORM) {
	    // determine default non-uniform projection

	    if (vecx == 0 && vecy == 0 && vecz == 0) {
		// An all-zero vector means no direction was given, so the default is all three axes.
		this.vflag = VFlag.NON_UNIFORM_XYZ;
	    }
	    else {
		this.vflag = VFlag.NON_UNIFORM_VECTOR;
	    }
	}
	else {
	    this.vflag = vflag;
	}

	// Only one of projectionVector and dimensions is set, and the vector components are ignored
	// for flags without a VECTOR suffix.
	if (this.vflag == VFlag.UNIFORM_VECTOR || this.vflag == VFlag.NON_UNIFORM_VECTOR)
	{
	    this.projectionVector = new Vertex3D(vecx, vecy, vecz);
	}
	else
	{
	    this.dimensions = this.vflag.getDimensions();
	}
    }

    public int getStart()
    {
	return start;
    }

    public int getInterval()
    {
	return interval;
    }

    public int getNumber()
    {
	return number;
    }

    public int getShift()
    {
	return shift;
    }

    public int getLength()
    {
	return length;
    }

    public VFlag getVFlag()
    {
	return vflag;
    }

    public Vertex3D getProjectionVector()
    {
	return projectionVector;
    }

    public Dimensions getDimensions()
    {
	return dimensions;
    }

    public boolean isNonUniformCalculation() {
	return vflag.isNonUniform();
    }

    @Override
    public Double getDiffusionCoefficientFactor() {

	// A stored vector leaves dimensions null, so the fixed 0.5 applies, the same value a single
	// axis gets.
	if (dimensions != null) {
	    return dimensions.getFactor();
	}

	return PROJ_VECTOR_SDC_FACTOR;
    }
}
