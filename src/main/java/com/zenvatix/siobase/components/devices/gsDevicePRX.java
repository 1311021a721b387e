/*
 * Reads a model's BEGINCHAR, ENDCHAR and EMPTY commands into public fields and recognises two
 * model codes as Dallas. It also keeps a single static callback that ChangeMode calls to announce
 * a switch between Normal and Test mode.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDevicePRX extends gsBaseDevice {

    public gsDeviceCommand COMMAND_BEGINCHAR;
    public gsDeviceCommand COMMAND_ENDCHAR;
    public gsDeviceCommand COMMAND_EMPTY;

    @Override
    public int Command_Test() {
        return 0;
    }

    public gsDevicePRX() {
    }

    public gsDevicePRX(gsBaseDevice copyFrom) {
        super(copyFrom);
    }

    @Override
    protected void Cache_Commands() {
        super.Cache_Commands();

        // The fields are not cleared before this loop, so a command missing from the list keeps
        // whatever value the field already held. When a name repeats, the last entry wins.
        for (gsDeviceCommand cmm : this.getDeviceModel().getDeviceCommands().getCommands()) {
            if (cmm.getCommand().equals("BEGINCHAR")) {
                COMMAND_BEGINCHAR = cmm;
            }

            if (cmm.getCommand().equals("ENDCHAR")) {
                COMMAND_ENDCHAR = cmm;
            }

            if (cmm.getCommand().equals("EMPTY")) {
                COMMAND_EMPTY = cmm;
            }

        }
    }

    public String GetEmptySequence() {
        // Returns the EMPTY value, or null when no such command was cached.
        if (COMMAND_EMPTY == null) {
            return null;
        }

        return COMMAND_EMPTY.getValue();
    }

    public boolean IsDallas() {
        // True only for model codes PRX00002 and PRX00003.
        if(pBasics.isEquals("PRX00002",this.getDeviceModel().getDeviceCode())){
            return true;
        }

        if(pBasics.isEquals("PRX00003",this.getDeviceModel().getDeviceCode())){
            return true;
        }

        return false;
    }
    //region ModoDeFuncionamiento

    public enum Mode{
        Normal,
        Test,
    }

    public interface iModeChanged {
        void newModeSelected(Mode mode);
    }

    /**
     * This static slot is shared by all instances, and each set replaces the one before.
     * ChangeMode does nothing while it is null, and otherwise calls the callback on the caller's
     * thread.
     */
    private static iModeChanged modeChangedCallback;
    public static void setModeChangedCallback(iModeChanged callback) {
        modeChangedCallback = callback;
    }

    public static void ChangeMode(Mode mode){
        if (modeChangedCallback != null) {
            modeChangedCallback.newModeSelected(mode);
        }
    }
    //endregion
}
