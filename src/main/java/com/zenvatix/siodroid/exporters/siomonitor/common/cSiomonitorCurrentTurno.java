/*
 * Fetches the current turn for the emitter code and department held in configuration and passes it
 * to a callback supplied by the caller. perform builds a cRestfulEmitterCurrent request, and its
 * onFinished handler turns the request status into a boolean plus a cTurnoData.
 */
package com.zenvatix.siodroid.exporters.siomonitor.common;

import android.content.Context;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulBase;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulEmitterCurrent;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cTurnoData;

public class cSiomonitorCurrentTurno {

	public interface iSiomonitorCurrentTurnoCallback{
		void Finalized(boolean status, cTurnoData returnvalue);
	}

	private Context mContext;
	private iSiomonitorCurrentTurnoCallback callback = null;

    gsGenericDataSource DS;

    private Context getContext(){
    	return this.mContext;
    }

	public cSiomonitorCurrentTurno(Context context, iSiomonitorCurrentTurnoCallback finalizationCallback){
		mContext = context;
		callback = finalizationCallback;
	}
	
	public void perform(){
		doStep();
	}
	
	private void doStep(){
			
		final cRestfulEmitterCurrent task = new cRestfulEmitterCurrent(cSiomonitorCommon.getEmitterCode(), cSiomonitorCommon.getEmitterDepartment());
        task.setRequestCallback(new cRestfulBase.RequestCallback(){

			@Override
			public void onStep(String step) {
			}

			@Override
			public void onFinished(cRestfulBase.RequestResultStatus result, Object state) {
				// On success the request state is cast to cTurnoData, which throws
				// ClassCastException for a non-null value of another type. Any other status
				// reports false with null, and a null callback discards the result.
				if (result==cRestfulBase.RequestResultStatus.Succesful){
					if (callback!=null)
						callback.Finalized(true, (cTurnoData) state);
				}else
					if (callback!=null)
						callback.Finalized(false, null);
			}
        	
        });
        
        task.Run();
	}

	
}
