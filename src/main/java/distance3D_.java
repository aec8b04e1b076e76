/*
 * Builds a 3D distance map of the current 8- or 16-bit stack with IntImage3D.distanceMap3D, using
 * an XY and a Z radius from a dialog. It shows the map in a new window with the Fire lookup table
 * and saves both radii in Prefs to be offered on the next run.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.gui.GenericDialog;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;

import ij3d.image3d.IntImage3D;

public class distance3D_ implements PlugInFilter {

	ImagePlus imp;
	float voisxy = 1.5f;
	float voisz = 1.5f;

	public void run(ImageProcessor ip) {
		// Saved preferences replace the 1.5 defaults, cast to int, with 1 used when unset; the
		// dialog offers them and Cancel ends the run.
		voisxy = (int)Prefs.get("3DDistance_XY.int", 1);
		voisz = (int)Prefs.get("3DDistance_Z.int", 1);
		if (!dialogue())
			return;
		IntImage3D ima=new IntImage3D(imp.getStack());
		// The one XY radius is passed for both x and y, and only the Z radius can differ.
		IntImage3D map=ima.distanceMap3D(voisxy, voisxy, voisz,true);
		new ImagePlus("3D distance", map.getStack()).show();
		// Fire is applied to the current image, which is the map window just shown.
		IJ.run("Fire");
		// The radii are saved only after a run that was not cancelled, because a cancelled dialog
		// returns from run above.
		Prefs.set("3DDistance_XY.int", voisxy);
		Prefs.set("3DDistance_Z.int", voisz);
	}

	private boolean dialogue() {
		GenericDialog gd = new GenericDialog("3D Distance Map");
		gd.addNumericField("Radius_XY", voisxy, 0);
		gd.addNumericField("Radius_Z", voisz, 0);
		gd.showDialog();
	
		voisxy  = (float)gd.getNextNumber();
		voisz = (float)gd.getNextNumber();
		return (!gd.wasCanceled());
	}

	public int setup(String arg, ImagePlus imp) {
		this.imp=imp;
		return (DOES_8G+DOES_16);
	}
}
