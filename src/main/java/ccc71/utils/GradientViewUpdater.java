/*
 * Forwards a color change from the color view into the dialog's gradient view through
 * setInitialColor.
 */
package ccc71.utils;

final class GradientViewUpdater implements OnColorChangeListener
{
    GradientViewUpdater(ColorPickerDialog colorpickerdialog)
    {
        dialog = colorpickerdialog;
    }

    @Override
    public final void onColorChanged(int i)
    {
        dialog.gradientView.setInitialColor(i);
    }

    final ColorPickerDialog dialog;
}
