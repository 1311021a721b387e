/*
 * Keeps two process-wide listener lists in static fields, one for origin-bind events and one for
 * destination-bind events. Each static raise method fans out to every listener in its list.
 * gsSubscriptorSource and gsSubscriptor forward their events here, so a listener added once hears
 * every forwarding source and subscriptor. It keeps hearing them until it is removed or its list
 * is cleared.
 */
package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

public class gsSubscriptorWrapper {
    /**
     * These are separate from the same-named interfaces nested in gsSubscriptorSource and
     * gsSubscriptor, so an implementation of one cannot be added to the other's list.
     */
    public interface OnSubscriptorOriginBindListener {
        void onSubscriptorOriginDataBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps);
        void onSubscriptorOriginComponentBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps);
        void onSubscriptorOriginAbstractBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps);
    }

    public interface OnSubscriptorDestinoBindListener {
        void onSubscriptorDestinoBind(Object destination, gsSubscriptor s);
    }

    /**
     * The lists are public and non-final, so a caller can swap them or set them to null. The clear
     * methods guard against null, but add, remove and the raise methods do not.
     */
    public static ArrayList<OnSubscriptorOriginBindListener> onSubscriptorOriginBindListener  = new ArrayList<OnSubscriptorOriginBindListener>();
    public static ArrayList<OnSubscriptorDestinoBindListener> onSubscriptorDestinoBindListener = new ArrayList<OnSubscriptorDestinoBindListener>();

    public static void addOnSubscriptorOriginBindListener(OnSubscriptorOriginBindListener oL) {
        onSubscriptorOriginBindListener.add(oL);
    }

    public static void removeOnSubscriptorOriginBindListener(OnSubscriptorOriginBindListener oL) {
        onSubscriptorOriginBindListener.remove(oL);
    }
    public static void clearOnSubscriptorOriginBindListener() {

        if (onSubscriptorOriginBindListener != null)
            onSubscriptorOriginBindListener.clear();
    }

    public static void addOnSubscriptorDestinoBindListener(OnSubscriptorDestinoBindListener oL) {
        onSubscriptorDestinoBindListener.add(oL);
    }

    public static void removeOnSubscriptorDestinoBindListener(OnSubscriptorDestinoBindListener oL) {
        onSubscriptorDestinoBindListener.remove(oL);
    }

    public static void clearOnSubscriptorDestinoBindListener() {
        if (onSubscriptorDestinoBindListener != null)
            onSubscriptorDestinoBindListener.clear();
    }

    /**
     * Runs on the caller's thread, in the order listeners were added. The lists are plain
     * ArrayLists with no locking.
     */
    public static void SubscriptorOriginDataBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
        for (OnSubscriptorOriginBindListener oL : onSubscriptorOriginBindListener) {
            oL.onSubscriptorOriginDataBind(origin, fieldMaps);
        }
    }

    public static void SubscriptorOriginAbstractBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
        for (OnSubscriptorOriginBindListener oL : onSubscriptorOriginBindListener) {
            oL.onSubscriptorOriginAbstractBind(origin, fieldMaps);
        }
    }

    public static void SubscriptorOriginComponentBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
        for (OnSubscriptorOriginBindListener oL : onSubscriptorOriginBindListener) {
            oL.onSubscriptorOriginComponentBind(origin, fieldMaps);
        }
    }

    public static void SubscriptorDestinoBind(Object destination, gsSubscriptor oS) {
        for (OnSubscriptorDestinoBindListener oL : onSubscriptorDestinoBindListener) {
            oL.onSubscriptorDestinoBind(destination, oS);
        }
    }
}
