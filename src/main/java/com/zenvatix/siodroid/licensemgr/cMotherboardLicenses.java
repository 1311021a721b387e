package com.zenvatix.siodroid.licensemgr;

import com.zenvatix.compliant.api.motherboardDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siodroid.cMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Utility para comprobar las placas base en las listas de números de serie aprobados
 */
public class cMotherboardLicenses {

    public enum MotherboardStatus{
        NotListed,//No está en la lista
        Correct,//todo correcto, está en la lista
        CorrectDEMO//todo correcto, está en la lista de demo
    }

    //Cached result of the last check against the (non demo) serials list
    private static MotherboardStatus LAST_MOTHERBOARD_STATUS =  null;

    /**
     * Obtiene el estado de la motherboard
     * @return estado de la motherboard
     */
    public static MotherboardStatus getMotherboardStatus() {
        String sLicense = motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        return getMotherboardStatus(sLicense);
    }

    /**
     * Obtiene el estado de la licencia, comprobando si se encuentra en el archivo de licencias aprobadas
     * @param sLicense licencia
     * @return estado de la licencia en las listas de demo y aprobadas
     */
    public static MotherboardStatus getMotherboardStatus(String sLicense) {

        // Only the result from the non-demo list is cached. It is kept for the life of the
        // process, so later calls return it even for a different sLicense.
        if (LAST_MOTHERBOARD_STATUS != null){
            return LAST_MOTHERBOARD_STATUS;
        }

        //if the device is CHDROID
        String filename = "";
        String demoFilename = "";
        // If neither device check matches, both file names stay empty. If both match, the ECONANO
        // names win because that check runs second.
        if (pBasics.isCHDROID()) {
            filename = "CL-680-serials.csv";
            demoFilename = "CL-680-demoserials.csv";
        }

        //if the device is ECONANO
        if (pBasics.isECONANO()) {
            filename = "ECONANO-serials.csv";
            demoFilename = "ECONANO-demoserials.csv";
        }

        InputStream serials;

        //Check the demo licenses
        try {
            // The demo list is checked first, so a serial found in both lists is reported as
            // CorrectDEMO. A missing demo file returns NotListed without the main list being read.
            serials = cMain.context.getAssets().open(demoFilename);
        } catch (IOException e) {
            //Error reading assets file, this serial number is not correct
            return MotherboardStatus.NotListed;
        }

        // CorrectDEMO is never cached, so demo devices read the asset again on every call.
        if (getMotherboardStatus(sLicense,serials) == MotherboardStatus.Correct){
            return MotherboardStatus.CorrectDEMO;
        }


        try {
            serials = cMain.context.getAssets().open(filename);
        } catch (IOException e) {
            //Error reading assets file, this serial number is not correct
            return MotherboardStatus.NotListed;
        }

        LAST_MOTHERBOARD_STATUS = getMotherboardStatus(sLicense,serials);

        return LAST_MOTHERBOARD_STATUS;
    }

    /**
     * Scans the stream line by line for a substring match and closes it before returning. Read
     * errors give NotListed.
     */
    private static MotherboardStatus getMotherboardStatus(String sLicense, InputStream is){

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String line;

            //Look for this license
            while ((line = reader.readLine()) != null){

                //remove white spaces
                line = line.trim();

                if (line.contains(sLicense)){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return MotherboardStatus.Correct;
                }

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return MotherboardStatus.NotListed;
    }
}
