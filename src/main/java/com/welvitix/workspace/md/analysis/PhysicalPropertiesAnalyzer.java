/*
 * Reads a range of molecular dynamics frames from an IMap and derives bulk properties into a
 * PhysicalProperties object: isothermal compressibility, density, average cell lengths and angles,
 * per-molecule-type self-diffusion coefficients, static dielectric constant and shear viscosity.
 * calc delegates to calcImpl, which makes one pass over the frames accumulating running sums and
 * per-frame arrays, then turns them into results. Progress goes to a ProgressListener that can
 * cancel the run. The map is closed after calc in every case, and results are read afterward
 * through getPhysicalProperties.
 */
package com.welvitix.workspace.md.analysis;

import com.commonplatform.plugin.settings.mdme.MDMEAnalysisSettingsBean;
import com.welvitix.ProgressListener;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.chemicalsample.MEMDConditionsPart;
import com.welvitix.chemicalsample.PhysicalProperties;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;
import com.welvitix.math.Matrix3D;

import java.io.IOException;

public class PhysicalPropertiesAnalyzer implements IAnalyzer {

    /**
     * Fraction of the progress range given to reading the frames;
     * the rest is given to the shear viscosity fit.
     */
    private final static double FRAME_READING_TIME_FRACTION = 0.20;

    private boolean usePBC;
    private PhysicalProperties physProp;
    private IMap map;
    /**
     * Null when built with the explicit-flag constructor; then every frame after any initial
     * configuration is analyzed.
     */
    private MDMEAnalysisSettingsBean settings;

    public PhysicalPropertiesAnalyzer(IMap map, boolean usePBC) {
        this.usePBC = usePBC;
        this.map = map;
        physProp = new PhysicalProperties();
        physProp.setPBCWereUsed(usePBC);
    }

    public PhysicalPropertiesAnalyzer(IMap map, MDMEAnalysisSettingsBean settings) {
        this.usePBC = false;

        MEMDConditionsPart condPart = map.getChemicalSample().getMEMDConditions();
        // Only the YES choice in the sample's MD conditions counts as periodic; any other value
        // leaves usePBC false.
        this.usePBC = condPart.get().getApplyPeriodicBoundaryCondition() == MEMDConditionsEnums.CheckChoice.YES;
        this.map = map;
        this.settings = settings;
        physProp = new PhysicalProperties();
        physProp.setPBCWereUsed(usePBC);
    }

    @Override
    public void calc(ProgressListener listener) throws IOException {
        try {
            calcImpl(listener);
        } finally {
            // Closing in finally means the map is closed whether calcImpl completes, is cancelled
            // by the listener, or throws.
            map.close();
        }
    }

    private void calcImpl(ProgressListener listener) throws IOException {
        int interval = map.getStepIntervalForOutput();
        int init = map.getStartStepForOutput();

        // Time index of the first output frame in units of the output interval (integer division);
        // it is the origin of the abscissa in the diffusion fit.
        int start = init / interval;
        // An initial configuration, when present, occupies frame 0 and is excluded from the
        // analyzed frame count.
        int nrecs = map.getNumberOfFrames() - (map.isInitialConfigPresent() ? 1 : 0);
        int kmol = map.getKMol();
        
        int userRangeStartFrame = 0;
        if (settings != null) {
            userRangeStartFrame = (int) Math.round(nrecs * (settings.getStart().doubleValue() / 100.0));
            int userRangeEndFrame = (int) Math.round(nrecs * (settings.getEnd().doubleValue() / 100.0));
            start += userRangeStartFrame;
            // Reduces to userRangeEndFrame minus userRangeStartFrame; e.g. 200 frames with start
            // 10% and end 60% give start frame 20, end frame 120 and 100 analyzed frames.
            nrecs = nrecs - userRangeStartFrame - (nrecs - userRangeEndFrame);
        }

        //Declarations
        double Abox = 0.0,
         Bbox = 0.0,
         Cbox = 0.0,
         alpha = 0.0,
         beta = 0.0,
         gamma = 0.0,
         VOL = 0.0,
         TEMP = 0.0,
         PRESS = 0.0,
         MASS = 0.0,
         DENS = 0.0,
         P2 = 0.0,
         PV = 0.0,
         M2 = 0.0,
         dx = 0.0,
         dy = 0.0,
         dz = 0.0;
        int nmol = 0;

        double[] diff = new double[kmol];
        double[] Dmass = new double[kmol];
        double[] sumt = new double[kmol];
        double[] sumMSD = new double[kmol];
        double[] sumtMSD = new double[kmol];
        double[] sumt2 = new double[kmol];
        // Eta
        double[] sTemp = new double[nrecs];
        // Per-frame temperature and volume; only the last 2*maxd entries are used, for the
        // viscosity.
        double[] sVol = new double[nrecs];
        // Stress Tensor
        double[] Pxx = new double[nrecs];
        double[] Pxy = new double[nrecs];
        double[] Pxz = new double[nrecs];
        double[] Pyy = new double[nrecs];
        double[] Pyz = new double[nrecs];
        double[] Pzz = new double[nrecs];

        // Conversion Figures
        double Na = 6.022E23;
        // Factor used only in the dielectric denominator together with average temperature and
        // volume.
        double KbE0 = 4.7622238909e-07;

        // X, Y, Z atomic coordinate (Initial conditions)
        map.getFrame(0);

        // Frame 0 is read regardless of the user range, and its cell matrix is copied so reference
        // Cartesian positions can still be rebuilt after later getFrame calls.
        Matrix3D hMatrix0 = new Matrix3D();
        float[][] h0 = map.getH();
        hMatrix0.m00 = h0[0][0];
        hMatrix0.m01 = h0[0][1];
        hMatrix0.m02 = h0[0][2];
        hMatrix0.m10 = h0[1][0];
        hMatrix0.m11 = h0[1][1];
        hMatrix0.m12 = h0[1][2];
        hMatrix0.m20 = h0[2][0];
        hMatrix0.m21 = h0[2][1];
        hMatrix0.m22 = h0[2][2];
        int nAtoms = map.getNAtom();
        float[] x0 = new float[nAtoms];
        float[] y0 = new float[nAtoms];
        float[] z0 = new float[nAtoms];
        // Reduced coordinates of frame 0 are copied so the displacement reference stays fixed
        // while later frames are read.
        for (int i = 0; i < nAtoms; i++) {
            x0[i] = map.getX()[i];
            y0[i] = map.getY()[i];
            z0[i] = map.getZ()[i];
        }


        // Sum molecular masses and total mass
        for (int i = 0; i < kmol; i++) {
            Dmass[i] = 0;
            for (int j = 0; j < map.getNumAtm()[i]; j++) {
                // A type's molecular mass is the sum of its atoms' masses; the total mass then
                // weights it by the molecule count of that type.
                Dmass[i] = Dmass[i] + map.getCMass()[i][j];
            }
            MASS += Dmass[i] * map.getNumMol()[i];
            nmol += map.getNumMol()[i];

            diff[i] = 0.0;
            sumt[i] = 0.0;
            sumMSD[i] = 0.0;
            sumtMSD[i] = 0.0;
            sumt2[i] = 0.0;
        }
        for (int iNo = 0; iNo < nrecs; iNo++) {
            // Update progress
            int progress = (int) Math.floor(iNo * FRAME_READING_TIME_FRACTION);
            // While frames are read, progress climbs to about 20% of nrecs; with 100 frames it
            // reports 0 to 19. Cancelling here returns before any result is stored.
            boolean continueCalc = listener.calcProgressed(progress, nrecs, null);
            if (!continueCalc) {
                return;
            }

            int initConfFrame = (map.isInitialConfigPresent() ? 1 : 0);
            // Skips the frames before the user range and, when present, the initial configuration
            // frame.
            map.getFrame(userRangeStartFrame + iNo + initConfFrame);
            TEMP += map.getTemperature();
            sTemp[iNo] = map.getTemperature();
            VOL += map.getVol();
            sVol[iNo] = map.getVol();
            double cpress = map.getPressure();
            //convert to Gpa
            double cpres_x = map.getPressureX();
            double cpres_y = map.getPressureY();
            double cpres_z = map.getPressureZ();
            double cpres_xy = map.getPressureXY();
            double cpres_yz = map.getPressureYZ();
            double cpres_zx = map.getPressureZX();
            // Pressures are converted from pascal to GPa before both the compressibility sums and
            // the stress products.
            cpress = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpress, UnitConverter.GPA);
            cpres_x = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpres_x, UnitConverter.GPA);
            cpres_y = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpres_y, UnitConverter.GPA);
            cpres_z = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpres_z, UnitConverter.GPA);
            cpres_xy = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpres_xy, UnitConverter.GPA);
            cpres_yz = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpres_yz, UnitConverter.GPA);
            cpres_zx = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpres_zx, UnitConverter.GPA);

            Abox += map.getMDBoxLengthA();
            Bbox += map.getMDBoxLengthB();
            Cbox += map.getMDBoxLengthC();

            alpha += map.getMDBoxAlpha();
            beta += map.getMDBoxBeta();
            gamma += map.getMDBoxGamma();

            PRESS += cpress;
            // Raw sums of P*V and P*P feed the covariance and variance formula applied after the
            // loop.
            PV += (map.getVol() * cpress);
            P2 += (cpress * cpress);

            Pxx[iNo] = cpres_x;
            Pxy[iNo] = cpres_xy;
            // Pxz takes the ZX component; the three off-diagonal arrays feed the viscosity
            // autocorrelation, while the diagonal ones are only stored.
            Pxz[iNo] = cpres_zx;
            Pyy[iNo] = cpres_y;
            Pyz[iNo] = cpres_yz;
            Pzz[iNo] = cpres_z;

            //Calculate Sum Qi, Sum Qi*Ui
            double mx = 0;
            double my = 0;
            double mz = 0;
            // iat walks all atoms in order of type, then molecule, then atom within the molecule,
            // so the coordinate arrays must follow that layout.
            int iat = 0;

            //For each molecule type
            for (int ikmol = 0; ikmol < kmol; ikmol++) {

                double aMSD = 0.0;
                //For each molecule of that type
                for (int imol = 0; imol < map.getNumMol()[ikmol]; imol++) {
                    // Mean Squared Displacement
                    double MSD = 0.0;

                    //For each atom in mol
                    for (int i = 0; i < map.getNumAtm()[ikmol]; i++) {

                        // Convert reduced coords to Cartesian coords
                        double rdx = map.getX()[iat] * map.getH()[0][0]
                                + map.getY()[iat] * map.getH()[0][1]
                                + map.getZ()[iat] * map.getH()[0][2];
                        double rdy = map.getX()[iat] * map.getH()[1][0]
                                + map.getY()[iat] * map.getH()[1][1]
                                + map.getZ()[iat] * map.getH()[1][2];
                        // Each Cartesian component is one row of the current H matrix dotted with
                        // the reduced coordinates, so cell changes between frames are taken into
                        // account.
                        double rdz = map.getX()[iat] * map.getH()[2][0]
                                + map.getY()[iat] * map.getH()[2][1]
                                + map.getZ()[iat] * map.getH()[2][2];

                        // Multiply by charge to get dipole at that time step
                        mx = mx + rdx * map.getCharge()[ikmol][i];
                        // Charge times Cartesian position summed over every atom gives the total
                        // dipole of the system in this frame.
                        my = my + rdy * map.getCharge()[ikmol][i];
                        mz = mz + rdz * map.getCharge()[ikmol][i];

                        // Mean Squared Displacement
                        // first 0 step coordinates of atoms
                        dx = rdx - (x0[iat] * hMatrix0.m00 + y0[iat] * hMatrix0.m01 + z0[iat] * hMatrix0.m02);
                        // The reference position is rebuilt from frame 0 reduced coordinates and
                        // the frame 0 matrix; each component difference is squared.
                        dx *= dx;
                        dy = rdy - (x0[iat] * hMatrix0.m10 + y0[iat] * hMatrix0.m11 + z0[iat] * hMatrix0.m12);
                        dy *= dy;
                        dz = rdz - (x0[iat] * hMatrix0.m20 + y0[iat] * hMatrix0.m21 + z0[iat] * hMatrix0.m22);
                        dz *= dz;
                        // Weighting by atom mass and later dividing by the molecular mass gives a
                        // mass-weighted mean squared displacement for the molecule.
                        MSD += (dx + dy + dz) * map.getCMass()[ikmol][i];

                        //Increment atom id
                        iat++;
                    }

                    //Normalize MSD per molecule
                    double MSDMAS = MSD / Dmass[ikmol];
                    aMSD += MSDMAS;
                }
                //Calculate MSD for all molecules of a type
                aMSD = aMSD / map.getNumMol()[ikmol];

                //Sum values to calculate diffusion
                sumt[ikmol] += (start + iNo);
                // One point per frame for an ordinary least-squares line of type-averaged MSD
                // against time index start+iNo.
                sumMSD[ikmol] += aMSD;
                sumtMSD[ikmol] += (start + iNo) * aMSD;
                sumt2[ikmol] += (start + iNo) * (start + iNo);
            }

            //Calculate Sum |M|^2
            double sumdm = mx * mx + my * my + mz * mz;
            // After division by nrecs below, M2 becomes the mean squared total dipole.
            M2 = M2 + sumdm;
        } //                             End Loop for all recs


        //KtV = sum (PV)-V(avg P)(avg V)/sum(P^2) - P(avg P)(avg V)
        double SumPV = PV - VOL * PRESS / nrecs;
        double SumPP = P2 - PRESS * PRESS / nrecs;
        // SumPV over SumPP is the regression slope of volume against pressure; negating it and
        // dividing by the average volume gives -(1/V)dV/dP.
        double KtV = -1.0 * SumPV / SumPP;
        double AveVol = VOL / nrecs;
        double Kt = KtV / AveVol;
        physProp.setIsothermalCompressibility(Kt);

        // Calculate average density g/ccm
        double AveVolmm = AveVol * 10E-25;

        MASS = MASS * (1.0 / Na); //Amu->grams  1G   = 6.022*10^23 Amu
        // Mass goes from amu to grams via Avogadro's number; 10E-25 equals 1e-24, the ratio of a
        // cubic ångström to a cubic centimetre, so density is in g/cm3.
        DENS = MASS / AveVolmm;
        physProp.setDensity(DENS);

        // Output Average Box Sizes
        double AveAbox = Abox / nrecs;
        double AveBbox = Bbox / nrecs;
        double AveCbox = Cbox / nrecs;

        // Output Avg Angles
        double Avealpha = alpha / nrecs;
        double Avebeta = beta / nrecs;
        double Avegamma = gamma / nrecs;

        physProp.setA(AveAbox);
        physProp.setB(AveBbox);
        physProp.setC(AveCbox);

        physProp.setAlpha(Avealpha);
        physProp.setBeta(Avebeta);
        physProp.setGamma(Avegamma);

        // Calculate diffusion coefficient
        // Convert timestep to dt value (fsec)
        float dt = (float) (map.getTimeStep() / 1.0E-15);

        double[] selfDiffusionCoefficient = new double[kmol];
        //For each molecule type
        for (int ikmol = 0; ikmol < kmol; ikmol++) {
            //Calculate diffusion coeff as slope of a line made by sumt and sumMSD
            //with 'n' number of equations
            diff[ikmol] = (sumtMSD[ikmol] - (sumt[ikmol] * sumMSD[ikmol] / nrecs))
                    / (sumt2[ikmol] - sumt[ikmol] * sumt[ikmol] / nrecs);
            //Slope value: Divide by units (A^2/fs, A^2=10^-20 m^2, fs=10^-15 s)
            //~x6 by 1/3 for self-diff coeff and another 1/2 for MSD

            //diffusion coeff, 10^2 cm^2/s
            diff[ikmol] /= 6.0;
            // MSD grows as 6Dt in three dimensions, hence the division by 6; one time-index step
            // spans interval MD steps of dt femtoseconds, so dividing by interval*dt gives a
            // per-femtosecond slope, then scaled by 10000.
            diff[ikmol] *= 10000.0 / interval / dt;

            selfDiffusionCoefficient[ikmol] = diff[ikmol];
        }

        physProp.setSelfDiffusionCoefficient(selfDiffusionCoefficient);

        //**** Static dielectric constant

        double AveTEMP = TEMP / nrecs;
        double dielec = 0;

        M2 = M2 / nrecs;
        // With a zero temperature sum the constant is reported as 0 rather than dividing by zero.
        if (TEMP == 0) {
            dielec = 0.0;
        } else {
            float TV = (float) (3.0 * KbE0 * AveTEMP * AveVol);
            if (usePBC) {
                //eq-diel(3-D) = M2/TV + 1
                dielec = M2 / TV + 1.0;
            } else {
                // The non-periodic case triples TV and uses (TV + 2<M2>) / (TV - <M2>) instead of
                // <M2>/TV + 1.
                TV = (float) (TV * 3.0);
                //eq-diel(isotro) = (TV+2M2)/(TV-M2)
                dielec = (TV + 2.0 * M2) / (TV - M2);
            }
        }
        physProp.setStaticDielectricConstant(dielec);

        //**** Shear viscosity
        int maxd = (int) (nrecs * 0.25);
        // maxd is a quarter of the frame count, truncated; e.g. nrecs=100 gives lags 0 to 24.
        double[] SPxy = new double[maxd];
        double[] SPxz = new double[maxd];
        double[] SPyz = new double[maxd];
        double[] viscoS = new double[maxd];
        double viscoS0 = 0.0;

        //Initialize vars
        for (int d = 0; d < maxd; d++) {
            SPxy[d] = 0.0;
            SPxz[d] = 0.0;
            SPyz[d] = 0.0;
        }

        //sum temperature and volume of last 2*maxd points
        double sTemp_maxd = 0.0, sVol_maxd = 0.0;
        // Same window of the last 2*maxd frames as the correlation; the ratio of these two sums
        // equals the ratio of average volume to average temperature.
        for (int i = nrecs - 2 * maxd; i < nrecs; i++) {
            sTemp_maxd += sTemp[i];
            sVol_maxd += sVol[i];
        }

        for (int d = 0; d < maxd; d++) {
            int t0, tk;
            //sum[t=t0,N-M-1](Pxy[t+k]Pxy[t])
            tk = nrecs - 2 * maxd;
            viscoS[d] = 0.0;
            // Origins run from nrecs-2*maxd to nrecs-maxd-1, maxd of them, so t0+d stays below
            // nrecs; with nrecs=100 the origins are 50 to 74 and the largest index read is 98.
            for (t0 = tk; t0 < nrecs - maxd; t0++) {
                SPxy[d] += Pxy[t0 + d] * Pxy[t0];
                SPxz[d] += Pxz[t0 + d] * Pxz[t0];
                SPyz[d] += Pyz[t0 + d] * Pyz[t0];
            }
            //C(d) = [SPxy(d) + SPxz(d) + SPyz(d)]/3/M
            viscoS[d] = (SPxy[d] + SPxz[d] + SPyz[d]) / 3.0 / maxd;
            if (d == 0) {
                // The unnormalized lag-zero value is kept; after the loop viscoS[0] is 1 and
                // viscoS0 rescales the fitted integral.
                viscoS0 = viscoS[d];
            }
            // Normalize viscos autocorrelation
            viscoS[d] = viscoS[d] / viscoS0;
        }
        //---calculate tau and Gamma(1/beta)
        // tau: time step characteristic of the 'slow FluctuationCurves' (*time units)
        // beta: constant between 0 and 2 to be fitted
        double dBeta = 0.1;
        // Beta is tried from 0.1 upward in steps of dBeta, about 2.0/dBeta values, ending near 2.
        int i_Max = (int) (2.0 / dBeta);
        double Beta = 0.0;
        double ef_min = Double.MAX_VALUE;
        double ef = 0.0;
        double tau_min = 1.0, beta_min = 1.0;
        // DT is 1% of the time step in femtoseconds; candidate taus not above it are rejected.
        double DT = dt * 0.01;
        for (int k = 0; k < i_Max; k++) {
            Beta = Beta + dBeta;
            for (int i = 1; i < maxd; i++) {
                // Chooses tau so exp(-(t/tau)^Beta) passes exactly through the correlation at lag
                // i, with t = dt*i*interval; a zero correlation gives tau 0 and a negative one
                // gives NaN, both failing the test below.
                double tau = dt * i * interval / Math.pow(-Math.log(viscoS[i]), 1.0 / Beta);
                if (tau > DT) {
                    ef = 0.0;
                    for (int j = 0; j < maxd; j++) {
                        double kww = Math.exp(-Math.pow(dt * j * interval / tau, Beta));
                        ef += Math.pow(viscoS[j] - kww, 2.0);
                    }
                    // ef is the sum of squared differences between the normalized correlation and
                    // the candidate curve over all lags; the smallest error fixes beta_min and
                    // tau_min.
                    if (ef < ef_min) {
                        ef_min = ef;
                        beta_min = Beta;
                        tau_min = tau;
                    }
                }

                // Update progress
                int progress = (int) Math.floor(((k*maxd + i) / (double) (i_Max * maxd) * (1 - FRAME_READING_TIME_FRACTION) + FRAME_READING_TIME_FRACTION) * nrecs);
                // The fit maps onto the remaining 80% of the range; halfway through the fit with
                // nrecs=100 it reports about 20 + 0.5*80 = 60.
                boolean continueCalc = listener.calcProgressed(progress, nrecs, null);
                if (!continueCalc) {
                    return;
                }
            }
        }
        Beta = beta_min;
        double tau_res = tau_min;
        // (tau/Beta)*Gamma(1/Beta) is the integral of exp(-(t/tau)^Beta) from zero to infinity;
        // multiplying by viscoS0 undoes the normalization, giving the integral of the stress
        // autocorrelation.
        double Gamma = tau_res / Beta * calcGamma(1.0 / Beta) * viscoS0;
        // The integral is scaled by average volume over average temperature and then by fixed
        // constant factors.
        double visco = Gamma * sVol_maxd / sTemp_maxd / 1.3806503 * 1.0E-1;

        physProp.setShearViscosity(visco);
        listener.calcProgressed(nrecs, nrecs, null);
    }

    private double calcGamma(double lambda) {
        double PI = 3.14159265358979;
        // Stirling series for the Gamma function: sqrt(2*pi)*e^-lambda*lambda^(lambda-1/2) times a
        // correction polynomial in 1/lambda; here lambda = 1/Beta runs from about 0.5 to 10.
        double gamma = Math.sqrt(2 * PI) * Math.exp(-lambda) * Math.pow(lambda, lambda - 0.5);
        double pterm = 1 + 1 / (12 * lambda) + 1 / (288 * lambda * lambda)
                - 139 / (51840 * Math.pow(lambda, 3)) - 571 / (2488320 * Math.pow(lambda, 4))
                + 163879 / (209018880 * Math.pow(lambda, 5))
                + 5246819 / (75246796800.0 * Math.pow(lambda, 6))
                - 534703531 / (902961561600.0 * Math.pow(lambda, 7));
        gamma *= pterm;
        return gamma;
    }

    @Override
    public String getDescription() {
        return "Physical Properties";
    }

    /**
     * If the run was cancelled during the fit, the shear viscosity stays unset; if cancelled while
     * frames were read, every result does.
     */
    public PhysicalProperties getPhysicalProperties() {
        return physProp;
    }
}
