/*
 * Checks that the plugins Test_ and TestTTS_ turn a thresholded 8-bit image into a selection
 * bounding exactly the pixels within the threshold.
 */
import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Rectangle;

import org.junit.Test;

/** Test_ and TestTTS_, run as ImageJ runs a filter on an image thresholded to one rectangle. */
public class SelectionPluginsTest {

	static ImagePlus thresholdedImage() {
		ByteProcessor ip = new ByteProcessor(20, 20);
		ip.setValue(200);
		ip.fill(new Roi(5, 6, 4, 3));
		// Only the 4x3 rectangle at (5, 6) holds 200, inside 100 to 255; every other pixel is 0.
		ip.setThreshold(100, 255, ImageProcessor.NO_LUT_UPDATE);
		ImagePlus imp = new ImagePlus("thresholded", ip);
		// This makes the image current for this thread without a window, which is where runPlugIn
		// finds it.
		WindowManager.setTempCurrentImage(imp);
		return imp;
	}

	@Test
	public void testSelectsTheThresholdedRectangle() {
		ImagePlus imp = thresholdedImage();
		IJ.runPlugIn("Test_", "");
		assertEquals(new Rectangle(5, 6, 4, 3), imp.getRoi().getBounds());
	}

	@Test
	public void testTTSSelectsTheThresholdedRectangle() {
		ImagePlus imp = thresholdedImage();
		IJ.runPlugIn("TestTTS_", "");
		assertEquals(new Rectangle(5, 6, 4, 3), imp.getRoi().getBounds());
	}
}
