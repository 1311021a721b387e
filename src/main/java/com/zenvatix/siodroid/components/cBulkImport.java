/*
 * Runs an import from a file on a background thread, then refreshes local data and settings on the
 * UI thread. doInBackground passes the path and size to cCreateStruct.LoadDemo, and its boolean
 * result goes to onPostExecute. On success, onPostExecute deletes the stored images, refills
 * medios and familias, clears the config store, replicates the region to the provider, fills in
 * grid and image settings, and creates the default devices. The registered OnTaskCompleted, if
 * any, is then told the outcome. When the import fails, only the listener is called.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.database.cCreateStruct;
import com.zenvatix.siodroid.database.cDefaultDevices;
import com.zenvatix.siodroid.database.cPersistMedios;

public class cBulkImport extends AsyncTask<cBulkImport.cBulkImportParams, String, Boolean> {

	public Context theContext;
	/**
	 * The listener is read in onPostExecute, so it must be set before the task finishes; if it is
	 * still null, nothing is notified.
	 */
	public OnTaskCompleted onTaskCompleted=null;

	public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
		this.onTaskCompleted = onTaskCompleted;
	}

	@Override
	protected Boolean doInBackground(cBulkImportParams... params) {
		boolean isImported=false;
		// Only the first parameter is used; a null entry skips the load and the task reports
		// false.
		cBulkImportParams param = params[0];

		if (param!= null)
			isImported = cCreateStruct.LoadDemo(param.FilePath, param.FileSize);

		return isImported;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (result==true){
			pImageDir.DeleteAllImages();
			cPersistMedios.Fill();
			cPersistFamilias.Fill();

			// The config store is cleared before the region replication and the grid checks, so
			// those reads come after the reset.
			gsConfigData.Clear();

			//Replicamos la región de la base de datos al proveedor
			cCommon.ReplicateRegionFromDBToProvider ();

			// Rows and columns are written only when the stored value is null or empty, with
			// defaults from cSecuence; a value that is already set is kept.
			if(!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSROWS"))) gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSROWS", String.valueOf(cSecuence.getDefaultRows()));
			if(!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSCOLUMNS"))) gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSCOLUMNS", String.valueOf(cSecuence.getDefaultCols()));
			gsConfigData.SetConfig("CAJA", "SHOWPRODUCTIMAGES", "S");

			// Configure product images on ticket by device
			switch (pCompliant.getDeviceIdentifier()){
				case Calsato_EcoPlus:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
				case Calsato_EcoPlus_A9:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
				case Calsato_Dynamic_A9_10inch:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
				case Calsato_Dynamic_A9_15inch:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
				case CalsaTo_EcoPlus_8Core:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
				default:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
			}

			// Default devices are created after all config writes and before the listener is told
			// of success.
			cDefaultDevices.createDefaultDevices();

			if (this.onTaskCompleted != null)
				this.onTaskCompleted.TaskCompleted(true);
		}else {
			if (this.onTaskCompleted != null)
				this.onTaskCompleted.TaskCompleted(false);
		}
	}

	/**
	 * Carries the import arguments that doInBackground hands unchanged to LoadDemo.
	 */
	public static  class cBulkImportParams{
		public String FilePath;
		public Integer FileSize;
	}

	public interface OnTaskCompleted {
		void TaskCompleted(Boolean result);
	}

}
