/*
 * Declares a public final class with no fields, methods or constructors of its own.
 */
package ccc71.pmw.lib;

public final class LibConstants {
}
