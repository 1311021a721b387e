/*
 * Runs the TCP listener on port 8080. While not interrupted, it waits for a non-empty
 * Common.SERVERIP by polling every 3 seconds, binds Common.serverSocket, and hands each accepted
 * connection to its own ClientThread. Accepted connections also drive periodic license checks,
 * which can stop Core through Core.SERVICEINTENT. Status text goes through Common.handler, and
 * Core closes the shared socket to end this thread.
 */
package com.zenvatix.siodroid.server;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.net.ServerSocket;
import java.net.Socket;

public class ServerThread implements Runnable {

	/**
	 * Static, so the counts persist across ServerThread instances in the process. NTIMES counts
	 * connections since the last check, and NTIMES2 counts 40-connection cycles since the last
	 * check with true.
	 */
	public static int NTIMES = 0;
    public static int NTIMES2 = 0;

    public void run() {


        try {
        	if (Common.SERVERIP != null) {
        		Common.handler.post(new Runnable() {
        			@Override
        			public void run() {
        				Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT")+ " - " + Common.SERVERIP, cCommon.getLanguageString("SERVICIOESPERASOLICITUDES"));
        				Common.ShowStatus("Listening on IP: " + Common.SERVERIP);
        			}
        		});
                // Each pass binds, serves until handling a connection throws, then closes the
                // socket and clears SERVERIP, so the next pass waits for a fresh address before
                // binding again.
                while (!Thread.interrupted()) {

                    // Repeats while pBasics.isNotNullAndEmpty returns false for SERVERIP, retrying
                    // every 3 seconds and posting the new address once it is accepted.
                    while (!pBasics.isNotNullAndEmpty(Common.SERVERIP)){
                        Common.SERVERIP = Common.getLocalIpAddress();
                        if(!pBasics.isNotNullAndEmpty(Common.SERVERIP)){
                            Thread.sleep(3000);
                        }else{
                            Common.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT")+ " - " + Common.SERVERIP, cCommon.getLanguageString("SERVICIOESPERASOLICITUDES"));
                                    Common.ShowStatus("Listening on IP: " + Common.SERVERIP);
                                }
                            });
                        }
                    }

                    Common.serverSocket = new ServerSocket(8080);
        			boolean alive = true;
        			while (alive) {
        				// accept() sits outside the inner try, so an exception from it, such as
        				// the one raised when Core closes the socket, goes to the outer catch and
        				// ends the thread.
        				Socket cl = Common.serverSocket.accept();
        				try {

                            // Periodically re-check the server license while accepting connections
                            NTIMES++;
                            // NTIMES2 starts at 0, so the first connection runs the check with
                            // true and resets both counters. After that, every 40th connection
                            // runs the check with false and increments NTIMES2. Once NTIMES2
                            // reaches 2000, the next connection runs the true check again:
                            // connection 1, then 80002.
                            if(NTIMES2 % 2000 == 0){
                                NTIMES2 = 0;
                                NTIMES = 0;
                                if(!cCommon.CheckExpireLicenseServer(true)){
                                    cMain.context.stopService(Core.SERVICEINTENT);
                                    // This return also skips the final status post at the end of
                                    // run().
                                    return;
                                }
                            }else if(NTIMES % 40 == 0){
                                NTIMES = 0;
                                NTIMES2 ++;
                                if(!cCommon.CheckExpireLicenseServer(false)){
                                    cMain.context.stopService(Core.SERVICEINTENT);
                                    return;
                                }
                            }


        					// Handle the client in its own thread
                            ClientThread st = new ClientThread(cl);
        					st.start();
        				} catch (Exception e) {
                            Crashlytics.logException(e);
        					Common.handler.post(new Runnable() {
        						@Override
        						public void run() {
        							Common.ShowStatus("Oops. Connection interrupted. Please reconnect your phones.");
        						}
        					});
        					e.printStackTrace();
        					alive = false;
        				}
        			}
                    Common.serverSocket.close();
                    Common.SERVERIP = null;
                }
        	} else {
				Common.handler.post(new Runnable() {
					@Override
					public void run() {
						Common.ShowStatus("Couldn't detect internet connection.");
					}
				});
			}
        } catch (Exception e) {
        	Common.handler.post(new Runnable() {
        		@Override
        		public void run() {
        			Common.ShowStatus("Error");
        		}
        	});
        	e.printStackTrace();
        }

		// Posted on every exit from run() except the license-stop returns.
		Common.handler.post(new Runnable() {
			@Override
			public void run() {
				Common.ShowStatus("QUITTING ...");
			}
		});
    }
}
