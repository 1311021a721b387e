/*
 * Lets the user back up the app's SQLite databases into a dated folder under a chosen directory,
 * and restore them from such a folder. Each button asks for confirmation and then opens a
 * directory selector. The selector starts at the last path stored in the "backup" shared
 * preferences, and the new choice is saved back there. Backup runs cCallBackupFiles, which copies
 * the database file of every data connection except local, internal and dummy. Restore runs
 * cCallGetFiles to list backup folders, then cCallRestoreFiles, which closes all connections,
 * copies the chosen folder over the live databases and deletes databases the folder lacks. Each
 * task shows a ProgressDialog and hands an integer code to a callback on the UI thread, which
 * shows the outcome and, after a successful restore, restarts the app.
 */
package com.zenvatix.siodroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioFileSelector;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class pBackupRestoreSDCARD extends cSiodroidActivity {
	
	/*******************************************************/
	gsActionBar ABAR = null;	
	LinearLayout btCopia, btRestaura;
	private Context context;
	/**
	 * Allowed operations, decoded from the PERMISOS intent extra in onCreate; SetScreenView
	 * enables each button only when this value permits it.
	 */
	pEnum.BackupRestoreOperations PERM_OP;
	/**
	 * False in demo builds; SetScreenView and ActivateActions combine it with the permission to
	 * decide whether restore can be clicked.
	 */
	private boolean RESTORE_ENABLED;
	protected sioFileSelector sFS = null;
    
	/*******************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState){
        TAG = "pBackupRestoreSDCARD";
        Log.d(TAG, "Activity State: onCreate()");
		// Set before anything else, because SetScreenView, the dialogs and the background tasks
		// all read this field.
		context = this;
		super.onCreate(savedInstanceState);
		// When the intent has no PERMISOS extra, index 2 of BackupRestoreOperations is used.
		this.PERM_OP = pEnum.BackupRestoreOperations.getByIndex(getIntent().getIntExtra("PERMISOS", 2));
        sHelpCaption = "BACKUP_CAPTION";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);
		
		SetTitle(R.string.Copia_de_Seguridad);
		
		//Set graphic method (view)
		SetScreenView();	
		
		//Set the ActionsBar
		SetActionBar();
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole layout for the new orientation, which also recreates the button
		// listeners and the action bar through SetLoginActions.
		SetScreenView();	
	};
	
	/*******************************************************/
    private void SetScreenView(){
		setContentView(R.layout.backuprestoresdcard);
		
		WindowManager wm = (WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		
		int orientation = getResources().getConfiguration().orientation;
		RelativeLayout mainlayout = (RelativeLayout) findViewById(R.layout.backuprestoresdcard);
		
		//Set Background
		mainlayout.setBackgroundColor(0xFF000080);
		
		// Portrait and square orientations take the drawable named background_main_landscape;
		// every other orientation takes background_main.
		if ((orientation == Configuration.ORIENTATION_PORTRAIT) || (orientation == Configuration.ORIENTATION_SQUARE)) {
			mainlayout.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));
		}else {
			mainlayout.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));
		}
		
		LinearLayout llcabe = (LinearLayout)findViewById(R.id.backup_cabecera);
		
		//Set caption and date.
		MountCabecera(context, llcabe);
		
        // Demo mode blocks restore even when the permission would allow it.
        if (cMain.currentPragma.ONLYDEMO) this.RESTORE_ENABLED = false;
        else this.RESTORE_ENABLED = true;
        
		btCopia = (LinearLayout) findViewById(R.id.ll_backup);
		// Backup is clickable for Backup or BackupAndRestore; a disabled button is also dimmed to
		// 30% opacity so the state is visible.
		if ((PERM_OP == pEnum.BackupRestoreOperations.Backup) || (PERM_OP == pEnum.BackupRestoreOperations.BackupAndRestore)) {
			btCopia.setEnabled(true);
			btCopia.setAlpha(1.0f);
		}else {
			btCopia.setEnabled(false);
			btCopia.setAlpha(.3f);
		}
		
		btRestaura = (LinearLayout) findViewById(R.id.ll_restore);
		// Restore needs both a permission that includes it and RESTORE_ENABLED; otherwise it is
		// disabled and dimmed.
		if ((PERM_OP == pEnum.BackupRestoreOperations.Restore) || (PERM_OP == pEnum.BackupRestoreOperations.BackupAndRestore)) {
			btRestaura.setEnabled(this.RESTORE_ENABLED);
			if (this.RESTORE_ENABLED) btRestaura.setAlpha(1.0f);
			else btRestaura.setAlpha(.3f);
		}else {
			btRestaura.setEnabled(false);
			btRestaura.setAlpha(.3f);
		}
		
		int id = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_white", "");
		
		btCopia.setBackgroundResource(id);
		btRestaura.setBackgroundResource(id);

		// setElevation only exists from Lollipop onward, so older devices keep flat buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			btCopia.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
			btRestaura.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
		}
		
		boolean is8inch = pBasics.isPlus8Inch();
		boolean is6inch = pBasics.isPlus6Inch();

		// Screens under 6 inches cap the two images at 72dp and 6 to 8 inch screens at 110dp; 8
		// inch and larger screens leave the height from the layout untouched.
		if (!(is8inch)) {
			if (!is6inch) {
				((ImageView)findViewById(R.id.img_sdcard_import)).setMaxHeight(pBasics.DPtoPixels(72));
				((ImageView)findViewById(R.id.img_sdcard_export)).setMaxHeight(pBasics.DPtoPixels(72));
			}else {
				((ImageView)findViewById(R.id.img_sdcard_import)).setMaxHeight(pBasics.DPtoPixels(110));
				((ImageView)findViewById(R.id.img_sdcard_export)).setMaxHeight(pBasics.DPtoPixels(110));				
			}
		}
		
		btCopia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOptionBackupClick();
			}
		});
		
		btRestaura.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOptionRestoreClick();
			}
		});		

		// Runs on every layout rebuild, so the action bar is recreated after each configuration
		// change.
		SetLoginActions();

	}

    //******************************************************************
    public void SetLoginActions(){

		// A new action bar is built each time and attached to the inherited layoutActionsPDA
		// container with its single Continuar action.
		this.ABAR = new gsActionBar(context);
		this.ABAR.ActivityMenu = this.ActivityMenu;
		this.ABAR.setParentView(layoutActionsPDA);
		this.ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		//---------------------------------------------------------------
		this.ABAR.AddAction(this.CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
		//---------------------------------------------------------------
		this.ABAR.CreateVisualComponent();
		this.ABAR.Show();
	}

	//---------------------- ActionBar management --------------------
	@Override
	protected void DoAction(gsAction action){
		// The action code is compared case-insensitively, so the "Continuar" action created above
		// matches and closes the activity.
		if (action.getCodigo().equalsIgnoreCase("continuar")) {
			this.finish();
		}
	}

	/**
	 * Enables the backup button and sets restore from RESTORE_ENABLED; the alpha values set in
	 * SetScreenView are left unchanged.
	 */
	private void ActivateActions(){
		btCopia.setEnabled(true);
		btRestaura.setEnabled(RESTORE_ENABLED);
	}

	public void onOptionBackupClick() {
    	pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAHACERCOPIASEGURIDAD),this.context);
		// Continues only when the confirmation returns true; the selector starts at the last
		// stored path, or an empty one on first use.
		if (q.Run()) {
			String path = cMain.context.getSharedPreferences("backup", Context.MODE_PRIVATE).getString("path", "");
			((cSiodroidActivity)this.context).LaunchFileSelectorDirectory("", pEnum.sioFileSelectorKind.SelectDirectory, path, new FileSelectorListener() {
				@Override
				public void FileSelected(int result, String fullfilepath, String pathfn, String shortfn) {
					ActivityBackExecuteBackup(result, fullfilepath, pathfn, shortfn);
				}			
			});
        }			
	}

	/**
	 * Cancelling the selector gives a result other than RESULT_OK, so neither the stored path nor
	 * any file is touched.
	 */
	private void ActivityBackExecuteBackup(int resultCode, String fullfilename, String path, String shortfn) {
		if (resultCode == RESULT_OK) {
			SharedPreferences.Editor editor = cMain.context.getSharedPreferences("backup", Context.MODE_PRIVATE).edit();
			// The chosen directory is stored before the backup starts, so the next backup or
			// restore opens at the same place even if this backup fails.
			editor.putString("path", fullfilename);
			editor.commit();
			uploadFile(fullfilename);	
		}
	}
	
	public void onOptionRestoreClick() {
    	pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEARECUPERARCOPIASEGURIDAD), this.context);						
		if (q.Run()) {
			String path = cMain.context.getSharedPreferences("backup", Context.MODE_PRIVATE).getString("path", "");
			((cSiodroidActivity)this.context).LaunchFileSelectorDirectory("", pEnum.sioFileSelectorKind.SelectDirectory, path, new FileSelectorListener() {
				@Override
				public void FileSelected(int result, String fullfilepath, String pathfn, String shortfn) {
					ActivityBackExecuteRestore(result, fullfilepath, pathfn, shortfn);
				}			
			});
        }			
	}
	
	/**
	 * Mirrors the backup path: only RESULT_OK stores the directory and lists the backup folders
	 * inside it.
	 */
	private void ActivityBackExecuteRestore(int resultCode, String fullfilename, String path, String shortfn) {
		if (resultCode == RESULT_OK) {
			SharedPreferences.Editor editor = cMain.context.getSharedPreferences("backup", Context.MODE_PRIVATE).edit();
			editor.putString("path", fullfilename);
			editor.commit();
			listBackups(fullfilename);			
		}

	}

	/**********************************************
	 * 		START OF BACKUP FILES FROM SD CARD
	 */
	public class cCallBackupFiles extends AsyncTask<cCallBackupFilesInfo, String, Integer> {

		/**
		 * Created in onPreExecute and cancelled in onPostExecute, both on the UI thread;
		 * theContext must be set before execute, because the dialog is built from it.
		 */
		private ProgressDialog dialog;
		public Context theContext;
		/**
		 * Optional; when null, the result code is computed but nobody is told.
		 */
		public OnTaskCompleted onTaskCompleted = null;

		public void setOnTaskCompleted(OnTaskCompleted listener){
			onTaskCompleted=listener;
		}

		@Override
		protected void onPreExecute() {
			this.dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RESPALDANDO), "", true);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			if (this.dialog!=null){
				// Every publishProgress call sends exactly one message, so only the first element
				// is read.
				this.dialog.setMessage(progress[0]);
			}
		}

		@Override
		protected Integer doInBackground(cCallBackupFilesInfo... parametros) {
			// Only the first info object is read; uploadFile always passes exactly one.
			boolean onSDCARD = parametros[0].onSDCARD;
			String path = parametros[0].path;
			String nombreCaja;
			try {
				// A config read that throws ends the task with -1 before any folder is created; an
				// empty value becomes "01".
				nombreCaja = gsConfigData.GetConfig("CAJA", "CAJA");
				if (!pBasics.isNotNullAndEmpty(nombreCaja)) nombreCaja = "01";
			}catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

			// Till number as two digits, "01" when it is not numeric
			String numeroCaja = "01";
			// Formats the till as two digits, so "7" gives "07". A non-numeric name leaves "01".
			// Three or more digits, such as "123", give a longer folder name, which the
			// 22-character check in listBackups then skips.
			try {
				int numcaja = Integer.parseInt(nombreCaja);
				numeroCaja = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols).format(numcaja);
			}catch (Exception e) {
			}

			try {
				String p = path;
				// The base path is joined with no separator, so the folder lands inside the chosen
				// directory only when path ends with one. The name is "backup", the two-digit till
				// and a field made from the current date.
				p += "backup" + numeroCaja + pBasics.getFieldFromDate(new Date());
				File mydir = new File(p);
				// The mkdirs result is not checked; a folder that could not be created surfaces as
				// an exception from FileOutputStream, which turns into -1.
				mydir.mkdirs();
				
				for (gsGenericDataConnection dc : gsGenericDataConnections.DataConnections) {

					// These three connection names are never copied.
					if (!dc.DatabaseName.equals("local") && !dc.DatabaseName.equals("internal") && !dc.DatabaseName.equals("dummy")) {
						String outFileName = cMain.context.getFilesDir().getParent();
						File outfile = new File(outFileName);
						File databasedir = new File(outfile, "databases");
						// Makes sure the app's databases directory under the data folder exists
						// before a path inside it is built.
						if (!databasedir.exists()) databasedir.mkdirs();
						String fn = cMain.context.getFilesDir().getParent() + "/databases/";

						// The storage state only matters when databases live on external storage;
						// unmounted or read-only media leave extfn empty.
						String state = Environment.getExternalStorageState();
						boolean mExternalStorageAvailable = false;
						boolean mExternalStorageWriteable = false;
						if (Environment.MEDIA_MOUNTED.equals(state)) {
						    // We can read and write the media
						    mExternalStorageAvailable = mExternalStorageWriteable = true;
						} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
						    // We can only read the media
						    mExternalStorageAvailable = true;
						    mExternalStorageWriteable = false;
						} else {
						    // Something else is wrong. It may be one of many other states, but all we need
						    //  to know is we can neither read nor write
						    mExternalStorageAvailable = mExternalStorageWriteable = false;
						}
						
						String extfn;
						// With writable external storage the app-specific external files directory
						// is used. Otherwise extfn is empty, so an SD card source becomes just the
						// bare database file name.
						if (mExternalStorageAvailable && mExternalStorageWriteable && Build.VERSION.SDK_INT >= 0) 
				        	extfn = psCommon.context.getExternalFilesDir(null).getAbsolutePath() + "/";
				        else
				        	if (mExternalStorageAvailable && mExternalStorageWriteable)
				        		extfn = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/factory.com/files/";
				        	else
				        		extfn = "";
						
						File lastPath;
						// cPreferences.SDCARD, captured in uploadFile, decides whether the live
						// database is read from external storage or from the app's databases
						// directory.
						if (onSDCARD) lastPath = new File(extfn + dc.DatabaseFile);
						else lastPath = new File(fn + dc.DatabaseFile);

					    // A missing source file throws and ends the whole backup with -1;
					    // databases copied before it stay in the backup folder.
					    InputStream myInput = new FileInputStream(lastPath);

					    // Name of the copy inside the backup folder
					    String outputFileName = (pBasics.isEquals("licenses", dc.DatabaseName) ? "licensesback.sqlite" : dc.DatabaseFile);
					    OutputStream myOutput = new FileOutputStream(p + "/" + outputFileName);
					    
						publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + dc.DatabaseName + "]");

					    // transfer byte to inputfile to outputfile
					    byte[] buffer = new byte[1024];
					    int length;
					    // read returns -1 at end of file, which ends the loop; each pass copies at
					    // most 1024 bytes.
					    while ((length = myInput.read(buffer))>0){
					        myOutput.write(buffer, 0, length);
					    }

					    //Close the streams
					    myInput.close();
					    myOutput.close();
					}
				}

	            // 0 means every eligible database was copied; the only other code is -1.
	            return 0;
			}catch (Exception e) {
				e.printStackTrace();
	            return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is closed before the callback runs, so messages shown by the callback are
			// not hidden behind it.
			this.dialog.cancel();
			if (onTaskCompleted!=null){
				onTaskCompleted.TaskCompleted(result);
			}
		}
	}

	/**
	 * Carries the destination directory and where the live databases are, fixed when the task is
	 * started.
	 */
	public class cCallBackupFilesInfo {
		String path;
		boolean onSDCARD;
	}

	private void uploadFile(String p) {
		
		// On a server license a modal warning is shown first; the backup still starts afterwards.
		if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER) {
			pMessage.ShowMessageModal(context,
					cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.BACKUP_WARNING),
					pEnum.MensajeKind.Alert);
		}

    	cCallBackupFiles taskbackup = new cCallBackupFiles();
    	taskbackup.theContext = context;
    	taskbackup.setOnTaskCompleted (new OnTaskCompleted() {
			
			@Override
			public void TaskCompleted(Integer result) {
				// Any code other than -1 counts as success and records the backup time through
				// cMain.saveLastBackupNow before the message.
				if (result != -1) {
					cMain.saveLastBackupNow();
					pMessage.ShowMessage(pBackupRestoreSDCARD.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_));		
					
				}else{
					pMessage.ShowMessage(pBackupRestoreSDCARD.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
				}
			}
		});
	
		
		cCallBackupFilesInfo p1 = new cCallBackupFilesInfo();
		// Read once here, so changing the preference while the task runs does not affect it.
		p1.onSDCARD = cPreferences.SDCARD;
		p1.path = p;

    	taskbackup.execute(p1);
	}
	/**
	 * 		END BACKUP FILES
	 *******************************************/


	/**********************************************
	 * 		START LIST FILES OF BACKUP FROM SDCARD
	 */

	public class cCallGetFiles extends AsyncTask<String, Object, Integer> {

		private ProgressDialog dialog;
	    public Context theContext;
		public OnListingCompleted onListingCompleted = null;
		/**
		 * Filled in the background and read in onPostExecute on the UI thread; cleared at the
		 * start of each run.
		 */
		ArrayList<String> backupsList = new ArrayList<String>();

		public void setOnListingCompleted(OnListingCompleted listener){
			onListingCompleted=listener;
		}

		@Override
		protected void onPreExecute() {
			this.dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.ACCEDIENDODROPBOX),cCommon.getLanguageString(R.string.LISTANDODROPBOX), true);
		}

		@Override
		protected Integer doInBackground(String... params) {

			int response = -1;

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			try {
				backupsList.clear();

				File mydirectory = new File(params[0]);
				// listFiles returns null when the path is not a readable directory; the loop then
				// throws, the catch logs it and the result stays -1 with an empty list.
				File[] filesdir = mydirectory.listFiles();

				for (File file : filesdir) {
					if (file.isDirectory()) {
						// Only subfolder names are collected; plain files in the chosen directory
						// are ignored.
						backupsList.add(file.getName());
					}
				}
				response = 0;
			}catch (Exception e) {
				Log.e("BackupToSDCARD", "Something went wrong while downloading.");
			}

			return response;
		}

		@Override
		protected void onPostExecute(Integer result) {
			this.dialog.cancel();
			if (onListingCompleted!=null){
				// The list object itself is handed over, not a copy; listBackups sorts it in
				// place.
				ArrayList<String> backups = backupsList;
				onListingCompleted.TaskCompleted(result, backups);
			}
		}
	}

	private void listBackups(final String path) {
    	cCallGetFiles taskbackup = new cCallGetFiles();
    	taskbackup.theContext = context;
    	taskbackup.setOnListingCompleted(new OnListingCompleted() {
			
			@Override
			public void TaskCompleted(Integer result, ArrayList<String> backupsList) {
				// The result code is not checked here, so a failed listing shows an empty
				// selection list.
				final ArrayList<String> theList = backupsList;
				final ArrayList<String> backups = new ArrayList<String>();
				final ArrayList<String> fbackups = new ArrayList<String>();
				
				// Descending order puts higher till numbers first and, within one till, sorts the
				// date part in descending order of its text.
				Collections.sort (theList, new SortBasedOnName());

				for(final String entry : theList) {
					try {
						if (entry.startsWith("backup")) {
							// 22 characters are "backup" (6), the two-digit till (2) and 14 for
							// the date field that getDateFromField parses.
							if (entry.length()==22) {
								String nc = entry.substring(6, 8);
								String ff = entry.substring(8);
								// An entry whose date field cannot be parsed throws here and is
								// skipped, because nothing has been added to the lists yet.
								Date d = pBasics.getDateFromField(ff);
								String caption = cCommon.getLanguageString(R.string.Caja_);
								caption += nc;					
								caption += " -> ";
								caption += pBasics.getStringFromDate(d);
								caption += " ";
								caption += pBasics.getStringFromTime(d);
								
								// Both lists grow together, so a dialog position indexes the same
								// folder in fbackups as the caption shown in items.
								fbackups.add(entry);
								backups.add(caption);
							}
						}
					}catch (Exception e) {
						
					}
					
				}
				
		        final CharSequence[] items = backups.toArray(new CharSequence[backups.size()]);
		        AlertDialog.Builder adb = new AlertDialog.Builder(pBackupRestoreSDCARD.this, R.style.DialogForPopup);
		        adb.setTitle(cCommon.getLanguageString("Seleccione ..."));
		        adb.setItems(items, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, final int item) {
		            	final String folder = fbackups.get(item);
		        		// Non-modal confirmation; the restore only starts from the callback when
		        		// the user answers OK.
		        		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEARECUPERARLACOPIADELDIA) + " " + items[item], pBackupRestoreSDCARD.this, new pQuestion.OnDialogResult() {
		        			public void onResult(Object returnData, pQuestion.DialogResult returnResult) {
		        				if (returnResult == pQuestion.DialogResult.OK) {
		        					// Joined the same way the backup folder was built, chosen path
		        					// plus folder name with no separator.
		        					downloadFile(path + folder);
		        				}
		        			}
		        		});

		            }
		        });
		        
		        AlertDialog ad = adb.create();
		        ad.show();
			   
		        
			}
		});
		
		
    	// The chosen directory is the only parameter; the selection dialog appears from the
    	// callback when listing finishes.
    	taskbackup.execute(path);		
	}

	public interface OnListingCompleted {
		public void TaskCompleted(Integer result, ArrayList<String> backupsList);
	}

	// Sorts by name in descending order, ignoring case
	public class SortBasedOnName implements Comparator<Object>
	{
	    /**
	     * The arguments are swapped so the order is descending; any element that is not a String
	     * throws ClassCastException.
	     */
	    public int compare(Object a, Object b) {
	    	return ((String)b).compareToIgnoreCase((String)a);
	    }
	}
	/**
	 * 		END LIST FILES FROM SDCARD
	 *******************************************/
	
	/**********************************************
	 * 		START RESTORE FILES OF BACKUP
	 */
	public class cCallRestoreFiles extends AsyncTask<String, String, Integer> {

		/**
		 * Same lifecycle as the backup dialog: shown in onPreExecute and cancelled in
		 * onPostExecute, so theContext must be set first.
		 */
		private ProgressDialog dialog;
	    public Context theContext;
		public OnTaskCompleted onTaskCompleted = null;
	    
		
		public void setOnTaskCompleted(OnTaskCompleted listener){
			onTaskCompleted=listener;
		}
		
		@Override
		protected void onPreExecute() {
			this.dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RECUPERANDO), "", true);
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			if (this.dialog!=null){
				this.dialog.setMessage(progress[0]);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			String p = params[0];
			int response = -1;
				
			File mydirectory = new File(p);
			File[] filesdir = mydirectory.listFiles();
			
			// -3 means the folder cannot be listed, reported like an incomplete backup.
			if (filesdir == null) return -3;
			
			// A complete backup holds exactly these nine databases
			int numficheros = 0;
			// Counts how many of the nine expected database names are present. Other files do not
			// change the count, and one missing name gives 8, which returns -3 before any
			// connection is closed.
			for (int i = 0; i < filesdir.length; i++) {
				String filename = filesdir[i].getName();
				if (pBasics.isEqualsIgnoreCase("catalog.sqlite", filename)) ++numficheros;
				if (pBasics.isEqualsIgnoreCase("devices.sqlite", filename)) ++numficheros;
				if (pBasics.isEqualsIgnoreCase("global.sqlite", filename)) ++numficheros;
				if (pBasics.isEqualsIgnoreCase("language.sqlite", filename)) ++numficheros;
				if (pBasics.isEqualsIgnoreCase("licensesback.sqlite", filename)) ++numficheros;
				if (pBasics.isEqualsIgnoreCase("regions.sqlite", filename)) ++numficheros;
				if (pBasics.isEqualsIgnoreCase("sg_tra.sqlite", filename)) ++numficheros;
				if (pBasics.isEqualsIgnoreCase("sg_v2.sqlite", filename)) ++numficheros;
				if (pBasics.isEqualsIgnoreCase("tr_log.sqlite", filename)) ++numficheros;
			}
			if (numficheros != 9) return -3;
		
			//Cerrar todas las conexiones a SQLite para dejarlas libres
			Boolean SDCARD = cPreferences.SDCARD;
			for (gsGenericDataConnection dc : gsGenericDataConnections.DataConnections) {
				dc.CloseDataConnection();
			}

			File mydirectory2 = new File(p);
			File[] filesdir2 = mydirectory2.listFiles();
			
			// Every file in the folder is copied, including any extra files beyond the nine
			// counted above.
			for (int i = 0; i < filesdir2.length; i++) {
			        Log.d("Files", "FileName:" + filesdir2[i].getName());
			        
			        String inFileName = cMain.context.getFilesDir().getParent();
					File infile = new File(inFileName);
			        File databasedir = new File(infile, "databases");
			        if (!databasedir.exists()) databasedir.mkdirs();
			        String fn = cMain.context.getFilesDir().getParent() + "/databases/";
			        
			        String state = Environment.getExternalStorageState();
					boolean mExternalStorageAvailable = false;
					boolean mExternalStorageWriteable = false;
					if (Environment.MEDIA_MOUNTED.equals(state)) {
					    // We can read and write the media
					    mExternalStorageAvailable = mExternalStorageWriteable = true;
					} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					    // We can only read the media
					    mExternalStorageAvailable = true;
					    mExternalStorageWriteable = false;
					} else {
					    // Something else is wrong. It may be one of many other states, but all we need
					    //  to know is we can neither read nor write
					    mExternalStorageAvailable = mExternalStorageWriteable = false;
					}
					
					String extfn;
					if (mExternalStorageAvailable && mExternalStorageWriteable && Build.VERSION.SDK_INT >= 0) 
				        	extfn = psCommon.context.getExternalFilesDir(null).getAbsolutePath() + "/";
				        else
				        	if (mExternalStorageAvailable && mExternalStorageWriteable)
				        		extfn = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/factory.com/files/";
				        	else
				        		extfn = "";
					
					File outfile;
					// Files go into the app's databases directory, or into the external files
					// directory when databases live on external storage.
					if (!SDCARD) outfile = new File(fn);
					else outfile = new File(extfn);

					publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + filesdir2[i].getName() + "]");

				    String outputFileName = (pBasics.isEquals("licensesbak.sqlite", filesdir2[i].getName()) ? filesdir2[i].getName() : filesdir2[i].getName());
				    
					// The source and destination keep the same file name, so licensesback.sqlite
					// is written under that name next to the live databases.
					response = doFile(p + "/" + filesdir2[i].getName(), outfile + "/" + outputFileName);
					
					// The first failing copy ends the task; files already overwritten stay
					// replaced and every connection stays closed.
					if (response != 0) return response;
					
					//Regenerate licenses
					if (pBasics.isEquals("licensesbak.sqlite", filesdir2[i].getName())) {
						cLicenseManager.reconcileLicenses(cLicenseManager.getLicense(), cLicenseManager.getHWID());
						File temp = new File(outfile + "/" + outputFileName);
						if (temp.exists()) temp.delete();
					}
					
			}
			
			// Delete the databases that the backup does not contain
			for (gsGenericDataConnection dc : gsGenericDataConnections.DataConnections) {
				// Third pass: any database the backup folder lacks is deleted from the live
				// location, so the result matches the folder instead of mixing in current data.
				if (!dc.DatabaseName.equals("local") && !dc.DatabaseName.equals("internal") && !dc.DatabaseName.equals("dummy")) {
    					
    				String inFileName = cMain.context.getFilesDir().getParent();
					File infile = new File(inFileName);
    				File databasedir = new File(infile, "databases");
    				if (!databasedir.exists()) databasedir.mkdirs();
    				String fn = cMain.context.getFilesDir().getParent() + "/databases/";
    
    				String state = Environment.getExternalStorageState();
					boolean mExternalStorageAvailable = false;
					boolean mExternalStorageWriteable = false;
					if (Environment.MEDIA_MOUNTED.equals(state)) {
					    // We can read and write the media
					    mExternalStorageAvailable = mExternalStorageWriteable = true;
					} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					    // We can only read the media
					    mExternalStorageAvailable = true;
					    mExternalStorageWriteable = false;
					} else {
					    // Something else is wrong. It may be one of many other states, but all we need
					    //  to know is we can neither read nor write
					    mExternalStorageAvailable = mExternalStorageWriteable = false;
					}
				
					String extfn;
					if (mExternalStorageAvailable && mExternalStorageWriteable && Build.VERSION.SDK_INT >= 0) 
			        	extfn = psCommon.context.getExternalFilesDir(null).getAbsolutePath() + "/";
			        else
			        	if (mExternalStorageAvailable && mExternalStorageWriteable)
			        		extfn = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/factory.com/files/";
			        	else
			        		extfn = "";
				
					File outfile;
        				if (!SDCARD) outfile = new File(fn + dc.DatabaseFile);
        				else outfile = new File(extfn + dc.DatabaseFile);
        
					// The licenses connection is looked up under its backup name
					// licensesback.sqlite; every other database under its own file name.
					String inputFileName = (pBasics.isEquals("licenses", dc.DatabaseName) ? "licensesback.sqlite" : dc.DatabaseFile);
        					
					publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + dc.DatabaseName + "]");

					File f = new File(p + "/" + inputFileName);
					// The connection is closed again before its file is deleted; the delete result
					// is not checked.
					if (!f.exists()) {
						dc.CloseDataConnection();
						outfile.delete();
					}
        					
				}
			}

            // Reached after all copies succeeded; the deletions above never change the code.
            return 0;
		}

		/**
		 * Copies one file and returns 0 or -1. A failure on a path containing "licenses" still
		 * returns 0, so the restore continues without it.
		 */
		private Integer doFile(String inputFileName, String outFileName) {
		    InputStream myInput;
			try {
				myInput = new FileInputStream(inputFileName);
			    OutputStream myOutput = new FileOutputStream(outFileName);
			    
				// Shows the destination path with the backup wording, replacing the restore
				// message just published by the caller.
				publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + outFileName + "]");
				
			    // transfer byte to inputfile to outputfile
			    byte[] buffer = new byte[1024];
			    int length;
			    while ((length = myInput.read(buffer))>0){
			        myOutput.write(buffer, 0, length);
			    }

			    //Close the streams
			    myInput.close();
			    myOutput.close();
			    
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				if (inputFileName.contains("licenses")) return 0;
				return -1;
				
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Closes the dialog first, then passes 0, -1 or -3 to the listener.
			dialog.cancel();
			if (onTaskCompleted!=null){
				onTaskCompleted.TaskCompleted(result);
			}
			
		}
	}

	/**
	 * Starts the restore task on the selected backup folder; the outcome is handled in the
	 * callback below.
	 */
	private void downloadFile(String p) {
        cCallRestoreFiles taskrestore = new cCallRestoreFiles();
        taskrestore.theContext = context;
        
        taskrestore.setOnTaskCompleted (new OnTaskCompleted() {
			
			@Override
			public void TaskCompleted(Integer result) {
				int resultadoInt = result;

				// -3 is checked first and means the folder was unreadable or missing one of the
				// nine databases. Nothing was changed in that case, so only a message is shown.
				if (resultadoInt == -3) {
	            	pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Backup_Incomplete_No_Restore));
	            	return;
				}
				
				// Every code other than -1 and -3, in practice 0, is treated as success.
				if (resultadoInt != -1) {
					// The callback is installed before the message is shown, so it fires when the
					// user dismisses this success message.
					pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							// Cleared first so later messages anywhere in the app do not trigger
							// another restart.
							pMessage.setOnMessageCallback(null);
							// Clears images and cached per-region and till backup data before
							// restarting, so the restarted app reads only the restored databases.
							pImageDir.DeleteAllImages();
							cSecuence.ForceDataPerRegion();
							gsConfigData.ClearCajaBackup();
		        	    	((cMain)context.getApplicationContext()).RestartApp(pBackupRestoreSDCARD.this);							
						}
					});
	            	pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_));
				}else{
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_ha_podido_restaurar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
				}
			}
		});
		
        taskrestore.execute(p);
	}

	/**
	 * No menu entries are added for this screen.
	 */
	@Override
	protected void MenuCreated() {

	}

	/**
	 * Shared by the backup and restore tasks: 0 means success, -1 failure, and -3, from restore
	 * only, an incomplete or unreadable backup folder.
	 */
	public interface OnTaskCompleted	{
		public void TaskCompleted(Integer result);
	}

}
