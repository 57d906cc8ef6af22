package ccc71.pmw.lib;

/**
 * Resource ids of the column holder, pointing at the generated R fields.
 */
public final class ColumnIds {
	public static final int column_00 = R.id.column_00;
	public static final int column_01 = R.id.column_01;
	public static final int column_02 = R.id.column_02;
	public static final int column_03 = R.id.column_03;
	public static final int column_04 = R.id.column_04;
	public static final int column_05 = R.id.column_05;
	public static final int column_06 = R.id.column_06;
	public static final int column_07 = R.id.column_07;
	public static final int column_08 = R.id.column_08;
	public static final int column_09 = R.id.column_09;
	public static final int column_10 = R.id.column_10;
	public static final int column_11 = R.id.column_11;
	public static final int column_12 = R.id.column_12;
}
