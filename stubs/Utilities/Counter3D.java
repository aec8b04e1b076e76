/*
 * Stand-in for the outside Utilities library, which no package registry serves: only the members
 * the plugins call.
 */
package Utilities;

import ij.ImagePlus;
import ij.ImageStack;
import ij.measure.ResultsTable;
import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.Arrays;

/** Finds the 3D objects of a stack: voxels at or above a threshold, 26-connected. */
public class Counter3D {

	static final int[][] FACES = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};

	ImagePlus img;
	int w, h, d;
	Object3D[] objects;

	/**
	 * Keeps the objects of minSize to maxSize voxels; exclude drops those touching the x or y
	 * border. redirect (measuring on another image) is not offered: measures come from img.
	 */
	public Counter3D(ImagePlus img, int thr, int minSize, int maxSize, boolean exclude, boolean redirect) {
		this.img = img;
		w = img.getWidth();
		h = img.getHeight();
		d = img.getStackSize();
		ImageStack stack = img.getStack();
		boolean[] in = new boolean[w * h * d];
		for (int z = 0; z < d; z++) {
			ImageProcessor ip = stack.getProcessor(z + 1);
			for (int i = 0; i < w * h; i++)
				in[i + z * w * h] = ip.getf(i) >= thr;
		}
		boolean[] seen = new boolean[in.length];
		int[] queue = new int[in.length];
		ArrayList<Object3D> found = new ArrayList<Object3D>();
		for (int start = 0; start < in.length; start++) {
			if (!in[start] || seen[start])
				continue;
			int head = 0, tail = 0;
			boolean border = false;
			queue[tail++] = start;
			seen[start] = true;
			while (head < tail) {
				int v = queue[head++];
				int x = v % w, y = (v / w) % h, z = v / (w * h);
				border |= x == 0 || y == 0 || x == w - 1 || y == h - 1;
				for (int dz = -1; dz <= 1; dz++)
					for (int dy = -1; dy <= 1; dy++)
						for (int dx = -1; dx <= 1; dx++) {
							int n = index(x + dx, y + dy, z + dz);
							if (n >= 0 && in[n] && !seen[n]) {
								seen[n] = true;
								queue[tail++] = n;
							}
						}
			}
			if (tail < minSize || tail > maxSize || (exclude && border))
				continue;
			int[] voxels = Arrays.copyOf(queue, tail);
			Arrays.sort(voxels);
			Object3D obj = new Object3D();
			obj.size = tail;
			obj.obj_voxels = new int[tail][];
			obj.surf_voxels = new boolean[tail];
			double[] sum = new double[3];
			for (int k = 0; k < tail; k++) {
				int v = voxels[k];
				int[] p = {v % w, (v / w) % h, v / (w * h)};
				obj.obj_voxels[k] = p;
				for (int c = 0; c < 3; c++)
					sum[c] += p[c];
				for (int[] f : FACES) {
					int n = index(p[0] + f[0], p[1] + f[1], p[2] + f[2]);
					if (n < 0 || !in[n])
						obj.surf_voxels[k] = true;
				}
			}
			obj.centroid = new float[] {(float) (sum[0] / tail), (float) (sum[1] / tail), (float) (sum[2] / tail)};
			found.add(obj);
		}
		objects = found.toArray(new Object3D[0]);
	}

	/** Index of voxel (x, y, z), or -1 outside the stack. */
	private int index(int x, int y, int z) {
		if (x < 0 || y < 0 || z < 0 || x >= w || y >= h || z >= d)
			return -1;
		return x + y * w + z * w * h;
	}

	/** The objects kept, ordered by their first voxel in scan order. */
	public Object3D[] getObjectsList() {
		return objects;
	}

	/** One row per object; newRT shows them in a table of their own, else in the Results table. */
	public void showStatistics(boolean newRT) {
		ResultsTable rt = newRT ? new ResultsTable() : ResultsTable.getResultsTable();
		for (Object3D obj : objects) {
			rt.incrementCounter();
			// This stub writes only Volume and the X, Y, Z centroid columns, while the library's
			// Counter3D table also lists surface, intensity and distance measures.
			rt.addValue("Volume", obj.size);
			rt.addValue("X", obj.centroid[0]);
			rt.addValue("Y", obj.centroid[1]);
			rt.addValue("Z", obj.centroid[2]);
		}
		rt.show(newRT ? "Statistics for " + img.getTitle() : "Results");
	}
}
