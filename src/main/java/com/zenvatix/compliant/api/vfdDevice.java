/*
 * Wraps several customer display implementations behind one object, chosen by an
 * InternalDeviceEnum value. A constructor picks the implementation and stores it as an untyped
 * reference. Each instance method then switches on the stored enum again, casts that reference to
 * the matching concrete type and forwards the call. Every forwarding method returns false, or does
 * nothing, when no implementation was created or the device has no case in its switch, so a false
 * result can mean either failure or unsupported. Static helpers answer size and closeability
 * questions from the enum alone, with no instance needed.
 */
package com.zenvatix.compliant.api;

import android.content.Context;

import com.zenvatix.compliant.citaq.vfdDeviceMini;
import com.zenvatix.compliant.ecoplus.vfdDeviceNano;
import com.zenvatix.siobase.common.pCompliant;

import java.text.DecimalFormat;

// Forwards customer display calls to the implementation of the selected internal device.
public class vfdDevice {

    /**
     * Chooses the switch branch in every method and must match the concrete type held in
     * internalReference, or the casts below throw ClassCastException.
     */
    private pCompliant.InternalDeviceEnum iDevice;
    /**
     * Held as Object because the implementations are used through no shared type here. It is null
     * for an enum value with no constructor case, and for the device that needs a Context when the
     * single-argument constructor was used.
     */
    private Object internalReference;

    /**
     * Carries the open result to the caller. For most devices open calls it directly before
     * returning; for the device built from a context it is relayed from that implementation's own
     * callback.
     */
    public interface IOpenedCallback {
        void completed(boolean success);
    }

    /**
     * Builds the implementation for dev without connection details. The one device that needs a
     * Context and connection string stays null here, so on that device every later call returns
     * false or does nothing.
     */
    public vfdDevice(pCompliant.InternalDeviceEnum dev){
        this.iDevice = dev;

        // An enum value with no case here leaves internalReference null, which every instance
        // method then treats as unsupported.
        switch (iDevice){
            case CHDROID:
                this.internalReference = new com.zenvatix.compliant.chdroid.vfdDevice();
                break;
            case Casio_VX200:
                this.internalReference = new com.zenvatix.compliant.vx200.vfdDevice();
                break;
            case Casio_VX7000:
                this.internalReference = new com.zenvatix.compliant.vx7000.vfdDevice();
                break;
            case SunmiT1Mini:
                this.internalReference = new vfdDeviceMini();
                break;
            case Calsato_Econano:
                this.internalReference = new vfdDeviceNano();
                break;
            case INGENICO_AXIUM_D7:
                this.internalReference = new com.zenvatix.compliant.ingenico.vfdDevice();
                break;
            case SunmiT1:
                // Needs a context and connection string, see the other constructor
                this.internalReference = null;
                break;
        }

    }
    /**
     * Makes the same choice as the other constructor, except that the context-dependent device
     * gets an implementation built from context and connString; every other device ignores both
     * arguments.
     */
    public vfdDevice(pCompliant.InternalDeviceEnum dev, String connString, Context context){

        this.iDevice = dev;

        switch (iDevice){
            case CHDROID:
                this.internalReference = new com.zenvatix.compliant.chdroid.vfdDevice();
                break;
            case Casio_VX200:
                this.internalReference = new com.zenvatix.compliant.vx200.vfdDevice();
                break;
            case Casio_VX7000:
                this.internalReference = new com.zenvatix.compliant.vx7000.vfdDevice();
                break;
            case SunmiT1Mini:
                this.internalReference = new vfdDeviceMini();
                break;
            case Calsato_Econano:
                this.internalReference = new vfdDeviceNano();
                break;
            case INGENICO_AXIUM_D7:
                this.internalReference = new com.zenvatix.compliant.ingenico.vfdDevice();
                break;
            case SunmiT1:
                this.internalReference = new com.zenvatix.compliant.citaq.vfdDevice(context,connString);
                break;
        }

    }

    /**
     * Opens the chosen implementation and reports its result through callback when callback is not
     * null. For the first three cases the method returns true once an implementation exists, so
     * the real open result is visible only through the callback. For example, if the wrapped
     * open() gives false, those cases return true but call completed(false). The later cases
     * return the wrapped result itself.
     */
    public boolean open(final IOpenedCallback callback) {

        switch (iDevice){
            case CHDROID:
                if (internalReference!=null){
                    boolean ret = ((com.zenvatix.compliant.chdroid.vfdDevice)internalReference).open();
                    if (callback!=null) {
                        callback.completed(ret);
                    }
                    return true;
                } else {
                    return false;
                }

            case Casio_VX200:
                if (internalReference!=null){
                    boolean ret = ((com.zenvatix.compliant.vx200.vfdDevice)internalReference).open();
                    if (callback!=null) {
                        callback.completed(ret);
                    }
                    return true;
                } else {
                    return false;
                }

            case Casio_VX7000:
                if (internalReference!=null){
                    boolean ret = ((com.zenvatix.compliant.vx7000.vfdDevice)internalReference).open();
                    if (callback!=null) {
                        callback.completed(ret);
                    }
                    return true;
                } else {
                    return false;
                }

            // From here on the value returned matches the value passed to the callback.
            case SunmiT1Mini:
                if (internalReference!=null){
                    boolean ret = ((vfdDeviceMini)internalReference).open();
                    if (callback!=null) {
                        callback.completed(ret);
                    }
                    return ret;
                } else {
                    return false;
                }
            case Calsato_Econano:
                if (internalReference!=null){
                    boolean ret = ((vfdDeviceNano)internalReference).open();
                    if (callback!=null) {
                        callback.completed(ret);
                    }
                    return ret;
                } else {
                    return false;
                }

            // This implementation takes its own callback, so the caller's callback is invoked only
            // from inside that wrapper, and the boolean returned is the one the wrapped open call
            // gives back.
            case SunmiT1:
                if (internalReference!=null) {
                    return ((com.zenvatix.compliant.citaq.vfdDevice) internalReference).open(new com.zenvatix.compliant.citaq.vfdDevice.IOpenedCallback() {
                        @Override
                        public void completed(boolean success) {
                            if (callback!=null) {
                                callback.completed(success);
                            }
                        }
                    });
                } else {
                    return false;
                }
            case INGENICO_AXIUM_D7:
                if (internalReference!=null){
                    boolean ret = ((com.zenvatix.compliant.ingenico.vfdDevice)internalReference).open();
                    if (callback!=null) {
                        callback.completed(ret);
                    }
                    return ret;
                } else {
                    return false;
                }
        }
        // Reached for an enum value with no case above, such as any value the constructor did not
        // handle.
        return false;
    }

    /**
     * Forwards close to the implementation and returns its result, or false when none was created.
     * isCloseable reports false for two devices that this method still forwards to, so callers
     * that consult it decide for themselves whether to call this.
     */
    public boolean close() {
        switch (iDevice){
            case CHDROID:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.chdroid.vfdDevice)internalReference).close();
                } else {
                    return false;
                }
            case Casio_VX200:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.vx200.vfdDevice)internalReference).close();
                } else {
                    return false;
                }
            case Casio_VX7000:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.vx7000.vfdDevice)internalReference).close();
                } else {
                    return false;
                }
            case SunmiT1Mini:
                if (internalReference!=null){
                    return ((vfdDeviceMini)internalReference).close();
                } else {
                    return false;
                }
            case Calsato_Econano:
                if (internalReference!=null){
                    return ((vfdDeviceNano)internalReference).close();
                } else {
                    return false;
                }
            case SunmiT1:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.citaq.vfdDevice)internalReference).close();
                } else {
                    return false;
                }
            case INGENICO_AXIUM_D7:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.ingenico.vfdDevice)internalReference).close();
                } else {
                    return false;
                }
        }

        return false;

    }

    /**
     * Sends a raw byte command to three devices only. The devices that take a separate parameter
     * array, or the string forms below, get false here.
     */
    public boolean sendCommand(byte[] command) {
        switch (iDevice){
            case CHDROID:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.chdroid.vfdDevice)internalReference).sendCommand(command);
                } else {
                    return false;
                }
            case SunmiT1Mini:
                if (internalReference!=null){
                    return ((vfdDeviceMini)internalReference).sendCommand(command);
                } else {
                    return false;
                }
            case SunmiT1:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.citaq.vfdDevice)internalReference).sendCommand(command);
                } else {
                    return false;
                }
        }
        // Every device without a case above, including ones that have an implementation, returns
        // false.
        return false;
    }

    /**
     * Sends command bytes together with parameter bytes to three devices. The first case breaks
     * out of the switch and so falls through to return false, like any unlisted device.
     */
    public boolean sendCommand(byte[] command, byte[] parameters) {
        switch (iDevice){
            case CHDROID:
                break;
            case Casio_VX200:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.vx200.vfdDevice)internalReference).sendCommand(command,parameters);
                } else {
                    return false;
                }
            case Casio_VX7000:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.vx7000.vfdDevice)internalReference).sendCommand(command,parameters);
                } else {
                    return false;
                }
            case SunmiT1Mini:
                if (internalReference!=null){
                    return ((vfdDeviceMini)internalReference).sendCommand(command,parameters);
                } else {
                    return false;
                }
        }

        // Reached by the first case and by every device not listed.
        return false;
    }

    /**
     * The string command forms are forwarded only for Calsato_Econano and INGENICO_AXIUM_D7.
     * Everything else returns false.
     */
    public boolean sendCommand(String command, String parameters) {
        switch (iDevice){
            case Calsato_Econano:
                if (internalReference!=null){
                    return ((vfdDeviceNano)internalReference).sendCommand(command,parameters);
                } else {
                    return false;
                }
            case INGENICO_AXIUM_D7:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.ingenico.vfdDevice)internalReference).sendCommand(command,parameters);
                } else {
                    return false;
                }
        }
        // Also reached when the stored device is any of those not named in the comment above.
        return false;

    }

    /**
     * Uses the same two devices as the two-string form, passing all three parameters on unchanged;
     * every other device returns false.
     */
    public boolean sendCommand(String command, String parm1, String parm2, String parm3) {
        switch (iDevice){
            case Calsato_Econano:
                if (internalReference!=null){
                    return ((vfdDeviceNano)internalReference).sendCommand(command,parm1,parm2,parm3);
                } else {
                    return false;
                }
            case INGENICO_AXIUM_D7:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.ingenico.vfdDevice)internalReference).sendCommand(command,parm1,parm2,parm3);
                } else {
                    return false;
                }
        }
        return false;
    }

    /**
     * Clears the text display. Every device the constructors can build has a case here, so false
     * means either that the implementation reported failure or that none was created.
     */
    public boolean sendClear() {
        switch (iDevice){
            case CHDROID:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.chdroid.vfdDevice)internalReference).sendClear();
                } else {
                    return false;
                }
            case Casio_VX200:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.vx200.vfdDevice)internalReference).sendClear();
                } else {
                    return false;
                }
            case Casio_VX7000:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.vx7000.vfdDevice)internalReference).sendClear();
                } else {
                    return false;
                }
            case SunmiT1Mini:
                if (internalReference!=null){
                    return ((vfdDeviceMini)internalReference).sendClear();
                } else {
                    return false;
                }
            case Calsato_Econano:
                if (internalReference!=null){
                    return ((vfdDeviceNano)internalReference).sendClear();
                } else {
                    return false;
                }
            case SunmiT1:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.citaq.vfdDevice)internalReference).sendClear();
                } else {
                    return false;
                }
            case INGENICO_AXIUM_D7:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.ingenico.vfdDevice)internalReference).sendClear();
                } else {
                    return false;
                }
        }
        return false;
    }

    /**
     * Passes col and row on unchanged, with no range or base checked here, so the implementation
     * decides what values it accepts. The context-built device and the last device in the
     * constructor list have no case and return false.
     */
    public boolean sendSetPosition(int col, int row) {
        switch (iDevice){
            case CHDROID:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.chdroid.vfdDevice)internalReference).sendSetPosition(col,row);
                } else {
                    return false;
                }
            case Casio_VX200:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.vx200.vfdDevice)internalReference).sendSetPosition(col,row);
                } else {
                    return false;
                }
            case Casio_VX7000:
                if (internalReference!=null){
                    return ((com.zenvatix.compliant.vx7000.vfdDevice)internalReference).sendSetPosition(col,row);
                } else {
                    return false;
                }
            case SunmiT1Mini:
                if (internalReference!=null){
                    return ((vfdDeviceMini)internalReference).sendSetPosition(col,row);
                } else {
                    return false;
                }
            case Calsato_Econano:
                if (internalReference!=null){
                    return ((vfdDeviceNano)internalReference).sendSetPosition(col,row);
                } else {
                    return false;
                }
        }
        return false;
    }

    /**
     * Reads each implementation's static getCols, so no instance or open connection is needed
     * before a layout is sized.
     */
    public static int getCols(pCompliant.InternalDeviceEnum c, int defaultCols) {
        switch (c){
            case CHDROID:
                return com.zenvatix.compliant.chdroid.vfdDevice.getCols();
            case Casio_VX200:
                return com.zenvatix.compliant.vx200.vfdDevice.getCols();
            case Casio_VX7000:
                return com.zenvatix.compliant.vx7000.vfdDevice.getCols();
            case SunmiT1Mini:
                return vfdDeviceMini.getCols();
            case Calsato_Econano:
                return vfdDeviceNano.getCols();
            case SunmiT1:
                return com.zenvatix.compliant.citaq.vfdDevice.getCols();
            case INGENICO_AXIUM_D7:
                return com.zenvatix.compliant.ingenico.vfdDevice.getCols();
        }
        // Used only for an enum value with no case above; for example, an unlisted device reports
        // 20 columns.
        return 20;
    }

    /**
     * Works like getCols, reading each implementation's static getRows.
     */
    public static int getRows(pCompliant.InternalDeviceEnum c, int defaultRows) {
        switch(c){
            case CHDROID:
                return com.zenvatix.compliant.chdroid.vfdDevice.getRows();
            case Casio_VX200:
                return com.zenvatix.compliant.vx200.vfdDevice.getRows();
            case Casio_VX7000:
                return com.zenvatix.compliant.vx7000.vfdDevice.getRows();
            case SunmiT1Mini:
                return vfdDeviceMini.getRows();
            case Calsato_Econano:
                return vfdDeviceNano.getRows();
            case SunmiT1:
                return com.zenvatix.compliant.citaq.vfdDevice.getRows();
            case INGENICO_AXIUM_D7:
                return com.zenvatix.compliant.ingenico.vfdDevice.getRows();
        }
        // Any enum value without a case above reports 2 rows.
        return 2;
    }


    /**
     * Signals that a display operation finished; no success flag or data is passed.
     */
    public interface ICommandCompletedCallback {
        void Completed();
    }

    /**
     * Switches on the dev argument rather than the stored device, so the welcome screen is shown
     * only when dev names the context-built device and internalReference really is that
     * implementation. The instanceof test also rejects a null reference. The result and the three
     * tag values from the inner callback are dropped; only Completed is relayed.
     */
    public void showWelcome(pCompliant.InternalDeviceEnum dev, final ICommandCompletedCallback callback) {
        switch(dev){
            case SunmiT1:
                if (!(internalReference instanceof com.zenvatix.compliant.citaq.vfdDevice))
                    break;
                ((com.zenvatix.compliant.citaq.vfdDevice)internalReference).showWelcome(new com.zenvatix.compliant.citaq.vfdDevice.ICurrentOperationCallback() {
                    @Override
                    public void onResult(boolean result, long tag1, int tag2, String tag3) {
                        if (callback!=null){
                            callback.Completed();
                        }
                    }
                });
                break;
        }

    }

    /**
     * Also switches on the dev argument and checks the stored reference with instanceof before
     * calling. For any other device nothing happens and nothing is reported.
     */
    public void showTest(pCompliant.InternalDeviceEnum dev) {
        switch(dev){
            case SunmiT1:
                if (internalReference instanceof com.zenvatix.compliant.citaq.vfdDevice)
                    ((com.zenvatix.compliant.citaq.vfdDevice)internalReference).showTest();
                break;
        }


    }

    /**
     * Answers from the enum alone: false for two devices and true for every other value, including
     * values with no implementation.
     */
    public static boolean isCloseable(pCompliant.InternalDeviceEnum dev) {
        switch(dev){
            case SunmiT1Mini:
                return false;
            case SunmiT1:
                return false;
        }

        return true;
    }

    /**
     * Shown only on the context-built device; for every other device the call does nothing. All
     * values and both formats are passed through unchanged.
     */
    public void showSaleLine(double ticketNumber, Float quantity, String description, Float unitPrice, Float lineTotal, String articleCode, Float ticketTotal, DecimalFormat quantityFormat, DecimalFormat amountFormat) {
        switch(iDevice){
            case SunmiT1:
                if (internalReference!=null)
                    ((com.zenvatix.compliant.citaq.vfdDevice)internalReference).ShowSaleLine(ticketNumber,quantity,description,unitPrice,lineTotal,articleCode,ticketTotal,quantityFormat,amountFormat);
                break;
        }
    }

    /**
     * The totals-only form of the sale line, forwarded only for the context-built device.
     */
    public void showSaleLine(Float ticketTotal, DecimalFormat quantityFormat, DecimalFormat amountFormat) {
        switch(iDevice){
            case SunmiT1:
                if (internalReference!=null)
                    ((com.zenvatix.compliant.citaq.vfdDevice)internalReference).ShowSaleLine(ticketTotal,quantityFormat,amountFormat);
                break;
        }
    }

    /**
     * Forwards the payment figures and amount format only for the context-built device; for every
     * other device it does nothing.
     */
    public void showPayment(double total, Float payamount, Float givenamount, Float change, DecimalFormat dfAmount) {
        switch(iDevice){
            case SunmiT1:
                if (internalReference!=null)
                    ((com.zenvatix.compliant.citaq.vfdDevice)internalReference).ShowPayment(total,payamount,givenamount,change,dfAmount);
                break;
        }
    }

    /**
     * Graphic calls are forwarded for two devices only; every other device returns false.
     */
    public boolean sendGraphicClear() {
        switch(iDevice){
            case CHDROID:
                return ((com.zenvatix.compliant.chdroid.vfdDevice)internalReference).sendGraphicClear();
            case SunmiT1Mini:
                return ((vfdDeviceMini)internalReference).sendGraphicClear();
        }
        return false;
    }

    public boolean sendGraphicCommand(String graphicCommand, String parameters) {
        switch(iDevice){
            case CHDROID:
                return ((com.zenvatix.compliant.chdroid.vfdDevice)internalReference).sendGraphicCommand(graphicCommand,parameters);
            case SunmiT1Mini:
                return ((vfdDeviceMini)internalReference).sendGraphicCommand(graphicCommand,parameters);
        }
        return false;
    }

    /**
     * Returns the implementation's own answer for those two devices and false for every other
     * device.
     */
    public boolean isGraphicModeEnabled() {
        switch(iDevice){
            case CHDROID:
                return ((com.zenvatix.compliant.chdroid.vfdDevice)internalReference).isGraphicModeEnabled();
            case SunmiT1Mini:
                return ((vfdDeviceMini)internalReference).isGraphicModeEnabled();
        }
        return false;
    }
}
