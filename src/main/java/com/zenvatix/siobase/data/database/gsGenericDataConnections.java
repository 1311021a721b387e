/*
 * Static registry of gsGenericDataConnection objects keyed by DatabaseName. AddConnection creates
 * and appends an unopened connection, while RemoveConnection and GetDataConnectionById search by
 * name. Add and remove create the list on demand, but GetDataConnectionById needs
 * InitializeConnections or AddConnection to have run first.
 */
package com.zenvatix.siobase.data.database;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;
import java.util.List;

public class gsGenericDataConnections {
	public static List<gsGenericDataConnection> DataConnections;
	
	public static void InitializeConnections(){
		DataConnections = new ArrayList<gsGenericDataConnection>();
	}
	
	/**
	 * Adopts the caller's list by reference, so later changes through either reference affect
	 * both; null falls back to a new empty list.
	 */
	public static void InitializeConnections(ArrayList<gsGenericDataConnection> pDataConnections){
		if (pDataConnections != null)
			DataConnections = pDataConnections;
		else
			InitializeConnections();
	}

	/**
	 * Duplicate names are not rejected: GetDataConnectionById then returns the first match, while
	 * RemoveConnection removes the last one.
	 */
	public static void AddConnection(String pName, String pFile){
		if(DataConnections == null)
			InitializeConnections();
		
		gsGenericDataConnection vNewConnection = new gsGenericDataConnection();
		vNewConnection.DatabaseName = pName;
		vNewConnection.DatabaseFile = pFile;
		
		DataConnections.add(vNewConnection);
	}
	
	
	public static void RemoveConnection(String pName){
		if(DataConnections == null)
			InitializeConnections();

		gsGenericDataConnection sConnection = null;
		for (gsGenericDataConnection vItem : DataConnections) {
			if (pBasics.isEquals(vItem.DatabaseName, pName)){
				sConnection = vItem;
			}
		}
		if (sConnection != null)
			DataConnections.remove(sConnection);
	}

	public static gsGenericDataConnection GetDataConnectionById(String pId){
		for (gsGenericDataConnection vDataConnection: DataConnections) {
			if (pBasics.isEquals(vDataConnection.DatabaseName, pId))
				return vDataConnection;
		}
		return null;
	}
}
