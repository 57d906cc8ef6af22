/*
 * Names five reset modes; declaration order fixes each ordinal, 0 to 4.
 */
package ccc71.pmw.backup;

enum ResetMode {
	STD_Reset,
	STD_NoReset,
	VDD_NoReset,
	VDD_Multi_NoReset,
	HAVS_NoReset
}
