package com.zenvatix.siodroid.licensemgr;

import com.zenvatix.siodroid.cMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Utility para gestionar las licencias en lista negra
 */
public class cBlackListedLicenses {

    public enum LicenseStatus{
        BlackListed,//En la lista negra
        Correct//todo correcto, no está en la lista negra
    }

    /**
     * Obtiene el estado de la licencia, comprobando que no se encuentra en el archivo de licencias en lista negra
     * @param sLicense licencia
     * @return licencia está en la lista negra?
     */
    public static LicenseStatus getLicenseStatus(String sLicense) {

        InputStream licenses;
        try {
            // If the list asset cannot be opened, the license is reported as not blacklisted.
            licenses = cMain.context.getAssets().open("black_list_licenses.csv");
        } catch (IOException e) {
            //Error reading assets file, do not check this
            return LicenseStatus.Correct;
        }

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(licenses, "UTF-8"));

            String line;

            //Look for this license
            while ((line = reader.readLine()) != null){

                //remove white spaces
                line = line.trim();

                // This is a substring match on the trimmed line, so a line only has to contain the
                // license somewhere; other text on the same line does not prevent a match.
                if (line.contains(sLicense)){
                    try {
                        licenses.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return LicenseStatus.BlackListed;
                }

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Close the file
        try {
            licenses.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Read and encoding errors also end here, so a failed read counts as Correct.
        return LicenseStatus.Correct;
    }

}
