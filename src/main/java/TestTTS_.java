/*
 * Converts the current image's threshold to a selection with ThresholdToSelection, waits two
 * seconds, then reads the image's selection twice and writes each one with IJ.write.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.Roi;
import ij.plugin.filter.PlugInFilter;
import ij.plugin.filter.ThresholdToSelection;
import ij.process.ImageProcessor;

public class TestTTS_ implements PlugInFilter {

	ImagePlus myimp;

	public int setup(String arg, ImagePlus imp) {
		myimp=imp;
		return DOES_ALL;
	}

	public void run(ImageProcessor ip) {

		ThresholdToSelection tts = new ThresholdToSelection();
		tts.setup("",myimp);
		tts.run(ip);
		IJ.wait(2000);
		Roi roi1 = myimp.getRoi();
		IJ.write("sel1="+roi1);	
		Roi roi2 = myimp.getRoi();
		IJ.write("sel2="+roi2);
		
	} //end run()
}
