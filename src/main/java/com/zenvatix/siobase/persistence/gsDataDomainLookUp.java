/*
 * Holds how a domain turns keys into display values, in one of two ways chosen by lookupKind. A
 * List kind searches an in-memory list of key, value and status entries. A BBDD kind delegates to
 * a find listener, giving it the key plus the key and display column names. GetRows makes the same
 * choice, returning the list or asking a rows listener. AttachBinding points lookupSourceList at
 * the matching source, and GenericTableChange tells registered listeners when the table named here
 * changes.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class gsDataDomainLookUp {

	/**
	 * Each lookup keeps at most one find listener and one rows listener, and each setter replaces
	 * the one before.
	 */
	public interface OnDataDomainLookUpDataSourceFindListener {
		Object onDataSourceFind(Object LookAdapterGET,
				String LookAdapterKEYGET, String LookAdapterTEXTGET);
	}

	public interface OnDataDomainLookUpDataSourceRowsListener {
		Object onDataSourceRows();
	}

	// LOOKUP
	private String lookupSourceDisplay; // Nombre de la columna a visualizar
										// (enlace al descodificador)
	private String lookupSourceKey; // Nombre de la columna a usar (enlace al
									// descodificador)
	private Object lookupSourceList; // Source de la lista de datos a visualizar
										// (enlace al descodificador)
	private String lookupName;

	private com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum lookupKind;

	public String getLookupSourceDisplay() {
		return lookupSourceDisplay;
	}

	public void setLookupSourceDisplay(String lookupSourceDisplay) {
		this.lookupSourceDisplay = lookupSourceDisplay;
	}

	public String getLookupSourceKey() {
		return lookupSourceKey;
	}

	public void setLookupSourceKey(String lookupSourceKey) {
		this.lookupSourceKey = lookupSourceKey;
	}

	public Object getLookupSourceList() {
		return lookupSourceList;
	}

	public void setLookupSourceList(Object lookupSourceList) {
		this.lookupSourceList = lookupSourceList;
	}

	public String getLookupName() {
		return lookupName;
	}

	public void setLookupName(String lookupName) {
		this.lookupName = lookupName;
	}

	public com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum getLookupKind() {
		return lookupKind;
	}

	public void setLookupKind(
			com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum lookupKind) {
		this.lookupKind = lookupKind;
	}

	/**
	 * CreateValue appends entries in insertion order, and every search scans from the front, so
	 * with duplicate keys or statuses the first entry wins.
	 */
	private ArrayList<gsDataDomainLookUpValue> lookupList = new ArrayList<gsDataDomainLookUpValue>();

	public ArrayList<gsDataDomainLookUpValue> getLookupList() {
		return lookupList;
	}

	public void setLookupList(ArrayList<gsDataDomainLookUpValue> lookupList) {
		this.lookupList = lookupList;
	}

	private Object lookBBDD;

	public Object getLookBBDD() {

		return lookBBDD;
	}

	public void setLookBBDD(Object lookBBDD) {
		this.lookBBDD = lookBBDD;
	}
	
	private Object lookSOURCE;

	
	public Object getLookSOURCE() {

		return lookSOURCE;
	}

	public void setLookSOURCE(Object lookSOURCE) {
		this.lookSOURCE = lookSOURCE;
	}

	
	
	
	private Object lookABSTRACTBINDING;

	public Object getLookABSTRACTBINDING() {
		return lookABSTRACTBINDING;
	}

	public void setLookABSTRACTBINDING(Object lookABSTRACTBINDING)
	{
		this.lookABSTRACTBINDING = lookABSTRACTBINDING;
	}
	
	// data source para lookup de BBDD
	private String dataQuery;

	public String getDataQuery() {
		return dataQuery;
	}

	public void setDataQuery(String dataQuery) {
		this.dataQuery = dataQuery;
	}

	private String dataConnection;

	public String getDataConnection() {
		return dataConnection;
	}

	public void setDataConnection(String dataConnection) {
		this.dataConnection = dataConnection;
	}

	
	// nombre de la tabla asociada al lookup; cuando esta tabla
	// cambia se avisa a los listeners para que recarguen su info
	private String tableName;
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	// agrupamos las claves de campo de este domain
	private ArrayList<String> lookupSQLKeys = null;

	/**
	 * The constructor replaces the null initial value with an empty list. AddFieldKey and the
	 * domain copy constructor append to whatever list this holds, so passing null to the setter
	 * makes them throw NullPointerException.
	 */
	public ArrayList<String> getLookupSQLKeys() {
		return lookupSQLKeys;
	}

	public void setLookupSQLKeys(ArrayList<String> lookupSQLKeys) {
		this.lookupSQLKeys = lookupSQLKeys;
	}

	/**
	 * Adds an entry with status None; use the three-argument form to give an entry another status.
	 */
	public void CreateValue(String Key, String Value) {
		gsDataDomainLookUpValue lookValue = new gsDataDomainLookUpValue();
		lookValue.setKey(Key);
		lookValue.setValue(Value);
		lookValue.setStat(pEnum.gsDataDomainLookUpValueStatEnum.None);
		lookupList.add(lookValue);
	}

	public void AddFieldKey(String fieldKey) {

		lookupSQLKeys.add(fieldKey);

	}

	public void CreateValue(String Key, String Value,
			com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum Stat) {
		gsDataDomainLookUpValue lookValue = new gsDataDomainLookUpValue();
		lookValue.setKey(Key);
		lookValue.setValue(Value);
		lookValue.setStat(Stat);
		lookupList.add(lookValue);
	}

	/**
	 * Returns the key of the first entry whose status equals Stat, or an empty string when none
	 * matches. Every stored entry needs a non-null status, or the comparison throws.
	 */
	public String GetStatusKey(
			com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum Stat) {
		for (gsDataDomainLookUpValue i : getLookupList()) {
			if (i.getStat().equals(Stat))
				return i.getKey();
		}
		return "";
	}

	/**
	 * Same search as GetStatusKey, returning the value of the first matching entry instead of its
	 * key.
	 */
	public String GetStatusValue(
			com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum Stat) {
		for (gsDataDomainLookUpValue i : getLookupList()) {
			if (i.getStat().equals(Stat))
				return i.getValue();
		}
		return "";
	}

	public gsDataDomainLookUp() {
		lookupSQLKeys = new ArrayList<String>();

	}

	
	

	/**
	 * lookupKind must be set first, since switching on null throws NullPointerException. For List
	 * the source becomes the live entry list, so later CreateValue calls show through it; for BBDD
	 * it becomes lookSOURCE; other kinds leave it unchanged.
	 */
	public void AttachBinding() {
		switch (lookupKind) {
		case List:
			lookupSourceList = getLookupList();
			break;
		case BBDD:
			lookupSourceList = getLookSOURCE();
			break;
		default:
			break;
		}

	}

	/**
	 * With a List kind, each stored key is compared using equals. For example, entries (A, Alpha)
	 * and (B, Beta) give Beta for key B and null for key C. Kinds other than BBDD and List give
	 * null.
	 */
	public Object GetValueFromKey(String Key) {

		switch (getLookupKind()) {
		// With no find listener set, DataSourceFind returns null, so a BBDD lookup then resolves
		// every key to null.
		case BBDD:
			// lookup de datos a traves del listener
			return DataSourceFind(Key, getLookupSourceKey(),
					getLookupSourceDisplay());

		case List:
			for (gsDataDomainLookUpValue i : getLookupList()) {
				if (i.getKey().equals(Key)) {
					return i.getValue();
				}
			}

			return null;

		}
		return null;
	}

	/**
	 * Mirrors GetValueFromKey: BBDD rows come from the rows listener (null if none is set), List
	 * rows are the live entry list, and other kinds give null.
	 */
	public Object GetRows()
	{
		switch (getLookupKind()) {
		case BBDD:
			// lookup de datos a traves del listener
			return DataSourceRows();

		case List:
			return getLookupList();

		}
		return null;
	}
	
	public OnDataDomainLookUpDataSourceFindListener onDataDomainLookUpDataSourceFindListener;

	public void setOnDataDomainLookUpDataSourceFindListener(
			OnDataDomainLookUpDataSourceFindListener listener) {
		this.onDataDomainLookUpDataSourceFindListener = listener;
	}

	protected Object DataSourceFind(Object LookAdapterGET,
			String LookAdapterKEYGET, String LookAdapterTEXTGET) {

		if (onDataDomainLookUpDataSourceFindListener != null) {
			return onDataDomainLookUpDataSourceFindListener.onDataSourceFind(
					LookAdapterGET, LookAdapterKEYGET, LookAdapterTEXTGET);
		}

		return null;

	}

	public OnDataDomainLookUpDataSourceRowsListener onDataDomainLookUpDataSourceRowsListener;

	public void setOnDataDomainLookUpDataSourceRowsListener(
			OnDataDomainLookUpDataSourceRowsListener listener) {
		this.onDataDomainLookUpDataSourceRowsListener = listener;
	}

	protected Object DataSourceRows() {


		if (onDataDomainLookUpDataSourceRowsListener != null) {
			return onDataDomainLookUpDataSourceRowsListener
					.onDataSourceRows();
		}

		return null;

	}

	
	// Events
	public interface OnDataDomainLookUpGenericTableChangeListener {
		void onCurrentTableChange(gsDataDomainLookUp Domain, String TableName);
	}

	public ArrayList<OnDataDomainLookUpGenericTableChangeListener> onDataDomainLookUpGenericTableChangeListener = new ArrayList<OnDataDomainLookUpGenericTableChangeListener>();

	public void addOnDataDomainLookUpGenericTableChangeListener(
			OnDataDomainLookUpGenericTableChangeListener listener) {
		onDataDomainLookUpGenericTableChangeListener.add(listener);
	}

	public void removeOnDataDomainLookUpGenericTableChangeListener(
			OnDataDomainLookUpGenericTableChangeListener listener) {
		onDataDomainLookUpGenericTableChangeListener.remove(listener);
	}

	/**
	 * Notifies listeners only when TableName equals the stored table name and both are non-empty.
	 * TableName itself must not be null, since equals is called on it first. For example, with
	 * tableName items, a call with items notifies every listener and a call with orders notifies
	 * none.
	 */
	public void GenericTableChange(Object Sender, String TableName) {
		if (TableName.equals(tableName))
			if (!TableName.equals("") && !tableName.equals("") && tableName != null)

				// notificamos al objeto
				for (OnDataDomainLookUpGenericTableChangeListener delegate : onDataDomainLookUpGenericTableChangeListener) {
					delegate.onCurrentTableChange(this, TableName);
				}
	}

	// End Events

}
