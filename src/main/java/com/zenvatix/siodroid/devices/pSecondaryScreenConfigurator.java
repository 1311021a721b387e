/*
 * Runs an Android screen that edits the stored parameters of an attached vfdDevice display, in a
 * 7-inch or a 14-inch variant chosen from the "MODEL" intent extra. The screen keeps an index into
 * the device's allowed display modes. Each time the user steps through them, it swaps a per-mode
 * parameter panel into the layout and refills that panel from the device's extended parameters.
 * Saving, or sending a self-check, first validates the form. It then uploads the chosen image,
 * video or slide files through the device, and only afterwards builds the parameter object using
 * the ids the uploads return. A busy overlay is guarded by a static lock, and each step after a
 * dialog answer or an upload result is posted back to the main looper.
 */
package com.zenvatix.siodroid.devices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.compliant.citaq.vfdDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the two known models get a layout, buttons and a device. For Unknown, only the action bar
 * is built, and both the back key and the Continue action do nothing.
 */
public class pSecondaryScreenConfigurator
        extends
        cSiodroidActivity
{

	/**
	 * Replaced by a new bar every time SetScreenView runs, including after each configuration
	 * change.
	 */
	gsActionBar ABAR = null;
	private Context context;
	int orientation;
	RelativeLayout lv;

	/**
	 * Set once in onCreate. Nearly every switch in this class branches on it, and Unknown falls
	 * through to the default cases.
	 */
	private VfdModel mVfdModel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		TAG = "pSecondaryScreenConfigurator";
		Log.d(TAG, "Activity State: onCreate()");

		context = this;

		super.onCreate(savedInstanceState);

		context = this;

		cCommon.UpdateContext(this);

		SetTitle(R.string.Configuracion_Visor);

		// Datos de configuración...
		Intent currentIntent = getIntent();
		// "VFD00015" maps to the 7-inch variant and "VFD00016" to the 14-inch one; any other
		// string gives Unknown.
		String Model = currentIntent.getStringExtra("MODEL");
		if (pBasics.isEquals("VFD00015", Model))
			mVfdModel = VfdModel.SunmiT1_7inches;
		else if (pBasics.isEquals("VFD00016", Model))
			mVfdModel = VfdModel.SunmiT1_14inches;
		else
			mVfdModel = VfdModel.Unknown;

		// Montamos la ayuda
		sHelpCaption = "AYUDA_LOGIN";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Login);

		SetScreenView();
		SetActionBar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The back key is always consumed here, so the activity never closes directly from it. The
		// two known models get the discard-confirmation dialog instead; for Unknown the key is
		// simply swallowed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			switch (mVfdModel)
			{
				case SunmiT1_7inches:
				case SunmiT1_14inches:
					SunmiT1_ExitDiscarding();
					break;
				default:
					break;
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Rebuilding creates a new device object and reloads the stored parameters, so anything
		// typed but not saved is replaced by the stored values after a rotation or other
		// configuration change.
		SetScreenView();
	}

	private void SetScreenView()
	{

		switch (mVfdModel)
		{
			case SunmiT1_7inches:
			case SunmiT1_14inches:
				SunmiT1_SetScreenView();
				break;
			default:
				break;
		}

		// Runs for every model, outside the switch, so even Unknown gets the Continue action.
		SetSecondaryScreenActions();

	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	public void SetSecondaryScreenActions()
	{
		// The bar is attached to layoutActionsPDA, which comes from the base activity, and holds a
		// single Continue action.
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = this.ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

		ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

		ABAR.CreateVisualComponent();
		ABAR.Show();
	}

	@Override
	protected void DoAction(gsAction Action)
	{

		// The action code is compared ignoring case. Continue behaves exactly like the back key:
		// it asks whether to leave without saving.
		if (Action.getCodigo().equalsIgnoreCase("continuar"))
		{
			switch (mVfdModel)
			{
				case SunmiT1_7inches:
				case SunmiT1_14inches:
					SunmiT1_ExitDiscarding();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void MenuCreated()
	{

	}

	/**
	 * Sets result code 1 when ok and 0 otherwise, each with an empty intent. Finishing is
	 * optional, so a caller can set the result and keep the screen open.
	 */
	public void finishActivity(boolean ok, boolean shouldFinish)
	{
		Intent intent = new Intent();

		if (ok)
			setResult(1, intent);
		else
			setResult(0, intent);

		if (shouldFinish)
			this.finish();
	}


	// region VFD STUFF

	static interface IPrefetchDataListener
	{

		/**
		 * succeeded reports the whole transfer. An id of -1 means that file set was not sent or
		 * the transfer failed. Every path in SunmiT1_PrefetchFiles invokes this on the main
		 * thread.
		 */
		void FilesTransferred(boolean succeeded, long imageid, long alternateimageid);

	}

	/**
	 * Guards IOB. Because the lock is static, it is shared by all instances of this activity.
	 */
	private static final Object IOBOBJECT = new Object();
	/**
	 * Upper bound on how many image files are taken from a slide directory, for both the primary
	 * and the alternate list.
	 */
	private static int MAX_SLIDE_FILES = 12;

	enum VfdModel
	{

		SunmiT1_7inches,
		SunmiT1_14inches,
		Unknown

	}

	/**
	 * Busy overlay handle, or null when none is showing. It is created only when null, so repeated
	 * confirmations don't stack overlays. Every end path destroys it and sets it back to null
	 * under IOBOBJECT.
	 */
	inoutBusy IOB = null;

	/**
	 * Index into GetAllowedModes() of the mode read from the stored parameters by
	 * SunmiT1_LoadData.
	 */
	private int T1_MODE;

	/**
	 * Index into GetAllowedModes() of the mode currently shown. It always stays between 0 and
	 * length-1 thanks to the wrap-around in the next/previous methods.
	 */
	private int T1_MODEACTUAL = 0;
	private int T1_MAXMODE = 0;

	/**
	 * Recreated on every screen build by SunmiT1_MountDevice; all loading, validation, upload and
	 * save steps go through it.
	 */
	private vfdDevice SunmiT1_DEVICE;

	private TextView tv_Current_Counter;
	private TextView tv_Current_Caption;
	private TextView tv_Current_Text;
	private ImageView iv_Current_Mode;

	protected void SunmiT1_SetScreenView()
	{
		// Builds the whole editor. It runs from onCreate and again on every configuration change,
		// so all listeners and view references are rebound each time.
		setContentView(R.layout.vfdsunmit1);

		((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		orientation = this.getResources().getConfiguration().orientation;

		lv = (RelativeLayout) findViewById(R.id.vfdsunmit1);

		// Color de fondo
		lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "loginbackgroundcolorforlogin", ""));

		LinearLayout cabecera = (LinearLayout) findViewById(R.id.vfd_cabecera);
		MountCabecera(context, cabecera);

		// Accept, cancel and test each open a confirmation dialog first; nothing is saved or sent
		// until the user confirms.
		Button btnOk = (Button) findViewById(R.id.vfd_button_aceptar);
		btnOk.setBackgroundResource(R.drawable.btn_siodroid_green);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SunmiT1_ExitSaving();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.vfd_button_cancelar);
		btnCancel.setBackgroundResource(R.drawable.btn_siodroid_red);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SunmiT1_ExitDiscarding();
			}
		});

		Button btnTest = findViewById(R.id.vfd_button_test);
		btnTest.setBackgroundResource(R.drawable.btn_siodroid_blue);
		btnTest.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SunmiT1_SelfCheck();
			}
		});


		// The arrow images step through the allowed modes, wrapping around at both ends.
		ImageView previous = findViewById(R.id.vfd_previous);
		previous.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SunmiT1_SelectPreviousMode();
			}
		});

		ImageView next = findViewById(R.id.vfd_next);
		next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SunmiT1_SelectNextMode();
			}
		});

		// SunmiT1_SelectMode writes to these views, so they must be looked up before
		// SunmiT1_FillData runs below.
		tv_Current_Counter = findViewById(R.id.vfd_current_counter);
		tv_Current_Caption = findViewById(R.id.vfd_current_caption);
		tv_Current_Text = findViewById(R.id.vfd_current_text);
		iv_Current_Mode = findViewById(R.id.vfd_current_mode);

		// The device must exist before SunmiT1_FillData, because loading reads both its stored
		// parameters and its list of allowed modes.
		SunmiT1_MountDevice();
		SunmiT1_FillData();
	}

	private void SunmiT1_SelfCheck()
	{
		// Asks for confirmation, then validates the form, uploads the files and calls
		// vfdDevice.showSelfCheck with parameters built from the current form. SunmiT1_SaveData is
		// not called on this path, so nothing is stored.
		pQuestion askQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_enviar_los_cambios_al_dispositivo_vfd_para_selfcheck_), context);

		askQuestion.setOnDialogResult(new pQuestion.OnDialogResult()
		{

			public void onResult(Object sender, pQuestion.DialogResult result)
			{
				if (result == pQuestion.DialogResult.OK)
				{
					// Shows the overlay only if none is already up, so a second confirmation
					// reuses the existing one.
					synchronized (IOBOBJECT)
					{
						if (IOB == null)
							IOB = inoutBusy.show(pSecondaryScreenConfigurator.this, true);
					}

					// The work is posted to the main looper so the dialog callback returns before
					// validation and upload start. If validation fails, the overlay is removed and
					// a fill-in alert is shown instead of uploading.
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							/**
							 * COMPROBAMOS LA VALIDEZ DE LA INFORMACION...
							 */
							if (SunmiT1_CanSaveData())
							{
								// PRECACHE DE FICHEROS...
								SunmiT1_PrefetchFiles(new IPrefetchDataListener()
								{
									@Override
									public void FilesTransferred(boolean succeeded, long imageid, long alternateimageid)
									{
										// The listener result is posted once more onto the main
										// looper before the UI is touched. The ids are copied into
										// finals for the runnable.
										final Handler handler = new Handler(Looper.getMainLooper());
										final long fimid = imageid;
										final long falternateid = alternateimageid;

										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												// On a failed upload, the overlay is cleared before
												// the error message is shown, so the message isn't
												// hidden behind it.
												if (succeeded == false)
												{
													synchronized (IOBOBJECT)
													{
														inoutBusy.destroy(IOB);
														IOB = null;
													}
													pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), pEnum.MensajeKind.Error);
												}
												else
												{
													switch (mVfdModel)
													{
														case SunmiT1_7inches:
															// The device code passed here matches the one
															// onCreate mapped to this model. The parameters come
															// from SunmiT1_FillParams using the upload ids,
															// where -1 marks a file set that was not sent.
															vfdDevice.showSelfCheck(pSecondaryScreenConfigurator.this, "VFD00015", SunmiT1_FillParams(fimid, falternateid));
															break;
														case SunmiT1_14inches:
															vfdDevice.showSelfCheck(pSecondaryScreenConfigurator.this, "VFD00016", SunmiT1_FillParams(fimid, falternateid));
															break;

														default:
															break;
													}

													// The overlay is removed only after showSelfCheck
													// returns.
													synchronized (IOBOBJECT)
													{
														inoutBusy.destroy(IOB);
														IOB = null;
													}
												}
											}
										});
									}
								});

							}
							else
							{
								// This is the validation-failure branch: no upload happens and the
								// user is asked to fill in the missing file first.
								synchronized (IOBOBJECT)
								{
									inoutBusy.destroy(IOB);
									IOB = null;
								}
								pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD), pEnum.MensajeKind.Alert);
							}
						}
					});
				}
			}
		});

		askQuestion.RunNoModal();
	}

	/**
	 * Asks for confirmation, then validates, uploads, stores the parameters, reloads and
	 * reinitialises the device, confirms success to the user, and finishes once that message is
	 * dismissed.
	 */
	private void SunmiT1_ExitSaving()
	{
		pQuestion askQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_guardar_los_cambios_y_cerrar_la_pantalla_), context);

		askQuestion.setOnDialogResult(new pQuestion.OnDialogResult()
		{

			public void onResult(Object sender, pQuestion.DialogResult result)
			{
				if (result == pQuestion.DialogResult.OK)
				{
					synchronized (IOBOBJECT)
					{
						if (IOB == null)
						{
							IOB = inoutBusy.show(pSecondaryScreenConfigurator.this, true);
						}
					}

					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							/**
							 * COMPROBAMOS LA VALIDEZ DE LA INFORMACION...
							 */
							if (SunmiT1_CanSaveData())
							{
								// PRECACHE DE FICHEROS...
								SaveLogInformation("Before calling SunmiT1_PrefetchFiles");
								// The listener here runs on the main thread, because every
								// callback path in SunmiT1_PrefetchFiles ends in a main-looper
								// post or a direct call from a runnable already on it.
								SunmiT1_PrefetchFiles(new IPrefetchDataListener()
								{
									@Override
									public void FilesTransferred(boolean succeeded, long imageid, long alternateimageid)
									{
										// On failure the overlay is cleared and an error is shown;
										// the activity stays open so the user can correct the
										// form.
										if (succeeded == false)
										{
											SaveLogInformation("Files transferred OK");

											synchronized (IOBOBJECT)
											{
												inoutBusy.destroy(IOB);
												IOB = null;
											}
											pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), pEnum.MensajeKind.Error);
										}
										else
										{
											final Handler handler = new Handler(Looper.getMainLooper());
											final long fimid = imageid;
											final long falronateid = alternateimageid;

											handler
													.post(new Runnable()
													{
														@Override
														public void run()
														{
															// Parameters are stored first, and only then does
															// the device reload and reinitialise, so the reload
															// happens after the preferences commit has
															// completed.
															SaveLogInformation("Files transferred OK");
															// OK, guardamos la informacion...
															SunmiT1_SaveData(SunmiT1_FillParams(fimid, falronateid));

															// Reinicializamos el device...
															SunmiT1_DEVICE.reloadFromDB();
															SunmiT1_DEVICE.InitializeDevice(null);

															synchronized (IOBOBJECT)
															{
																inoutBusy.destroy(IOB);
																IOB = null;
															}
															// The activity finishes only from the message's
															// callback, and that step is itself posted to the
															// main looper, so the user sees the confirmation
															// before the screen closes.
															pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.ENVIO_VFD_OK), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback()
															{
																@Override
																public void MessageCallback()
																{
																	// Y salimos.
																	final Handler handler = new Handler(Looper.getMainLooper());
																	handler.post(new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			pSecondaryScreenConfigurator.this.finish();
																		}
																	});
																}
															});
														}
													});
										}
									}
								});

							}
							else
							{
								synchronized (IOBOBJECT)
								{
									inoutBusy.destroy(IOB);
									IOB = null;
								}
								pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD), pEnum.MensajeKind.Alert);
							}
						}
					});
				}
			}
		});

		askQuestion.RunNoModal();
	}

	/**
	 * Nothing is stored on this path. After confirmation the device reloads its stored data and
	 * the activity finishes, regardless of what was edited.
	 */
	private void SunmiT1_ExitDiscarding()
	{
		pQuestion askQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_salir_sin_guardar_los_cambios_), context);

		askQuestion.setOnDialogResult(new pQuestion.OnDialogResult()
		{

			public void onResult(Object sender, pQuestion.DialogResult result)
			{
				if (result == pQuestion.DialogResult.OK)
				{
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Volvemos a cargar los datos...
							SunmiT1_DEVICE.reloadFromDB();
							pSecondaryScreenConfigurator.this.finish();
						}
					});
				}
			}
		});

		askQuestion.RunNoModal();

	}

	private void SunmiT1_MountDevice()
	{

		// The Unknown branch is never reached here, because this method is only called from the
		// layout setup for the two known models.
		SunmiT1_DEVICE = new vfdDevice(this);

		switch (this.mVfdModel)
		{
			case SunmiT1_7inches:
				SunmiT1_DEVICE.SetMonitorSize(vfdDevice.MonitorSize.seveninch);
				break;
			case SunmiT1_14inches:
				SunmiT1_DEVICE.SetMonitorSize(vfdDevice.MonitorSize.fourteeninch);
				break;
			default:
				break;
		}
	}

	private void SunmiT1_FillData()
	{


		// Loading sets T1_MODE, and that becomes the starting on-screen index, so the editor opens
		// on the stored mode.
		SunmiT1_LoadData();

		this.T1_MODEACTUAL = T1_MODE;

		SunmiT1_SelectMode(T1_MODEACTUAL);
	}

	/**
	 * Finds the stored mode's position in the allowed-mode array. For example, if the allowed
	 * modes are [A, B, C] and the stored Mode value maps to C, T1_MODE becomes 2. If nothing
	 * matches, T1_MODE keeps its previous value, which is 0 on a first load.
	 */
	private void SunmiT1_LoadData()
	{

		// Limpiamos el cache de datos
		SunmiT1_DEVICE.reloadFromDB();

		// Los datos extendidos se traen del Device :)
		vfdDevice.ExtendedParams d = SunmiT1_DEVICE.getExtendedParams();

		// GetAllowedModes() is called again on every iteration, and the loop does not stop at the
		// first match, so the last matching index wins.
		for (int i = 0; i < SunmiT1_DEVICE.GetAllowedModes().length; i++)
		{

			vfdDevice.MonitorMode mode = SunmiT1_DEVICE.GetAllowedModes()[i];

			if (SunmiT1_DEVICE.GetModeForValue(d.Mode) == mode)
			{
				T1_MODE = i;
			}
		}
	}

	private boolean SunmiT1_CanSaveData()
	{

		// Converts the on-screen mode to its stored value and back again, so the check uses the
		// same mapping that SunmiT1_FillParams writes.
		vfdDevice.MonitorMode m = SunmiT1_DEVICE.GetModeForValue(SunmiT1_DEVICE.GetValueForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]));

		switch (m)
		{
			// The two full-screen text modes need no file. This branch also returns before
			// vfd_filename is read for them.
			case customtextfullscreen:
			case simpletextfullscreen:
				return true;
			default:
				// Every other mode requires a non-empty primary path in the file field of its
				// panel.
				String fi = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				if (pBasics.isNotNullAndEmpty(fi))
					return true;
				else
					return false;
		}
	}

	/**
	 * Returns a non-empty alternate path only for single image, video or slide full-screen modes,
	 * when the "half" ticket option is checked and the alternate field is filled. If that field is
	 * empty, the case block falls through to default and returns null.
	 */
	private String GetAlternateFilenameIfAplicable()
	{

		vfdDevice.MonitorMode m = SunmiT1_DEVICE.GetModeForValue(SunmiT1_DEVICE.GetValueForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]));

		switch (m)
		{
			case customtextfullscreen:
			case simpletextfullscreen:
			case bothimageandcustomtext:
			case bothimageandtext:
			case bothvideoandcustomtext:
			case bothslideandcustomtext:
				return null;
			case singleimagefullscreen:
			case videofullscreen:
			case slidefullscreen:
			{
				RadioGroup showticket = (RadioGroup) findViewById(R.id.vfd_radiogroup_showticket);
				int id = showticket.getCheckedRadioButtonId();

				if (id != R.id.vfd_showticket_half)
					return null;

				String FILENAME_ALTERNATE = ((TextView) findViewById(R.id.vfd_filename_alternate)).getText().toString();

				if (pBasics.isNotNullAndEmpty(FILENAME_ALTERNATE))
					return FILENAME_ALTERNATE;
			}
			default:
				return null;
		}
	}

	private void SunmiT1_PrefetchFiles(final IPrefetchDataListener listener)
	{

		// Dispatches on the mode at T1_MODEACTUAL. Each branch ends by calling the listener
		// exactly once, with a success flag and the primary and alternate ids.
		vfdDevice.MonitorMode m = SunmiT1_DEVICE.GetModeForValue(SunmiT1_DEVICE.GetValueForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]));

		switch (m)
		{
			case customtextfullscreen:
			case simpletextfullscreen:
				// Text modes have nothing to upload, so they report success at once with both ids
				// set to -1.
				if (listener != null)
					listener.FilesTransferred(true, -1, -1);
				break;
			case bothimageandcustomtext:
			case bothimageandtext:
			case bothvideoandcustomtext:
			case singleimagefullscreen:
			case videofullscreen:
			{
				// Both paths are read from the views before the asynchronous send and captured as
				// finals, so later edits do not affect this upload.
				final String FILENAME = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				final String FILENAME_ALTERNATE = GetAlternateFilenameIfAplicable();

				// Prefetch de ficheros...
				SunmiT1_DEVICE.sendImage(FILENAME, new vfdDevice.ICurrentOperationCallback()
				{

					// The device callback is reposted to the main looper before the listener is
					// called or a second send is chained.
					@Override
					public void onResult(boolean succeeded, long imageid, int status, String message)
					{

						final Handler handler = new Handler(Looper.getMainLooper());
						final boolean success = succeeded;

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// A failed primary upload stops here: no alternate is sent and
								// both ids are reported as -1.
								if (succeeded == false)
								{
									if (listener != null)
										listener.FilesTransferred(success, -1, -1);

									return;
								}

								// With no alternate path, the primary id is reported together with
								// -1 for the alternate.
								if (pBasics.isNotNullAndEmpty(FILENAME_ALTERNATE) == false)
								{
									if (listener != null)
										listener.FilesTransferred(success, imageid, -1);
								}
								else
								{
									// Prefetch de ficheros...
									SunmiT1_DEVICE.sendImage(FILENAME_ALTERNATE, new vfdDevice.ICurrentOperationCallback()
									{

										@Override
										public void onResult(boolean succeeded, long alternateimageid, int status, String message)
										{

											final Handler handler = new Handler(Looper.getMainLooper());
											final boolean success = succeeded;
											final long capitalterid = alternateimageid;

											handler.post(new Runnable()
											{
												@Override
												public void run()
												{
													// A failed alternate upload discards the primary id
													// as well and reports -1 for both.
													if (success == false)
													{
														if (listener != null)
															listener.FilesTransferred(success, -1, -1);

														return;
													}
													else
													{
														if (listener != null)
															listener.FilesTransferred(success, imageid, capitalterid);
													}
												}
											});
										}
									});
								}
							}
						});
					}
				});
			}
			break;
			case bothslideandcustomtext:
			case slidefullscreen:
			{

				// caso especial, buscamos y cargamos las imagenes siempre y cuando exista el directorio...
				final String FILENAME = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				// In slide modes the field holds a directory. Only .bmp, .jpg and .png files are
				// collected, matched case-insensitively, with at most MAX_SLIDE_FILES taken in the
				// order listFiles returns them; that order is unspecified.
				final String FILENAME_ALTERNATE = GetAlternateFilenameIfAplicable();

				File tmp = new File(FILENAME);
				final List<String> ListaDeFiles = new ArrayList<>();
				// A missing path, or one that is not a directory, leaves the list empty, and that
				// leads to the no-images alert below.
				if (tmp.exists() && tmp.isDirectory())
				{
					File[] found = tmp.listFiles(new FilenameFilter()
					{
						@Override
						public boolean accept(File dir, String name)
						{
							if (pBasics.isNotNullAndEmpty(name))
							{
								// Me piden solo aceptar imágenes...
								if (name.toLowerCase().endsWith(".bmp"))
									return true;

								if (name.toLowerCase().endsWith(".jpg"))
									return true;

								if (name.toLowerCase().endsWith(".png"))
									return true;
							}

							return false;
						}
					});
					// listFiles returns null on an I/O error; that case is treated as an empty
					// directory.
					for (File f : (found != null ? found : new File[0]))
					{
						// For example, a directory with 20 matching images yields only the first
						// 12 returned, and the rest are ignored.
						if (ListaDeFiles.size() < MAX_SLIDE_FILES)
							ListaDeFiles.add(f.getAbsolutePath());
					}
				}

				// Montamos la lista para el secundario.
				final List<String> ListaDeFilesAlternate = new ArrayList<>();
				// The alternate list is built only when GetAlternateFilenameIfAplicable returned a
				// path, which in this branch only slidefullscreen with "half" can do.
				if (pBasics.isNotNullAndEmpty(FILENAME_ALTERNATE))
				{
					tmp = new File(FILENAME_ALTERNATE);

					if (tmp.exists() && tmp.isDirectory())
					{
						File[] files = tmp.listFiles(new FilenameFilter()
						{
							@Override
							public boolean accept(File dir, String name)
							{
								if (pBasics.isNotNullAndEmpty(name))
								{
									// Me piden solo aceptar imágenes...
									if (name.toLowerCase().endsWith(".bmp"))
										return true;

									if (name.toLowerCase().endsWith(".jpg"))
										return true;

									if (name.toLowerCase().endsWith(".png"))
										return true;
								}

								return false;
							}
						});
						for (File f : (files != null ? files : new File[0]))
						{
							if (ListaDeFilesAlternate.size() < MAX_SLIDE_FILES)
								ListaDeFilesAlternate.add(f.getAbsolutePath());
						}
					}
				}


				// Without an alternate, only the primary list must be non-empty; a single
				// sendImages call provides the primary id.
				if (pBasics.isNotNullAndEmpty(FILENAME_ALTERNATE) == false)
				{
					if (ListaDeFiles.size() > 0)
					{
						// Enviamos los ficheros...
						SunmiT1_DEVICE.sendImages(ListaDeFiles, new vfdDevice.ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean succeeded, long imageid, int status, String message)
							{
								final boolean success = succeeded;
								final long capimid = imageid;

								Handler handler = new Handler(Looper.getMainLooper());
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (listener != null)
											listener.FilesTransferred(success, capimid, -1);
									}
								});
							}
						});
					}
					else
						pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.EL_DIRECTORIO_NO_CONTIENE_IMAGENES), pEnum.MensajeKind.Alert,
								new pMessage.OnMessageCallback()
								{
									// After the no-images alert is dismissed, failure is reported.
									// The callers then clear the overlay and show their own
									// transfer error, so the user sees two messages.
									@Override
									public void MessageCallback()
									{

										Handler handler = new Handler(Looper.getMainLooper());
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												if (listener != null)
													listener.FilesTransferred(false, -1, -1);
											}
										});


									}
								});
				}
				else
				{
					// With an alternate directory, both lists must contain images. If either is
					// empty, nothing is sent.
					if (ListaDeFiles.size() > 0 && ListaDeFilesAlternate.size() > 0)
					{
						// Enviamos los ficheros...
						SunmiT1_DEVICE.sendImages(ListaDeFiles, new vfdDevice.ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean succeeded, long imageid, int status, String message)
							{
								final boolean success = succeeded;
								final long capimid = imageid;

								final Handler handler = new Handler(Looper.getMainLooper());
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										// The primary list is sent first. If it fails, the
										// alternate list is never sent.
										if (success == false)
										{
											if (listener != null)
												listener.FilesTransferred(false, -1, -1);

											return;
										}

										// Ahora a por el alternate...
										SunmiT1_DEVICE.sendImages(ListaDeFilesAlternate, new vfdDevice.ICurrentOperationCallback()
										{
											@Override
											public void onResult(boolean succeeded, long alternateimageid, int status, String message)
											{
												final boolean success = succeeded;
												final long capimidalter = alternateimageid;

												final Handler handler = new Handler(Looper.getMainLooper());
												handler.post(new Runnable()
												{
													@Override
													public void run()
													{
														// Here the alternate send's flag alone decides the
														// reported result, and the primary id from the first
														// send is passed along with it.
														if (listener != null)
															listener.FilesTransferred(success, capimid, capimidalter);
													}
												});
											}
										});
									}
								});
							}
						});
					}
					else
					{
						pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.EL_DIRECTORIO_NO_CONTIENE_IMAGENES), pEnum.MensajeKind.Alert,
								new pMessage.OnMessageCallback()
								{
									@Override
									public void MessageCallback()
									{

										Handler handler = new Handler(Looper.getMainLooper());
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												if (listener != null)
													listener.FilesTransferred(false, -1, -1);
											}
										});


									}
								});
					}
				}

			}
			break;
		}
	}

	/**
	 * Starts from the device's current extended parameters and overwrites only the fields the
	 * selected mode uses. Every other field keeps the value it already had.
	 */
	private vfdDevice.ExtendedParams SunmiT1_FillParams(long imageid, long alternativeimageid)
	{

		vfdDevice.ExtendedParams d = SunmiT1_DEVICE.getExtendedParams();
		// The stored mode value comes from the on-screen index through the device's mode-to-value
		// mapping.
		d.Mode = SunmiT1_DEVICE.GetValueForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]);

		// Only the 14-inch layout shows the header editor; for 7-inch the Title field is left
		// unchanged.
		if (mVfdModel == VfdModel.SunmiT1_14inches)
			d.Title = ((EditText) findViewById(R.id.vfd_edit_header_ticket)).getText().toString();

		// Text modes match no case here, so for them only Mode, and Title on 14-inch, are written.
		switch (SunmiT1_DEVICE.GetModeForValue(d.Mode))
		{
			case bothimageandcustomtext:
			case bothimageandtext:
			case bothvideoandcustomtext:
			{
				d.SingleImageId = imageid;
				d.Imagepath = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
			}
			break;
			case bothslideandcustomtext:
			{
				d.SingleImageId = imageid;
				d.Imagepath = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
			}
			break;
			case singleimagefullscreen:
			case videofullscreen:
			{
				d.SingleImageId = imageid;
				d.Imagepath = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				// alternativeimageid is -1 whenever no alternate was uploaded. The alternate path
				// is copied from its field even when "half" is not checked.
				d.AlternateSingleImageId = alternativeimageid;
				d.AlternateImagePath = ((TextView) findViewById(R.id.vfd_filename_alternate)).getText().toString();

				RadioGroup showticket = (RadioGroup) findViewById(R.id.vfd_radiogroup_showticket);

				// The ticket option maps as full → 2, half → 1, no → 0, and the timeouts map as 5
				// s → 0, 10 s → 1, 15 s → 2. For example, half with 10 seconds gives ShowTicket 1
				// and ShowTimeout 1. If no known button is checked, the previous values stay.
				switch (showticket.getCheckedRadioButtonId())
				{
					case R.id.vfd_showticket_full:
						d.ShowTicket = 2;

						RadioGroup showtimeout = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);

						switch (showtimeout.getCheckedRadioButtonId())
						{
							case R.id.vfd_showticket_5seconds:
								d.ShowTimeout = 0;
								break;
							case R.id.vfd_showticket_10seconds:
								d.ShowTimeout = 1;
								break;
							case R.id.vfd_showticket_15seconds:
								d.ShowTimeout = 2;
								break;
						}
						break;
					case R.id.vfd_showticket_half:
						d.ShowTicket = 1;

						RadioGroup showtimeoutx = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);

						switch (showtimeoutx.getCheckedRadioButtonId())
						{
							case R.id.vfd_showticket_5seconds:
								d.ShowTimeout = 0;
								break;
							case R.id.vfd_showticket_10seconds:
								d.ShowTimeout = 1;
								break;
							case R.id.vfd_showticket_15seconds:
								d.ShowTimeout = 2;
								break;
						}
						break;
					case R.id.vfd_showticket_no:
						d.ShowTicket = 0;
						d.ShowTimeout = 0;
						break;
				}

			}
			break;
			// Same mapping as the single-image case. Here the ids come from the sendImages results
			// for the primary and alternate directories.
			case slidefullscreen:
			{
				d.SingleImageId = imageid;
				d.Imagepath = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
				d.AlternateSingleImageId = alternativeimageid;
				d.AlternateImagePath = ((TextView) findViewById(R.id.vfd_filename_alternate)).getText().toString();

				RadioGroup showticket = (RadioGroup) findViewById(R.id.vfd_radiogroup_showticket);

				switch (showticket.getCheckedRadioButtonId())
				{
					case R.id.vfd_showticket_full:
						d.ShowTicket = 2;

						RadioGroup showtimeout = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);

						switch (showtimeout.getCheckedRadioButtonId())
						{
							case R.id.vfd_showticket_5seconds:
								d.ShowTimeout = 0;
								break;
							case R.id.vfd_showticket_10seconds:
								d.ShowTimeout = 1;
								break;
							case R.id.vfd_showticket_15seconds:
								d.ShowTimeout = 2;
								break;
						}
						break;
					case R.id.vfd_showticket_half:
						d.ShowTicket = 1;

						RadioGroup showtimeoutx = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);

						switch (showtimeoutx.getCheckedRadioButtonId())
						{
							case R.id.vfd_showticket_5seconds:
								d.ShowTimeout = 0;
								break;
							case R.id.vfd_showticket_10seconds:
								d.ShowTimeout = 1;
								break;
							case R.id.vfd_showticket_15seconds:
								d.ShowTimeout = 2;
								break;
						}
						break;
					case R.id.vfd_showticket_no:
						d.ShowTicket = 0;
						d.ShowTimeout = 0;
						break;
				}

			}
			break;
		}

		return d;
	}

	/**
	 * Stores the parameters as a JSON string under the key "extendeddata" in the private
	 * preferences file "welcomevfd".
	 */
	private void SunmiT1_SaveData(vfdDevice.ExtendedParams parameters)
	{
		Gson gson = new GsonBuilder().create();

		String tmp = gson.toJson(parameters, vfdDevice.ExtendedParams.class);

		SharedPreferences shre = context.getSharedPreferences("welcomevfd", 0);
		SharedPreferences.Editor ed = shre.edit();
		ed.putString("extendeddata", tmp);
		// commit() writes synchronously, so the reload below runs only after the write has
		// finished.
		ed.commit();

		//Recargamos los datos...
		SunmiT1_DEVICE.reloadFromDB();
	}

	// Avanza al siguiente modo permitido, volviendo al primero tras el último.
	private void SunmiT1_SelectNextMode()
	{

		T1_MODEACTUAL++;

		// For example, with five allowed modes, index 4 advances to 5, fails this bound and resets
		// to 0.
		if (T1_MODEACTUAL >= SunmiT1_DEVICE.GetAllowedModes().length)
		{
			T1_MODEACTUAL = 0;
		}

		SunmiT1_SelectMode(T1_MODEACTUAL);
	}

	/**
	 * Steps back one mode with wrap-around. For example, with five allowed modes, index 0 goes to
	 * -1 and is reset to 4.
	 */
	private void SunmiT1_SelectPreviousMode()
	{

		T1_MODEACTUAL--;

		if (T1_MODEACTUAL < 0)
		{
			T1_MODEACTUAL = SunmiT1_DEVICE.GetAllowedModes().length - 1;
		}

		SunmiT1_SelectMode(T1_MODEACTUAL);
	}

	/**
	 * Shared by the initial fill and both arrows. It rebuilds the parameter panel every time and
	 * refills it from the stored parameters, not the form, so values typed under another mode are
	 * not carried over.
	 */
	private void SunmiT1_SelectMode(int mode)
	{

		T1_MODEACTUAL = mode;

		// The counter is 1-based: index 0 out of five modes shows "1 / 5".
		tv_Current_Counter.setText((T1_MODEACTUAL + 1) + " / " + SunmiT1_DEVICE.GetAllowedModes().length);
		tv_Current_Caption.setText(cCommon.getLanguageString(SunmiT1_DEVICE.GetCaptionForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL])));
		tv_Current_Text.setText(cCommon.getLanguageString(SunmiT1_DEVICE.GetTextForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL])));
		// The mode's icon is resolved from a drawable name at runtime through getIdentifier.
		iv_Current_Mode.setImageResource(context.getResources()
				.getIdentifier(SunmiT1_DEVICE.GetImageForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]), "drawable", cMain.context.getPackageName()));

		// These are the stored values, so every mode switch shows what was last saved, not what
		// was last typed.
		vfdDevice.ExtendedParams d = SunmiT1_DEVICE.getExtendedParams();

		// Caso especial...
		if (this.mVfdModel == VfdModel.SunmiT1_7inches)
		{
			findViewById(R.id.vfd_caption_header_ticket).setVisibility(View.GONE);
			findViewById(R.id.vfd_edit_header_ticket).setVisibility(View.GONE);

			((EditText) findViewById(R.id.vfd_edit_header_ticket)).setText("");
		}
		else
		{

			findViewById(R.id.vfd_caption_header_ticket).setVisibility(View.VISIBLE);
			findViewById(R.id.vfd_edit_header_ticket).setVisibility(View.VISIBLE);

			((EditText) findViewById(R.id.vfd_edit_header_ticket)).setText(d.Title);
		}

		LinearLayout parametersLayer = (LinearLayout) findViewById(R.id.vfd_parameters_layer);
		// Without a parameter container, the method stops after the header and caption updates.
		if (parametersLayer == null)
			return;

		// LIMPIAMOS LA CAPA DE PARAMETROS...
		parametersLayer.removeAllViews();

		// Each mode gets its own inflated panel. The ids used below, such as vfd_filename, are
		// looked up after inflation, so they resolve to the views in the new panel.
		switch (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL])
		{
			case simpletextfullscreen:
			case customtextfullscreen:
			{
				// The text modes' panel gets no file-browse wiring here.
				parametersLayer.addView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vfdsunmit1_mode2, null, false));
			}
			break;
			case bothimageandtext:
			case bothimageandcustomtext:
			case bothvideoandcustomtext:
			case bothslideandcustomtext:
			{

				// The combined modes use a panel with a single file field. The
				// bothslideandcustomtext mode picks a directory instead of a file.
				parametersLayer.addView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vfdsunmit1_mode3, null, false));

				// Montamos el click del los botones de filebrowse...
				final TextView ET = (TextView) findViewById(R.id.vfd_filename);

				// If the field already holds a path, the selector opens there. Slide mode stores
				// only the selected directory, and the other modes store the path plus the file
				// name. Only a result kind of -1 updates the field; any other result leaves it
				// unchanged.
				Button btnFilenameBrowse = (Button) findViewById(R.id.vfd_button_browse_image_file);
				btnFilenameBrowse.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						if (pBasics.isNotNullAndEmpty(ET.getText().toString()))
						{

							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.bothslideandcustomtext)
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, ET.getText().toString(), new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET.setText(selectedPath + selectedFile);
										}
									}
								});
							else
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, ET.getText().toString(), new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET.setText(selectedPath);
										}
									}
								});
						}
						else
						{

							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.bothslideandcustomtext)
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET.setText(selectedPath + selectedFile);
										}
									}
								});
							else
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET.setText(selectedPath);
										}
									}
								});
						}
					}
				});

				// The field caption is changed for video and slide modes; for image modes the
				// panel's own caption is kept.
				if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.bothvideoandcustomtext)
					((TextView) findViewById(R.id.vfd_caption_filename)).setText(R.string.VIDEO_A_MOSTRAR);
				if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.bothslideandcustomtext)
					((TextView) findViewById(R.id.vfd_caption_filename)).setText(R.string.SLIDESHOW_A_MOSTRAR);

				((TextView) findViewById(R.id.vfd_filename)).setText(d.Imagepath);

			}
			break;
			case singleimagefullscreen:
			case videofullscreen:
			case slidefullscreen:
			{

				// The full-screen modes use a panel with a primary field, an alternate field, the
				// ticket options and the timeout options.
				parametersLayer.addView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vfdsunmit1_mode1, null, false));

				// Montamos el click del los botones de filebrowse...
				final TextView ET1 = (TextView) findViewById(R.id.vfd_filename);
				final TextView ET2 = (TextView) findViewById(R.id.vfd_filename_alternate);

				Button btnFilenameBrowse = (Button) findViewById(R.id.vfd_button_browse_image_file);
				btnFilenameBrowse.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						if (pBasics.isNotNullAndEmpty(ET1.getText().toString()))
						{

							// Same selector rules as the single-field panel, except that
							// slidefullscreen is the mode that selects a directory here.
							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.slidefullscreen)
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, ET1.getText().toString(), new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET1.setText(selectedPath + selectedFile);
										}
									}
								});
							else
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, ET1.getText().toString(), new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET1.setText(selectedPath);
										}
									}
								});
						}
						else
						{

							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.slidefullscreen)
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET1.setText(selectedPath + selectedFile);
										}
									}
								});
							else
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET1.setText(selectedPath);
										}
									}
								});
						}
					}
				});

				// The primary and alternate captions are swapped for video and slide wording; the
				// image mode keeps the panel's default text.
				if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.videofullscreen)
					((TextView) findViewById(R.id.vfd_caption_filename)).setText(R.string.VIDEO_A_MOSTRAR);
				if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.slidefullscreen)
					((TextView) findViewById(R.id.vfd_caption_filename)).setText(R.string.SLIDESHOW_A_MOSTRAR);

				if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.videofullscreen)
					((TextView) findViewById(R.id.vfd_caption_filename_alternate)).setText(R.string.VIDEO_A_MOSTRAR_ALTERNATE);
				if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.slidefullscreen)
					((TextView) findViewById(R.id.vfd_caption_filename_alternate)).setText(R.string.SLIDESHOW_A_MOSTRAR_ALTERNATE);

				// The alternate browse button follows the same rules as the primary one, but
				// writes into the alternate field.
				btnFilenameBrowse = (Button) findViewById(R.id.vfd_button_browse_image_file_alternate);
				btnFilenameBrowse.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						if (pBasics.isNotNullAndEmpty(ET2.getText().toString()))
						{

							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.slidefullscreen)
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, ET2.getText().toString(), new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET2.setText(selectedPath + selectedFile);
										}
									}
								});
							else
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, ET2.getText().toString(), new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET2.setText(selectedPath);
										}
									}
								});
						}
						else
						{

							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.slidefullscreen)
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET2.setText(selectedPath + selectedFile);
										}
									}
								});
							else
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, new cSiodroidActivity.FileSelectorListener()
								{
									@Override
									public void FileSelected(int resultKind, String selectedPath, String selectedFile, String extraIdentifier)
									{
										if (resultKind == -1)
										{
											ET2.setText(selectedPath);
										}
									}
								});
						}
					}
				});

				// Restores the stored ticket option. 0 disables the timeout buttons and hides the
				// alternate file row, 1 enables them and shows the row, and 2 enables them but
				// hides the row. Any other value leaves nothing checked.
				switch (d.ShowTicket)
				{
					case 0:
						((RadioButton) findViewById(R.id.vfd_showticket_no)).setChecked(true);

						for (int i = 0; i < ((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount(); i++)
						{
							((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(i).setEnabled(false);
						}

						findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
						break;
					case 1:
						((RadioButton) findViewById(R.id.vfd_showticket_half)).setChecked(true);

						for (int i = 0; i < ((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount(); i++)
						{
							((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(i).setEnabled(true);
						}

						findViewById(R.id.vfd_alterante_file).setVisibility(View.VISIBLE);
						break;
					case 2:
						((RadioButton) findViewById(R.id.vfd_showticket_full)).setChecked(true);

						for (int i = 0; i < ((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount(); i++)
						{
							((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(i).setEnabled(true);
						}

						findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
						break;
				}

				// Restores the stored timeout choice; a value outside 0 to 2 leaves no timeout
				// button checked.
				switch (d.ShowTimeout)
				{
					case 0:
						((RadioButton) findViewById(R.id.vfd_showticket_5seconds)).setChecked(true);
						break;
					case 1:
						((RadioButton) findViewById(R.id.vfd_showticket_10seconds)).setChecked(true);
						break;
					case 2:
						((RadioButton) findViewById(R.id.vfd_showticket_15seconds)).setChecked(true);
						break;
				}

				((RadioGroup) findViewById(R.id.vfd_radiogroup_showticket)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					// The listener is attached only after the stored state has been restored, so
					// restoring does not trigger it. Each later change by the user resets the
					// timeout to 5 seconds and applies the same enablement and visibility rules as
					// the restore above.
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						switch (checkedId)
						{
							case R.id.vfd_showticket_no:
								((RadioButton) findViewById(R.id.vfd_showticket_5seconds)).setChecked(true);

								for (int i = 0; i < ((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount(); i++)
								{
									((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(i).setEnabled(false);
								}

								findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
								break;
							case R.id.vfd_showticket_half:
								((RadioButton) findViewById(R.id.vfd_showticket_5seconds)).setChecked(true);

								for (int i = 0; i < ((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount(); i++)
								{
									((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(i).setEnabled(true);
								}

								findViewById(R.id.vfd_alterante_file).setVisibility(View.VISIBLE);
								break;
							case R.id.vfd_showticket_full:
								((RadioButton) findViewById(R.id.vfd_showticket_5seconds)).setChecked(true);

								for (int i = 0; i < ((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount(); i++)
								{
									((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(i).setEnabled(true);
								}

								findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
								break;
						}
					}
				});

				// Al final, el filename...
				((TextView) findViewById(R.id.vfd_filename)).setText(d.Imagepath);
				((TextView) findViewById(R.id.vfd_filename_alternate)).setText(d.AlternateImagePath);
			}
			break;
		}
	}

	/**
	 * Writes a system entry under the "VFDDEVICE" tag; the save flow uses it to trace its
	 * progress.
	 */
	private void SaveLogInformation(String message)
	{
		pLogger.AddSimpleEntry(pLogger.EntryKind.System, "VFDDEVICE", message);
	}

	// endregion
}
