/*
 * Hooks subscriptor origin binding into gsAbstractEditBaseControl: Initialize registers the shared
 * static ORIGIN_BIND listener with gsSubscriptorWrapper. Of its three callbacks only the abstract
 * bind does anything, while the component and data binds are empty.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.persistence.gsSubscriptorWrapper;

import java.util.ArrayList;

public class gsAbstractSubscriptorBinder {

    public static gsSubscriptorWrapper.OnSubscriptorOriginBindListener ORIGIN_BIND = new gsSubscriptorWrapper.OnSubscriptorOriginBindListener() {
        @Override
        public void onSubscriptorOriginComponentBind(Object TEMPORAL, ArrayList<gsSubscriptorFieldMap> bindMap) {

        }

        @Override
        public void onSubscriptorOriginDataBind(Object TEMPORAL, ArrayList<gsSubscriptorFieldMap> bindMap) {

        }

        // TEMPORAL must be a gsSubscriptorSource whose origin is a gsAbstractEditBaseControl; each
        // later binding value change on that control is forwarded, with its bind map, to the
        // source's SubscriptorOriginChanged.
        @Override
        public void onSubscriptorOriginAbstractBind(Object TEMPORAL, ArrayList<gsSubscriptorFieldMap> bindMap) {

            ((gsAbstractEditBaseControl) ((gsSubscriptorSource) TEMPORAL).getSubscriptorOrigin()).addOnBindingValueChanged(new gsAbstractEditBaseControl.OnBindingValueChanged() {
                @Override
                public void BindingValueChanged(Object oBindObject, ArrayList<gsSubscriptorFieldMap> bindMap) {

                    ((gsSubscriptorSource) TEMPORAL).SubscriptorOriginChanged(oBindObject, bindMap);

                }
            });

        }
    };

    public static void Initialize(){

        gsSubscriptorWrapper.addOnSubscriptorOriginBindListener(ORIGIN_BIND);

    }

}
