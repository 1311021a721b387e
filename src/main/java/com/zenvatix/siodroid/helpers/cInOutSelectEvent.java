/*
 * Shows a small card with two stacked buttons that let a user record an input or an output event.
 * Pressing a button stores the choice in CURRENT_ACTION and calls Force_Method_Unbound_Ok("main").
 * The unbound exit listener registered in the constructor then turns that choice into "I" or "O"
 * and passes it to the OnSetValueButtonClickHandler. When setUsuario has been called before the
 * view is built, the user's last in/out type read through cDBInOut decides which of the two
 * buttons can be pressed. The Create* hooks are empty, so the card body is built entirely in
 * ViewInitialized.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.database.cDBInOut;

public class cInOutSelectEvent extends gsGenericData {
	public enum ActionKind {
		None,
		Input,
		Output
	}

	gsEditor jADFamilias;

	int btHeight = 0;
	private String mUsuario = "";

	/**
	 * The card size starts at a third of the screen and is then replaced. Over 8 inches it becomes
	 * half the height and a third of the width; otherwise it is half the height and the full
	 * width. btHeight is a quarter of the card height, so a 1200-pixel-high screen gives a 600
	 * card and a btHeight of 150.
	 */
	public cInOutSelectEvent (Object parent, Context context) {
		super(null);

		DataTable = "tm_Familias";
		Claves.add("Codigo");

		this.context = context;
		this.setWindowParent (parent);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		setHelpCaption("");
		setHelpMessage("");

		setCardHeight(pBasics.getScreenHeight() / 3);
        setCardWidth(pBasics.getScreenWidth() / 3);
		btHeight = pBasics.getScreenHeight() / 3 / 4;

		// Routes the card's OK and Cancel presses to TheCard_OnButtonClick, where the selected
		// action is turned into a result.
		setOnUnboundExitListener(TheCard_OnButtonClick);

		PageLayout = pEnum.pageLayout.Single_Not_Scroll;

		if (pBasics.isPlus8Inch())
		{
			if (pBasics.screenInches<9) {
				this.setCardHeight(pBasics.getScreenHeight() / 2);
				this.setCardWidth(pBasics.getScreenWidth() / 3);
				btHeight = pBasics.getScreenHeight() / 2 / 4;
			} else
			{
				this.setCardHeight(pBasics.getScreenHeight() / 2);
				this.setCardWidth(pBasics.getScreenWidth() / 3);
				btHeight = pBasics.getScreenHeight() / 2 / 4;
			}
			this.fullScreen = false;
		}
		else
		{
			this.setCardHeight(pBasics.getScreenHeight() / 2);
			this.setCardWidth(pBasics.getScreenWidth());
			this.fullScreen = false;
			btHeight = pBasics.getScreenHeight() / 2 / 4;
		}

	}

	/**
	 * Must be set before ViewInitialized runs; with an empty value, neither button is disabled.
	 */
	public void setUsuario(String value) {
		mUsuario = value;
	}
	
	@Override
	public void CreateFooterBar() {

	}

	@Override
	public void CreateActions() {

	}

	@Override
	public void CreateDataConnection() {

	}
	@Override
	public void CreateFields() {

	}

	@Override
	public void DataInitialized() {

	}

	@Override
	public void CreateFilterBar() {

	}
	
	@Override
	public void CreateToolBar() {

	}


	@Override
	public void ManuallyDestroyComponents() {

	}

	@Override
	public void ViewInitialized() {

		// A weight sum of 2 with two children of height 0 and weight 1 splits the card body into
		// two equal halves, one per button.
		LinearLayout layout = new LinearLayout(TheCardUnbound.getDialogContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.setWeightSum(2);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		gsEditor jADModif = new gsEditor();
		jADModif.setWebClass("MODIFY");

		gsEditor jADExit = new gsEditor();
		jADExit.setWebClass("SELECT");

		gsEditButtonSimple jButton1 = new gsEditButtonSimple(TheCardUnbound.getDialogContext());
		jButton1.setCaption(cCommon.getLanguageString(R.string.USERINPUT));
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , 0, 1.0f);
		// Margins are in pixels: 10 on every side of each button.
		lp2.setMargins(10, 10, 10, 10);
		jButton1.setEditor(jADModif);
		jButton1.CreateVisualComponent();
		jButton1.setLayoutParams(lp2);
		
		gsEditButtonSimple btUserOutput = new gsEditButtonSimple(TheCardUnbound.getDialogContext());
		btUserOutput.setCaption(cCommon.getLanguageString(R.string.USEROUTPUT));
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , 0, 1.0f);
		lp3.setMargins(10, 10, 10, 10);
		btUserOutput.setEditor(jADExit);
		btUserOutput.CreateVisualComponent();
		btUserOutput.setLayoutParams(lp3);

		layout.addView(jButton1);
		layout.addView(btUserOutput);

		TheCardUnbound.AddBodyComponent(layout, 0);
		
		// Only records the choice and forces the OK path; the handler is called later from
		// TheCard_OnButtonClick, not from here.
		jButton1.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object Sender , gsEditor editor) {
				CURRENT_ACTION =ActionKind.Input;
				Force_Method_Unbound_Ok("main");
			}
		});

		btUserOutput.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object Sender , gsEditor editor) {
				CURRENT_ACTION =ActionKind.Output;
				Force_Method_Unbound_Ok("main");
			}
		});

		// A last type of "O" means only Input is enabled; any other value enables only Output, so
		// the same kind of event cannot be recorded twice in a row.
		if (pBasics.isNotNullAndEmpty(mUsuario)) {
			String lastInOutTipo = cDBInOut.GetLastInOut(mUsuario);
			if (pBasics.isEquals("O", lastInOutTipo)) {
				jButton1.getButtonComponent().setEnabled(true);
				jButton1.getButtonComponent().setClickable(true);
				btUserOutput.getButtonComponent().setEnabled(false);
				btUserOutput.getButtonComponent().setClickable(false);
			} else {
				jButton1.getButtonComponent().setEnabled(false);
				jButton1.getButtonComponent().setClickable(false);
				btUserOutput.getButtonComponent().setEnabled(true);
				btUserOutput.getButtonComponent().setClickable(true);
			}
		}
	}

	/**
	 * Stays None until one of the two buttons is pressed; GetCurrentValue exposes it to the
	 * caller.
	 */
	private ActionKind CURRENT_ACTION = ActionKind.None;
	public ActionKind GetCurrentValue() {
		return CURRENT_ACTION;
	}

	/**
	 * On BTOK with a choice made, the handler gets field 0 with "I" or "O", and true is returned
	 * whatever the handler answers. On BTOK with no choice, an alert asks the user to select an
	 * action and false is returned. BTCANCEL returns true, and any other editor name returns
	 * false.
	 */
	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
		@Override
        public Boolean Listener(gsEditor gsDataView) {
            if (pBasics.isEquals(gsDataView.getEditorName(),"BTOK")) {
                if (CURRENT_ACTION != ActionKind.None) {
                    if (CURRENT_ACTION==ActionKind.Input) {
                        OnSetValueButtonClick(0 , "I");
                    } else {
                        OnSetValueButtonClick(0 , "O");
                    }
                    return true;
                } else {
					gsAbstractMessage msg = new gsAbstractMessage(context);
					msg.setKind(pEnum.MensajeKind.Alert);
					msg.setMessage(cCommon.getLanguageString(R.string.SELECTACTION));
					msg.setExtendedInfo("");
					msg.Run();
                    return false;
                }
            } else if (pBasics.isEquals(gsDataView.getEditorName(),"BTCANCEL")) {
                  return true;
            }   else
                  return false;
        }
    };

	///////////////////////////////////////////////////////////////////////////////
	//////////////////////////  ENVENTO ValueButtonClick  //////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	public interface OnSetValueButtonClickHandler {
		Boolean ValueButtonClick(Object Sender, int field, String value);
	}
	public OnSetValueButtonClickHandler onSetValueButtonClickHandler = null;
	public void setOnSetValueButtonClickHandler (OnSetValueButtonClickHandler listener) {
		onSetValueButtonClickHandler = listener;
	}
	/**
	 * Returns false when no handler is registered; otherwise it returns the handler's own answer.
	 */
	protected boolean OnSetValueButtonClick (final int field, final String option) {
		if (onSetValueButtonClickHandler != null) {
			return (onSetValueButtonClickHandler.ValueButtonClick(this, field, option));
		} else
			return false;
	}
	///////////////////////////////////////////////////////////////////////////////
	//////////////////////////  ENVENTO ValueButtonClick  //////////////////////////
	///////////////////////////////////////////////////////////////////////////////

}
