/*
 * Gives the app's map code a GoogleMap whose delegate is a dynamic proxy that answers
 * IGoogleMapDelegate's calls, and those of any interfaces they return, from this object's fields.
 * The constructor first sets proxy delegates into CameraUpdateFactory and BitmapDescriptorFactory,
 * then wraps a proxy delegate in the GoogleMap. Camera moves write target, getVisibleRegion reads
 * visible, addMarker appends to markers, and each setOn… call keeps its argument under the
 * method's name so listener can find the app's object in it.
 */
package de.sollazo.SollazoAndroid.run;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The GoogleMap that Play services would hand to onMapReady, which can't draw here: its delegate only records the
 * camera, the visible region, the markers added and the listeners set, so the app's own map code runs on it.
 */
public final class GivenMap {

    public final GoogleMap map;
    /**
     * Read again at each getVisibleRegion call, so a test can assign a new box and the next query
     * sees it.
     */
    public LatLngBounds visible;
    /**
     * Starts at the centre of visible; moveCamera and animateCamera overwrite it, and
     * getCameraPosition reports it.
     */
    public LatLng target;
    public final List<Marker> markers = new ArrayList<>();
    /**
     * Keyed by setter name, so calling the same setter again replaces the earlier entry; the
     * values are the objects GoogleMap hands its delegate, which hold the app's listener in a
     * field.
     */
    private final Map<String, Object> listeners = new HashMap<>();

    public GivenMap(LatLngBounds visible) {
        this.visible = visible;
        target = visible.getCenter();
        // the factories' own delegates come from Play services too
        for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class})
            for (Method m : factory.getMethods())
                if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInterface())
                    try {
                        // Each static one-argument method taking an interface gets a proxy, so
                        // later factory calls such as newLatLng reach fake instead of Play
                        // services.
                        m.invoke(null, fake(m.getParameterTypes()[0], null));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
        map = new GoogleMap((IGoogleMapDelegate) fake(IGoogleMapDelegate.class, null));
    }

    /** The app's listener of the given type, as the map holds it. */
    public <T> T listener(Class<T> type) {
        // Looks through every field of every kept wrapper and returns the first value of the asked
        // type; HashMap order is not fixed, so if two wrappers match, which one wins is not
        // defined.
        for (Object wrapper : listeners.values())
            for (Field f : wrapper.getClass().getDeclaredFields())
                try {
                    f.setAccessible(true);
                    if (type.isInstance(f.get(wrapper)))
                        return type.cast(f.get(wrapper));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
        return null;
    }

    private Object fake(Class<?> type, MarkerOptions marker) {
        // Taken before addMarker appends, so the first marker's delegate prints as m0, the second
        // as m1.
        String id = "m" + markers.size();
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            String name = m.getName();
            Class<?> r = m.getReturnType();
            // Equality, and any one-argument boolean call given a proxy of the same interface,
            // compare by identity.
            if (name.equals("equals") || (r == boolean.class && args != null && args.length == 1 && type.isInstance(args[0])))
                return proxy == args[0];
            // Every int-returning method answers the identity hash, not only hashCode.
            if (name.equals("hashCode") || r == int.class)
                return System.identityHashCode(proxy);
            // Every String-returning method answers the marker's id, or the interface name for
            // other proxies.
            if (name.equals("toString") || r == String.class)
                return marker != null ? id : type.getSimpleName();
            if (r == LatLng.class && marker != null)
                return marker.getPosition();
            // newLatLng and newLatLngBounds (and any other method named newLatLng…) pass their
            // first argument back wrapped, so the camera branch below can unwrap the LatLng or
            // bounds again.
            if (name.startsWith("newLatLng"))
                return ObjectWrapper.wrap(args[0]);
            if (name.startsWith("moveCamera") || name.startsWith("animateCamera")) {
                Object to = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                // A bounds target moves the camera to its centre.
                target = to instanceof LatLng ? (LatLng) to : ((LatLngBounds) to).getCenter();
                return null;
            }
            // No return here: the setter then falls through and gets the default for its return
            // type; a null argument leaves the earlier listener in place.
            if (name.startsWith("setOn") && args[0] != null)
                listeners.put(name, args[0]);
            // Corners in VisibleRegion's order: south-west, south-east, north-west, north-east.
            if (name.equals("getVisibleRegion"))
                return new VisibleRegion(visible.southwest, new LatLng(visible.southwest.latitude, visible.northeast.longitude),
                        new LatLng(visible.northeast.latitude, visible.southwest.longitude), visible.northeast, visible);
            // Zoom is fixed at 14 with no tilt or bearing; only the target moves.
            if (name.equals("getCameraPosition"))
                return new CameraPosition(target, 14, 0, 0);
            if (name.equals("addMarker")) {
                Object delegate = fake(r, (MarkerOptions) args[0]);
                // The Marker is built with its constructor that takes the delegate type, so the
                // app gets a real Marker whose calls land on the proxy.
                markers.add(Marker.class.getConstructor(r).newInstance(delegate));
                return delegate;
            }
            // Other interface results get a plain fresh proxy, so chained calls such as settings
            // getters keep working.
            if (r.isInterface())
                return fake(r, null);
            // Remaining primitives get their zero, any other type null.
            return r == boolean.class ? (Object) false : r == float.class ? (Object) 0f : r == double.class ? (Object) 0d : r == long.class ? (Object) 0L : null;
        });
    }
}
