// Stand-in for android_libnfc_api.NfcDevice, the JNI NFC reader library of the Eco Nano terminal; no registry serves
// it. Written from compliant.ecoplus.nfcDeviceNano. No reader answers on the UART here: every poll fails (-1), so no
// card is ever read.
package android_libnfc_api;

public class NfcDevice {

    private String uartPort;

    public void SetUartPort(String port) {
        uartPort = port;
    }

    /** Polls for a card; 0 when one was read, anything else when not. */
    public int NfcGetUID(int timeout) {
        return -1;
    }

    public String[] GetNfcListUidResult() {
        return new String[0];
    }
}
