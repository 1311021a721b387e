/*
 * Describes how a data field's values are shown and resolved: its alignment, size, info kind and
 * domain kind, plus a lookup that maps keys to display values. ResolveValue turns a raw value into
 * its display form, choosing by domain kind whether to return it as is, ask the lookup, or pass it
 * through gsCore.getMasterLanguageString when the domain must be translated. The copy constructor
 * builds a non-master domain from another one, copying its settings and lookup entries.
 * RefreshData and Destroy notify their listener lists only for LookupData domains.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class gsDataDomain {

	public interface OnDataDomainDropBindingListener {
		void onDomainDropBinding(gsDataDomain Domain);
	}

	public interface OnDataDomainRefreshDataListener {
		void onDomainRefreshData(gsDataDomain Domain);
	}

	private com.zenvatix.siobase.common.pEnum.DataDomainAlign domain_Align;
	private int domain_FieldSize;
	private String domain_Id;
	private com.zenvatix.siobase.common.pEnum.DataDomainInfoKind domain_InfoKind;
	private com.zenvatix.siobase.common.pEnum.DataDomainKind domain_Kind;
	/**
	 * These boxed flags are unboxed in conditions such as ResolveValue, so setting any of them to
	 * null makes those calls throw NullPointerException.
	 */
	private Boolean domain_IsSubscripted = false;
	private Boolean mustBeTranstated = false;
	/**
	 * A domain is master by default, and only the copy constructor clears this; ResolveValue reads
	 * it for LookupStatic domains.
	 */
	private Boolean isMaster = true;

	public gsDataDomain() {
		// Each domain starts with its own empty lookup, which the copy constructor then fills.
		domain_Lookup = new gsDataDomainLookUp();
	}

	public com.zenvatix.siobase.common.pEnum.DataDomainAlign getDomain_Align() {
		return domain_Align;
	}

	public void setDomain_Align(
			com.zenvatix.siobase.common.pEnum.DataDomainAlign domain_Align) {
		this.domain_Align = domain_Align;
	}

	public String getDomain_Id() {
		return domain_Id;
	}

	public void setDomain_Id(String domain_Id) {
		this.domain_Id = domain_Id;
	}

	public com.zenvatix.siobase.common.pEnum.DataDomainInfoKind getDomain_InfoKind() {
		return domain_InfoKind;
	}

	public void setDomain_InfoKind(
			com.zenvatix.siobase.common.pEnum.DataDomainInfoKind domain_InfoKind) {
		this.domain_InfoKind = domain_InfoKind;
	}

	public com.zenvatix.siobase.common.pEnum.DataDomainKind getDomain_Kind() {
		return domain_Kind;
	}

	public void setDomain_Kind(
			com.zenvatix.siobase.common.pEnum.DataDomainKind domain_Kind) {
		this.domain_Kind = domain_Kind;
	}

	private gsDataDomainLookUp domain_Lookup;

	public gsDataDomainLookUp getDomain_Lookup() {
		return domain_Lookup;
	}

	public void setDomain_Lookup(gsDataDomainLookUp domain_Lookup) {
		this.domain_Lookup = domain_Lookup;
	}

	public int getDomain_FieldSize() {
		return domain_FieldSize;
	}

	public void setDomain_FieldSize(int domain_FieldSize) {
		this.domain_FieldSize = domain_FieldSize;
	}

	public Boolean getDomain_IsSubscripted() {
		return domain_IsSubscripted;
	}

	public void setDomain_IsSubscripted(Boolean domain_IsSubscripted) {
		this.domain_IsSubscripted = domain_IsSubscripted;
	}

	public Boolean getMustBeTranstated() {
		return mustBeTranstated;
	}

	public void setMustBeTranstated(Boolean mustBeTranstated) {
		this.mustBeTranstated = mustBeTranstated;
	}

	public Boolean getIsMaster() {
		return isMaster;
	}

	public void setIsMaster(Boolean value) {
		this.isMaster = value;
	}

	public gsDataDomain(Boolean isSubscripted) {
		this();
		setDomain_IsSubscripted(isSubscripted);
	}

	/**
	 * Copies every descriptive field and lookup setting from p except isMaster, so the copy always
	 * ends up non-master. Lookup settings are assigned by reference, so the copy shares p's source
	 * list object.
	 */
	public gsDataDomain(gsDataDomain p) {
		this();

		setDomain_Align(p.getDomain_Align());
		setDomain_FieldSize(p.getDomain_FieldSize());
		setDomain_Id(p.getDomain_Id());
		setDomain_InfoKind(p.getDomain_InfoKind());
		setDomain_Kind(p.getDomain_Kind());
		setDomain_IsSubscripted(p.getDomain_IsSubscripted());
		setMustBeTranstated(p.getMustBeTranstated());

		// rellenamos los datos
		// campos
		getDomain_Lookup().setDataConnection(
				p.getDomain_Lookup().getDataConnection());
		getDomain_Lookup().setDataQuery(p.getDomain_Lookup().getDataQuery());

		getDomain_Lookup().setLookupKind(p.getDomain_Lookup().getLookupKind());
		getDomain_Lookup().setLookupName(p.getDomain_Lookup().getLookupName());
		getDomain_Lookup().setLookupSourceDisplay(
				p.getDomain_Lookup().getLookupSourceDisplay());
		getDomain_Lookup().setLookupSourceKey(
				p.getDomain_Lookup().getLookupSourceKey());
		getDomain_Lookup().setLookupSourceList(
				p.getDomain_Lookup().getLookupSourceList());
		getDomain_Lookup().setTableName(p.getDomain_Lookup().getTableName());

		// Cleared before the values are copied; when mustBeTranstated is set, the loop below
		// converts each value once here, at copy time.
		isMaster = false;

		// valores
		for (gsDataDomainLookUpValue i : p.getDomain_Lookup().getLookupList()) {
			// comprobamos si hay que traducir
			if (!getMustBeTranstated())
				getDomain_Lookup().CreateValue(i.getKey(), i.getValue(),
						i.getStat());
			else
				getDomain_Lookup().CreateValue(
						i.getKey(),
						gsCore.getMasterLanguageString(i.getValue()),
						i.getStat());
		}

		// fields
		for (String i : p.getDomain_Lookup().getLookupSQLKeys()) {
			// Keys go into the list the new lookup created in its own constructor, so the copy
			// owns a separate key list holding the same strings.
			getDomain_Lookup().getLookupSQLKeys().add(i);
		}

	}

	/**
	 * Requires a domain kind, since switching on a null enum throws NullPointerException. For
	 * LookupData it asks the lookup with a null key: a BBDD lookup passes null to its find
	 * listener, and a List lookup scans for an entry whose key equals null. Every other kind gives
	 * null.
	 */
	public Object GetAllValues() {
		switch (getDomain_Kind()) {
		case AsIs:
			return null;
		case LookupData:
			// lookup list
			return getDomain_Lookup().GetValueFromKey(null);

		}

		// no lookup
		return null;
	}

	/**
	 * Null input gives null whatever the kind. Otherwise the domain kind picks the path, and kinds
	 * other than AsIs, LookupData and LookupStatic give null. Lookup paths cast p to String, so
	 * the raw value must be a String key.
	 */
	public Object ResolveValue(Object p) {

		if (p == null) {
			switch (getDomain_Kind()) {

			}
			return null;
		}

		switch (getDomain_Kind()) {
		case AsIs:
			// se traduce el valor solo si el dominio lo requiere
			if (getMustBeTranstated())
				return gsCore.getMasterLanguageString((String) p);
			else
				return p;

		// Translated LookupData domains convert the looked-up text. Untranslated ones switch on
		// the info kind, which must therefore be set. Numeric, money and percent kinds read the
		// result as a Float.
		case LookupData:
			// lookup list
			if (getMustBeTranstated()) {

				return gsCore.getMasterLanguageString((String) getDomain_Lookup().GetValueFromKey((String) p));

			} else {
				switch (getDomain_InfoKind()) {
				case Money_0_Dec:
				case Money_1_Dec:
				case Money_2_Dec:
				case Money_3_Dec:
				case Numeric_0_Dec:
				case Numeric_1_Dec:
				case Numeric_2_Dec:
				case Numeric_3_Dec:
				case Numeric_Custom:
				case Percent_0_Dec:
				case Percent_1_Dec:
				case Percent_2_Dec:
				case Percent_3_Dec:
				case Percent_4_Dec:
					// The lookup result must be a Float here or the cast throws
					// ClassCastException. A missing key becomes 0, so a key X absent from the list
					// resolves to 0.0f rather than null.
					Float r = (Float) domain_Lookup
							.GetValueFromKey((String) p);
					if (r == null)
						r = 0f;

					return r;
				default:
					return getDomain_Lookup().GetValueFromKey((String) p);
				}
			}
		case LookupStatic:
			if (getMustBeTranstated()) {
				// Only a master domain converts on each call. A non-master copy made with
				// mustBeTranstated set already stored converted values when it was built, so it
				// returns them as stored.
				if (isMaster)
					return gsCore.getMasterLanguageString((String) domain_Lookup
							.GetValueFromKey((String) p));
				else
					return domain_Lookup.GetValueFromKey((String) p);
			} else {
				// no transladable
				return domain_Lookup.GetValueFromKey((String) p);
			}

		}

		// no lookup
		return null;
	}

	// Events
	public ArrayList<OnDataDomainDropBindingListener> onDataDomainDropBindingListener = new ArrayList<OnDataDomainDropBindingListener>();

	/**
	 * The list allows the same listener twice, in which case it is called twice per event; remove
	 * drops only the first occurrence.
	 */
	public void addOnDataDomainDropBindingListener(
			OnDataDomainDropBindingListener listener) {
		onDataDomainDropBindingListener.add(listener);
	}

	public void removeOnDataDomainDropBindingListener(
			OnDataDomainDropBindingListener listener) {
		onDataDomainDropBindingListener.remove(listener);
	}

	public ArrayList<OnDataDomainRefreshDataListener> onDataDomainRefreshDataListener = new ArrayList<OnDataDomainRefreshDataListener>();

	public void addOnDataDomainRefreshDataListener(
			OnDataDomainRefreshDataListener listener) {
		onDataDomainRefreshDataListener.add(listener);
	}

	public void removeOnDataDomainRefreshDataListener(
			OnDataDomainRefreshDataListener listener) {
		onDataDomainRefreshDataListener.remove(listener);
	}

	// End Events

	// Methods
	public void RefreshData() {
		// Only LookupData domains notify; for any other kind these listeners are never called.
		if (getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
			for (OnDataDomainRefreshDataListener delegate : onDataDomainRefreshDataListener) {
				delegate.onDomainRefreshData(this);
			}
		}
	}

	public void Destroy() {
		// Like RefreshData, drop-binding listeners hear only from LookupData domains, and the
		// listener list is left intact afterwards.
		if (getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
			for (OnDataDomainDropBindingListener delegate : onDataDomainDropBindingListener) {
				delegate.onDomainDropBinding(this);
			}
		}
	}
	// End Methods

}
