/*
 * Callback taking one int color; the picker uses it both for its result and to keep its views in
 * step.
 */
package ccc71.utils;

public interface OnColorChangeListener
{
    void onColorChanged(int i);
}
