/*
 * Runs test prints on a printer device from its panel buttons. The serial, network and Casio
 * buttons first ask gsDevicePRTStatus for the printer status, and they print only when the
 * listener reports Ok; the Bluetooth button prints at once. Each print loads a character table
 * into a TemplateManager, then loads the "PruebaReceipt" template in "ES" from this printer's
 * Test.xml asset. It then passes an empty TicketData and a new queue manager instance to a
 * CustomPrinterEngine. Inside the status listeners, exceptions are logged and not rethrown.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;

import java.io.IOException;

public class gsCardDevicePRT extends gsCardDeviceGeneric {

	public gsCardDevicePRT(Context context, Object oDevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.PRT;

		// A non-gsDevicePRT argument throws ClassCastException; null gives a new default printer.
		if (oDevice != null) {
			theDevice = (gsDevicePRT) oDevice;
		}
		else {
			theDevice = new gsDevicePRT();
		}


	}

	public void KeyboardPanelButtonTestClick(View view) {
		//none
	}

	public void SerialPanelButtonTestClick(View view) throws IOException {
		// With a null device the click does nothing. Otherwise the print runs inside the status
		// listener, so it depends on getPrinterStatusAndQuestion calling onResult.
		if (theDevice != null) {

            gsDevicePRTStatus.getPrinterStatusAndQuestion((gsDevicePRT) theDevice, new gsDevicePRTStatus.PrinterStatusListener() {
                @Override
                public void onResult(gsDevicePRTStatus.Status printerStatus) {

                    // Any status other than Ok falls into the empty default branch, so nothing is
                    // printed and nothing is reported.
                    switch (printerStatus) {
                        case Ok:
                            try {
                                TemplateManager templateManager = new TemplateManager();

                                // The character table is read into the template manager before the
                                // template itself is loaded.
                                templateManager.Init(cComponentsCommon.context.getAssets().open("xml/InternationalChars.xml"));

                                gsDevicePRT thePrinter = (gsDevicePRT)theDevice;
                                templateManager.DevicePRT = thePrinter;

                                // constructPath builds this printer's asset path for Test.xml. If
                                // that asset is missing, opening it throws an IOException, which
                                // the catch below logs.
                                String sFilename = gsDevicePRT.constructPath(thePrinter, "Test.xml", "");

                                templateManager.DevicePRT = thePrinter;

                                templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(sFilename), "ES", "PruebaReceipt");

                                // The template is given a fresh TicketData with no fields filled
                                // in, so Logotipo stays null.
                                TicketData oTicketData = new TicketData();

                                CustomPrinterEngine ce = null;
                                // The serial engine takes the configured port and turns the stored
                                // speed enum into a numeric baud rate through BaudFromEnum.
                                ce = new CustomPrinterEngine(theDevice.getPort(), pBasics.BaudFromEnum(theDevice.getPortSpeed()),
                                        (gsDevicePRT)theDevice);
                                ce.setDataToPrint(oTicketData);
                                // The language and template name repeat those passed to
                                // LoadTemplate, and each test print gets a new queue manager
                                // instance.
                                ce.Print(templateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());

                            } catch (Exception e1) {
                                // Any failure is logged under the class tag and swallowed, so it
                                // never reaches this handler's throws clause.
                                Log.e("gsCardDevicePRT", "Serial test print failed", e1);
                            }

                            break;

                        default:

                            break;
                    }


                }
            }, context);
		}
	}

    public void NetworkPanelButtonTestClick(View view) throws IOException {
        if (theDevice != null) {

            gsDevicePRTStatus.getPrinterStatusAndQuestion((gsDevicePRT) theDevice, new gsDevicePRTStatus.PrinterStatusListener() {
                @Override
                public void onResult(gsDevicePRTStatus.Status printerStatus) {

                    switch (printerStatus) {
                        case Ok:
                            try {

                                TemplateManager templateManager = new TemplateManager();

                                templateManager.Init(cComponentsCommon.context.getAssets().open("xml/InternationalChars.xml"));

                                templateManager.DevicePRT = (gsDevicePRT)theDevice;

                                String sFilename = gsDevicePRT.constructPath((gsDevicePRT)theDevice, "Test.xml", "");
                                templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(sFilename), "ES", "PruebaReceipt");

                                TicketData oTicketData = new TicketData();

                                CustomPrinterEngine ce = null;
                                // The network test uses the resolved port and passes 0 as the baud
                                // argument, where the serial path passes a converted speed.
                                ce = new CustomPrinterEngine(((gsDevicePRT)theDevice).getResolvedPort(),
                                        0, (gsDevicePRT)theDevice);
                                ce.setDataToPrint(oTicketData);
                                ce.Print(templateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());

                            } catch (Exception e) {
                                Log.e("gsCardDevicePRT", "Network test print failed", e);
                            }
                            break;

                        default:

                            break;
                    }

                }
            }, context);

        }
    }

    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        // This handler makes no status check and has no try/catch, so asset and print exceptions
        // propagate straight to the caller.
        if (theDevice != null) {

            TemplateManager templateManager = new TemplateManager();

            templateManager.Init(cComponentsCommon.context.getAssets().open("xml/InternationalChars.xml"));

            templateManager.DevicePRT = (gsDevicePRT)theDevice;

            String sFilename = gsDevicePRT.constructPath((gsDevicePRT)theDevice, "Test.xml", "");
            templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(sFilename), "ES", "PruebaReceipt");

            TicketData oTicketData = new TicketData();

            CustomPrinterEngine ce = null;
            ce = new CustomPrinterEngine(((gsDevicePRT)theDevice).getResolvedPort(),
                    0, (gsDevicePRT)theDevice);
            ce.setDataToPrint(oTicketData);
            ce.Print(templateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());
        }
    }

    public void CasioPanelButtonTestClick(View view) throws IOException {
        if (theDevice != null) {
            gsDevicePRTStatus.getPrinterStatusAndQuestion((gsDevicePRT) theDevice, new gsDevicePRTStatus.PrinterStatusListener() {
                @Override
                public void onResult(gsDevicePRTStatus.Status printerStatus) {

                    switch (printerStatus) {
                        case Ok:
                            try {

                                TemplateManager templateManager = new TemplateManager();
                                templateManager.DevicePRT = (gsDevicePRT)theDevice;
                                // Here the character table path comes from Get_Command_Characters
                                // rather than the fixed xml/InternationalChars.xml, and DevicePRT
                                // is set before Init.
                                templateManager.Init(cComponentsCommon.context.getAssets().open(((gsDevicePRT)theDevice).Get_Command_Characters()));

                                templateManager.DevicePRT = (gsDevicePRT)theDevice;

                                String sFilename = gsDevicePRT.constructPath((gsDevicePRT)theDevice, "Test.xml", "");
                                templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(sFilename), "ES", "PruebaReceipt");

                                TicketData oTicketData = new TicketData();

                                CustomPrinterEngine ce = null;
                                ce = new CustomPrinterEngine(((gsDevicePRT)theDevice).getResolvedPort(),
                                        0, (gsDevicePRT)theDevice);
                                ce.setDataToPrint(oTicketData);
                                ce.Print(templateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());

                            } catch (Exception e) {
                                Log.e("gsCardDevicePRT", "Casio test print failed", e);
                            }
                            break;

                        default:

                            break;
                    }


                }
            }, context);

        }
    }

    /**
     * Data object handed to setDataToPrint. As a non-static inner class, each instance keeps a
     * reference to its enclosing card.
     */
    protected class TicketData {
		String dummy;
		public byte[] Logotipo = null;
	}
}
