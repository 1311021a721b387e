package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

import java.text.DecimalFormat;

public class gsDeviceTEF extends gsBaseDevice {

    // Comandos
    protected gsDeviceCommand COMMAND_PROTOCOL;

    public gsDeviceTEF(){
        super();
    }

    public gsDeviceTEF(gsBaseDevice iniVal){
        super(iniVal);
    }

    protected String readedValue ;
    public String getReadedValue(){
        return readedValue;
    }

    @Override
    public int Command_Test(){

        CommitTransaction((float)0.25,true);

        String value = getReadedValue();
        pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("El valor leído es: ") + value);

        return 1;

    }

    @Override
    protected void Cache_Commands(){

        super.Cache_Commands();

        for(gsDeviceCommand item : getDeviceModel().getDeviceCommands().getCommands()){
            // Comandos
            if (item.getCommand().equals("PROTOCOL")){
                COMMAND_PROTOCOL = item;
            }
        }

    }

    public int CommitTransaction(float amount, Boolean ShowMessage){
        int ret = -3;

        if ((COMMAND_PROTOCOL != null) && pBasics.isNotNullAndEquals(COMMAND_PROTOCOL.getValue(),"CCVSYSTEMSBV")){
            ret = CommitTransaction_CCVSYSTEMSBV(amount, ShowMessage);
        }

        return ret;
    }


    protected int CommitTransaction_CCVSYSTEMSBV(float amount, Boolean ShowMessage){
        int ret = -1;

        String cmd ;
        cmd = "00C1" + "00000000" + "0" ;
        cmd = cmd + (new DecimalFormat("000000000.00", psCommon.siodroidDecimalFormatSymbols)).format(amount).replace(".","").replace(",","");
        cmd = cmd + "                    ";
        cmd = cmd + "000000";
        cmd = cmd + "00";
        // Trama enmarcada entre STX y ETX
        cmd =  "\u0002" + cmd + "\u0003";

        boolean Recibido = false;
        int LRC = 0;
        int reintentar = 4;
        Holder<String> Readeds = new Holder<String>(null);
        boolean usarLog = true;

        // LRC: XOR de todos los bytes tras el STX
        for(int i=1;i<cmd.length();i++)
            LRC=LRC^((int)cmd.getBytes()[i]);
        cmd = cmd + (char)LRC ;

        EmptyInputBuffer();
        readedValue = "";
        ret = SendText(cmd);
        if (ret == 0){
            // Esperamos el ACK, reenviando la trama si no llega
            while (reintentar>0 && !Recibido){
                ret = ReceiveTextWait(5000,usarLog,1,Readeds);
                readedValue = Readeds.value;
                Recibido = (ret == 0) && (readedValue.length()>0) && pBasics.isEquals(readedValue,"\u0006");
                reintentar--;
                if (reintentar>0 && !Recibido) SendText(cmd);
            }
            if (ret == 0){
                readedValue = Readeds.value ;
                if (readedValue.length()>0){
                    if (pBasics.isEquals(readedValue,"\u0006")){
                        readedValue = "";
                        ret = 0;
                        while (readedValue.length()<30 && ret == 0){
                            ret = ReceiveTextWait(180000,usarLog,30,Readeds);
                            if (ret == 0) readedValue = readedValue + Readeds.value ;
                        }
                        if (readedValue.length()>=30){
                            ret = 0;
                            SendText("\u0006");
                            if (pBasics.isEquals(readedValue.substring(27,28),"0")){
                                if (ShowMessage) pMessage.ShowMessage(cComponentsCommon.context,cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Transacción realizada con éxito."));
                            }else{
                                if (ShowMessage) pMessage.ShowMessage(cComponentsCommon.context,cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Transacción ERRÓNEA. Error ") + readedValue.substring(27, 28));
                                ret = -2;
                                readedValue = "";
                            }
                        }else{
                            ret=-1;
                            pMessage.ShowMessage(cComponentsCommon.context,cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Fallo esperando respuesta del terminal TEF"));
                            readedValue = "";
                        }
                    }else{
                        ret=-1;
                        pMessage.ShowMessage(cComponentsCommon.context,cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Fallo en el protocolo de envío al terminal TEF"));
                        readedValue = "";
                    }
                }else{
                    ret=-1;
                    pMessage.ShowMessage(cComponentsCommon.context,cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Fallo en el protocolo de envío al terminal TEF"));
                    readedValue = "";
                }
            }else{
                ret=-1;
                pMessage.ShowMessage(cComponentsCommon.context,cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Fallo en el envío al terminal TEF"));
                readedValue = "";
            }

        }else{
            ret = -1;
            pMessage.ShowMessage(cComponentsCommon.context,cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Fallo en el envío al terminal TEF"));
            readedValue = "";
        }

        return ret;
    }


}
