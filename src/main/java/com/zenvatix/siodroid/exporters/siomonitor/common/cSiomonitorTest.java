/*
 * Checks that a monitor server answers by requesting its version and then its build, then shows
 * one localized message with the result. The build request starts only from the version request's
 * success callback, and a failure at either stage shows the not-found error instead.
 */
package com.zenvatix.siodroid.exporters.siomonitor.common;

import android.content.Context;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulBase;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulGetBuild;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulGetVersion;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cVersion;

public class cSiomonitorTest {

	/**
	 * Mutable holder shared by both callbacks, since anonymous classes can only capture final
	 * locals; it carries the version into the build callback.
	 */
	static class cVersionBuild{
		String version;
		String build;
	}
	
	public static void doTest(final Context context){
		
		// Passes a null server to the request classes.
		doTest(context, null);
	}
	
	public static void doTest(final Context context, final String server){
		final cVersionBuild vBuild = new cVersionBuild();
		
		final cRestfulGetVersion task = new cRestfulGetVersion(server);
        task.setRequestCallback(new cRestfulBase.RequestCallback(){

			@Override
			public void onStep(String step) {
			}

			@Override
			public void onFinished(cRestfulBase.RequestResultStatus result, Object state) {
				if (result==cRestfulBase.RequestResultStatus.Succesful){
					vBuild.version = ((cVersion)state).Data;

					final cRestfulGetBuild task2 = new cRestfulGetBuild(server);
			        task2.setRequestCallback(new cRestfulBase.RequestCallback(){

						@Override
						public void onStep(String step) {
						}

						@Override
						public void onFinished(cRestfulBase.RequestResultStatus result, Object state) {
							if (result==cRestfulBase.RequestResultStatus.Succesful){
								vBuild.build = ((cVersion)state).Data;
								// For version V and build B, the text is the found string, a
								// newline, then the Version string, V and B, separated by spaces.
								pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("SIOMONITOR_FOUND")+"\n" + cCore.getMasterLanguageString("Version")+" "+ vBuild.version+" "+vBuild.build, pEnum.MensajeKind.Information);
							}else 
								pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("SIOMONITOR_NOT_FOUND"), pEnum.MensajeKind.Error);
						}
					});
					
					task2.Run();
				}else 
					pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("SIOMONITOR_NOT_FOUND"), pEnum.MensajeKind.Error);
			}
        	
        });
        
        task.Run();
	}
	
	
	
	
}
