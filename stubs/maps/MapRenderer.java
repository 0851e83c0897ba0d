package maps;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the map renderer of Google Play services, which this host lacks (play-services-maps hands out its
 * GoogleMap only through them). It draws nothing: the map of each map view keeps its camera and the markers that the
 * program adds (shownMarkers() lists those of the views alive); every other call gets a plain answer.
 */
public final class MapRenderer {
    private static final Map<Object, MapRenderer> MAPS = new WeakHashMap<>();

    private static final ICameraUpdateFactoryDelegate CAMERA_UPDATES =
            standIn(ICameraUpdateFactoryDelegate.class, (method, args) -> ObjectWrapper.wrap(cameraUpdate(method.getName(), args)));
    // a marker icon is what it was made from (the bitmap, asset, file or hue)
    private static final zzi ICONS = standIn(zzi.class, (method, args) -> ObjectWrapper.wrap(args == null ? "default" : args[0]));

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final IGoogleMapDelegate delegate = standIn(IGoogleMapDelegate.class, this::answer);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);

    static {
        CameraUpdateFactory.zza(CAMERA_UPDATES);
        BitmapDescriptorFactory.zza(ICONS);
    }

    private GoogleMap map;

    /** Hands the callback the map of the view at once (the program reads the map right after its view is created). */
    public static void getMapAsync(Object view, OnMapReadyCallback callback) {
        final MapRenderer renderer = of(view);
        if (renderer.map == null) {
            renderer.map = new GoogleMap(renderer.delegate);
        }
        callback.onMapReady(renderer.map);
    }

    private static MapRenderer of(Object view) {
        synchronized (MAPS) {
            return MAPS.computeIfAbsent(view, key -> new MapRenderer());
        }
    }

    /**
     * The renderer's creator as Google Play services load it (com.google.android.gms.maps.internal.CreatorImpl):
     * map fragments and map views show an empty view and hand out their map as getMapAsync does.
     */
    public static zzf creator() {
        return standIn(zzf.class, (method, args) -> {
            switch (method.getName()) {
                case "zze":
                    return CAMERA_UPDATES;
                case "zzj":
                    return ICONS;
                case "zzf":
                case "zzg":
                    return standIn(method.getReturnType(), new MapHost((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]))::answer);
                default:
                    return null;
            }
        });
    }

    /** A map fragment's or map view's delegate: its view and its map. */
    private static final class MapHost {
        private final Context context;
        private View view;

        MapHost(Context context) {
            this.context = context;
        }

        Object answer(Method method, Object[] args) {
            switch (method.getName()) {
                case "onCreateView":
                    view = new FrameLayout(context);
                    return ObjectWrapper.wrap(view);
                case "getView":
                    view = view != null ? view : new FrameLayout(context);
                    return ObjectWrapper.wrap(view);
                case "getMap":
                    return of(this).delegate;
                case "getMapAsync":
                    try {
                        ((zzat) args[0]).zzb(of(this).delegate);
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                    return null;
                case "isReady":
                    return true;
                default:
                    return null;
            }
        }
    }

    /** The markers on the maps handed out (none once a map is cleared; a removed marker goes). */
    public static List<MarkerOptions> shownMarkers() {
        final List<MarkerOptions> shown = new ArrayList<>();
        synchronized (MAPS) {
            for (MapRenderer renderer : MAPS.values()) {
                shown.addAll(renderer.markers);
            }
        }
        return shown;
    }

    private interface Answer {
        Object answer(Method method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private Object answer(Method method, Object[] args) {
        switch (method.getName()) {
            case "addMarker":
                final MarkerOptions added = (MarkerOptions) args[0];
                markers.add(added);
                // the marker: Marker.remove() (zzo) takes it off the map; getPosition (zzj), getSnippet (zzl)
                // and getTitle (zzm) answer from its options, which setSnippet (zzy) and setTitle (zzA) change
                return standIn(method.getReturnType(), (markerMethod, markerArgs) -> {
                    switch (markerMethod.getName()) {
                        case "zzo":
                            markers.remove(added);
                            return null;
                        case "zzj":
                            return added.getPosition();
                        case "zzl":
                            return added.getSnippet();
                        case "zzm":
                            return added.getTitle();
                        case "zzy":
                            added.snippet((String) markerArgs[0]);
                            return null;
                        case "zzA":
                            added.title((String) markerArgs[0]);
                            return null;
                        default:
                            return null;
                    }
                });
            case "clear":
                markers.clear();
                break;
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) args[0])).apply(camera);
                break;
            case "getCameraPosition":
                return camera;
            case "getMaxZoomLevel":
                return 21f;
            case "getMinZoomLevel":
                return 2f;
            case "getVisibleRegion":
                // the span a 256-pixel tile covers at the camera's zoom, around its target
                final double half = 180 / Math.pow(2, camera.zoom);
                final LatLng target = camera.target;
                final LatLng southWest = new LatLng(target.latitude - half, target.longitude - half);
                final LatLng northEast = new LatLng(target.latitude + half, target.longitude + half);
                return new VisibleRegion(new LatLng(southWest.latitude, southWest.longitude), new LatLng(southWest.latitude, northEast.longitude),
                        new LatLng(northEast.latitude, southWest.longitude), northEast, new LatLngBounds(southWest, northEast));
            default:
                break;
        }
        return method.getReturnType().isInterface() ? standIn(method.getReturnType(), this::answer) : null;
    }

    /** What a camera update does to the camera it is applied to. */
    private static UnaryOperator<CameraPosition> cameraUpdate(String name, Object[] args) {
        switch (name) {
            case "newCameraPosition":
                return camera -> (CameraPosition) args[0];
            case "newLatLng":
                return camera -> new CameraPosition((LatLng) args[0], camera.zoom, camera.tilt, camera.bearing);
            case "newLatLngZoom":
                return camera -> new CameraPosition((LatLng) args[0], (Float) args[1], camera.tilt, camera.bearing);
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                return camera -> new CameraPosition(((LatLngBounds) args[0]).getCenter(), camera.zoom, camera.tilt, camera.bearing);
            case "zoomTo":
                return camera -> new CameraPosition(camera.target, (Float) args[0], camera.tilt, camera.bearing);
            case "zoomBy":
            case "zoomByWithFocus":
                return camera -> new CameraPosition(camera.target, camera.zoom + (Float) args[0], camera.tilt, camera.bearing);
            case "zoomIn":
                return camera -> new CameraPosition(camera.target, camera.zoom + 1, camera.tilt, camera.bearing);
            case "zoomOut":
                return camera -> new CameraPosition(camera.target, camera.zoom - 1, camera.tilt, camera.bearing);
            default:
                return camera -> camera;
        }
    }

    /** An object of the interface whose calls the answer takes (equals, hashCode and toString as an object's). */
    private static <T> T standIn(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName();
                default:
                    final Object value = answer.answer(method, args);
                    return value != null || !method.getReturnType().isPrimitive() ? value : defaultOf(method.getReturnType());
            }
        }));
    }

    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == long.class) {
            return 0L;
        }
        return type == void.class ? null : (Object) 0;
    }
}
