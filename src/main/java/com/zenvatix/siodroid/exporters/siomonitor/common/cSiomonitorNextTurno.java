/*
 * Requests the next turn for the configured emitter code and department and reports the outcome to
 * a callback supplied by the caller. perform starts a cRestfulEmitterNext request whose onFinished
 * handler forwards the status as a boolean.
 */
package com.zenvatix.siodroid.exporters.siomonitor.common;

import android.content.Context;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulBase;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulEmitterNext;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cTurnoData;

public class cSiomonitorNextTurno {

	public interface iSiomonitorNextTurnoCallback{
		/**
		 * returnvalue is a cTurnoData on success; on failure it is whatever state the request
		 * reported, passed on unchanged.
		 */
		void Finalized(boolean status, Object returnvalue);
	}

	private Context mContext;
	private iSiomonitorNextTurnoCallback callback = null;

    gsGenericDataSource DS;

    private Context getContext(){
    	return this.mContext;
    }

	public cSiomonitorNextTurno(Context context, iSiomonitorNextTurnoCallback finalizationCallback){
		mContext = context;
		callback = finalizationCallback;
	}
	
	public void perform(){
		doStep();
	}
	
	private void doStep(){
			
		final cRestfulEmitterNext task = new cRestfulEmitterNext(cSiomonitorCommon.getEmitterCode(), cSiomonitorCommon.getEmitterDepartment());
        task.setRequestCallback(new cRestfulBase.RequestCallback(){

			@Override
			public void onStep(String step) {
			}

			@Override
			public void onFinished(cRestfulBase.RequestResultStatus result, Object state) {
				// With a null callback the outcome is dropped; the cast to cTurnoData applies only
				// in the success branch.
				if (result==cRestfulBase.RequestResultStatus.Succesful){
					if (callback!=null)
						callback.Finalized(true, (cTurnoData) state);
				}else
					if (callback!=null)
						callback.Finalized(false, state);
			}
        	
        });
        
        task.Run();
	}

	
}
