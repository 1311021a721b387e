/*
 * Builds the fiscal-device setup screen: it finds the device by UDP broadcast, shows and edits its
 * network settings, and offers PIN, log, file-copy and information actions. On start,
 * ViewInitialized loads the stored "CAJA" settings into the editors and launches a search, and
 * onFoundListener then fills the editors from the device reply and enables the action buttons.
 * Each action first calls IsAllOk; when the stored IP and port differ from the editors, it saves,
 * pushes the settings to the device, and on confirmation runs the same action again. The taxes
 * grid is backed by a temporary table kept in step with the FSC_TAX_01..04 settings. The fields
 * prDialog, broadcastUDP and isDeviceFound are shared by all of these callbacks.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cPreferences;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.communications.cBroadcastUDP;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.fiscalization.lib.Belgium;
import com.zenvatix.siodroid.fiscalization.lib.BelgiumConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A grid-kind gsGenericData screen that overrides CreateFields, CreateDataConnection,
 * ViewInitialized and CanClose. Every lookup goes through GetDataViewFindById("main") and an
 * editor name, so the names given in CreateFields are a contract with all the other methods here.
 * Renaming an editor there means changing each string lookup, because a missing name is only found
 * at run time.
 */
public class aParametrosFiscalizationBELGIUM extends gsGenericData {
	/**
	 * Callback used to ask the owner to close the screen. It runs when the user declines to save
	 * or send in CanClose, and from onFoundListener.onConfigured after the device accepts settings
	 * sent from CanClose.
	 */
	public interface OnCloseActions{
		void onClose();
    }

    /**
     * The page layout returned by InstantiatePage. Close empties it and sets it to null.
     */
    private LinearLayout TMP = null;
    /**
     * May be null: every call site checks it before calling onClose.
     */
    private OnCloseActions onCloseActions;
	protected String ValorAnterior = "";
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    protected gsAbstractEditGridView eGV;
	
	
	/**
	 * The parent must be a LinearLayout, because InstantiatePage casts it. Java runs field
	 * initializers after super(null) and before the rest of this body, so ODAEL_MODULE and all the
	 * click listeners already exist when they are registered here.
	 */
	public aParametrosFiscalizationBELGIUM(Object parent, Context context, cSiodroidActivity activity) {
		super(null);
		
		// Must be set before InstantiatePage, which reads context to get the layout inflater.
		this.context = context;
		
		// Registers "Codigo" as the key column of this grid-kind screen.
		Claves.add("Codigo");
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		// Inflates the page into the parent and sets the caption before the help texts and layout
		// kind are set.
		InstantiatePage((LinearLayout) parent, R.string.Configuracion_Fiscalizacion);

        activity.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        activity.setHelpMessage(R.string.HELPFISCALIZACION);

        PageLayout = pEnum.pageLayout.Single;

		// Copies the menu and the form from the hosting activity, so this screen acts through that
		// activity.
		ActivityMenu = activity.ActivityMenu;
		ActivityForm = activity;
				
		// Routes data actions to ODAEL_MODULE. That listener reports each Custom action as
		// handled.
		setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	public void setOnCloseActions(OnCloseActions onCloseActions){
		this.onCloseActions = onCloseActions;
	}

	/**
	 * LayoutInflater.inflate(resource, root) with a non-null root attaches the inflated views to
	 * root and returns root itself. So TMP is the parent LinearLayout passed in, not a new child,
	 * and viewRoot is the body found inside it.
	 */
	public void InstantiatePage(LinearLayout parent, int caption_id) {
		//Creamos la pagina con el layout
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, parent);
		// The page body is the RelativeLayout with id assistpagebody. The base class builds the
		// editors into viewRoot.
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		
		//Ponemos el texto del caption
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(caption_id));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The same localized caption is used for the page header and for the card caption.
		setCardCaption(cCommon.getLanguageString(caption_id));
	}	
	/**
	 * Runs the base close first, then removes the page views. Because TMP is the parent
	 * LinearLayout, this empties the whole parent. The null check and the reset to null make a
	 * second call do nothing.
	 */
	@Override
	public void Close() {
		super.Close();
		if (TMP != null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

    /**
     * One progress dialog reference shared by findDEVICE, onFoundListener, ShowProcessingDialog
     * and HideProcessingDialog. Each show creates a new dialog and replaces the reference.
     */
    ProgressDialog prDialog = null;
	/**
	 * The socket used for the device search. Its replies go to onFoundListener, and CanClose also
	 * sends settings through it.
	 */
	cBroadcastUDP broadcastUDP = null;
	/**
	 * Starts a device search. It shows a blocking progress dialog, closes any earlier search
	 * socket, opens a new one on BelgiumConfig.broadcastPort bound to onFoundListener, and
	 * broadcasts the search command. The result arrives later in onFoundListener.onFound or
	 * onNotFound, which dismiss the dialog. ViewInitialized calls this directly with a null
	 * editor, so the search runs once when the screen opens.
	 */
	private gsAbstractEditBaseControl.OnAbstractControlClickListener findDEVICE = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
		@Override
		public void onClick(Object sender, gsEditor editor) {
			// The dialog cannot be cancelled by back or by touching outside, so only the search
			// callbacks or the catch below remove it.
			prDialog = new ProgressDialog(context, R.style.DialogForPopup);
			prDialog.setTitle("Processing...");
			prDialog.setMessage("Please wait.");
			prDialog.setCancelable(false);
			prDialog.setCanceledOnTouchOutside(false);
			prDialog.setIndeterminate(true);
			prDialog.show();			
			try{
				// Closing the previous socket first keeps a repeated click from leaving the
				// earlier search socket open and listening.
				if (broadcastUDP != null){
					broadcastUDP.CloseSocket();
					broadcastUDP = null;
				}
				// Exceptions from creating or starting the search close the progress dialog.
				broadcastUDP = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, onFoundListener);
				// The search command bytes come from a new Belgium instance each time.
				broadcastUDP.search(new Belgium().getCmdBroadcast());
			}catch (Exception ex){
				if (prDialog != null) {
					prDialog.dismiss();
					prDialog = null;
				}
			}
		}
	};

	/**
	 * Runs the PIN action. When IsAllOk holds, it opens a PIN entry card and sends the entered
	 * number to the device. Otherwise it asks to save, saves the editors, pushes the settings over
	 * a separate config socket, and after the device confirms it calls this listener again. By
	 * then SaveSelection has stored the editor values, so IsAllOk passes and the card opens.
	 */
	private gsAbstractEditBaseControl.OnAbstractControlClickListener pinDEVICE = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
		@Override
		public void onClick(Object sender, gsEditor editor) {
			// True only when the stored IP and port are non-empty and equal the IP and port
			// editors.
			if (IsAllOk()) {
				// The card is created in this screen's window parent and is unbound, so it edits
				// no data source.
				aParametrosFiscalizationBELGIUM_PIN myView = new aParametrosFiscalizationBELGIUM_PIN(getWindowParent(), context);
				myView.setCardCaption(cCommon.getLanguageString(R.string.Nuevo_Codigo));
				myView.setCardKind(pEnum.CardKind.Unbound);
				myView.setCardParent(getWindowParent());
				// The card calls this with param1 0 and the parsed PIN when OK is pressed, and
				// with param1 1 when cancel is pressed. Only 0 does anything. The method returns
				// true in every case.
				myView.setOnPinScreenClickHandler(new OnPinScreenClickHandler() {
					@Override
					public Boolean PinCode(Object sender, int param1, int param2) {
						Boolean result = true;
                        switch (param1) {
							case 0:
                                int pin = param2;
                                // The status callback picks the message: OK shows PIN_OK as
                                // information, TIMEOUT shows PIN_TIMEOUT as an alert, and any
                                // other status shows PIN_ERROR as an alert.
                                cPrintParser.SendFiscalDevicePin(pin, new cPrintParser.OnFiscalizeStatus() {
                                    @Override
                                    public void onStatus(Transmission.Status status) {
                                        switch (status) {
                                            case OK:{
                                                gsAbstractMessage message = new gsAbstractMessage(context);
                                                message.setKind(pEnum.MensajeKind.Information);
                                                message.setMessage(cCommon.getLanguageString(R.string.PIN_OK));
                                                message.setExtendedInfo("");
                                                message.Run();
                                            }
                                            break;
                                            case TIMEOUT:{
                                                gsAbstractMessage message = new gsAbstractMessage(context);
                                                message.setKind(pEnum.MensajeKind.Alert);
                                                message.setMessage(cCommon.getLanguageString(R.string.PIN_TIMEOUT));
                                                message.setExtendedInfo("");
                                                message.Run();
                                            }
                                            break;
                                            default:{
                                                gsAbstractMessage message = new gsAbstractMessage(context);
                                                message.setKind(pEnum.MensajeKind.Alert);
                                                message.setMessage(cCommon.getLanguageString(R.string.PIN_ERROR));
                                                message.setExtendedInfo("");
                                                message.Run();
                                            }
                                            break;
                                        }
                                    }
                                });
								break;
						}
						return result;
					}
				});
				// Builds the card's "main" view. This shows the Ed_Referencia editor from the
				// card's CreateFields.
				myView.CreateLayout("main");
			}else{
                // The stored IP or port is missing or differs from the editors. The user is asked
                // to save before the device action can run.
                gsAbstractMessage message = new gsAbstractMessage(context);
                message.setKind(pEnum.MensajeKind.Question);
                message.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                message.setTextYes("Si");
                message.setTextNo("No");
                message.setExtendedInfo("");
                // Continues only when Run() gives true for the question. Otherwise the click ends
                // with nothing saved.
                if (message.Run()) {
					// isDeviceFound is set true only by onFoundListener.onFound. Without a found
					// device, the user is told to locate it first.
					if (isDeviceFound) {
						ShowProcessingDialog();
						// Saving first means every GetConfig below returns the editor values just
						// saved. It also makes IsAllOk true when this action runs again after the
						// device confirms.
						SaveSelection();

                        String _mac = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                        String _version = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                        String _ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                        String _ipmask = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                        // Port and destination port must hold decimal integers. An empty or
                        // non-numeric port ends the request with an alert.
                        Integer _port = GetTaxPort();
                        if (_port == null) {
                            HideProcessingDialog();
                            return;
                        }
                        String _destip = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                        int _destport = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                        String _gateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");
                        // Mode falls back to 3 when FSC_TAX_MODE is empty or not an integer. For
                        // example, "" leaves 3 and "2" gives 2.
                        int _mode = 3;
                        try {
                            _mode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                        }catch (Exception ex){}

						// The constructor takes its arguments in a different order from the reads
						// above: mac, version, destination IP, destination port, module IP, module
						// port, gateway, mode, mask. Keep this order when changing the call.
						BelgiumConfig belgiumConfig = new BelgiumConfig(_mac, _version, _destip, _destport, _ip, _port, _gateway, _mode, _ipmask);

						// A separate socket is opened on the same broadcast port with no listener.
						// The listener set next handles only this push, so the search socket and
						// onFoundListener are not involved.
						final cBroadcastUDP configBroadcast = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
						configBroadcast.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
							@Override
							public void onFound(byte[] module_config) {
								HideProcessingDialog();
								if (configBroadcast != null) {
									configBroadcast.CloseSocket();
								}

							}

							// No device answered the push. The found flag is cleared so later
							// actions require a new search, and the socket is closed.
							@Override
							public void onNotFound() {
								isDeviceFound=false;
								HideProcessingDialog();
								if (configBroadcast != null) {
									configBroadcast.CloseSocket();
								}

								//DISABLE ALL FIELDS___________
								new Handler(context.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);
										// With the buttons disabled, only the locate button can
										// bring the actions back, through onFoundListener.onFound.
										DisableActions();

										gsAbstractMessage message = new gsAbstractMessage(context);
										message.setKind(pEnum.MensajeKind.Error);
										message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
										message.setExtendedInfo("");
										message.Run();
									}
								});
								//_____________________________

							}

							@Override
							public void onConfigured() {
                        HideProcessingDialog();
                        if (configBroadcast != null) {
                            configBroadcast.CloseSocket();
                        }

                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                gsAbstractMessage message = new gsAbstractMessage(context);
                                message.setKind(pEnum.MensajeKind.Information);
                                message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                message.setExtendedInfo("");
                                message.onDialogResult = new gsAbstractMessage.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, Boolean result) {
                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The sender is the Runnable and the editor is null;
                                                // the listener uses neither.
                                                pinDEVICE.onClick(this, null);
                                            }
                                        });

                                    }
                                };
                                // Runs modally. The onDialogResult set above fires on dismissal
                                // whatever the answer, because result is not checked.
                                message.RunModal();
                            }
                        });
							}
						});
						// Sends the settings bytes from BelgiumConfig.getConfig(). The outcome
						// comes back through one of the three callbacks set above, and each of
						// them closes this socket.
						configBroadcast.config(belgiumConfig.getConfig());
					}else{
                        // Reuses the variable of the declined-or-accepted question above for the
                        // locate-first alert.
                        message = new gsAbstractMessage(context);
                        message.setKind(pEnum.MensajeKind.Alert);
                        message.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                        message.setExtendedInfo("");
                        message.RunModal();
                    }
                }
			}
		}
	};

	/**
	 * Runs the send-log action. It asks for confirmation, shows the processing dialog and calls
	 * cPrintParser.SendFiscalDeviceLog. When IsAllOk fails, it follows the same save, push and
	 * retry sequence as pinDEVICE, and after the device confirms it calls sendLOG again.
	 */
	private gsAbstractEditBaseControl.OnAbstractControlClickListener sendLOG = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
		@Override
		public void onClick(Object sender, gsEditor editor) {
			if (IsAllOk()) {
                gsAbstractMessage message = new gsAbstractMessage(context);
                message.setKind(pEnum.MensajeKind.Question);
                message.setMessage(cCommon.getLanguageString(R.string.SENDLOGQUESTION));
                message.setExtendedInfo("");
                // A false answer to the send question ends the click before any dialog is shown.
                if (!message.Run()) {
                    return;
                }

				ShowProcessingDialog();
								// Sends the request with a first argument of 0. The callback hides
								// the processing dialog before choosing the result message.
								cPrintParser.SendFiscalDeviceLog(0, new cPrintParser.OnFiscalizeStatus() {
				            					@Override
									public void onStatus(Transmission.Status status) {
                            HideProcessingDialog();
												                        // OK shows SENDLOGOK. TIMEOUT shows the PIN_TIMEOUT
												                        // text shared with the other actions. Any other
												                        // status shows SENDLOGNOOK.
												                        switch (status) {
											case OK:{
                            gsAbstractMessage message = new gsAbstractMessage(context);
                            message.setKind(pEnum.MensajeKind.Information);
                            message.setMessage(cCommon.getLanguageString(R.string.SENDLOGOK));
                            message.setExtendedInfo("");
                            message.Run();



														}  break;
										case TIMEOUT:{
                            gsAbstractMessage message = new gsAbstractMessage(context);
                            message.setKind(pEnum.MensajeKind.Alert);
                            message.setMessage(cCommon.getLanguageString(R.string.PIN_TIMEOUT));
                            message.setExtendedInfo("");
                            message.Run();
														}   break;
										default:{
                            gsAbstractMessage message = new gsAbstractMessage(context);
                            message.setKind(pEnum.MensajeKind.Alert);
                            message.setMessage(cCommon.getLanguageString(R.string.SENDLOGNOOK));
							message.setMessage(cCommon.getLanguageString(R.string.SENDLOGNOOK));
                            message.setExtendedInfo("");
                            message.Run();
														}   break;
										}
								}
						});
			}else {
                gsAbstractMessage message = new gsAbstractMessage(context);
                message.setKind(pEnum.MensajeKind.Question);
                message.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                message.setTextYes("Si");
                message.setTextNo("No");
                message.setExtendedInfo("");
                if (message.Run()) {
                    if (isDeviceFound) {
                        // Same sequence as in pinDEVICE: save the editors, rebuild the settings
                        // from the stored values, and push them over a fresh config socket.
                        ShowProcessingDialog();
                        SaveSelection();

                        String _mac = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                        String _version = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                        String _ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                        String _ipmask = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                        // GetTaxPort has already shown an alert when it returns null. The dialog
                        // opened just above is hidden before returning.
                        Integer _port = GetTaxPort();
                        if (_port == null) {
                            HideProcessingDialog();
                            return;
                        }
                        String _destip = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                        int _destport = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                        String _gateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");
                        int _mode = 3;
                        try {
                            _mode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                        }catch (Exception ex){}

                        BelgiumConfig belgiumConfig = new BelgiumConfig(_mac, _version, _destip, _destport, _ip, _port, _gateway, _mode, _ipmask);

                        // A config socket local to this click. The final modifier lets the
                        // anonymous callbacks close it.
                        final cBroadcastUDP configBroadcast = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                        configBroadcast.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                            @Override
                            public void onFound(byte[] module_config) {
                                HideProcessingDialog();
                                if (configBroadcast != null) {
                                    configBroadcast.CloseSocket();
                                }

                            }

                            @Override
                            public void onNotFound() {
                                // Clearing the flag means the next attempt asks the user to locate
                                // the device first.
                                isDeviceFound = false;
                                HideProcessingDialog();
                                if (configBroadcast != null) {
                                    configBroadcast.CloseSocket();
                                }

                                //DISABLE ALL FIELDS___________
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
																				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);
										DisableActions();

                                        gsAbstractMessage message = new gsAbstractMessage(context);
                                        message.setKind(pEnum.MensajeKind.Error);
                                        message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                                        message.setExtendedInfo("");
                                        message.Run();
                                    }
                                });
                                //_____________________________

                            }

                            @Override
                            public void onConfigured() {
                                // The device accepted the settings. After the message is
                                // dismissed, the posted retry calls sendLOG, which now passes
                                // IsAllOk because SaveSelection stored the editor values.
                                HideProcessingDialog();
                                if (configBroadcast != null) {
                                    configBroadcast.CloseSocket();
                                }

                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        gsAbstractMessage message = new gsAbstractMessage(context);
                                        message.setKind(pEnum.MensajeKind.Information);
                                        message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                        message.setExtendedInfo("");
                                        message.onDialogResult = new gsAbstractMessage.OnDialogResult() {
                                            @Override
                                            public void onResult(Object sender, Boolean result) {
                                                new Handler(context.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
																		sendLOG.onClick(this, null);
                                                    }
                                                });

                                            }
                                        };
                                        message.RunModal();
                                    }
                                });
                            }
                        });
                        // Starts the push. The result arrives asynchronously in the callbacks
                        // above.
                        configBroadcast.config(belgiumConfig.getConfig());
                    } else {
                        message = new gsAbstractMessage(context);
                        message.setKind(pEnum.MensajeKind.Alert);
                        message.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                        message.setExtendedInfo("");
                        message.RunModal();
                    }
                }
            }
		}

		};
		/**
		 * Runs the file-copy action. After confirmation it opens a directory selector on the
		 * hosting activity, and the chosen directory goes to ActivityBackExecuteBackup, which
		 * copies the log file there. The context must be a cSiodroidActivity, because it is cast
		 * to one. When IsAllOk fails, it follows the same save, push and retry sequence as the
		 * other actions, ending with sendEJL again.
		 */
		private gsAbstractEditBaseControl.OnAbstractControlClickListener sendEJL = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
		@Override
		public void onClick(Object sender, gsEditor editor) {
			if (IsAllOk()) {
                gsAbstractMessage message = new gsAbstractMessage(context);
                message.setKind(pEnum.MensajeKind.Question);
                message.setMessage(cCommon.getLanguageString(R.string.SENDLOG1QUESTION));
                message.setExtendedInfo("");
                // Declining the question ends the click before the selector opens.
                if (!message.Run())
                    return;
				((cSiodroidActivity) context).LaunchFileSelectorDirectory("", pEnum.sioFileSelectorKind.SelectDirectory,
						new cSiodroidActivity.FileSelectorListener() {
							@Override
							public void FileSelected(int resultCode, String result_path , String fileName, String infoExtra) {
								// Passes every selector result through. Only RESULT_OK leads to a
								// copy.
								ActivityBackExecuteBackup(resultCode, result_path , fileName, infoExtra);
							}
						});
			}else {
                gsAbstractMessage message = new gsAbstractMessage(context);
                message.setKind(pEnum.MensajeKind.Question);
                message.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                message.setTextYes("Si");
                message.setTextNo("No");
                message.setExtendedInfo("");
                if (message.Run()) {
                    if (isDeviceFound) {
                        ShowProcessingDialog();
                        // Saves the editors so the settings built next, and IsAllOk on the retry,
                        // use them.
                        SaveSelection();

                        String _mac = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                        String _version = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                        String _ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                        String _ipmask = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                        // A null port means GetTaxPort already showed an alert, so this click
                        // stops here.
                        Integer _port = GetTaxPort();
                        if (_port == null) {
                            HideProcessingDialog();
                            return;
                        }
                        String _destip = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                        int _destport = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                        String _gateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");
                        int _mode = 3;
                        try {
                            _mode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                        }catch (Exception ex){}

                        BelgiumConfig belgiumConfig = new BelgiumConfig(_mac, _version, _destip, _destport, _ip, _port, _gateway, _mode, _ipmask);

                        // A config socket used only for this push. It is closed in whichever
                        // callback ends the push.
                        final cBroadcastUDP configBroadcast = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                        configBroadcast.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                            @Override
                            public void onFound(byte[] module_config) {
                                HideProcessingDialog();
                                if (configBroadcast != null) {
                                    configBroadcast.CloseSocket();
                                }

                            }

                            @Override
                            public void onNotFound() {
                                // The device did not answer the push, so the actions are disabled
                                // below until a new search finds it.
                                isDeviceFound = false;
                                HideProcessingDialog();
                                if (configBroadcast != null) {
                                    configBroadcast.CloseSocket();
                                }

                                //DISABLE ALL FIELDS___________
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
																				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);
										DisableActions();

                                        gsAbstractMessage message = new gsAbstractMessage(context);
                                        message.setKind(pEnum.MensajeKind.Error);
                                        message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                                        message.setExtendedInfo("");
                                        message.Run();
                                    }
                                });
                                //_____________________________

                            }

                            @Override
                            public void onConfigured() {
                                // Confirmation from the device. The posted retry below reopens the
                                // file-copy flow through sendEJL.
                                HideProcessingDialog();
                                if (configBroadcast != null) {
                                    configBroadcast.CloseSocket();
                                }

                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        gsAbstractMessage message = new gsAbstractMessage(context);
                                        message.setKind(pEnum.MensajeKind.Information);
                                        message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                        message.setExtendedInfo("");
                                        message.onDialogResult = new gsAbstractMessage.OnDialogResult() {
                                            @Override
                                            public void onResult(Object sender, Boolean result) {
                                                new Handler(context.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendEJL.onClick(this, null);
                                                    }
                                                });

                                            }
                                        };
                                        message.RunModal();
                                    }
                                });
                            }
                        });
                        // Sends the settings. Nothing more happens in this click until a callback
                        // fires.
                        configBroadcast.config(belgiumConfig.getConfig());
                    } else {
                        message = new gsAbstractMessage(context);
                        message.setKind(pEnum.MensajeKind.Alert);
                        message.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                        message.setExtendedInfo("");
                        message.RunModal();
                    }
                }
			}
		}
	};

    /**
     * Asks the device for its identification values and shows them in the read-only info editors.
     * The values are stored only when SaveSelection runs later. When IsAllOk fails, it follows the
     * same save, push and retry sequence as the other actions, ending with sendINFO again.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener sendINFO = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {
            if (IsAllOk()){
                ShowProcessingDialog();
                // The callback gets a status and, on OK, a list of sdTicketInfoExtra items. Each
                // item's getClase names a value and getValor holds it.
                cPrintParser.GetFiscalDeviceInformation(new cPrintParser.OnFiscalInformation() {
                    @Override
                    public void onStatus(Transmission.Status status, ArrayList<sdTicketInfoExtra> INFOE) {
                        HideProcessingDialog();
                        switch (status) {
                            case OK:{
                                // Updates the editors directly when already on the main thread,
                                // and otherwise posts the same work to it. Both branches do the
                                // same thing.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    // Each known class name fills one editor. Unknown names are
                                    // skipped. If a name appears twice, the later item wins,
                                    // because each match overwrites the editor.
                                    for (sdTicketInfoExtra item : INFOE){
                                        if (pBasics.isEquals(item.getClase(),"FDMProductionNumber")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").SetCurrentValue(item.getValor());}
                                        if (pBasics.isEquals(item.getClase(),"FDMFirmware")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").SetCurrentValue(item.getValor());}
                                        if (pBasics.isEquals(item.getClase(),"FDMProtocolVersion")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").SetCurrentValue(item.getValor());}
                                        if (pBasics.isEquals(item.getClase(),"VSCIdentification")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").SetCurrentValue(item.getValor());}
                                        if (pBasics.isEquals(item.getClase(),"VSCVersion")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").SetCurrentValue(item.getValor());}
                                    }

                                    gsAbstractMessage message = new gsAbstractMessage(context);
                                    message.setKind(pEnum.MensajeKind.Information);
                                    message.setMessage(cCommon.getLanguageString(R.string.INFOOK));
                                    message.setExtendedInfo("");
                                    message.Run();
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (sdTicketInfoExtra item : INFOE){
                                                if (pBasics.isEquals(item.getClase(),"FDMProductionNumber")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").SetCurrentValue(item.getValor());}
                                                if (pBasics.isEquals(item.getClase(),"FDMFirmware")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").SetCurrentValue(item.getValor());}
                                                if (pBasics.isEquals(item.getClase(),"FDMProtocolVersion")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").SetCurrentValue(item.getValor());}
                                                if (pBasics.isEquals(item.getClase(),"VSCIdentification")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").SetCurrentValue(item.getValor());}
                                                if (pBasics.isEquals(item.getClase(),"VSCVersion")){GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").SetCurrentValue(item.getValor());}
                                            }

                                            gsAbstractMessage message = new gsAbstractMessage(context);
                                            message.setKind(pEnum.MensajeKind.Information);
                                            message.setMessage(cCommon.getLanguageString(R.string.INFOOK));
                                            message.setExtendedInfo("");
                                            message.Run();
                                        }
                                    });
                                }

                            }  break;
                            // TIMEOUT and every other status show the same PIN_TIMEOUT alert. No
                            // editor is changed.
                            case TIMEOUT:{
                                gsAbstractMessage message = new gsAbstractMessage(context);
                                message.setKind(pEnum.MensajeKind.Alert);
                                message.setMessage(cCommon.getLanguageString(R.string.PIN_TIMEOUT));
                                message.setExtendedInfo("");
                                message.Run();
                            }   break;
                            default:{
                                gsAbstractMessage message = new gsAbstractMessage(context);
                                message.setKind(pEnum.MensajeKind.Alert);
                                message.setMessage(cCommon.getLanguageString(R.string.PIN_TIMEOUT));
                                message.setExtendedInfo("");
                                message.Run();
                            }   break;
                        }
                    }
                });
            }else {
                gsAbstractMessage message = new gsAbstractMessage(context);
                message.setKind(pEnum.MensajeKind.Question);
                message.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                message.setTextYes("Si");
                message.setTextNo("No");
                message.setExtendedInfo("");
                if (message.Run()) {
                    if (isDeviceFound) {
                        // Same save and push sequence as in pinDEVICE, ending with sendINFO
                        // running again.
                        ShowProcessingDialog();
                        SaveSelection();

                        String _mac = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                        String _version = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                        String _ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                        String _ipmask = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                        // Stops with the alert from GetTaxPort when the saved port is not an
                        // integer.
                        Integer _port = GetTaxPort();
                        if (_port == null) {
                            HideProcessingDialog();
                            return;
                        }
                        String _destip = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                        int _destport = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                        String _gateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");
                        int _mode = 3;
                        try {
                            _mode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                        }catch (Exception ex){}

                        BelgiumConfig belgiumConfig = new BelgiumConfig(_mac, _version, _destip, _destport, _ip, _port, _gateway, _mode, _ipmask);

                        // A config socket for this push only. Each of its callbacks closes it.
                        final cBroadcastUDP configBroadcast = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                        configBroadcast.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                            @Override
                            public void onFound(byte[] module_config) {
                                HideProcessingDialog();
                                if (configBroadcast != null) {
                                    configBroadcast.CloseSocket();
                                }

                            }

                            @Override
                            public void onNotFound() {
                                // Clears the found flag so the actions need a new search before
                                // they work again.
                                isDeviceFound = false;
                                HideProcessingDialog();
                                if (configBroadcast != null) {
                                    configBroadcast.CloseSocket();
                                }

                                //DISABLE ALL FIELDS___________
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
										GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");										GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
																				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);
										DisableActions();

                                        gsAbstractMessage message = new gsAbstractMessage(context);
                                        message.setKind(pEnum.MensajeKind.Error);
                                        message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                                        message.setExtendedInfo("");
                                        message.Run();
                                    }
                                });
                                //_____________________________

                            }

                            @Override
                            public void onConfigured() {
                                // Device confirmation. The retry posted after the message calls
                                // sendINFO again with the saved settings in place.
                                HideProcessingDialog();
                                if (configBroadcast != null) {
                                    configBroadcast.CloseSocket();
                                }

                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        gsAbstractMessage message = new gsAbstractMessage(context);
                                        message.setKind(pEnum.MensajeKind.Information);
                                        message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                        message.setExtendedInfo("");
                                        message.onDialogResult = new gsAbstractMessage.OnDialogResult() {
                                            @Override
                                            public void onResult(Object sender, Boolean result) {
                                                new Handler(context.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
																		sendINFO.onClick(this, null);
                                                    }
                                                });

                                            }
                                        };
                                        message.RunModal();
                                    }
                                });
                            }
                        });
                        // Sends the settings; the reply arrives in one of the callbacks above.
                        configBroadcast.config(belgiumConfig.getConfig());
                    } else {
                        message = new gsAbstractMessage(context);
                        message.setKind(pEnum.MensajeKind.Alert);
                        message.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                        message.setExtendedInfo("");
                        message.RunModal();
                    }
                }
            }
        }
    };

    /**
     * Data-action listener registered in the constructor. Every Custom action returns true
     * whatever its code, because the result of the code comparison is discarded. Every other
     * action kind returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
			case Custom:
				pBasics.isEquals(action.getCodigo(), "testButton");
				return true;
			}
			return false;
		}
	};

    Handler handler = null;
    /**
     * True after onFoundListener.onFound and false after any onNotFound callback. The
     * save-and-push paths and CanClose send settings only while it is true.
     */
    private boolean isDeviceFound = false;

	/**
	 * Runs after the editors from CreateFields exist. It disables the actions, wires the five
	 * buttons to their listeners, loads the stored settings into the editors, disables the
	 * editable network fields, and starts a search. The buttons and network fields stay disabled
	 * until onFoundListener.onFound enables them.
	 */
	@Override
	public void ViewInitialized() {
        DisableActions();
		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Locate").getComponentReference())
                .setOnControlClickListener(findDEVICE);
		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_PIN").getComponentReference())
                .setOnControlClickListener(pinDEVICE);
		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_LOG").getComponentReference())
                .setOnControlClickListener(sendLOG);
		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_EJL").getComponentReference())
				.setOnControlClickListener(sendEJL);
        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_INF").getComponentReference())
                .setOnControlClickListener(sendINFO);
        // Loading before the search means the stored values are shown until a device reply
        // overwrites them, or until onNotFound blanks them.
        LoadSelection();
		((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
		((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
		((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);		((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
		((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);		findDEVICE.onClick(this, null);
	}
	
	/**
	 * Declares the two data sources, the editors of the settings tab, and the taxes tab with its
	 * grid. It then rebuilds the temporary tables and fills the taxes table. CreateCustomTable
	 * must run before TaxesToTable, because it sets TTable_taxes, which TaxesToTable inserts into.
	 */
	@Override
	public void CreateFields() {
		// The main_taxes fields match the Secuencia and Codigo columns of TMP_FISCAL_TAXES created
		// in CreateCustomTable.
		FieldAdd("main_taxes","Secuencia", "DM_CODIGO_20", true, true);
		FieldAdd("main_taxes","Codigo", "DM_IMPUESTOS", false, false);

        // The main_tendermedia fields match the columns of TMP_FISCAL_TENDERMEDIA.
        FieldAdd("main_tendermedia","Codigo", "DM_MEDIOSPAGO", true, true);
        FieldAdd("main_tendermedia","Secuencia", "DM_MEDIOS_IMPRESORA", false, false);
		
		EditorAdd("main", pEnum.EditorKindEnum.TabComponent,"Ed_TabComponent", null,20, 80, -1, -1, "", null, null, 0);
		EditorAdd("main", pEnum.EditorKindEnum.TabPage,"Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos) , null, null, 0);
		// The locate button. ViewInitialized attaches findDEVICE to it by the name "Ed_Locate".
		EditorAdd("main", pEnum.EditorKindEnum.Button,"Ed_Locate", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10, 60, 200, 60, cCommon.getLanguageString("BUSCAR_DISPOSITIVO"), null, "DM_CODIGO_20", 0);
		// Each Edit editor here maps to one "CAJA" setting through LoadSelection and
		// SaveSelection. Their names are also used by the device callbacks that fill or blank
		// them.
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_MAC", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10, 61, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_MAC"), null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_VERSION", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),11, 61, 200, 60, cCommon.getLanguageString("DISPOSITIVO_VERSION"), null, "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_IP", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),12, 61, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_IP"), null, "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_IPMASK", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),13, 61, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_IP_MASK"), null, "DM_NOMBRE_20", 0);		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_GATEWAY", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10, 63, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_GATEWAY"), null, "DM_NOMBRE_20", 0);		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_PORT", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),11, 63, 200, 60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_PORT"), null, "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_DESTIP", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),12, 63, 200, 60, cCommon.getLanguageString("DESTINO_DIRECCION_IP"), null, "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_DESTPORT", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),13, 63, 200, 60, cCommon.getLanguageString("DESTINO_DIRECCION_PORT"), null, "DM_NOMBRE_20", 0);		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_MODE", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10, 64, 200, 60, cCommon.getLanguageString("DISPOSITIVO_MODE"), null, "DM_NOMBRE_20", 0);

        // The info editors are filled by sendINFO from the device reply and are stored under
        // FSC_FDMPRODUCTION and the keys that follow.
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_FDMPRODUCTION", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10, 65, 200, 60, cCommon.getLanguageString("FDM_PRODUCTIONNUMBER"), null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_FDMFIRMWARE", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),11, 65, 200, 60, cCommon.getLanguageString("FDM_FIRMWARE"), null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_FDMPROTOCOL", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),12, 65, 200, 60, cCommon.getLanguageString("FDM_PROTOCOL"), null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_VSCID", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),12, 65, 200, 60, cCommon.getLanguageString("FDM_VSCID"), null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_VSCVERSION", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),12, 65, 200, 60, cCommon.getLanguageString("FDM_VSCVERSION"), null, "DM_NOMBRE_20", 0);
        // The four action buttons are disabled by DisableActions and enabled by EnableActions.
        EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_PIN", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10, 70, 200, 80, cCommon.getLanguageString("PIN"), null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_LOG", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),11, 70, 200, 80, cCommon.getLanguageString("SENDLOG1"), null, "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_EJL", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),11, 70, 200, 80, cCommon.getLanguageString("SENDLOG"), null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_INF", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),12, 70, 200, 80, cCommon.getLanguageString("SENDINFO"), null, "DM_NOMBRE_20", 0);

		GetDataViewFindById("main").EditorCollectionFindByName("Bt_PIN").setbW(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_LOG").setbW(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_EJL").setbW(true);

        GetDataViewFindById("main").EditorCollectionFindByName("Bt_INF").setbW(true);
		// MAC, version, destination IP and destination port are permanently read-only. IP, mask,
		// gateway, port and mode are instead enabled or disabled at run time, depending on whether
		// a device was found.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").setEditorReadOnly(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").setEditorReadOnly(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").setEditorReadOnly(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").setEditorReadOnly(true);

        // The device-supplied info values cannot be edited by hand.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").setEditorReadOnly(true);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").setEditorReadOnly(true);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").setEditorReadOnly(true);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").setEditorReadOnly(true);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").setEditorReadOnly(true);

        EditorAdd("main", pEnum.EditorKindEnum.TabPage,"Ed_Tab2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),20, 80, 300, 300, cCommon.getLanguageString(R.string.Impuestos) , null, null, 0);
        // The grid shows the main_taxes source, which CreateCustomTable points at TMP_FISCAL_TAXES
        // ordered by Secuencia.
        EditorAdd("main", pEnum.EditorKindEnum.Grid,"Gr_Taxes", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("main_taxes"), false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Tax_Secuencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"),50, 170, 70, 0, cCommon.getLanguageString(R.string.Secuencia), GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Secuencia"), "DM_CODIGO_20", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox,"Ed_Tax_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"),50, 210, 195, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Codigo"), "DM_IMPUESTOS", true, 0);

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);
        // The grid edits TMP_FISCAL_TAXES keyed by Secuencia. TableToTaxes reads these rows back
        // into the FSC_TAX_nn settings.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});


        // Rebuilds both temporary tables, so the grid starts from the stored settings every time
        // the screen is built.
        this.CreateCustomTable();

        // Fills TMP_FISCAL_TAXES from FSC_TAX_01..04.
        TaxesToTable();
	}

	/**
	 * Both sources start with an empty query. CreateCustomTable later sets their SQL.
	 */
	@Override
	public void CreateDataConnection() {
		QueryAdd("main_taxes", "", "internal");
        QueryAdd("main_tendermedia", "", "internal");
	}

	@Override
	public void CreateFooterBar() {
	}
	@Override
	public void CreateToolBar() {
	}
	
	@Override
	public void CreateActions() {
	}
	
	@Override
	public void CreateFilterBar() {
	}

    /**
     * Shows a blocking, non-cancellable progress dialog and replaces prDialog with it. It must run
     * on the UI thread, so it is called from click handlers before any async call starts.
     */
    private void ShowProcessingDialog(){
        prDialog = new ProgressDialog(context, R.style.DialogForPopup);
        prDialog.setTitle("Processing...");
        prDialog.setMessage("Please wait.");
        prDialog.setCancelable(false);
        prDialog.setCanceledOnTouchOutside(false);
        prDialog.setIndeterminate(true);
        prDialog.show();
    }

    /**
     * Posts the close to the main looper of cComponentsCommon.context, so it can be called from
     * any thread. The Runnable reads prDialog when it runs, not when it is posted, so it acts on
     * the dialog stored at that moment.
     */
    private void HideProcessingDialog(){
        new Handler(cComponentsCommon.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prDialog.cancel();
                prDialog.hide();
            }
        });
    }

    /**
     * A small unbound card with one text editor for the PIN. OK parses the text as an integer and
     * passes (0, pin) to the registered OnPinScreenClickHandler. Cancel passes (1, 0). Text that
     * is empty or not an integer shows an alert and goes no further.
     */
    public class aParametrosFiscalizationBELGIUM_PIN extends gsGenericData {
        gsEditor jADFamilias;
        public String WhereCondition;
        public OnPinScreenClickHandler onPinScreenClickHandler;

        /**
         * The card is sized 430 by 240 and takes the given parent as its window parent.
         */
        public aParametrosFiscalizationBELGIUM_PIN(Object parentView, Context context) {
            super(null);

            DataTable = "tm_Familias";

            Claves.add("Codigo");

            this.context = context;
            setWindowParent(parentView);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(240);
            setCardWidth(430);

            PageLayout = pEnum.pageLayout.Single;

            // Sends the card's exit buttons to TheCard_OnButtonClick.
            setOnUnboundExitListener(TheCard_OnButtonClick);

        }

        @Override
        public void CreateDataConnection() {
        }

        @Override
        public void CreateActions() {
        }

        @Override
        public void CreateFields() {
            // The only editor. It is a string editor, so the text is checked as an integer only
            // when OK is pressed.
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 80, 240, 65, cCommon.getLanguageString(R.string.PIN_CODE), null, "DM_STRING", 0);
        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }

        @Override
        public void CreateToolBar() {
        }

        /**
         * Set by pinDEVICE before CreateLayout, so it is in place before the user can press OK.
         */
        public void setOnPinScreenClickHandler(OnPinScreenClickHandler onPinScreenClickHandler) {
            this.onPinScreenClickHandler = onPinScreenClickHandler;
        }

        /**
         * Forwards to the handler and returns its answer. It returns false when no handler is set.
         */
        protected boolean OnPinScreenClickHandler(final int param1, final int param2) {
            if (onPinScreenClickHandler != null) {
                return onPinScreenClickHandler.PinCode(this, param1, param2);
            }
            return false;
        }

        @Override
        public void ViewInitialized() {
        }

        /**
         * The return value depends on the button. OK with a valid integer returns the handler's
         * result, which is true from pinDEVICE. OK with bad or empty text returns false after an
         * alert. Cancel always returns true. Any other button returns false.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {

            @Override
            public Boolean Listener(gsEditor editor) {
                Boolean result = false;

                if (pBasics.isEquals(editor.getEditorName(),"BTOK")){
                    gsEditor editorC = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
                    String txt;
                    int pin;


                    // For example, "1234" gives pin 1234 and "-5" gives -5, since Integer.parseInt
                    // accepts a sign. "12a" throws NumberFormatException, which the inner catch
                    // turns into the bad-text alert. An empty value shows the no-text alert.
                    if (pBasics.isNotNullAndEmpty((String) editorC.GetCurrentValue())){
                        try {
                            txt = (String) editorC.GetCurrentValue();
                            try{
                                pin = Integer.parseInt(txt);
                                return OnPinScreenClickHandler(0,pin);
                            }catch(Exception ex){
                                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                            }
                        } catch (Exception ex) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,  cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                        }
                    }else{
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_texto_), "");
                    }
                }else if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL")){
                    // Cancel tells the handler with param1 1. pinDEVICE ignores that value, so no
                    // device call happens.
                    OnPinScreenClickHandler(1,0);
                    return true;
                }

                return result;
            }
        };

    }

    /**
     * Card-to-owner callback. param1 selects the event, 0 for OK and 1 for cancel, and param2
     * carries the PIN for 0.
     */
    public interface OnPinScreenClickHandler {
        Boolean PinCode(Object sender, int param1, int param2);
    }

    /**
     * Receives the replies on the search socket broadcastUDP, opened by findDEVICE. It also
     * receives the reply when CanClose sends settings through that socket.
     */
    private cBroadcastUDP.OnFoundListener onFoundListener = new cBroadcastUDP.OnFoundListener() {

        // Reached after CanClose sends settings over broadcastUDP. It closes the socket, shows the
        // confirmation modally, and then asks the owner to close the screen.
        @Override
        public void onConfigured() {
            if (broadcastUDP != null) {
                broadcastUDP.CloseSocket();
                gsAbstractMessage message = new gsAbstractMessage(context);
                message.setKind(pEnum.MensajeKind.Information);
                message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                message.setExtendedInfo("");
                message.RunModal();

                if (onCloseActions != null){
                    onCloseActions.onClose();
                }
            }
        }

        @Override
        public void onNotFound() {
            // No device answered the search. The found flag is cleared, the progress dialog is
            // dismissed here on the calling thread, and the search socket is closed.
            isDeviceFound=false;
            if (prDialog != null) {
                prDialog.dismiss();
                prDialog = null;
            }
            if (broadcastUDP != null) {
                broadcastUDP.CloseSocket();
            }

            //DISABLE ALL FIELDS___________
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue("");
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue("");					GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue("");
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue("");					GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue("");					GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue("");
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue("");
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue("");					GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue("");										((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);
					// The actions stay disabled until a later search finds a device.
					DisableActions();

                    gsAbstractMessage message = new gsAbstractMessage(context);
                    message.setKind(pEnum.MensajeKind.Error);
                    message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_NOT_FOUND));
                    message.setExtendedInfo("");
                    message.Run();
                }
            });
            //_____________________________

        }

        // Parses the device's reply into a BelgiumConfig, marks the device as found, closes the
        // search socket, and copies the device values into the editors. It then enables the
        // network fields and the action buttons.
        @Override
        public void onFound(byte[] module_config) {
            Log.d("onFoundListener","onFoundListener");
            if (prDialog != null) {
                prDialog.dismiss();
                prDialog = null;
            }

            // The reply bytes are handed to BelgiumConfig unchanged, and its getters below supply
            // every value shown.
            final BelgiumConfig belgiumConfig = new BelgiumConfig(module_config);
            // Set before the posted UI work, so a click that arrives right after already sees the
            // device as found.
            isDeviceFound=true;


            if (broadcastUDP != null) {
                broadcastUDP.CloseSocket();
            }

			final String moduleIP = belgiumConfig.getModuleIp();
			final int modulePORT = belgiumConfig.getModulePort();
			final String MODULE_MAC = belgiumConfig.getMac();
			final String MODULE_MASK = belgiumConfig.getSubnetMask();
			final String MODULE_GATEWAY = belgiumConfig.getDefaultGateway();
            final String MODULE_VERSION = belgiumConfig.getVersion();
			final String remoteIP = belgiumConfig.getDestinationIp();
            final int remotePORT = belgiumConfig.getDestinationPort();

			// The mode editor is always set to 3 here, whatever the device reported.
			final int MODULE_MODE = 3;


            // new Handler() binds to the looper of the thread running onFound, so the Runnable
            // runs on that thread's queue. A thread without a Looper makes this constructor throw.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run () {
                    // The ports are ints and are shown as decimal text, which is the form
                    // GetTaxPort and IsAllOk later compare and parse.
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue(MODULE_VERSION);					GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue(MODULE_MAC);                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue(moduleIP);					GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue(String.valueOf(modulePORT));
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue(MODULE_MASK);					GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue(MODULE_GATEWAY);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue(remoteIP);					GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue(String.valueOf(remotePORT));										GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue(String.valueOf(MODULE_MODE));					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(true);
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(true);														((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(true);					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(true);
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(true);
					// Once a device is found, the four actions can run. Each still checks IsAllOk
					// before talking to the device.
					EnableActions();
                    gsAbstractMessage message = new gsAbstractMessage(context);
                    message.setKind(pEnum.MensajeKind.Information);
                    message.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_FOUND));
                    message.setExtendedInfo("");
                    message.Run();
                }
            });
        }
    };

    /**
     * The copy runs only when resultCode equals Activity.RESULT_OK (-1).
     */
    private void ActivityBackExecuteBackup(int resultCode, String result_path, String fileName, String infoExtra) {
        // Only resultCode and result_path are used. The path becomes the prefix of the target file
        // name in cCallBackupFiles.
        if (resultCode == Activity.RESULT_OK){
            uploadFile(result_path);
        }
    }

    /**
     * Carries the storage flag and the target directory into cCallBackupFiles, since an AsyncTask
     * takes one parameter type.
     */
    public class cCallBackupFilesInfo{
        boolean onSDCARD;
        String path;
    }

    /**
     * Runs the copy on a new cCallBackupFiles task. The completion listener treats any result
     * other than -1 as success: it records the copy time through cMain.saveLastBackupNow and shows
     * a success message. A result of -1 shows the failure message.
     */
    private void uploadFile(String path) {

        cCallBackupFiles x = new cCallBackupFiles();
        x.theContext = context;
        x.setOnTaskCompleted(new OnTaskCompleted() {
            @Override
            public void TaskCompleted(Integer p) {
                if (p != -1){
                    cMain.saveLastBackupNow();
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_));
                } else {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
                }
            }
        });
        cCallBackupFilesInfo y = new cCallBackupFilesInfo();
        // The flag is read from cPreferences at the moment of the call.
        y.onSDCARD = cPreferences.SDCARD;
        y.path = path;
        // A new task is created for each copy, because an AsyncTask instance can be executed only
        // once.
        x.execute(y);
    }

    /**
     * The saved FSC_TAX_PORT as a number. An empty or non-numeric port shows an alert and gives
     * null.
     */
    private Integer GetTaxPort() {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so
        // every such case shows the bad-text alert and returns null. For example, "5000" gives
        // 5000, while "" or "50a" give null.
        try {
            return Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
        } catch (NumberFormatException ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
            return null;
        }
    }

    /**
     * Compares the stored settings with the editors. It returns true only when both the stored IP
     * and port are non-empty and each equals the text in its editor. For example, a stored port of
     * "5000" with "5001" in Ed_PORT gives false, and so does an empty stored IP. After a device
     * reply fills the editors with other values, every action asks to save first.
     */
    private boolean IsAllOk() {
		String ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
		String port = gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT");
		if (pBasics.isNotNullAndEmpty(ip)){
			if (pBasics.isNotNullAndEmpty(port)){
				String ipJ = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue();
				String portJ = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue();

				if (!pBasics.isEquals(ip, ipJ)){
					return false;
				}else if (!pBasics.isEquals(port, portJ)){
					return false;
				}else{
					return true;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * Copies each "CAJA" setting into the editor with the matching name. The network keys use the
	 * FSC_TAX_ prefix and the device info keys use FSC_ without TAX. SaveSelection writes the same
	 * keys back.
	 */
	private void LoadSelection(){
		String _mac =  gsConfigData.GetConfig("CAJA","FSC_TAX_MAC");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue(_mac);
		String _version =  gsConfigData.GetConfig("CAJA","FSC_TAX_VERSION");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue(_version);
		String _ip =  gsConfigData.GetConfig("CAJA","FSC_TAX_IP");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue(_ip);
		String _ipmask =  gsConfigData.GetConfig("CAJA","FSC_TAX_IPMASK");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue(_ipmask);		String _gateway =  gsConfigData.GetConfig("CAJA","FSC_TAX_GATEWAY");		GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue(_gateway);
		String _port =  gsConfigData.GetConfig("CAJA","FSC_TAX_PORT");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue(_port);		String _destip =  gsConfigData.GetConfig("CAJA","FSC_TAX_DESTIP");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue(_destip);
		String _destport =  gsConfigData.GetConfig("CAJA","FSC_TAX_DESTPORT");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue(_destport);		String _mode =  gsConfigData.GetConfig("CAJA","FSC_TAX_MODE");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue(_mode);

        String _fdmProduction =  gsConfigData.GetConfig("CAJA","FSC_FDMPRODUCTION");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").SetCurrentValue(_fdmProduction);
        String _fdmFirmware =  gsConfigData.GetConfig("CAJA","FSC_FDMFIRMWARE");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").SetCurrentValue(_fdmFirmware);
        String _fdmProtocol =  gsConfigData.GetConfig("CAJA","FSC_FDMPROTOCOL");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").SetCurrentValue(_fdmProtocol);

        String _vscId =  gsConfigData.GetConfig("CAJA","FSC_VSCID");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").SetCurrentValue(_vscId);
        String _vscVersion =  gsConfigData.GetConfig("CAJA","FSC_VSCVERSION");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").SetCurrentValue(_vscVersion);
	}

    /**
     * Stores each editor value under its "CAJA" key, then writes the taxes grid back through
     * TableToTaxes. Each GetCurrentValue is cast to String, so these editors must hold text. It
     * always returns true.
     */
    private Boolean SaveSelection(){
		gsConfigData.SetConfig("CAJA","FSC_TAX_MAC",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_MAC").GetCurrentValue());
		gsConfigData.SetConfig("CAJA","FSC_TAX_VERSION",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_VERSION").GetCurrentValue());
		gsConfigData.SetConfig("CAJA","FSC_TAX_IP",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue());
		gsConfigData.SetConfig("CAJA","FSC_TAX_IPMASK",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_IPMASK").GetCurrentValue());		gsConfigData.SetConfig("CAJA","FSC_TAX_GATEWAY",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_GATEWAY").GetCurrentValue());
		gsConfigData.SetConfig("CAJA","FSC_TAX_PORT",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue());		gsConfigData.SetConfig("CAJA","FSC_TAX_DESTIP",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTIP").GetCurrentValue());
		gsConfigData.SetConfig("CAJA","FSC_TAX_DESTPORT",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_DESTPORT").GetCurrentValue());
		gsConfigData.SetConfig("CAJA","FSC_TAX_MODE",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_MODE").GetCurrentValue());

        gsConfigData.SetConfig("CAJA","FSC_FDMPRODUCTION",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").GetCurrentValue());
        gsConfigData.SetConfig("CAJA","FSC_FDMFIRMWARE",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").GetCurrentValue());
        gsConfigData.SetConfig("CAJA","FSC_FDMPROTOCOL",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").GetCurrentValue());

        gsConfigData.SetConfig("CAJA","FSC_VSCID",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCID").GetCurrentValue());
        gsConfigData.SetConfig("CAJA","FSC_VSCVERSION",(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_VSCVERSION").GetCurrentValue());

        // Runs last, so the tax settings are rewritten from the grid rows every time the editors
        // are saved.
        TableToTaxes();
		return true;
	}

	/**
	 * Enables the four device action buttons. It is called only from onFoundListener.onFound.
	 */
	protected void EnableActions(){
		((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_PIN").getComponentReference()).setEnabled(true);
		((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_LOG").getComponentReference()).setEnabled(true);
		((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_EJL").getComponentReference()).setEnabled(true);

        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_INF").getComponentReference()).setEnabled(true);
	}

	/**
	 * Disables the four action buttons. It is called when the view is set up and from each
	 * not-found callback.
	 */
	protected void DisableActions(){
		((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_PIN").getComponentReference()).setEnabled(false);
		((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_LOG").getComponentReference()).setEnabled(false);
		((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_EJL").getComponentReference()).setEnabled(false);

        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_INF").getComponentReference()).setEnabled(false);
	}

    /**
     * Always returns false, so closing is left to the onCloseActions callback. If the user
     * declines to save, onClose runs at once. If the user saves but declines to send, onClose runs
     * too. If the user agrees to send and a device was found, the settings go out over
     * broadcastUDP, and onFoundListener.onConfigured calls onClose after the device confirms. An
     * invalid port, or no found device, leaves the screen open.
     */
    @Override
    public Boolean CanClose() {
        gsAbstractMessage message = new gsAbstractMessage(context);
        message.setKind(pEnum.MensajeKind.Question);
        message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        message.setTextYes("Si");
        message.setTextNo("No");
        message.setExtendedInfo("");
        // The first question asks whether to save the changes. A false answer skips saving and
        // closes.
        if (message.Run()){
            if (SaveSelection()){
                gsAbstractMessage sendMessage = new gsAbstractMessage(context);
                sendMessage.setKind(pEnum.MensajeKind.Question);
                sendMessage.setMessage(cCommon.getLanguageString(R.string.ENVIAR_CONFIG_DISPOSITIVO));
                sendMessage.setTextYes("Si");
                sendMessage.setTextNo("No");
                sendMessage.setExtendedInfo("");
                // The second question asks whether to send the saved settings to the device.
                if (sendMessage.Run()) {
                        if (isDeviceFound) {
                            String _mac = gsConfigData.GetConfig("CAJA", "FSC_TAX_MAC");
                            String _version = gsConfigData.GetConfig("CAJA", "FSC_TAX_VERSION");
                            String _ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
                            String _ipmask = gsConfigData.GetConfig("CAJA", "FSC_TAX_IPMASK");
                            Integer _port = GetTaxPort();
                            // GetTaxPort has already shown the alert. The screen stays open so the
                            // port can be corrected.
                            if (_port == null) {
                                return false;
                            }
                            String _destip = gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTIP");
                            int _destport = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_DESTPORT"));
                            String _gateway = gsConfigData.GetConfig("CAJA", "FSC_TAX_GATEWAY");
                            // Mode defaults to 3 when the stored value is empty or not an integer,
                            // as in the action listeners.
                            int _mode = 3;
                            try {
                                _mode = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_MODE"));
                            } catch (Exception ex) {
                            }

                            BelgiumConfig belgiumConfig = new BelgiumConfig(_mac, _version, _destip, _destport, _ip, _port, _gateway, _mode, _ipmask);
                            // Uses the search socket, so the reply reaches onFoundListener rather
                            // than a local listener. Its onConfigured shows the confirmation and
                            // closes the screen.
                            broadcastUDP.config(belgiumConfig.getConfig());
                        } else {
                            gsAbstractMessage message2 = new gsAbstractMessage(context);
                            message2.setKind(pEnum.MensajeKind.Alert);
                            message2.setMessage(cCommon.getLanguageString(R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST));
                            message2.setExtendedInfo("");
                            message2.RunModal();
                        }
                        // The screen stays open while the device reply is pending, or after the
                        // locate-first alert.
                        return false;
                }else{
                    if (onCloseActions != null){
                        onCloseActions.onClose();
                    }
                    return false;
                }
            }else{
                return false;
            }
        }else{
            if (onCloseActions != null){
                onCloseActions.onClose();
            }
            return false;
        }
    }

    /* ********************************************************
     * USED TO FISCALIZATION.
     * ********************************************************/

    private static boolean isValidValue(String value){
        // For example, "7,2" is valid, while "72" and an empty or null value are not. The parts
        // are not checked to be numeric here; the getters below handle that.
        if (!pBasics.isNotNullAndEmpty(value)){
            return false;
        }
        if (!value.contains(",")){
            return false;
        }
        return true;
    }

    /**
     * Parses the text before the first comma. For example, "7,2" gives 7. "a,2" or " 7,2" give 0,
     * since Integer.parseInt rejects letters and spaces. A value with no comma makes substring
     * throw, which also gives 0.
     */
    private static Integer getLeftValue(String value){
        try{
            return Integer.parseInt(value.substring(0,value.indexOf(",")));
        }catch(Exception ex){
            return 0;
        }
    }

    /**
     * Parses everything after the first comma. For example, "7,2" gives 2, while "7,2,3" tries to
     * parse "2,3" and gives 0.
     */
    private static Integer getRightValue(String value){
        try{
            return Integer.parseInt(value.substring(value.indexOf(",")+1));
        }catch(Exception ex){
            return 0;
        }
    }

    /**
     * Set in CreateCustomTable. TaxesToTable and TableToTaxes use it and would fail if that method
     * had not run.
     */
    gsGenericDataSource TTable_taxes;
    /**
     * Set in CreateCustomTable and used by TenderMediaToTable and TableToTenderMedia.
     */
    gsGenericDataSource TTable_tendermedia;

    /**
     * Drops and recreates both temporary tables, so every build of the screen starts with empty
     * tables. It then points each source's query at its table. Any SQL error stops the rest of the
     * method and is shown as an error message.
     */
    protected void CreateCustomTable(){
        try{
            TTable_taxes = GetDataSourceFindById("main_taxes");
            TTable_taxes.setQuery("DROP TABLE [TMP_FISCAL_TAXES]");
            TTable_taxes.ExecuteSQL();
            String sql = "";

            sql += "CREATE TABLE [TMP_FISCAL_TAXES] (";
            sql += "\n";
            // Secuencia holds two-character, zero-padded positions such as "01".
            sql += "  [Secuencia] nvarchar(2)";
            sql += "\n";
            sql += ", [Codigo] nvarchar(20) null";

            sql += ");";
            TTable_taxes.setQuery(sql);
            TTable_taxes.ExecuteSQL();
            // Ordering by the zero-padded text keeps numeric order. For example, "02" sorts before
            // "10" as text and as a number.
            TTable_taxes.setQuery("SELECT * FROM TMP_FISCAL_TAXES order by Secuencia");

            TTable_tendermedia = GetDataSourceFindById("main_tendermedia");
            TTable_tendermedia.setQuery("DROP TABLE [TMP_FISCAL_TENDERMEDIA]");
            TTable_tendermedia.ExecuteSQL();
            sql = "";

            sql += "CREATE TABLE [TMP_FISCAL_TENDERMEDIA] (";
            sql += "\n";
            sql += "  [Secuencia] nvarchar(2)";
            sql += "\n";
            sql += ", [Codigo] nvarchar(20) null";

            sql += ");";
            TTable_tendermedia.setQuery(sql);
            TTable_tendermedia.ExecuteSQL();
            // The tender media rows are read back in the order they were inserted.
            TTable_tendermedia.setQuery("SELECT * FROM TMP_FISCAL_TENDERMEDIA");

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Reads FSC_TAX_01..04 and inserts the non-empty codes as consecutive rows starting at "01".
     * It then adds rows with an empty Codigo until there are four. For example, if 01 holds A, 02
     * is empty and 03 holds B, the rows are 01 A, 02 B, 03 empty and 04 empty. Gaps in the
     * settings are closed up.
     */
    protected void TaxesToTable(){
        String CONFIG_name = "CAJA";
        // The "00" pattern pads positions to two digits, for example 1 becomes "01". This matches
        // the key suffix and the nvarchar(2) column.
        DecimalFormat mFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        String _tmp = "";

        int p = 1;
        int t = 1;
        try{
            // p walks the four setting keys, and t counts the rows written so far.
            while (p <=4){
                _tmp = gsConfigData.GetConfig(CONFIG_name,"FSC_TAX_" + mFormat.format(p));
                if (pBasics.isNotNullAndEmpty(_tmp)){
                    ContentValues values = new ContentValues();
                    values.put("Secuencia",mFormat.format(t));
                    values.put("Codigo",_tmp);
                    TTable_taxes.Insert("TMP_FISCAL_TAXES",values);
                    t++;
                }
                p++;
            }
            // Padding means the grid always starts with exactly four rows.
            while (t <=4){
                ContentValues values = new ContentValues();
                values.put("Secuencia",mFormat.format(t));
                values.put("Codigo","");
                TTable_taxes.Insert("TMP_FISCAL_TAXES",values);
                t++;
            }
            // Reloads the cursor so the grid sees the inserted rows.
            TTable_taxes.RefreshCursor();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Walks the grid rows in cursor order and writes each non-empty Codigo to FSC_TAX_01, 02 and
     * so on. It then deletes the keys left over up to 04. For example, rows 01 empty, 02 B and 03
     * C give FSC_TAX_01=B and FSC_TAX_02=C, and keys 03 and 04 are deleted.
     */
    protected void TableToTaxes(){
        String CONFIG_name = "CAJA";
        DecimalFormat mFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try{
            TTable_taxes.GetCursor().moveToFirst();
            int index = 1;
            // Loops until the underlying cursor is past its last row. An empty table writes
            // nothing and deletes all four keys.
            while(!TTable_taxes.GetCursor().getCursor().isAfterLast()){
                if (pBasics.isNotNullAndEmpty(TTable_taxes.GetCursor().getString("Codigo"))){
                    gsConfigData.SetConfig(CONFIG_name,"FSC_TAX_" + mFormat.format(index),TTable_taxes.GetCursor().getString("Codigo"));
                    index++;
                }
                TTable_taxes.GetCursor().moveToNext();
            }

            // Clears the old values beyond the last code written, so a removed tax does not stay
            // in the settings.
            while (index <=4){
                gsConfigData.DelConfig(CONFIG_name,"FSC_TAX_" + mFormat.format(index));
                index++;
            }
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Loads the active payment methods, those with Estado 'A', sorted by Nombre. For each one it
     * searches FSC_PAY_00..99 for an entry "code,sequence" whose code matches, and inserts a row
     * with that sequence. A method with no match gets a row with an empty sequence.
     */
    protected void TenderMediaToTable(){
        String CONFIG_name = "CAJA";
        DecimalFormat mFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        String _tmp = "";

        try{
            gsGenericDataSource tenderMediaDS = new gsGenericDataSource(null);
            tenderMediaDS.setConnectionId("main");
            tenderMediaDS.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
            // Opens a separate data source on the "main" connection. It is closed and destroyed at
            // the end of the successful path.
            tenderMediaDS.ActivateDataConnection(false);

            String _codigo = "";
            String _secuencia = "";

            tenderMediaDS.GetCursor().moveToFirst();
            while(!tenderMediaDS.GetCursor().getCursor().isAfterLast()){
                boolean found = false;
                // Scans all 100 keys and stops at the first entry whose code matches this payment
                // method.
                for (int i = 0; i <=99 ; i ++){
                    _tmp = gsConfigData.GetConfig(CONFIG_name,"FSC_PAY_" + mFormat.format(i));

                    if (pBasics.isNotNullAndEmpty(_tmp)){
                        if (isValidValue(_tmp)){
                            // The code is compared after a round trip through Integer. For
                            // example, "007,3" gives "7", so it matches a method whose Codigo is
                            // "7" but not "007". A non-numeric code becomes "0".
                            _codigo = String.valueOf(getLeftValue(_tmp));
                            _secuencia = String.valueOf(getRightValue(_tmp));

                            if (pBasics.isEquals(tenderMediaDS.GetCursor().getString("Codigo"),_codigo)){
                                ContentValues values = new ContentValues();
                                values.put("Secuencia",_secuencia);
                                values.put("Codigo",tenderMediaDS.GetCursor().getString("Codigo"));
                                TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA",values);
                                found = true;
                            }
                        }
                    }
                    if (found){
                        break;
                    }
                }
                // Methods without a stored sequence still get a row, so every active method
                // appears in the table.
                if (found){}else{
                    ContentValues values = new ContentValues();
                    values.put("Secuencia","");
                    values.put("Codigo",tenderMediaDS.GetCursor().getString("Codigo"));
                    TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA",values);
                }
                tenderMediaDS.GetCursor().moveToNext();
            }

            TTable_tendermedia.RefreshCursor();
            tenderMediaDS.CloseDataConnection();
            tenderMediaDS.Destroy();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Walks the tender media rows and stores each row with a non-empty Secuencia as
     * "Codigo,Secuencia" under consecutive keys from FSC_PAY_00. It then deletes the keys left
     * over up to 99. For example, two filled rows produce FSC_PAY_00 and FSC_PAY_01, and 02..99
     * are deleted. Unlike the taxes keys, numbering starts at 00.
     */
    protected void TableToTenderMedia(){
        String CONFIG_name = "CAJA";
        DecimalFormat mFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        try{

            int index = 0;
            TTable_tendermedia.GetCursor().moveToFirst();

            while(!TTable_tendermedia.GetCursor().getCursor().isAfterLast()){

               if (pBasics.isNotNullAndEmpty(TTable_tendermedia.GetCursor().getString("Secuencia"))){
                    // Writes the same "code,sequence" form that isValidValue and the getters read
                    // back in TenderMediaToTable.
                    gsConfigData.SetConfig(CONFIG_name,"FSC_PAY_" + mFormat.format(index),TTable_tendermedia.GetCursor().getString("Codigo") + "," + TTable_tendermedia.GetCursor().getString("Secuencia"));
                    index++;
                }
                TTable_tendermedia.GetCursor().moveToNext();
            }

            while (index <=99){
                gsConfigData.DelConfig(CONFIG_name,"FSC_PAY_" + mFormat.format(index));
                index++;
            }

       } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Copies the log file from pLogger.GetLogFilename() into the chosen directory, off the UI
     * thread. onPreExecute shows a progress dialog, doInBackground copies the file and reports the
     * target, and onPostExecute closes the dialog and passes 0 for success or -1 for failure to
     * onTaskCompleted.
     */
    public class cCallBackupFiles extends AsyncTask<cCallBackupFilesInfo, String, Integer>
    {
        /**
         * Must be set before execute, because onPreExecute uses it to show the dialog.
         */
        public Context theContext;
        private ProgressDialog dialog;
        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(final OnTaskCompleted listener) {
            onTaskCompleted = listener;
        }


        @Override
        protected void onPreExecute() {
            // Shows an indeterminate dialog titled RESPALDANDO. Its message is updated through
            // onProgressUpdate.
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RESPALDANDO), "", true);
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // The dialog is created in onPreExecute, so it already exists when progress arrives.
            if (dialog != null) {
                dialog.setMessage(progress[0]);
            }
        }


        @Override
        protected Integer doInBackground(cCallBackupFilesInfo... uSupport) {
            boolean onSDCARD = uSupport[0].onSDCARD;
            String path = uSupport[0].path;

            try {

                // Builds a two-digit number from the CAJA setting. An empty value becomes "01",
                // and a non-numeric one falls back to 1. For example, "3" gives "03", "x" gives
                // "01" and "12" stays "12". Values above 99 keep all their digits.
                String caja = gsConfigData.GetConfig("CAJA", "CAJA");
                if (!pBasics.isNotNullAndEmpty(caja))
                    caja = "01";

                int i;
                try {
                    i = Integer.parseInt(caja);
                }
                catch (Exception ex) {
                    i = 1;
                }

                DecimalFormat mFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                caja = mFormat.format(i);

                //Obtener nombre del fichero
                String TargetPath = path + "backup" + caja + pBasics.getFieldFromDate(new Date()) + ".log";

                File theFile = new File(pLogger.GetLogFilename());

                // Opened before the inner try, so the finally below always closes it once it has
                // opened, even when creating the output file fails.
                InputStream in = new FileInputStream(theFile);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(TargetPath);

                    // Transfer bytes from in to out
                    publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + TargetPath + "]");

                    // Copies in 1024-byte chunks. read returns -1 at end of file, which ends the
                    // loop.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0){
                        out.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }

                // 0 means success. Any exception, including a missing log file, is printed and
                // turned into -1, which uploadFile treats as failure.
                return 0;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        }


        @Override
        protected void onPostExecute(Integer p) {
            // Runs on the UI thread after the copy. The dialog is closed before the result is
            // reported.
            dialog.cancel();
            if (onTaskCompleted != null) {
                onTaskCompleted.TaskCompleted(p);
            }
        }
    }

    /**
     * Completion callback for cCallBackupFiles. p is 0 when the copy succeeded and -1 when it
     * failed.
     */
    public interface OnTaskCompleted {
        void TaskCompleted(final Integer p);
    }

}
