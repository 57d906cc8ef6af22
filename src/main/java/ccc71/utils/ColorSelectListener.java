/*
 * Receives the picker's final selection, passes the int to the dialog's listener when one is set,
 * then always dismisses the dialog.
 */
package ccc71.utils;

final class ColorSelectListener implements IndexListener
{
    ColorSelectListener(ColorPickerDialog colorpickerdialog)
    {
        dialog = colorpickerdialog;
    }

    @Override
    public final void onIndexSelected(int i)
    {
        if(dialog.listener != null)
            dialog.listener.onColorChanged(i);
        dialog.dismiss();
    }

    final ColorPickerDialog dialog;
}
