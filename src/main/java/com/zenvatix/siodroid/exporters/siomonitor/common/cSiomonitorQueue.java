/*
 * Retrieves the list of emitters from the monitor server and hands it to a callback supplied by
 * the caller. perform runs a cRestfulEmitterList request, and its onFinished handler converts the
 * request status into a boolean with an emitter array.
 */
package com.zenvatix.siodroid.exporters.siomonitor.common;

import android.content.Context;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulBase;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulEmitterList;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cEmitter;

public class cSiomonitorQueue {

	public interface iSiomonitorQueueCallback{
		void Finalized(boolean status, cEmitter[] emitters);
	}

	private Context mContext;
	private iSiomonitorQueueCallback callback = null;

    gsGenericDataSource DS;

    private Context getContext(){
    	return this.mContext;
    }

	public cSiomonitorQueue(Context context, iSiomonitorQueueCallback finalizationCallback){
		mContext = context;
		callback = finalizationCallback;
	}
	
	public void perform(){
		doStep();
	}
	
	private void doStep(){
			
		final cRestfulEmitterList task = new cRestfulEmitterList();
        task.setRequestCallback(new cRestfulBase.RequestCallback(){

			@Override
			public void onStep(String step) {
			}

			@Override
			public void onFinished(cRestfulBase.RequestResultStatus result, Object state) {
				// Success casts the state to cEmitter[], so a non-null value of any other type
				// throws ClassCastException. Failure reports false with a null array, and a null
				// callback ignores both outcomes.
				if (result==cRestfulBase.RequestResultStatus.Succesful){
					if (callback!=null)
						callback.Finalized(true, (cEmitter[]) state);
				}else
					if (callback!=null)
						callback.Finalized(false, null);
			}
        	
        });
        
        task.Run();
	}

	
}
