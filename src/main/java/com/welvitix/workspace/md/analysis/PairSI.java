package com.welvitix.workspace.md.analysis;

public class PairSI {

	private String elName1;
	private String elName2;
	private String[] elName;
	private int[] ne;

	private int N;
	private double vol;
	private double dr;

	public PairSI(String elName1, String elName2, int N, double vol, double dr,
			double rMaxp, String[] elName, int[] ne) {

		this.elName1 = elName1;
		// Short names are padded with spaces to four characters, e.g. "O" becomes "O   "; the
		// weight methods compare these to elName entries untrimmed and trim only for the factor
		// lookup.
		if (this.elName1.length() < 4) {
			StringBuffer sb = new StringBuffer(this.elName1);
			for (int i = this.elName1.length(); i < 4; i++) {
				sb.append(' ');
			}
			this.elName1 = sb.toString();
		}
		this.elName2 = elName2;
		if (this.elName2.length() < 4) {
			StringBuffer sb = new StringBuffer(this.elName2);
			for (int i = this.elName2.length(); i < 4; i++) {
				sb.append(' ');
			}
			this.elName2 = sb.toString();
		}
		this.elName = elName;
		this.ne = ne;

		this.N = N;
		this.vol = vol;
		this.dr = dr;

	}

	public double getPairI(double sp, double[] rp) {
		return getPIPart(sp) * getPDPartI(sp, rp);
	}

	public double getPairSI(double sp, double[] rp) {
		return getPIPart(sp) * getPDPart(sp, rp);
	}

	public double getPairSSI(double sp, double[] rp) {
		return getPIPart(sp) * getPDPart(sp, rp) * sp;
	}

	public double getPairINeutron(double sp, double[] rp) {
		return getNSPart() * getPDPartI(sp, rp);
	}

	public double getPairSINeutron(double sp, double[] rp) {
		return getNSPart() * getPDPart(sp, rp);
	}

	public double getPairSSINeutron(double sp, double[] rp) {
		return getNSPart() * getPDPart(sp, rp) * sp;
	}

	/**
	 * Weight f1*f2/(Σ ne·f)², where each f is evaluated at sp/(4π); if an element matches more
	 * than once, the last match wins, and a zero sum gives 0.
	 */
	private double getPIPart(double sp) {

		double dfact = 0;
		double fact1 = 0;
		double fact2 = 0;
		for (int i = 0; i < elName.length; i++) {
			double[] asf = ASFParameter.getFactors(elName[i].trim());
			double asfValue = ne[i]
					* new ASF(asf[0], asf[2], asf[4], asf[6], asf[1], asf[3],
							asf[5], asf[7], asf[8]).getASF(sp
							/ (4.0 * Math.PI));
			dfact += asfValue;
			if (elName[i].equals(elName1)) {
				fact1 = asfValue;
			}
			if (elName[i].equals(elName2)) {
				fact2 = asfValue;
			}
		}

		if (dfact != 0) {
			return fact1 * fact2 / (dfact * dfact);
		} else {
			return 0;
		}

	}

	/**
	 * Trapezoid rule over r(g-1)sin(sp·r) with rp[i] taken at r = i·dr, scaled by 4πN/vol and dr;
	 * an rp of length n gives n-1 intervals.
	 */
	private double getPDPart(double sp, double[] rp) {

		double fact = 4.0 * Math.PI * N / vol;
		double intgrPart = 0.0;
		double r = 0.0;

		for (int i = 0; i < rp.length - 1; i++) {

			intgrPart += 0.5 * (r * (rp[i] - 1.0) * Math.sin(sp * r) + (r + dr)
					* (rp[i + 1] - 1.0) * Math.sin(sp * (r + dr)));

			r += dr;
		}

		return fact * intgrPart * dr;

	}

	private double getPDPartI(double sp, double[] rp) {

		double fact = 4.0 * Math.PI * N / vol;
		double intgrPart = 0.0;
		double r = 0.0;

		// As sp goes to zero, sin(sp·r)/sp tends to r, so the zero branch integrates r²(g-1)
		// instead, with cos(0) equal to 1.
		if (sp != 0) {

			for (int i = 0; i < rp.length - 1; i++) {

				intgrPart += 0.5
						* (r * (rp[i] - 1.0) * Math.sin(sp * r) + (r + dr)
								* (rp[i + 1] - 1.0) * Math.sin(sp * (r + dr)))
						/ sp;

				r += dr;
			}
		} else {

			for (int i = 0; i < rp.length - 1; i++) {

				intgrPart += 0.5 * (r * r * (rp[i] - 1.0) * Math.cos(sp * r)
						+ (r + dr) * (r + dr) * (rp[i + 1] - 1.0)
						* Math.cos(sp * (r + dr)));

				r += dr;
			}

		}

		return fact * intgrPart * dr;

	}

	private double getNSPart() {

		double dfact = 0;
		double fact1 = 0;
		double fact2 = 0;
		for (int i = 0; i < elName.length; i++) {
			double nslValue = ne[i] * NSL.getValue(elName[i].trim());
			dfact += nslValue;
			if (elName[i].equals(elName1)) {
				fact1 = nslValue;
			}
			if (elName[i].equals(elName2)) {
				fact2 = nslValue;
			}
		}

		return fact1 * fact2 / (dfact * dfact);
	}

}
