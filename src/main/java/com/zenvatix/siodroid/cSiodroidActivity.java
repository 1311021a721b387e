/*
 * Serves as the base activity that screens extend. onCreate and onResume point the shared context
 * at this screen through cCommon.UpdateContext, and onResume also arms NFC foreground dispatch,
 * which onPause turns off. onActivityResult sends the document, backup and file explorer request
 * codes to the callbacks or fields set beforehand, so those must be set before the matching
 * startActivityForResult. The file selector, e-mail and NFC write features keep per-request state
 * in fields (listener, tag, pending write) that a later dialog click, activity result or new NFC
 * intent uses and clears. Each time the options menu is rebuilt, it is cleared, filled from
 * gsToolBarInterface and then handed to the MenuCreated hook.
 */
package com.zenvatix.siodroid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.compliant.api.generic.nfcAndroid;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsToolBarInterface;
import com.zenvatix.siobase.components.fileexplorer.SioFile_ExplorerActivity;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.sioFileSelector;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.forms.fHelp;
import com.zenvatix.siodroid.reports.aListadoZClosed_Addendum;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the app screens: title and action bar, header with the PDA actions area, help, options
 * menu hooks (MenuCreated/DoAction), and the services other classes reach through a
 * (cSiodroidActivity) cast: file selector, e-mail, Android print, NFC, backup and document
 * callbacks.
 */
public class cSiodroidActivity extends AppCompatActivity {

	/**
	 * Log tag; protected and non-final, so a subclass can replace it in its own initializer before
	 * onCreate logs with it.
	 */
	protected String TAG = "cSiodroidActivity";

	/** Read by onCreate: lets the window resize when the soft keyboard opens. */
	protected boolean ALLOW_RESIZE_ON_KEYBOARD = false;

	/**
	 * Holds the menu from the last onCreateOptionsMenu call; null until the menu is first built.
	 */
	public Menu ActivityMenu = null;
	/**
	 * Replaced by each MountCabecera call; findActionBar falls back to it when no action_bar view
	 * is found.
	 */
	public LinearLayout layoutActionsPDA = null;

	/**
	 * Text help takes priority over the resource ids: ShowHelp uses these strings when either of
	 * them is non-empty.
	 */
	protected String sHelpCaption = null;
	protected String sHelpBody = null;
	/**
	 * Resource ids for help, 0 when unset; setHelpCaption and setHelpMessage clear the matching
	 * string so the id is used again.
	 */
	protected int helpCaption = 0;
	protected int helpBody = 0;

	/**
	 * Never null, because SetTitle turns null into an empty string; SetActionBar and MountCabecera
	 * reuse it.
	 */
	private String mTitle = "";

	/** Request codes answered here, whatever the subclass does with the rest. */
	protected static final int REQUEST_DOCUMENT_INSERT = 200;
	protected static final int REQUEST_DOCUMENT_EDIT = 201;
	/**
	 * Issued by the file selector's Browse button and answered by FileExplorerReturned.
	 */
	protected static final int REQUEST_FILE_EXPLORER = 9800;
	protected static final int REQUEST_BACKUP = 9900;
	protected static final int REQUEST_BACKUP_MENU = 9901;

	/**
	 * Called once per selector run with RESULT_OK or RESULT_CANCELED; infoExtra carries the tag
	 * given at launch.
	 */
	public interface FileSelectorListener {
		void FileSelected(int resultCode, String path, String fileName, String infoExtra);
	}

	public interface OnSwipeAction {
		void onSwipeLeft();

		void onSwipeRight();
	}

	/**
	 * onSafe means the mail went out over SMTP, or, on the intent path, only that the chooser was
	 * launched.
	 */
	public interface OnSendEmailSafeHandler {
		void onSafe();
	}

	public interface OnDocumentEndAction {
		void onEndAction();
	}

	public interface onBackupReturn {
		void onCompleted();
	}

	public enum nfcCallbackStatus {
		success, error
	}

	public interface iWriteNFCCallback {
		void finished(nfcCallbackStatus status);
	}

	/**
	 * Filled by FillBatteryInfo; -1 in Level or Scale means the battery broadcast lacked the value
	 * or could not be read.
	 */
	public static class BatteryInfo {
		public boolean BatteryIsPresent = false;
		public int Level = -1;
		public int Scale = -1;
		public boolean IsCharging = false;
	}

	/** Set before starting pBackupRestore with REQUEST_BACKUP (aParametros). */
	public onBackupReturn OnBackupReturn = null;
	/** Set before starting pBackupRestore with REQUEST_BACKUP_MENU (maintenance Backup page). */
	public onBackupReturn OnBackupReturnOnMenu = null;

	/**
	 * Called whenever the activity started with REQUEST_DOCUMENT_EDIT returns, whatever its result
	 * code; it stays set after firing.
	 */
	private OnDocumentEndAction onDocumentEditEndAction = null;
	private OnDocumentEndAction onDocumentInsertEndAction = null;

	public void setOnDocumentEditEndAction(OnDocumentEndAction action) {
		onDocumentEditEndAction = action;
	}

	public void setOnDocumentInsertEndAction(OnDocumentEndAction action) {
		onDocumentInsertEndAction = action;
	}

	/*CALLBACKS*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);

		// Registered here as well as in onResume, so the shared context points at this screen from
		// creation on.
		cCommon.UpdateContext(this);

		// ALLOW_RESIZE_ON_KEYBOARD is read only here, so a subclass must set it before calling
		// super.onCreate; otherwise the window pans and the keyboard starts hidden.
		if (ALLOW_RESIZE_ON_KEYBOARD)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		else
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Other classes reach the screen on top through cMain.context / psCommon.context.
		cCommon.UpdateContext(this);
		// Does nothing until createNfcDispatchSystem has built the adapter and pending intent;
		// after that it re-arms the dispatch that onPause turned off.
		enableNfcDispatch();
	}

	@Override
	public void onPause() {
		// Foreground dispatch has to be turned off while the activity is still in front, so this
		// runs before super.onPause.
		disableNfcDispatch();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlisted request codes are left alone for subclasses that override this method and call
		// super.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_DOCUMENT_INSERT:
				if (onDocumentInsertEndAction != null) onDocumentInsertEndAction.onEndAction();
				break;
			case REQUEST_DOCUMENT_EDIT:
				if (onDocumentEditEndAction != null) onDocumentEditEndAction.onEndAction();
				break;
			case REQUEST_BACKUP:
				if (OnBackupReturn != null) OnBackupReturn.onCompleted();
				break;
			case REQUEST_BACKUP_MENU:
				if (OnBackupReturnOnMenu != null) OnBackupReturnOnMenu.onCompleted();
				break;
			case REQUEST_FILE_EXPLORER:
				// Every result code reaches FileExplorerReturned, which ignores everything except
				// RESULT_OK.
				FileExplorerReturned(resultCode, data);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActivityMenu = menu;
		// Clearing first keeps a rebuilt menu from collecting duplicate items on each invalidate.
		menu.clear();
		// Action bars built with gsActionBar/gsToolBar register their items here.
		gsToolBarInterface.AddNewMenuItems(menu);
		MenuCreated();
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Tags arrive here because the dispatch pending intent targets this same class with
		// FLAG_ACTIVITY_SINGLE_TOP.
		treatNfcIntent(intent);
	}

	/** Hook called every time the options menu is (re)built. */
	protected void MenuCreated() {
	}

	/** Hook for the actions built with CreateAction. */
	protected void DoAction(gsAction action) {
	}

	/** Hook for screens that can send the current ticket as JSON. */
	protected void SendTicketJson() {
	}

	/*ACTIONS*/

	protected gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
		@Override
		public void onDoAction(gsAction action, String DataSourceId, String code) {
			// All actions built by CreateAction share this listener, so DoAction tells them apart
			// by the action's code; the data source id and code are dropped.
			DoAction(action);
		}

		@Override
		public void onChangeEnabled(gsAction action) {
		}
	};

	/**
	 * Custom action with a drawable name as image (gsActionBar resolves names, with "_low" for the
	 * toolbar), routed to DoAction.
	 */
	public gsAction CreateAction(String codigo, String caption, String imagen) {
		gsAction ga = new gsAction();
		ga.setCodigo(codigo);
		ga.setCaption(caption);
		ga.setIsEnabled(true);
		ga.setBitmapResource(imagen);
		ga.setAction(pEnum.ToolBarAction.Custom);
		ga.addOnActionListener(OALIST);
		return ga;
	}

	/*TITLE, ACTION BAR AND HEADER*/

	public void SetTitle(int resId) {
		// Resolves the id through the app's language strings rather than through getString.
		SetTitle(cCommon.getLanguageString(resId));
	}

	public void SetTitle(String title) {
		// Updates both the activity title and the support action bar title, when an action bar
		// exists.
		mTitle = title == null ? "" : title;
		setTitle(mTitle);
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(mTitle);
	}

	public void SetActionBar() {
		ActionBar ab = getSupportActionBar();
		// Screens without a support action bar skip all of this, including the menu refresh.
		if (ab == null) return;
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		ab.setLogo(getActionBarIcon());
		ab.setTitle(mTitle);
		// Forces onCreateOptionsMenu to run again so the menu matches the updated bar.
		supportInvalidateOptionsMenu();
	}

	protected android.graphics.drawable.Drawable getActionBarIcon() {
		return cInterface.getActionBarIcon(cMain.currentPragma.PRAGMAKIND);
	}

	/**
	 * Fills a screen header: the title (only when there is no action bar showing it) and the
	 * layoutActionsPDA area where pages put their toolbars.
	 */
	public void MountCabecera(Context context, LinearLayout cabecera) {
		if (cabecera == null) return;
		// Old children are removed, so calling this again doesn't stack a second title and actions
		// area.
		cabecera.removeAllViews();
		cabecera.setOrientation(LinearLayout.HORIZONTAL);
		cabecera.setGravity(Gravity.CENTER_VERTICAL);

		TextView tv = new TextView(context);
		tv.setText(mTitle);
		tv.setTypeface(psCommon.tf_Bold);
		tv.setSingleLine(true);
		// Zero width with weight 1 lets the title take the free space and push the actions area to
		// the right.
		tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		// The header title shows only when no support action bar carries it.
		tv.setVisibility(getSupportActionBar() == null ? View.VISIBLE : View.GONE);
		cabecera.addView(tv);

		// A new actions area replaces the reference on each call; views added to the previous one
		// went away with removeAllViews.
		layoutActionsPDA = new LinearLayout(context);
		layoutActionsPDA.setOrientation(LinearLayout.HORIZONTAL);
		layoutActionsPDA.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layoutActionsPDA.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		cabecera.addView(layoutActionsPDA);
	}

	/** The view of the support action bar, used to anchor floating action popups. */
	public View findActionBar(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Looks up the "action_bar" id by name in the app package; 0 means there is no such id.
		int id = activity.getResources().getIdentifier("action_bar", "id", activity.getPackageName());
		View v = id != 0 ? decor.findViewById(id) : null;
		// Fallback order is action bar view, then the header actions area, then the decor view, so
		// the result is never null.
		if (v == null) v = layoutActionsPDA;
		return v != null ? v : decor;
	}

	/*HELP*/

	public void setHelpCaption(int resId) {
		helpCaption = resId;
		sHelpCaption = null;
	}

	public void setHelpMessage(int resId) {
		helpBody = resId;
		sHelpBody = null;
	}

	public void setSHelpCaption(String caption) {
		sHelpCaption = caption;
	}

	public void setSHelpMessage(String body) {
		sHelpBody = body;
	}

	public void ShowHelp() {
		fHelp f;
		// If either string is non-empty the string form is used, and the other string is passed
		// even when null.
		if (pBasics.isNotNullAndEmpty(sHelpBody) || pBasics.isNotNullAndEmpty(sHelpCaption))
			f = new fHelp(sHelpCaption, sHelpBody);
		else
			f = new fHelp(helpCaption, helpBody);
		f.setContext(this);
		f.CreateLayout("main");
	}

	/*SCREEN*/

	public Boolean IsXLarge() {
		// Keeps only the size bits of screenLayout, so other layout flags don't affect the
		// comparison.
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public Boolean IsLarge() {
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Same rule as cSiodroidComponent: orientation first, display size when undefined. */
	public Boolean IsDisplayPortrait() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		android.view.Display display = wm.getDefaultDisplay();
		// Only matters when the orientation is undefined: a 1280x800 display counts as landscape,
		// 800x1280 as portrait, and equal sides as portrait.
		boolean lHorizontalTablet = display.getWidth() > display.getHeight();
		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				return true;
			case Configuration.ORIENTATION_LANDSCAPE:
				return false;
			case Configuration.ORIENTATION_UNDEFINED:
				return !lHorizontalTablet;
			// A square orientation is treated as portrait; any unknown value as landscape.
			case Configuration.ORIENTATION_SQUARE:
				return true;
			default:
				return false;
		}
	}

	public static Boolean IsHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public BatteryInfo FillBatteryInfo() {
		BatteryInfo bi = new BatteryInfo();
		// A null receiver only reads the sticky battery broadcast, so nothing stays registered.
		Intent bs = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (bs != null) {
			bi.BatteryIsPresent = bs.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
			bi.Level = bs.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			bi.Scale = bs.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int status = bs.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// A full battery counts as charging; callers can derive a percentage as
			// Level*100/Scale, e.g. 45 of 100 gives 45.
			bi.IsCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		}
		return bi;
	}

	/*FIRST RUN CONFIGURATION*/

	/**
	 * Opens the language choice; pSplash marks "languagedef" CONFIGURED on request 1.
	 */
	public void StartConfigForResult() {
		Intent i = new Intent(this, pIdioma.class);
		startActivityForResult(i, 1);
	}

	/*FILE SELECTOR*/

	private sioFileSelector mFileSelector = null;
	private FileSelectorListener mFileSelectorListener = null;
	/**
	 * State of the one selector in use: a new launch overwrites listener and tag, and
	 * FileSelectorDone clears the listener.
	 */
	private String mFileSelectorTag = "";

	public void LaunchFileSelectorDirectory(String tag, pEnum.sioFileSelectorKind kind, FileSelectorListener listener) {
		// An empty path opens the dialog with no folder or file name preset.
		LaunchFileSelectorDirectory(tag, kind, "", listener);
	}

	/**
	 * Shows the directory (and file name) selector; Browse opens SioFile_ExplorerActivity. OK
	 * answers RESULT_OK with the folder (ending in "/"), the file name and the tag; Cancel answers
	 * RESULT_CANCELED.
	 */
	public void LaunchFileSelectorDirectory(String tag, pEnum.sioFileSelectorKind kind, String path, FileSelectorListener listener) {
		mFileSelectorListener = listener;
		mFileSelectorTag = tag;

		String directory = "";
		String fileName = "";
		if (pBasics.isNotNullAndEmpty(path)) {
			File f = new File(path);
			// In SelectDirectory mode the path is taken as the folder even if it doesn't exist;
			// otherwise a file path is split, e.g. /sdcard/out/report.pdf gives folder /sdcard/out
			// and name report.pdf.
			if (kind == pEnum.sioFileSelectorKind.SelectDirectory || f.isDirectory()) {
				directory = path;
			} else {
				directory = f.getParent() == null ? "" : f.getParent();
				fileName = f.getName();
			}
		}

		// Kept final so the Browse listener reads the dialog kind at click time.
		final sioFileSelector fs = new sioFileSelector(this);
		mFileSelector = fs;
		fs.setDialogKind(kind);
		fs.setCaption(tag);
		fs.CreateView();
		fs.setDirectoryPath(directory);
		fs.setFileName(fileName);
		fs.setOnBrowseClickListener(new sioFileSelector.OnBrowseClickListener() {
			@Override
			public void onClick(Object sender, String currentPath) {
				Intent i = new Intent(cSiodroidActivity.this, SioFile_ExplorerActivity.class);
				i.putExtra("CurrentPath", currentPath);
				// Only SelectFileToRead asks the explorer to pick a file; the other kinds ask it
				// for a folder.
				i.putExtra("SelectFolderToSave", fs.getDialogKind() != pEnum.sioFileSelectorKind.SelectFileToRead);
				i.putExtra("InfoExtra", mFileSelectorTag);
				startActivityForResult(i, REQUEST_FILE_EXPLORER);
			}
		});

		fs.SetFooterDimension(2, 1);
		fs.AddFooterComponent(CreateSelectorButton(fs, cCommon.getLanguageString(R.string.Aceptar), "SELECT", true));
		fs.AddFooterComponent(CreateSelectorButton(fs, cCommon.getLanguageString(R.string.Cancelar), "CANCEL", false));
		fs.EndFooter();
		fs.show();
	}

	private gsEditButtonSimple CreateSelectorButton(final sioFileSelector fs, String caption, String webClass, final boolean ok) {
		// Built on the dialog's own context so the button lives inside the selector.
		gsEditButtonSimple bt = new gsEditButtonSimple(fs.getDialogContext());
		gsEditor ed = new gsEditor();
		ed.setWebClass(webClass);
		bt.setCaption(caption);
		bt.setEditor(ed);
		bt.CreateVisualComponent();
		bt.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object Sender, gsEditor editor) {
				FileSelectorDone(fs, ok);
			}
		});
		return bt;
	}

	private void FileSelectorDone(sioFileSelector fs, boolean ok) {
		String directory = fs.getDirectoryPath();
		String fileName = fs.getFileName();
		if (ok) {
			// On accept, an empty folder, or an empty file name outside SelectDirectory, returns
			// early: the dialog stays open and the listener is not called.
			if (!pBasics.isNotNullAndEmpty(directory)) return;
			if (fs.getDialogKind() != pEnum.sioFileSelectorKind.SelectDirectory && !pBasics.isNotNullAndEmpty(fileName))
				return;
		}
		fs.dismiss();
		mFileSelector = null;
		// The listener is cleared before it is called, so a listener that starts a new selector
		// keeps its new registration.
		FileSelectorListener l = mFileSelectorListener;
		mFileSelectorListener = null;
		if (l == null) return;
		if (ok) {
			// Adds the trailing slash, e.g. /sdcard/out becomes /sdcard/out/.
			if (!directory.endsWith("/")) directory += "/";
			l.FileSelected(RESULT_OK, directory, fileName == null ? "" : fileName, mFileSelectorTag);
		} else {
			l.FileSelected(RESULT_CANCELED, "", "", mFileSelectorTag);
		}
	}

	private void FileExplorerReturned(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) return;
		String path = data.getStringExtra("Path");
		String file = data.getStringExtra("File");
		// With the selector still open, the explorer's choice only fills its fields; the user
		// still confirms with accept.
		if (mFileSelector != null) {
			mFileSelector.setDirectoryPath(path);
			if (pBasics.isNotNullAndEmpty(file))
				mFileSelector.setFileName(file);
		} else if (mFileSelectorListener != null) {
			FileSelectorListener l = mFileSelectorListener;
			mFileSelectorListener = null;
			l.FileSelected(resultCode, path, file, mFileSelectorTag);
		}
	}

	/*E-MAIL*/

	public void SendEmailFileAttach(String to, String subject, String body, File attachment) {
		ArrayList<File> files = new ArrayList<File>();
		// A null attachment sends with no files; safe is false here, so the mail apps path is
		// used.
		if (attachment != null) files.add(attachment);
		SendEmailFileAttach(to, subject, body, files, false, null);
	}

	public void SendEmailFileAttach(String to, String subject, String body, OnSendEmailSafeHandler handler) {
		SendEmailFileAttach(to, subject, body, new ArrayList<File>(), true, handler);
	}

	public void SendEmailFileAttach(String to, String subject, String body, File attachment, boolean safe, OnSendEmailSafeHandler handler) {
		ArrayList<File> files = new ArrayList<File>();
		if (attachment != null) files.add(attachment);
		SendEmailFileAttach(to, subject, body, files, safe, handler);
	}

	/**
	 * With safe set and an SMTP server configured (not in notification mode), the mail goes out
	 * through SMTP on a worker thread and the handler hears onSafe once it was sent. Otherwise the
	 * Android mail apps are offered, and the handler is called once they were launched. An empty
	 * "to" goes to the configured EMAIL_RECIPIENTS.
	 */
	public void SendEmailFileAttach(String to, final String subject, final String body, final ArrayList<File> attachments, boolean safe, final OnSendEmailSafeHandler handler) {
		String recipients = to;
		// A null or empty recipient falls back to the config value; the list is split on ";", e.g.
		// "a@x;b@y" gives two addresses.
		if (!pBasics.isNotNullAndEmpty(recipients))
			recipients = gsConfigData.GetConfig("CLNT", "EMAIL_RECIPIENTS");
		if (recipients == null) recipients = "";
		final String[] toList = recipients.length() > 0 ? recipients.split(";") : new String[0];

		// SMTP is used only when all four conditions hold; with no recipients the intent path is
		// taken even when safe is set.
		if (safe && pBasics.isNotNullAndEmpty(gsConfigData.SMTP_GetServer()) && !gsConfigData.SMTP_GetSendToNotifications() && toList.length > 0) {
			new Thread() {
				@Override
				public void run() {
					boolean sent = false;
					try {
						aListadoZClosed_Addendum.MailSender sender = new aListadoZClosed_Addendum().new MailSender(gsConfigData.SMTP_GetServer(), gsConfigData.SMTP_GetPort(), gsConfigData.SMTP_GetUser(), gsConfigData.SMTP_GetPasswd(), gsConfigData.SMTP_GetFrom());
						sender.setTo(toList);
						sender.setSubject(subject);
						sender.setBody(body);
						for (File f : attachments) {
							// Each attachment is passed as its folder with a trailing slash plus
							// its name.
							sender.addAttachment(f.getParent() + "/", f.getName());
						}
						sent = sender.send();
					} catch (Exception e) {
						// Any exception leaves sent false, which the toast below reports as an
						// error.
						e.printStackTrace();
					}
					final boolean SENT = sent;
					// The toast and the handler run on the main thread; onSafe fires only when the
					// send succeeded.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (SENT)
								gsSioToast.ShowInformationToast(cCommon.getLanguageString(R.string.emailsentsuccess));
							else
								gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
							if (SENT && handler != null) handler.onSafe();
						}
					});
				}
			}.start();
			return;
		}

		// Two or more attachments need ACTION_SEND_MULTIPLE with a URI list; a single one goes as
		// one stream extra.
		Intent intent = new Intent(attachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType(attachments.size() > 0 ? "application/octet-stream" : "text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, toList);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The body is treated as HTML and converted to styled text; null becomes empty.
		intent.putExtra(Intent.EXTRA_TEXT, android.text.Html.fromHtml(body == null ? "" : body));
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File f : attachments) {
			uris.add(getUriForFile(f));
		}
		if (uris.size() == 1)
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		else if (uris.size() > 1)
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// Lets the receiving mail app read the content URIs from the FileProvider.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(Intent.createChooser(intent, subject));
			// On this path onSafe only means the chooser opened, not that the mail was sent.
			if (handler != null) handler.onSafe();
		} catch (Exception e) {
			gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
		}
	}

	protected Uri getUriForFile(File f) {
		try {
			return FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", f);
		} catch (Exception e) {
			return Uri.fromFile(f);
		}
	}

	/*PRINT*/

	public void LaunchGooglePrint(File file, String title) {
		// The file and title travel to the print wrapper activity as one extra named "data".
		pGooglePrintWrapper.PrintParseData data = new pGooglePrintWrapper.PrintParseData();
		data.filename = file;
		data.title = title;
		Intent i = new Intent(this, pGooglePrintWrapper.class);
		i.putExtra("data", data);
		startActivity(i);
	}

	/*NFC*/

	private NfcAdapter mNfcAdapter = null;
	/**
	 * Adapter and pending intent stay null on devices without NFC, which makes enable and disable
	 * do nothing.
	 */
	private PendingIntent mNfcPendingIntent = null;
	/**
	 * Holds at most one pending write; a new writeDataToNfc call replaces both the data and the
	 * callback.
	 */
	private String mNfcPendingWrite = null;
	private iWriteNFCCallback mNfcWriteCallback = null;

	/**
	 * Brings tags to this screen while it is in front: their UID goes to the Android NFC reader
	 * (nfcAndroid) the PRX device reads, or a pending writeDataToNfc is written.
	 */
	public void createNfcDispatchSystem() {
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mNfcAdapter == null) return;
		// Android 12 and later require an explicit mutability flag; it is mutable so the system
		// can add the tag extras.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
		// SINGLE_TOP makes the tag come back to this instance through onNewIntent instead of
		// starting a new activity.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
		enableNfcDispatch();
	}

	private void enableNfcDispatch() {
		if (mNfcAdapter == null || mNfcPendingIntent == null) return;
		try {
			// Null filters and tech lists catch every tag type while this screen is in front.
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, null, null);
		} catch (Exception e) {
			Log.w(TAG, "NFC dispatch not enabled: " + e.getMessage());
		}
	}

	private void disableNfcDispatch() {
		if (mNfcAdapter == null) return;
		try {
			mNfcAdapter.disableForegroundDispatch(this);
		} catch (Exception e) {
			Log.w(TAG, "NFC dispatch not disabled: " + e.getMessage());
		}
	}

	public void writeDataToNfc(String data, iWriteNFCCallback callback) {
		// Nothing is written yet; the next tag that treatNfcIntent sees receives the data.
		mNfcPendingWrite = data;
		mNfcWriteCallback = callback;
	}

	private void treatNfcIntent(Intent intent) {
		if (intent == null) return;
		String action = intent.getAction();
		// Only the three NFC discovery actions go on; any other intent reaching onNewIntent is
		// ignored.
		if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				&& !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
			return;
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) return;

		// A pending write takes the tag instead of reading it; the state is cleared first, so a
		// failed write is not retried on the next tag.
		if (mNfcPendingWrite != null) {
			String data = mNfcPendingWrite;
			iWriteNFCCallback cb = mNfcWriteCallback;
			mNfcPendingWrite = null;
			mNfcWriteCallback = null;
			nfcCallbackStatus status = nfcCallbackStatus.error;
			// Tags without NDEF support report error without connecting.
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				try {
					ndef.connect();
					// Written as one NDEF text record; a null language makes the platform use the
					// default locale's language.
					ndef.writeNdefMessage(new NdefMessage(new NdefRecord[]{NdefRecord.createTextRecord(null, data)}));
					status = nfcCallbackStatus.success;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// Close is always attempted, and its failure is ignored so the status from
						// the write stands.
						ndef.close();
					} catch (Exception e) {
					}
				}
			}
			if (cb != null) cb.finished(status);
			return;
		}

		// With no write pending, the tag UID is turned into hex text and passed to the nfcAndroid
		// reader.
		nfcAndroid.insertValues(pNfcReceiver.byte2HexString(tag.getId()));
	}
}
