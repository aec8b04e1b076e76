import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;

/** Runs a plugin as ImageJ runs a macro's command: dialog values come from the options. */
class RunAsImageJ {

	static void run(String className, String options) {
		String name = Thread.currentThread().getName();
		Thread.currentThread().setName("Run$_" + className);
		Macro.setOptions(Thread.currentThread(), options);
		try {
			IJ.runPlugIn(className, "");
		} finally {
			Macro.setOptions(Thread.currentThread(), null);
			Thread.currentThread().setName(name);
		}
	}

	/** Closes every image window, so that the next test starts with none. */
	static void closeImages() {
		int[] ids = WindowManager.getIDList();
		for (int id : ids == null ? new int[0] : ids) {
			ImagePlus imp = WindowManager.getImage(id);
			imp.changes = false;
			imp.close();
		}
	}
}
