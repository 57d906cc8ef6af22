/*
 * Forwards a color change from the gradient view into the dialog's color view through
 * setInitialColor.
 */
package ccc71.utils;

final class ColorViewUpdater implements OnColorChangeListener
{
    ColorViewUpdater(ColorPickerDialog colorpickerdialog)
    {
        dialog = colorpickerdialog;
    }

    @Override
    public final void onColorChanged(int i)
    {
        dialog.colorView.setInitialColor(i);
    }

    final ColorPickerDialog dialog;
}
