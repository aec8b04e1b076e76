/*
 * Test helpers that drive plugins the way ImageJ's macro runner does and clear image windows
 * between tests. run sets macro options on the current thread, so dialogs read their fields from
 * them instead of waiting for input. runAndCancel lets the dialog appear and cancels it from a
 * watcher thread.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.GenericDialog;

import java.awt.Button;
import java.awt.Window;
import java.awt.event.ActionEvent;

/** Runs a plugin as ImageJ runs a macro's command: dialog values come from the options. */
class RunAsImageJ {

	static void run(String className, String options) {
		String name = Thread.currentThread().getName();
		// ImageJ returns macro options only to threads whose name starts with "Run$_", so the
		// rename is what makes dialogs read them. The finally block restores the name and clears
		// the options even if the plugin throws.
		Thread.currentThread().setName("Run$_" + className);
		Macro.setOptions(Thread.currentThread(), options);
		try {
			IJ.runPlugIn(className, "");
		} finally {
			Macro.setOptions(Thread.currentThread(), null);
			Thread.currentThread().setName(name);
		}
	}

	/** Runs a plugin from the menu and presses Cancel in the dialog that it shows. */
	static void runAndCancel(String className) {
		new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows())
					if (window instanceof GenericDialog && window.isShowing()) {
						// Button index 1 is taken as Cancel. The watcher polls every 50 ms until a
						// showing GenericDialog appears, presses it once and ends.
						Button cancel = ((GenericDialog) window).getButtons()[1];
						cancel.dispatchEvent(new ActionEvent(cancel, ActionEvent.ACTION_PERFORMED, cancel.getLabel()));
						return;
					}
				IJ.wait(50);
			}
		}).start();
		IJ.runPlugIn(className, "");
	}

	/** Closes every image window, so that the next test starts with none. */
	static void closeImages() {
		int[] ids = WindowManager.getIDList();
		for (int id : ids == null ? new int[0] : ids) {
			ImagePlus imp = WindowManager.getImage(id);
			// Clearing changes keeps close from asking whether to save.
			imp.changes = false;
			imp.close();
		}
	}
}
