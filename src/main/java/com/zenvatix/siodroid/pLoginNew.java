/*
 * onCreate builds the screen and sets up NFC dispatch. The screen is rebuilt after a configuration
 * change and after each clock event. The proximity reader callback is registered only between
 * onResume and onPause. Picking a user, entering the right password or reading a known card all
 * lead to DoLogin. DoLogin sets the session statics in cMain, stores the last user and finishes
 * with RESULT_LOGGED.
 */
package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.components.cUsuariosTableAdapter;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBInOut;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cInOutSelectEvent;
import com.zenvatix.siodroid.helpers.cLoginPassword;

import java.util.ArrayList;

/**
 * Login: a grid of the users of the current mode (training or not), a password card for users
 * that have one, or a card through the proximity reader. A login answers result 1; Back answers
 * RESULT_CANCELED. A long press clocks the user in or out when USE_MARCAJES is "A".
 */
public class pLoginNew extends cSiodroidActivity {

	public static final String TAG = "pLoginNew";

	/** Result for a successful login, as read by pPlano, pVenta, pKioskSales and cTicketVista. */
	public static final int RESULT_LOGGED = 1;

	private Context context;
	private cUsuariosTableAdapter adapter;
	private boolean INSIDEPLANO = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		context = this;

		// Read from the launching intent; false when the extra is missing.
		INSIDEPLANO = getIntent().getBooleanExtra("INSIDEPLANO", false);

		SetTitle(R.string.Usuarios);

		SetScreenView();
		SetActionBar();

		createNfcDispatchSystem();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This runs only when the activity handles the change itself, so the layout is rebuilt
		// here for the new configuration.
		SetScreenView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on resume and removed on pause, so a card read while the activity is in the
		// background does not log anyone in.
		if (cCommon.IsPRXDeviceConfigured())
			cCommon.AddPRXDeviceCallback(PRXDataReceiver);
	}

	@Override
	public void onPause() {
		if (cCommon.IsPRXDeviceConfigured())
			cCommon.RemovePRXDeviceCallback(PRXDataReceiver);
		super.onPause();
	}

	private void SetScreenView() {
		// setContentView replaces the whole view tree, so the background, header and grid all have
		// to be set up again.
		setContentView(R.layout.ploginnew);

		RelativeLayout RL = (RelativeLayout) findViewById(R.id.ploginnew_main);
		RL.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "loginbackgroundcolorforlogin", ""));

		LinearLayout HEADER = (LinearLayout) findViewById(R.id.ploginnew_cabecera);
		MountCabecera(context, HEADER);

		LinearLayout grid = (LinearLayout) findViewById(R.id.ploginnew_grid);

		// Read from the same preferences that DoLogin writes.
		String lastuser = PreferenceManager.getDefaultSharedPreferences(cMain.context).getString("lastuser", "");
		// The screen can be rebuilt many times, so the previous adapter is closed before it is
		// replaced.
		if (adapter != null) adapter.Close();
		adapter = new cUsuariosTableAdapter(context, lastuser, true, true);
		// Same rule as the documents grid: small screens get fewer cells.
		if (pBasics.isPlus8Inch())
			adapter.setDimensions(5, 4, grid);
		else
			adapter.setDimensions(3, 4, grid);
		adapter.setOnElementSelected(new cUsuariosTableAdapter.OnElementSelected() {
			@Override
			public void onClick(Object pView, Object pCodigo, ContentValues pValues) {
				UserSelected(pValues);
			}

			@Override
			public void onLongClick(Object pView, Object pCodigo, ContentValues pValues) {
				UserInOut(pValues);
			}
		});
		// The grid always starts on its first page after a rebuild.
		adapter.setPage(1);
	}

	/** A user with a password must type it first. */
	protected void UserSelected(final ContentValues usuario) {
		final String password = usuario.getAsString("Password");
		// A null or empty password logs in at once.
		if (!pBasics.isNotNullAndEmpty(password)) {
			DoLogin(usuario);
			return;
		}

		final cLoginPassword cLP = new cLoginPassword(context, context);
		cLP.setCardCaption(usuario.getAsString("Nombre"));
		cLP.setCardKind(pEnum.CardKind.Unbound);
		cLP.setCardParent(context);
		cLP.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int tag, ArrayList<String> values) {
				// Tag 1 is Cancel: the card closes and the grid stays.
				if (tag != 0) return true;
				// Compares the typed value with the stored password string.
				if (pBasics.isEquals(cLP.GetCurrentValue(), password)) {
					DoLogin(usuario);
					return true;
				}
				gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.passworderror));
				// Returning false after clearing keeps the card open for another try.
				cLP.ClearCurrentValue();
				return false;
			}
		});
		cLP.CreateLayout("main");
	}

	/**
	 * Same session setup as a card login in pPlano/pKioskSales: user, name, photo, training flag,
	 * replication, last user and a fresh permission cache.
	 */
	protected void DoLogin(ContentValues usuario) {
		cMain.USUARIO = usuario.getAsString("Codigo");
		cMain.USUARIO_NOMBRE = usuario.getAsString("Nombre");
		cMain.USUARIO_FOTO = usuario.getAsByteArray("Imagen");
		// Only "T" means training; any other value, including null, gives false.
		cMain.TRAINING = pBasics.isEquals(usuario.getAsString("TipoAcceso"), "T");

		gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));

		cCommon.ReplicateUser();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cMain.context).edit();
		editor.putString("lastuser", usuario.getAsString("Codigo"));
		// commit writes synchronously, so the last user is saved before the activity finishes.
		editor.commit();

		// Clears cached permissions so that later checks use the new user's rights.
		cDBUsuarios.ClearPermissions();

		if (adapter != null) adapter.Close();
		// The result is set before finish so that the caller receives it.
		setResult(RESULT_LOGGED, getIntent());
		finish();
	}

	/** Clock in/out (marcajes), only when the terminal records them. */
	protected void UserInOut(final ContentValues usuario) {
		// Any value other than exactly "A", including null, makes a long press do nothing.
		if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USE_MARCAJES"), "A")) return;

		final cInOutSelectEvent cIO = new cInOutSelectEvent(context, context);
		cIO.setUsuario(usuario.getAsString("Codigo"));
		cIO.setCardCaption(usuario.getAsString("Nombre"));
		cIO.setCardKind(pEnum.CardKind.Unbound);
		cIO.setCardParent(context);
		cIO.setOnSetValueButtonClickHandler(new cInOutSelectEvent.OnSetValueButtonClickHandler() {
			@Override
			public Boolean ValueButtonClick(Object Sender, int field, String value) {
				// Stores the chosen value for this user's code, then rebuilds the whole screen.
				cDBInOut.AddInOut(usuario.getAsString("Codigo"), value);
				SetScreenView();
				return true;
			}
		});
		cIO.CreateLayout("main");
	}

	/** A card read by the proximity reader logs its user in, if it fits the current mode. */
	cCommon.IPRXReceiver PRXDataReceiver = new cCommon.IPRXReceiver() {
		@Override
		public void DataReceived(final String pData) {
			// Whatever thread calls DataReceived, the lookup, the messages and the login run on
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The reader's empty sequence means no card, so it is ignored.
					if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), pData)) return;

					ContentValues USR = cTicket.GetUsuarioByTarjeta(pData);
					if (USR == null) {
						gsAbstractMessage m = new gsAbstractMessage(context);
						m.setKind(pEnum.MensajeKind.Alert);
						m.setMessage(cCommon.getLanguageString(R.string.LLAVE_DALLAS_NO_REGISTRADA));
						m.setExtendedInfo("");
						m.RunNoModal();
						return;
					}
					boolean ISTRAINING = pBasics.isEquals(USR.getAsString("TipoAcceso"), "T");
					// cMain.TRAINING must be non-null here; a card whose training flag differs
					// from the current mode is refused.
					if (cMain.TRAINING.booleanValue() != ISTRAINING) {
						gsAbstractMessage m = new gsAbstractMessage(context);
						m.setKind(pEnum.MensajeKind.Alert);
						m.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
						m.setExtendedInfo("");
						m.RunNoModal();
						return;
					}
					DoLogin(USR);
				}
			});
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the adapter and reports RESULT_CANCELED; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adapter != null) adapter.Close();
			setResult(RESULT_CANCELED, getIntent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
