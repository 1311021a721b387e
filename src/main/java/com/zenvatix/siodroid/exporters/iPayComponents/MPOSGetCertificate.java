/*
 * Runs a certificate request through the inherited transaction flow and keeps the certificate and
 * fingerprint bytes it yields as files in the app's private storage. SaveFingerprints and
 * SaveCertificates write numbered files through writeFile. ReadFingerprints and ReadCertificate
 * rebuild the same numbered names and load the files back through readFile. File errors are logged
 * or printed and not rethrown, so a failed read shows up as a null result. The byte-array equals
 * compares two arrays by content.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.util.Log;

import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings({"UnnecessaryUnboxing", "unused"})
public class MPOSGetCertificate
        extends TransactionFlow
{
    public MPOSGetCertificate(MPOSRequest request)
    {
        super(request);
    }

    public MPOSGetCertificate()
    {
        super();
    }

    public boolean MakeTransaction()
    {
        boolean result;
        result = super.MakeTransaction();

        if (result)
        {
            // FifthStage runs only after the base flow returned true, and its result replaces the
            // base result.
            result = FifthStage();
        }


        return result;
    }

    // Writes each fingerprint into its numbered file: primary slots 1 to 4, then secondary slots 1
    // to 4. The PRIMARY_FINGERPRINT and SECONDARY_FINGERPRINT entries are handled last. When one
    // of them is non-empty it overwrites slot 1 of its group, so this order decides which value
    // wins when both forms appear in one response.
    public void SaveFingerprints(MPOSResponse response)
    {
        if (response.getResponse("FINGERPRINT11") != null)
        {
            writeFile(response.getResponse("FINGERPRINT11"), "PrimaryFingerprint1.dat");
        }

        if (response.getResponse("FINGERPRINT12") != null)
        {
            writeFile(response.getResponse("FINGERPRINT12"), "PrimaryFingerprint2.dat");
        }

        if (response.getResponse("FINGERPRINT13") != null)
        {
            writeFile(response.getResponse("FINGERPRINT13"), "PrimaryFingerprint3.dat");
        }

        if (response.getResponse("FINGERPRINT14") != null)
        {
            writeFile(response.getResponse("FINGERPRINT14"), "PrimaryFingerprint4.dat");
        }

        if (response.getResponse("FINGERPRINT21") != null)
        {
            writeFile(response.getResponse("FINGERPRINT21"), "SecondaryFingerprint1.dat");
        }

        if (response.getResponse("FINGERPRINT22") != null)
        {
            writeFile(response.getResponse("FINGERPRINT22"), "SecondaryFingerprint2.dat");
        }

        if (response.getResponse("FINGERPRINT23") != null)
        {
            writeFile(response.getResponse("FINGERPRINT23"), "SecondaryFingerprint3.dat");
        }

        if (response.getResponse("FINGERPRINT24") != null)
        {
            writeFile(response.getResponse("FINGERPRINT24"), "SecondaryFingerprint4.dat");
        }

        if (response.getResponse("PRIMARY_FINGERPRINT") != null && response.getResponse("PRIMARY_FINGERPRINT").length > 0)
        {
            writeFile(response.getResponse("PRIMARY_FINGERPRINT"), "PrimaryFingerprint1.dat");
        }

        if (response.getResponse("SECONDARY_FINGERPRINT") != null && response.getResponse("SECONDARY_FINGERPRINT").length > 0)
        {
            writeFile(response.getResponse("SECONDARY_FINGERPRINT"), "SecondaryFingerprint1.dat");
        }
    }

    // Builds the file name by putting i in place of the single 1 in the template. For example,
    // primary with i = 3 reads PrimaryFingerprint3.dat, and i = 12 reads PrimaryFingerprint12.dat.
    // Returns null when the file can't be read.
    public byte[] ReadFingerprints(boolean primary, int i)
    {
        byte[] result = null;
        String filename;
        if (primary)
        {
            filename = "PrimaryFingerprint1.dat";
        }
        else
        {
            filename = "SecondaryFingerprint1.dat";
        }
        try
        {
            filename = filename.replace("1", java.lang.String.valueOf(i));
            result = readFile(filename);
        }
        catch (Exception e)
        {
            Log.e("Error:", " Error reading fingerprints.");
        }
        return result;
    }

    // Uses the same naming scheme as ReadFingerprints, so secondary with i = 2 reads
    // secondary2.crt. Returns null when the file is missing or can't be read.
    public byte[] ReadCertificate(boolean primary, int i)
    {
        byte[] result = null;
        String filename;
        if (primary)
        {
            filename = "primary1.crt";
        }
        else
        {
            filename = "secondary1.crt";
        }
        try
        {
            filename = filename.replace("1", java.lang.String.valueOf(i));
            result = readFile(filename);
        }
        catch (Exception e)
        {
            Log.e("Error:", " Error reading certificate.");
        }
        return result;
    }

    // Writes to primary<i>.crt or secondary<i>.crt, so ReadCertificate called with the same flag
    // and i reads the data back. An existing file with that name is replaced.
    public void SaveCertificates(boolean primary, byte[] certificate, int i)
    {
        //  Recibe la indicación de si el certificado es primario o secundario,
        //  y el byte array que contiene el certificado.
        String filename;
        try
        {
            if (primary)
            {
                filename = "primary1.crt";
                filename = filename.replace("1", java.lang.String.valueOf(i));
                writeFile(certificate, filename);
            }
            else
            {
                filename = "secondary1.crt";
                filename = filename.replace("1", java.lang.String.valueOf(i));
                writeFile(certificate, filename);
            }
        }
        catch (Exception e)
        {
            Log.e("Error:", "Error saving certificates.");
        }
    }

    // Overloads equals for two byte arrays and doesn't override Object.equals. The same reference,
    // including two nulls, gives true and a single null gives false. Otherwise the lengths must
    // match and then every byte must match.
    public boolean equals(byte[] b1, byte[] b2)
    {
        if (b1 == b2) return true;
        if (b1 == null || b2 == null) return false;
        if (b1.length != b2.length) return false;

        for (int i = 0; i < b1.length; i++)
            if (b1[i] != b2[i]) return false;

        return true;
    }

    // MODE_PRIVATE creates the file or replaces its contents. The finally block closes the stream
    // even when write throws. I/O errors are printed and swallowed, so the caller gets no failure
    // signal.
    public void writeFile(byte[] data, String filename)
    {
        try
        {
            FileOutputStream fos = cCore.context.getApplicationContext().openFileOutput(filename, android.content.Context.MODE_PRIVATE);
            try
            {
                fos.write(data);
            }
            finally
            {
                fos.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // Sizes the buffer from available() and fills it with one read call. Any exception, including
    // a missing file, is printed and leaves the result null, so callers see null rather than an
    // exception.
    public static byte[] readFile(String filename) throws IOException
    {
        byte[] buffer = null;
        try
        {
            FileInputStream fis = cCore.context.getApplicationContext().openFileInput(filename);
            try
            {
                int size = fis.available();
                buffer = new byte[size];
                fis.read(buffer);
            }
            finally
            {
                fis.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return buffer;
    }

    // Returns unnumbered names, unlike the numbered files used by SaveCertificates and
    // ReadCertificate.
    public String GetCertificateName(boolean primary)
    {
        if (primary)
        {
            return "primary.crt";
        }

        else
        {
            return "secondary.crt";
        }
    }
}
