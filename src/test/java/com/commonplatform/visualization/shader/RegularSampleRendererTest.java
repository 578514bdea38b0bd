package com.commonplatform.visualization.shader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashSet;

import org.joml.Vector3d;
import org.joml.Vector3f;
import org.junit.Assume;
import org.junit.Test;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.Renderer;
import com.commonplatform.visualization.primitives.Icosphere;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.welvitix.chemicalsample.BoundingBox;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The shader path the 3D map draws its marker and labels with: an icosphere written by
 * {@link VertexGenerator} into {@link VertexStorage}, drawn by {@link RegularSampleRenderer} with a
 * window's camera, and a {@link TextRequest} drawn by {@link TextRenderer} where its anchor puts
 * it. Needs an X display with OpenGL (Xvfb and Mesa); skipped without one.
 */
public class RegularSampleRendererTest {

	@Test
	public void markerSphereAndLabelAreDrawnWhereTheCameraPutsThem() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ChemicalSample cs = new ChemicalSample();
		PartRef window = cs.getWindowViewTable().addNewPart();
		final ViewSettings vs = cs.getViewSettings(window);
		vs.updateViewport(new int[] { 0, 0, 200, 160 });
		vs.setBoundingBox(new BoundingBox(new double[] { -4, -4, -4 }, new double[] { 4, 4, 4 }),
				ViewSettings.ResetViewStyle.RESET);

		final Icosphere sphere = new Icosphere(1, 2);
		sphere.buildVerticesSmooth();
		assertEquals(162, sphere.getVertices().length / 3);
		assertEquals(320 * 3, sphere.getIndices().length);
		final VertexStorage storage = new VertexStorage(VertexStorage.Type.VERTEX_NORMAL_COLOR_INDEXED,
				new HashSet<>(), sphere.getVertices().length / 3, sphere.getIndices().length);
		VertexGenerator.generateSphereVertices(sphere, new Vector3f(0, 0, 0), 2f, new float[] { 1f, 0f, 0f, 1f },
				storage.getDataBuffer(), storage.getIndicesBuffer(), 0);
		final RegularSampleRenderer surfaces = new RegularSampleRenderer(vs, true);
		final TextRenderer texts = new TextRenderer(vs, new TextRequest.Source[] { () -> Collections.singletonList(
				new TextRequest("Label", new float[] { 0f, 1f, 0f }, new Vector3d(0, -2.5, 0),
						TextRequest.TextAnchor.CENTER_TOP, 15f, true)) });
		Renderer marker = new Renderer() {
			@Override
			public void initialize(GLAutoDrawable d) {
				surfaces.init(d);
				texts.init(d);
			}

			@Override
			public void render(GLAutoDrawable d, Eye eye) {
				GL3 gl = d.getGL().getGL3();
				surfaces.display(d, VertexStorage.Type.VERTEX_NORMAL_COLOR_INDEXED, storage.getInterleavedData(gl, surfaces),
						storage.getIndicesData(gl, surfaces), new HashSet<>());
				texts.display(d);
			}

			@Override
			public void reshape(GLAutoDrawable d, int x, int y, int width, int height) {
				vs.updateViewport(new int[] { x, y, width, height });
			}

			@Override
			public void dispose(GLAutoDrawable d) {
				storage.dispose(d.getGL().getGL3());
				surfaces.dispose(d);
				texts.dispose(d);
			}
		};
		GLDisplay display = new GLDisplay(null) {
			@Override
			public void init(GLAutoDrawable d) {
				super.init(d);
				marker.initialize(d);
				addRenderer(marker);
			}
		};
		GLCapabilities caps = GLDisplay.getGLCapabilities();
		caps.setOnscreen(false);
		GLOffscreenAutoDrawable drawable;
		try {
			drawable = GLDrawableFactory.getFactory(caps.getGLProfile()).createOffscreenAutoDrawable(null, caps, null,
					200, 160);
		} catch (GLException e) {
			Assume.assumeNoException(e);
			return;
		}
		drawable.addGLEventListener(display);
		display.startImageCapture();
		drawable.display();
		display.stopImageCapture();
		drawable.destroy();
		BufferedImage image = display.getSnapshot();
		assertNotNull(image);

		Color center = new Color(image.getRGB(100, 80));
		assertTrue("sphere is red: " + center, center.getRed() > 150 && center.getGreen() < 80);
		assertEquals(Color.BLACK, new Color(image.getRGB(5, 5)));
		// The label hangs below its point (2.5 below the centre), centred on it.
		double[] anchor = vs.project(new double[] { 0, -2.5, 0 }, ViewSettings.ScreenYStyle.AWT);
		int green = 0;
		for (int y = (int) anchor[1]; y < Math.min(160, anchor[1] + 20); y++) {
			for (int x = (int) anchor[0] - 25; x < anchor[0] + 25; x++) {
				Color c = new Color(image.getRGB(x, y));
				if (c.getGreen() > 100 && c.getRed() < 100) {
					green++;
				}
			}
		}
		assertTrue("label pixels: " + green, green > 20);
	}
}
