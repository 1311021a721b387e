/*
 * Holds one device model's code, name, connection kind, image bytes, kind and command set as plain
 * mutable properties. The property setters do not fill in the command set. LoadCommands builds it
 * from the kind and the code, so set both before calling it. Calling it again after changing
 * either one replaces the earlier command object.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

public class gsDeviceModel {

    private String _deviceCode;
    public String getDeviceCode() {
        return _deviceCode;
    }
    public void setDeviceCode(String deviceCode) {
        _deviceCode = deviceCode;
    }

    private String _deviceName;
    public String getDeviceName() {
        return _deviceName;
    }
    public void setDeviceName(String deviceName) {
        this._deviceName = deviceName;
    }

    private pEnum.DeviceConnectionKindEnum _deviceModelConnectionKind;
    public pEnum.DeviceConnectionKindEnum getDeviceModelConnectionKind() {
        return _deviceModelConnectionKind;
    }
    public void setDeviceModelConnectionKind(pEnum.DeviceConnectionKindEnum deviceModelConnectionKind) {
        this._deviceModelConnectionKind = deviceModelConnectionKind;
    }

    /**
     * The image array is stored and returned by reference, so a caller's later writes to that
     * array show through this model.
     */
    private byte[] _deviceImage;
    public byte[] getDeviceImage() {
        return _deviceImage;
    }
    public void setDeviceImage(byte[] deviceImage) {
        this._deviceImage = deviceImage;
    }

    private pEnum.DeviceKindEnum _deviceKind;
    public pEnum.DeviceKindEnum getDeviceKind() {
        return _deviceKind;
    }
    public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
        this._deviceKind = deviceKind;
    }

    private gsDeviceCommands _deviceCommands;
    public gsDeviceCommands getDeviceCommands() {
        return _deviceCommands;
    }

    public void setDeviceCommands(gsDeviceCommands _deviceCommands) {
        this._deviceCommands = _deviceCommands;
    }

    public gsDeviceModel(){
    }

    /**
     * Sets only the name and kind. Code, connection kind, image and commands stay null until their
     * setters or LoadCommands run.
     */
    public  gsDeviceModel(String Description, pEnum.DeviceKindEnum DeviceKind){

        this();

        this._deviceName = Description;
        this._deviceKind = DeviceKind;

    }

    public void LoadCommands() {
        this._deviceCommands = new gsDeviceCommands(this._deviceKind, this._deviceCode);
    }
}
