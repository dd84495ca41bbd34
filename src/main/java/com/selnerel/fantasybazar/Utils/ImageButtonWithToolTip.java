/*
 * Image button that, on long press, shows its content description in a short toast placed just
 * above the button, or just below it when the button sits too close to the screen top for the
 * toast to fit. Every constructor calls init, which installs the long-click listener. The toast
 * height is not measured but estimated from a fixed dip value, so the placement is approximate.
 */
package com.selnerel.fantasybazar.Utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class ImageButtonWithToolTip extends ImageButton {
    /**
     * Guessed toast height in dips, turned into pixels by the display density; e.g. 48 dips at
     * density 3.0 gives 144 px.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    public ImageButtonWithToolTip(final Context context) {
        super(context);
        init();
    }

    public ImageButtonWithToolTip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageButtonWithToolTip(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ImageButtonWithToolTip(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when there is no usable description leaves the long press
                // unconsumed and shows no toast.
                if (getContentDescription() == null)
                    return false;
                final CharSequence contentDescription = getContentDescription().toString();
                if (TextUtils.isEmpty(contentDescription))
                    return false;

                final int[] screenPos = new int[2]; // origin is device display
                final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
                v.getLocationOnScreen(screenPos);
                v.getWindowVisibleDisplayFrame(displayFrame);

                final Context context = v.getContext();
                final int viewWidth = v.getWidth();
                final int viewHeight = v.getHeight();
                // With CENTER_HORIZONTAL gravity the x offset is measured from the screen centre,
                // so it is the view centre minus half the screen width; e.g. a view centred at 300
                // px on a 1080 px screen gives 300 - 540 = -240.
                final int viewCenterX = screenPos[0] + viewWidth / 2;
                final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);

                Toast cheatSheet = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
                // Below is chosen when the view's top is nearer the screen top than one toast
                // height, e.g. a view at y = 100 px with a 144 px toast estimate.
                boolean showBelow = screenPos[1] < estimatedToastHeight;
                if (showBelow) {
                    // Show below
                    // Offsets are after decorations (e.g. status bar) are factored in
                    cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top + viewHeight);
                } else {
                    // Show above
                    // Offsets are after decorations (e.g. status bar) are factored in
                    cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top - estimatedToastHeight);
                }
                cheatSheet.show();
                // Returning true consumes the long press so no further long-click handling runs.
                return true;
            }
        });
    }
}
