/*
 * Computes mean square displacement curves from a trajectory read frame by frame through an IMap:
 * one curve per atom kind, and one per bonded molecule kind using its mass-weighted centre. calc
 * picks one of two schemes. The uniform scheme averages over a fixed number of time origins spaced
 * shift steps apart. The non-uniform scheme averages every frame pair separated by each lag. Both
 * fill out_diffA and out_diffM and close the map afterwards. getCurrentFrameData turns each loaded
 * frame into per-kind position arrays, calcSub reduces two such arrays to a mean squared
 * displacement, and getResults and getX label the arrays against time in picoseconds once calc has
 * run.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.math.Vertex3D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The two output arrays stay null until calc runs, and getResults relies on their row order to
 * attach labels: atom kinds in map order, then bonded molecule kinds in map order.
 */
public class DiffFunc implements IAnalyzerXY {
    private IMap map;
    private DiffFuncSettings settings;
    /**
     * Unit-length projection direction, set only for the two vector flags and null otherwise;
     * calcNonUniform tests this null to choose the per-axis mask instead.
     */
    private Vertex3D normProjectionVector;
    /**
     * Rows are atom kinds in map order and columns are lag indices; getAtomDiff hands out this
     * array itself.
     */
    private double[][] out_diffA;
    /**
     * One row per molecule kind with at least one bond, so row r is the r-th bonded kind rather
     * than molecule kind r.
     */
    private double[][] out_diffM;

    public DiffFunc(IMap map, DiffFuncSettings settings) {
        this.map = map;
        this.settings = settings;

        if (settings.getVFlag() == DiffFuncSettings.VFlag.NON_UNIFORM_VECTOR ||
                settings.getVFlag() == DiffFuncSettings.VFlag.UNIFORM_VECTOR) {
            // Normalizing makes calcSub's coefficient the plain component along the direction.
            // Example: (0,0,2) becomes (0,0,1), and a displacement (1,2,3) then projects to 3,
            // adding 9.
            normProjectionVector = settings.getProjectionVector().clone();
            normProjectionVector.normalize();
        }
    }

    public double[][] getAtomDiff() {
        return out_diffA;
    }

    public double[][] getMoleculeDiff() {
        return out_diffM;
    }

    @Override
    public List<AnalysisXYResult> getResults() {
        // LinkedHashMap keeps insertion order: atom kinds first, then centres of mass. If two atom
        // kinds produce the same label, the later put replaces the earlier data but keeps its
        // position.
        Map<String, double[]> diffA = new LinkedHashMap<String, double[]>();

        char[][] lchatom = map.getLChAtom();
        int[] idmol = map.getIDMol();
        for (int i = 0; i < map.getNKAtom(); i++) {
            // Only the first two characters of the atom name are used, so each name array needs at
            // least two. idmol is a 1-based molecule index, where 0 means no molecule suffix.
            String line = new String(lchatom[i]).substring(0, 2);
            if (idmol[i] > 0)
                line += "(" + map.getChaMol()[idmol[i] - 1] + ")";
            diffA.put(line, out_diffA[i]);
        }

        // Counts only bonded molecule kinds, matching the row order calc gives out_diffM.
        int bondedMolIndex = 0;
        for (int i = 0; i < map.getKMol(); i++) {
            if (map.getNumBon()[i] > 0) {
                String line = "Center of Mass(" + map.getChaMol()[i] + ")";
                diffA.put(line, out_diffM[bondedMolIndex]);
                bondedMolIndex++;
            }
        }

        AnalysisXYResult result = new AnalysisXYResult(diffA, getX(), "Time [ps]", "M.S.D. [A^2]",
                CACheFileType.MSD.getSuffix(), getDescription());
        List<AnalysisXYResult> allResults = new ArrayList<AnalysisXYResult>();
        allResults.add(result);

        return allResults;
    }

    public double[] getX() {
        // In non-uniform mode x has length+1 points, and the first one is lag zero.
        double[] x = new double[getDataLength()];
        // Spacing between points: the factor 1e12 turns seconds into picoseconds, and points are
        // interval output frames apart. Example: time step 1e-15, output interval 10 and interval
        // 2 give 1e-15*1e12*10*2 = 0.02 ps, so x = 0, 0.02, 0.04, ...
        double value = map.getTimeStep() * 1e12 * map.getStepIntervalForOutput() * settings.getInterval();
        for (int i = 0; i < x.length; i++) {
            x[i] = i * value;
        }

        return x;
    }

    @Override
    public void calc(ProgressListener listener) throws IOException {
        // The finally closes the map whether the calculation finishes, is stopped by the listener
        // or throws.
        try {
            calcImpl(listener);
        } finally {
        	map.close();
        }
    }

    private void calcImpl(ProgressListener listener) throws IOException {
        // Fresh arrays each call, so sums start at zero. Width comes from getDataLength: length
        // columns in uniform mode, and length+1 in non-uniform mode, where column 0 is lag zero.
        out_diffA = new double[map.getNKAtom()][getDataLength()];
        out_diffM = new double[map.getKMolB()][getDataLength()];

        Vertex3D vertex0A[][][], vertexA[][], vertexAPrev[][];
        // Reference positions indexed [origin][atom kind][atom of that kind]. NEAtom[j] must equal
        // the number of kind-j atoms across all molecules, because getCurrentFrameData fills
        // exactly that many slots.
        vertex0A = new Vertex3D[settings.getNumber()][][];
        for (int i = 0; i < settings.getNumber(); i++) {
            vertex0A[i] = new Vertex3D[map.getNKAtom()][];
            for (int j = 0; j < map.getNKAtom(); j++) {
                vertex0A[i][j] = new Vertex3D[map.getNEAtom()[j]];
                for (int k = 0; k < map.getNEAtom()[j]; k++) {
                    vertex0A[i][j][k] = new Vertex3D();
                }
            }
        }
        vertexA = new Vertex3D[map.getNKAtom()][];
        // The Prev arrays hold the earlier frame of each pair in non-uniform mode.
        vertexAPrev = new Vertex3D[map.getNKAtom()][];
        for (int i = 0; i < map.getNKAtom(); i++) {
            vertexA[i] = new Vertex3D[map.getNEAtom()[i]];
            vertexAPrev[i] = new Vertex3D[map.getNEAtom()[i]];
            for (int k = 0; k < map.getNEAtom()[i]; k++) {
                vertexA[i][k] = new Vertex3D();
                vertexAPrev[i][k] = new Vertex3D();
            }
        }
        // Molecule arrays are indexed only over bonded kinds through J, so their rows line up with
        // out_diffM. KMolB must equal the count of kinds with NumBon > 0.
        Vertex3D[][][] vertex0M = new Vertex3D[settings.getNumber()][][];
        for (int i = 0; i < settings.getNumber(); i++) {
            vertex0M[i] = new Vertex3D[map.getKMolB()][];
            int J = 0;
            for (int j = 0; j < map.getKMol(); j++) {
                if (map.getNumBon()[j] > 0) {
                    vertex0M[i][J] = new Vertex3D[map.getNumMol()[j]];
                    for (int k = 0; k < vertex0M[i][J].length; k++) {
                        vertex0M[i][J][k] = new Vertex3D();
                    }
                    J++;
                }
            }
        }
        Vertex3D[][] vertexM = new Vertex3D[map.getKMolB()][];
        Vertex3D[][] vertexMPrev = new Vertex3D[map.getKMolB()][];
        int I1 = 0;
        for (int i = 0; i < map.getKMol(); i++) {
            if (map.getNumBon()[i] > 0) {
                vertexM[I1] = new Vertex3D[map.getNumMol()[i]];
                vertexMPrev[I1] = new Vertex3D[map.getNumMol()[i]];
                for (int k = 0; k < vertexM[I1].length; k++) {
                    vertexM[I1][k] = new Vertex3D();
                    vertexMPrev[I1][k] = new Vertex3D();
                }
                I1++;
            }
        }

        if (settings.isNonUniformCalculation()) {
            calcNonUniform(vertexAPrev, vertexA, vertexMPrev, vertexM, listener);
        } else {
            calcUniform(vertex0A, vertexA, vertex0M, vertexM, listener);
        }
    }

    private void calcUniform(Vertex3D[][][] vertex0A, Vertex3D[][] vertexA, Vertex3D[][][] vertex0M,
            Vertex3D[][] vertexM, ProgressListener listener) {
        boolean continueCalc = true;
        double[][] hmat = new double[3][3];

        // First frame read is start-1, plus one when the map holds an initial configuration ahead
        // of the trajectory. Example: start 3 with an initial configuration gives frame 3.
        int frameIndex = 0;
        if (map.isInitialConfigPresent())
            frameIndex = 1;
        for (int i = 1; i < settings.getStart(); i++)
            frameIndex++;

        // Enough steps for the last origin, starting at (number-1)*shift, to still cover length
        // steps. Example: length 100, shift 10 and number 5 give 140.
        int endStep = settings.getLength() + settings.getShift() * (settings.getNumber() - 1);
        for (int stepCount = 0; stepCount < endStep; stepCount++) {
            // Skipping interval-1 frames here, plus the post-increment below, advances interval
            // frames between steps.
            if (stepCount > 0) {
                for (int i = 0; i < settings.getInterval() - 1; i++)
                    frameIndex++;
            }
            map.getFrame(frameIndex++);
            getCurrentFrameData(hmat, vertexA, vertexM);

            // A new origin begins every shift steps, and shift must be positive or the modulo
            // throws ArithmeticException. Origins are stored before accumulation, so lag 0 of a
            // new origin compares the frame with itself and adds zero.
            if (stepCount % settings.getShift() == 0) {
                int i0 = stepCount / settings.getShift();

                // resetting only for inside rewinding case !!!
                if (i0 < settings.getNumber()) {

                    // Walks molecules in the same order as getCurrentFrameData so J reaches the
                    // same slot; the effect is copying each coordinate of vertexA[I1] into
                    // vertex0A[i0][I1].
                    for (int I1 = 0; I1 < map.getNKAtom(); I1++) {
                        int J = 0;
                        for (int i = 0; i < map.getKMol(); i++) {
                            for (int j = 0; j < map.getNumMol()[i]; j++) {
                                for (int k = 0; k < map.getNumAtm()[i]; k++) {
                                    int kinatm = map.getKinAtmAnal()[i][k];
                                    if (kinatm == I1 + 1) {
                                        vertex0A[i0][I1][J].x = vertexA[I1][J].x;
                                        vertex0A[i0][I1][J].y = vertexA[I1][J].y;
                                        vertex0A[i0][I1][J].z = vertexA[I1][J].z;
                                        J++;
                                    }
                                }
                            }
                        }
                    }

                    // Stores bonded molecule centres as this origin's references; I1 counts only
                    // bonded kinds.
                    int I1 = 0;
                    for (int i = 0; i < map.getKMol(); i++) {
                        if (map.getNumBon()[i] <= 0) {
                            continue;
                        }
                        for (int J = 0; J < map.getNumMol()[i]; J++) {
                            vertex0M[i0][I1][J].x = vertexM[I1][J].x;
                            vertex0M[i0][I1][J].y = vertexM[I1][J].y;
                            vertex0M[i0][I1][J].z = vertexM[I1][J].z;
                        }
                        I1++;
                    }
                }
            }

            double tmp_diffA;
            double tmp_diffM;
            // Origin i covers steps i*shift to i*shift+length-1, adding to lag stepCount-istart.
            // Example: shift 10, length 50, step 25 adds to lag 25 of origin 0, lag 15 of origin 1
            // and lag 5 of origin 2.
            for (int i = 0; i < settings.getNumber(); i++) {
                int istart = i * settings.getShift();
                for (int j = 0; j < settings.getLength(); j++) {
                    if (istart + j == stepCount) {
                        for (int k = 0; k < map.getNKAtom(); k++) {

                            // Only UNIFORM_VECTOR projects here; every other flag, including
                            // NON_UNIFORM_VECTOR, uses the per-axis mask.
                            if (settings.getVFlag() != DiffFuncSettings.VFlag.UNIFORM_VECTOR) {
                                tmp_diffA = calcSub(map.getNEAtom()[k], vertex0A[i][k], vertexA[k], settings.getDimensions());
                            } else {
                                tmp_diffA = calcSub(map.getNEAtom()[k], vertex0A[i][k], vertexA[k], normProjectionVector.x,
                                        normProjectionVector.y, normProjectionVector.z);
                            }
                            out_diffA[k][j] += tmp_diffA;
                        }

                        int l = 0;
                        for (int I1 = 0; I1 < map.getKMol(); I1++) {
                            if (map.getNumBon()[I1] <= 0) {
                                continue;
                            }
                            if (settings.getVFlag() != DiffFuncSettings.VFlag.UNIFORM_VECTOR) {
                                tmp_diffM = calcSub(map.getNumMol()[I1], vertex0M[i][l], vertexM[l],
                                        settings.getDimensions());
                            } else {
                                tmp_diffM = calcSub(map.getNumMol()[I1], vertex0M[i][l], vertexM[l],
                                        normProjectionVector.x, normProjectionVector.y, normProjectionVector.z);
                            }
                            out_diffM[l][j] += tmp_diffM;
                            l++;
                        }
                    }
                }
            }

            // A false return from the listener ends the loop, and the averaging below is then
            // skipped, leaving partial sums.
            if (listener != null) {
                continueCalc = listener.calcProgressed(stepCount + 1, endStep, null);
                if (!continueCalc) {
                    break;
                }
            }
        }

        // Each lag gets exactly number contributions, one per origin, since every origin runs its
        // full length before endStep; dividing by number gives the average.
        if (continueCalc) {
            for (int i = 0; i < map.getNKAtom(); i++) {
                for (int j = 0; j < settings.getLength(); j++) {
                    out_diffA[i][j] /= settings.getNumber();
                }
            }

            for (int i = 0; i < settings.getLength(); i++) {
                int l = 0;

                for (int j = 0; j < map.getKMol(); j++) {
                    if (map.getNumBon()[j] <= 0) {
                        continue;
                    }

                    out_diffM[l][i] /= settings.getNumber();
                    l++;
                }
            }
        }
    }

    private void calcNonUniform(Vertex3D[][] vertexAPrev, Vertex3D[][] vertexA, Vertex3D[][] vertexMPrev,
            Vertex3D[][] vertexM, ProgressListener listener) {
        boolean continueCalc = true;
        double[][] hmat = new double[3][3];

        // Last frame used is the start frame plus length intervals; the start frame here is
        // start-1.
        int endMapStep = getStartFrame() + settings.getLength() * settings.getInterval();
        // Lags run 1..length, so column 0 is never added to and stays zero for lag zero.
        for (int i = 1; i <= settings.getLength(); i++) {
            // The condition reduces to j+i <= length, so lag i averages length-i+1 frame pairs.
            // Example: length 4 gives 4 pairs for lag 1 and 1 pair for lag 4, 10 pairs in all,
            // each loading two frames.
            for (int j = 0; (getStartFrame() + (j + i) * settings.getInterval()) <= endMapStep; j++) {
                // The earlier frame is copied into the Prev arrays before the later frame replaces
                // it in the map, since getCurrentFrameData reads whatever frame was loaded last.
                map.getFrame(getStartFrame() + j * settings.getInterval());
                getCurrentFrameData(hmat, vertexAPrev, vertexMPrev);

                map.getFrame(getStartFrame() + (j + i) * settings.getInterval());
                getCurrentFrameData(hmat, vertexA, vertexM);

                for (int k = 0; k < map.getNKAtom(); k++) {
                    // Here any non-null projection vector is used, so both vector flags project.
                    if (normProjectionVector == null) {
                        out_diffA[k][i] += calcSub(map.getNEAtom()[k], vertexAPrev[k], vertexA[k],
                                settings.getDimensions());
                    } else {
                        out_diffA[k][i] += calcSub(map.getNEAtom()[k], vertexAPrev[k], vertexA[k], normProjectionVector.x,
                                normProjectionVector.y, normProjectionVector.z);
                    }
                }

                int l = 0;
                for (int I1 = 0; I1 < map.getKMol(); I1++) {
                    if (map.getNumBon()[I1] <= 0) {
                        continue;
                    }

                    if (normProjectionVector == null) {
                        out_diffM[l][i] += calcSub(map.getNumMol()[I1], vertexMPrev[l], vertexM[l],
                                settings.getDimensions());
                    } else {
                        out_diffM[l][i] += calcSub(map.getNumMol()[I1], vertexMPrev[l], vertexM[l],
                                normProjectionVector.x, normProjectionVector.y, normProjectionVector.z);
                    }
                    l++;
                }
            }

            if (listener != null) {
                // Progress counts lags, not frame pairs, so later lags with fewer pairs pass
                // faster.
                continueCalc = listener.calcProgressed(i, settings.getLength(), null);
                if (!continueCalc) {
                    break;
                }
            }
        }

        if (continueCalc) {
            for (int k = 0; k < map.getNKAtom(); k++) {
                for (int j = 0; j < settings.getLength(); j++) {
                    // Lag j+1 is divided by length-j, its pair count from the loop above. Example:
                    // length 4 divides lag 1 by 4 and lag 4 by 1.
                    out_diffA[k][j + 1] /= (settings.getLength() - j);
                }
            }

            for (int k = 0; k < settings.getLength(); k++) {
                int l = 0;
                for (int j = 0; j < map.getKMol(); j++) {
                    if (map.getNumBon()[j] <= 0) {
                        continue;
                    }

                    out_diffM[l][k + 1] /= (settings.getLength() - k);
                    l++;
                }
            }
        }
    }

    private int getDataLength() {
        // Non-uniform mode adds a leading lag-zero column.
        return settings.isNonUniformCalculation() ? (settings.getLength() + 1) : settings.getLength();
    }

    private int getStartFrame() {
        // In non-uniform mode the one-based start becomes frame start-1.
        return settings.isNonUniformCalculation() ? (settings.getStart() - 1) : settings.getStart();
    }

    /**
     * Fills vertexA with atom positions mapped through the cell matrix H, grouped by kind. Fills
     * vertexM with each bonded molecule's mass-weighted centre, also mapped through H. Reads the
     * frame the map last loaded.
     */
    private void getCurrentFrameData(double[][] hmat, Vertex3D[][] vertexA, Vertex3D[][] vertexM) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                hmat[i][j] = map.getH()[i][j];
            }
        }

        // One full pass over all atoms per atom kind. l is the atom's global index into the
        // coordinate arrays, and J is its slot among atoms of kind I1. KinAtmAnal holds 1-based
        // kinds, hence I1 + 1.
        for (int I1 = 0; I1 < map.getNKAtom(); I1++) {
            int J = 0;
            int l = 0;

            for (int i = 0; i < map.getKMol(); i++) {
                for (int j = 0; j < map.getNumMol()[i]; j++) {
                    for (int k = 0; k < map.getNumAtm()[i]; k++, l++) {
                        int kinatm = map.getKinAtmAnal()[i][k];
                        if (kinatm == I1 + 1) {
                            // Each component is one row of H dotted with the stored coordinates.
                            vertexA[I1][J].x = hmat[0][0] * map.getX()[l] + hmat[0][1] * map.getY()[l] + hmat[0][2]
                                    * map.getZ()[l];
                            vertexA[I1][J].y = hmat[1][0] * map.getX()[l] + hmat[1][1] * map.getY()[l] + hmat[1][2]
                                    * map.getZ()[l];
                            vertexA[I1][J].z = hmat[2][0] * map.getX()[l] + hmat[2][1] * map.getY()[l] + hmat[2][2]
                                    * map.getZ()[l];
                            J++;
                        }
                    }
                }
            }
        }

        double wk_x, wk_y, wk_z;
        int I1 = 0;
        int l = 0;
        for (int i = 0; i < map.getKMol(); i++) {
            if (map.getNumBon()[i] <= 0) {
                // Unbonded kinds get no centre, but l still skips their atoms so it stays aligned
                // with the coordinate arrays.
                l += map.getNumMol()[i] * map.getNumAtm()[i];
                continue;
            }
            for (int J = 0; J < map.getNumMol()[i]; J++) {
                double total_cmass = 0;
                wk_x = 0;
                wk_y = 0;
                wk_z = 0;

                for (int k = 0; k < map.getNumAtm()[i]; k++, l++) {
                    wk_x += map.getCMass()[i][k] * map.getX()[l];
                    wk_y += map.getCMass()[i][k] * map.getY()[l];
                    wk_z += map.getCMass()[i][k] * map.getZ()[l];
                    total_cmass += map.getCMass()[i][k];
                }
                // Mass-weighted mean of the stored coordinates; if a molecule's masses sum to
                // zero, this yields NaN or infinity. Example: masses 1 and 3 at x 0 and 4 give x =
                // 3.
                wk_x /= total_cmass;
                wk_y /= total_cmass;
                wk_z /= total_cmass;

                // Mapping the mean through H equals averaging mapped positions, because the map is
                // linear.
                vertexM[I1][J].x = hmat[0][0] * wk_x + hmat[0][1] * wk_y + hmat[0][2] * wk_z;
                vertexM[I1][J].y = hmat[1][0] * wk_x + hmat[1][1] * wk_y + hmat[1][2] * wk_z;
                vertexM[I1][J].z = hmat[2][0] * wk_x + hmat[2][1] * wk_y + hmat[2][2] * wk_z;
            }
            // Advances only for bonded kinds, matching vertexM rows.
            I1++;
        }
    }

    /**
     * Mean over the first number entries of each displacement's squared component along (vecx,
     * vecy, vecz). The projected vector's squared length equals coeff squared because the
     * constructor made the vector unit length. A number of zero gives 0/0, which is NaN.
     */
    private double calcSub(int number, Vertex3D[] vertex0, Vertex3D[] vertex, double vecx, double vecy, double vecz) {
        double vx, vy, vz, coeff;
        double diff = 0.0;
        for (int i = 0; i < number; i++) {
            vx = vertex[i].x - vertex0[i].x;
            vy = vertex[i].y - vertex0[i].y;
            vz = vertex[i].z - vertex0[i].z;
            coeff = vx * vecx + vy * vecy + vz * vecz;
            vx = coeff * vecx;
            vy = coeff * vecy;
            vz = coeff * vecz;
            diff += vx * vx + vy * vy + vz * vz;
        }
        diff /= (double) number;

        return diff;
    }

    /**
     * Per-axis masks scale each displacement component before squaring, so a zero mask drops that
     * axis. Example: displacement (1,2,3) with masks 1,1,0 adds 1+4 = 5; the sum is then averaged
     * over number entries.
     */
    private double calcSub(int number, Vertex3D[] vertex0, Vertex3D[] vertex, DiffFuncSettings.Dimensions dimensions) {
        double vx, vy, vz;
        double diff = 0.0;
        for (int i = 0; i < number; i++) {
            vx = (vertex[i].x - vertex0[i].x) * dimensions.getMaskX();
            vy = (vertex[i].y - vertex0[i].y) * dimensions.getMaskY();
            vz = (vertex[i].z - vertex0[i].z) * dimensions.getMaskZ();
            diff += vx * vx + vy * vy + vz * vz;
        }
        diff /= (double) number;

        return diff;
    }

    @Override
    public String getDescription() {
        return "Mean Square Displacement";
    }

    @Override
    public void writeSettings(PrintWriter pw) {
        pw.println(settings.getStart());
        pw.println(settings.getLength());
        pw.println(settings.getInterval());
        pw.println(settings.getShift());
        pw.println(settings.getNumber());

        pw.println(settings.getVFlag().getCode());

        if (settings.getVFlag() == DiffFuncSettings.VFlag.NON_UNIFORM_VECTOR ||
                settings.getVFlag() == DiffFuncSettings.VFlag.UNIFORM_VECTOR) {
            // Six decimal places, so longer components are rounded when saved.
            pw.println(String.format("%.6f", settings.getProjectionVector().x));
            pw.println(String.format("%.6f", settings.getProjectionVector().y));
            pw.println(String.format("%.6f", settings.getProjectionVector().z));
        } else {
            pw.println("0");
            pw.println("0");
            pw.println("0");
        }
    }

    /**
     * Reads the nine lines writeSettings writes, and a non-numeric line throws
     * NumberFormatException. The constructor takes the values in a different order (start,
     * interval, number, shift, length), so its arguments do not follow the file order.
     */
    public static DiffFuncSettings parseSettings(BufferedReader br) throws IOException, NumberFormatException {
        int start = Integer.parseInt(br.readLine().trim());
        int length = Integer.parseInt(br.readLine().trim());
        int interval = Integer.parseInt(br.readLine().trim());
        int shift = Integer.parseInt(br.readLine().trim());
        int number = Integer.parseInt(br.readLine().trim());

        final int vflagCode = Integer.parseInt(br.readLine().trim());
        DiffFuncSettings.VFlag vflag = DiffFuncSettings.VFlag.forVFlag(vflagCode);

        double vecx = Util.parseDouble(br.readLine().trim());
        double vecy = Util.parseDouble(br.readLine().trim());
        double vecz = Util.parseDouble(br.readLine().trim());

        return new DiffFuncSettings(start, interval, number, shift, length, vecx, vecy, vecz, vflag);
    }

    /**
     * Maps the vflag codes -1, 0 and 1 to constants.
     */
    public enum ProjectionVector {
        NON_UNIFORM(-1), VECTOR_OFF(0), VECTOR_XYZ(1);

        private int vflag;

        private ProjectionVector(int vflag) {
            this.vflag = vflag;
        }

        public int getVFlag() {
            return vflag;
        }

        /**
         * Linear search over the constants; an unknown code returns null, which callers have to
         * handle.
         */
        public static ProjectionVector forVFlag(int vflag) {
            for (ProjectionVector candidate : ProjectionVector.values())
                if (candidate.vflag == vflag)
                    return candidate;

            return null;
        }
    }

    /**
     * Same axis labels, suffix and description as getResults, so a saved result reads back with
     * matching names.
     */
    public static AnalysisXYResult parseResult(BufferedReader br) throws IOException, NumberFormatException {
        return AnalysisXYResult.parseResult(br, "Time [ps]", "M.S.D. [A^2]", CACheFileType.MSD.getSuffix(),
                "Mean Square Displacement");
    }
}
