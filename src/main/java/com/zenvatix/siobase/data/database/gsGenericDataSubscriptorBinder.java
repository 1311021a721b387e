/*
 * Links subscriptor wiring to gsGenericDataSource. Origin binding adds a listener on the origin
 * data source, so each changed binding value is passed on to the subscriptor source through
 * SubscriptorOriginChanged. Destination binding pushes the connection to the consumer's data
 * source once, with a null key. Initialize clears both listener lists before adding the two shared
 * static listeners, so repeated calls do not stack duplicates. Abstract and component origins are
 * not handled.
 */
package com.zenvatix.siobase.data.database;

import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.persistence.gsSubscriptorWrapper;

import java.util.ArrayList;

public class gsGenericDataSubscriptorBinder {
	
	public static void Initialize(){
		gsSubscriptorWrapper.clearOnSubscriptorDestinoBindListener();
		gsSubscriptorWrapper.clearOnSubscriptorOriginBindListener();
		gsSubscriptorWrapper.addOnSubscriptorOriginBindListener(ORIGIN_BIND);
		gsSubscriptorWrapper.addOnSubscriptorDestinoBindListener(DESTINO_BIND);
	}

	static gsSubscriptorWrapper.OnSubscriptorOriginBindListener ORIGIN_BIND = new gsSubscriptorWrapper.OnSubscriptorOriginBindListener(){

		@Override
		public void onSubscriptorOriginDataBind(final Object temporal, ArrayList<gsSubscriptorFieldMap> FieldsMaps) {
			((gsGenericDataSource)((gsSubscriptorSource)temporal).getSubscriptorOrigin()).addOnBindingValueChanged(new gsGenericDataSource.OnBindingValueChanged() {
				@Override
				public void BindingValueChanged(Object key,ArrayList<gsSubscriptorFieldMap> FieldMaps) {
					((gsSubscriptorSource)temporal).SubscriptorOriginChanged(key,FieldMaps);
				}
			});
		}

		@Override
		public void onSubscriptorOriginAbstractBind(Object object, ArrayList<gsSubscriptorFieldMap> FieldsMaps) {
			//NOT SUPPORTED
		}

		@Override
		public void onSubscriptorOriginComponentBind(Object object, ArrayList<gsSubscriptorFieldMap> FieldsMaps) {
			//NOT SUPPORTED
		}
		
	};

	static gsSubscriptorWrapper.OnSubscriptorDestinoBindListener DESTINO_BIND = new gsSubscriptorWrapper.OnSubscriptorDestinoBindListener(){
		@Override
		public void onSubscriptorDestinoBind(Object Consumer,final gsSubscriptor Connect) {
			// For a data domain, the target is the source its lookup stored at create binding, so
			// that binding must already have run. Consumers of any other type match neither check
			// and are ignored.
			if (Consumer instanceof gsDataDomain) ((gsGenericDataSource)((gsDataDomain)Consumer).getDomain_Lookup().getLookBBDD()).subscriptorItem_OnSubscriptorOriginChanged(null, Connect);
			if (Consumer instanceof gsGenericDataSource) ((gsGenericDataSource)Consumer).subscriptorItem_OnSubscriptorOriginChanged(null, Connect);
		}
	};
}
