/*
 * Runs Threshold_BrightPixels and distance3D_ with macro options on stacks shown as windows. It
 * then checks the Results table, the resulting image and the stored preferences. Every test's
 * images are closed after it.
 */
import static org.junit.Assert.assertEquals;

import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.WindowManager;
import ij.measure.ResultsTable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Threshold_BrightPixels and distance3D_, run as ImageJ runs them on the current stack. */
public class StackPluginsTest {

	/** ImageJ's own instance, without its main window: Results tables need it. */
	@BeforeClass
	public static void startImageJ() {
		new ImageJ(ImageJ.NO_SHOW);
	}

	@After
	public void closeImages() {
		RunAsImageJ.closeImages();
	}

	@Test
	public void testThresholdLeavesTheBrightestFractionAbove() {
		// 40 voxels: 16 at 0, 8 each at 100, 300 and 1000.
		ImageStack stack = ImageStack.create(5, 4, 2, 16);
		int[] values = {100, 300, 1000};
		for (int i = 0; i < 24; i++)
			stack.setVoxel(i % 5, (i / 5) % 4, i / 20, values[i / 8]);
		new ImagePlus("levels", stack).show();
		RunAsImageJ.run("Threshold_BrightPixels", "percentage=0.2");
		// The running count reaches 80% of 40 exactly at 300; 1000 holds the brightest 20%.
		assertEquals(300, ResultsTable.getResultsTable("Results").getValue("th", 0), 0);
	}

	@Test
	public void testDistanceMapOfOneBlock() {
		// The preferences start at 2, so the final checks show that the run stored the option
		// values 1 and 1.
		Prefs.set("3DDistance_XY.int", 2);
		Prefs.set("3DDistance_Z.int", 2);
		// A 5x5x5 block from (2,2,1) to (6,6,5).
		ImageStack stack = ImageStack.create(9, 9, 7, 8);
		for (int z = 1; z <= 5; z++)
			for (int y = 2; y <= 6; y++)
				for (int x = 2; x <= 6; x++)
					stack.setVoxel(x, y, z, 255);
		new ImagePlus("block", stack).show();
		RunAsImageJ.run("distance3D_", "radius_xy=1 radius_z=1");
		ImageStack map = WindowManager.getImage("3D distance").getStack();
		// With radii 1 each step reaches only a face neighbour, so the expected values are
		// city-block distances to the nearest background. (1,4,3) is background and (2,4,3) sits
		// on a block face. (3,3,3) needs two steps to x 1. The centre (4,4,3) needs three steps,
		// both to x 1 and to z 0.
		assertEquals(0, map.getVoxel(1, 4, 3), 0);
		assertEquals(1, map.getVoxel(2, 4, 3), 0);
		assertEquals(1, map.getVoxel(4, 4, 1), 0);
		assertEquals(2, map.getVoxel(3, 3, 3), 0);
		assertEquals(3, map.getVoxel(4, 4, 3), 0);
		assertEquals(1, Prefs.get("3DDistance_XY.int", 0), 0);
		assertEquals(1, Prefs.get("3DDistance_Z.int", 0), 0);
	}
}
