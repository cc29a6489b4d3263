// Stands in for the KProgressHUD library (io.github.rupinderjeet:kprogresshud), which no registry
// serves: a progress HUD built from a Dialog holding a spinning indicator.
package io.github.rupinderjeet.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A small dimmed dialog with a spinning indicator in a rounded dark box. Built with create(),
 * configured with the chained setters, then shown and dismissed as often as needed.
 */
public class KProgressHUD {

    /**
     * Indicator styles. Only the indeterminate spinner is offered.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Dialog dialog;
    private boolean cancellable = true;
    private float dimAmount;
    private int animationSpeed = 1;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * SPIN_INDETERMINATE is the only style, so the spinner is always used.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    /**
     * When false, neither the back key nor a touch outside closes the HUD.
     */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /**
     * Speed factor of the spinner: 2 turns twice as fast as 1.
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        this.animationSpeed = Math.max(1, scale);
        return this;
    }

    /**
     * How much the screen behind darkens, 0 (none) to 1 (black).
     */
    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /**
     * The dialog is built on the first show and reused afterwards.
     */
    public KProgressHUD show() {
        if (dialog == null) {
            dialog = buildDialog();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog buildDialog() {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        View spinner = new Spinner(context, 1000 / animationSpeed);

        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.argb(204, 0, 0, 0));
        box.setCornerRadius(10 * density);

        FrameLayout container = new FrameLayout(context);
        container.setBackground(box);
        container.setPadding(padding, padding, padding, padding);
        int size = (int) (40 * density);
        container.addView(spinner, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        Dialog hud = new Dialog(context);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.setContentView(container);
        hud.setCancelable(cancellable);
        hud.setCanceledOnTouchOutside(cancellable);
        Window window = hud.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
            window.setGravity(Gravity.CENTER);
        }
        return hud;
    }

    /**
     * A white arc that turns once every periodMs while it is attached to a window.
     */
    private static class Spinner extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private final long periodMs;

        Spinner(Context context, long periodMs) {
            super(context);
            this.periodMs = periodMs;
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = paint.getStrokeWidth();
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            float angle = 360f * (SystemClock.uptimeMillis() % periodMs) / periodMs;
            canvas.drawArc(bounds, angle, 270, false, paint);
            postInvalidateOnAnimation();
        }
    }
}
