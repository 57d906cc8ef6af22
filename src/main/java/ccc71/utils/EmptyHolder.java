/*
 * Declares an empty final class with no declared fields or methods.
 */
package ccc71.utils;

public final class EmptyHolder {
}
