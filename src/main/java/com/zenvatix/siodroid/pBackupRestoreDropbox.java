/*
 * Backs up the app's SQLite database files to Dropbox and restores them, from one screen with
 * three buttons. onResume stores the OAuth token that comes back from the Dropbox sign-in in the
 * "dropboxauth" preferences under "AUTH", and ActivateActions enables each button from that token
 * and from PERM_OP. A backup runs cCallBackupFiles, which uploads each data connection's file into
 * a folder named from the till number and the current date. A restore lists the root folder, asks
 * the user to pick a backup, lists that folder, and then runs cCallRestoreFiles, which downloads
 * the files into the database directory and restarts the app. Each AsyncTask reports an integer
 * code to a callback on the UI thread, where 0 means success and negative values are failures.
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

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.WriteMode;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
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
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class pBackupRestoreDropbox extends cSiodroidActivity {

    /**
     * The three action buttons. SetScreenView creates them disabled at 30% alpha, and
     * ActivateActions decides which ones become usable.
     */
    LinearLayout btCopia;
    LinearLayout btRestaura;
    LinearLayout btLogout;

    @Override
    protected void MenuCreated() {
    }

    /**
     * Set to this in onCreate. It is the context for the dialogs, the tasks and the message boxes.
     */
    private Context context;

    /**
     * The operations this screen allows. onCreate reads it from the "PERMISOS" intent extra, using
     * index 2 when the extra is missing.
     */
    pEnum.BackupRestoreOperations PERM_OP;

    private boolean RESTORE_ENABLED;

    /**
     * Lets onResume launch the OAuth flow only once. If the user comes back still without a token,
     * the activity finishes instead of reopening sign-in. The restore callback sets it to true
     * again after clearing the token.
     */
    private boolean FIRST_TIME = true;

    //dropbox

    final static private String APP_KEY = "YOUR_APP_KEY";
    final static private String APP_SECRET = "YOUR_APP_SECRET";

    

    /**
     * Opens the Dropbox OAuth2 sign-in for APP_KEY. This screen gets no direct result: the token
     * is picked up by Auth.getOAuth2Token in the next onResume.
     */
    private void StartAuthentication() {
    	// Start the remote authentication
    		Auth.startOAuth2Authentication(getApplicationContext(), APP_KEY);

    }


    /**
     * Builds a new client on every call, using whatever token is stored at that moment. A token
     * stored or removed takes effect on the next upload, listing or download. With no token
     * stored, the client is built with the empty string from recoverKeys.
     */
    private DbxClientV2 getClient() {
        DbxRequestConfig config = new DbxRequestConfig("dropbox/sample-app", "en_US");
        String accessToken = recoverKeys();
        DbxClientV2 client = new DbxClientV2(config, accessToken);
        return client;
    }

    /**
     * commit() writes synchronously, so the token is already saved when ActivateActions calls
     * isStoreKeys right after this in onResume.
     */
    private void storeKeys(String accessToken) {
        // Save to SharedPreferences
        SharedPreferences prefs = getSharedPreferences("dropboxauth", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("AUTH", accessToken);
        edit.commit();
    }

    /**
     * Removes only "AUTH". Once it is gone, isStoreKeys is false and the next ActivateActions
     * disables the backup, restore and logout buttons.
     */
    private void removeKeys() {
        // Remove from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("dropboxauth", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("AUTH");
        edit.commit();
    }

    /**
     * Tests only that the key exists, not what it holds, so a stored empty string still counts as
     * logged in.
     */
    private boolean isStoreKeys() {
        // Get from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("dropboxauth", 0);
        return prefs.contains("AUTH");

    }


    /**
     * Returns "" when no token is stored. onResume treats that the same as a blank token.
     */
    private String recoverKeys() {
        // Get from SharedPreferences

        SharedPreferences prefs = getSharedPreferences("dropboxauth", 0);
        String token = prefs.getString("AUTH", "");

        return token;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Runs on first display and again when the user returns from the Dropbox sign-in, so it
     * handles both a fresh token and a cancelled sign-in.
     */
    @Override
    public void onResume() {
        super.onResume();



        // A non-null value is taken as a newly issued token and saved, replacing any earlier one.
        String accessToken = Auth.getOAuth2Token();
        if (accessToken != null) {
            //Store accessToken in SharedPreferences
            storeKeys(accessToken);
        } else {
            //Check authToken stored in SharedPreferences
            if (!pBasics.isNotNullAndEmpty(recoverKeys())){
                // No usable token: the key is cleared so that isStoreKeys and the button states
                // agree with it.
                removeKeys();

                // The first resume without a token starts sign-in. A later resume still without a
                // token means sign-in did not produce one, so the screen closes rather than
                // relaunching it.
                if (FIRST_TIME) {
                    FIRST_TIME=false;
                    StartAuthentication();
                } else {
                    finish();
                }
            }
        }



        // Runs on every resume, after any token was stored, so the buttons match the current token
        // and permissions.
        ActivateActions();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TAG is set before the first Log call that uses it.
        TAG = "pBackupRestoreDropbox";
        Log.d(TAG, "Activity State: onCreate()");

        context = this;


        super.onCreate(savedInstanceState);

        // getByIndex maps the integer extra to the enum. ActivateActions compares against the
        // Backup, Restore and BackupAndRestore values.
        PERM_OP = pEnum.BackupRestoreOperations.getByIndex(getIntent().getIntExtra("PERMISOS", 2));

        sHelpCaption = "BACKUP_CAPTION";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);

        SetTitle(R.string.Copia_de_Seguridad);

        // Builds the layout and buttons first, then the activity's action bar.
        SetScreenView();

        SetActionBar();

    }


    /**
     * Action bar with the single "Continuar" action. SetLoginActions creates a new one each time
     * SetScreenView runs.
     */
    gsActionBar ABAR = null;


    /**
     * Inflates the layout again for the new configuration. The new buttons start disabled, and
     * ActivateActions sets their state on the next onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
        SetScreenView();
    }

    /**
     * Inflates the layout, sets the background for the orientation, creates the buttons disabled,
     * sizes their icons for the screen, wires the click handlers and rebuilds the action bar.
     */
    private void SetScreenView() {
        setContentView(R.layout.backuprestoredropbox);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int deviceOrientation = getResources().getConfiguration().orientation;

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.layout.backuprestoredropbox);

        relativeLayout.setBackgroundColor(0xFF000080);
        if (deviceOrientation != Configuration.ORIENTATION_PORTRAIT && deviceOrientation != Configuration.ORIENTATION_SQUARE) {
            relativeLayout.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));
        } else {
            relativeLayout.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));
        }

        LinearLayout cabecera = (LinearLayout) findViewById(R.id.backup_cabecera);

        MountCabecera(context, cabecera);
        // Demo builds cannot restore: this flag is what ActivateActions uses to enable the restore
        // button.
        if (cMain.currentPragma.ONLYDEMO)
            RESTORE_ENABLED = false;
        else
            RESTORE_ENABLED=true;

        // Each button starts disabled and dimmed until ActivateActions confirms permission and a
        // stored token.
        btCopia = (LinearLayout) findViewById(R.id.ll_backup);
        btCopia.setEnabled(false);
        btCopia.setAlpha((float)0.3);

        btRestaura = (LinearLayout) findViewById(R.id.ll_restore);
        btRestaura.setEnabled(false);
        btRestaura.setAlpha((float)0.3);

        btLogout = (LinearLayout) findViewById(R.id.ll_logout);
        btLogout.setEnabled(false);
        btLogout.setAlpha((float)0.3);

        // The three buttons share one themed background drawable resource.
        int drawableId = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_white","");
        btCopia.setBackgroundResource(drawableId);
        btRestaura.setBackgroundResource( drawableId);
        btLogout.setBackgroundResource( drawableId);

        // setElevation exists only from API 21, so older devices keep flat buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btCopia.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            btRestaura.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            btLogout.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
        }

        // Icon height caps: below 6 inches the icons are limited to 72dp, from 6 to 8 inches to
        // 110dp, and 8-inch and larger screens keep the layout's size.
        if (!pBasics.isPlus8Inch()) {
            if (!pBasics.isPlus6Inch()) {
                ImageView img;
                img = (ImageView) findViewById(R.id.img_dropbox_import);
                img.setMaxHeight(pBasics.DPtoPixels(72));
                img = (ImageView) findViewById(R.id.img_dropbox_export);
                img.setMaxHeight(pBasics.DPtoPixels(72));
                img = (ImageView) findViewById(R.id.img_dropbox_logout);
                img.setMaxHeight(pBasics.DPtoPixels(72));
            } else {
                ImageView img;
                img = (ImageView) findViewById(R.id.img_dropbox_import);
                img.setMaxHeight(pBasics.DPtoPixels(110));
                img = (ImageView) findViewById(R.id.img_dropbox_export);
                img.setMaxHeight(pBasics.DPtoPixels(110));
                img = (ImageView) findViewById(R.id.img_dropbox_logout);
                img.setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        // Backup uploads at once; restore first lists the available backups for the user to choose
        // from.
        btCopia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                uploadFile();
            }
        });

        btRestaura.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                listBackups();
            }
        });

        btLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                logout();
            }
        });

        SetLoginActions();
    }







    /**
     * Anchors an action bar inside layoutActionsPDA with one "Continuar" action, which DoAction
     * handles by closing the screen.
     */
    public void SetLoginActions() {
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
        ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        ABAR.CreateVisualComponent();
        ABAR.Show();


    }


    /**
     * Compares action codes without regard to case. Only "continuar" is handled, and it finishes
     * the activity.
     */
    @Override
    protected void DoAction(gsAction _action) {
        String code = _action.getCodigo();
        if (code.equalsIgnoreCase("continuar")) {
            finish();
        }
    }



    /**
     * Sets each button from PERM_OP and the stored token. The flag continuar carries over from the
     * backup check into the restore check. Example: PERM_OP BackupAndRestore, token stored,
     * RESTORE_ENABLED false gives backup enabled, restore disabled at 0.3, logout enabled. With
     * PERM_OP Restore and no token, the first check is skipped, the second sets continuar to
     * false, and restore stays disabled.
     */
    private void ActivateActions() {

        boolean continuar = true;

        if (PERM_OP==pEnum.BackupRestoreOperations.Backup || PERM_OP==pEnum.BackupRestoreOperations.BackupAndRestore)
            if (!isStoreKeys())
                continuar = false;

        if (PERM_OP==pEnum.BackupRestoreOperations.Backup ||PERM_OP==pEnum.BackupRestoreOperations.BackupAndRestore )
            if (continuar) {
                btCopia.setEnabled(true);
                btCopia.setAlpha((float) 1.0);
            } else {
                btCopia.setEnabled(false);
                btCopia.setAlpha((float) 0.3);
            }
        else {
            btCopia.setEnabled(false);
            btCopia.setAlpha((float) 0.3);
        }

        //Ahora para la recuperación.

        if (PERM_OP==pEnum.BackupRestoreOperations.Restore || PERM_OP==pEnum.BackupRestoreOperations.BackupAndRestore)
            if (!isStoreKeys())
                continuar = false;

        if (PERM_OP==pEnum.BackupRestoreOperations.Restore ||PERM_OP==pEnum.BackupRestoreOperations.BackupAndRestore )
            if (continuar) {
                btRestaura.setEnabled(RESTORE_ENABLED);
                if (RESTORE_ENABLED)
                    btRestaura.setAlpha((float) 1.0);
                else
                    btRestaura.setAlpha((float) 0.3);
                } else {
                btRestaura.setEnabled(false);
                btRestaura.setAlpha((float) 0.3);
            }
        else {
            btRestaura.setEnabled(false);
            btRestaura.setAlpha((float) 0.3);
        }

        // Logout depends only on whether a token is stored, whatever PERM_OP allows.
        if (isStoreKeys()) {
            btLogout.setEnabled(true);
            btLogout.setAlpha((float) 1.0);
        } else {
            btLogout.setEnabled(false);
            btLogout.setAlpha((float) 0.3);
        }

    }

    /**
     * Background upload of every data connection's database file. The Boolean parameter selects
     * external storage as the source, progress values are status strings, and the result is 0 on
     * success or -1 on any failure.
     */
    public class cCallBackupFiles extends AsyncTask<Boolean, String, Integer> {
        private ProgressDialog dialog;
        public Context theContext;

        /**
         * 4 MiB, which is 4,194,304 bytes. Files of at least this size go through
         * chunkedUploadFile, which also uploads in pieces of this size.
         */
        long CHUNKED_UPLOAD_CHUNK_SIZE = 4 * 1024 * 1024;
        /**
         * Upper bound on attempts of one chunked upload, counting the first try.
         */
        int CHUNKED_UPLOAD_MAX_ATTEMPTS = 5;

        /**
         * theContext must be set before execute(), because the indeterminate progress dialog is
         * shown with it here.
         */
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RESPALDANDO), "", true);
        }

        @Override
        protected void onProgressUpdate(String... strResponse) {
            // Actualizamos el dialog box
            super.onProgressUpdate(strResponse);
            if (dialog != null) {
                dialog.setMessage(strResponse[0]);
            }
        }

        @Override
        protected Integer doInBackground(Boolean... params) {

            // Comes from tareaBackup.execute(cPreferences.SDCARD). True reads the files from the
            // app's external files directory, false from the internal databases directory.
            boolean SDCARD = params[0];
            String caja = "";

            try {
                // Till number for the folder name. An empty value becomes "01", and a numeric
                // value is padded to two digits, so "7" gives "07". Non-numeric text falls back to
                // "01".
                caja = gsConfigData.GetConfig("CAJA", "CAJA");
                if (!pBasics.isNotNullAndEmpty(caja)) caja = "01";
                try {
                    int icaja = Integer.parseInt(caja);
                    DecimalFormat f = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                    caja = f.format(icaja);
                } catch (Exception _e) {
                    caja = "01";
                }

                // Remote folder, such as "/backup07" followed by the date field. listBackups reads
                // the two characters after "backup" (indexes 6–7) as the till and the rest as the
                // date, so the format must stay in step with that parsing.
                String PATH="/backup"+caja+ pBasics.getFieldFromDate(new Date());

                //Recorremos todas las conexiones disponibles
                for (gsGenericDataConnection gcon : gsGenericDataConnections.DataConnections) {
                    // These connections are skipped, so their files are never uploaded. The
                    // restore's cleanup pass skips the same names.
                    if (gcon.DatabaseName.equals("local") || gcon.DatabaseName.equals("internal") || gcon.DatabaseName.equals("dummy"))
                        continue;

                    // The internal database directory is the parent of the files dir plus
                    // "databases". It is created if absent, so later path building works.
                    String packageName = cMain.context.getFilesDir().getParent();
                    File gm = new File(packageName);
                    File gmPDirect = new File(gm, "databases");
                    if (!gmPDirect.exists()) {
                        gmPDirect.mkdirs();
                    }
                    packageName = packageName + "/databases/";
                    boolean mExternalStorageAvailable = false;
                    boolean mExternalStorageWriteable = false;
                    // sdcardPath is filled only when external storage is mounted read-write.
                    // Otherwise it stays "" and an SDCARD source path becomes just the bare file
                    // name.
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        mExternalStorageAvailable = mExternalStorageWriteable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // We can only read the media
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = false;
                    }
                    String sdcardPath = "";
                    if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
                        if (android.os.Build.VERSION.SDK_INT >= 0) {
                            sdcardPath = psCommon.context.getExternalFilesDir(null).getAbsolutePath() + "/";
                        } else {
                            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/factory.com/files/";
                        }
                    }
                    File previousFile;
                    // The local file to upload comes from the same directory that
                    // cCallRestoreFiles later writes into for the same SDCARD setting.
                    if (!SDCARD) {
                        previousFile = new File(packageName + gcon.DatabaseFile);
                    } else {
                        previousFile = new File(sdcardPath + gcon.DatabaseFile);
                    }

                    String databaseFile = gcon.DatabaseFile;
                    // The "licenses" connection is uploaded under the name "licensesback.sqlite".
                    // The restore's completeness check and cleanup pass use that name too.
                    if (pBasics.isEquals("licenses", gcon.DatabaseName))
                        databaseFile = "licensesback.sqlite";

                    publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + gcon.DatabaseName + "]");

                    // Large files on KitKat and later use the chunked session. A false result or
                    // an exception ends the whole backup with -1, and files already uploaded stay
                    // in the remote folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && previousFile.length() >= (CHUNKED_UPLOAD_CHUNK_SIZE)) {
                        //Es mejor usar chunk
                        boolean ok = false;

                        try {
                            ok=chunkedUploadFile(getClient(), previousFile, PATH+"/"+databaseFile);
                        } catch (Exception _e) {
                            Log.e("BackupToDropbox", "Something went wrong while uploading.");
                            return -1;
                        }
                        if (!ok) {
                            Log.e("BackupToDropbox", "Something went wrong while uploading.");
                            return -1;
                        }
                    } else {
                        // Smaller files go up in one request with WriteMode.OVERWRITE, so
                        // rerunning a backup on the same day replaces the file. The finally block
                        // closes the stream on every path.
                        InputStream inStream = new java.io.FileInputStream(previousFile);

                        try {
                            // Upload our file
                            long totalbytes = previousFile.length();
                            getClient().files().uploadBuilder(PATH+"/"+databaseFile).withMode(WriteMode.OVERWRITE).uploadAndFinish(inStream);
                        } catch (DbxException e) {
                            e.printStackTrace();
                            return -1;
                        } catch (Exception _e) {
                            Log.e("BackupToDropbox", "Something went wrong while uploading.");
                            return -1;
                        } finally {
                            inStream.close();
                        }
                    }

                }
            } catch (Exception _e) {
                // Any other failure, such as reading the config or opening a file, also ends the
                // task with -1.
                _e.printStackTrace();
                return -1;
            }

            // Reached only when every eligible connection was uploaded.
            return 0;
        }

        /**
         * Uploads a file of at least one chunk in a session: start, zero or more appends, finish.
         * Example, 10,485,760 bytes: start sends 4,194,304, one append brings the total to
         * 8,388,608, and finish sends the last 2,097,152. For exactly 8,388,608 bytes, start sends
         * one chunk and finish sends the other with no append. Returns true once committed, and
         * false on small files, non-retryable errors or used-up attempts.
         */
        public boolean chunkedUploadFile(DbxClientV2 dbxClient, File localFile, String remoteFilePath) {
            long size = localFile.length();

            // assert our file is at least the chunk upload size. We make this assumption in the code
            // below to simplify the logic.
            if (size < CHUNKED_UPLOAD_CHUNK_SIZE) {
                System.err.println("File too small, use upload() instead.");
                return false;
            }

            // uploaded is the byte offset confirmed so far. It and sessionId outlive each attempt,
            // so a retry resumes the same session at that offset instead of starting over.
            long uploaded = 0L;
            DbxException thrown = null;

            // Chunked uploads have 3 phases, each of which can accept uploaded bytes:
            //
            //    (1)  Start: initiate the upload and get an upload session ID
            //    (2)  Append: add more data to the upload session until only the last chunk remains.
            //         On a retry the file is skipped to the current offset and the session is reused.
            //    (3)  Finish: commit the contents of the (now chunked) uploaded file to a
            //         file at the target location.
            //
            String sessionId = null;
            // Every attempt either returns or sets thrown and continues, so thrown is set if the
            // loop runs out.
            for (int i = 0; i < CHUNKED_UPLOAD_MAX_ATTEMPTS; ++i) {
                if (i > 0) {
                    System.out.printf("Retrying chunked upload (%d / %d attempts)\n",
                            i + 1, CHUNKED_UPLOAD_MAX_ATTEMPTS);
                }

                // Opens a new stream on each attempt and skips to the current offset.
                // try-with-resources closes it on every exit, including the continue paths.
                try (InputStream in = new FileInputStream(localFile)) {
                    // if this is a retry, make sure seek to the correct offset
                    in.skip(uploaded);

                    // (1) Start
                    if (sessionId == null) {
                        sessionId = dbxClient.files().uploadSessionStart()
                                .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE)
                                .getSessionId();
                        // The start request sends a full chunk, which is possible because size was
                        // checked to be at least one chunk.
                        uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                    }

                    // The cursor tells the server which session and offset the next bytes belong
                    // to. It is rebuilt after each append with the new offset.
                    UploadSessionCursor cursor = new UploadSessionCursor(sessionId, uploaded);

                    // (2) Append
                    while ((size - uploaded) > CHUNKED_UPLOAD_CHUNK_SIZE) {
                        dbxClient.files().uploadSessionAppendV2(cursor)
                                .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE);
                        uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                        cursor = new UploadSessionCursor(sessionId, uploaded);
                    }

                    // (3) Finish
                    long remaining = size - uploaded;

                    Date lastModifiedDate=new Date(localFile.lastModified());
                    // The commit keeps the local file's modification time as the client-modified
                    // date of the remote file.
                    CommitInfo commitInfo = CommitInfo.newBuilder(remoteFilePath)
                            .withMode(WriteMode.ADD)
                            .withClientModified(lastModifiedDate)
                            .build();

                    FileMetadata metadata = dbxClient.files().uploadSessionFinish(cursor, commitInfo)
                            .uploadAndFinish(in, remaining);

                    System.out.println(metadata.toStringMultiline());
                    return true;
                } catch (RetryException ex) {
                    thrown = ex;
                    // wait the backoff requested by the server before retrying
                    sleepQuietly(ex.getBackoffMillis());
                    continue;
                } catch (NetworkIOException ex) {
                    // network issue with Dropbox (maybe a timeout?) try again
                    thrown = ex;
                    continue;
                } catch (UploadSessionLookupErrorException ex) {
                    // Only an offset mismatch is retryable. The retry adopts the server's offset
                    // and skips the local stream to it.
                    if (ex.errorValue.isIncorrectOffset()) {
                        thrown = ex;
                        // server offset into the stream doesn't match our offset (uploaded). Seek to
                        // the expected offset according to the server and try again.
                        uploaded = ex.errorValue
                                .getIncorrectOffsetValue()
                                .getCorrectOffset();
                        continue;
                    } else {
                        // Some other error occurred, give up.
                        System.err.println("Error uploading to Dropbox: " + ex.getMessage());
                        return false;
                    }
                } catch (UploadSessionFinishErrorException ex) {
                    // The same offset recovery for a failure in the finish step: the offset is
                    // found inside the lookup-failed error.
                    if (ex.errorValue.isLookupFailed() && ex.errorValue.getLookupFailedValue().isIncorrectOffset()) {
                        thrown = ex;
                        // server offset into the stream doesn't match our offset (uploaded). Seek to
                        // the expected offset according to the server and try again.
                        uploaded = ex.errorValue
                                .getLookupFailedValue()
                                .getIncorrectOffsetValue()
                                .getCorrectOffset();
                        continue;
                    } else {
                        // some other error occurred, give up.
                        System.err.println("Error uploading to Dropbox: " + ex.getMessage());
                        return false;
                    }
                } catch (DbxException ex) {
                    System.err.println("Error uploading to Dropbox: " + ex.getMessage());
                    return false;
                } catch (IOException ex) {
                    System.err.println("Error reading from file \"" + localFile + "\": " + ex.getMessage());
                    return false;
                }
            }

            // if we made it here, then we must have run out of attempts
            System.err.println("Maxed out upload attempts to Dropbox. Most recent error: " + thrown.getMessage());
            // All attempts were used on retryable errors. thrown holds the last one, for the log
            // message.
            return false;
        }

        /**
         * Blocks the background thread for the backoff the server requested, in milliseconds.
         */
        private void sleepQuietly(long milis) {
            try {
                Thread.sleep(milis);
            } catch (InterruptedException ex) {
                System.err.println("Error uploading to Dropbox: interrupted during backoff.");
                System.exit(1);
            }
        }

        /**
         * Called from onPostExecute on the UI thread with the task's result code.
         */
        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(OnTaskCompleted listener) {
            this.onTaskCompleted = listener;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed before the callback, so the callback's messages are
            // not hidden behind it.
            if (dialog != null) dialog.cancel();
            if (onTaskCompleted != null)
                onTaskCompleted.TaskCompleted(result);
        }
    }

    /**
     * Result callback shared by the backup and restore tasks. The callers treat -1, -2 and -3 as
     * specific failures and any other value as success.
     */
    public interface OnTaskCompleted {
        public void TaskCompleted(Integer result);
    }

    /**
     * On a server licence, a modal warning is shown first. The backup task is then started in
     * either case.
     */
    private void uploadFile() {
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER) {
            pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BACKUP_WARNING), pEnum.MensajeKind.Alert);
        }

        cCallBackupFiles tareaBackup = new cCallBackupFiles();
        tareaBackup.theContext = context;

        // -2 clears the stored token together with the "KEY" and "SECRET" entries, disables both
        // data buttons and reopens sign-in. -1 reports failure. Any other code records the last
        // backup time and reports success.
        tareaBackup.setOnTaskCompleted(new OnTaskCompleted() {
            @Override
            public void TaskCompleted(Integer result) {
                switch (result) {
                    case -2:
                        pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                , cCommon.getLanguageString(R.string.FALLODROPBOX));
                        btCopia.setEnabled(false);
                        btCopia.setAlpha((float)0.3);
                        btRestaura.setEnabled(false);
                        btRestaura.setAlpha((float)0.3);
                        SharedPreferences prefs = getSharedPreferences("dropboxauth", 0);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.remove("AUTH");
                        edit.remove("KEY");
                        edit.remove("SECRET");

                        edit.commit();

                        StartAuthentication();
                        break;
                    case -1:
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                , cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
                        break;
                    default:
                        cMain.saveLastBackupNow();
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                , cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_));
                        break;
                }
            }
        });

        // The SD card preference is passed as params[0] and chooses which directory the files are
        // read from.
        tareaBackup.execute(cPreferences.SDCARD);
    }

    /**
     * Input for a restore. PATH is the backup folder name without slashes (the task adds the
     * leading "/"), and backupsList holds the file names listed in that folder.
     */
    public class cCallRestoreFilesData {
        public String PATH;
        public ArrayList<String> backupsList;
    }

    /**
     * Background restore. It closes all connections, checks that the backup has all nine expected
     * files, downloads every listed file over the local databases, then deletes local files of
     * connections absent from the backup. Returns 0, -1 on a download failure, or -3 for an
     * incomplete backup.
     */
    public class cCallRestoreFiles extends AsyncTask<cCallRestoreFilesData, String, Integer> {
        private ProgressDialog dialog;
        public Context theContext;
        cCallRestoreFilesData restoreData;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RECUPERANDO), "", true);
        }

        @Override
        protected void onProgressUpdate(String... strResponse) {
            // Actualizamos el dialog box
            super.onProgressUpdate(strResponse);
            if (dialog != null) {
                dialog.setMessage(strResponse[0]);
            }
        }

        @Override
        protected Integer doInBackground(cCallRestoreFilesData... params) {

            restoreData = params[0];

            Integer st = 0;
            // Reads the storage preference directly, so files are written where the current SDCARD
            // setting points.
            Boolean SDCARD = cPreferences.SDCARD;
            FileMetadata metadata;

            // Every connection is closed before any database file is overwritten or deleted.
            for (gsGenericDataConnection gcon : gsGenericDataConnections.DataConnections)
                gcon.CloseDataConnection();




            //Primero detectamos todos los ficheros, despues los recuperamos
            int bCount = 0;
            // Counts how many of the nine required names appear, ignoring case. Anything other
            // than exactly 9 returns -3 before any file is touched.
            for (String bfile : restoreData.backupsList) {

                if (pBasics.isEqualsIgnoreCase("catalog.sqlite", bfile))
                    bCount++;
                if (pBasics.isEqualsIgnoreCase("devices.sqlite", bfile))
                    bCount++;
                if (pBasics.isEqualsIgnoreCase("global.sqlite", bfile))
                    bCount++;
                if (pBasics.isEqualsIgnoreCase("language.sqlite", bfile))
                    bCount++;
                if (pBasics.isEqualsIgnoreCase("licensesback.sqlite", bfile))
                    bCount++;
                if (pBasics.isEqualsIgnoreCase("regions.sqlite", bfile))
                    bCount++;
                if (pBasics.isEqualsIgnoreCase("sg_tra.sqlite", bfile))
                    bCount++;
                if (pBasics.isEqualsIgnoreCase("sg_v2.sqlite", bfile))
                    bCount++;
                if (pBasics.isEqualsIgnoreCase("tr_log.sqlite", bfile))
                    bCount++;


            }

            if (bCount != 9) {
                return -3;
            }


            // Downloads every listed file, including any beyond the nine required ones.
            for (String bfile : restoreData.backupsList) {

                boolean isLicense = false;

                String packageName = cMain.context.getFilesDir().getParent();
                File gm = new File(packageName);
                File gmPDirect = new File(gm, "databases");
                if (!gmPDirect.exists()) {
                    gmPDirect.mkdirs();
                }

                packageName = packageName + "/databases/";

                boolean mExternalStorageAvailable = false;
                boolean mExternalStorageWriteable = false;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    mExternalStorageAvailable = mExternalStorageWriteable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // We can only read the media
                    mExternalStorageAvailable = true;
                    mExternalStorageWriteable = false;

                }
                String sdcardPath = "";
                if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
                    if (android.os.Build.VERSION.SDK_INT >= 0)
                        sdcardPath = psCommon.context.getExternalFilesDir(null).getAbsolutePath() + "/";
                    else
                        sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/factory.com/files/";
                }

                // Here previousFile is the target directory. The file name is appended when
                // downloading.
                File previousFile;
                if (!SDCARD) {
                    previousFile = new File(packageName);
                } else {
                    previousFile = new File(sdcardPath);
                }

                publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + bfile + "]");

                if (pBasics.isEquals("licensesbak.sqlite", bfile)) {
                    isLicense = true;
                }
                
                try {
                    // A failure to fetch metadata, including a listed entry that is a folder and
                    // so fails the FileMetadata cast, or a failed download, sets -1.
                    metadata = (FileMetadata) getClient().files().getMetadata("/"+restoreData.PATH+"/" + bfile);
                    st = doFileStreamed(metadata, previousFile + "/" + bfile);
                } catch (Exception _ex) {
                    st = -1;
                }

                // The first failure ends the restore. Files already downloaded in this loop stay
                // overwritten.
                if (st != 0) {
                    return st;
                }
                else if (isLicense) {
                    cLicenseManager.reconcileLicenses(cLicenseManager.getLicense(), cLicenseManager.getHWID());
                    File file = new File(previousFile + "/" + bfile);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            // Borramos los ficheros de las conexiones que no vienen en la copia
            for (gsGenericDataConnection gcon : gsGenericDataConnections.DataConnections) {

                // Cleanup pass over the connections, skipping the same three names as the backup.
                // The database file of any connection whose file is not in the backup is deleted.
                if (gcon.DatabaseName.equals("local") || gcon.DatabaseName.equals("internal") || gcon.DatabaseName.equals("dummy"))
                    continue;

                String packageName = cMain.context.getFilesDir().getParent();
                File gm = new File(packageName);
                File gmPDirect = new File(gm, "databases");
                if (!gmPDirect.exists()) {
                    gmPDirect.mkdirs();
                }

                packageName = packageName + "/databases/";

                boolean mExternalStorageAvailable = false;
                boolean mExternalStorageWriteable = false;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    mExternalStorageAvailable = mExternalStorageWriteable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // We can only read the media
                    mExternalStorageAvailable = true;
                    mExternalStorageWriteable = false;

                }
                String sdcardPath = "";
                if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
                    if (android.os.Build.VERSION.SDK_INT >= 0)
                        sdcardPath = psCommon.context.getExternalFilesDir(null).getAbsolutePath() + "/";
                    else
                        sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/factory.com/files/";
                }

                File previousFile;
                if (!SDCARD) {
                    previousFile = new File(packageName + gcon.DatabaseFile);
                } else {
                    previousFile = new File(sdcardPath + gcon.DatabaseFile);
                }

                publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + gcon.DatabaseName + "]");

                try {
                    String gconDatabaseFile=gcon.DatabaseFile;

                    // The licences connection is matched under its backup name, as it was
                    // uploaded.
                    if (pBasics.isEquals("licenses", gcon.DatabaseName)) gconDatabaseFile="licensesback.sqlite";

                    Boolean bFound=false;
                    // Lowercasing both sides makes the match ignore case, as the completeness
                    // count does.
                    for (String restoreFile : restoreData.backupsList) {
                        if (pBasics.isEquals(restoreFile.toLowerCase(), gconDatabaseFile.toLowerCase())) {
                            bFound=true;
                            break;
                        }
                    }


                    // The connection is closed again before its file is deleted.
                    if (!bFound) {
                        gcon.CloseDataConnection();

                        File Temp = new File(previousFile.getAbsolutePath());
                        Temp.delete();
                    }
                }
                catch (Exception _ex) {
                    // Deletion errors are only logged and do not change the result.
                    Log.e("pBackupRestore", "Error deleting obsolete files");
                }

                if (st != 0) {
                    return st;
                }
            }

            return st;
        }

        /**
         * Downloads the exact revision named in metadata into fName, replacing any existing file.
         * It returns 0 on success; failures are thrown to the caller, which maps them to -1. The
         * output stream is closed even when the download fails.
         */
        private int doFileStreamed(FileMetadata metadata,String fName) throws IOException, DbxException {
            try {
                DbxDownloader<FileMetadata> downloader = getClient().files().download(metadata.getPathLower(), metadata.getRev());
                FileOutputStream fos = new FileOutputStream(fName);
                try {
                    downloader.download(fos);
                } finally {
                    fos.close();
                }
            } finally {
                fName.contains("licenses");
            }
            return 0;
        }

        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(OnTaskCompleted listener) {
            this.onTaskCompleted = listener;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // dialog is not null-checked here: it was set in onPreExecute, which runs before this.
            dialog.cancel();
            if (onTaskCompleted != null)
                onTaskCompleted.TaskCompleted(result);
        }
    }

    /**
     * Listing callback. It receives the result code and the names collected, which may be empty or
     * partial when the result is -1.
     */
    public interface OnListingCompleted {
        public void TaskCompleted(Integer result, ArrayList<String> backupsList);
    }

    /**
     * Lists the entry names of one Dropbox folder. With no parameter it lists the root, where the
     * backup folders are. With a folder name it lists that backup's files.
     */
    public class cCallGetFiles extends AsyncTask<Object, Object, Integer> {
        private ProgressDialog dialog;
        public Context theContext;

        ArrayList<String> backupfiles = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.ACCEDIENDODROPBOX), cCommon.getLanguageString(R.string.LISTANDODROPBOX), true);
        }

        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        @Override
        protected Integer doInBackground(Object... params) {

            // The empty string is the root path in the v2 files API, and it is used when no folder
            // name is given.
            String folder = "";

            try {
                if (params != null)
                    if (params.length > 0) {
                        folder = "/" + (String) params[0] + "/";
                    }
            } catch (Exception _e) {
            }

            try {
                // The shared list is cleared, so it holds only this call's entries.
                backupfiles.clear();
                for (Metadata entryData : getClient().files().listFolder(folder).getEntries()) {
                    backupfiles.add(entryData.getName());
                }
            } catch (DbxException dbe) {
                // An error occurred listing the folder
                Log.e("BackupToDropbox", "Something went wrong while downloading.");
                // A Dropbox error gives -1. Names added before the error stay in the list.
                return -1;
            }

            return 0;
        }

        public OnListingCompleted onListingCompleted = null;

        public void setOnListingCompleted(OnListingCompleted listener) {
            this.onListingCompleted = listener;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The list is passed even when the result is -1. The two callers use it without
            // checking the code.
            dialog.cancel();
            if (onListingCompleted != null)
                onListingCompleted.TaskCompleted(result, backupfiles);
        }
    }

    /**
     * Sorts names in descending case-insensitive order. Because names start with "backup" and the
     * till, folders group by till from high to low, for example "backup02..." before
     * "backup01...", then by date text from high to low within a till.
     */
    public class SortBasedOnName implements Comparator {
        public int compare(Object o1, Object o2) {
            String st1 = (String) o1;
            String st2 = (String) o2;
            return st2.compareToIgnoreCase(st1);
        }
    }


    /**
     * Asks for confirmation. On a yes, the token is removed and the screen closes, so the next
     * visit starts sign-in again.
     */
    private void logout() {
        pQuestion questionBox= new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario)
                , cCommon.getLanguageString(R.string.DESEALOGOUTDROPBOX), this);
        if (questionBox.Run()) {
            removeKeys();
            finish();
    }
    }

    /**
     * Lists the root folder and shows one pick-list entry per backup folder, newest first within
     * each till. After the user confirms, downloadFile restores the chosen folder.
     */
    private void listBackups() {
        cCallGetFiles tareaGetFiles = new cCallGetFiles();
        tareaGetFiles.theContext = context;

        tareaGetFiles.setOnListingCompleted(new OnListingCompleted() {
            @Override
            public void TaskCompleted(Integer result, ArrayList<String> _backupsList) {
                // Sorts in place the list owned by the finished task.
                Collections.sort(_backupsList, new SortBasedOnName());
                //Mostramos la lista de copias
                ArrayList<String> arr = new ArrayList<String>();
                // Backup names in the same order as the shown items
                final ArrayList<String> names = new ArrayList<String>();
                for (String item : _backupsList) {
                    try {
                        // Till is characters 6–7 and the date field is the rest. For "backup07"
                        // followed by a date, the till is "07". Names too short or with an
                        // unparsable date throw and are left out of both lists, which keeps them
                        // aligned.
                        String caja = item.substring(6, 8);
                        String datePart = item.substring(8);
                        arr.add(cCommon.getLanguageString(R.string.Caja_) + caja + " -> " + pBasics.getStringFromDate(pBasics.getDateFromField(datePart)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(datePart)));
                        names.add(item);
                    } catch (Exception _e) {
                    }
                }

                CharSequence[] cs = arr.toArray(new CharSequence[arr.size()]);

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(pBackupRestoreDropbox.this, R.style.DialogForPopup);
                // The title text is looked up by key text, not through a resource id.
                builder.setTitle(cCommon.getLanguageString("Seleccione ..."));

                final CharSequence[] items = cs;
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The folder name for the tapped entry is used, not its display label.
                        final String backupName = names.get(whichButton);
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario)
                            , cCommon.getLanguageString(R.string.DESEARECUPERARLACOPIADELDIA) + " " + items[whichButton], pBackupRestoreDropbox.this, new pQuestion.OnDialogResult() {
                            public void onResult(Object param, pQuestion.DialogResult questionResult) {
                                if (questionResult == pQuestion.DialogResult.OK) {
                                    // The restore starts only on OK. Any other answer leaves
                                    // everything unchanged.
                                    downloadFile(backupName);
                                }
                            }
                        });
                    }
                });

                final AlertDialog alert = builder.create();
                alert.show();
            }


        });

        tareaGetFiles.execute();
    }

    /**
     * Lists the files in the chosen backup folder, then hands that list and the folder name to
     * cCallRestoreFiles. The listing's result code is not checked before the restore starts.
     */
    private void downloadFile(String _originDir) {

        cCallGetFiles tareaGetFiles = new cCallGetFiles();
        tareaGetFiles.theContext = context;

        final String directorio = _originDir;


        tareaGetFiles.setOnListingCompleted(new OnListingCompleted() {
            @Override
            public void TaskCompleted(Integer result, ArrayList<String> _backupfiles) {

                cCallRestoreFilesData cfd = new cCallRestoreFilesData();
                cfd.PATH = directorio;
                cfd.backupsList = _backupfiles;

                cCallRestoreFiles tareaRestore = new cCallRestoreFiles();
                tareaRestore.theContext = context;
                tareaRestore.setOnTaskCompleted(new OnTaskCompleted() {
                    @Override
                    public void TaskCompleted(Integer result) {
                        switch (result) {
                            // The folder lacked one or more of the nine required files, and
                            // nothing was overwritten.
                            case -3:
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                        , cCommon.getLanguageString(R.string.Backup_Incomplete_No_Restore));
                                break;
                            case -2:
                                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                        , cCommon.getLanguageString(R.string.FALLODROPBOX));
                                btCopia.setEnabled(false);
                                btRestaura.setEnabled(false);
                                btCopia.setAlpha((float)0.3);
                                btRestaura.setAlpha((float)0.3);
                                removeKeys();
                                // After the token is cleared, FIRST_TIME is reset so that the next
                                // onResume without a token treats the visit as a first sign-in,
                                // not as a cancellation.
                                FIRST_TIME=true;
                                StartAuthentication();
                                break;
                            case -1:
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                        , cCommon.getLanguageString(R.string.No_se_ha_podido_restaurar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
                                break;
                            // Success: stored images are deleted, region data is forced, the till
                            // backup setting is cleared and the app restarts, so it reopens on the
                            // restored databases.
                            default:
                                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                        , cCommon.getLanguageString(R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_));
                                pImageDir.DeleteAllImages();
                                cSecuence.ForceDataPerRegion();
                                gsConfigData.ClearCajaBackup();
                                ((cMain) (context.getApplicationContext())).RestartApp(pBackupRestoreDropbox.this);
                                break;
                        }
                    }
                });
                tareaRestore.execute(cfd);
            }
        });
        // The folder name is passed as params[0], so the listing covers that backup's folder
        // rather than the root.
        tareaGetFiles.execute(directorio);
    }
}
