/*
 * Clears production data on the monitor server while a modal popup shows progress. perform opens
 * the popup, then doStep runs the REST clear request for the ClearProduction step. When its
 * callback reports success, doStep calls itself with the step from nextStep, which ends at
 * Success. Success and any failed request each dismiss the popup and show a localized information
 * or error message. The popup fields are shared state: setPopupDialogText writes into popupLayout,
 * so showPopupDialog must run before the first doStep.
 */
package com.zenvatix.siodroid.exporters.siomonitor.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulBase;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulProductionClear;

public class cSiomonitorClear {

	private Context mContext;
	/**
	 * Title text last written by setPopupDialogText, kept so an unchanged title is not rewritten;
	 * null until the first step.
	 */
	private String lastMessage = null;

    gsGenericDataSource DS;

    private Dialog popupDialog;
    private View popupLayout; 

    private Context getContext(){
    	return this.mContext;
    }

	public cSiomonitorClear(Context context){
		mContext = context;
	}
	
	public void perform(){
		showPopupDialog();
		doStep(SyncSteps.ClearProduction, 0);
	}
	
	/**
	 * Sets the popup title for the step, then acts on it. The following step is reached only
	 * through the request's onFinished callback, not when this call returns.
	 */
	private void doStep(final SyncSteps performingStep, int count){
		setPopupDialogText(performingStep);

		switch (performingStep){

		case ClearProduction: {
			
			final cRestfulProductionClear task = new cRestfulProductionClear();
            task.setRequestCallback(new cRestfulBase.RequestCallback(){

				@Override
				public void onStep(String step) {
				}

				@Override
				public void onFinished(cRestfulBase.RequestResultStatus result, Object state) {
					if (result==cRestfulBase.RequestResultStatus.Succesful){
						//Realizar siguiente
						doStep(nextStep(performingStep), -1);
					}else
						showError(performingStep);
				}
            	
            });
            task.Run();
	        break;
        	}
		
		case Success: {
			showSuccess();
			break;
		}
		}
	}

	/**
	 * Both the ClearProduction case and the default map to Success, so ClearProduction is the only
	 * request step before the final message.
	 */
	private SyncSteps nextStep(SyncSteps currentStep){
		SyncSteps retVal = SyncSteps.Success;
		
		switch (currentStep){
		case ClearProduction:
			retVal = SyncSteps.Success;	
			break;
		default:
			retVal = SyncSteps.Success;	
		}
		
		return retVal;
	}

	private void showSuccess(){
		cancelPopupDialog();
		pMessage.ShowMessage(getContext(), cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("SIOMONITOR_CLEAR_SUCCESS"), pEnum.MensajeKind.Information);
	}
	
	private void showError(SyncSteps performingStep){
		cancelPopupDialog();

		String errorMessage = cCore.getMasterLanguageString("SIOMONITOR_CLEAR_ERROR");
		
		pMessage.ShowMessage(getContext(), cCore.getMasterLanguageString("Informacion_al_usuario"), errorMessage, pEnum.MensajeKind.Error);
	}

    private void showPopupDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.DialogForPopup);

        int resId = com.zenvatix.siodroid.exporters.R.layout.sync_message;
        // Throws ClassCastException if the context given to the constructor is not an Activity.
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();

        popupLayout = inflater.inflate(resId, null);

        TextView t = (TextView)popupLayout.findViewById(com.zenvatix.siodroid.exporters.R.id.textTitle);
        t.setText(cCore.getMasterLanguageString("SIOMONITOR_STARTING_SYNC"));
        t = (TextView)popupLayout.findViewById(com.zenvatix.siodroid.exporters.R.id.textTitle);
        t.setTextColor(Color.DKGRAY);

        // The inflated layout serves as the custom title, and the back key cannot dismiss the
        // dialog, so it stays open until cancelPopupDialog.
        builder.setCustomTitle(popupLayout)
                .setCancelable(false);

        popupDialog = builder.create();
        popupDialog.show();
    }
    
    /**
     * Only ClearProduction has a text; Success leaves msg empty, so the title is cleared just
     * before showSuccess dismisses the popup.
     */
    private void setPopupDialogText(SyncSteps steps){
        String msg = "";
        switch (steps){
        case ClearProduction:
            msg = cCore.getMasterLanguageString("SIOMONITOR_CLEAR_IN_PROGRESS");
        	break;
        }

        if (!pBasics.isEquals(lastMessage, msg)){
	        TextView t = (TextView)popupLayout.findViewById(com.zenvatix.siodroid.exporters.R.id.textTitle);
	        t.setText(msg);
        }
        
        lastMessage = msg;
    }

    private void cancelPopupDialog(){
        if (popupDialog!=null) popupDialog.dismiss();
    }
    
	private enum SyncSteps{
		ClearProduction,
		Success
	}


    
}
