/*
 * Wraps a double array, kept as passed, and finds the index where its cumulative sum reaches a
 * given share of the total.
 */
package ij3d.utils;

/** A list of values, such as the counts of a histogram. */
public class ArrayUtil {

	double[] values;

	public ArrayUtil(double[] values) {
		this.values = values;
	}

	/**
	 * First index at which the running sum of the values reaches fraction of their total, e.g. 0.5
	 * on counts 1, 2, 1 gives 1.
	 */
	public int indexOfSumPercent(double fraction) {
		double total = 0;
		for (double v : values)
			total += v;
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
			if (sum >= fraction * total)
				return i;
		}
		// Reached only when no running sum meets the target, for example a fraction above 1. An
		// empty array gives -1.
		return values.length - 1;
	}
}
