/*
 * Represents one named origin feeding a subscriptor, together with its list of
 * origin-to-destination field maps. AttachBinding first registers a forwarder to the static
 * gsSubscriptorWrapper. It then checks the origin's exact runtime class name and raises one of
 * three bind events (data, abstract or component), each carrying this source and its field maps.
 * Later, SubscriptorOriginChanged copies new origin values into the matching maps and raises the
 * changed event, which gsSubscriptor listens to.
 */
package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

public class gsSubscriptorSource {
    private ArrayList<gsSubscriptorFieldMap> fieldMaps;
    private Object subscriptorOrigin;
    private String sourceName;

    public ArrayList<gsSubscriptorFieldMap> getFieldMaps() {
        return fieldMaps;
    }

    public void setFieldMaps(ArrayList<gsSubscriptorFieldMap> fieldMaps) {
        this.fieldMaps = fieldMaps;
    }

    public Object getSubscriptorOrigin() {
        return subscriptorOrigin;
    }

    public void setSubscriptorOrigin(Object subscriptorOrigin) {
        this.subscriptorOrigin = subscriptorOrigin;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public gsSubscriptorSource() {
        this.fieldMaps = new ArrayList<gsSubscriptorFieldMap>();
    }

    /**
     * Appends without checking for duplicates, so the same origin field can be mapped more than
     * once, and each such map is updated on a change.
     */
    public gsSubscriptorFieldMap AddFieldMap(String FieldOrigen, String FieldDestino){
        gsSubscriptorFieldMap sF = new gsSubscriptorFieldMap();
        sF.setFieldOrigen(FieldOrigen);
        sF.setFieldDestino(FieldDestino);
        this.fieldMaps.add(sF);

        return sF;
    }

    /**
     * Each call adds another forwarder, so calling it twice makes every later bind event reach the
     * wrapper twice. The class-name test is exact, so a subclass of a listed class matches no
     * branch. With a null origin nothing happens at all. With an unmatched class the forwarder is
     * added, but no bind event is raised.
     */
    public void AttachBinding(){
        if (subscriptorOrigin != null) {

            addOnSubscriptorOriginBindListener(new OnSubscriptorOriginBindListener() {
                @Override
                public void onSubscriptorOriginDataBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
                    gsSubscriptorWrapper.SubscriptorOriginDataBind(origin, fieldMaps);
                }

                @Override
                public void onSubscriptorOriginComponentBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
                    gsSubscriptorWrapper.SubscriptorOriginComponentBind(origin, fieldMaps);
                }

                @Override
                public void onSubscriptorOriginAbstractBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
                    gsSubscriptorWrapper.SubscriptorOriginAbstractBind(origin, fieldMaps);
                }
            });

            if (subscriptorOrigin.getClass().getName().equals("CollectionViewSource") || subscriptorOrigin.getClass().getName().equals("com.zenvatix.siobase.data.database.gsGenericDataSource")) {
                AttachBinding_Data();
            } else if (subscriptorOrigin.getClass().getName().equals("com.zenvatix.siobase.gateway.gsAbstractEditGridView") || subscriptorOrigin.getClass().getName().equals("com.zenvatix.siobase.gateway.gsAbstractEditComboBox")) {
                AttachBinding_Abstract();
            } else if (subscriptorOrigin.getClass().getName().equals("com.zenvatix.siobase.components.gsEditComboBox")) {
                AttachBinding_Component();
            }

        }
    }

    private void AttachBinding_Data(){
        // Passes this source, not the origin object, as the event's origin. Listeners reach the
        // origin through getSubscriptorOrigin.
        SubscriptorOriginDataBind(this, this.getFieldMaps());
    }

    private void AttachBinding_Abstract() {
        SubscriptorOriginAbstractBind(this, this.getFieldMaps());
    }

    private void AttachBinding_Component() {
        SubscriptorOriginComponentBind(this, this.getFieldMaps());
    }

    //********************** SubscriptorOriginBind Event **********************
    public interface OnSubscriptorOriginBindListener {
        void onSubscriptorOriginDataBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps);
        void onSubscriptorOriginComponentBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps);
        void onSubscriptorOriginAbstractBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps);
    }

    public ArrayList<OnSubscriptorOriginBindListener> onSubscriptorOriginBindListener = new ArrayList<OnSubscriptorOriginBindListener>();

    public void addOnSubscriptorOriginBindListener(OnSubscriptorOriginBindListener oL) {
        onSubscriptorOriginBindListener.add(oL);
    }

    public void removeOnSubscriptorOriginBindListener(OnSubscriptorOriginBindListener oL) {
        onSubscriptorOriginBindListener.remove(oL);
    }

    /**
     * Listeners run in the order they were added. All three raise methods share one listener list
     * and differ only in which interface method they call.
     */
    public void SubscriptorOriginDataBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
        for (OnSubscriptorOriginBindListener oL : onSubscriptorOriginBindListener) {
            oL.onSubscriptorOriginDataBind(origin, fieldMaps);
        }
    }

    public void SubscriptorOriginAbstractBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
        for (OnSubscriptorOriginBindListener oL : onSubscriptorOriginBindListener) {
            oL.onSubscriptorOriginAbstractBind(origin, fieldMaps);
        }
    }

    public void SubscriptorOriginComponentBind(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
        for (OnSubscriptorOriginBindListener oL : onSubscriptorOriginBindListener) {
            oL.onSubscriptorOriginComponentBind(origin, fieldMaps);
        }
    }

    //********************** SubscriptorOriginChanged Event **********************
    public interface OnSubscriptorOriginChangedListener {
        void onSubscriptorOriginChanged(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps);
    }

    public ArrayList<OnSubscriptorOriginChangedListener> onSubscriptorOriginChangedListener = new ArrayList<OnSubscriptorOriginChangedListener>();

    public void addOnSubscriptorOriginChangedListener(OnSubscriptorOriginChangedListener oL) {
        onSubscriptorOriginChangedListener.add(oL);
    }

    public void removeOnSubscriptorOriginChangedListener(OnSubscriptorOriginChangedListener oL) {
        onSubscriptorOriginChangedListener.remove(oL);
    }

    /**
     * Compares each incoming map with every stored map by origin field name and copies the value
     * on a match. For example, take stored maps Id to CustomerId and Name to CustomerName, with an
     * incoming Id map carrying 42: the Id map gets 42 and the Name map is left untouched. Incoming
     * maps with no match are ignored, and every stored map must have a non-null origin name.
     * Listeners receive the incoming list, not the stored one.
     */
    public void SubscriptorOriginChanged(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
        for (gsSubscriptorFieldMap newfM : fieldMaps) {
            for(gsSubscriptorFieldMap fM : this.fieldMaps){
                if (fM.getFieldOrigen().equals(newfM.getFieldOrigen())){
                    fM.setValueOrigen(newfM.getValueOrigen());
                }
            }
        }

        for (OnSubscriptorOriginChangedListener oL : onSubscriptorOriginChangedListener) {
            oL.onSubscriptorOriginChanged(origin, fieldMaps);
        }
    }
}
