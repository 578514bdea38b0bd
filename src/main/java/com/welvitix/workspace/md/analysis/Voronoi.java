/*
 * Builds a Voronoi polyhedron around each atom of a periodic cell and counts the shapes found. The
 * constructor stores the cell matrix and fractional positions and prepares empty polyhedra and
 * counters. constructPolyhedra must run first: it folds positions into the cell, finds neighbours
 * within rMax using the nearest periodic image, and turns each qualifying triple of neighbours
 * into a vertex shared by three faces. calculateDistribution and calculateBFD then read the
 * polyhedra into histograms indexed by count minus one, and the getters hand out the live arrays
 * and maps.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.math.Matrix3D;
import com.welvitix.math.Vertex3D;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Voronoi {

    /**
     * Radius of cutoff
     */
    private double rMax;    // Radius of cutoff

    /**
     * Distance below which two vertices are treated as the same
     */
    private double resol;

    /**
     * Number of atoms
     */
    private int numAtom;    // Number of atoms

    /**
     * Polyhedra
     */
    private Polyhedron[] polyhedra; // Polyhedra

    /**
     * Maximum number of faces
     */
    private int maxNumFace;

    /**
     * Maximum number of vertices
     */
    private int maxNumVertex;

    /**
     * Matrix
     */
    private Matrix3D hMatrix;

    /**
     * Position vectors
     */
    private Vertex3D[] latticeR;

    /**
     * Body distribution
     */
    private int[] bodyDistribution;

    /**
     * Face distribution
     */
    private int[] faceDistribution;

    /**
     * Body-faces distribution
     */
    private List<Map<String, Integer>> bfd;  // Body-faces distribution

    /**
     * Set to 1 when an atom has more neighbours than the maximum number of faces
     */
    public int ntflag = 0;

    /**
     * Constructor
     * @param rMaxp
     * @param resolp
     * @param numAtomp
     * @param hMatrixp
     * @param latticeRp
     * @param maxNumFacep
     * @param maxNumVertexp
     */
    public Voronoi(double rMaxp, double resolp, int numAtomp, Matrix3D hMatrixp, Vertex3D[] latticeRp, int maxNumFacep, int maxNumVertexp) {
        maxNumFace = maxNumFacep;
        maxNumVertex = maxNumVertexp;
        rMax = rMaxp;
        resol = resolp;
        numAtom = numAtomp;
        hMatrix = hMatrixp;
        latticeR = latticeRp;

        // Index n-1 of each array counts items with n faces or n vertices, which is why the arrays
        // are sized by the two maxima.
        bodyDistribution = new int[maxNumFace];
        faceDistribution = new int[maxNumVertex];

        polyhedra = new Polyhedron[numAtom];

        for (int i = 0; i < numAtom; i++)
            polyhedra[i] = new Polyhedron();

        // One map per possible face count: position nf-1 maps a polyhedron index string to the
        // number of atoms that share it.
        bfd = new ArrayList<>(maxNumFace);
        for (int i = 0; i < maxNumFace; i++)
            bfd.add(new LinkedHashMap<String, Integer>());
    }

    /**
     * Construct polyhedra
     */
    public void constructPolyhedra() {
        int i, j, k, l, m;
        double TINY = 1.0e-15;
        boolean vflag, rflagj, rflagk, rflagl;
        Vertex3D[] latticeRt = new Vertex3D[numAtom];
        Vertex3D[] realR = new Vertex3D[numAtom];
        Map<Integer, Integer> nearTable = new LinkedHashMap<>();
        int ntSize;
        Matrix3D vcm = new Matrix3D();
        Vertex3D vcv = new Vertex3D();
        Vertex3D vcvt = new Vertex3D();
        Vertex3D vec = new Vertex3D();

        // Each fractional coordinate is folded into about [-0.5, 0.5]: x - (int)x drops whole
        // cells, then x - (int)(2x) shifts by one more cell past a half. For x = 1.7 this gives
        // 0.7, then 0.7 - 1 = -0.3; for x = -0.7 it gives -0.7 + 1 = 0.3. latticeR is the
        // constructor's array, so the caller's positions change in place.
        for (i = 0; i < numAtom; i++) {
            latticeR[i].x = latticeR[i].x - (int) latticeR[i].x;
            latticeR[i].y = latticeR[i].y - (int) latticeR[i].y;
            latticeR[i].z = latticeR[i].z - (int) latticeR[i].z;
            latticeR[i].x = latticeR[i].x - (int) (2.0 * latticeR[i].x);
            latticeR[i].y = latticeR[i].y - (int) (2.0 * latticeR[i].y);
            latticeR[i].z = latticeR[i].z - (int) (2.0 * latticeR[i].z);
            // latticeRt keeps the folded positions, because latticeR[j] is reassigned below to
            // image positions relative to the current atom.
            latticeRt[i] = latticeR[i];
        }

        for (i = 0; i < numAtom; i++) {
            // realR[i] is atom i's Cartesian position, while realR[j] for every other atom is
            // overwritten on each pass with its image nearest to i, so realR only holds meaning
            // relative to the current i.
            realR[i] = hMatrix.mult(latticeRt[i]);

            ntSize = 0;

            /* near neighbor search loop */
            for (j = 0; j < numAtom; j++) {
                if (j != i) {
                    vec = Vertex3D.subtract(latticeRt[i], latticeRt[j]);

                    // The fractional offset is folded the same way, so latticeRt[i] - vec is the
                    // copy of atom j within half a cell of atom i along each axis.
                    vec.x = vec.x - (int) (2d * vec.x);
                    vec.y = vec.y - (int) (2d * vec.y);
                    vec.z = vec.z - (int) (2d * vec.z);

                    latticeR[j] = Vertex3D.subtract(latticeRt[i], vec);
                    realR[j] = hMatrix.mult(latticeR[j]);

                    vec = Vertex3D.subtract(realR[i], realR[j]);

                    // Neighbour slots 0..ntSize-1 map to atom indices; nearTable is not cleared
                    // between atoms, but keys at or above ntSize are never read.
                    if (vec.getAbsolute() <= rMax) {
                        nearTable.put(ntSize, j);
                        ntSize++;
                    }
                }
            }

            // If there are more neighbours than face slots, the whole construction stops with
            // ntflag = 1, and atoms after i keep empty polyhedra.
            if (ntSize > maxNumFace) {
                ntflag = 1;
                return;
            }

            // face[n] collects the vertices of the face shared with neighbour slot n; slots at or
            // above ntSize stay empty and fail the vertex-count test below.
            Face[] face = new Face[maxNumFace];

            for (m = 0; m < maxNumFace; m++)
                face[m] = new Face();

            for (j = 0; j < (ntSize - 2); j++) {
                // A point v equidistant from atom i and neighbour n satisfies 2(r_n - r_i)·v =
                // |r_n|² - |r_i|². vcv holds the right-hand sides for j, k and l, and the rows of
                // vcm hold the differences, each filled as its loop level advances.
                vcv.x = ((realR[nearTable.get(j)].x * realR[nearTable.get(j)].x) - (realR[i].x * realR[i].x)) + ((realR[nearTable.get(j)].y * realR[nearTable.get(j)].y) - (realR[i].y * realR[i].y)) + ((realR[nearTable.get(j)].z * realR[nearTable.get(j)].z) - (realR[i].z * realR[i].z));

                vcm.m00 = (realR[nearTable.get(j)].x - realR[i].x);
                vcm.m01 = (realR[nearTable.get(j)].y - realR[i].y);
                vcm.m02 = (realR[nearTable.get(j)].z - realR[i].z);

                for (k = j + 1; k < (ntSize - 1); k++) {
                    vcv.y = ((realR[nearTable.get(k)].x * realR[nearTable.get(k)].x) - (realR[i].x * realR[i].x)) + ((realR[nearTable.get(k)].y * realR[nearTable.get(k)].y) - (realR[i].y * realR[i].y)) + ((realR[nearTable.get(k)].z * realR[nearTable.get(k)].z) - (realR[i].z * realR[i].z));

                    vcm.m10 = (realR[nearTable.get(k)].x - realR[i].x);
                    vcm.m11 = (realR[nearTable.get(k)].y - realR[i].y);
                    vcm.m12 = (realR[nearTable.get(k)].z - realR[i].z);

                    for (l = k + 1; l < ntSize; l++) {
                        vcv.z = ((realR[nearTable.get(l)].x * realR[nearTable.get(l)].x) - (realR[i].x * realR[i].x)) + ((realR[nearTable.get(l)].y * realR[nearTable.get(l)].y) - (realR[i].y * realR[i].y)) + ((realR[nearTable.get(l)].z * realR[nearTable.get(l)].z) - (realR[i].z * realR[i].z));

                        vcm.m20 = (realR[nearTable.get(l)].x - realR[i].x);
                        vcm.m21 = (realR[nearTable.get(l)].y - realR[i].y);
                        vcm.m22 = (realR[nearTable.get(l)].z - realR[i].z);
                        vflag = true;

                        // A near-zero determinant means the three difference vectors are linearly
                        // dependent and give no single meeting point, so the triple is skipped;
                        // otherwise v = 0.5 · vcm⁻¹ · vcv.
                        if (-TINY < vcm.det() && vcm.det() < TINY)
                            vflag = false;
                        else
                            vcvt = vcm.inverse().mult(0.5).mult(vcv);

                        // Points farther than rMax from atom i are rejected.
                        if (vflag == true && Vertex3D.subtract(vcvt, realR[i]).getAbsolute() > rMax)
                            vflag = false;

                        // The point is kept only if no other neighbour is strictly closer to it
                        // than atom i. Ties keep it, so a vertex where four or more neighbours
                        // meet is found from several triples.
                        if (vflag == true)
                            for (m = 0; m < ntSize; m++)
                                if ((m != j) && (m != k) && (m != l) && (Vertex3D.subtract(vcvt, realR[nearTable.get(m)]).getAbsolute() < Vertex3D.subtract(vcvt, realR[i]).getAbsolute()))
                                    vflag = false;

                        if (vflag == true) {
                            // Repeated finds are merged per face: a point within resol of a vertex
                            // already on a face is not added to that face again.
                            rflagj = true;
                            rflagk = true;
                            rflagl = true;

                            for (m = 0; m < face[j].getNumVertex(); m++)
                                if (Vertex3D.subtract(vcvt, face[j].vertex(m)).getAbsolute() < resol)
                                    rflagj = false;

                            for (m = 0; m < face[k].getNumVertex(); m++)
                                if (Vertex3D.subtract(vcvt, face[k].vertex(m)).getAbsolute() < resol)
                                    rflagk = false;

                            for (m = 0; m < face[l].getNumVertex(); m++)
                                if (Vertex3D.subtract(vcvt, face[l].vertex(m)).getAbsolute() < resol)
                                    rflagl = false;

                            if (rflagj == true)
                                face[j].addVertex(vcvt);

                            if (rflagk == true)
                                face[k].addVertex(vcvt);

                            if (rflagl == true)
                                face[l].addVertex(vcvt);
                        }  /* if level-2 ends */
                    }  /* l ends */
                }  /* k ends */
            }  /* j ends */

            /* Construct polyhedra */
            for (j = 0; j < maxNumFace; j++)
                if (face[j].getNumVertex() < (maxNumVertex + 1) && face[j].getNumVertex() > 2) {
                    // A face is kept only with 3 to maxNumVertex vertices; its vertices are sorted
                    // with atom i's position as reference before the face joins polyhedron i.
                    face[j].sortVertices(realR[i]);
                    polyhedra[i].addFace(face[j]);
                }
        }
    }

    /**
     * Get polyhedra
     * @return polyhedra
     */
    public Polyhedron[] getPolyhedra() {
        // Returns the internal array, which only has faces after constructPolyhedra.
        return polyhedra;
    }

    /**
     * Calculate distribution
     */
    public void calculateDistribution() {
        int nf, nv;

        // Both histograms are zeroed first, so repeated calls do not accumulate.
        for (int i = 0; i < maxNumFace; i++)
            bodyDistribution[i] = 0;

        for (int i = 0; i < maxNumVertex; i++)
            faceDistribution[i] = 0;

        for (int i = 0; i < numAtom; i++) {
            nf = polyhedra[i].getFaceNumber();

            // Only polyhedra with 4 to maxNumFace faces are counted, and their faces only with 3
            // to maxNumVertex vertices. A 14-face body adds to bodyDistribution[13], and a
            // pentagonal face adds to faceDistribution[4].
            if (3 < nf && nf <= maxNumFace) {
                bodyDistribution[nf - 1]++;

                for (int j = 0; j < nf; j++) {
                    nv = polyhedra[i].getFace(j).getNumVertex();

                    if (2 < nv && nv <= maxNumVertex)
                        faceDistribution[nv - 1]++;
                }
            }
        }
    }

    /**
     * Get body distribution
     * @return bodyDistribution
     */
    public int[] getBodyDistribution() {
        // Live array, overwritten by the next calculateDistribution.
        return bodyDistribution;
    }

    /**
     * Get face distribution
     * @return faceDistribution
     */
    public int[] getFaceDistribution() {
        return faceDistribution;
    }

    /**
     * Calculate Body-faces distribution
     */
    public void calculateBFD() {
        int i, nf;  // number of faces
        String s;
        Map<String, Integer> map;
        Integer n;

        // Unlike calculateDistribution, this never clears the bfd maps, so each call adds every
        // polyhedron again.
        for (i = 0; i < numAtom; i++) {
            nf = polyhedra[i].getFaceNumber();

            if (nf > 0) {
                // The polyhedron's own distribution is computed before getIndex is read as the
                // grouping key.
                polyhedra[i].calculateDistribution();

                s = polyhedra[i].getIndex();
                // Grouping is by face count, so a 12-face polyhedron goes to bfd.get(11); the
                // first occurrence of a key starts from 0 and is stored as 1.
                map = bfd.get(nf - 1);
                n = map.get(s);

                if (n == null)
                    n = 0;

                map.put(s, n + 1);
            }
        }
    }

    /**
     * Get BFD
     * @return bfd
     */
    public List<Map<String, Integer>> getBFD() {
        // Returns the live list of maps.
        return bfd;
    }

    /**
     * Get maximum number of faces
     * @return maximum number of faces
     */
    public int getMaxNumFace() {
        return maxNumFace;
    }

    /**
     * Get maximum number of vertices
     * @return maximum number of vertices
     */
    public int getMaxNumVertex() {
        return maxNumVertex;
    }
}
