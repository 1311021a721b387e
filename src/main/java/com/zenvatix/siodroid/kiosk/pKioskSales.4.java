package com.zenvatix.siodroid.kiosk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCobroRapido;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.pCobro;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pKioskSales extends cSiodroidActivity {
    private cTicketVista CTICKET;
    private Context context;
    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;
    private sdTicket TICKET;
    public void SetPropinaOnTicket(sdTicket pTicket, String pMEDIOPAGO, Float pAMOUNT, String pDIVISA) {
        sdTicketPago mPago = pTicket.AddLineaPago();
        // Keep every setter for the new payment line between Freeze and UnFreeze.
        mPago.Freeze();
        mPago.setUsuarioCreacion(cMain.USUARIO);
        mPago.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

        mPago.setLinea(pTicket.GetPagosTicket().size());
        mPago.setMedioPago(pMEDIOPAGO);
        mPago.setMedioPago_Nombre(cPersistMedios.getNombre(pMEDIOPAGO));

        mPago.setEstado("A");

        float mIMPORTE = pAMOUNT;

        // A null or empty currency falls back to the CLNT/DIVISA default.
        if (pBasics.isNotNullAndEmpty(pDIVISA) == false) {
            mPago.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        } else {
            mPago.setDivisa(pDIVISA);
        }

        // In the default currency no conversion is applied, and all three amounts get the same
        // value.
        if (pBasics.isEquals(mPago.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA"))) {
            mPago.setImporte(mIMPORTE);
            mPago.setImporteDivisa(mIMPORTE);

            mPago.setTotalRecibido(mIMPORTE);
        } else {
            ContentValues c = cDBDivisas.GetDivisa(mPago.getDivisa());

            if (c != null) {
                float mConversion = c.getAsFloat("Conversion");

                // The stored Importe is the amount divided by the currency's Conversion rate,
                // while ImporteDivisa keeps the amount as entered. For example, 12.00 at a
                // Conversion of 1.2 stores Importe and TotalRecibido as 10.00 and ImporteDivisa as
                // 12.00.
                float mImporteEuros = mIMPORTE / mConversion;

                mPago.setImporte(mImporteEuros);
                mPago.setImporteDivisa(mIMPORTE);

                mPago.setTotalRecibido(mImporteEuros);
            } else {
                // Unknown currency: store the amount unconverted
                mPago.setImporte(mIMPORTE);
                mPago.setImporteDivisa(mIMPORTE);
                mPago.setTotalRecibido(mIMPORTE);
            }
        }

        mPago.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

        mPago.UnFreeze();
    }
    protected cCobroRapido.FastCobroKindEnum getFastCobroKind() {
        // The result is cached for this instance, so the tm_MediosPago query runs only on the
        // first call.
        if (mFastCobroKind == cCobroRapido.FastCobroKindEnum.NotAnalyzed) {
            gsGenericDataSource mSTATICDATASOURCE = new gsGenericDataSource(null);
            mSTATICDATASOURCE.setConnectionId("main");
            mSTATICDATASOURCE.setQuery("SELECT * from tm_MediosPago where Estado = 'A'");
            mSTATICDATASOURCE.ActivateDataConnection();
            Cursor mCURSOR = mSTATICDATASOURCE.GetCursor().getCursor();

            mCURSOR.moveToFirst();
            boolean isCash = false;
            boolean isTarjeta = false;

            while (!mCURSOR.isAfterLast()) {
                // Tipo "T" marks a card method and "C" a cash method. Rows with a null or other
                // Tipo set neither flag.
                if (mCURSOR.getString(mCURSOR.getColumnIndex("Tipo")) != null && mCURSOR.getString(mCURSOR.getColumnIndex("Tipo")).equals("T")) {
                    isTarjeta = true;
                }
                if ("C".equals(mCURSOR.getString(mCURSOR.getColumnIndex("Tipo")))) {
                    isCash = true;
                }
                mCURSOR.moveToNext();
            }

            mCURSOR.close();
            mSTATICDATASOURCE.CloseDataConnection();
            mSTATICDATASOURCE.Destroy();

            // Only card methods active gives CreditCard and only cash methods gives Cash. When
            // both or neither are active, including an empty table, the CLNT/TIPOCOBRORAPIDO
            // setting decides: "T" means CreditCard and any other value means Cash.
            if (!isCash && isTarjeta) {
                mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
            } else if (isCash && !isTarjeta) {
                mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
            } else {
                if (pBasics.isEquals("T", gsConfigData.GetConfig("CLNT", "TIPOCOBRORAPIDO"))) {
                    mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
                } else {
                    mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
                }
            }
            return mFastCobroKind;
        } else {
            return mFastCobroKind;
        }
    }

    private void ShowFastCobro(Boolean pIS_EXITING) {

        Log.v("pVenta", "ShowFastCobro() called!");

        // With no current ticket this method does nothing.
        if (TICKET != null) {
            boolean ENVIABELGICA = true;

            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                // Si es belga comprobamos el SSOC del camarero
                String mTEFUsuario = cTicket.getSSOCUsuario(cMain.USUARIO);

                // The Belgian engine needs the user's SSOC to be non-empty and exactly 11
                // characters. Otherwise an alert is shown and the charge stops here.
                if (!pBasics.isNotNullAndEmpty(mTEFUsuario) || mTEFUsuario.length() != 11) {
                    ENVIABELGICA = false;
                    gsAbstractMessage msg = new gsAbstractMessage(context);
                    msg.setKind(pEnum.MensajeKind.Alert);
                    msg.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                    msg.setExtendedInfo("");

                    msg.Run();
                }
            }
            if (ENVIABELGICA == true) {

                // FER LLAMADA AL PREGUNTA_IMPRESORA
                gsDevicePRT mTIKPRINT = dDevices.LoadDeviceTIKorPRT();

                // The printer is passed only when ALWAYS_PRINT, forced printing or CAJA/IMPRACTIVA
                // "S" holds; otherwise null is passed. The flow continues only on an Ok status,
                // and any other status ends it with no further action.
                gsDevicePRTStatus.getPrinterStatusAndQuestion(gsRegionData.GetConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced() || pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA")) ? mTIKPRINT : null, new gsDevicePRTStatus.PrinterStatusListener() {
                    @Override
                    public void onResult(gsDevicePRTStatus.Status status) {
                        if (status == gsDevicePRTStatus.Status.Ok) {
                            ShowFastCobroContinue(pIS_EXITING);
                        }
                    }
                }, context);
            }

        }

    }
    protected void ShowFastCobroContinue(final boolean _IS_EXITING) {

        pCobro.isReadyToFinalize(this, TICKET, new pCobro.IReadyToFinalizeListener() {

            @Override
            public void CurrentStatus(pCobro.ReadyToFinalizeListenerEnum CurrentStatus) {
                // Statuses other than AskForCustomer and OK are ignored, so nothing further
                // happens for them.
                switch (CurrentStatus) {
                    case AskForCustomer:

                        CTICKET.PARENTACTIVITY = pKioskSales.this;
                        CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback() {

                            @Override
                            public void WindowClosed(boolean Ok) {

                                if (Ok) {
                                    // Posting to the main looper runs the readiness check again
                                    // after this callback returns, so the customer just chosen is
                                    // validated before charging.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            ShowFastCobroContinue(_IS_EXITING);
                                        }
                                    });
                                } else {
                                    // Closing the customer window without confirming shows this
                                    // message and abandons the charge.
                                    pMessage.ShowMessage(context,
                                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                                            cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"),
                                            pEnum.MensajeKind.Information);
                                }
                            }
                        });

                        break;

                    case OK:
                        ShowFastCobroContinue2(_IS_EXITING);
                        break;
                }
            }

        });
    }

}
