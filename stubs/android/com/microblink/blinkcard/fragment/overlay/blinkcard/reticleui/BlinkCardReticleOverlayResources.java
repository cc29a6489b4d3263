// Stands in for BlinkCardReticleOverlayResources of the BlinkCard SDK, which no registry serves:
// the drawables, colours and text styles of the reticle overlay (BlinkCardReticleOverlayView, a
// file of the app in this package). The SDK's art is not here, so they are drawn shapes and
// Android's own icons and styles.
package com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

/**
 * The reticle colour is the theme's accent colour (themeResId, when not 0, is applied over the
 * activity's theme).
 */
class BlinkCardReticleOverlayResources {

    final int reticleColor;
    final Drawable reticleDefaultDrawable, reticleSuccessDrawable, reticleErrorDrawable;
    final Drawable cardDrawable;
    final Drawable instructionsBackground, snackbarBackground;
    final int instructionsTextAppearance = android.R.style.TextAppearance_Medium;
    final int snackbarTextAppearance = android.R.style.TextAppearance_Small;
    final Drawable backButtonDrawable, helpButtonDrawable, torchOnDrawable, torchOffDrawable;

    BlinkCardReticleOverlayResources(Context context, int themeResId) {
        Context themed = themeResId == 0 ? context : new ContextThemeWrapper(context, themeResId);
        TypedArray attrs = themed.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        reticleColor = attrs.getColor(0, Color.WHITE);
        attrs.recycle();
        float density = context.getResources().getDisplayMetrics().density;

        reticleDefaultDrawable = shape(Color.TRANSPARENT, Color.WHITE, 24 * density, density);
        reticleSuccessDrawable = shape(Color.TRANSPARENT, Color.GREEN, 24 * density, density);
        reticleErrorDrawable = shape(Color.TRANSPARENT, Color.RED, 24 * density, density);
        cardDrawable = shape(Color.LTGRAY, Color.WHITE, 8 * density, density);
        instructionsBackground = shape(0xB3000000, Color.TRANSPARENT, 8 * density, density);
        snackbarBackground = shape(0xE6323232, Color.TRANSPARENT, 4 * density, density);

        backButtonDrawable = ContextCompat.getDrawable(themed, android.R.drawable.ic_menu_close_clear_cancel);
        helpButtonDrawable = ContextCompat.getDrawable(themed, android.R.drawable.ic_menu_help);
        torchOnDrawable = ContextCompat.getDrawable(themed, android.R.drawable.btn_star_big_on);
        torchOffDrawable = ContextCompat.getDrawable(themed, android.R.drawable.btn_star_big_off);
    }

    private static Drawable shape(int fill, int stroke, float radius, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke((int) (2 * density), stroke);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
