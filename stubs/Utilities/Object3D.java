/*
 * Stand-in for the outside Utilities library, which no package registry serves: only the fields
 * the plugins read, filled by Counter3D.
 */
package Utilities;

/** A 3D object found by Counter3D. */
public class Object3D {

	/** Number of voxels. */
	public int size;
	/** Mean x, y, z of the voxels; z is the 0-based slice index. */
	public float[] centroid;
	/** x, y, z of each voxel, in scan order (slice, then row, then column). */
	public int[][] obj_voxels;
	/** True where one of the six face neighbours is not in the object or lies outside the stack. */
	public boolean[] surf_voxels;
}
