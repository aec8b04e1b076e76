/*
 * Exercises the StatisticsObjects3D_ plugin, and for several methods also the older class
 * StatisticsObjects3D. The full run uses four cubes whose centroid distances are known; other
 * tests call single methods on hand-built Object3D values. The full run gets its options through
 * RunAsImageJ and checks the result tables, the density plot and the cluster image by window
 * title. Each test closes its images afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.PlotWindow;
import ij.measure.ResultsTable;

import Utilities.Object3D;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class StatisticsObjects3DTest {

	@After
	public void closeImages() {
		RunAsImageJ.closeImages();
	}

	/** Four 3x3x3 blocks centred on A (10,10,2), B (10,13,6), C (30,10,2) and D (36,18,2). */
	static ImagePlus blocks() {
		ImageStack stack = ImageStack.create(48, 32, 9, 8);
		// The cubes are 3x3x3 around these points, so the centroids equal them. B sits 3 along y
		// and 4 along z from A, giving 5. D is 26 and 8 from A, giving √740.
		int[][] centres = {{10, 10, 2}, {10, 13, 6}, {30, 10, 2}, {36, 18, 2}};
		for (int[] c : centres)
			for (int z = c[2] - 1; z <= c[2] + 1; z++)
				for (int y = c[1] - 1; y <= c[1] + 1; y++)
					for (int x = c[0] - 1; x <= c[0] + 1; x++)
						stack.setVoxel(x, y, z, 200);
		return new ImagePlus("blocks", stack);
	}

	static double[] column(String title, int column) {
		ResultsTable rt = ResultsTable.getResultsTable(title);
		double[] values = new double[rt.size()];
		for (int row = 0; row < values.length; row++)
			values[row] = rt.getValueAsDouble(column, row);
		return values;
	}

	@Test
	public void testStatisticsOfFourBlocks() {
		blocks().show();
		RunAsImageJ.run("StatisticsObjects3D_",
				"mean repartition interval=5 distance=30 repartition_0 x=10 y=10 z=2 radius=30 step=10 clusters number=2");
		// Objects in scan order: A, C, D, B. AB 5, AC 20, AD √740, BC √425, BD √717, CD 10.
		double ad = Math.sqrt(740), bc = Math.sqrt(425), bd = Math.sqrt(717);
		// The pair distances sorted are 5, 10, 20, √425 (about 20.6), √717 (about 26.8) and √740
		// (about 27.2). In bins of 5 that include their lower edge, 5 lands in the second bin and
		// 10 in the third. 20 and √425 land in the fifth, and the two near 27 in the sixth. The
		// next assertion expects each of these twice.
		assertArrayEquals(new double[] {(5 + 20 + ad) / 3, (20 + bc + 10) / 3, (ad + bd + 10) / 3, (5 + bc + bd) / 3},
				column("Mean of the distances to the others for blocks", 2), 1e-4);
		// Each pair counted in both orders, in bins of 5 up to 30.
		assertArrayEquals(new double[] {0, 2, 2, 0, 4, 4},
				column("Statistics counter distances between centroid for blocks", 3), 0);
		// Around A: B in (0,10], C in (10,20], D in (20,30], each over its shell's volume.
		double p = 4 * Math.PI / 3;
		// The expected y values are one centroid over each shell's volume for step 10: 4π/3 times
		// 10³, 20³−10³ = 7000 and 30³−20³ = 19000.
		float[] densities = ((PlotWindow) WindowManager.getImage("Histogramm of centroids within sphere").getWindow())
				.getPlot().getYValues();
		assertArrayEquals(new float[] {(float) (1 / (p * 1000)), (float) (1 / (p * 7000)), (float) (1 / (p * 19000))},
				densities, 1e-9f);
		// Seeds A and C: B joins A, D joins C.
		assertArrayEquals(new double[] {1, 2, 2, 1}, column("Repartition in clusters blocks", 1), 0);
		// B joins A because AB 5 is less than BC √425. D joins C because CD 10 is less than AD
		// √740. The cluster image is expected to paint cluster 1 as 60 and cluster 2 as 120,
		// checked at each cube's centre voxel.
		ImageStack clusters = WindowManager.getImage("clusters.tif").getStack();
		assertEquals(60, clusters.getVoxel(10, 10, 2), 0);
		assertEquals(120, clusters.getVoxel(30, 10, 2), 0);
		assertEquals(120, clusters.getVoxel(36, 18, 2), 0);
		assertEquals(60, clusters.getVoxel(10, 13, 6), 0);
	}

	/** The command and its earlier form. */
	static final String[] COMMANDS = {"StatisticsObjects3D_", "StatisticsObjects3D"};

	@Test
	public void testStopsWithNoImageNoGreyStackOrOnCancel() {
		// Comparing the count of non-image windows before and after shows that none of the runs
		// leaves a table, plot or dialog open.
		int windows = WindowManager.getNonImageTitles().length;
		for (String command : COMMANDS) {
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// Standard output is captured so the no-image message can be checked. The finally
			// block restores System.out and closes the images even if a run throws.
			System.setOut(new PrintStream(printed));
			try {
				// The runs cover no image at all, a single 8-bit slice, a 32-bit stack and an
				// 8-bit stack whose dialog is cancelled.
				RunAsImageJ.run(command, "mean");
				new ImagePlus("slice", blocks().getProcessor()).show();
				RunAsImageJ.run(command, "mean");
				new ImagePlus("float", blocks().getStack().convertToFloat()).show();
				RunAsImageJ.run(command, "mean");
				new ImagePlus("cancelled", blocks().getStack()).show();
				RunAsImageJ.runAndCancel(command);
			} finally {
				System.setOut(out);
				closeImages();
			}
			assertTrue(printed.toString().contains("There are no images open"));
			// The command name is the assertion message, telling which of the two classes left a
			// window.
			assertEquals(command, windows, WindowManager.getNonImageTitles().length);
		}
	}

	static Object3D object(int size, int[][] voxels, boolean[] surface) {
		Object3D obj = new Object3D();
		obj.size = size;
		obj.obj_voxels = voxels;
		obj.surf_voxels = surface;
		return obj;
	}

	@Test
	public void testSurfdistUsesSurfaceVoxelsOnly() {
		// Only a's voxel at x 0 and b's at x 5 are marked surface, so the expected 5 shows that
		// other voxels are ignored. All voxels would give 1, from x 1 to x 2.
		Object3D a = object(2, new int[][] {{0, 0, 0}, {1, 0, 0}}, new boolean[] {true, false});
		Object3D b = object(2, new int[][] {{2, 0, 0}, {5, 0, 0}}, new boolean[] {false, true});
		assertEquals(5, new StatisticsObjects3D_().Surfdist(a, b), 0);
		assertEquals(5, new StatisticsObjects3D().Surfdist(a, b), 0);
	}

	static Object3D[] twoObjects() {
		// Two single-voxel objects whose centroids are 5 apart along x. Only sizes and centroids
		// are set.
		Object3D[] objects = {object(1, null, null), object(1, null, null)};
		objects[0].centroid = new float[] {0, 0, 0};
		objects[1].centroid = new float[] {5, 0, 0};
		return objects;
	}

	@Test
	public void testKMeansRefusesNoClusterOrMoreThanObjects() {
		for (int km : new int[] {0, 3}) {
			// 0 asks for no cluster and 3 for more clusters than the two objects; both are
			// expected to give null.
			assertNull(new StatisticsObjects3D_().KMeans(twoObjects(), km));
			assertNull(new StatisticsObjects3D().KMeans(twoObjects(), km));
		}
	}

	@Test
	public void testShellsWithAFractionalStepEndAtTheLastWholeStep() {
		// 30 / 0.3f holds 99 whole steps, the last ending near 29.7; 1 / 0.1f holds 10, ending at 1.
		float[][] steps = {{0.3f, 30, 29.7f}, {0.1f, 1, 1}};
		for (float[] s : steps) {
			// 0.3f is slightly above 0.3, so 30 / 0.3f falls just short of 100. Each row is read
			// as a shell whose second entry is its outer radius.
			float[][] shells = new StatisticsObjects3D_().HistogramWithinSphere(twoObjects(), s[0], 0, 0, 0, s[1]);
			assertEquals(s[2], shells[shells.length - 1][1], 1e-4);
			shells = new StatisticsObjects3D().HistogramWithinSphere(twoObjects(), s[0], 0, 0, 0, s[1]);
			assertEquals(s[2], shells[shells.length - 1][1], 1e-4);
		}
	}

	@Test
	public void testMeanSizesIsNotTruncated() {
		Object3D[] objects = {object(3, null, null), object(4, null, null)};
		// Sizes 3 and 4 must average to 3.5; integer division would give 3.
		assertEquals(3.5, new StatisticsObjects3D_().Mean_sizes(objects), 0);
	}
}
