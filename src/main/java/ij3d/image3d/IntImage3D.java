/*
 * Holds a stack's voxels in one flat int array and derives results from it: a histogram of grey
 * values, a step-count distance map built in breadth-first layers, and a conversion back to a
 * 16-bit stack. distanceMap3D creates a new IntImage3D through the package constructor and fills
 * its array directly. neighbour and square serve only that method.
 */
package ij3d.image3d;

import ij.IJ;
import ij.ImageStack;
import ij.process.ImageProcessor;

import ij3d.utils.ArrayUtil;

import java.util.ArrayList;

/** The voxel values of a stack, as ints. */
public class IntImage3D {

	int width, height, depth;
	/** Voxel (x, y, z) is at x + y * width + z * width * height. */
	int[] pixels;

	IntImage3D(int width, int height, int depth) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		pixels = new int[width * height * depth];
	}

	/** Reads an 8- or 16-bit stack. */
	public IntImage3D(ImageStack stack) {
		this(stack.getWidth(), stack.getHeight(), stack.getSize());
		int area = width * height;
		for (int z = 0; z < depth; z++) {
			ImageProcessor ip = stack.getProcessor(z + 1);
			for (int i = 0; i < area; i++)
				pixels[i + z * area] = (int) ip.getf(i);
		}
	}

	/** Voxel counts indexed by grey value, from 0 to the highest value. */
	public ArrayUtil getHistogram() {
		int max = 0;
		for (int v : pixels)
			max = Math.max(max, v);
		// The array spans 0 to the highest value, so every value has a bin. An all-zero image
		// gives a single bin holding the voxel count.
		double[] counts = new double[max + 1];
		for (int v : pixels)
			counts[v]++;
		return new ArrayUtil(counts);
	}

	/**
	 * Every non-zero voxel gets the number of steps to the nearest zero voxel, one step reaching the
	 * voxels within the ellipsoid of radii rx, ry, rz. Voxels beyond the borders count as zero.
	 */
	public IntImage3D distanceMap3D(float rx, float ry, float rz, boolean show) {
		ArrayList<int[]> steps = new ArrayList<int[]>();
		// The step set holds every non-zero integer offset inside the ellipsoid. With all radii 1
		// it is the 6 face neighbours, since (1, 1, 0) sums to 2. A radius below 1 allows only 0
		// on that axis.
		for (int dz = -(int) rz; dz <= rz; dz++)
			for (int dy = -(int) ry; dy <= ry; dy++)
				for (int dx = -(int) rx; dx <= rx; dx++)
					if ((dx != 0 || dy != 0 || dz != 0) && square(dx, rx) + square(dy, ry) + square(dz, rz) <= 1)
						steps.add(new int[] {dx, dy, dz});
		IntImage3D map = new IntImage3D(width, height, depth);
		// A voxel is queued only when its map value first becomes non-zero, so at most once, and
		// pixels.length slots always suffice.
		int[] queue = new int[pixels.length];
		int head = 0, tail = 0;
		// First layer: the voxels one step from a zero voxel or from the border.
		for (int i = 0; i < pixels.length; i++) {
			// Progress is reported once per slice.
			if (show && i % (width * height) == 0)
				IJ.showProgress(i, pixels.length);
			if (pixels[i] == 0)
				continue;
			for (int[] s : steps) {
				int n = neighbour(i, s);
				// One qualifying step is enough to put i in the first layer, so the loop breaks
				// rather than queue i twice.
				if (n < 0 || pixels[n] == 0) {
					map.pixels[i] = 1;
					queue[tail++] = i;
					break;
				}
			}
		}
		// Each further layer is one step from the one before.
		while (head < tail) {
			int i = queue[head++];
			for (int[] s : steps) {
				int n = neighbour(i, s);
				// Layers leave the queue in increasing order, so the first time a voxel is reached
				// gives its least step count. A map value of 0 marks it unvisited. Zero voxels are
				// never queued and keep 0.
				if (n >= 0 && pixels[n] != 0 && map.pixels[n] == 0) {
					map.pixels[n] = map.pixels[i] + 1;
					queue[tail++] = n;
				}
			}
		}
		if (show)
			IJ.showProgress(1.0);
		return map;
	}

	private static float square(int d, float r) {
		// Returning 0 for d == 0 keeps a radius of 0 from giving 0/0 = NaN, which would fail the
		// <= 1 test and reject every step.
		return d == 0 ? 0 : (d / r) * (d / r);
	}

	/** Index of voxel i moved by step s, or -1 beyond the borders. */
	private int neighbour(int i, int[] s) {
		int x = i % width + s[0];
		// The index splits as x = i mod width, y = (i / width) mod height, z = i / area. For
		// example, width 4, height 3 and i 17 give x 1, y 1, z 1.
		int y = (i / width) % height + s[1];
		int z = i / (width * height) + s[2];
		if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || z >= depth)
			return -1;
		return x + y * width + z * width * height;
	}

	/** The values as a 16-bit stack. */
	public ImageStack getStack() {
		ImageStack stack = new ImageStack(width, height);
		int area = width * height;
		for (int z = 0; z < depth; z++) {
			short[] slice = new short[area];
			for (int i = 0; i < area; i++)
				slice[i] = (short) pixels[i + z * area];
			stack.addSlice("", slice);
		}
		return stack;
	}
}
