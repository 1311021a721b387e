/*
 * Drives the cloud menu screen. On first start it opens a welcome screen and waits for its result
 * before building anything. It then lays out a header showing the signed-in user and the selected
 * company and store. Below that it builds one button grid, or two on screens of 8 inches or more,
 * holding login/logout, company-and-store selection, settings, status and resend. Each button
 * starts a child activity for a result, and onActivityResult refreshes the header and the enabled
 * buttons when the user comes back. Every button helper walks the shared Editores list, which
 * MountMenuComponent fills before any of them run.
 */
package com.zenvatix.siodroid.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.gsComponentCreator;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.generators.cGeneratorCurrencies;
import com.zenvatix.siocloud.commons.sync.cQueueManager;
import com.zenvatix.siocloud.commons.sync.cQueueNotifier;
import com.zenvatix.siocloud.commons.sync.cQueuePersistence;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.cloud.components.cProfileInfo;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class pSiocloudMainActivity extends cSiodroidActivity {

	private final Context mContext = this;
	private static final int REQUEST_READ_CONTACTS = 0;
	private static final String TAG = "pSiocloudMainActivity";
	/**
	 * Constant true, so log() writes every message at debug level under TAG.
	 */
	private static final Boolean isDebugging = true;
	/**
	 * Editor definitions for the menu grids, in the order they are added. The lookup and
	 * button-state helpers search this list, and it is filled on every MountMenuComponent call.
	 */
	ArrayList<gsEditor> Editores = new ArrayList<gsEditor>();
	private AutoCompleteTextView mEmailView;
	private EditText mPasswordView;
	private View mCenter;
	private View mCenterPostLogin;
	private View mBottom;

	private void log(String s){
		if (isDebugging) Log.d(TAG, s);
	}

	// Activity Events
	// ****************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The status bar is hidden and coloured before any layout exists, because
		// continueCreationSequence may leave for the welcome screen without calling
		// setContentView.
		HideStatusBar();
		setStatusBarColor(R.color.colorLoginMail);

		this.continueCreationSequence();
	}

	/**
	 * Shows the welcome screen only while the stored flag says it has not been shown yet.
	 * onActivityResult sets the flag on RESULT_OK and calls back here, which then reaches
	 * initializeView. Any other result finishes the activity.
	 */
	protected void continueCreationSequence(){
		if(!cCloudCommon.IsWelcomeShowed()) {
			startActivityForResult(new Intent(pSiocloudMainActivity.this, pWelcomeActivity.class), CommonVariables.ACTIVITY_WELCOME);
		}else{
			this.initializeView();
		}
	}

	protected void initializeView(){
		setContentView(R.layout.cloud_activity_mainmenu);
		findViewById(R.id.layoutLogin).setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "colorLoginMail", ""));

		// Only the two market kinds get a fixed logo width from a dimension resource. Every other
		// kind keeps the layout's own width.
		switch (psCommon.currentPragma.PRAGMAKIND){
			case factorypos_market:
			case factorypos_cashr_market:{
				RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) findViewById(R.id.imageLogotipo).getLayoutParams();
				rl1.width = (int) (psCommon.context.getResources().getDimension(R.dimen.LOGO_FACTORYPOSCLOUD_HEADER_WIDTH));
				findViewById(R.id.imageLogotipo).setLayoutParams(rl1);
				break;
			}
		}

		((ImageView)findViewById(R.id.imageLogotipo)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "logo_siocloud_test", ""));
		// The header must be filled before the menu is mounted. MountMenuComponent ends with
		// ActivateElements, which reads the same login and selection state.
		adjustHeaderInfo();
		MountMenuComponent((LinearLayout)findViewById(R.id.layout_body));
	}

	/**
	 * Fills the header from the login and selection state kept in cCloudCommon. It is called again
	 * after every return from a child activity and after logout, so it must reset every field it
	 * may have set before. When logged out, the text is cleared and the user block is hidden with
	 * INVISIBLE, which keeps its space in the layout.
	 */
	protected void adjustHeaderInfo(){
		TextView textview_UserName, textview_UserEmail, textview_CompanyStoreSelected;
		RoundedImageView image_user;

		textview_UserName = (TextView)findViewById(R.id.textview_UserName);
		textview_UserEmail = (TextView)findViewById(R.id.textview_UserEmail);
		textview_CompanyStoreSelected = (TextView)findViewById(R.id.textview_CompanyStoreSelected);
		image_user = (RoundedImageView)findViewById(R.id.image_user);

		// THE COMPANY AND STORE ARE SHOWN ON A SINGLE LINE ON EVERY SCREEN SIZE
		boolean isFullSize = pBasics.IsFullSize();
		// Both screen sizes set the company and store line to exactly one line, aligned to the
		// view's end.
		if (isFullSize){
			textview_CompanyStoreSelected.setMaxLines(1);
			textview_CompanyStoreSelected.setMinLines(1);
			textview_CompanyStoreSelected.setLines(1);
			textview_CompanyStoreSelected.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
		} else {
			textview_CompanyStoreSelected.setMaxLines(1);
			textview_CompanyStoreSelected.setMinLines(1);
			textview_CompanyStoreSelected.setLines(1);
			textview_CompanyStoreSelected.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
		}
		if(cCloudCommon.IsLogged()){
			if (cCloudCommon.IsCompanyAndStoreSelected()){
				// THE COMPANY NAME IS SHOWN IN BOLD
				if (isFullSize){
					// WRITE ALL INFORMATION ON THE SAME LINE
					SpannableString ss1 = new SpannableString(
							cCloudCommon.GetSelectedCompanyName() + " \u00B7 " + cCloudCommon.GetSelectedStoreName());
					// The bold span covers characters 0 up to the company name's length, so only
					// the company part is bold. With company "Acme" and store "North", the text is
					// "Acme · North" and characters 0 to 3 are bold.
					ss1.setSpan(new StyleSpan(Typeface.BOLD), 0 , cCloudCommon.GetSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textview_CompanyStoreSelected.setText(ss1);
				}else{
					SpannableString ss1 = new SpannableString(
							cCloudCommon.GetSelectedCompanyName() + " \u00B7 " + cCloudCommon.GetSelectedStoreName());
					ss1.setSpan(new StyleSpan(Typeface.BOLD), 0 , cCloudCommon.GetSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textview_CompanyStoreSelected.setText(ss1);
				}
			}else{
				textview_CompanyStoreSelected.setText("");
			}
			findViewById(R.id.rl_UserInfo).setVisibility(View.VISIBLE);
			// Runs after the selection text is set and gets that same view, so it may change it
			// too.
			cProfileInfo.GenerateUserHeader(textview_UserName, textview_UserEmail, image_user, textview_CompanyStoreSelected);
		}else{
			textview_CompanyStoreSelected.setText("");
			findViewById(R.id.rl_UserInfo).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each requestCode is tested on its own and none of the later blocks check resultCode.
		// Login, config and status therefore refresh the header and buttons even when the child
		// was cancelled.
		if(requestCode==CommonVariables.ACTIVITY_WELCOME){
			if(resultCode==RESULT_OK){
				cCloudCommon.SetIsWelcomeShowed(true);
				continueCreationSequence();
			}else{
				// A cancelled welcome screen closes the whole menu, because initializeView was
				// never reached.
				finish();
			}
		}
		if(requestCode==CommonVariables.ACTIVITY_LOGIN){
			adjustHeaderInfo();
			ActivateElements();
			// After a login round trip, the user is asked about any elements still in the
			// persisted queue.
			CheckIfElementsQueue();
		}
		if(requestCode==CommonVariables.ACTIVITY_COMPANY_STORE){
			adjustHeaderInfo();
			ActivateElements();
			// Sync is started only when the store reports a full configuration and the selection
			// screen returned RESULT_OK. The notifier is initialized first, then the notification
			// is updated, and then the user is asked to send everything.
			if (cCloudCommon.IsConfigured() && resultCode==RESULT_OK){
				cQueueNotifier.InitializeCloudNotifier();
				cQueueManager.UpdateNotification();
				DoSendAllInformationToCloud();
			}
		}
		if(requestCode==CommonVariables.ACTIVITY_CONFIG){
			adjustHeaderInfo();
			ActivateElements();
		}
		if(requestCode==CommonVariables.ACTIVITY_STATUS){
			adjustHeaderInfo();
			ActivateElements();
		}
	}

	public void HideStatusBar(){
		// HIDE THE STATUS BAR
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
	public void setStatusBarColor(int c){
		// Window.setStatusBarColor exists only from API 21. On older devices this method does
		// nothing.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			int myColor = ContextCompat.getColor(this, c);
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(myColor);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The order matters. The editors are defined first. The components are then created, and that
	 * call gives each editor its component reference. Padding, buttons and enable states all read
	 * that reference afterwards, so calling them earlier would hit null references.
	 */
	private void MountMenuComponent(LinearLayout layout){
		Editores.clear();
		MountMenuOptions();
		gsComponentCreator.CreateComponentsFromEditorCollection(Editores, null, this, layout);
		// GRID2 exists only on screens of 8 inches or more. The null checks let the same code run
		// on smaller screens, where the lookup returns null.
		gsEditor res =  GetEditorByName("GRID1");
		if (res != null){
			gsAbstractEditGridView acgv = (gsAbstractEditGridView)res.getComponentReference();
			if (acgv != null){
				gsEditGridView gegv = (gsEditGridView)acgv.getComponent();
				if (gegv != null){
					// Adds 6 dp of bottom padding, converted to pixels, under each grid.
					gegv.setPadding(0,0,0, pBasics.DPtoPixels(6));
				}
			}
		}
		res =  GetEditorByName("GRID2");
		if (res != null){
			gsAbstractEditGridView acgv = (gsAbstractEditGridView)res.getComponentReference();
			if (acgv != null){
				gsEditGridView gegv = (gsEditGridView)acgv.getComponent();
				if (gegv != null){
					gegv.setPadding(0,0,0, pBasics.DPtoPixels(6));
				}
			}
		}
		MountMenuButtons();
		ActivateElements();
	}

	/**
	 * One grid for all buttons on small screens. A second grid is added only when
	 * pBasics.isPlus8Inch() is true, and MountMenuButtons makes the same test to decide where the
	 * buttons go.
	 */
	private void MountMenuOptions(){
		// ****************************************************************************************************************************
		// ONE COLUMN PANEL
		// ****************************************************************************************************************************
		gsEditor gridEditor1 = MountTabPageGrid("GRID1", null);
		Editores.add(gridEditor1);
		if (pBasics.isPlus8Inch()){
			gsEditor gridEditor2 = MountTabPageGrid("GRID2", null);
			Editores.add(gridEditor2);
		}
	}

	/**
	 * Builds the definition of one fixed-size, selection-mode button grid named GridName. The
	 * PageEditor argument becomes its parent, and it is null for both grids here.
	 */
	private gsEditor MountTabPageGrid(String GridName, gsEditor PageEditor){
		gsEditor res = new gsEditor();
		res.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		res.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		res.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
		res.setEditorLabel("");
		res.setEditorName(GridName);
		res.setEditorParent(PageEditor);
		res.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		res.setGridViewKind(pEnum.GridViewKind.Buttons);
		res.setGridCellsCanDecreaseSize(false);
		res.setGridCellsCanIncreaseSize(false);
		// Three columns and three rows, falling back to two columns as set by GridColsLow. Each
		// cell is 100 by 100 and cannot grow or shrink.
		res.setGridCols(3);
		res.setGridColsLow(2);
		res.setGridRows(3);
		res.setGridItemsWidth(100);
		res.setGridItemsHeight(100);
		res.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Selection);
		res.setFieldOrder(null);
		res.setMustBeTranslated(false);
		return res;
	}

	/**
	 * Linear search by name that returns the first match, or null when no editor has that name, as
	 * with GRID2 on small screens.
	 */
	private gsEditor GetEditorByName(String EditorName){
		gsEditor res = null;
		for (gsEditor ee : Editores) {
			if(pBasics.isEquals(ee.getEditorName(), EditorName)){
				res = ee;
				break;
			}
		}
		return res;
	}

	/**
	 * Builds an enabled button from a code, a caption and an icon name. The code is what the
	 * select listener and the state helpers match on, so it must stay unique across all grids.
	 */
	private pButtonSimple MountGenericButton(String Codigo, String Nombre, String IconName)
	{
		pButtonSimple res = new pButtonSimple();
		res.Codigo = Codigo;
		res.Nombre = Nombre;
		res.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, IconName, "");
		res.Enabled = true;
		return res;
	}

	/**
	 * Splits the five buttons between the grids by screen size. Below 8 inches, GRID1 gets all
	 * five: LOG, SEL, SET, STT and ALL. From 8 inches up, GRID1 gets LOG and SEL and GRID2 gets
	 * SET, STT and ALL. Both grids share the same listener, OECCL.
	 */
	private void MountMenuButtons(){

		// ****************************************************************************************************************************
		// ONE COLUMN PANEL
		// ****************************************************************************************************************************
		ArrayList<pButtonSimple> buttons_GRID1 = new ArrayList<pButtonSimple>();
		ArrayList<pButtonSimple> buttons_GRID2 = new ArrayList<pButtonSimple>();

		buttons_GRID1.add(MountGenericButton(
				"LOG",
				cCommon.getLanguageString(R.string.CLOUD_MENU_LOGIN),
				"cloud_login"));
		buttons_GRID1.add(MountGenericButton(
				"SEL",
				cCommon.getLanguageString(R.string.CLOUD_MENU_SELECT),
				"cloud_select_company_and_store"));

		// This must match the test in MountMenuOptions. If they disagreed,
		// GetEditorByName("GRID2") would return null and the cast-and-call on the next lines would
		// throw.
		if (pBasics.isPlus8Inch()){
			((gsAbstractEditGridView)GetEditorByName("GRID1").getComponentReference()).setButtons(buttons_GRID1);
			((gsAbstractEditGridView)GetEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(OECCL);
			// CREATE THE SECOND GRID AND FILL WITH ELEMENTS
			buttons_GRID2.add(MountGenericButton(
					"SET",
					cCommon.getLanguageString(R.string.CLOUD_MENU_SETTINGS),
					"cloud_settings"));
			buttons_GRID2.add(MountGenericButton(
					"STT",
					cCommon.getLanguageString(R.string.CLOUD_MENU_STATUS),
					"cloud_status"));
			buttons_GRID2.add(MountGenericButton(
					"ALL",
					cCommon.getLanguageString(R.string.CLOUD_MENU_RESEND),
                    "cloud_sendall"));
			((gsAbstractEditGridView)GetEditorByName("GRID2").getComponentReference()).setButtons(buttons_GRID2);
			((gsAbstractEditGridView)GetEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(OECCL);
		} else {
			buttons_GRID1.add(MountGenericButton(
					"SET",
					cCommon.getLanguageString(R.string.CLOUD_MENU_SETTINGS),
					"cloud_settings"));
			buttons_GRID1.add(MountGenericButton(
					"STT",
					cCommon.getLanguageString(R.string.CLOUD_MENU_STATUS),
					"cloud_status"));
			buttons_GRID1.add(MountGenericButton(
					"ALL",
					cCommon.getLanguageString(R.string.CLOUD_MENU_RESEND),
                    "cloud_sendall"));
			((gsAbstractEditGridView)GetEditorByName("GRID1").getComponentReference()).setButtons(buttons_GRID1);
			((gsAbstractEditGridView)GetEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(OECCL);

		}
	}

	/**
	 * A single listener for both grids that dispatches on the button code passed as Obj. It first
	 * clears the highlighted cell in every grid, so a tapped menu entry does not stay shown as
	 * selected.
	 */
	gsAbstractEditGridView.OnControlSelectListener OECCL = new gsAbstractEditGridView.OnControlSelectListener() {
		@Override
		public void onSelect(Object sender, Object Obj, boolean Unlinked, int index) {
			// REMOVE ALL OTHER SELECTIONS
			DisableAllSelections();
			// AND PROCEED TO EXECUTE THE SELECT FOR THE GIVEN COMPONENTS
			String code = (String) Obj;
			if(pBasics.isEquals(code, "LOG")) {
				// LOG toggles between logging out and logging in. When already logged in, it asks
				// for confirmation, then clears credentials, selection and cached profile. It then
				// refreshes the screen in the same order that onActivityResult uses after a login.
				if (cCloudCommon.IsLogged()){
					pQuestion.RunNoModal(
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.CLOUD_DO_LOGOUT),
							pSiocloudMainActivity.this,
						new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object result_context, pQuestion.DialogResult result) {
								if (result== pQuestion.DialogResult.OK){
									cCloudCommon.RemoveAllCredentials();
									cCloudCommon.ClearCompanyAndStoreSelection();
									cCloudCommon.ClearProfileAndPermissionsCache();
									adjustHeaderInfo();
									// REDRAW THE BUTTONS ON THE SCREEN
									ActivateElements();
									// CHECK THE QUEUE
									CheckIfElementsQueue();
								}
							}
						});
				}else{
					// The refresh after login happens in onActivityResult under ACTIVITY_LOGIN,
					// not here.
					Intent intent = new Intent(pSiocloudMainActivity.this, pSignInActivity.class);
					startActivityForResult(intent, CommonVariables.ACTIVITY_LOGIN);
				}
			}
			if(pBasics.isEquals(code, "SEL")) {
				Intent intent = new Intent(pSiocloudMainActivity.this, pCompanyAndStoreActivity.class);
				startActivityForResult(intent, CommonVariables.ACTIVITY_COMPANY_STORE);
			}
			if(pBasics.isEquals(code, "SET")) {
				Intent intent = new Intent(pSiocloudMainActivity.this, pSiocloudParametersActivity.class);
				startActivityForResult(intent, CommonVariables.ACTIVITY_CONFIG);
			}
			if(pBasics.isEquals(code, "STT")) {
				Intent intent = new Intent(pSiocloudMainActivity.this, pSiocloudTasksActivity.class);
				startActivityForResult(intent, CommonVariables.ACTIVITY_STATUS);
			}
			// ALL asks with the resend wording. After confirmation it runs the same send routine
			// as the automatic send made after choosing a company and store.
			if(pBasics.isEquals(code, "ALL")) {
				DoReSendAllInformationToCloud();
			}
		}
	};

	/**
	 * Setting the selected element to -1 leaves no cell highlighted. The null checks skip grids
	 * whose component has not been created.
	 */
	private void DisableAllSelections(){
		for (gsEditor ee : Editores) {
			if (ee.getEditorKind()==pEnum.EditorKindEnum.ButtonsGrid && ((gsAbstractEditGridView)ee.getComponentReference())!=null){
				gsAbstractEditGridView gevc = ((gsAbstractEditGridView)ee.getComponentReference());
				if(gevc.getComponent()!=null) ((gsEditGridView)gevc.getComponent()).setSelectedElement(-1);
			}
		}
	}

	/**
	 * Enables or disables every button with the given code in every grid. It then passes each
	 * grid's own list back through setButtons, the same call used when the buttons were first
	 * loaded. A code with no match changes nothing.
	 */
	private void SetElementEstado(String ElementCode, boolean NewEstado){
		for (gsEditor ee : Editores) {
			if (ee.getEditorKind()==pEnum.EditorKindEnum.ButtonsGrid && ((gsAbstractEditGridView)ee.getComponentReference())!=null && ((gsAbstractEditGridView)ee.getComponentReference()).getButtons()!=null){
				for (pButtonSimple button1 : ((gsAbstractEditGridView)ee.getComponentReference()).getButtons()){
					if (pBasics.isEquals(button1.Codigo, ElementCode)){
						button1.Enabled = NewEstado;
					}
				}
				((gsAbstractEditGridView)ee.getComponentReference()).setButtons(((gsAbstractEditGridView)ee.getComponentReference()).getButtons());
			}
		}
	}

	private void SetElementCaptionAndImage(String ElementCode, String NewCaption, String NewImage){
		for (gsEditor ee : Editores) {
			if (ee.getEditorKind()==pEnum.EditorKindEnum.ButtonsGrid && ((gsAbstractEditGridView)ee.getComponentReference())!=null && ((gsAbstractEditGridView)ee.getComponentReference()).getButtons()!=null){
				for (pButtonSimple button1 : ((gsAbstractEditGridView)ee.getComponentReference()).getButtons()){
					if (pBasics.isEquals(button1.Codigo, ElementCode)){
						button1.Nombre = NewCaption;
						button1.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, NewImage, "");
					}
				}
				((gsAbstractEditGridView)ee.getComponentReference()).setButtons(((gsAbstractEditGridView)ee.getComponentReference()).getButtons());
			}
		}
	}

	/**
	 * Removes at most one button per grid with the given code.
	 */
	private void RemoveElementIfExist(String ElementCode){
		for (gsEditor ee : Editores) {
			if (ee.getEditorKind()==pEnum.EditorKindEnum.ButtonsGrid && ((gsAbstractEditGridView)ee.getComponentReference())!=null && ((gsAbstractEditGridView)ee.getComponentReference()).getButtons()!=null){
				for (pButtonSimple button1 : ((gsAbstractEditGridView)ee.getComponentReference()).getButtons()){
					if (pBasics.isEquals(button1.Codigo, ElementCode)){
						((gsAbstractEditGridView)ee.getComponentReference()).getButtons().remove(button1);
						// The break stops the loop right after the removal, so the loop never
						// continues over the list it has just shrunk.
						break;
					}
				}
				((gsAbstractEditGridView)ee.getComponentReference()).setButtons(((gsAbstractEditGridView)ee.getComponentReference()).getButtons());
			}
		}
	}

	/**
	 * Adds the button only to the grid whose editor name equals EditorIdentifier.
	 */
	private void AddElementIfNotExists(String EditorIdentifier, pButtonSimple button){
		for (gsEditor ee : Editores) {
			if (ee.getEditorKind()==pEnum.EditorKindEnum.ButtonsGrid && ((gsAbstractEditGridView)ee.getComponentReference())!=null && pBasics.isEquals(EditorIdentifier, ee.getEditorName()) && ((gsAbstractEditGridView)ee.getComponentReference()).getButtons()!=null ){
				// IF THE BUTTON ALREADY EXISTS, NOTHING MORE TO DO
				for (pButtonSimple button1 : ((gsAbstractEditGridView)ee.getComponentReference()).getButtons()){
					if (pBasics.isEquals(button1.Codigo, button.Codigo)){
						// This return leaves the whole method. A code that is already present
						// means no grid gets a duplicate.
						return;
					}
				}
				((gsAbstractEditGridView)ee.getComponentReference()).getButtons().add(button);
				((gsAbstractEditGridView)ee.getComponentReference()).setButtons(((gsAbstractEditGridView)ee.getComponentReference()).getButtons());
			}
		}
	}

	/**
	 * Keeps the buttons in step with the login and selection state. For example, when logged in
	 * with no company chosen, LOG shows the logout caption and icon, SEL is enabled, and SET, STT
	 * and ALL are disabled. When logged out, only LOG stays usable.
	 */
	private void ActivateElements(){
		if (!cCloudCommon.IsLogged()){
			SetElementCaptionAndImage("LOG", cCommon.getLanguageString(R.string.CLOUD_MENU_LOGIN), "cloud_login");
			// NOT LOGGED, ONLY ALLOW TO LOGIN
			SetElementEstado("SEL", false);
			SetElementEstado("SET", false);
			SetElementEstado("STT", false);
			SetElementEstado("ALL", false);
		}else{
			SetElementCaptionAndImage("LOG", cCommon.getLanguageString(R.string.CLOUD_MENU_LOGOUT), "cloud_logout");
			// logged, show company and store selection
			SetElementEstado("SEL", true);
			// Settings, status and resend need a company and store, because they act on the
			// selected store.
			if (!cCloudCommon.IsCompanyAndStoreSelected()){
				// not selected, not allowed to change this options
				SetElementEstado("SET", false);
				SetElementEstado("STT", false);
				SetElementEstado("ALL", false);
			}else{
				SetElementEstado("SET", true);
				SetElementEstado("STT", true);
				SetElementEstado("ALL", true);
			}
		}
	}

	/**
	 * Confirmation wrapper used after a new company and store are chosen. Only OK starts the send,
	 * and any other answer does nothing.
	 */
	private void DoSendAllInformationToCloud(){
		pQuestion.RunNoModal(
				cCommon.getLanguageString(R.string.Informacion_al_usuario),
				cCommon.getLanguageString(R.string.SEND_ALL_TO_SIOCLOUD),
				this,
				new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object result_context, pQuestion.DialogResult result) {
						if (result == pQuestion.DialogResult.OK) {
							DoSendAllInformationToCloudInternal();
						}
					}
				});
	}

	/**
	 * Same flow as DoSendAllInformationToCloud, with only the message text changed, for the ALL
	 * button.
	 */
	private void DoReSendAllInformationToCloud(){
		pQuestion.RunNoModal(
				cCommon.getLanguageString(R.string.Informacion_al_usuario),
				cCommon.getLanguageString(R.string.RESEND_ALL_TO_SIOCLOUD),
				this,
				new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object result_context, pQuestion.DialogResult result) {
						if (result == pQuestion.DialogResult.OK) {
							DoSendAllInformationToCloudInternal();
						}
					}
				});
	}

	/**
	 * Sends currencies and then every Z report to the cloud, while a non-cancellable horizontal
	 * progress dialog shows how far it has got.
	 */
	private void DoSendAllInformationToCloudInternal(){
		// SHOW A PROGRESS DIALOG SO WE KNOW WHAT HAPPENS
		final ProgressDialog prDialog = new ProgressDialog(this, R.style.DialogForPopup);
		prDialog.setTitle("Processing...");
		prDialog.setMessage("Please wait.");
		prDialog.setCancelable(false);
		prDialog.setCanceledOnTouchOutside(false);
		prDialog.setIndeterminate(false);
		prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The maximum is the Z report count, and each onClosing callback adds one. With 4 reports,
		// the bar moves 1/4, 2/4, 3/4 and 4/4.
		prDialog.setMax(cZReport.GetZReportsCount());
		prDialog.setProgress(0);
		prDialog.show();
		// GET THE MAIN PROGRESS THREAD SO WE CAN UPDATE THE PROGRESS BAR
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// The handler is bound to the main looper, so this runnable, and with it the currency send
		// and the start of the Z report send, runs on the UI thread. Progress updates from the
		// callbacks are also posted here, because the dialog must be touched on that thread.
		mainHandler.post(
				new Runnable() {
					@Override
					public void run() {
						// ****************************************************************
						// CURRENCIES
						// ****************************************************************
						cGeneratorCurrencies.SendCurrenciesToCloud();
						// ****************************************************************
						// TRIGGER EVENT
						// ****************************************************************
						cZReport.OnCloseAllReports caz = new cZReport.OnCloseAllReports() {
							@Override
							public void onClosing(final String ZNumber) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										// The step reads the dialog's current progress, so it
										// counts callbacks rather than using an index carried by
										// the callback.
										int newprog = prDialog.getProgress() + 1;
										prDialog.setProgress(newprog);
										prDialog.setMessage(String.format(cCommon.getLanguageString("SENDING_Z_NUMBER_TO_SIOCLOUD"),ZNumber));
									}
								});
							}

							@Override
							public void onCompleted(ArrayList<String> ZNumbersClosed, ArrayList<Integer> ZReportsIds) {
								// The success message is posted to the main thread, while the
								// dismiss below runs on whatever thread calls onCompleted.
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										pMessage.ShowMessageModal(
												pSiocloudMainActivity.this,
												cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
												cComponentsCommon.getMasterLanguageString("InformesZ_Enviados_SIOCLOUD_OK"));
									}
								});
								prDialog.dismiss();
							}

							@Override
							public void onPendingTickets() {
							}
						};
						// The two false arguments and the callback set are passed as-is to the Z
						// report sender. onPendingTickets is left empty, so that case shows
						// nothing here.
						cZReport.SendAllZReportsToCloud(false, false, caz);
					}
				});
	}

	/**
	 * Offers to discard persisted queue elements after a login or logout. With pending elements,
	 * the queue is cleared only when the user answers OK. With none, it is cleared straight away.
	 */
	protected void CheckIfElementsQueue(){
		if (cQueuePersistence.HasPendingElements()) {
			pQuestion.RunNoModal(
					cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
					cComponentsCommon.getMasterLanguageString("PENDING_ELEMENTS_ON_QUEUE"),
					this,
					new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object result_context, pQuestion.DialogResult result) {
							if (result== pQuestion.DialogResult.OK){
								cQueuePersistence.ClearQueuePersistenceElements();
							}
						}
					});
				}else{
				cQueuePersistence.ClearQueuePersistenceElements();
			}
	}
}
