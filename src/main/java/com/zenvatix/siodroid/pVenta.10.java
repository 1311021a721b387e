package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.fiscalization.Transmission;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pVenta extends cSiodroidActivity {
  protected Intent callingIntent;
  private sdTicket TICKET;
  private String CAJA;
  private String ZONA;
  private String PUESTO;
  private Integer CODIGO;

  private Boolean AUTOCREATE = false;

  private cVentaProductos CPRODUCTOS;

  private cTicketVista CTICKET;

  private cBotoneraTicket cMV;

  private Context context;

  cCustomViewPager vPager;

  private boolean LOADED = false;

  inoutBusy IOB = null;
  private static final Object IOBOBJECT = new Object();

  private boolean GUARDANDO_TICKET = false;

  private void CreateTicket(String Caja) {
    // Inicializo valores
    CAJA = Caja;
    ZONA = "";
    PUESTO = "";
    // A CODIGO of -1 selects the new-ticket branch below. With AUTOCREATE true, this method always
    // calls CreateNewTicket.
    CODIGO = -1;
    AUTOCREATE = true;
    LOADED = false;

    // In demo mode on a non-local connection, tickets created per day are counted in the
    // "licensedef" preferences under a yyyyMMdd key, so the count restarts each calendar day.
    if (cMain.isDemo && cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
      SimpleDateFormat formatter =
          new SimpleDateFormat("yyyyMMdd");
      String datenow = formatter.format(new Date());

      SharedPreferences settings =
          cMain.context.getSharedPreferences("licensedef", 0);

      int count = 0;

      if (settings.contains(datenow + "")) {
        count = settings.getInt(datenow + "", 0);
        count += 1;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(datenow + "", count);

        // Commit the edits!
        editor.commit();
      } else {
        // The first ticket of a day stores 1, so the key only exists once at least one ticket was
        // counted.
        count = 1;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(datenow + "", count);

        // Commit the edits!
        editor.commit();
      }

      // The 21st creation of the day exceeds the limit. The screen then closes when the message is
      // dismissed, and no ticket is created.
      if (count > 20) {
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
          @Override
          public void MessageCallback() {
            ForceCerrarPantalla();
          }
        });

        pMessage.ShowMessage(this,
            cCommon.getLanguageString(R.string.Informacion_al_usuario),
            cCommon.getLanguageString("MAX_DAY_TICKETS"));

        SetActionBar();
        return;
      }
    }

    int numticket = cTicket.getzTicket().NumeroTicketsDiario();
    // This runs on daily ticket numbers 0, 20, 40 and so on, so the expiry check happens at most
    // once every 20 tickets.
    if (numticket % 20 == 0) {
      cCommon.CheckExpireLicense(this, true);
    }

    // Decidimos que composicion se debe hacer: crear un ticket nuevo, o
    // mostrar el actual
    CTICKET.PARENTACTIVITY = this;

    // Hay que montar un ticket nuevo o mostrar el existente?
    if (CODIGO == -1) {
      // Montamos el ticket actual

      if (AUTOCREATE) {
        // IOB is shared with ForceCerrarPantalla, so it is only shown under IOBOBJECT and only if
        // no busy dialog is already up.
        synchronized (IOBOBJECT) {
          if (IOB == null) {
            IOB = inoutBusy.show(this, true);
          }
        }
        CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
      } else {
        CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
        LOADED = true;
      }

      if (!pBasics.isPlus8Inch() && vPager != null) {
        // Forzamos que se muestre la segunda pagina
        vPager.setCurrentItem(1);
      }

    } else {
      if (TICKET == null) {
        Log.d("pVenta", "Ticket = null");
        // Cargamos el ticket con el cod/serie
        synchronized (IOBOBJECT) {
          if (IOB == null) {
            IOB = inoutBusy.show(this, true);
          }
        }
        CTICKET.ShowTicket(CAJA, CODIGO);
      } else {
        Log.d("pVenta", "Ticket != null");
        // Cargamos el ticket que nos mandan
        synchronized (IOBOBJECT) {
          if (IOB == null) {
            IOB = inoutBusy.show(this, true);
          }
        }
        CTICKET.ShowTicket(TICKET);
      }
    }
  }

  protected void ForceCerrarPantalla() {
    synchronized (IOBOBJECT) {
      // The busy dialog is removed before finishing, and IOB is reset so a later show creates a
      // new one.
      inoutBusy.destroy(IOB);
      IOB = null;
    }

    callingIntent = new Intent();
    callingIntent.putExtra("CAJA", CAJA);
    callingIntent.putExtra("CODIGO", CODIGO);
    callingIntent.putExtra("LASTACTION", "LOCK");

    CTICKET = null;
    if (CPRODUCTOS != null) {
      CPRODUCTOS.CloseView();
      CPRODUCTOS.Destroy();
    }
    CPRODUCTOS = null;

    cMV = null;


    // Result code 1 with LASTACTION "LOCK" tells the caller the screen was closed without a normal
    // exit.
    setResult(1, callingIntent);
    finish();
  }

  protected void CerrarPantalla(final String __LASTACTION, final boolean askforname) {
    // With the Belgian fiscal engine, closing only proceeds when the fiscal device reports OK or
    // WARNING.
    if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
      cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
        @Override
        public void onStatus(Transmission.Status _status) {
          if (_status != Transmission.Status.OK && _status != Transmission.Status.WARNING) {
            // The status callback may arrive off the UI thread, so dialogs and closing are posted
            // to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
              pMessage.ShowMessageModal(
                  context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));

              // Clearing the flag lets the user try saving again.
              GUARDANDO_TICKET = false;
            } else {
              (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                  pMessage.ShowMessageModal(
                      context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));

                  GUARDANDO_TICKET = false;
                }
              });
            }
          } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
              CerrarPantalla_Internal(__LASTACTION, askforname);
            } else {
              (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                  CerrarPantalla_Internal(__LASTACTION, askforname);
                }
              });
            }
          }
        }
      });
    } else {
      CerrarPantalla_Internal(__LASTACTION, askforname);
    }
  }
}
