/*
 * Routes FTDI serial-port traffic for a T-series device through one FTDIPort object per port. The
 * three ports, FTDI_1, FTDI_2 and FTDI_INTERNAL, are created once at construction and stored under
 * their byte values. Device events (received data, attach, detach) arrive with a
 * PowaMsgHeader.DeviceType. API calls arrive with a PowaFTDIPort. Both kinds look up the same map
 * by numeric value and call that port's method. A lookup finds a port only when the DeviceType
 * value equals the PowaFTDIPort value used as the key.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSBFTDI;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.HashMap;

public class TSeriesFTDI implements PowaUSBFTDI {
    static final String TAG = "TSeriesFTDI";
    private final PowaDriverConn connection;
    private final Context context;
    /**
     * Keyed by PowaFTDIPort.getValue(). It is filled only in setupFTDIMap, so the shown code ever
     * puts just these three keys in it.
     */
    private HashMap<Byte, FTDIPort> ftdiPortMap = new HashMap<Byte, FTDIPort>();

    public TSeriesFTDI(PowaDriverConn conn, Context ct) {
        connection = conn;
        context = ct;

        // Must run after connection is assigned, because every FTDIPort is built with that
        // connection.
        setupFTDIMap();
    }

    void setupFTDIMap() {
        ftdiPortMap.put(PowaPOSEnums.PowaFTDIPort.FTDI_1.getValue(), new FTDIPort(connection, PowaPOSEnums.PowaFTDIPort.FTDI_1));
        ftdiPortMap.put(PowaPOSEnums.PowaFTDIPort.FTDI_2.getValue(), new FTDIPort(connection, PowaPOSEnums.PowaFTDIPort.FTDI_2));
        ftdiPortMap.put(PowaPOSEnums.PowaFTDIPort.FTDI_INTERNAL.getValue(), new FTDIPort(connection, PowaPOSEnums.PowaFTDIPort.FTDI_INTERNAL));
    }

    public void dispose() {

    }

    public void onReceived(PowaMsgHeader.DeviceType deviceType, byte[] data)
    {

        // The device type must be one of the three keys. Any other value makes get return null and
        // this call throw NullPointerException, so callers can test it with isFTDI first.
        ftdiPortMap.get(deviceType.getValue()).onReceive(data);
    }

    public void onFTDIAttached(PowaMsgHeader.DeviceType deviceType)
    {
        ftdiPortMap.get(deviceType.getValue()).onPortAttached();
    }

    public void onFTDIDetached(PowaMsgHeader.DeviceType deviceType)
    {
        FTDIPort port = ftdiPortMap.get(deviceType.getValue());

        // A detach for a port that does not report itself connected is ignored, so the callback
        // manager hears of a detach only for a connected port.
        if (port.isConnected()) {
            port.onPortDetached();
            // The DeviceType value is turned back into a PowaFTDIPort so the public callback gets
            // the API-side enum.
            PowaPOSCallbackIntMgr.getInstance().onFTDIDeviceDetached(PowaPOSEnums.PowaFTDIPort.valueOf(deviceType.getValue()));
        }
    }

    /**
     * Returns true for exactly the three device types that have an entry in ftdiPortMap.
     */
    public boolean isFTDI(PowaMsgHeader.DeviceType deviceType) {

        return deviceType.equals(PowaMsgHeader.DeviceType.FTDI_INTERNAL) ||
                deviceType.equals(PowaMsgHeader.DeviceType.FTDI_1) ||
                deviceType.equals(PowaMsgHeader.DeviceType.FTDI_2);
    }


    @Override
    public void openFTDIPort(PowaPOSEnums.PowaFTDIPort ftdiPort) {
        // This and each API method below only forward to the FTDIPort chosen by the given port's
        // value, and return nothing to the caller.
        ftdiPortMap.get(ftdiPort.getValue()).openFTDIPort();
    }

    @Override
    public void closeFTDIPort(PowaPOSEnums.PowaFTDIPort ftdiPort) {
        ftdiPortMap.get(ftdiPort.getValue()).closeFTDIPort();
    }

    @Override
    public void setFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort ftdiPort, PowaPOSEnums.PowaFTDIBaud baud, PowaPOSEnums.PowaFTDIParity parity, PowaPOSEnums.PowaFTDIStopBits stopBits, PowaPOSEnums.PowaFTDIDataBits dataBits) {
        ftdiPortMap.get(ftdiPort.getValue()).setFTDIPortConfiguration(baud,parity,stopBits,dataBits);
    }

    @Override
    public void requestFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort ftdiPort) {
        ftdiPortMap.get(ftdiPort.getValue()).getFTDIPortConfiguration();
    }

    @Override
    public void setFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort ftdiPort, boolean DTRIsHigh, boolean RTSIsHigh, boolean setUSBXChipsDTR, boolean setUSBXChipsRTS) {
        ftdiPortMap.get(ftdiPort.getValue()).setFTDIPortCLS(DTRIsHigh,RTSIsHigh,setUSBXChipsDTR,setUSBXChipsRTS);
    }

    @Override
    public void requestFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort ftdiPort) {
        ftdiPortMap.get(ftdiPort.getValue()).getFTDIPortCLS();
    }

    @Override
    public void writeFTDIData(PowaPOSEnums.PowaFTDIPort ftdiPort, byte[] data) {
        ftdiPortMap.get(ftdiPort.getValue()).writeFTDIPort(data);
    }
}
