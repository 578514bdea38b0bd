package modelexecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.fingerprint.CircularFingerprinter;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

import smile.base.cart.SplitRule;
import smile.data.DataFrame;
import smile.data.formula.Formula;
import smile.data.vector.DoubleVector;
import smile.data.vector.IntVector;

/**
 * Stand-in for the outside ModelExecutor program of the cheminformatics sheet (SAR menu); it is
 * NOT that program. The install folder's ModelExecutor.exe starts it the way ModelExecutorDialog
 * starts the real one, in the job's folder: {@code ModelExecutor.exe <job>.json}.
 * <ul>
 * <li>task "train": reads {@code <job>_input.tsv} (smiles, target, test; or name, fingerprint as
 * Base64 bit bytes, target, test), computes the Morgan (circular, ECFP) fingerprints of the
 * settings' bits and radius with CDK, trains a random forest (Smile) on the rows whose test flag
 * is 0: regression ("RandomForestR"), or classification when every target is a class code of a
 * classified column (1 positive, 0 negative, -1 grey zone, left out) or the model is named
 * "RandomForestC". The forest splits on the bits that vary over the training molecules (a bit of
 * one value in all of them is left out, as a scikit-learn forest draws only features that vary).
 * The settings' n_e (trees), m_f (features tried at a split, at most those bits) and m_l (smallest
 * leaf) are used; "search": "full" also tries a third and a ninth of the features and keeps the
 * forest with the smallest out-of-bag error. Writes {@code <job>_output.tsv} (a prediction a row),
 * {@code <job>_fig01.png} (predicted against observed, training and test) and
 * {@code <job>_model.pkl} (the forest and its fingerprint, as a Java object stream).</li>
 * <li>task "predict": reads the model of "predict"/"modelfile" and {@code <job>_input.tsv}
 * (smiles) and writes {@code <job>_output.tsv}.</li>
 * </ul>
 * It prints its progress, and ends with code 1 and a message on its error output on a failure.
 */
public final class ModelExecutor {

	/** A trained model as kept in the model file. */
	static final class Model implements Serializable {
		private static final long serialVersionUID = 1L;
		String name;
		int bits;
		int radius;
		smile.regression.RandomForest regression;
		smile.classification.RandomForest classification;
		/** the class codes of a classifier, in the order of its probabilities */
		int[] labels;
		/** the fingerprint bits the forest splits on */
		int[] columns;
	}

	private ModelExecutor() {
	}

	public static void main(String[] args) {
		try {
			if (args.length != 1) {
				throw new IllegalArgumentException("usage: ModelExecutor <settings.json>");
			}
			File settingsFile = new File(args[0]).getAbsoluteFile();
			JSONObject settings = new JSONObject(new String(Files.readAllBytes(settingsFile.toPath()), StandardCharsets.UTF_8));
			String job = settings.getJSONObject("task").getString("name");
			String type = settings.getJSONObject("task").getString("type");
			File dir = settingsFile.getParentFile();
			System.out.println("ModelExecutor stand-in: " + type + " " + job);
			if (type.equals("train")) {
				train(settings, dir, job);
			} else if (type.equals("predict")) {
				predict(settings, dir, job);
			} else {
				throw new IllegalArgumentException("unknown task type " + type);
			}
			System.out.println("done");
		} catch (Exception e) {
			System.err.println("ModelExecutor stand-in failed: " + e);
			System.exit(1);
		}
	}

	private static List<String[]> readTable(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				rows.add(line.split("\t", -1));
			}
		}
		if (rows.isEmpty()) {
			throw new IOException("empty input " + file);
		}
		return rows;
	}

	private static int[] fingerprint(String smiles, int bits, int radius) throws CDKException {
		IAtomContainer mol = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles);
		int[] classes = { 0, CircularFingerprinter.CLASS_ECFP2, CircularFingerprinter.CLASS_ECFP4,
				CircularFingerprinter.CLASS_ECFP6 };
		BitSet set = new CircularFingerprinter(classes[Math.max(1, Math.min(3, radius))], bits).getBitFingerprint(mol).asBitSet();
		return toInts(set, bits);
	}

	private static int[] toInts(BitSet set, int bits) {
		int[] x = new int[bits];
		for (int i = set.nextSetBit(0); i >= 0 && i < bits; i = set.nextSetBit(i + 1)) {
			x[i] = 1;
		}
		return x;
	}

	private static String[] names(int[] columns) {
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = "b" + columns[i];
		}
		return names;
	}

	/** The fingerprints' bits of these columns. */
	private static int[][] select(int[][] x, int[] columns) {
		int[][] selected = new int[x.length][columns.length];
		for (int i = 0; i < x.length; i++) {
			for (int j = 0; j < columns.length; j++) {
				selected[i][j] = x[i][columns[j]];
			}
		}
		return selected;
	}

	private static void train(JSONObject settings, File dir, String job) throws Exception {
		JSONObject train = settings.getJSONObject("train");
		JSONObject fp = settings.getJSONObject(train.getString("descriptorset"));
		String modelName = train.getString("model");
		JSONObject params = settings.optJSONObject(modelName);
		Model model = new Model();
		model.name = modelName;
		model.bits = fp.getInt("bits");
		model.radius = fp.getInt("radius");

		List<String[]> rows = readTable(new File(dir, job + "_input.tsv"));
		String[] header = rows.remove(0);
		int fpColumn = java.util.Arrays.asList(header).indexOf("fingerprint");
		int targetColumn = java.util.Arrays.asList(header).indexOf("target");
		int testColumn = java.util.Arrays.asList(header).indexOf("test");
		int n = rows.size();
		int[][] x = new int[n][];
		double[] y = new double[n];
		boolean[] test = new boolean[n];
		boolean classes = modelName.endsWith("C");
		boolean allCodes = true;
		for (int i = 0; i < n; i++) {
			String[] r = rows.get(i);
			x[i] = fpColumn >= 0 ? toInts(BitSet.valueOf(Base64.getDecoder().decode(r[fpColumn])), model.bits)
					: fingerprint(r[0], model.bits, model.radius);
			y[i] = Double.parseDouble(r[targetColumn]);
			test[i] = testColumn >= 0 && r[testColumn].trim().equals("1");
			allCodes &= y[i] == 1 || y[i] == 0 || y[i] == -1;
		}
		classes |= allCodes;
		System.out.println(String.format("%d molecules, %d-bit fingerprints of radius %d, %s", n, model.bits,
				model.radius, classes ? "classification" : "regression"));

		List<Integer> trainRows = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			if (!test[i] && !(classes && y[i] == -1)) {
				trainRows.add(i);
			}
		}
		if (trainRows.size() < 2) {
			throw new IllegalArgumentException("fewer than two training molecules");
		}
		int[][] tx = new int[trainRows.size()][];
		double[] ty = new double[trainRows.size()];
		int[] tc = new int[trainRows.size()];
		for (int k = 0; k < tx.length; k++) {
			tx[k] = x[trainRows.get(k)];
			ty[k] = y[trainRows.get(k)];
			tc[k] = (int) ty[k];
		}
		model.labels = java.util.Arrays.stream(tc).distinct().sorted().toArray();
		model.columns = java.util.stream.IntStream.range(0, model.bits)
				.filter(b -> java.util.Arrays.stream(tx).anyMatch(r -> r[b] != tx[0][b])).toArray();
		if (model.columns.length == 0) {
			model.columns = new int[] { 0 };
		}
		int kept = model.columns.length;
		System.out.println(String.format("%d bits vary over the %d training molecules", kept, tx.length));
		int trees = params != null ? params.optInt("n_e", 100) : 100;
		int leaf = params != null ? params.optInt("m_l", 2) : 2;
		int features = Math.min(kept, params != null ? params.optInt("m_f", 64) : 64);
		List<Integer> tries = new ArrayList<Integer>();
		tries.add(features);
		if (train.optString("search", "quick").equals("full")) {
			tries.add(Math.max(1, kept / 3));
			tries.add(Math.max(1, kept / 9));
		}
		Formula formula = Formula.lhs("y");
		double best = Double.MAX_VALUE;
		for (int mtry : tries) {
			DataFrame data = DataFrame.of(select(tx, model.columns), names(model.columns));
			if (classes) {
				data = data.merge(IntVector.of("y", tc));
				smile.classification.RandomForest forest = smile.classification.RandomForest.fit(formula, data, trees, mtry,
						SplitRule.GINI, 20, Math.max(2, tx.length), leaf, 1.0);
				double error = forest.metrics().error;
				System.out.println(String.format("%d features a split: out-of-bag errors %.3f", mtry, error));
				if (error < best) {
					best = error;
					model.classification = forest;
				}
			} else {
				data = data.merge(DoubleVector.of("y", ty));
				smile.regression.RandomForest forest = smile.regression.RandomForest.fit(formula, data, trees, mtry, 20,
						Math.max(2, tx.length), leaf, 1.0);
				double error = forest.metrics().rmse;
				System.out.println(String.format("%d features a split: out-of-bag RMSE %.4f", mtry, error));
				if (error < best) {
					best = error;
					model.regression = forest;
				}
			}
		}

		double[] predicted = predict(model, x);
		try (PrintWriter out = new PrintWriter(new File(dir, job + "_output.tsv"), "UTF-8")) {
			out.println(classes ? "RFC predicted class\tRFC positive probability" : "RFR predicted");
			for (int i = 0; i < n; i++) {
				out.println(classes ? String.format("%d\t%.4f", predicted[i] >= 0.5 ? 1 : 0, predicted[i])
						: String.format("%.4f", predicted[i]));
			}
		}
		plot(y, predicted, test, classes, new File(dir, job + "_fig01.png"));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, job + "_model.pkl")))) {
			out.writeObject(model);
		}
		System.out.println(String.format("training r2 %.3f, test r2 %.3f", r2(y, predicted, test, false, classes),
				r2(y, predicted, test, true, classes)));
	}

	/** Predictions: values, or for a classifier the probability of the positive class. */
	private static double[] predict(Model model, int[][] x) {
		DataFrame data = DataFrame.of(select(x, model.columns), names(model.columns));
		double[] p = new double[x.length];
		for (int i = 0; i < x.length; i++) {
			if (model.classification != null) {
				double[] posteriori = new double[model.labels.length];
				model.classification.predict(data.get(i), posteriori);
				int positive = java.util.Arrays.binarySearch(model.labels, 1);
				p[i] = positive >= 0 ? posteriori[positive] : 0;
			} else {
				p[i] = model.regression.predict(data.get(i));
			}
		}
		return p;
	}

	private static double r2(double[] y, double[] p, boolean[] test, boolean ofTest, boolean classes) {
		double mean = 0, ss = 0, res = 0;
		int count = 0;
		for (int i = 0; i < y.length; i++) {
			if (test[i] == ofTest && !(classes && y[i] == -1)) {
				mean += y[i];
				count++;
			}
		}
		if (count < 2) {
			return Double.NaN;
		}
		mean /= count;
		for (int i = 0; i < y.length; i++) {
			if (test[i] == ofTest && !(classes && y[i] == -1)) {
				ss += (y[i] - mean) * (y[i] - mean);
				res += (y[i] - p[i]) * (y[i] - p[i]);
			}
		}
		return ss == 0 ? Double.NaN : 1 - res / ss;
	}

	/** Predicted against observed: training molecules blue, test molecules red. */
	private static void plot(double[] y, double[] p, boolean[] test, boolean classes, File file) throws IOException {
		int size = 480, margin = 50;
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (int i = 0; i < y.length; i++) {
			lo = Math.min(lo, Math.min(y[i], p[i]));
			hi = Math.max(hi, Math.max(y[i], p[i]));
		}
		if (hi <= lo) {
			hi = lo + 1;
		}
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size, size);
		g.setColor(Color.BLACK);
		g.drawRect(margin, margin, size - 2 * margin, size - 2 * margin);
		g.drawString(classes ? "observed class" : "observed", size / 2 - 30, size - 15);
		g.drawString(classes ? "predicted probability" : "predicted", 5, margin - 10);
		g.drawString(String.format("%.2f", lo), margin - 10, size - margin + 15);
		g.drawString(String.format("%.2f", hi), size - margin - 20, size - margin + 15);
		g.setColor(Color.GRAY);
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f }, 0f));
		g.drawLine(margin, size - margin, size - margin, margin);
		double scale = (size - 2 * margin) / (hi - lo);
		for (int i = 0; i < y.length; i++) {
			int px = margin + (int) ((y[i] - lo) * scale);
			int py = size - margin - (int) ((p[i] - lo) * scale);
			g.setColor(test[i] ? Color.RED : Color.BLUE);
			g.fillOval(px - 4, py - 4, 8, 8);
		}
		g.dispose();
		ImageIO.write(image, "png", file);
	}

	private static void predict(JSONObject settings, File dir, String job) throws Exception {
		File modelFile = new File(settings.getJSONObject("predict").getString("modelfile"));
		Model model;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(modelFile))) {
			model = (Model) in.readObject();
		}
		List<String[]> rows = readTable(new File(dir, job + "_input.tsv"));
		rows.remove(0);
		int[][] x = new int[rows.size()][];
		for (int i = 0; i < x.length; i++) {
			x[i] = fingerprint(rows.get(i)[0], model.bits, model.radius);
		}
		double[] p = predict(model, x);
		String base = modelFile.getName().replaceAll("_model\\.pkl$", "");
		try (PrintWriter out = new PrintWriter(new File(dir, job + "_output.tsv"), "UTF-8")) {
			out.println(model.classification != null ? base + " predicted class\t" + base + " positive probability"
					: base + " predicted");
			for (double v : p) {
				out.println(model.classification != null ? String.format("%d\t%.4f", v >= 0.5 ? 1 : 0, v) : String.format("%.4f", v));
			}
		}
		System.out.println(x.length + " molecules predicted with " + modelFile.getName());
	}
}
