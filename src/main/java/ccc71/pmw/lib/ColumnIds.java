/*
 * Exposes the thirteen column array resources, column_00 to column_12, as public constants that
 * hold the same values as the R.array fields.
 */
package ccc71.pmw.lib;

/**
 * Resource ids of the column holder, pointing at the generated R fields.
 */
public final class ColumnIds {
	/**
	 * The two-digit suffix matches the resource name, so column n is found at column_0n or
	 * column_n.
	 */
	public static final int column_00 = R.array.column_00;
	public static final int column_01 = R.array.column_01;
	public static final int column_02 = R.array.column_02;
	public static final int column_03 = R.array.column_03;
	public static final int column_04 = R.array.column_04;
	public static final int column_05 = R.array.column_05;
	public static final int column_06 = R.array.column_06;
	public static final int column_07 = R.array.column_07;
	public static final int column_08 = R.array.column_08;
	public static final int column_09 = R.array.column_09;
	public static final int column_10 = R.array.column_10;
	public static final int column_11 = R.array.column_11;
	public static final int column_12 = R.array.column_12;
}
