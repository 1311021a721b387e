/*
 * Registers one shared listener with gsSubscriptorWrapper through Initialize; nothing is bound
 * until that call. Only component binds do work: the origin of the gsSubscriptorSource is cast to
 * gsEditBaseControl, and its value changes are forwarded back to the source.
 */
package com.zenvatix.siobase.components;

import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.persistence.gsSubscriptorWrapper;

import java.util.ArrayList;

/**
 * Listener para la suscripción. Solo funciona para
 * componentes de tipo gsEditBaseControl.
 *
 */
public class gsSubscriptorBinder {

    /**
     * Data and abstract binds are left empty; only component binds attach anything.
     */
    public static gsSubscriptorWrapper.OnSubscriptorOriginBindListener ORIGIN_BIND = new gsSubscriptorWrapper.OnSubscriptorOriginBindListener() {

        @Override
        public void onSubscriptorOriginDataBind(final Object TEMPORAL, ArrayList<gsSubscriptorFieldMap> collectionFieldDataMap) {
            // Have to do nothing

        }

        @Override
        public void onSubscriptorOriginAbstractBind(final Object TEMPORAL, ArrayList<gsSubscriptorFieldMap> collectionFieldAbstractMap) {
            // Have to do nothing

        }

        // Throws ClassCastException unless TEMPORAL is a gsSubscriptorSource whose origin is a
        // gsEditBaseControl. The change listener is attached before InitializeSubscriptorValue, so
        // a change raised during initialization is already forwarded.
        @Override
        public void onSubscriptorOriginComponentBind(final Object TEMPORAL, ArrayList<gsSubscriptorFieldMap> collectionFieldComponentMap) {

            ((gsEditBaseControl)((gsSubscriptorSource)TEMPORAL).getSubscriptorOrigin()).addOnBindingValueChanged(
                    new gsEditBaseControl.OnBindingValueChanged() {
                        @Override
                        public void BindingValueChanged(Object SOURCE, ArrayList<gsSubscriptorFieldMap> collectionFieldComponentMap) {
                            ((gsSubscriptorSource)TEMPORAL).SubscriptorOriginChanged(SOURCE, collectionFieldComponentMap);
                        }
                    }
            );
            ((gsEditBaseControl)((gsSubscriptorSource)TEMPORAL).getSubscriptorOrigin()).InitializeSubscriptorValue();
        }
    };

    /**
     * Must be called before any origin bind for this listener to receive it.
     */
    public static void Initialize() {
        gsSubscriptorWrapper.addOnSubscriptorOriginBindListener(ORIGIN_BIND);
    }
}
