/*
 * Groups the device models of one device kind in a list, keeps an untyped source reference
 * alongside, and finds a model by its code with a linear scan.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class gsDeviceModels {
    private pEnum.DeviceKindEnum _deviceKind;
    public pEnum.DeviceKindEnum getDeviceKind() {
        return _deviceKind;
    }
    public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
        this._deviceKind = deviceKind;
    }

    private ArrayList<gsDeviceModel> _models;
    public ArrayList<gsDeviceModel> getModels() {
        return _models;
    }
    public void setModels(ArrayList<gsDeviceModel> models) {
        this._models = models;
    }

    protected Object modelsSource;
    public Object getModelsSource() {
        return modelsSource;
    }
    public void setModelsSource(Object modelsSource) {
        this.modelsSource = modelsSource;
    }

    public gsDeviceModels(pEnum.DeviceKindEnum DeviceKind){
        this._deviceKind = DeviceKind;
        this._models = new ArrayList<gsDeviceModel>();
    }

    /**
     * Returns the first model in list order whose code equals ModelCode, or null when none matches
     * or the list is empty. Every model scanned must have a non-null code, since equals is called
     * on that code.
     */
    public gsDeviceModel GetModelByCode(String ModelCode){
        for (int i = 0; i < getModels().size(); i++) {
            gsDeviceModel m = getModels().get(i);

            if (m.getDeviceCode().equals(ModelCode))
                return getModels().get(i);
        }

        return null;
    }
}
