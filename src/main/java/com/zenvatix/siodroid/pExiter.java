/*
 * Finishes as soon as it resumes. On destruction it resets static state in cMain and psCommon and,
 * unless started with ISSERVER true, ends the whole process.
 */
package com.zenvatix.siodroid;

import android.os.Bundle;

import com.zenvatix.siobase.common.psCommon;

public class pExiter extends cSiodroidActivity{

	boolean ISSERVER = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ISSERVER = getIntent().getBooleanExtra("ISSERVER", false);
	}

	@Override
    public void onResume() {
        super.onResume();
        finish();
	}

	
	/**
	 * 
	 * Destruimos la activity 
	 *  
	 * 
	 */
	public void onDestroy(){
		super.onDestroy();
        
		cMain.isFirstExecution = true;
        
        cMain.TICKETACTUAL = null;
        cMain.USUARIO = "";
		
		psCommon.mCaducarInformado = false; 
		
        // A missing ISSERVER extra reads as false, so the process exits.
        if (!ISSERVER) {
            System.runFinalization();
            System.exit(0);
        }
	}


}
