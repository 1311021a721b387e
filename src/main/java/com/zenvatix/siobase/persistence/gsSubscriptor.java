/*
 * Ties one destination object to any number of named sources and reports back when a source's
 * origin changes. AddSource hooks each new source so that its origin-changed event reaches this
 * subscriptor, which then raises its destination-bind event. By default that event goes to the
 * static listeners in gsSubscriptorWrapper. Run AttachBinding after adding the sources, since it
 * binds only the sources present at that moment.
 */
package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

public class gsSubscriptor {

    private ArrayList<gsSubscriptorSource> sourceCollection;
    private String subscriptorName;
    /**
     * When a source changes, only this destination is passed on, not the changed origin or field
     * maps. Listeners read the rest from the subscriptor they receive.
     */
    private Object subscriptorDestination;

    public String getSubscriptorName() {
        return subscriptorName;
    }

    public void setSubscriptorName(String subscriptorName) {
        this.subscriptorName = subscriptorName;
    }

    public ArrayList<gsSubscriptorSource> getSourceCollection() {
        return sourceCollection;
    }

    public void setSourceCollection(ArrayList<gsSubscriptorSource> sourceCollection) {
        this.sourceCollection = sourceCollection;
    }

    public Object getSubscriptorDestination() {
        return subscriptorDestination;
    }

    public void setSubscriptorDestination(Object subscriptorDestination) {
        this.subscriptorDestination = subscriptorDestination;
    }

    //********************** SubscriptorDestinoBind Event **********************
    public interface OnSubscriptorDestinoBindListener {
        void onSubscriptorDestinoBind(Object destination, gsSubscriptor s);
    }

    public OnSubscriptorDestinoBindListener onSubscriptorDestinoBindListener;

    public gsSubscriptor() {
        this.sourceCollection  = new ArrayList<gsSubscriptorSource>();
        // This is the default forwarding. Replacing it through
        // setOnSubscriptorDestinoBindListener, or setting it to null, cuts this subscriptor off
        // from the wrapper's global listeners.
        setOnSubscriptorDestinoBindListener(new OnSubscriptorDestinoBindListener() {
            @Override
            public void onSubscriptorDestinoBind(Object destination, gsSubscriptor s) {
                gsSubscriptorWrapper.SubscriptorDestinoBind(destination, s);
            }
        });
    }

    public gsSubscriptorSource AddSource(String Name, Object Source){
        gsSubscriptorSource s = new gsSubscriptorSource();
        s.setSourceName(Name);
        s.setSubscriptorOrigin(Source);
        s.addOnSubscriptorOriginChangedListener(new gsSubscriptorSource.OnSubscriptorOriginChangedListener() {
            @Override
            public void onSubscriptorOriginChanged(Object source, ArrayList<gsSubscriptorFieldMap> fieldMaps) {
                sSource_OnSubscriptorOriginChanged(source, fieldMaps);
            }
        });
        this.sourceCollection.add(s);

        return s;
    }

    public void AttachBinding(){
        for(gsSubscriptorSource s : this.getSourceCollection()){
            s.AttachBinding();
        }
    }

    public void setOnSubscriptorDestinoBindListener(OnSubscriptorDestinoBindListener oS) {
        this.onSubscriptorDestinoBindListener = oS;
    }

    /**
     * Ignores both arguments and fires the destination-bind listener once per source change. It
     * skips the call when the listener field is null.
     */
    void sSource_OnSubscriptorOriginChanged(Object origin, ArrayList<gsSubscriptorFieldMap> fieldMaps){
        if (onSubscriptorDestinoBindListener != null) {
            onSubscriptorDestinoBindListener.onSubscriptorDestinoBind(this.subscriptorDestination, this);
        }
    }
}
