/*
 * Finds the intensity above which a chosen fraction of the stack's voxels lie. It asks for the
 * fraction, builds one histogram over the whole 8- or 16-bit stack, and logs the threshold and
 * shows it in a results table without changing the image.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.measure.ResultsTable;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;

import ij3d.image3d.IntImage3D;
import ij3d.utils.ArrayUtil;

public class Threshold_BrightPixels implements PlugInFilter {

	ImagePlus imp;
	/**
	 * Fraction of voxels meant to lie above the threshold; it is replaced by the dialog value on
	 * each run.
	 */
	double pc = 0.1;

	public void run(ImageProcessor ip) {

		if (Dialogue()) {
			IntImage3D ima = new IntImage3D(imp.getStack());
			ArrayUtil hist = ima.getHistogram();
			// The histogram index is taken at 1 − pc, so the default 0.1 passes 0.9.
			double th = hist.indexOfSumPercent(1 - pc);
			IJ.log("seuil=" + th);

	   		ResultsTable rt = new ResultsTable();
			rt.incrementCounter();
			rt.addValue("th", th);
			rt.updateResults();
			rt.show("Results");
		}
	}

	private boolean Dialogue() {
		GenericDialog gd = new GenericDialog("3D bright pixels");
		gd.addNumericField("Percentage", pc, 3);

		gd.showDialog();
	
		// The value is read before the cancel check, but run does nothing more when Dialogue
		// returns false.
		pc = gd.getNextNumber();
		
		return (!gd.wasCanceled());
	}

	public int setup(String arg, ImagePlus imp) {
		this.imp=imp;
		return (DOES_8G+DOES_16+NO_CHANGES);
	}
}
