package com.dradavex;

import android.Manifest;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the program: the backend replacement, the device's geocoder as the tests play it
 * (BackendGeocoder), then SplashActivity from the launcher Intent with the location permissions
 * granted, follows the screens it opens for a while, then saves a picture of the screen it reached
 * to target/start.png and prints that screen's texts.
 * Run: mvn -q test -Dtest=Start (add -Dport=8080 to keep a fixed port).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BackendGeocoder.class)
public class Start {
    @Test
    public void start() throws Exception {
        try (AppHost host = new AppHost()) {
            host.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            System.out.println("backend replacement: " + host.server.url());
            host.launch();
            while (AppHost.waitUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null, 5000)) {
                Intent next = shadowOf(host.app).getNextStartedActivity();
                // the system's permission dialog (an Intent without a component) is passed over
                if (next.getComponent() != null) host.start(next);
            }
            Activity screen = host.current();
            View root = screen.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + screen.getClass().getSimpleName() + " (picture: target/start.png)");
            printTexts(root);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
