/*
 * Converts the threshold to a selection with ThresholdToSelection, waits one second, unlocks the
 * image, and writes the selection. It then runs the Create Selection command and writes the new
 * selection, so the two results can be compared.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.Roi;
import ij.plugin.filter.PlugInFilter;
import ij.plugin.filter.ThresholdToSelection;
import ij.process.ImageProcessor;

public class Test_ implements PlugInFilter {

	ImagePlus myimp;

	public int setup(String arg, ImagePlus imp) {
		myimp=imp;
		return DOES_ALL;
	}

	public void run(ImageProcessor ip) {

		ThresholdToSelection tts = new ThresholdToSelection();
		tts.setup("",myimp);
		tts.run(ip);
		IJ.wait(1000);
		myimp.unlock();
		Roi roi1 = myimp.getRoi();
		IJ.write("sel="+roi1);
		IJ.run("Create Selection");
		Roi roi2 = myimp.getRoi();
		IJ.write("sel="+roi2);
		
	} //end run()
}
