// Stand-in for the Google Maps Android API (play-services-maps), which no served registry has:
// a plain view with the map's markers drawn as dots around the camera's target. Pressing on a
// draggable marker and moving drags it: the drag listener hears start, drag and end with the
// marker's new position.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final float MARKER_RADIUS = 24;
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
    }

    /**
     * These lifecycle methods do nothing in the stub; the real MapView needs them forwarded from
     * its host to create, run and release the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Pixels map linearly to degrees around the camera target here, unlike the real map's Mercator
     * projection.
     */
    private float xOf(LatLng point) {
        return (float) (getWidth() / 2.0 + (point.longitude - map.cameraTarget.longitude) / map.degreesPerPixel());
    }

    private float yOf(LatLng point) {
        return (float) (getHeight() / 2.0 - (point.latitude - map.cameraTarget.latitude) / map.degreesPerPixel());
    }

    private LatLng pointAt(float x, float y) {
        return new LatLng(map.cameraTarget.latitude - (y - getHeight() / 2.0) * map.degreesPerPixel(),
                map.cameraTarget.longitude + (x - getWidth() / 2.0) * map.degreesPerPixel());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.rgb(0xC6, 0x28, 0x28));
        for (Marker marker : map.markers) {
            canvas.drawCircle(xOf(marker.getPosition()), yOf(marker.getPosition()), MARKER_RADIUS, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (Marker marker : map.markers) {
                    // A press within two marker radii starts the drag at once; the real map starts
                    // a marker drag only after a long press.
                    if (marker.isDraggable() && Math.hypot(event.getX() - xOf(marker.getPosition()),
                            event.getY() - yOf(marker.getPosition())) <= MARKER_RADIUS * 2) {
                        dragged = marker;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (map.dragListener != null) {
                            map.dragListener.onMarkerDragStart(marker);
                        }
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragged == null) {
                    return false;
                }
                Marker marker = dragged;
                marker.setPosition(pointAt(event.getX(), event.getY()));
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragged = null;
                }
                if (map.dragListener != null) {
                    if (dragged == null) {
                        map.dragListener.onMarkerDragEnd(marker);
                    } else {
                        map.dragListener.onMarkerDrag(marker);
                    }
                }
                return true;
            default:
                dragged = null;
                return false;
        }
    }
}
