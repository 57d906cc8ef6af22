/*
 * Shows a color picker with two linked views and passes the chosen color to the caller's listener.
 * onCreate wires colorView's changes into gradientView and gradientView's changes back into
 * colorView. A final selection goes through ColorSelectListener, which notifies the listener and
 * dismisses the dialog. Both views start from the constructor's initialColor.
 */
package ccc71.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public final class ColorPickerDialog extends Dialog
{
    public ColorPickerDialog(Context context, OnColorChangeListener listener, int initialColor)
    {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        ColorSelectListener colorListener = new ColorSelectListener(this);
        ColorViewUpdater colorViewUpdater = new ColorViewUpdater(this);
        GradientViewUpdater gradientViewUpdater = new GradientViewUpdater(this);
        setContentView(LayoutIds.colorPickerLayout);
        // findViewById only finds these views after setContentView above, so the layout must be
        // set first.
        colorView = (ccc71_color_view)findViewById(ColorPickerIds.colorView);
        gradientView = (ccc71_color_gradient)findViewById(ColorPickerIds.gradientView);
        colorView.setOnColorSelectedListener(colorListener);
        colorView.setOnColorChangeUpdater(gradientViewUpdater);
        gradientView.setOnColorChangeUpdater(colorViewUpdater);
        gradientView.setInitialColor(initialColor);
        colorView.setInitialColor(initialColor);
        setTitle("Pick a Color");
    }

    /**
     * Package-visible so the updater and select-listener classes can reach the views and the
     * listener.
     */
    ccc71_color_view colorView;
    ccc71_color_gradient gradientView;
    OnColorChangeListener listener;
    private int initialColor;
}
