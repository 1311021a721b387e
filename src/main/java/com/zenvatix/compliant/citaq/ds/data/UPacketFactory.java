package com.zenvatix.compliant.citaq.ds.data;

import com.google.gson.Gson;

import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DataPacket;

/**
 * Builds what vfdDevice sends to the second screen: a Data (model plus its string) as JSON, and
 * data packets that carry it.
 */
public class UPacketFactory {

    /** The JSON of a Data, for example {"data":"","dataModel":"SHOW_IMG_WELCOME"}. */
    public static String createJson(DataModel dataModel, String data) {
        Data d = new Data();
        d.dataModel = dataModel;
        d.data = data;
        return new Gson().toJson(d);
    }

    public static DataPacket buildPack(String receiverPackageName, DSData.DataType dataType, DataModel dataModel, String data, ISendCallback callback) {
        DSData dsData = new DSData();
        dsData.dataType = dataType;
        dsData.data = createJson(dataModel, data);
        return new DataPacket(receiverPackageName, dsData, callback);
    }

    /** A text packet: json holds the title and content lines. */
    public static DataPacket buildShowText(String receiverPackageName, String json, ISendCallback callback) {
        return buildPack(receiverPackageName, DSData.DataType.DATA, DataModel.TEXT, json, callback);
    }
}
