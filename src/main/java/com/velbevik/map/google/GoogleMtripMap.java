package com.velbevik.map.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's Google Maps renderer (the Maps SDK is not on Maven Central): a plain
 * view that keeps the camera (centre and zoom) and the markers, and draws each marker as a
 * coloured dot with its label, placed around the centre by the Web Mercator projection.
 */
public class GoogleMtripMap extends View {

    private static final class Marker {
        final double lat;
        final double lon;
        final String label;
        final int color;

        Marker(double lat, double lon, String label, int color) {
            this.lat = lat;
            this.lon = lon;
            this.label = label;
            this.color = color;
        }
    }

    private final List<Marker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker selected;
    private double centerLat;
    private double centerLon;
    private int zoom = 14;

    public GoogleMtripMap(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        paint.setTextSize(28);
    }

    public void setCenter(double lat, double lon) {
        centerLat = lat;
        centerLon = lon;
        invalidate();
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public void clearMarkers() {
        markers.clear();
        invalidate();
    }

    public void addMarker(double lat, double lon, String label, int color) {
        markers.add(new Marker(lat, lon, label, color));
        invalidate();
    }

    /** The highlighted marker; it replaces the previous one. */
    public void setSelectedMarker(double lat, double lon, String label, int color) {
        selected = new Marker(lat, lon, label, color);
        invalidate();
    }

    private static double worldX(double lon, double size) {
        return (lon + 180) / 360 * size;
    }

    private static double worldY(double lat, double size) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double size = 256 * Math.pow(2, zoom);
        double cx = worldX(centerLon, size) - getWidth() / 2.0;
        double cy = worldY(centerLat, size) - getHeight() / 2.0;
        for (Marker m : markers) draw(canvas, m, cx, cy, size, 14);
        if (selected != null) draw(canvas, selected, cx, cy, size, 22);
    }

    private void draw(Canvas canvas, Marker m, double cx, double cy, double size, float radius) {
        float x = (float) (worldX(m.lon, size) - cx);
        float y = (float) (worldY(m.lat, size) - cy);
        paint.setColor(m.color == 0 ? Color.RED : m.color);
        canvas.drawCircle(x, y, radius, paint);
        if (m.label != null) {
            paint.setColor(Color.BLACK);
            canvas.drawText(m.label, x + radius, y - radius, paint);
        }
    }
}
