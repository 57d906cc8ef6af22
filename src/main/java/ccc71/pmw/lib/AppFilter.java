/*
 * Three app filters. FilterClickListener cycles through them in the order All, User, System, then
 * back to All.
 */
package ccc71.pmw.lib;

enum AppFilter { 
	All, User, System
}
