package com.welvitix.procedure;

/**
 * How the frames of a map (a trajectory or scan result) relate to its sample.
 */
public enum WELVITIXMapMovieType {
    /** every frame has the same atoms and bonds; only coordinates and properties change */
    FIXED_CONTENT,
    /** frames may differ in their atoms and bonds */
    CHANGING_CONTENT
}
