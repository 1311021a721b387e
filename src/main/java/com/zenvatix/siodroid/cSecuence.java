package com.zenvatix.siodroid;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanritec.sdk.api.ApiConfiguration;
import com.lanritec.sdk.api.LanriTecApi;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pIntegratedDisplay;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pRegionDictionarys;
import com.zenvatix.siobase.common.pSecondDisplay;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.gsSubscriptorBinder;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataDomainBinder;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.database.gsGenericDataSubscriptorBinder;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractSubscriptorBinder;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.sync.cQueueManager;
import com.zenvatix.siocloud.commons.sync.cQueueNotifier;
import com.zenvatix.siodroid.cloud.system.cCloudCommons;
import com.zenvatix.siodroid.cloud.system.cCloudRetryQueueReceiver;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdPermisoUsuario;
import com.zenvatix.siodroid.commons.persistence.sdUsuario;
import com.zenvatix.siodroid.components.cIdiomasNewComponent;
import com.zenvatix.siodroid.components.cProgressDialog;
import com.zenvatix.siodroid.database.cCreateStruct;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.devices.pIntegratedDisplayCommon;
import com.zenvatix.siodroid.exporters.sioseconddisplay.pSecondDisplayCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.queue.system.cInternalQueueManager;
import com.zenvatix.siodroid.server.BootUpReceiver;
import com.zenvatix.siodroid.server.Core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class cSecuence {
	/**
	 * The one Bluetooth receiver this class has registered, kept so ReleaseBroadcastReceiver can
	 * unregister it before a new one is created; it is null while none is registered.
	 */
	private static rBluetooth bluetoothReceiver;

	/**
	 * Called near the end of a full Initialize, after the database is converted; the ticket types
	 * are initialized only when the CLNT key ASISTENTEFINALIZADO holds exactly "S", and any other
	 * stored value leaves them untouched.
	 */
	private static void InitializeTiposTicket() {
		if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","ASISTENTEFINALIZADO")))
			cPersistTiposTicket.Initialize();
	}

	/**
	 * Receives localized progress text from Initialize. A full run that converts the database
	 * calls onStep three times, a run whose conversion fails calls it twice, and a run after
	 * isInitialized is true never calls it.
	 */
	public static interface RequestCallback {
		public void onStep(String message);
	}

	private static String TAG = "cSequence";
	/**
	 * Set to true only after the database sequence in Initialize has finished. It is public and
	 * mutable, so setting it back to false makes the next Initialize repeat the whole sequence,
	 * including the database move and conversion.
	 */
	public static Boolean isInitialized = false;

	public static int Initialize(RequestCallback cb,Resources res) {
		if (!cLicenseManager.isPragmaSuitable())
			return -2;

		if (!isInitialized) {
			Log.w(TAG,"isInitialized is FALSE");
			String s = cCommon.getLanguageString(R.string.iniciando);
			cb.onStep(s);

			// Initialize invocations
			InitializeParams();
			// Subscriptor binders and positions are set up before InitializeDatabases, which may
			// overwrite the onSDCARD value that InitializeParams has just copied from the
			// preferences.
			InitializeSubscriptors();
			InitializePuestos(res);

			// DATABASE SECUENCE
			InitializeDatabases();
			s = cCommon.getLanguageString(R.string.bbddconfiguradas);
			cb.onStep(s);
			// Everything that reads tables waits for this result; on false none of the later steps
			// run and DATABASE_BINDED is left unchanged.
			if (ConvertDatabase()) {
				// OK Flag
				psCommon.DATABASE_BINDED = true;
				// END DATABASE SECUENCE
				cDominios.Initialize();

				InitializeModelo();

				// Region runs before currency and devices. It fills the printer language fields on
				// cMain and cCore from TICKETLANG, the region table or the current language.
				InitializeRegion();
				InitializeDivisa();
                cDBUsuarios.CheckPermissionTable();
                InitializeTickets();
				InitializeLicenseKind();
				InitializeCatalog();
				// Builds the device model lists and loads stored devices; InitializeDefaultValues
				// below runs only after this.
				InitializeDevices();
				InitializeBroadcastReceiver();
				// Writes configuration defaults that are missing or outside their allowed values,
				// so screens read afterwards see a complete set of keys.
				InitializeDefaultValues();
				InitializeMarcajes();
				// Tickets whose zone has no tariff take the current one: the default set in the parameters.
				cMain.TARIFAACTUAL = gsConfigData.GetConfig("CLNT", "TARIFAPORDEFECTO");
				// Deletes the GRIDPRODUCTSDOCCOLUMNS key from both the CLNT and CAJA groups on
				// every full start.
				InitializePostDatabaseActions();

				// Calls gsConfigData.Clear() and replicates the stored region. The same call is
				// repeated after isInitialized is set, so it runs twice on each full start.
				ForceDataPerRegion();

				s = cCommon.getLanguageString(R.string.procesofinalizado);
				cb.onStep(s);

				// Ok, everything's done
				isInitialized = true;

				// Data reset
				ForceDataPerRegion();

				// From here on, pLogger entries are also written to ts_ProgrammingLog.
				InitializeDatabaseLog();

				// License properties come before cloud services because InitializeCloudServices
				// reads cMain.Enrollment_Active, which InitializeLicensesProperties may have just
				// set to true. The repeat-call branch keeps the same order.
				InitializeLicensesProperties();
				InitializeCloudServices();

				// Initialize internal queue manager
				cInternalQueueManager.InitializeChannels();
				// The internal queue is set up only after its channels, and only on a full run; a
				// repeat call does not touch it.
				cInternalQueueManager.InitializeInternalQueue();

				// Requests the license properties with a null listener, so nothing here waits for
				// or handles the answer.
				LaunchLicensesPropertiesSync();

				InitializeTranslations();

				InitializeTiposTicket();

				// The expired-demo callback is removed before the demo state is read below.
				cLicenseManager.removeOnCheckExpiredDemoCallback();

				// True only when the license kind is SIODROIDSERVER and isDemoExpired(true)
				// reports false; any other kind, or an expired demo, gives false.
				Boolean SioServer = (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER && !(cLicenseManager.isDemoExpired(true)));

				// Services are woken when the ed_autostart preference is true (false when it was
				// never saved) or when the server license condition above holds.
				if (PreferenceManager.getDefaultSharedPreferences(cMain.context).getBoolean("ed_autostart", false)
						|| SioServer
						) {
					Log.w(TAG,"Waking up services");

					// The wake-up is posted to the main thread's queue, so it runs there after the
					// message currently running finishes, even when Initialize is called from a
					// background thread. Initialize returns 0 without waiting for it.
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
								BootUpReceiver.WakeUpServiceNormally(cMain.context);
							else
								BootUpReceiver.WakeUpServiceNormally(cMain.context);
						}
					});
				}

				// A full successful run ends here, with isInitialized already true.
				return 0;
			} else {
				// Database structure error
				return -1;
			}
		} else {
			// Repeat call: the database sequence is skipped and only license properties and cloud
			// services are refreshed, in the same order as on a full run.
			Log.d(TAG,"isInitialized is TRUE");

			InitializeLicensesProperties();
			InitializeCloudServices();

			return 0;
		}
	}

	/**
	 * Uses the same condition as Initialize (ed_autostart or a server license whose demo has not
	 * expired), but starts the Core service straight away on the calling thread instead of posting
	 * a wake-up to the main looper.
	 */
	public static void RestartServices() {
		cLicenseManager.removeOnCheckExpiredDemoCallback();

		Boolean SioServer = (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER && !(cLicenseManager.isDemoExpired(true)));

		if (PreferenceManager.getDefaultSharedPreferences(cMain.context).getBoolean("ed_autostart", false)
				|| SioServer
		) {
			cMain.context.startService(new Intent(cMain.context, Core.class));
		}
	}

	public static void InitializePostDatabaseActions() {
		gsConfigData.DelConfig("CLNT","GRIDPRODUCTSDOCCOLUMNS");
		gsConfigData.DelConfig("CAJA","GRIDPRODUCTSDOCCOLUMNS");
	}

	/**
	 * Only the stored value "A" turns clock-in marking on; any other value, including a blank one,
	 * sets the flag to false.
	 */
	public static void InitializeMarcajes() {
		if (pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_MARCAJES")))
			cMain.mUSE_MARCAJES = true;
		else
			cMain.mUSE_MARCAJES = false;
	}

	public static void InitializeHelpSystem() {
		cHelpWrapper.initialize();
	}

	public static void InitializeTranslations() {
		switch (psCommon.currentPragma.PRAGMAKIND) {
			case ithqan_cashr_market:
			case ithqan_cashr_beta:
			case ithqan_cli_market:
				if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
					gsGenericDataSource ds = new gsGenericDataSource(null);

					// If reading the flag drawable throws, img stays null and the row is written
					// with a null image.
					byte[] img = null;

					ds.setConnectionId("main");
					ds.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = 0");
					ds.ActivateDataConnection();

					// Remains "" when the DM_IDIOMAS_PARAMETROS domain resolves no name for the
					// language code.
					String res = "";
					int ptr = 12;
					String languageCode = String.valueOf(ptr);

					Drawable d = cCommon.getDrawable(cIdiomasNewComponent.GetLanguageFlagResId(ptr));

					try {
						img = pImage.GetBytesFromDrawable(d);
					} catch (Exception e) {
					}

					Object s = gsDataDomainWrapper.InstanciaDomain("DM_IDIOMAS_PARAMETROS").ResolveValue(languageCode);
					if (s != null)
						res = (String) s;

					// Upsert: an existing row 0 gets its name, state and image replaced, keeping
					// its order; a missing row is inserted with order 0.
					if (ds.GetCursor().getCount() > 0) {
						ContentValues values = new ContentValues();
						values.put("Nombre", res);
						values.put("Estado", "A");
						values.put("Imagen", img);
						ds.Modify("t0_IdiomasTextos", values, "Codigo = 0", new String[0]);
					} else {
						ContentValues values = new ContentValues();
						values.put("Codigo", 0);
						values.put("Nombre", res);
						values.put("Estado", "A");
						values.put("Orden", 0);
						values.put("Imagen", img);
						ds.Insert("t0_IdiomasTextos", values);
					}

					// The first data source is closed and destroyed before the variables are
					// reused for row 1, so the two queries never share a connection object.
					ds.CloseDataConnection();
					ds.Destroy();

					img = null;
					ds = new gsGenericDataSource(null);

					ds.setConnectionId("main");
					ds.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = 1");
					ds.ActivateDataConnection();

					res = "";
					ptr = 17;
					languageCode = String.valueOf(ptr);

					d = cCommon.getDrawable(cIdiomasNewComponent.GetLanguageFlagResId(ptr));

					try {
						img = pImage.GetBytesFromDrawable(d);
					} catch (Exception e) {
					}

					s = gsDataDomainWrapper.InstanciaDomain("DM_IDIOMAS_PARAMETROS").ResolveValue(languageCode);
					if (s != null)
						res = (String) s;

					// Same upsert for row 1, which gets order 1 when it is inserted.
					if (ds.GetCursor().getCount() > 0) {
						ContentValues values = new ContentValues();
						values.put("Nombre", res);
						values.put("Estado", "A");
						values.put("Imagen", img);
						ds.Modify("t0_IdiomasTextos", values, "Codigo = 1", new String[0]);
					} else {
						ContentValues values = new ContentValues();
						values.put("Codigo", 1);
						values.put("Nombre", res);
						values.put("Estado", "A");
						values.put("Orden", 1);
						values.put("Imagen", img);
						ds.Insert("t0_IdiomasTextos", values);
					}

					ds.CloseDataConnection();
					ds.Destroy();
				}
				break;
			case kiosk_beta:
			case kiosk_market:
				if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
					gsGenericDataSource ds = new gsGenericDataSource(null);

					byte[] img = null;

					ds.setConnectionId("main");
					ds.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = 0");
					ds.ActivateDataConnection();

					String res = "";
					int ptr = cCommon.GetIdioma();
					String languageCode = String.valueOf(ptr);

					Drawable d = cCommon.getDrawable(cIdiomasNewComponent.GetLanguageFlagResId(ptr));

					try {
						img = pImage.GetBytesFromDrawable(d);
					} catch (Exception e) {
					}

					Object s = gsDataDomainWrapper.InstanciaDomain("DM_IDIOMAS_PARAMETROS").ResolveValue(languageCode);
					if (s != null)
						res = (String) s;

					// Insert-only: an existing row 0 keeps its stored name and image, even if the
					// current language has changed since it was written.
					if (ds.GetCursor().getCount() <= 0) {
						ContentValues values = new ContentValues();
						values.put("Codigo", 0);
						values.put("Nombre", res);
						values.put("Estado", "A");
						values.put("Orden", 0);
						values.put("Imagen", img);
						ds.Insert("t0_IdiomasTextos", values);
					}

					ds.CloseDataConnection();
					ds.Destroy();
				}
				break;
			default:
				if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
					gsGenericDataSource ds = new gsGenericDataSource(null);

					byte[] img = null;

					ds.setConnectionId("main");
					ds.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = 0");
					ds.ActivateDataConnection();

					String res = "";
					int ptr = cCommon.GetIdioma();
					String languageCode = String.valueOf(ptr);

					Drawable d = cCommon.getDrawable(cIdiomasNewComponent.GetLanguageFlagResId(ptr));

					try {
						img = pImage.GetBytesFromDrawable(d);
					} catch (Exception e) {
					}

					Object s = gsDataDomainWrapper.InstanciaDomain("DM_IDIOMAS_PARAMETROS").ResolveValue(languageCode);
					if (s != null)
						res = (String) s;

					// Same insert-only rule as the kiosk branch, using the current language.
					if (ds.GetCursor().getCount() <= 0) {
						ContentValues values = new ContentValues();
						values.put("Codigo", 0);
						values.put("Nombre", res);
						values.put("Estado", "A");
						values.put("Orden", 0);
						values.put("Imagen", img);
						ds.Insert("t0_IdiomasTextos", values);
					}

					ds.CloseDataConnection();
					ds.Destroy();
				}
				break;
		}
	}

	/**
	 * Each of the three CLNT keys is written when it is blank or when force is true. With force
	 * false, a stored HORA of "N" stays "N"; a blank HORA becomes "S". With force true, all three
	 * keys are reset to their defaults.
	 */
	public static void InitializeDevaultValues_New(boolean force) {
		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT","HORA")) || force) {
			gsConfigData.SetConfig("CLNT","HORA","S");
		}

		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT","COMENSALESPRCOCINA")) || force) {
			gsConfigData.SetConfig("CLNT","COMENSALESPRCOCINA","N");
		}

		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT","NUMCOCINAPRTICKET")) || force) {
			gsConfigData.SetConfig("CLNT","NUMCOCINAPRTICKET","N");
		}
	}

	/**
	 * Fills configuration defaults, mostly in the CAJA group. Most keys are only filled when
	 * blank, but several are normalized to a two-valued set on every start, so a maintainer who
	 * adds a value must also change the check that would overwrite it.
	 */
	public static void InitializeDefaultValues() {
		InitializeDevaultValues_New(false);

		if (pBasics.isCitaqH()) {
			if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA","KEYBOARDSIZE"))) {
				gsConfigData.SetConfig("CAJA","KEYBOARDSIZE","N");
			}
		} else {
			if (pBasics.isVX200()) {
				if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA","KEYBOARDSIZE"))) {
					gsConfigData.SetConfig("CAJA","KEYBOARDSIZE","N");
				}
				if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA","KEYBOARDKEYSIZE"))) {
					gsConfigData.SetConfig("CAJA","KEYBOARDKEYSIZE","N");
				}
			} else {
				switch (cMain.currentPragma.PRAGMAKIND) {
					case cashr_beta:
					case cashr_market:
					case chd_market:
					case royal_market:
						if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE"))) {
							gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "N");
						}
						break;
					default:
						// On this device only a blank KEYBOARDSIZE is filled; a stored value of
						// any kind is kept as it is.
						if (pBasics.isSunmiT1Mini()) {
							if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE")))
								gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "N");
						} else {
							if (!pBasics.isPlus8Inch()) {
								if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE"))) {
									gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "N");
								}
							} else {
								// Screens of eight inches or more invert the rule: anything other
								// than "N", including a blank, becomes "S".
								if (!pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE"))) {
									gsConfigData.SetConfig("CAJA", "KEYBOARDSIZE", "S");
								}
							}
						}
						break;
				}
			}
		}

		// Any value other than "N", including a missing one, is rewritten to "S".
		if (!pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"), "N")) {
			gsConfigData.SetConfig("CAJA", "SHOWPRODUCTIMAGES","S");
		}

		// Every branch below writes "N", so SHOWTICKETIMAGES ends as "N" whatever was stored
		// before.
		String show = gsConfigData.GetConfig("CAJA", "SHOWTICKETIMAGES");
		if (!pBasics.isNotNullAndEmpty(show)) {

			// not defined
			switch (pCompliant.getDeviceIdentifier()) {
				case Calsato_Dynamic_A9_10inch:
				case Calsato_Dynamic_A9_15inch:
				case Calsato_EcoPlus:
				case Calsato_EcoPlus_A9:
				case CalsaTo_EcoPlus_8Core:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
				default:
					gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
					break;
			}
		} else {
			if (!pBasics.isEquals(show, "N"))
				gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
			else
				gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
		}

		// Grid sizes are written only when blank, using the device-based defaults; values a user
		// has saved are kept.
		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSROWS")))
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSROWS", String.valueOf(getDefaultRows()));

		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSCOLUMNS")))
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSCOLUMNS", String.valueOf(getDefaultCols()));

		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSDOCROWS")))
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSDOCROWS", String.valueOf(getDefaultRows()));

		// Default value for GRIDPRODUCTSDOCCOLUM
		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSDOCCOLUM")))
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSDOCCOLUM", String.valueOf(getDefaultCols()));

		// The box code is normalized and written back only when cCore.isValidCaja accepts the
		// result; otherwise the stored value is left unchanged.
		String c = pBasics.normalizeCaja(gsConfigData.GetConfig("CAJA", "CAJA"));
		if (cCore.isValidCaja(c)) {
			gsConfigData.SetConfig("CAJA", "CAJA", c);
		}

		// KEYBOARD KEY SIZE
		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA","KEYBOARDKEYSIZE"))) {
			// Checks run in order and the first match wins; only a full-size device that is not a
			// 12-inch-plus screen gets "S". For example, a full-size 10-inch device gets "S" and a
			// full-size 13-inch device gets "N".
			if (pBasics.isSunmiT1Mini()) {
				gsConfigData.SetConfig("CAJA","KEYBOARDKEYSIZE","N");
			} else {
				if (pBasics.isVELOPOS()) {
					gsConfigData.SetConfig("CAJA","KEYBOARDKEYSIZE","N");
				} else {
					if (!pBasics.IsFullSize()) {
						gsConfigData.SetConfig("CAJA", "KEYBOARDKEYSIZE", "N");
					} else {
						if (pBasics.isPlus12Inch()) {
							gsConfigData.SetConfig("CAJA", "KEYBOARDKEYSIZE", "N");
						} else {
							gsConfigData.SetConfig("CAJA", "KEYBOARDKEYSIZE", "S");
						}
					}
				}
			}
		}

		// DOCUMENT KBD KEY SIZE
		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CAJA","KEYBOARDDOCKEYSIZE"))) {
			// Same decision chain as KEYBOARDKEYSIZE, applied to the document keyboard and again
			// only when the key is blank.
			if (pBasics.isSunmiT1Mini()) {
				gsConfigData.SetConfig("CAJA","KEYBOARDDOCKEYSIZE","N");
			} else {
				if (pBasics.isVELOPOS()) {
					gsConfigData.SetConfig("CAJA","KEYBOARDDOCKEYSIZE","N");
				} else {
					if (!pBasics.IsFullSize()) {
						gsConfigData.SetConfig("CAJA", "KEYBOARDDOCKEYSIZE", "N");
					} else {
						if (pBasics.isPlus12Inch()) {
							gsConfigData.SetConfig("CAJA", "KEYBOARDDOCKEYSIZE", "N");
						} else {
							gsConfigData.SetConfig("CAJA", "KEYBOARDDOCKEYSIZE", "S");
						}
					}
				}
			}
		}

		// "I" is kept; every other value, including a blank, becomes "A".
		if (!pBasics.isEquals("I", gsConfigData.GetConfig("CLNT","USE_INFORMEZ"))) {
			gsConfigData.SetConfig("CLNT", "USE_INFORMEZ", "A");
		}

		// "M" is kept; every other value becomes "A".
		if (!pBasics.isEquals("M", gsConfigData.GetConfig("CLNT","USE_INFORMEZAUTO"))) {
			gsConfigData.SetConfig("CLNT", "USE_INFORMEZAUTO", "A");
		}

		// A blank hour is filled with "0600"; any stored hour is kept as it is.
		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT","USE_INFORMEZHORA"))) {
			gsConfigData.SetConfig("CLNT", "USE_INFORMEZHORA", "0600");
		}
	}

	/**
	 * Calls gsConfigData.Clear(), reads REGION and replicates the region to the provider for every
	 * region. Only for region "18" does it also write PrecioLibre "N" into tm_Articulos, with an
	 * empty selection and no arguments.
	 */
	public static void ForceDataPerRegion() {
		gsConfigData.Clear();

		String region = gsConfigData.GetConfig("CLNT", "REGION");

		cCommon.ReplicateRegionFromDBToProvider();
		if (pBasics.isEquals("18", region)) {
			ContentValues cvs = new ContentValues();
			cvs.put("PrecioLibre","N");
			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.Modify("tm_Articulos",cvs,"", new String[0]);
			gds.Destroy();
		}
	}

	/**
	 * Device checks run before the screen-size thresholds, and the first match returns, so a
	 * device that matches two checks gets the earlier value. For a generic device: 5.5 inches or
	 * less gives 4, up to 8.0 gives 5, up to 10.1 gives 4, and above that 5.
	 */
	public static int getDefaultRows() {
		// Dynamica 9-10 inch size exception
		if (pBasics.isDYNAMICA910inch()) return 4;

		// CHDROID
		if (pBasics.isCHDROID()) return 5;

		// VX200
		if (pBasics.isVX200()) return 5;

		// Sunmi T1 Mini form-factor
		if (pBasics.isSunmiT1Mini()) return 4;

		// VELOPOS
		if (pBasics.isVELOPOS()) return 4;

		// Generic devices, by screen size
		if (pBasics.screenInches <= 5.5) return 4;
		if (pBasics.screenInches <= 8.0) return 5;
		if (pBasics.screenInches <= 10.1) return 4;
		return 5;
	}

	/**
	 * Uses the same order as getDefaultRows. For a generic device: up to 8.0 inches gives 4, up to
	 * 10.1 gives 6, and above that 7. A generic 10.1-inch screen therefore gets a 4 × 6 grid, and
	 * a 12-inch screen a 5 × 7 grid.
	 */
	public static int getDefaultCols() {
		// Dynamica 9-10 inch size exception
		if (pBasics.isDYNAMICA910inch()) return 6;

		// CHDROID
		if (pBasics.isCHDROID()) return 6;

		// VX200
		if (pBasics.isVX200()) return 5;

		// Sunmi T1 Mini form-factor
		if (pBasics.isSunmiT1Mini()) return 7;

		// VELOPOS
		if (pBasics.isVELOPOS()) return 6;

		// Generic devices, by screen size
		if (pBasics.screenInches <= 5.5) return 4;
		if (pBasics.screenInches <= 8.0) return 4;
		if (pBasics.screenInches <= 10.1) return 6;
		return 7;
	}

	/**
	 * Document grid defaults depend only on screen size: 8.0 inches or less gives 4 rows and 2
	 * columns, anything larger gives 5 rows and 3 columns.
	 */
	public static int getDefaultDocumentRows() {
		if (pBasics.screenInches <= 8.0) return 4;
		return 5;
	}

	public static int getDefaultDocumentCols() {
		if (pBasics.screenInches <= 8.0) return 2;
		return 3;
	}

	/**
	 * Releasing first means repeated calls leave at most one receiver registered. The same
	 * receiver object is registered with three filters (connected, disconnect requested,
	 * disconnected), and a single unregisterReceiver call removes all of them.
	 */
	public static void InitializeBroadcastReceiver() {
		ReleaseBroadcastReceiver();

		bluetoothReceiver = new rBluetooth();

		IntentFilter BCFILTERICON = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter BCFILTERICON2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		IntentFilter BCFILTERICON3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

		cMain.applicationContext.registerReceiver(bluetoothReceiver, BCFILTERICON);
		cMain.applicationContext.registerReceiver(bluetoothReceiver, BCFILTERICON2);
		cMain.applicationContext.registerReceiver(bluetoothReceiver, BCFILTERICON3);
	}

	/**
	 * Android's unregisterReceiver throws for a receiver that is not registered; the null check
	 * and the reset to null avoid calling it twice for the same object.
	 */
	public static void ReleaseBroadcastReceiver() {
		if (bluetoothReceiver != null) {
			cMain.applicationContext.unregisterReceiver(bluetoothReceiver);
			bluetoothReceiver = null;
		}
	}

	/**
	 * Creates one model list per device kind on cMain and points the matching gsCore fields at the
	 * same instances, so both sides share the objects. The printer is then set up, stored devices
	 * are loaded, the TEF API may be configured, and the proximity device and display links are
	 * set.
	 */
	public static void InitializeDevices () {
		cMain.DeviceModels_PRINTER = new gsDeviceModels(pEnum.DeviceKindEnum.PRT);
		cMain.DeviceModels_VFD = new gsDeviceModels(pEnum.DeviceKindEnum.VFD);
		cMain.DeviceModels_CASHDRAWER = new gsDeviceModels(pEnum.DeviceKindEnum.DRA);
		cMain.DeviceModels_SCANNER = new gsDeviceModels(pEnum.DeviceKindEnum.SCN);
		cMain.DeviceModels_TEF = new gsDeviceModels(pEnum.DeviceKindEnum.TEF);
		cMain.DeviceModels_SCALE = new gsDeviceModels(pEnum.DeviceKindEnum.SCA);
		cMain.DeviceModels_WAND = new gsDeviceModels(pEnum.DeviceKindEnum.WAN);
		cMain.DeviceModels_NANO = new gsDeviceModels(pEnum.DeviceKindEnum.NNO);
		cMain.DeviceModels_PROXIMITY = new gsDeviceModels(pEnum.DeviceKindEnum.PRX);
		cMain.DeviceModels_VMACHINE = new gsDeviceModels(pEnum.DeviceKindEnum.VMA);
		cMain.DeviceModels_MONITOR = new gsDeviceModels(pEnum.DeviceKindEnum.MON);
		cMain.DeviceModels_ELECTRONIC_DRAWER = new gsDeviceModels(pEnum.DeviceKindEnum.EDR);

		gsCore.DeviceModels_CASHDRAWER = cMain.DeviceModels_CASHDRAWER;
		gsCore.DeviceModels_NANO = cMain.DeviceModels_NANO;
		gsCore.DeviceModels_PRINTER = cMain.DeviceModels_PRINTER;
		gsCore.DeviceModels_PROXIMITY = cMain.DeviceModels_PROXIMITY;
		gsCore.DeviceModels_SCALE = cMain.DeviceModels_SCALE;
		gsCore.DeviceModels_SCANNER = cMain.DeviceModels_SCANNER;
		gsCore.DeviceModels_TEF = cMain.DeviceModels_TEF;
		gsCore.DeviceModels_VFD = cMain.DeviceModels_VFD;
		gsCore.DeviceModels_WAND = cMain.DeviceModels_WAND;
		gsCore.DeviceModels_VMACHINE = cMain.DeviceModels_VMACHINE;
		gsCore.DeviceModels_MONITOR = cMain.DeviceModels_MONITOR;
		gsCore.DeviceModels_ELECTRONIC_DRAWER = cMain.DeviceModels_ELECTRONIC_DRAWER;

		// Runs only after every model list has been assigned on both cMain and gsCore.
		cCommon.InitializePrinter();

		gsDevicesData.LoadDevices();

		gsDeviceTEF tef = null;
		// A null result skips the API setup; otherwise the stored model code decides whether it
		// runs.
		tef = dDevices.LoadDeviceTEF();
		if (tef != null) {
			// The LanriTec API is initialised only when the stored TEF device has code TEF00017.
			// The cast requires the application object to be a cMain.
			if (pBasics.isEquals("TEF00017",tef.getDeviceModel().getDeviceCode())) {
				ApiConfiguration config = new ApiConfiguration(false);
				config.setApplicationProfileId("YOUR_APPLICATION_PROFILE_ID");
				config.setServiceKey("YOUR_SERVICE_KEY");
				config.setServiceId("YOUR_SERVICE_ID");
				LanriTecApi.init((cMain) cMain.context.getApplicationContext(), config);
			}
		}

		// The display links are copied from the exporter and device classes into the shared
		// display helpers after device loading.
		cCommon.InitializePRXDevice();

		pSecondDisplay.setSecondDisplayLink(pSecondDisplayCommon.mSecondDisplayLink);
        pIntegratedDisplay.setIntegratedDisplayLink(pIntegratedDisplayCommon.mIntegratedDisplayLink);
	}


	/**
	 * Copies the external-storage preference into the shared flag before the databases are opened;
	 * InitializeDatabases may replace it.
	 */
	public static void InitializeParams() {
		gsGenericCommon.gsGenericCommonValues.onSDCARD = cPreferences.SDCARD;
	}

	public static void InitializeTickets() {
		cCore.InitializeTickets();
	}

	/**
	 * Each log entry opens its own data source on the main connection, inserts the current date,
	 * user name and description into ts_ProgrammingLog, then closes and destroys it. There is no
	 * transaction, and the result of the insert is not checked.
	 */
	public static void InitializeDatabaseLog() {
		pLogger.setOnDBLog(new pLogger.OnDBLog() {
			@Override
			public void AddSimpleEntry(String nUserName, String Description) {
				gsGenericDataSource ds = new gsGenericDataSource(null);
				ds.setConnectionId("main");
				ContentValues cnv = new ContentValues();
				cnv.put("Date",pBasics.getFieldFromDate(new Date()));
				cnv.put("User",nUserName);
				cnv.put("Action",Description);
				ds.Insert("ts_ProgrammingLog",cnv);

				ds.CloseDataConnection();
				ds.Destroy();
			}
		});
	}

	/**
	 * The notifier classes are set on every call. The boot receiver and real-time sales alarms are
	 * enabled only when all five conditions hold: ASISTENTEFINALIZADO is "S", the connection is
	 * local, enrollment is active, the cloud is configured and EXPORT_X_SIOCLOUD is "S". The queue
	 * channels need only the first three. Every other combination disables both.
	 */
	public static void InitializeCloudServices() {
		cQueueNotifier.ListClass = pMenu.class;
		cQueueNotifier.ForceClass = cCloudRetryQueueReceiver.class;

		String sino = gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO");
		if (pBasics.isEquals(sino,"S")) {
			if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
				if (cMain.Enrollment_Active) {
					cQueueManager.InitializeChannels();
					cQueueManager.InitializeCloudQueue();
                    if (cCloudCommon.IsConfigured()) {
						cQueueNotifier.InitializeCloudNotifier();
						cQueueManager.UpdateNotification();
						if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "EXPORT_X_SIOCLOUD"))) {
							cCloudCommons.EnableBootreceiver();
                            cCloudCommons.ActivateAlarmsForRealtimeSales();
						} else {
							cCloudCommons.DisableBootreceiver();
                            cCloudCommons.DeactivateAlarmsForRealtimeSales();
						}
					} else {
						cCloudCommons.DisableBootreceiver();
                        cCloudCommons.DeactivateAlarmsForRealtimeSales();
					}
				} else {
					cCloudCommons.DisableBootreceiver();
                    cCloudCommons.DeactivateAlarmsForRealtimeSales();
				}
			} else {
				cCloudCommons.DisableBootreceiver();
                cCloudCommons.DeactivateAlarmsForRealtimeSales();
			}
		} else {
			cCloudCommons.DisableBootreceiver();
            cCloudCommons.DeactivateAlarmsForRealtimeSales();
		}
	}

	public static void LaunchLicensesPropertiesSync() {
		cLicenseManager.GetLicenseProperties(null);
	}

	/**
	 * Only sets Enrollment_Active to true and never back to false, so once set it stays true for
	 * this process unless other code clears it.
	 */
	public static void InitializeLicensesProperties() {
		if (gsConfigData.IsLicensePropertyEnabled("SIOCLOUD")) {
			cMain.Enrollment_Active = true;
		}
	}

	private static void InitializeLicenseKind() {
		cCore.InitializeLicenseKind();
	}

	public static void InitializeBluetooth() {
		cComponentsCommon.Initialize();
	}

	public static void FillDatabases(Context context, ArrayList<gsGenericDataConnection> list) {
        cCore.FillDatabases(context, list);
	}

	/**
	 * On a first start nothing is moved. After that, the files are moved only when the storage
	 * preference differs from the one recorded at the last boot.
	 */
	private static void InitializeDatabases() {
		if (!cPreferences.isFirstTime()) {
			if (cPreferences.getLastBootSDCARD() != cPreferences.SDCARD) {
				try {
					MoveDatabases(cPreferences.SDCARD);
				} catch (IOException e) {
					e.printStackTrace();
					// The databases stay where the last boot left them, and the move is tried
					// again on the next boot.
					gsGenericCommon.gsGenericCommonValues.onSDCARD = cPreferences.getLastBootSDCARD();
					return;
				}
			}
		}
		// Reached on a first start, when no move was needed, or after a successful move; the
		// failure path returns before this line, so the last-boot value is not updated then.
		cPreferences.setLastBootSDCARD(cPreferences.SDCARD);

		gsGenericCommon.gsGenericCommonValues.onSDCARD = cPreferences.SDCARD;
	}

	/**
	 * Shows a progress dialog and copies each database file, except those named "local" or
	 * "internal", between the app's internal databases folder and its external files folder, in
	 * the direction given by toSdCard. A failing file throws out of the loop: files already moved
	 * stay moved and later ones are not touched. The dialog is destroyed in every case.
	 */
	private static void MoveDatabases(Boolean toSdCard) throws IOException {
		cProgressDialog.CreateProgressDialog(cCommon.getLanguageString(R.string.Moviendo_BBDD___), false);
		try {
			// The first message carries the total connection count; each loop pass then sends the
			// counter, a "(n of total)" label, status texts and the database name.
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(10, gsGenericDataConnections.DataConnections.size()));

			int conta = 0;
			Iterator<gsGenericDataConnection> i = gsGenericDataConnections.DataConnections.iterator();
			while (i.hasNext()) {
				gsGenericDataConnection actual = i.next();

				conta = conta + 1;
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, conta));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "(" + conta + " " + cCommon.getLanguageString(R.string.de___) + " " + gsGenericDataConnections.DataConnections.size() + ")"));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(13, cCommon.getLanguageString(R.string.Procesando___)));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, actual.DatabaseName + " (" + actual.DatabaseFile + ")"));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(33, cCommon.getLanguageString(R.string.Moviendo___)));

				if (!actual.DatabaseName.equals("local") && !actual.DatabaseName.equals("internal")) {
					String _DataBCIFile = cMain.context.getFilesDir().getParent();
					File file = new File(_DataBCIFile);
					File databasePath = new File(file, "databases");
					if (!databasePath.exists()) {
						databasePath.mkdirs();
					}
					_DataBCIFile = _DataBCIFile + "/databases/";

					String externalMemoryAvailable;
					String externalMemoryWriteable;
					String externalMemoryTarget;

					// ... available ?
					String state = Environment.getExternalStorageState();
					// Only MEDIA_MOUNTED counts as both available and writeable; a read-only mount
					// is available but not writeable, so no external target is set.
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						externalMemoryAvailable = "1";
						externalMemoryWriteable = "1";
					} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
						externalMemoryAvailable = "1";
						externalMemoryWriteable = "0";
					} else {
						externalMemoryAvailable = "0";
						externalMemoryWriteable = "0";
					}

					// ... and writeable ?
					if (externalMemoryAvailable.equals("1") && externalMemoryWriteable.equals("1")) {
						if (Build.VERSION.SDK_INT >= 0) {
							externalMemoryTarget = psCommon.context.getExternalFilesDir(null).getAbsolutePath() + "/";
						} else {
							externalMemoryTarget = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/factory.com/files/";
						}
					} else {
						externalMemoryTarget = "";
					}

					// When the two locations resolve to the same path, the file is neither copied
					// nor deleted.
					if (!_DataBCIFile.equals(externalMemoryTarget)) {
						File fileA = null;
						File fileB = null;
						if (toSdCard) {
							fileA = new File(_DataBCIFile + actual.DatabaseFile);
							fileB = new File(externalMemoryTarget + actual.DatabaseFile);
						} else {
							fileA = new File(externalMemoryTarget + actual.DatabaseFile);
							fileB = new File(_DataBCIFile + actual.DatabaseFile);
						}

						// Both streams are closed in finally blocks. The source is deleted only
						// after the copy loop finishes without an exception, and the result of
						// delete is not checked.
						InputStream in = new FileInputStream(fileA);
						try {
							OutputStream out = new FileOutputStream(fileB);
							try {
								byte[] buf = new byte[1024];
								int len;
								while ((len = in.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}

						fileA.delete();
					}
				}
			}
		}
		finally {
			cProgressDialog.DestroyProgressDialog();
		}
	}

	/**
	 * Binds the data-domain, data-subscriptor and component subscriptor registries; Initialize
	 * calls this before any database is opened.
	 */
	public static void InitializeSubscriptors() {
		gsGenericDataDomainBinder.Initialize();
		gsGenericDataSubscriptorBinder.Initialize();

		gsSubscriptorBinder.Initialize();
		gsAbstractSubscriptorBinder.Initialize();
	}

	private static boolean ConvertDatabase() {
		return cCreateStruct.ConvertDatabase();
	}

	public static void InitializePuestos(Resources res) {
		cCommon.initializePuestos(res);
	}

	/**
	 * Picks the printer language from TICKETLANG. When that is blank, it uses the Idioma column of
	 * the region's row in CatalogoRegiones, or the current language when there is no region or no
	 * row. For example, with a blank TICKETLANG and a region row whose Idioma is 2,
	 * LanguageIdPrinter becomes 2.
	 */
	public static void InitializeRegion() {

		pRegionDictionarys.Initialize();
		
		String strid = gsConfigData.GetConfig("CLNT", "TICKETLANG");
		String regionCode = gsConfigData.GetConfig("CLNT", "REGION");
		cCommon.ReplicateRegionFromDBToProvider();
		gsRegionData.setSelectedRegion(regionCode);
		if (!pBasics.isNotNullAndEmpty(strid)) {
			int id;
			if (pBasics.isNotNullAndEmpty(regionCode)) {
				gsGenericDataSource ds = new gsGenericDataSource(null);
				ds.setConnectionId("reg");
				ds.setQuery("SELECT * FROM CatalogoRegiones where Codigo = " + regionCode);
				ds.ActivateDataConnection(false);
				// Only the first matching row is read.
				if (ds.GetCursor().getCursor().getCount() > 0) {
					ds.GetCursor().moveToFirst();
					id = ds.GetCursor().getCursor().getInt(ds.GetCursor().getCursor().getColumnIndex("Idioma"));
				} else id = cCommon.GetIdioma();
				ds.CloseDataConnection();
				ds.Destroy();
			} else
				id = cCommon.GetIdioma();
			strid = String.valueOf(id);
		}
		try {
			// A value that cannot be parsed, such as a non-numeric TICKETLANG, falls back to the
			// current language for both printer fields.
			cMain.LanguageIdPrinter = Integer.parseInt(strid);
			cCore.LanguageIdPrinter = cMain.LanguageIdPrinter;
		} catch (Exception e) {
			cMain.LanguageIdPrinter = cCommon.GetIdioma();
			cCore.LanguageIdPrinter = cCommon.GetIdioma();
		}
		// The region language is always the current language, whichever path chose the printer
		// language.
		cCore.LanguageIdRegion = cCommon.GetIdioma();
	}
	
	/**
	 * Builds the currency pattern with and without the symbol, the decimals, the symbol and its
	 * side. The values come from the tm_Divisas row named by DIVISA, or from the default locale's
	 * currency when DIVISA is blank or has no row. Decimals 0 to 3 give that many zeros; any other
	 * value gives two.
	 */
	public static void InitializeDivisa() {
		String strid = gsConfigData.GetConfig("CLNT", "DIVISA");
		if (!pBasics.isNotNullAndEmpty(strid)) {
			// The locale fallback always puts the symbol after the number, in quotes.
			switch (NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits()) {
				case 0:
					cMain.currencyFormat = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0";
					break;
				case 1:
					cMain.currencyFormat = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0.0";
					break;
				case 2:
					cMain.currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0.00";
					break;
				case 3:
					cMain.currencyFormat = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0.000";
					break;
				default:
					cMain.currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					cMain.currencyFormatNoSymbol = "#,###,##0.00";
					break;
			}

			cMain.currencyDecimals = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
			cMain.currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
			cMain.currencyDerecha = true;
		} else {
			gsGenericDataSource ds = new gsGenericDataSource(null);
			ds.setConnectionId("main");
			// Quotes are doubled so the code stays a literal inside the query
			ds.setQuery("SELECT * FROM tm_Divisas where Codigo = '" + strid.replace("'", "''") + "'");
			ds.ActivateDataConnection(false);
			// Only the first matching row is used; a missing code falls through to the locale
			// currency below.
			if (ds.GetCursor().getCursor().getCount() > 0) {
				ds.GetCursor().moveToFirst();
				// With Derecha "S", the symbol "€" and two decimals, the pattern is
				// #,###,##0.00'€'; any other Derecha value gives '€'#,###,##0.00 and
				// currencyDerecha false.
				if (pBasics.isEquals(ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Derecha")), "S")) {
					switch (ds.GetCursor().getCursor().getInt(ds.GetCursor().getCursor().getColumnIndex("Decimales"))) {
						case 0:
							cMain.currencyFormat = "#,###,##0'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							cMain.currencyFormatNoSymbol = "#,###,##0";
							break;
						case 1:
							cMain.currencyFormat = "#,###,##0.0'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							cMain.currencyFormatNoSymbol = "#,###,##0.0";
							break;
						case 2:
							cMain.currencyFormat = "#,###,##0.00'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							cMain.currencyFormatNoSymbol = "#,###,##0.00";
							break;
						case 3:
							cMain.currencyFormat = "#,###,##0.000'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							cMain.currencyFormatNoSymbol = "#,###,##0.000";
							break;
						default:
							cMain.currencyFormat = "#,###,##0.00'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							cMain.currencyFormatNoSymbol = "#,###,##0.00";
							break;
					}
					cMain.currencyDerecha = true;
				} else {
					switch (ds.GetCursor().getCursor().getInt(ds.GetCursor().getCursor().getColumnIndex("Decimales"))) {
						case 0:
							cMain.currencyFormat = "'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0";
							cMain.currencyFormatNoSymbol = "#,###,##0";
							break;
						case 1:
							cMain.currencyFormat = "'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.0";
							cMain.currencyFormatNoSymbol = "#,###,##0.0";
							break;
						case 2:
							cMain.currencyFormat = "'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
							cMain.currencyFormatNoSymbol = "#,###,##0.00";
							break;
						case 3:
							cMain.currencyFormat = "'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.000";
							cMain.currencyFormatNoSymbol = "#,###,##0.000";
							break;
						default:
							cMain.currencyFormat = "'" + ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
							cMain.currencyFormatNoSymbol = "#,###,##0.00";
							break;
					}
					cMain.currencyDerecha = false;
				}
				cMain.currencySymbol = ds.GetCursor().getCursor().getString(ds.GetCursor().getCursor().getColumnIndex("Simbolo"));
				// The raw column value is stored, so a Decimales of 4 keeps 4 here even though the
				// pattern above uses two decimals.
				cMain.currencyDecimals = ds.GetCursor().getCursor().getInt(ds.GetCursor().getCursor().getColumnIndex("Decimales"));
			} else {
				switch (NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits()) {
					case 0:
						cMain.currencyFormat = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol = "#,###,##0";
						break;
					case 1:
						cMain.currencyFormat = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol = "#,###,##0.0";
						break;
					case 2:
						cMain.currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol = "#,###,##0.00";
						break;
					case 3:
						cMain.currencyFormat = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol = "#,###,##0.000";
						break;
					default:
						cMain.currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						cMain.currencyFormatNoSymbol = "#,###,##0.00";
						break;
				}
				cMain.currencyDecimals = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
				cMain.currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
				cMain.currencyDerecha = true;
			}
			ds.CloseDataConnection();
			ds.Destroy();
		}


		// The same four or five values are handed to three components; they must run after the
		// fields above are set, or they would keep earlier values.
		psCommon.InitializeConverters(cMain.currencyFormat,cMain.currencyDecimals,cMain.currencySymbol,cMain.currencyDerecha);
		cCommon.InitializeCommon(cMain.currencyFormat,cMain.currencyFormatNoSymbol,cMain.currencyDecimals,cMain.currencySymbol,cMain.currencyDerecha);
		cCore.InitializeCore(cMain.currencyFormat,cMain.currencyDecimals,cMain.currencySymbol,cMain.currencyDerecha);
	}
	
	/**
	 * Opens two long-lived catalog data sources on cMain and publishes their cursors through
	 * gsGenericCommonValues. The image source starts with images whose category is empty and is
	 * re-queried whenever the category cursor moves.
	 */
	public static void InitializeCatalog() {
		cMain.dsCategorias = new gsGenericDataSource(null);
		cMain.dsCategorias.setConnectionId("catalog");
		cMain.dsCategorias.setQuery("SELECT * FROM categorias order by categoria");
		cMain.dsCategorias.ActivateDataConnection();
		
		cMain.dsImagenes = new gsGenericDataSource(null);
		cMain.dsImagenes.setConnectionId("catalog");
		cMain.dsImagenes.setQuery("SELECT * FROM imagenes where categoria = '' order by nombre");
		cMain.dsImagenes.ActivateDataConnection();

		gsGenericCommon.gsGenericCommonValues.cursorCategorias = cMain.dsCategorias.GetCursor();
		gsGenericCommon.gsGenericCommonValues.cursorImagenes = cMain.dsImagenes.GetCursor();
		
		gsGenericCommon.gsGenericCommonValues.cursorCategorias.addOnCursorPositionChange(new pCursor.OnCursorPositionChange() {
			
			@Override
			public void onPositionChange(pCursor cursor) {
				// With automatic refresh switched off, moving through categories leaves the image
				// list as it is.
				if (!pBasics.autoRefreshImagenes)
					return;
				// Position -1 (before the first row) is ignored, so an empty category list never
				// triggers a re-query.
				if (cursor.getCursor().getPosition() >= 0) {
			    	String categoria = cursor.getCursor().getString(cursor.getCursor().getColumnIndex("categoria"));
			    	// Quotes are doubled so the name stays a literal inside the query
			    	String categoriaSql = categoria == null ? null : categoria.replace("'", "''");
					
			    	cMain.dsImagenes.setQuery("SELECT * FROM imagenes where categoria = '"+categoriaSql+"' order by nombre");
			    	cMain.dsImagenes.RefreshCursor();
				}
			}
		});
	}

	/**
	 * Clears ts_Usuarios, then inserts one row per user without a transaction. A failed insert
	 * makes the result false but the loop goes on, so the table keeps the rows that succeeded. An
	 * empty array leaves the table empty and returns true.
	 */
	public static Boolean UsuariosToDatabase(sdUsuario[] usuarios) {
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.ActivateDataConnection();

		Boolean result = true;

		ds.Clear("ts_Usuarios");

		for (sdUsuario usuario : usuarios) {
			ContentValues values = new ContentValues();
			values.put("Codigo", usuario.Codigo);
			values.put("Nombre", usuario.Nombre);
			values.put("Direccion", usuario.Direccion);
			values.put("Poblacion", usuario.Poblacion);
			values.put("CPostal", usuario.CPostal);
			values.put("Provincia", usuario.Provincia);
			values.put("Telefono", usuario.Telefono);

			if ((usuario.Imagen != null) && (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market))
				usuario.Imagen = pImage.ResizeImageBytes(usuario.Imagen, 360, 360);

			if (usuario.Imagen == null)
				values.put("Imagen", (byte[])null);
			else
				values.put("Imagen", usuario.Imagen);

			values.put("Password", usuario.Password);
			values.put("Estado", usuario.Estado);
			values.put("TipoAcceso", usuario.TipoAcceso);
			values.put("CodigoTarjeta", usuario.CodigoTarjeta);
			values.put("SSOC", usuario.SSOC);
			values.put("Mano", usuario.Mano);

			if (!ds.Insert("ts_Usuarios", values))
				result = false;
		}

		ds.CloseDataConnection();
		ds.Destroy();

		return result;
	}

	/**
	 * Always returns true: the Clear result is not checked, and the transaction that follows has
	 * no statements in it.
	 */
	public static Boolean ClearPermisosUsuarioDatabase() {
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.ActivateDataConnection();

		Boolean result = true;

		ds.Clear("ts_PermisosUsuario");

		ds.StartTransaction();

		ds.CommitTransaction();

		ds.CloseDataConnection();
		ds.Destroy();

		return result;
	}

	/**
	 * Inserts every permission inside one transaction but does not clear the table first, so the
	 * existing rows stay unless ClearPermisosUsuarioDatabase has run before. The commit runs even
	 * when some inserts failed, and in that case the result is false.
	 */
	public static Boolean PermisosUsuarioToDatabase(sdPermisoUsuario[] usuarios) {
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.ActivateDataConnection();

		Boolean result = true;

		ds.StartTransaction();

		for (sdPermisoUsuario usuario : usuarios) {
			ContentValues values = new ContentValues();
			values.put("Codigo_Usuario", usuario.Codigo_Usuario);
			values.put("Codigo_Permiso", usuario.Codigo_Permiso);
			values.put("Estado", usuario.Estado);


			if (!ds.Insert("ts_PermisosUsuario", values))
				result = false;
		}

		ds.CommitTransaction();

		ds.CloseDataConnection();
		ds.Destroy();

		return result;
	}

	public static void InitializeBlueCardReader() {
	}

	public static void InitializeModelo() {
	}
}
