/*
 * Allocates a stack of empty 16-bit slices once, at construction, and lets callers paint filled
 * ellipsoids into it. Each call overwrites the voxels it covers. getStack hands out that same
 * stack, so later draws show up in it.
 */
package ij3d.geom;

import ij.ImageStack;
import ij.process.ShortProcessor;

/** Draws 3D shapes into a blank 16-bit stack. */
public class ObjectCreator3D {

	ImageStack stack;

	public ObjectCreator3D(int width, int height, int depth) {
		stack = new ImageStack(width, height);
		for (int z = 0; z < depth; z++)
			stack.addSlice("", new ShortProcessor(width, height));
	}

	/**
	 * Gives value to every voxel with ((x-cx)/rx)² + ((y-cy)/ry)² + ((z-cz)/rz)² <= 1; parts outside
	 * the stack are skipped. With gauss the value falls off from the centre as a Gaussian.
	 */
	public void createEllipsoid(int cx, int cy, int cz, float rx, float ry, float rz, float value, boolean gauss) {
		int w = stack.getWidth();
		// The bounds clip the ellipsoid's bounding box to the stack, so a centre near or past an
		// edge draws only its inside part. The (int) casts truncate toward zero: cz 1 and rz 2.5
		// give z from max(0, -1) = 0 to 3.
		for (int z = Math.max(0, (int) (cz - rz)); z <= Math.min(stack.getSize() - 1, (int) (cz + rz)); z++) {
			// ImageStack slices are 1-based, hence z + 1.
			short[] pixels = (short[]) stack.getPixels(z + 1);
			for (int y = Math.max(0, (int) (cy - ry)); y <= Math.min(stack.getHeight() - 1, (int) (cy + ry)); y++)
				for (int x = Math.max(0, (int) (cx - rx)); x <= Math.min(w - 1, (int) (cx + rx)); x++) {
					double d = ((x - cx) / rx) * ((x - cx) / rx) + ((y - cy) / ry) * ((y - cy) / ry) + ((z - cz) / rz) * ((z - cz) / rz);
					// With gauss the rim (d = 1) gets value times e^-2, about 13.5% of value, and
					// the centre gets the full value.
					if (d <= 1)
						pixels[x + y * w] = (short) Math.round(gauss ? value * Math.exp(-2 * d) : value);
				}
		}
	}

	/** The stack drawn into, not a copy. */
	public ImageStack getStack() {
		return stack;
	}
}
