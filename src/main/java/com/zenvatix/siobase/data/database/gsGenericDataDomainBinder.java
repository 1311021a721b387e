/*
 * Registers the data layer's handlers for data-domain lifecycle events. On create, a lookup-kind
 * domain gets a gsGenericDataSource built from its lookup settings. That source is opened and
 * stored on the lookup, along with its cursor and the find and rows callbacks. On drop, the stored
 * source is closed, destroyed and cleared; on refresh, its cursor is refreshed. Initialize clears
 * each listener list before adding to it, so calling it again replaces the handlers rather than
 * stacking them. Drop and refresh act only on a lookup whose stored source is non-null, so they
 * have nothing to do until create has run.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainLookUp;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;

public class gsGenericDataDomainBinder {
	
	public static void Initialize(){
		gsDataDomainWrapper.clearOnDomainCreateBindinglistener();
		gsDataDomainWrapper.addOnDomainCreateBindingListener(new gsDataDomainWrapper.OnDomainCreateBindingListener() {
			@Override
			public void onDomainCreateBinding(gsDataDomain DataDomain) {
				gsGenericDataDomainBinder.gsDataDomainWrapper_OnDomainCreateBinding(DataDomain);
			}
		});
		
		gsDataDomainWrapper.clearOnDomainDropBindinglistener();
		gsDataDomainWrapper.addOnDomainDropBindingListener(new gsDataDomainWrapper.OnDomainDropBindingListener() {
			@Override
			public void onDomainDropBinding(gsDataDomain DataDomain) {
				// Only lookup-kind domains own a source, and the null checks make dropping a
				// domain with no lookup or no stored source a no-op. Clearing the reference
				// afterwards means a second drop finds null and does not close the source twice.
				if (DataDomain.getDomain_Kind() == pEnum.DataDomainKind.LookupData)
					if (DataDomain.getDomain_Lookup()!=null)
						if (DataDomain.getDomain_Lookup().getLookBBDD()!=null) {
							((gsGenericDataSource)DataDomain.getDomain_Lookup().getLookBBDD()).CloseDataConnection();
							((gsGenericDataSource)DataDomain.getDomain_Lookup().getLookBBDD()).Destroy();
							DataDomain.getDomain_Lookup().setLookBBDD(null);
						}
			}
		});
		
		gsDataDomainWrapper.clearOnDomainRefreshDataListener();
		gsDataDomainWrapper.addOnDomainRefreshDataListener(new gsDataDomainWrapper.OnDomainRefreshDataListener() {
			@Override
			public void onDomainRefreshData(gsDataDomain DataDomain) {
				// Refresh uses the same guards as drop, so it is skipped when the source was never
				// created or has already been cleared.
				if (DataDomain.getDomain_Kind() == pEnum.DataDomainKind.LookupData)
					if (DataDomain.getDomain_Lookup()!=null)
						if (DataDomain.getDomain_Lookup().getLookBBDD()!=null) {
							((gsGenericDataSource)DataDomain.getDomain_Lookup().getLookBBDD()).RefreshCursor();
						}
			}
		});
	}

	static void gsDataDomainWrapper_OnDomainCreateBinding(
			final gsDataDomain DataDomain) {
		if (DataDomain.getDomain_Kind() == pEnum.DataDomainKind.LookupData){
			//LOOKUP DATA
			final gsGenericDataSource datasource =new gsGenericDataSource(null);
			datasource.setId(DataDomain.getDomain_Lookup().getLookupName());
			datasource.setConnectionId(DataDomain.getDomain_Lookup().getDataConnection());
			datasource.setQuery(DataDomain.getDomain_Lookup().getDataQuery());
			datasource.setIsSubscripted(DataDomain.getDomain_IsSubscripted());
			datasource.setBBDDKeys(DataDomain.getDomain_Lookup().getLookupSQLKeys());
			DataDomain.getDomain_Lookup().setLookBBDD(datasource);
			datasource.ActivateDataConnection();
			// The lookup's source and abstract binding are both set to the shared source's cursor
			// as it is when the domain is created.
			DataDomain.getDomain_Lookup().setLookSOURCE(datasource.GetCursor());
			DataDomain.getDomain_Lookup().setLookABSTRACTBINDING(datasource.GetCursor());
			DataDomain.getDomain_Lookup().setOnDataDomainLookUpDataSourceFindListener(new gsDataDomainLookUp.OnDataDomainLookUpDataSourceFindListener() {
				@Override
				public Object onDataSourceFind(Object data, String keyField,String desiredField) {
					// Without the "%%" placeholder, a short-lived second source runs the query
					// unchanged and reads one record by key. With the placeholder, a key filter is
					// spliced into the query text.
					if (!DataDomain.getDomain_Lookup().getDataQuery().contains("%%")){
						//FAST
						gsGenericDataSource bbdd = new gsGenericDataSource(null);
						bbdd.setConnectionId(DataDomain.getDomain_Lookup().getDataConnection());
						bbdd.setQuery(DataDomain.getDomain_Lookup().getDataQuery());
						bbdd.ActivateDataConnection();
						// A null data value returns the cursor of the whole query rather than a
						// single field value.
						if (data == null) {
							return bbdd.GetCursor();
						}

						ContentValues cv;
						try {
						// With a key field, the record is filtered by "keyField=?" with data as
						// the argument, so data must be a String or the cast throws. Without a key
						// field, getRecord is given no filter.
						if (pBasics.isNotNullAndEmpty(keyField)) {
							cv = bbdd.getRecord(gsGenericDataSource.getTableName(DataDomain.getDomain_Lookup().getDataQuery()),keyField+"=?",new String[]{(String)data});
						}else{
							cv = bbdd.getRecord(gsGenericDataSource.getTableName(DataDomain.getDomain_Lookup().getDataQuery()),null,null);
						}
						} finally {
						bbdd.CloseDataConnection();
						bbdd.Destroy();
						}
						if (cv != null) {
							return cv.get(desiredField);
						}else{
							return null;
						}
					}else{
						//SLOW
						//Replace the %% placeholder with a filter on the key field (quotes escaped)
						String NewSQL=DataDomain.getDomain_Lookup().getDataQuery().replace("%%", " AND " +keyField + " ='"+String.valueOf((String)data).replace("'", "''")+"' ");
						gsGenericDataSource bbdd = new gsGenericDataSource(null);
						bbdd.setConnectionId(DataDomain.getDomain_Lookup().getDataConnection());
						bbdd.setQuery(NewSQL);
						bbdd.ActivateDataConnection();
						// Only the first row is read, so when several rows match the key, the
						// first one's field is returned.
						bbdd.GetCursor().moveToFirst();
			    		ContentValues cv = pBasics.getRecord(bbdd.GetCursor().getCursor());
						bbdd.CloseDataConnection();
						bbdd.Destroy();
						if (cv != null) {
							return cv.get(desiredField);
						}else{
							return null;
						}
					}
				}
			});
			// Rows come from the shared source built at create time, not from a new query, and
			// GetCursor is asked again on each call.
			DataDomain.getDomain_Lookup().setOnDataDomainLookUpDataSourceRowsListener(new gsDataDomainLookUp.OnDataDomainLookUpDataSourceRowsListener() {
				@Override
				public Object onDataSourceRows() {
					return datasource.GetCursor();
				}
			});
		}
		// AttachBinding is called for every domain kind, after the lookup listeners have been set.
		DataDomain.getDomain_Lookup().AttachBinding();
	}
}
