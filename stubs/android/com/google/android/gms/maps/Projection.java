// Stand-in for Google Maps SDK's Projection: Web Mercator screen pixels of the camera at the time
// getProjection() was called (256 dp tiles, target at the centre of the padded area, no bearing).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double centerX;
    private final double centerY;
    private final double targetX;
    private final double targetY;
    private final double scale;

    Projection(double centerX, double centerY, LatLng target, double scale) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.targetX = worldX(target);
        this.targetY = worldY(target);
        this.scale = scale;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (worldX(location) - targetX) * scale),
                (int) Math.round(centerY + (worldY(location) - targetY) * scale));
    }

    LatLng fromScreen(double x, double y) {
        return fromWorld(targetX + (x - centerX) / scale, targetY + (y - centerY) / scale);
    }

    /** World coordinates run 0..1 from longitude -180 eastward and from the north edge southward. */
    static double worldX(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    static double worldY(LatLng p) {
        double sin = Math.min(Math.max(Math.sin(Math.toRadians(p.latitude)), -0.9999), 0.9999);
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }
}
