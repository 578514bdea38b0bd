/*
 * Computes, for each molecule kind that has bonds, how fast one chosen principal inertia axis of
 * its molecules loses its direction over a trajectory, and the cosine transform of that curve as a
 * spectrum. calc runs calcImpl and then closes the map. calcImpl reads frames, turns each molecule
 * into a unit axis, stores axes as reference origins every shift samples, adds correlations per
 * lag, averages them over the origins, and transforms the result. getResults must run after calc
 * because it reads the two arrays that calc fills. writeSettings and parseSettings share one fixed
 * nine-line layout.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.math.Matrix3D;
import com.welvitix.math.Vertex3D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RacfFunc implements IAnalyzerXY {
    /**
     * The speed of light in cm per fs; calcImpl uses a local with the same value.
     */
    public static final double C0 = 2.99792458E-5;

    // out_racfM is dimensioned [kmolb][length]
    // rsd_rasdM is dimensioned [kmolb][nsMax]
    private double[][] out_racfM;
    /**
     * Row l of both arrays is the l-th kind with bonds, in kind order, because kinds without bonds
     * are skipped by every counter. Both arrays stay null until calc runs.
     */
    private double[][] rsd_rasdM;
    private RacfFuncSettings settings;
    /**
     * Holds the listener's last answer; when it is false the average over origins is skipped, but
     * the spectrum is still built from the partial sums.
     */
    private boolean continueCalc = true;
    private IMap map;
    public RacfFunc(IMap map, RacfFuncSettings settings) {
        super();
        this.map = map;
        this.settings = settings;
    }

    /**
     * Returns the internal array itself, which is null before calc.
     */
    public double[][] getMoleculeRacf() {
        return out_racfM;
    }

    public double[][] getMoleculeRasd() {
        return rsd_rasdM;
    }

    @Override
    public void calc(ProgressListener listener) throws IOException {
        // The finally block closes the map whether calcImpl finishes or throws.
        try {
            calcImpl(listener);
        }
        finally {
            map.close();
        }
    }

    private void calcImpl(ProgressListener listener) throws IOException {
        double[][] hmat = new double[3][3];
        double wk_x, wk_y, wk_z;
        double rx, ry, rz;
        double i11, i12, i13;
        double i22, i23, i33;
        double total_cmass;
        double ev1, ev2, ev3, evw;
        // The count is truncated: sMax 4000 and deltaS 10 give 400 spectral points at 0, 10, ...,
        // 3990 per cm.
        int nsMax = (int) (settings.getSMax()/settings.getDeltaS());
        // Turns the time step from seconds into fs in float precision; 1e-15 s gives 1.0.
        float dt = (float) map.getTimeStep() / 1.0E-15f;
        // Enough samples for the last origin to reach the full length: length 100, shift 10 and
        // number 5 give 100 + 40 = 140.
        int m_maxStep = settings.getLength() + settings.getShift() * (settings.getNumber()-1);
        Vertex3D p1 = new Vertex3D();
        Vertex3D p2 = new Vertex3D();
        Vertex3D p3 = new Vertex3D();
        Matrix3D lu = new Matrix3D();
        Matrix3D dm;
        out_racfM = new double[map.getKMolB()][settings.getLength()];
        rsd_rasdM = new double[map.getKMolB()][nsMax];
        double veclen;
        // Reference axes indexed [origin][bonded kind][molecule]; they are filled when their
        // origin's sample is read.
        Vertex3D[][][] vertex0M = new Vertex3D[settings.getNumber()][][];
        for (int i = 0; i < settings.getNumber(); i++) {
            vertex0M[i] = new Vertex3D[map.getKMolB()][];
            int j, J;
            for (j = 0, J = 0; j < map.getKMol(); j++) {
                if(map.getNumBon()[j]>0) {
                    vertex0M[i][J] = new Vertex3D[map.getNumMol()[j]];
                    for (int k = 0; k < vertex0M[i][J].length; k++) {
                        vertex0M[i][J][k] = new Vertex3D();
                    }
                    J++;
                }
            }
        }

        // Axes of the current sample, laid out like one origin of vertex0M.
        final Vertex3D[][] vertexM = new Vertex3D[map.getKMolB()][];

        for (int i = 0, I1 = 0; i < map.getKMol(); i++) {
            if(map.getNumBon()[i]>0) {
                vertexM[I1] = new Vertex3D[map.getNumMol()[i]];
                for (int k = 0; k < vertexM[I1].length; k++) {
                    vertexM[I1][k] = new Vertex3D();
                }
                I1++;
            }
        }



        // Skips start-1 frames, so the first sample is frame number start counted from 1.
        for (int skip=0; skip < (settings.getStart() - 1); skip++){
            map.readFrame();
        }
        for (int m_step=0; m_step < m_maxStep; m_step++ ){
                // After the first sample, interval-1 frames are dropped before each read, so
                // samples are interval frames apart.
                if(m_step>0) {
                    for (int i = 0; i < settings.getInterval() - 1; i++) {
                        map.readFrame();
                    }
                }

                map.readFrame();
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        hmat[i][j] = map.getH()[i][j];
                    }
                }
                
                // l walks the flat coordinate arrays across every molecule of every kind, while I2
                // counts only kinds with bonds.
                for (int i = 0, I2=0, l=0; i < map.getKMol(); i++) {
                    if(map.getNumBon()[i]>0) {
                        for (int J = 0; J < map.getNumMol()[i]; J++) {
                            total_cmass = 0.0;
                            wk_x = 0.0;
                            wk_y = 0.0;
                            wk_z = 0.0;
                            // first atom of this molecule, reused for the inertia tensor
                            int L = l;
                            for (int k = 0; k < map.getNumAtm()[i]; k++, l++) {
                                rx = map.getX()[l];
                                ry = map.getY()[l];
                                rz = map.getZ()[l];
                                // The mass-weighted sums are divided by the total mass below to
                                // give the centre of mass.
                                wk_x = wk_x + map.getCMass()[i][k] * rx;
                                wk_y = wk_y + map.getCMass()[i][k] * ry;
                                wk_z = wk_z + map.getCMass()[i][k] * rz;
                                total_cmass += map.getCMass()[i][k];
                            }

                            wk_x /= total_cmass;
                            wk_y /= total_cmass;
                            wk_z /= total_cmass;

                            i11 = i12 = i13 = 0.0;
                            i22 = i23 = 0.0;
                            i33 = 0.0;
                            for (int k1 = 0; k1 < map.getNumAtm()[i]; k1++, L++) {
                                rx = map.getX()[L];
                                ry = map.getY()[L];
                                rz = map.getZ()[L];
                                // Offsets are treated as fractional, since the cell matrix h turns
                                // them into Cartesian values next.
                                double dx = rx - wk_x;
                                double dy = ry - wk_y;
                                double dz = rz - wk_z;
                                // Subtracting the truncated double wraps offsets under one cell to
                                // the nearest image: 0.7 becomes -0.3, -0.6 becomes 0.4, and 0.4
                                // stays.
                                dx -= (int) (2 * dx);
                                dy -= (int) (2 * dy);
                                dz -= (int) (2 * dz);
                                rx = hmat[0][0] * dx + hmat[0][1] * dy + hmat[0][2] * dz;
                                ry = hmat[1][0] * dx + hmat[1][1] * dy + hmat[1][2] * dz;
                                rz = hmat[2][0] * dx + hmat[2][1] * dy + hmat[2][2] * dz;
                                // Inertia tensor about the centre of mass, with the off-diagonal
                                // terms negated.
                                i11 += map.getCMass()[i][k1] * (ry * ry + rz * rz);
                                i12 -= map.getCMass()[i][k1] * rx * ry;
                                i13 -= map.getCMass()[i][k1] * rx * rz;
                                i22 += map.getCMass()[i][k1] * (rx * rx + rz * rz);
                                i23 -= map.getCMass()[i][k1] * ry * rz;
                                i33 += map.getCMass()[i][k1] * (rx * rx + ry * ry);
                            }
                            // The tensor is symmetric, so each off-diagonal value is written
                            // twice.
                            lu.m00=i11;
                            lu.m01=i12;
                            lu.m02=i13;
                            lu.m10=i12;
                            lu.m11=i22;
                            lu.m12=i23;
                            lu.m20=i13;
                            lu.m21=i23;
                            lu.m22=i33;
                            // The columns of the returned matrix are taken as the principal axes,
                            // and the diagonal of lu is read afterwards as their moments.
                            dm = lu.diag();
                            p1.x = dm.m00;
                            p2.x = dm.m01;
                            p3.x = dm.m02;
                            p1.y = dm.m10;
                            p2.y = dm.m11;
                            p3.y = dm.m12;
                            p1.z = dm.m20;
                            p2.z = dm.m21;
                            p3.z = dm.m22;

                            ev1 = lu.m00;
                            ev2 = lu.m11;
                            ev3 = lu.m22;
                            // The three swaps sort the moments in descending order and keep each
                            // axis with its moment; (1, 3, 2) becomes (3, 1, 2) and then (3, 2,
                            // 1).
                            if (ev1 < ev2) {
                                evw = ev1;
                                ev1 = ev2;
                                ev2 = evw;
                                Vertex3D pw = p1;
                                p1 = p2;
                                p2 = pw;
                            }
                            if (ev1 < ev3) {
                                evw = ev1;
                                ev1 = ev3;
                                ev3 = evw;
                                Vertex3D pw = p1;
                                p1 = p3;
                                p3 = pw;
                            }


                            if (ev2 < ev3) {
                                evw = ev2;
                                ev2 = ev3;
                                ev3 = evw;
                                Vertex3D pw = p2;
                                p2 = p3;
                                p3 = pw;

                            }


                            // An ev of 0 picks the axis of the largest moment, 1 the middle one,
                            // and any other value the smallest; the axis is scaled to unit length.
                            if (settings.getEv() == 0) {
                                veclen = Math.sqrt(p1.x * p1.x + p1.y * p1.y + p1.z * p1.z);
                                if (veclen != 0.0) {
                                    vertexM[I2][J].x = p1.x / veclen;
                                    vertexM[I2][J].y = p1.y / veclen;
                                    vertexM[I2][J].z = p1.z / veclen;
                                } else {
                                    vertexM[I2][J].x = 0.0;     //vector might have length zero
                                    vertexM[I2][J].y = 0.0;     //when molfragment uses only one atom
                                    vertexM[I2][J].z = 0.0;
                                }
                            } else if (settings.getEv() == 1) {
                                veclen = Math.sqrt(p2.x * p2.x + p2.y * p2.y + p2.z * p2.z);
                                if (veclen != 0.0) {
                                    vertexM[I2][J].x = p2.x / veclen;
                                    vertexM[I2][J].y = p2.y / veclen;
                                    vertexM[I2][J].z = p2.z / veclen;
                                } else {
                                    vertexM[I2][J].x = 0.0;
                                    vertexM[I2][J].y = 0.0;
                                    vertexM[I2][J].z = 0.0;
                                }
                            } else {
                                veclen = Math.sqrt(p3.x * p3.x + p3.y * p3.y + p3.z * p3.z);
                                if (veclen != 0.0) {
                                    vertexM[I2][J].x = p3.x / veclen;
                                    vertexM[I2][J].y = p3.y / veclen;
                                    vertexM[I2][J].z = p3.z / veclen;
                                } else {
                                    vertexM[I2][J].x = 0.0;
                                    vertexM[I2][J].y = 0.0;
                                    vertexM[I2][J].z = 0.0;
                                }
                            }
                    }
                    // Counts once per kind with bonds, after all of its molecules.
                    I2++;
                    } else
                    {
                        // Kinds without bonds still occupy atoms in the flat arrays, so l skips
                        // numMol times numAtm atoms to stay aligned.
                        l += map.getNumMol()[i]*map.getNumAtm()[i];
                    }
                }

                // Every shift-th sample becomes origin i0; with shift 10, samples 0, 10 and 20 are
                // origins 0, 1 and 2, and origins at or beyond number are not stored.
                if ((m_step % settings.getShift()) == 0) {
                    int I3=0;
                    int i0 = m_step / settings.getShift();

                    if (i0 < settings.getNumber()) {
                        for (int i=0;i< map.getKMol(); i++) {
                            if (map.getNumBon()[i] > 0) {
                                for (int J = 0; J < map.getNumMol()[i]; J++) {
                                    vertex0M[i0][I3][J].x = vertexM[I3][J].x;
                                    vertex0M[i0][I3][J].y = vertexM[I3][J].y;
                                    vertex0M[i0][I3][J].z = vertexM[I3][J].z;
                                }
                                I3++;
                            }
                        }
                    }
                }

                // Each origin i gets lag j = m_step - istart when 0 <= j < length; with shift 10
                // and m_step 25, origins 0, 1 and 2 receive lags 25, 15 and 5.
                for (int i = 0; i < settings.getNumber(); i++) {
                    int istart = i * settings.getShift();
                    for (int j = 0; j < settings.getLength(); j++) {
                        if ((istart + j) == m_step) {
                            for (int I3=0, l1=0; I3 < map.getKMol(); I3++) {
                                if(map.getNumBon()[I3]>0) {
                                    final double tmp_racfM;
                                    // Without vflag the correlation is the mean cosine between
                                    // axes; with it, the mean second Legendre polynomial.
                                    if (!settings.isVflag()) {
                                        tmp_racfM = calcSub(map.getNumMol()[I3], vertex0M[i][l1], vertexM[l1]);
                                    } else {
                                        tmp_racfM = calcSub2(map.getNumMol()[I3], vertex0M[i][l1], vertexM[l1]);
                                    }
                                    out_racfM[l1][j] = out_racfM[l1][j]+ tmp_racfM;
                                    l1++;
                                }
                            }

                        }
                    }
                }

            // The listener sees the samples done out of m_maxStep, and an answer of false stops
            // reading frames.
            if(listener!=null)
            {
                continueCalc = listener.calcProgressed(m_step+1,m_maxStep,null);
                if(!continueCalc)
                    break;
            }
        }

        // Divides the sums by number to average over origins.
        if (continueCalc) {
            for (int i = 0; i < settings.getLength(); i++) {
                for (int j = 0, l =0; j < map.getKMol(); j++) {
                    if (map.getNumBon()[j] > 0) {
                        out_racfM[l][i] = out_racfM[l][i] / settings.getNumber();
                        l++;
                    }
                }
            }
        }

        double C0 = 2.99792458E-5;
        double UNITCON = Math.PI * 2 * C0;
        // Rectangle-rule cosine transform: rsd[l][i] is the sum over lags of g(t_j) cos(2 pi c s_i
        // t_j) times the lag spacing divided by pi.
        for (int i=0; i< nsMax; i++) {
            for (int j = 0; j < settings.getLength(); j++) {
                // UNITCON * s * t is the phase 2*pi*c*s*t with s in 1/cm and t in fs. For example,
                // s = 1000 and t = 33.356 fs gives about 2*pi. The lag time is j * interval * dt *
                // output interval (the time axis of getRAFX), and that spacing is the weight.
                double cosdt = Math.cos(UNITCON * settings.getDeltaS() * i * dt * map.getStepIntervalForOutput() * j*settings.getInterval()) * dt * map.getStepIntervalForOutput() * settings.getInterval() / Math.PI;
                for (int k=0, l=0; k < map.getKMol(); k++) {
                    if ((map.getNumBon()[k]) > 0) {
                        rsd_rasdM[l][i] = rsd_rasdM[l][i] + out_racfM[l][j] * cosdt;
                        l++;
                    }
                }
            }
        }
    }

    /**
     * Mean dot product of current and reference axes; parallel unit axes give 1 and perpendicular
     * ones give 0. A count of 0 is treated as 1.
     */
    private double calcSub(int Number, final Vertex3D[]vertex0, final Vertex3D[] vertex) {
        if (Number == 0) Number = 1;
        double racf = 0.0;
        for (int i = 0; i < Number; i++) {
            racf = racf + (vertex[i].x * vertex0[i].x + vertex[i].y * vertex0[i].y + vertex[i].z * vertex0[i].z);
        }
        return racf / Number;
    }

    /**
     * Mean of (3 cos^2 - 1) / 2; parallel axes give 1, perpendicular or zero-length axes give
     * -0.5.
     */
    private double calcSub2(int Number, final Vertex3D[] vertex0, final Vertex3D[]vertex) {
        double vtmp;
        if (Number == 0) Number = 1;
        double racf = 0.0;
        for (int i = 0; i < Number; i++) {
            vtmp = vertex[i].x * vertex0[i].x + vertex[i].y * vertex0[i].y + vertex[i].z * vertex0[i].z;
            racf = racf + (3 * vtmp * vtmp - 1);
        }

        return racf / (2.0 * Number);
    }

    /**
     * Builds two results keyed by molecule-kind label in kind order. The correlation rows are
     * copied, while the spectrum rows are passed as they are. A repeated label replaces the
     * earlier entry.
     */
    @Override
    public List<AnalysisXYResult> getResults() {
        final Map<String,double[]> rafYResults = new LinkedHashMap<>();
        int out_racfMfinalLength = settings.getLength();
        for(int i = 0, l = 0; i< map.getKMol(); i++) {
            if (map.getNumBon()[i] > 0) {
                String label = map.getChaMol()[i];
                double[] out_racfMfinal = new double[out_racfMfinalLength];
                System.arraycopy(out_racfM[l],0, out_racfMfinal,0,out_racfMfinalLength);
                rafYResults.put(label, out_racfMfinal);
                l++;
            }
        }
        final AnalysisXYResult rcfResult = new AnalysisXYResult(rafYResults, getRAFX(out_racfMfinalLength),
                "t[ps]", "g(t)", CACheFileType.RCF.getSuffix(), "Rotation Autocorrelation Function");


        final Map<String,double[]> sdYesults = new LinkedHashMap<>();
        for(int i = 0, l = 0; i< map.getKMol(); i++) {
            if (map.getNumBon()[i] > 0) {
                String label = map.getChaMol()[i];
                sdYesults.put(label, rsd_rasdM[l]);
                l++;
            }
        }

        final AnalysisXYResult sdResult = new AnalysisXYResult(sdYesults, getSDX(),
                "f[1/cm]", "I(f)", CACheFileType.RSD.getSuffix(), "Rotation Autocorrelation Function - Spectrum");

        final List<AnalysisXYResult> allResults = new ArrayList<>();
        allResults.add(rcfResult);
        allResults.add(sdResult);

        return allResults;
    }

    /**
     * Lag-time axis in ps that matches the lag spacing used in the transform.
     */
    private double[] getRAFX(int length)
    {
        double[] x = new double[length];
        double dt = map.getTimeStep();
        // Seconds to ps, times the output step interval and the sampling interval. For example,
        // 1e-15 s gives 0.001 ps per output step.
        dt = dt * 1.0e12 * map.getStepIntervalForOutput() * settings.getInterval();
        for (int i=0; i< length; i++) {
            x[i] = i*dt;
        }
        return x;
    }

    /**
     * Frequency axis at i times deltaS per cm; the first row's length equals nsMax.
     */
    private double[] getSDX()
    {
        double[] x = new double[rsd_rasdM[0].length];
        for (int i=0; i< rsd_rasdM[0].length; i++) {
            x[i] = i*settings.getDeltaS();
        }
        return x;
    }

    @Override
    public String getDescription() {
        return "Rotation Autocorrelation Function";
    }

    /**
     * Writes nine lines in the order parseSettings reads them, with vflag as 1 or 0 and the
     * doubles to six decimals.
     */
    @Override
    public void writeSettings(PrintWriter pw) {
        pw.println(settings.getStart());
        pw.println(settings.getLength());
        pw.println(settings.getInterval());
        pw.println(settings.getShift());
        pw.println(settings.getNumber());
        pw.println(String.format("%.6f",settings.getSMax()));
        pw.println(String.format("%.6f",settings.getDeltaS()));
        pw.println(settings.isVflag() ? "1" : "0");
        pw.println(settings.getEv());
    }

    /**
     * Reads the nine lines in the writeSettings order, where any positive vflag counts as true.
     * The arguments are reordered to match the constructor, which takes number before shift and
     * deltaS before sMax. A missing line makes readLine return null, and trim then throws.
     */
    public static RacfFuncSettings parseSettings(BufferedReader br) throws IOException, NumberFormatException {
        int start = Integer.parseInt(br.readLine().trim());
        int length = Integer.parseInt(br.readLine().trim());
        int interval = Integer.parseInt(br.readLine().trim());
        int shift = Integer.parseInt(br.readLine().trim());
        int number = Integer.parseInt(br.readLine().trim());
        double sMax = Util.parseDouble(br.readLine().trim());
        double deltaS = Util.parseDouble(br.readLine().trim());
        boolean vflag = Integer.parseInt(br.readLine().trim())>0 ? true : false;
        int ev = Integer.parseInt(br.readLine().trim());
        return new RacfFuncSettings(start,length,interval,number,shift,deltaS,sMax,ev,vflag);
    }

    /**
     * A name ending in the correlation suffix is read as the time curve; any other name is read as
     * the spectrum.
     */
    public static AnalysisXYResult parseResult(BufferedReader br, String fileName) throws IOException, NumberFormatException {
        if (fileName.endsWith(CACheFileType.RCF.getDotSuffix())) {
            return AnalysisXYResult.parseResult(br, "t[ps]", "g(t)",
                    CACheFileType.RCF.getSuffix(), "Rotation Autocorrelation Function");
        } else {
            return AnalysisXYResult.parseResult(br, "f[1/cm]", "I(f)",
                    CACheFileType.RSD.getSuffix(), "Rotation Autocorrelation Function - Spectrum");
        }
    }
}
