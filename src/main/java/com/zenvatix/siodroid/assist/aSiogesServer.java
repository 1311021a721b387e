package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syVersion;
import com.zenvatix.siodroid.database.cDBCli;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.pSincronizar;

public class aSiogesServer extends gsGenericData{
	
	/**
	 * Invoked only by ForceExit, which is the single point where a successful close flow hands
	 * control back to the host.
	 */
	public interface OnCloseActions{
		public void onClose();
	}
	
	/**
	 * Reports whether the save, and the licensing step when it applies, succeeded; callers only
	 * exit the page when saved is true.
	 */
	interface iSavedLoopback{
		public void onSaved(boolean saved);
	}
	
	/**
	 * found is true when the server answered with any caja value other than null or "KO".
	 */
	interface OnValidationActions{
		public void onFinished(boolean found);
	}

	/**
	 * Filled by LoadSelection with the stored values. They are compared with the editors to detect
	 * changes, and checked for emptiness to decide whether to save silently or to offer a sync.
	 */
	protected String SERVIDOR_ANTERIOR="";
	protected String CAJA_ANTERIOR="";
	
	/**
	 * Registered in the constructor as the alternative data-action handler; it does nothing and
	 * returns false for every action.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			return false;
		}

	};
	
	

	/***** Main Definitions	 */
	private LinearLayout TMP;
	
	protected gsAbstractEditGridView eGV;
	
	private OnCloseActions onCloseActions;
	
	public void setOnCloseActions(OnCloseActions onCloseActions) {
		this.onCloseActions = onCloseActions;
	}
	
	//Constructor
	public aSiogesServer(Object Tip,Context C,cSiodroidActivity idroid) {
		
		super(null);

		//inicializamos las keys
		
		context=C;
		// context must be assigned before InstantiatePage, because that method uses it to get the
		// LayoutInflater.
		Claves.add("Codigo");
		InstantiatePage((LinearLayout)Tip,R.string._SiogesServer);

		
        // Page kind and layout are set after inflation; the help caption and message are given
        // both as resource ids and as strings.
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //customizamos el ayuda
        idroid.setHelpCaption(R.string.Ayuda___SIOGESSERVER);
        idroid.setHelpMessage(R.string.HELPSIOGESSERVER);
        
        idroid.setSHelpCaption("Ayuda___SIOGESSERVER");
        idroid.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TipoInstalacion));

        
        pEnum.pageLayout OldPagelayout = PageLayout;
        // Forces a single-pane layout for this page.
        PageLayout = pEnum.pageLayout.Single;		
		
		//asignamos el menu de la activity
		ActivityMenu = idroid.ActivityMenu;
		
		//asignamos la activity
		ActivityForm = idroid;

		//asignamos las acciones alternativas
		this.setOnDataActionAlternative(ODAEL_MODULE);
		
	}
	
	/**
	 * With a non-null root, LayoutInflater.inflate attaches assistpage to Tip and returns Tip
	 * itself, so TMP is the caller's container rather than a new view.
	 */
	public void InstantiatePage(LinearLayout Tip,int capid){
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, Tip);
		
		// The body RelativeLayout becomes the inherited viewRoot, and the same localized caption
		// is shown in bold and set as the card caption.
		viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(capid));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		this.setCardCaption(cCommon.getLanguageString(capid));
    	
	}
	
	/**
	 * The base class is closed first. Because TMP is the container passed to the constructor,
	 * clearing it empties the host layout too, and nulling it prevents a second clear.
	 */
	public void Close(){
			
		super.Close();
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}

	}
	
	/**
	 * Relies on CreateFields having already created Edt_Servidor and Edt_Caja, because
	 * LoadSelection looks them up by name.
	 */
	@Override
	public void ViewInitialized() {
		//cargamos los datos
		this.LoadSelection();

	}	

	@Override
	public void CreateFields() {
		//inicializamos los campos
		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_0", null	, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOSIOGESSERVER), null,true, "", 0)	;
		// Two centered labels show the explanation and a sample above the server and caja edit
		// fields.
		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_1", null	, 50, 91, -1, -2, cCommon.getLanguageString(R.string.INFOSIOGESSERVERSAMPLE), null,true, "", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Servidor", null	, 50, 130, 400, 65, cCommon.getLanguageString(R.string.Servidor_de_BBDD_), null,"DM_NOMBRE_60", 0)	;
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Caja", null	, 50, 150, 200, 65, cCommon.getLanguageString(R.string.codigo_de_caja), null,"DM_NOMBRE_60", 0)	;

        if(psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
            this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Caja", null, 51, 150, 250, 65, cCommon.getLanguageString(R.string.Get_Proposed_Caja), null, "DM_NOMBRE_60", 0);
        }
		
		this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");
		this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_1").setLabelClass("CENTER_BOLD");

        // Repeats the same condition, so a listener is attached only when Bt_Caja was actually
        // created.
        if(psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
            // A new CajaListener is built on every click, because an AsyncTask instance can be
            // executed only once.
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_Caja").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                @Override
                public void onClick(Object sender, gsEditor editor) {
                    (new CajaListener()).execute();
                }
            });
        }
	
	}	
	
	/**
	 * This page has no data connection, actions, filter bar, toolbar or footer, so these overrides
	 * stay empty.
	 */
	@Override
	public void CreateDataConnection() {
		
	}

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateFilterBar() {

    }

	@Override
	public void CreateToolBar() {

	}

	@Override
	public void CreateFooterBar() {

	}
	
	private void LoadSelection(){
		
		//vamos a ver si hay un servidor guardado
		String servidores=SERVIDOR_ANTERIOR=gsConfigData.GetConfig("CAJA","SERVIDORSIOGES");
		
		this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").SetCurrentValue(servidores);

		//vamos a ver si hay una caja guardada
		String caja="02";
		// With no stored server, the caja is reset to "02" in config as well as in the editor.
		// Otherwise the stored caja is used; for example, a saved server with caja "05" loads "05"
		// and sets CAJA_ANTERIOR to "05".
		if(!pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR)) {
			gsConfigData.SetConfig("CAJA","CAJA","02");
		} else {
			caja=gsConfigData.GetConfig("CAJA","CAJA");
		}

		this.CAJA_ANTERIOR=caja;
		this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(caja);

	}
	
	/**
	 * Persists the editors, updates the global sync settings and reports the outcome through
	 * loopback. That report is asynchronous when licensing runs and immediate otherwise.
	 */
	private void SaveSelection(final iSavedLoopback loopback){
		
		//vamos a guardar el servidor
		String servidores=(String)this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
		
		// The value is trimmed and a trailing slash is ensured, so " srv/api " is stored as
		// "srv/api/". A null server skips this and is stored as null.
		if (servidores!=null){
			servidores=servidores.trim();
			if (!servidores.endsWith("/")){
				servidores+="/";
			}
		}
		
		gsConfigData.SetConfig("CAJA","SERVIDORSIOGES",servidores);
		
		//al hacerlo , vamos a actualizar la URL y la ruta de syncro
		com.zenvatix.siobase.syncro.cCommon.URL=servidores;

		com.zenvatix.siobase.syncro.cCommon.SyncKind= com.zenvatix.siobase.syncro.cCommon.SyncKindEnum.SIOGES;

		//vamos ahora a guardar la caja
		String caja=(String)this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();

		// The normalized caja is written back to the editor, so the screen shows exactly what is
		// stored in config.
		caja=pBasics.normalizeCaja(caja,"02");
		this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(caja);

		gsConfigData.SetConfig("CAJA","CAJA",caja);
		
		if (cMain.currentPragma.ISCLI) {
			TryToLicenseCli(new iSavedLoopback() {
				@Override
				public void onSaved(boolean saved) {
					if (loopback != null) {
						loopback.onSaved(saved);
					}
				}
			});
		}
		else {
			if (loopback != null) {
				loopback.onSaved(true);
			}
		}
	}
	
	/**
	 * Chains three server calls keyed by this device's hardware id. The first checks whether the
	 * id is already valid, the second whether a license is free, and the third adds the client.
	 * The busy indicator is dismissed on each of the four terminal branches.
	 */
	protected void TryToLicenseCli(final iSavedLoopback loopback){
		pUniqueID UID=new pUniqueID(this.getContext());
		final String HWID=UID.getHardwareId();
		
		final inoutBusy IOB= inoutBusy.show(context, true);

		final cDBCli.cCommIsValid ccIV=new cDBCli.cCommIsValid();
		
		ccIV.setOnListener(new cDBCli.cCommIsValid.OnListener() {
			
			@Override
			public void onResult(syClientes.syResult result, boolean IsValid) {
				
				// An already valid id needs no dialogs and reports success directly.
				if(IsValid){
					if (IOB!=null) {
						IOB.dismiss();
					}
					if (loopback!=null) loopback.onSaved(true);

				} else{
					
					// When the id is not valid, the free-license check is created inside this
					// callback, so it runs only after the validity answer arrives.
					final cDBCli.cCommIsFree ccIF=new cDBCli.cCommIsFree();
					
					ccIF.setOnListener(new cDBCli.cCommIsFree.OnListener() {
						
						@Override
						public void onResult(syClientes.syResult result, boolean IsFree) {
							
							// No free license: an alert is shown, and the save is reported as
							// failed only after the user dismisses it.
							if(!IsFree){
								if (IOB!=null) {
									IOB.dismiss();
								}
								//ha fallado la activación
								gsAbstractMessage GAM=new gsAbstractMessage(context);
							    GAM.setKind(pEnum.MensajeKind.Alert);
							    GAM.setMessage(cCommon.getLanguageString(R.string.NO_FREE_LIC));
							    GAM.setExtendedInfo("");
							    GAM.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
									
									@Override
									public void onResult(Object sender, Boolean result) {
										if (loopback!=null) loopback.onSaved(false);
									}
								});
								GAM.RunNoModal();
								
							} else {
								
								//Si hemos liberado la licencia , entramos y la ocupamos
								
								cDBCli.cCommAddCli ccAC=new cDBCli.cCommAddCli();
								
								// A free license was found, so the client is added. Done decides
								// between the success and failure messages.
								ccAC.setOnListener(new cDBCli.cCommAddCli.OnListener() {
									
									@Override
									public void onResult(syClientes.syResult result, boolean Done) {
										
										if(Done) {
											if (IOB!=null) {
												IOB.dismiss();
											}
											//ha funcionado la activación
											
											gsAbstractMessage GAM=new gsAbstractMessage(context);
										    GAM.setKind(pEnum.MensajeKind.Information);
										    GAM.setMessage(cCommon.getLanguageString(R.string.CLI_LICENSED_OK));
										    GAM.setExtendedInfo("");

										 //si ya había servidor y caja , ofrecemos la opcion de sincronizar
										    GAM.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {

												@Override
												public void onResult(
														Object sender, Boolean result) {

														// These are the values loaded before editing, not
														// the ones just saved. The sync offer therefore
														// appears only when a server and a caja were already
														// configured.
														if(pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR)&&pBasics.isNotNullAndEmpty(CAJA_ANTERIOR)){

															// Dialogs and callbacks are posted to the main
															// looper, so UI work runs on the main thread
															// whatever thread delivers the result.
															new Handler(context.getMainLooper()).post(new Runnable() {
									                            public void run() {

									                            	pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
									                            			cCommon.getLanguageString("Main_Mensaje_Sincronizar"), context, 
									                            			cCommon.getLanguageString("Main_Sincronizar"), cCommon.getLanguageString("Main_NoSincronizar"), 
									                            			new pQuestion.OnDialogResult() {
																				@Override
																				public void onResult(Object o, final pQuestion.DialogResult RESULTADO) {
																					
																					new Handler(context.getMainLooper()).post(new Runnable() {
											                            	            public void run() {
																							
																			            	  if (RESULTADO == pQuestion.DialogResult.OK) {
														                            		    	// The sync screen is started before success is
														                            		    	// reported, and success is reported whether or not
														                            		    	// the user chose to sync.
														                            		    	Intent intent = new Intent(ActivityForm, pSincronizar.class);
														            	        		    	  ActivityForm.startActivity(intent);
														                            		  }	
											                            	              if (loopback!=null) loopback.onSaved(true);
																			          }
																			      });	
																				}
									                            			});
									                            	}
																});
																
										                    }
															else{
																new Handler(context.getMainLooper()).post(new Runnable() {
									                            	public void run() {
																		if (loopback!=null) loopback.onSaved(true);
								                            	    }
																});

															}
														}
												
												});
										    

											GAM.RunNoModal();
											
										} else {
											// Activation failed: after the alert is dismissed, the
											// save is reported as failed and the page stays open.
											if (IOB!=null) {
												IOB.dismiss();
											}
											//ha fallado la activación
											gsAbstractMessage GAM=new gsAbstractMessage(context);
										    GAM.setKind(pEnum.MensajeKind.Alert);
										    GAM.setMessage(cCommon.getLanguageString(R.string.CLI_LICENSED_KO));
										    GAM.setExtendedInfo("");
										    GAM.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
												
												@Override
												public void onResult(Object sender, Boolean result) {
													new Handler(context.getMainLooper()).post(new Runnable() {
						                            	public void run() {
															if (loopback!=null) loopback.onSaved(false);
					                              		}
													});
												}
											});
										    
											GAM.RunNoModal();
										}	
										
									}
								});
								
								// ccAC and ccIV receive the hardware id, while ccIF is executed
								// without arguments.
								ccAC.execute(HWID);

							}

						}
					});
					
					ccIF.execute();
					
				}
			}
		});
		
		ccIV.execute(HWID);
		
		
	}
	
	/**
	 * Does nothing when no OnCloseActions was registered, so the page then simply stays open.
	 */
	protected void ForceExit(){
		
		if(onCloseActions!=null){
			onCloseActions.onClose();
		}
		
	}
	
	/**
	 * Every path returns false. The actual close happens later, asynchronously, when
	 * CanClose_inner reaches ForceExit.
	 */
	@Override
	public Boolean CanClose() {
		String servidor= (String)this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
		String caja=(String)this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();
		
		// Either field being empty shows an alert and stops the close before any server call is
		// made.
		if(!pBasics.isNotNullAndEmpty(servidor)||!pBasics.isNotNullAndEmpty(caja)){
			gsAbstractMessage GAM=new gsAbstractMessage(context);
		    GAM.setKind(pEnum.MensajeKind.Alert);
		    GAM.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
		    GAM.setExtendedInfo("");
			GAM.Run();
			return false;
		}
		
		// A caja such as "100" or "abc" fails here, while "07" passes.
		if(!isValidCajaValue(caja)){
			gsAbstractMessage GAM=new gsAbstractMessage(context);
		    GAM.setKind(pEnum.MensajeKind.Alert);
		    GAM.setMessage(cCommon.getLanguageString(R.string.El_campo_caja_ha_de_contener_un_valor_numerico_entre_01_y_99_));
		    GAM.setExtendedInfo("");
			GAM.Run();
			return false;
		}

        // neo_cli_market skips the server availability check and continues directly.
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case neo_cli_market:
                CanClose_inner();
                break;
            default:
                // The server is asked about the typed caja. If found is false, a "caja in use"
                // alert lets the user go on anyway: a true dialog result continues to
                // CanClose_inner.
                CajaValidationListener CVL = new CajaValidationListener();
                CVL.setOnValidationActions(new OnValidationActions() {

                    @Override
                    public void onFinished(boolean found) {
                        if (found) {
                            CanClose_inner();
                        } else {
                            final gsAbstractMessage GAM = new gsAbstractMessage(context);
                            GAM.setKind(pEnum.MensajeKind.Alert);
                            GAM.setMessage(cCommon.getLanguageString(R.string.Caja_En_Uso));
                            GAM.setExtendedInfo("");
                            GAM.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {

                                @Override
                                public void onResult(Object sender, Boolean result) {
                                    if (result) {
                                        CanClose_inner();
                                    }
                                }
                            });
                            GAM.RunNoModal();
                        }
                    }
                });

                // Reads Edt_Caja again; it holds the same unnormalized value that was validated
                // above.
                CVL.execute((String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue());
        }
        return false;
	}
	
	/**
	 * Normalizes the caja first and then picks one of three paths. With both previous values empty
	 * it saves and exits. With a changed value it asks whether to save. Otherwise it only licenses
	 * (for CLI) and exits.
	 */
	public void CanClose_inner(){
		
		String servidor= (String)this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
		String caja=(String)this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();
		// Comparison uses the normalized caja. If normalizing, say, "2" gives the stored "02",
		// that counts as unchanged; this depends on what normalizeCaja returns.
		caja=pBasics.normalizeCaja(caja,"02");
		this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(caja);

		
		//si no habia servidor y no habia caja , solo guardaremos y saldremos , porque es la primera vez que guardamos el servidor y la caja
		if(!pBasics.isNotNullAndEmpty(this.SERVIDOR_ANTERIOR)&&!pBasics.isNotNullAndEmpty(CAJA_ANTERIOR)){
			// ForceExit runs only when the save reports true; a failed license leaves the page
			// open so the user can retry.
			this.SaveSelection(new iSavedLoopback() {
				
				@Override
				public void onSaved(boolean saved) {
					if(saved) {
						new Handler(context.getMainLooper()).post(new Runnable() {
                            public void run() {
                            	ForceExit();
                    	    }
						});
					}
				}
			});
		}  else{
			
			//si hemos cambiado alguno
			
			if(!pBasics.isEquals(this.SERVIDOR_ANTERIOR, servidor)||!pBasics.isEquals(this.CAJA_ANTERIOR, caja)){
				final gsAbstractMessage GAM=new gsAbstractMessage(context);
			    GAM.setKind(pEnum.MensajeKind.Alert);
			    GAM.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
			    GAM.setExtendedInfo("");

			    GAM.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
					
					@Override
					public void onResult(Object sender, Boolean result) {
						// Answering yes saves and then offers a sync, and ForceExit runs after
						// either sync answer. If the save fails, nothing further happens.
						if (result){
							new Handler(context.getMainLooper()).post(new Runnable() {
	                            public void run() {
								
	                            	SaveSelection(new iSavedLoopback() {
								
										@Override
										public void onSaved(boolean saved) {
											if(saved) {
												  //hemos cambiado de caja o de servidor , ofrecemos la opcion de sincronizar

												pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
		                            			cCommon.getLanguageString("Main_Mensaje_Sincronizar"), context, 
		                            			cCommon.getLanguageString("Main_Sincronizar"), cCommon.getLanguageString("Main_NoSincronizar"), 
		                            			new pQuestion.OnDialogResult() {

													@Override
													public void onResult(
															Object sender,
															final pQuestion.DialogResult resultado) {
														new Handler(context.getMainLooper()).post(new Runnable() {
				                            	            public void run() {
															  if (resultado == pQuestion.DialogResult.OK) {
	                            		    						Intent intent = new Intent(ActivityForm, pSincronizar.class);
	            	      		    									ActivityForm.startActivity(intent);
	                            		  					 		  }	
				                              		    	      ForceExit();
				                            	    		}
														});
			                            	    				
													}
		                            			});
											}
										}
									});
	                            	}
								});
							
						} else {
	
                            // Answering no exits without saving, so config keeps the previous
                            // server and caja.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                            	public void run() {
                            		ForceExit();
	                            }
							});
								
						}
					}
				});
			    
				GAM.RunNoModal();
				
			} else {
				//si hay algo que licenciar...

				if(cMain.currentPragma.ISCLI){
					TryToLicenseCli(new iSavedLoopback() {
						
						@Override
						public void onSaved(boolean saved) {
							if(saved) {
								ForceExit();
							}
						}
					});
					
				} else {
					ForceExit();

				}
                
			}
		}

	}
	
	/**
	 * Accepts only integers from 1 to 99. "05" parses to 5 and is valid, "0" and "100" are out of
	 * range, and " 5" or "abc" throw and return false.
	 */
	protected boolean isValidCajaValue(String value){
		
		if(!pBasics.isNotNullAndEmpty(value))
			return false;
		
		try{
			int id=Integer.parseInt(value);
			if(id<1||id>99) return false;
		}catch (Exception e) {
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Fetches a proposed caja from the server in the background while a non-cancelable dialog is
	 * shown. The dialog is created and shown in onPreExecute and dismissed in onPostExecute, both
	 * of which run on the UI thread.
	 */
	private class CajaListener extends AsyncTask<Void, String, String> {

        private String TAG = "CajaListener";
        private boolean client_running = true;
        private Dialog listServersDialog;
        private View titleDialog;

        public boolean isRunning(){
            return client_running;
        }

        public void stopListener(){
            client_running = false;
        }

        @Override
        protected void onPreExecute() {
            listServersDialog =  setServerDialog();
            initUI();
        }

        private Dialog setServerDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
            // Context is cast to Activity to get its inflater, so this page must be built with an
            // Activity context.
            titleDialog = ((Activity)context).getLayoutInflater().inflate(R.layout.select_caja_title, null);
            builder.setCustomTitle(titleDialog)
                    .setCancelable(false);
            return builder.create();
        }


        private void initUI() {
            listServersDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            String servidor = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
            // Applies the same trailing-slash rule as SaveSelection to non-blank input. A null or
            // blank server is passed on unchanged.
            if (servidor != null && servidor.trim().length() > 0) {
                servidor = servidor.trim();
                if (!"/".equals (servidor.substring(servidor.length() - 1))) {
                    servidor += "/";
                }
            }
            // Passes "00" as the caja argument, whereas CajaValidationListener passes the user's
            // typed caja.
            String caja = syVersion.getFreeCaja(servidor, cLicenseManager.getLicense(), "00");

            return caja;

        }

        @Override
        protected void onPostExecute(final String newCaja) {
            cancelProcess();
            // A null result or "KO" shows the error toast. Any other value is only placed in
            // Edt_Caja; it is not saved until the close flow runs.
            if ((newCaja != null) && ! (pBasics.isEquals("KO", newCaja))){
                gsSioToast.ShowInformationToast(cCommon.getLanguageString("Get_Caja_OK") + " " + newCaja);
                GetDataViewFindById("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(newCaja);
            }else{
                gsSioToast.ShowInformationToast(cCommon.getLanguageString("Get_Caja_Error"));
            }
        }

        private void cancelProcess() {
            stopListener();
            listServersDialog.dismiss();
        }

    }

    /**
     * Same server call as CajaListener, but the caja comes from the execute argument and the reply
     * is reduced to a found flag for CanClose.
     */
    private class CajaValidationListener extends AsyncTask<String, String, String> {

        private String TAG = "CajaListener";
        private boolean client_running = true;
        private Dialog listServersDialog;
        private View titleDialog;
        private OnValidationActions onValidationActions;

        public void setOnValidationActions(OnValidationActions onValidationActions) {
            this.onValidationActions = onValidationActions;
        }

        public boolean isRunning(){
            return client_running;
        }

        public void stopListener(){
            client_running = false;
        }

        @Override
        protected void onPreExecute() {
            listServersDialog =  setServerDialog();
            initUI();
        }

        private Dialog setServerDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
            titleDialog = ((Activity)context).getLayoutInflater().inflate(R.layout.select_caja_title, null);
            builder.setCustomTitle(titleDialog)
                    .setCancelable(false);
            return builder.create();
        }


        private void initUI() {
            listServersDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Only the first argument is read, so execute must be given exactly the caja string.
            String caja = arg0[0];

            String servidor = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
            if (servidor != null && servidor.trim().length() > 0) {
                servidor = servidor.trim();
                if (!"/".equals (servidor.substring(servidor.length() - 1))) {
                    servidor += "/";
                }
            }
            // The returned string itself is discarded; onPostExecute checks only whether it is
            // null or "KO".
            return syVersion.getFreeCaja(servidor, cLicenseManager.getLicense(), caja);

        }

        @Override
        protected void onPostExecute(final String newCaja) {
            cancelProcess();
            // Both outcomes go through onValidationActions, so without a listener the close flow
            // silently stops here.
            if ((newCaja != null) && ! (pBasics.isEquals("KO", newCaja))){
                if (onValidationActions != null)
                    onValidationActions.onFinished(true);
            }else{
                if (onValidationActions != null)
                    onValidationActions.onFinished(false);
            }
        }

        private void cancelProcess() {
            stopListener();
            listServersDialog.dismiss();
        }

    }

}
