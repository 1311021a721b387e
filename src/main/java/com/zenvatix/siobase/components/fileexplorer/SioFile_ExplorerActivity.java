/*
 * Runs a file browser screen that lets the user walk the device's folders, pick a file or the
 * current folder, and copy, cut, paste, delete, rename, send or inspect entries. All navigation
 * goes through getDirectyory, which lists a folder, sorts it, puts folders before files and
 * rebuilds the list adapter, keeping path in the same order as the rows. A copy or cut only stores
 * the item in tempFile with copyStatus or cutStatus, and the paste button stays visible until a
 * paste clears that state. A choice goes back to the caller through setResult with Path, File and
 * InfoExtra extras, and at the top level two back presses within 5000 ms cancel instead. Result
 * messages come from the shared infoDialog builder and close themselves after dialogTime through
 * setTimer.
 */
package com.zenvatix.siobase.components.fileexplorer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads the SelectFolderToSave, InfoExtra and CurrentPath extras from its launching intent and
 * answers with setResult before finishing, so the caller gets the outcome in onActivityResult.
 */
public class SioFile_ExplorerActivity extends AppCompatActivity {

	// Variable

	// Dialog
	private android.support.v7.app.AlertDialog.Builder infoDialog = null;

	/**
	 * Entries shown in the list, folders first and then files, rebuilt by each successful
	 * getDirectyory and handed to FileAdapter.
	 */
	private ArrayList<File> listFile = null;
	/**
	 * Paths in the same order as listFile, so a clicked row position indexes straight into this
	 * list; null until the first folder has been listed.
	 */
	private ArrayList<String> path = null;

	/**
	 * At most one of copyStatus and cutStatus is true, since copyFile and cutFile each set one and
	 * clear the other; both go back to false after a paste.
	 */
	private boolean copyStatus = false;
	private boolean cutStatus = false;

	// Context
	private Context context = this;

	// Time to show alert dialog
	private int dialogTime = 2200;

	/**
	 * Item held for pasting; while null a click on the paste button does nothing.
	 */
	private File tempFile = null;

	// Capa principal
	private ListView ListViewFiles;

	// Botones
	private ImageButton newButton;
	private ImageButton parentButton;
	private Button pasteButton;
	private ImageButton rootButton;
	private Button exportButton;

	// TextViews
	private TextView location;

	/**
	 * Starts as /sdcard and becomes /mnt once getDirectyory meets an unreadable folder, so the
	 * root button leads to /mnt from then on.
	 */
	private String root = "/sdcard";
	/**
	 * Folder of the last successful listing; it is the target of new folder, paste and rename, and
	 * the Path sent back to the caller.
	 */
	private String currentPath = root;
	private String infoExtra;

	// Comprobacion para exportar o no
	private boolean isSelectFolderToSave = false;

	/**
	 * Double back press state at the top level: the flag marks that a first press happened and
	 * timeFirstKeyPress holds when, for the 5000 ms window.
	 */
	boolean isFirstKeyPress;
	Calendar timeFirstKeyPress;

	// ActionBar (top)
	ActionBar actionBar = null;

	// OnCreate Method
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The action bar is set up before the window flags and the layout are applied.
		super.onCreate(savedInstanceState);

		SetActionBar();

		// Fullscreen
		int MODE_FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The fullscreen flag is set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(MODE_FULLSCREEN, MODE_FULLSCREEN);

		// Defaults to false when the extra is absent; only when true does the export button stay
		// visible.
		isSelectFolderToSave = getIntent().getBooleanExtra("SelectFolderToSave",false);
		// InfoExtra is returned unchanged in every result; if absent it falls back to CurrentPath
		// further down.
		infoExtra = getIntent().getStringExtra("InfoExtra");
		
		setContentView(R.layout.file_explorer_main);

		// Background dinamico
		LinearLayout toolbar_layout = (LinearLayout) this.findViewById(R.id.toolbar_layout);
		if (toolbar_layout != null) {
			// setBackground exists from API 16 (Jelly Bean), so older devices use the older
			// setBackgroundDrawable with the same drawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				toolbar_layout.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
			} else {
				toolbar_layout.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
			}
		}

		// Tomar botones
		newButton = (ImageButton) findViewById(R.id.new_button);
		parentButton = (ImageButton) findViewById(R.id.parent_button);
		pasteButton = (Button) findViewById(R.id.paste_button);
		rootButton = (ImageButton) findViewById(R.id.root_button);
        exportButton = (Button) findViewById(R.id.save_button);

        pasteButton.setText(cComponentsCommon.getMasterLanguageString("FE_PASTE"));
        exportButton.setText(cComponentsCommon.getMasterLanguageString("FE_EXPORT"));

        // Si no es seleccionar directorio ponemos invisible export
        if (!isSelectFolderToSave) {
			// GONE also removes the button's space from the toolbar, not just its drawing.
			exportButton.setVisibility(View.GONE);
		}



		// Tomar ListViewFiles
		ListViewFiles = (ListView) findViewById(R.id.listView_files);
		// Short clicks go to OICLFiles; registering the list enables the long press menu built in
		// onCreateContextMenu and handled in onContextItemSelected.
		ListViewFiles.setOnItemClickListener(OICLFiles);
		registerForContextMenu(ListViewFiles);

		// Tomar TextView
		location = (TextView) findViewById(R.id.location);

		// Llenando los botones
		setNewButton();
		// setPasteButton also hides the paste button, and setInfoDialog must run before any action
		// that shows a result message.
		setPasteButton();
        setExportButton();
		setInfoDialog();

		// Obtener los parámetros dados desde la llamada Activity padre
		String CurrentPath = getIntent().getStringExtra("CurrentPath");
		// With no InfoExtra extra, the starting path is what gets echoed back.
		if (this.infoExtra == null) {
			this.infoExtra = CurrentPath;
		}
		// A CurrentPath that passes pBasics.isNotNullAndEmpty is opened, otherwise root; a path
		// naming a file opens that file's folder, as getDirectyory uses the parent.
		if (pBasics.isNotNullAndEmpty(CurrentPath)) {
			getDirectyory(CurrentPath);
		} else {
			getDirectyory(root);
		}
	}	

	// Android Version Check (Honeycomb = 3.0 -> API Lvl 11)
	public static Boolean IsHoneycomb() {
		// Returns true on API 11 and later, where an action bar is available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return true;
		} else {
			return false;
		}
	}

	// Definimos el action bar (top)
	public void SetActionBar() {
		// Necesario Honeycomb (Android 3.XX)
		if (!IsHoneycomb()) {
			// Below API 11 the action bar is left untouched and no title is set.
			return;
		}
		// Configuramos el actionbar (top)
		if (actionBar == null) {
			// The action bar is fetched and set up only once; later calls only reset the title.
			actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		//se modifica el titulo del Action Bar
		actionBar.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILEEXPLORER"));
	}

	// To controler orientation
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the superclass; Android calls this just for the configuration changes
		// the activity declares it handles itself.
		super.onConfigurationChanged(newConfig);
	}

	// pretreatment item selection
	AdapterView.OnItemClickListener OICLFiles = new AdapterView.OnItemClickListener() {
		// position indexes path, which getDirectyory fills in the same order as the adapter rows.
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			File chosenFile = new File(path.get(position));
			if (chosenFile.isDirectory()) {
				// An unreadable folder is not opened; the alert's OK handler is empty, so the view
				// stays where it was.
				if (chosenFile.canRead()) {
					getDirectyory(path.get(position));
				} else {
					new AlertDialog.Builder(context, R.style.DialogForPopup).setIcon(R.drawable.logo_file_explorer).setTitle("[" + chosenFile.getName() + "]. " + cComponentsCommon.getMasterLanguageString("FE_UNREADABLE_FOLDER"))
					.setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
                                            int which) {
						}
					}).show();
				}

			} else {

				// Respuesta a onActivityResult().
				Intent in = new Intent();

				// El path teoricamente tiene una barra final, pero a veces
				// no, depende del caso
				String resultPath = currentPath.lastIndexOf("/") < currentPath.length() - 1 ? currentPath + "/" : currentPath;
				// The returned Path always ends in a slash: for /sdcard/Download the last slash is
				// at index 7, which is less than 15, so /sdcard/Download/ is sent, while for /
				// index 0 is not less than 0 and / is sent as it is.
				in.putExtra("Path", resultPath);

				// Guardar sólo el nombre del archivo
				in.putExtra("File", chosenFile.getName());

				in.putExtra("InfoExtra",infoExtra);

				// A file pick ends the activity with RESULT_OK and these extras.
				setResult(RESULT_OK, in);
				finish();
			}
		}
	};

	// longHoldTouch Menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater menuInflater = getMenuInflater();

		if (v.getId() == R.id.listView_files) {
			// cmi.position is the long pressed row; the header shows that entry's toString, which
			// for a File is its path.
			AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(ListViewFiles.getAdapter().getItem(cmi.position).toString());
			// The menu comes from the XML resource and each item title is then replaced with the
			// string from getMasterLanguageString for its FE_OPTION key.
			menuInflater.inflate(R.menu.file_explorer_options, menu);
			menu.findItem(R.id.opcion_properties).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_PROPERTIES"));
			menu.findItem(R.id.option_copy).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_COPY"));
			menu.findItem(R.id.opcion_cut).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_CUT"));
			menu.findItem(R.id.opcion_delete).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_DELETE"));
			menu.findItem(R.id.opcion_rename).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_RENAME"));
			menu.findItem(R.id.opcion_send).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_SEND"));
			menu.findItem(R.id.opcion_close).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_CLOSE"));
		}
	}

	// op selection longHoldTouch not control screen rotation
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The cast holds because the adapter is built from listFile, a list of File objects.
		File selectedFile = (File) ListViewFiles.getAdapter().getItem(info.position);

		int itemId = item.getItemId();

		// Copy and cut only store the item and show the paste button; nothing is written until the
		// paste is confirmed.
		if (itemId == R.id.option_copy) {
			copyFile(selectedFile);
			Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
			return true;
		}

		if (itemId == R.id.opcion_cut) {
			cutFile(selectedFile);
			Toast.makeText(this, R.string.cutted_to_clipboard, Toast.LENGTH_SHORT).show();
			return true;
		}

		if (itemId == R.id.opcion_delete) {
			// Only opens a confirmation; the delete runs in its positive button handler.
			deleteFile(selectedFile);
			return true;
		}

		if (itemId == R.id.opcion_properties) {
			showProperties(selectedFile);
			return true;
		}

		if (itemId == R.id.opcion_rename) {
			renameFile(selectedFile);
			return true;
		}

		if (itemId == R.id.opcion_send) {
			sendFileToMail(selectedFile);
			return true;
		}

		// Close just consumes the selection so the menu shuts with no action.
		if (itemId == R.id.opcion_close) {
			return true;
		}

		// Ids not handled above go to the default handling.
		return super.onContextItemSelected(item);
	}

	// round analyzer key event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled; any other key returns false and gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {

			// if not the root
			if (!currentPath.equals("/") && !currentPath.equalsIgnoreCase("/mnt")) {

				// take user to parent directory
				File currentFile = new File(currentPath);
				String parentPath = currentFile.getParent();
				getDirectyory(parentPath);

				// if root, verify if user wants to exit the app on double click
			} else {
				// The first top level press only records the time and asks for a second press.
				if (!isFirstKeyPress) {
					isFirstKeyPress = true;
					timeFirstKeyPress = Calendar.getInstance();

					Toast.makeText(this, cComponentsCommon.getMasterLanguageString("VUELVAAPULSARSALIR"), Toast.LENGTH_SHORT).show();

				} else {

					Calendar now = Calendar.getInstance();

					// Milliseconds between the recorded first press and this one.
					long diff = now.getTime().getTime() - timeFirstKeyPress.getTime().getTime();

					// double click: user selected Exit
					if (diff <= 5000) {
						// A second press within 5000 ms, for example 3000 ms later, ends with
						// RESULT_CANCELED and empty Path and InfoExtra.
						Intent in = new Intent();
						in.putExtra("Path", "");
						in.putExtra("InfoExtra", "");
						setResult(RESULT_CANCELED, in);
						finish();

						// else: more than 5000 ms passed, so resetting the control variable
					} else {
						// Too late: the window restarts from now, so presses at 0 and 6000 ms do
						// not exit but a third at 9000 ms does, 3000 ms after the second.
						isFirstKeyPress = true;
						timeFirstKeyPress = Calendar.getInstance();

						Toast.makeText(this, cComponentsCommon.getMasterLanguageString("VUELVAAPULSARSALIR"), Toast.LENGTH_SHORT).show();
					}

				}
			}

			// Back is always consumed here, so it never closes the activity by the default route.
			return true;
		}
		}

		return false;
	}

	/**
	 * Wires the export button, shown only in folder selection mode, to return the current folder
	 * after the user confirms.
	 */
	private void setExportButton() {
		exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Preguntamos al usuario si desea seleccionar la carpeta donde estamos
                boolean creo = new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("DESEASELECCIONARESTACARPETA"), SioFile_ExplorerActivity.this).Run();
                // Continues only when pQuestion's Run returns true; otherwise the user stays in
                // the browser.
                if (creo) {
                    Intent in = new Intent();

                    // El path teoricamente tiene una barra final, pero a veces no, depende del caso
                    String resultPath = currentPath.lastIndexOf("/") < currentPath.length() - 1 ? currentPath + "/" : currentPath;

                    in.putExtra("Path", resultPath);
                    // Mandamos vacio
                    in.putExtra("File", "");
                    in.putExtra("InfoExtra", infoExtra);

                    setResult(RESULT_OK, in);
                    finish();
                }
            }
        });

    }

	// New folder button
	private void setNewButton() {
		// Asks for a folder name and creates it inside currentPath.
		newButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// User promt for Dialog
				final android.support.v7.app.AlertDialog.Builder dialog_pasteFile = new android.support.v7.app.AlertDialog.Builder(context, R.style.DialogForPopup);
				// Generate new EditText final to get text
				final EditText edittext = new EditText(context);
				dialog_pasteFile.setView(edittext).setTitle(cComponentsCommon.getMasterLanguageString("FE_NEW_FOLDER")).setMessage(cComponentsCommon.getMasterLanguageString("FE_NEW_FOLDER_NAME"));

				// Click listener to save the data typed
				dialog_pasteFile.setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Input is trimmed; a blank name does nothing and just lets the dialog
						// close.
						String val = edittext.getText().toString().trim();
						if (!val.equals("")) {
							// The boolean from newFolder picks the OK or KO title; in both cases
							// the listing is refreshed.
							boolean creo = new FileExplorer().newFolder(currentPath, val);
							if (creo) {
								infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_NEW_DIR_OK")).setMessage(val + " " + cComponentsCommon.getMasterLanguageString("FE_NEW_DIR_IN") + " " + currentPath);
							} else {
								infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_NEW_DIR_KO")).setMessage(val + " " + cComponentsCommon.getMasterLanguageString("FE_NEW_DIR_IN") + " " + currentPath);
							}
							// infoDialog is one shared builder whose title and message are
							// overwritten before each create, so each dialog shows the latest
							// text.
							AlertDialog showAlert = infoDialog.create();
							showAlert.show();
							setTimer(showAlert);
							getDirectyory(currentPath);
						}
					}
				});

				// Click listener to cancel action, simply cancels the dialog
				dialog_pasteFile.setNegativeButton(cComponentsCommon.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dialog_pasteFile.show();
			}
		});
	}

	// Pega el fichero
	private void setPasteButton() {
		// On confirmation pastes the held item into currentPath and reports the outcome.
		pasteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// User promt for Dialog
				final android.support.v7.app.AlertDialog.Builder dialog_pasteFile = new android.support.v7.app.AlertDialog.Builder(context, R.style.DialogForPopup);

				// Nothing held means the click is ignored and no dialog appears.
				if (tempFile != null) {
					String destiny = "";

					if (currentPath.equals("/")) {
						destiny = currentPath + tempFile.getName();
					} else {
						destiny = currentPath + "/" + tempFile.getName();
					}
					// The title is chosen from folder or file and copy or cut; the message shows
					// source -> destiny.
					if (tempFile.isDirectory()) {
						if (copyStatus) {
							// If user copies the directory
							dialog_pasteFile.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_DIR")).setMessage(tempFile.getAbsolutePath() + " -> " + destiny);
						} else {
							if (cutStatus) {
								// If user cuts the directory
								dialog_pasteFile.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_DIR")).setMessage(tempFile.getAbsolutePath() + " -> " + destiny);
							}
						}
					} else {
						if (copyStatus) {
							// If user copies the file
							dialog_pasteFile.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_FILE")).setMessage(tempFile.getAbsolutePath() + " -> " + destiny);
						} else {
							if (cutStatus) {
								// If user cuts the file
								dialog_pasteFile.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_FILE")).setMessage(tempFile.getAbsolutePath() + " -> " + destiny);
							}
						}
					}

					// Click listener to copy the data typed
					dialog_pasteFile.setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Read before pasteFile runs, so the message type does not depend on
							// the source's state after the paste.
							final boolean isDir = tempFile.isDirectory();
							// Both flags are passed; below, copyStatus false is taken to mean a
							// cut when picking the message.
							boolean isCopied = new FileExplorer().pasteFile(tempFile, currentPath, copyStatus, cutStatus);

							if (isCopied) {
								if (isDir) {
									if (copyStatus) {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_DIR_OK")).setMessage(tempFile.getName() + " " + cComponentsCommon.getMasterLanguageString("FE_COPIED_TO") + " " + currentPath);
									} else {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_DIR_OK")).setMessage(tempFile.getName() + " " + cComponentsCommon.getMasterLanguageString("FE_CUTTED_TO") + " " + currentPath);
									}
								} else {
									if (copyStatus) {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_FILE_OK")).setMessage(tempFile.getName() + " " + cComponentsCommon.getMasterLanguageString("FE_COPIED_TO") + " " + currentPath);
									} else {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_FILE_OK")).setMessage(tempFile.getName() + " " + cComponentsCommon.getMasterLanguageString("FE_CUTTED_TO") + " " + currentPath);
									}
								}

							} else {
								if (isDir) {
									if (copyStatus) {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_DIR_KO")).setMessage(tempFile.getName() + " -> " + currentPath);
									} else {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_DIR_KO")).setMessage(tempFile.getName() + " -> " + currentPath);
									}
								} else {
									if (copyStatus) {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_FILE_KO")).setMessage(tempFile.getName() + " -> " + currentPath);
									} else {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_FILE_KO")).setMessage(tempFile.getName() + " -> " + currentPath);
									}
								}

							}
							// Success or failure, the held item and both flags are cleared and the
							// paste button hidden, so one copy or cut is pasted at most once.
							AlertDialog showAlert = infoDialog.create();
							showAlert.show();
							setTimer(showAlert);
							tempFile = null;
							copyStatus = false;
							cutStatus = false;
							pasteButton.setVisibility(View.GONE);
							getDirectyory(currentPath);
						}
					});

					// Click listener to cancel action, simply cancels the
					// dialog
					dialog_pasteFile.setNegativeButton(cComponentsCommon.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					dialog_pasteFile.show();
				}
			}
		});

		// Hidden at start; copyFile and cutFile make it visible.
		pasteButton.setVisibility(View.GONE);
	}

	/**
	 * Marks the item for copying, replacing any item held before.
	 */
	private void copyFile(File inputFile) {
		tempFile = inputFile;
		copyStatus = true;
		cutStatus = false;
		pasteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks the item for moving, replacing any item held before.
	 */
	private void cutFile(File inputFile) {
		tempFile = inputFile;
		cutStatus = true;
		copyStatus = false;
		pasteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Overloads the activity's deleteFile(String) with a File parameter and asks for confirmation
	 * before deleting.
	 */
	private void deleteFile(final File inputFile) {

		// user prompt for Dialog
		android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.DialogForPopup);
		if (inputFile.isDirectory()) {
			dialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_DELETE_FOLDER"));
		} else {
			dialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_DELETE_FILE"));
		}

		// setCancelable(false) means only the buttons close this confirmation, not back or a tap
		// outside.
		dialog.setMessage(inputFile.getName()).setCancelable(false).setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Checked before deleting, afterwards the file no longer exists
				boolean isDir = inputFile.isDirectory();
				// The delete goes through FileExplorer with the absolute path, and the boolean
				// result picks the OK or KO message.
				boolean isDeleted = new FileExplorer().deleteFile(inputFile.getAbsolutePath());
				if (isDeleted) {
					if (isDir) {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_DIR_DELETED_OK")).setMessage(inputFile.getName());
					} else {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILE_DELETED_OK")).setMessage(inputFile.getName());
					}
				} else {
					if (isDir) {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_DIR_DELETED_KO")).setMessage(inputFile.getName());
					} else {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILE_DELETED_KO")).setMessage(inputFile.getName());
					}
				}
				AlertDialog showAlert = infoDialog.create();
				showAlert.show();
				setTimer(showAlert);
				// Refreshing currentPath drops the deleted entry from the list.
				getDirectyory(currentPath);
			}
		}).setNegativeButton(cComponentsCommon.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/* Contains all the code for navigation (go to parent or subdir) */
	private void getDirectyory(String newPath) {
		// Lists newPath and makes it the current folder; any exception leaves the screen as it
		// was.
		try {
			File requested = new File(newPath);
			// A path that is not a folder, such as a file, is replaced by its parent folder.
			if (!requested.isDirectory()) {
				// A file was given, so its folder is used
				newPath = requested.getParent();
			}
			final File f = new File(newPath);
			// An unreadable folder moves root to /mnt and lists it; /mnt itself is excluded so an
			// unreadable /mnt does not recurse again.
			if (!f.canRead() && !newPath.equals("/mnt")) {
				// go to mnt
				root = "/mnt";
				getDirectyory(root);
			} else {
				// Temporary variables
				ArrayList<File> directoryList = new ArrayList<File>();
				ArrayList<File> fileList = new ArrayList<File>();
				ArrayList<String> directoryPath = new ArrayList<String>();
				ArrayList<String> filePath = new ArrayList<String>();

				// listFiles returns null when the path is not a folder or cannot be read.
				File[] files = f.listFiles();

				// Clears previous directory where user was
				if (files == null) {
					// Returning here leaves path, listFile and currentPath as they were, so the
					// view stays on the previous folder.
					return;
				}
				// Fresh lists each time, so positions always match the rows of the new adapter.
				path = new ArrayList<String>();
				listFile = new ArrayList<File>();

				// Show current path
				location.setText(cComponentsCommon.getMasterLanguageString("FE_LOCATION") + " " + newPath);
				// currentPath changes only once a listing has succeeded.
				currentPath = newPath;
				
				// Sorting file names
				Arrays.sort(files, new Comparator<File>() {
					// Case-insensitive order by name, so apple, Banana, cherry rather than Banana,
					// apple, cherry.
					public int compare(File object1, File object2) {
						return object1.getName().compareToIgnoreCase(object2.getName());
					}
				});

				// To add root go to click listener
				rootButton.setOnClickListener(new View.OnClickListener() {
					// root is read when the button is clicked, so a later switch to /mnt is
					// honored.
					public void onClick(View v) {
						getDirectyory(root);
					}
				});

				// To add parent go to click listener
				parentButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// f is the folder just listed; its parent is null only at /, where this
						// button is hidden.
						getDirectyory(f.getParent());
					}
				});

				// Comprobar si es la raiz y sino quitamos el boton
				if (currentPath.equals("/")) {
					// At / there is no parent, so the parent button is removed.
					parentButton.setVisibility(View.GONE);
				} else {
					parentButton.setVisibility(View.VISIBLE);
				}

				// Add files to the list along with their paths

				for (int i = 0; i < files.length; i++) {

					// Skip hidden files

					File file = files[i];
					// Hidden entries, whose names start with a dot on Android, are left out of the
					// list.
					if (!file.isHidden()) {
						if (file.isDirectory()) {
							directoryList.add(file);
							directoryPath.add(file.getPath());
						} else {
							fileList.add(file);
							filePath.add(file.getPath());
						}
					}
				}

				// First the directories are added
				for (File file : directoryList) {
					// Folders go first, then files, each keeping the sorted order of files.
					listFile.add(file);
				}

				// Then the files are added
				for (File file : fileList) {
					listFile.add(file);
				}

				// Filepaths
				for (String dPath : directoryPath) {
					// path is filled in the same two groups so each index matches listFile.
					path.add(dPath);
				}

				for (String fPath : filePath) {
					path.add(fPath);
				}

				// Fill ListViewFiles by calling the array adapter
				ListViewFiles.setAdapter(new FileAdapter(this, R.layout.file_explorer_row, listFile));
			}
		} catch (Exception e) {
		}
	}

	/* Function to rename file */

	private void renameFile(final File oldFile) {
		// user prompt for Dialog
		android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.DialogForPopup);
		// final EditText to get text
		final EditText edittext = new EditText(context);
		// Last dot in the name, or -1 when there is none; for files it splits the base name from
		// the extension.
		final int index = oldFile.getName().lastIndexOf(".");

		String oldName = "";

		// Only the base name of a file is editable: report.final.pdf has its last dot at 12, so
		// report.final is shown and typing summary gives summary.pdf.
		if (oldFile.isFile()) {
			if (index == -1) {
				oldName = oldFile.getName();
			} else {
				oldName = oldFile.getName().substring(0, index);
			}
			edittext.setText(oldName);
			// The cursor goes to the end of the prefilled text.
			edittext.setSelection(oldName.length());
		} else {
			// Folders are renamed as a whole name, dots included.
			edittext.setText(oldFile.getName());
			edittext.setSelection(edittext.getText().length());
		}

		dialog.setView(edittext);

		if (oldFile.isDirectory()) {
			dialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_RENAME_DIR")).setMessage(cComponentsCommon.getMasterLanguageString("FE_RENAME_DIR_ENTERNAME") + " " + oldFile.getName());
		} else {
			dialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_RENAME_FILE")).setMessage(cComponentsCommon.getMasterLanguageString("FE_RENAME_FILE_ENTERNAME") + " " + oldFile.getName());
		}

		// Click listener saves the data typed
		dialog.setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String newName = "";
				// Captured before the rename so the message type is still known after the change.
				boolean isDir = oldFile.isDirectory();

				if (oldFile.isFile()) {
					if (index == -1) {
						newName = edittext.getText().toString().trim();
					} else {
						// The original extension, dot included, is appended to the typed base
						// name.
						String extension = oldFile.getName().substring(index);
						newName = edittext.getText().toString().trim() + extension;
					}
				} else {
					newName = edittext.getText().toString().trim();
				}
				// The boolean from renameFile picks the OK or KO message, which shows old name ->
				// new name.
				if (new FileExplorer().renameFile(oldFile, currentPath, newName)) {
					if (isDir) {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_DIR_RENAMED_OK")).setMessage(oldFile.getName() + " -> " + newName);
					} else {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILE_RENAMED_OK")).setMessage(oldFile.getName() + " -> " + newName);
					}
				} else {
					if (isDir) {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_DIR_RENAMED_KO")).setMessage(oldFile.getName() + " -> " + newName);
					} else {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILE_RENAMED_KO")).setMessage(oldFile.getName() + " -> " + newName);
					}
				}

				AlertDialog showAlert = infoDialog.create();
				showAlert.show();
				setTimer(showAlert);
				// The refresh shows the entry under its new name.
				getDirectyory(currentPath);
			}
		});

		// Click listener to cancel the process
		dialog.setNegativeButton(cComponentsCommon.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/* Opens file in mail */

	private void sendFileToMail(File file) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.mail_subject));
		// Four newlines leave blank lines above the body text.
		emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + context.getResources().getString(R.string.mail_body));
		startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.send_file)));
	}

	/* Initialize info dialog */
	private void setInfoDialog() {
		// Shared builder for every result message; cancelable, so the user may also close a
		// message before its timer does.
		infoDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.DialogForPopup);
		infoDialog.setCancelable(true);
	}

	/* Dismisses the dialog after dialogTime milliseconds */
	private void setTimer(final AlertDialog aDialog) {
		// One Timer per dialog: after dialogTime (2200 ms) it dismisses the dialog and cancels
		// itself so its thread ends.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				aDialog.dismiss(); // when the task active then close the dialog
				t.cancel(); // also stop the timer thread
			}
		}, dialogTime);
	}

	/* Function to show properties, using a custom dialog */

	private void showProperties(File file) {
		// getnumFolders and getnumFiles are read later from this same instance, after getSize has
		// run on it.
		FileExplorer explorer = new FileExplorer();
		String directorySize = explorer.getSize(file);

		final Dialog propertyDialog = new Dialog(context, R.style.NewDialogWithTitle);
		// A window feature must be requested before setContentView; the custom title layout is set
		// right after the content.
		propertyDialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		propertyDialog.setContentView(R.layout.image_dialog);
		propertyDialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_dialog);

		propertyDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_PROPIEDADES"));

		ImageView typeIcon = (ImageView) propertyDialog.findViewById(R.id.typeFile);
		typeIcon.setImageResource(explorer.getIcon(file));

		// Starts as the file type text and is replaced for folders.
		String fileTypeProp = cComponentsCommon.getMasterLanguageString("FE_TIPO_FILE");
		if (file.isDirectory()) {
			// For folders the size text also gets the folder and file counts, as in size, n
			// folders, m files.
			directorySize = directorySize + ", " + explorer.getnumFolders() + " " + cComponentsCommon.getMasterLanguageString("FE_DIRECTORIOS") + ", " + explorer.getnumFiles() + " " + cComponentsCommon.getMasterLanguageString("FE_ARCHIVOS");
			fileTypeProp = cComponentsCommon.getMasterLanguageString("FE_TIPO_DIR");
		} else {
            fileTypeProp = cComponentsCommon.getMasterLanguageString("FE_TIPO_FILE");
		}

		// A preview is shown only when isImage is true; otherwise its view is removed.
		if (explorer.isImage(file) == true) {
			ImageView preview = (ImageView) propertyDialog.findViewById(R.id.imagePreview);
			preview.setImageBitmap(getBitmap(file));
			preview.setVisibility(View.VISIBLE);
		} else {
			ImageView preview = (ImageView) propertyDialog.findViewById(R.id.imagePreview);
			preview.setVisibility(View.GONE);
		}

		TextView more = (TextView) propertyDialog.findViewById(R.id.textTitle);
		more.setText(cComponentsCommon.getMasterLanguageString("FE_PROPIEDADES"));

		TextView name = (TextView) propertyDialog.findViewById(R.id.textName);
		name.setText(file.getName());

		TextView type = (TextView) propertyDialog.findViewById(R.id.textType);
		type.setText(fileTypeProp);

		TextView size = (TextView) propertyDialog.findViewById(R.id.textSize);
		size.setText(directorySize);

		TextView lastModified = (TextView) propertyDialog.findViewById(R.id.textModified);
		// lastModified is milliseconds since the epoch, or 0 when it cannot be read, passed boxed
		// to getDateFull.
		lastModified.setText(explorer.getDateFull(Long.valueOf(file.lastModified())));

		TextView permissions = (TextView) propertyDialog.findViewById(R.id.textPermissions);
		permissions.setText(explorer.getPermissions(file));

		propertyDialog.show();
		// The size is set after show so the dialog wraps its content.
		propertyDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/* Reads the file and returns the bitmap */

	private Bitmap getBitmap(File file) {
		// The buffer holds the whole file, its size taken from file.length() cast to int.
		final byte[] bytes = new byte[(int) file.length()];

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without decoding the pixels; those
		// values set the scale below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		FileInputStream imageReader = null;
		try {
			imageReader = new FileInputStream(file);
			// The file is read with one read call into the buffer.
			imageReader.read(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (imageReader != null) {
				try {
					imageReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Options for the full decode of the bytes read above.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDither = false;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		decodeOptions.inTempStorage = new byte[32 * 1024];

		final Bitmap previewImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
		// Undecodable data returns null; otherwise the image is scaled to width 250 and height 250
		// / outWidth * outHeight, so 1000x800 gives 250x200.
		if (previewImage == null) {
			return null;
		}
		// Scaled to a width of 250 keeping the proportions read from the bounds
		final Bitmap toReturn = Bitmap.createScaledBitmap(previewImage, 250, Math.round(250f / Float.valueOf(options.outWidth) * Float.valueOf(options.outHeight)), false);
		// Only the scaled copy is returned, so the full size bitmap is recycled at once.
		previewImage.recycle();

		return toReturn;
	}



}
