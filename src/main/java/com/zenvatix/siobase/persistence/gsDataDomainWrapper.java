/*
 * Creates working domains from shared definitions and relays their events to static listener
 * lists. InstanciaDomain copies the domain found by id, wires the copy's drop-binding and refresh
 * events to two shared forwarding listeners, then tells every create-binding listener about the
 * new domain. All listener lists are static, so one set of subscribers hears from every domain
 * made here.
 */
package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

public class gsDataDomainWrapper {

	// reenvia el evento del domain a los listeners del wrapper
	private static gsDataDomain.OnDataDomainDropBindingListener DomainDropBinding = new gsDataDomain.OnDataDomainDropBindingListener() {
		@Override
		public void onDomainDropBinding(gsDataDomain Domain) {
			for (OnDomainDropBindingListener conector : onDomainDropBindingListener) {
				conector.onDomainDropBinding(Domain);
			}
		}
	};

	// reenvia el evento del domain a los listeners del wrapper
	private static gsDataDomain.OnDataDomainRefreshDataListener DomainRefreshData = new gsDataDomain.OnDataDomainRefreshDataListener() {
		@Override
		public void onDomainRefreshData(gsDataDomain Domain) {
			for (OnDomainRefreshDataListener conector : onDomainRefreshDataListener) {
				conector.onDomainRefreshData(Domain);
			}
		}
	};

	// Events
	public interface OnDomainCreateBindingListener {
		void onDomainCreateBinding(gsDataDomain Domain);
	}

	public static ArrayList<OnDomainCreateBindingListener> onDomainCreateBindingListener = new ArrayList<OnDomainCreateBindingListener>();

	public static void addOnDomainCreateBindingListener(OnDomainCreateBindingListener listener) {
		onDomainCreateBindingListener.add(listener);
	}

	public static void removeOnDomainCreateBindingListener(OnDomainCreateBindingListener listener) {
		onDomainCreateBindingListener.remove(listener);
	}

	/**
	 * Empties the list in place rather than replacing it; the null check matters because the field
	 * is public and can be reassigned.
	 */
	public static void clearOnDomainCreateBindinglistener() {
		if (onDomainCreateBindingListener != null)
			onDomainCreateBindingListener.clear();
	}

	private static void DomainCreateBinding(gsDataDomain Domain) {
		for (OnDomainCreateBindingListener delegate : onDomainCreateBindingListener) {
			delegate.onDomainCreateBinding(Domain);
		}
	}

	// Events
	public interface OnDomainDropBindingListener {
		void onDomainDropBinding(gsDataDomain Domain);
	}

	public static ArrayList<OnDomainDropBindingListener> onDomainDropBindingListener = new ArrayList<OnDomainDropBindingListener>();

	public static void addOnDomainDropBindingListener(OnDomainDropBindingListener listener) {
		onDomainDropBindingListener.add(listener);
	}

	public static void removeOnDomainDropBindingListener(OnDomainDropBindingListener listener) {
		onDomainDropBindingListener.remove(listener);
	}

	public static void clearOnDomainDropBindinglistener() {
		if (onDomainDropBindingListener != null)
			onDomainDropBindingListener.clear();
	}

	public interface OnDomainRefreshDataListener {
		void onDomainRefreshData(gsDataDomain Domain);
	}

	public static ArrayList<OnDomainRefreshDataListener> onDomainRefreshDataListener = new ArrayList<OnDomainRefreshDataListener>();

	public static void addOnDomainRefreshDataListener(OnDomainRefreshDataListener listener) {
		onDomainRefreshDataListener.add(listener);
	}

	public static void removeOnDomainRefreshDataListener(OnDomainRefreshDataListener listener) {
		onDomainRefreshDataListener.remove(listener);
	}

	public static void clearOnDomainRefreshDataListener() {
		if (onDomainRefreshDataListener != null)
			onDomainRefreshDataListener.clear();
	}

	// End Events

	public static gsDataDomain InstanciaDomain(String Id) {

		// The copy constructor makes p a non-master copy with its own entry list, so later changes
		// to p's entries leave the entries of the shared definition untouched.
		gsDataDomain p = new gsDataDomain(gsCommonDomains.GetDataDomainFindById(Id));

		p.addOnDataDomainDropBindingListener(DomainDropBinding);
		p.addOnDataDomainRefreshDataListener(DomainRefreshData);

		// Forwarders are attached before create listeners run, so a create listener that calls
		// RefreshData on a LookupData domain already reaches the refresh subscribers.
		DomainCreateBinding(p);
		return p;

	}

}
