/*
 * Builds a horizontal list row with an icon from a resource id and a one-line file name,
 * vertically centred with 3 px padding. The two setters replace the icon or the text in place, so
 * a row can be reused without rebuilding its children.
 */
package ccc71.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A custom view to show a list item for the file browser.  Displays
 * an icon on the left of a single-line textview.
 *
 */
public class ccc71_browser_item extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;

    public ccc71_browser_item(Context ctx, int resid, String filename) {
        super(ctx);

        setOrientation(HORIZONTAL);

        setPadding(3, 3, 3, 3);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(ctx);
        // FIT_CENTER scales the image to fit its bounds while keeping its aspect ratio.
        iconView.setScaleType(ScaleType.FIT_CENTER);
        iconView.setImageResource(resid);
        addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        nameView = new TextView(ctx);
        nameView.setSingleLine();
        // Long names are cut in the middle, so both the start and the end, such as an extension,
        // stay visible.
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        nameView.setText(filename);
        // The name takes the rest of the row's width, which sets where the ellipsis falls.
        addView(nameView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconResId (int resid) {
        iconView.setImageResource(resid);
    }

    public void setFileName(String filename) {
        nameView.setText(filename);
    }

}
