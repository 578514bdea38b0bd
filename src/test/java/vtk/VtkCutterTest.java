package vtk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Cutting a structured-points grid with a plane, as GenerateSliceDialog does.
 */
public class VtkCutterTest {

	@Test
	public void planeCutInterpolatesTheGrid() {
		vtkStructuredPoints grid = new vtkStructuredPoints();
		grid.SetOrigin(-1, -1, -1);
		grid.SetSpacing(0.5, 0.5, 0.5);
		grid.SetDimensions(5, 5, 5);
		grid.AllocateScalars(11, 1);
		int[] e = grid.GetExtent();
		for (int z = e[4]; z <= e[5]; z++)
			for (int y = e[2]; y <= e[3]; y++)
				for (int x = e[0]; x <= e[1]; x++) {
					double[] p = grid.GetPoint(x, y, z);
					grid.SetScalarComponentFromDouble(x, y, z, 0, p[0] + 2 * p[1] + 3 * p[2]);
				}
		vtkPlane plane = new vtkPlane();
		plane.SetOrigin(0, 0, 0.25);
		plane.SetNormal(0, 0, 1);
		vtkCutter cutter = new vtkCutter();
		cutter.SetCutFunction(plane);
		cutter.SetInputData(grid);
		cutter.Update();
		vtkPolyData out = cutter.GetOutput();
		assertEquals(25, out.GetNumberOfPoints()); // a 5 x 5 grid of edge crossings
		assertEquals(16, out.GetNumberOfPolys()); // one quad per crossed cell
		for (int i = 0; i < out.GetNumberOfPoints(); i++) {
			double[] p = out.GetPoint(i);
			assertEquals(0.25, p[2], 1e-12);
			assertEquals(p[0] + 2 * p[1] + 3 * p[2], out.GetPointData().GetScalars().GetTuple1(i), 1e-12);
		}
		vtkIdList ids = new vtkIdList();
		out.GetCellPoints(0, ids);
		assertEquals(4, ids.GetNumberOfIds());
	}
}
