/*
 * Holds the offset, scale and listener that touch scrolling updates.
 */
package ccc71.utils;

public interface TouchScrollTarget {
    float getScale();
    void setScale(float scale);
    float getOffset();
    float setOffset(float dx);
    ViewValueListener getListener();
}
