/*
 * Shows a grid of ticket headers from cListaTicketsAdapter and turns taps into listener events. A
 * short tap on an empty cell asks for a new ticket, on a ticket with an empty owner recovers it,
 * and on any other ticket opens a windowed action bar that offers only unlock. A long tap first
 * reports the selection. It then does the same for an empty cell, or shows five actions for an
 * unowned ticket or the unlock action for an owned one. Every action goes through a protected
 * helper that forwards the ticket's caja and number to OnListaTicketsListener, and does nothing
 * when no listener is set.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;

public class dListaTickets extends GridView {

    /**
     * Current zone filter, which SetZona compares against to decide whether the adapter must
     * refresh; after either setter runs it is never null, because both map null to an empty
     * string.
     */
    private String zona = "*erieq";

	private Context mContext;
	public cListaTicketsAdapter listaticketsAdapter;
	/**
	 * Full-width, content-height layout parameters anchored to the bottom of a FrameLayout.
	 */
	public static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	public Activity ParentActivity;

	public dListaTickets(final Context context,
			final cListaTicketsAdapter AdapterTicket) {
		super(context);

		mContext = context;
		setFocusable(true);

		// Redraws the grid whenever the adapter reports changed data; invalidation needs no action
		// here.
		DataSetObserver o;
		o = new DataSetObserver() {
			public void onChanged() {
				invalidate();
			}

			public void onInvalidated() {
			}
		};

		// The adapter is kept in a public field so SetZona and SetZonaAndRefresh can call Refresh
		// on it.
		listaticketsAdapter = AdapterTicket;
		listaticketsAdapter.registerDataSetObserver(o);

		this.setAdapter(AdapterTicket);

		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

                cCommon.ClearSIOTOAST();

				final sdTicketCabecera TT = (sdTicketCabecera) parent
						.getItemAtPosition(position);

				// An empty cell starts a new ticket; a locked ticket can only be unlocked
				if (parent.getItemAtPosition(position) == null)
					dListaTickets.this.NuevoTicket("", "");
				else {
					// An owner equal to the empty string lets a short tap recover the ticket at
					// once; any other owner only gets the unlock menu.
					if (((sdTicketCabecera) parent.getItemAtPosition(position))
							.getOwner().equals("")) {
						RecuperaTicket(TT);
					} else {
						int[] location = new int[2];
						view.getLocationInWindow(location);

						Rect anchorRect = new Rect(location[0], location[1],
								location[0] + view.getWidth(), location[1]
										+ view.getHeight());

						// A new action bar is built for each tap, centred and anchored to the
						// tapped cell; it is final so the action callback can hide it.
						final gsActionBar ABAR = new gsActionBar(mContext);
						ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Center);
						ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
						ABAR.setParentView(view);

						ABAR.AddAction(gsAction.CreateAction("Desbloquear",
								cCommon.getLanguageString(
										R.string.Desbloquear), getResources()
										.getDrawable(R.drawable.act_add), null));

						// TT is captured when the bar opens, so unlocking acts on the ticket that
						// was tapped even if the cell's content changes later.
						ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {

							@Override
							public void onItemClick(gsAction item) {
								if (item != null) {
									if (pBasics.isEquals(item.getId(),
											"Desbloquear")) {
										DesbloqueaTicket(TT);
										ABAR.Hide();
									}
								}
							}

						});

						// The visual component is created only after every action and the callback
						// are in place, then displayed.
						ABAR.CreateVisualComponent();
						ABAR.Show();
					}
				}
			}
		});

		// Returning true consumes the long press, so the short-tap listener does not also fire for
		// the same gesture.
		this.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

                cCommon.ClearSIOTOAST();

				// The selection is reported before any menu is shown; for an empty cell the
				// listener receives null.
				if (onListaTicketsListener != null)
					onListaTicketsListener.onTicketSelect((sdTicketCabecera) parent
							.getItemAtPosition(position));


				final sdTicketCabecera TT = (sdTicketCabecera) parent
						.getItemAtPosition(position);

				// An empty cell behaves as on a short tap and requests a new ticket with an empty
				// zone and table.
				if (parent.getItemAtPosition(position) == null)
					dListaTickets.this.NuevoTicket("", "");
				else {
					// Unowned ticket: offer recover, preview, delete, proforma and quick charge.
					if (((sdTicketCabecera) parent.getItemAtPosition(position))
							.getOwner().equals("")) {

						int[] location = new int[2];
						view.getLocationInWindow(location);

						Rect anchorRect = new Rect(location[0], location[1],
								location[0] + view.getWidth(), location[1]
										+ view.getHeight());

						final gsActionBar ABAR = new gsActionBar(mContext);
						ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Center);
						ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
						ABAR.setParentView(view);

						ABAR.AddAction(gsAction.CreateAction("Recuperar",
								cCommon.getLanguageString(R.string.Recuperar),
								getResources().getDrawable(R.drawable.act_add),
								null));
						ABAR.AddAction(gsAction.CreateAction(
								"Previsualizar",
								cCommon.getLanguageString(R.string.Previsualizar),
								getResources().getDrawable(R.drawable.act_info),
								null));
						ABAR.AddAction(gsAction.CreateAction("Eliminar",
								cCommon.getLanguageString(R.string.Eliminar),
								getResources().getDrawable(R.drawable.act_cancel), null));
						ABAR.AddAction(gsAction.CreateAction("Proforma",
								cCommon.getLanguageString(R.string.Proforma),
								getResources().getDrawable(
										R.drawable.act_proforma), null));
						ABAR.AddAction(gsAction.CreateAction("CobroRapido",
								cCommon.getLanguageString(R.string.Cobro_Rapido),
								getResources().getDrawable(
										R.drawable.act_precio), null));

						// Each id is tested separately; since the five ids differ, at most one
						// branch runs, and it hides the bar after forwarding TT.
						ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {

							@Override
							public void onItemClick(gsAction item) {
								if (item != null) {
									if (pBasics.isEquals(item.getId(),
											"Recuperar")) {
										RecuperaTicket(TT);
										ABAR.Hide();
									}
									if (pBasics.isEquals(item.getId(),
											"Previsualizar")) {
										PrevisualizaTicket(TT);
										ABAR.Hide();
									}
									if (pBasics.isEquals(item.getId(),
											"Eliminar")) {
										EliminaTicket(TT);
										ABAR.Hide();
									}
									if (pBasics.isEquals(item.getId(),
											"Proforma")) {
										ProformaTicket(TT);
										ABAR.Hide();
									}
									if (pBasics.isEquals(item.getId(),
											"CobroRapido")) {
										CobroRapidoTicket(TT);
										ABAR.Hide();
									}
								}
							}

						});

						ABAR.CreateVisualComponent();
						ABAR.Show();
					} else {
						int[] location = new int[2];
						view.getLocationInWindow(location);

						Rect anchorRect = new Rect(location[0], location[1],
								location[0] + view.getWidth(), location[1]
										+ view.getHeight());

						final gsActionBar ABAR = new gsActionBar(mContext);
						ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Center);
						ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
						ABAR.setParentView(view);

						ABAR.AddAction(gsAction.CreateAction("Desbloquear",
								cCommon.getLanguageString(
										R.string.Desbloquear), getResources()
										.getDrawable(R.drawable.act_add), null));

						ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {

							@Override
							public void onItemClick(gsAction item) {
								if (item != null) {
									if (pBasics.isEquals(item.getId(),
											"Desbloquear")) {
										DesbloqueaTicket(TT);
										ABAR.Hide();
									}
								}
							}

						});

						ABAR.CreateVisualComponent();
						ABAR.Show();
					}
				}

				return true;
			}

		});

	}

    /**
     * Refreshes only when the zone changes; because String.equals(null) is false, passing null
     * always stores an empty string and refreshes, even if the zone was already empty.
     */
    public void SetZona(String Zona){
        if (!this.zona.equals(Zona)){
            if (Zona==null)
                this.zona ="";
            else
                this.zona =Zona;

            listaticketsAdapter.Refresh();
        }
    }

    /**
     * Same null handling as SetZona, but the adapter is refreshed even when Zona equals the
     * current zone.
     */
    public void SetZonaAndRefresh(String Zona){
        if (Zona==null)
            this.zona ="";
        else
            this.zona =Zona;

        listaticketsAdapter.Refresh();
    }

	/**
	 * Single receiver for all ticket events; setting a new one replaces the old one, and null
	 * turns every forwarder below into a no-op.
	 */
	OnListaTicketsListener onListaTicketsListener = null;

	public void setOnListaTicketsListener(
			OnListaTicketsListener onListaTicketsListener) {
		this.onListaTicketsListener = onListaTicketsListener;
	}

	/**
	 * Most callbacks carry the ticket's caja and number alongside the header itself;
	 * onTicketSelect can receive null for an empty cell.
	 */
	public interface OnListaTicketsListener {
		public void onTicketSelect(sdTicketCabecera ticketcabecera);

		public void onTicketRecover(String caja, Integer numticket,
				sdTicketCabecera ticketcabecera);

		public void onTicketDelete(String caja, Integer numticket,
				sdTicketCabecera ticketcabecera);

		public void onTicketProforma(String caja, Integer numticket,
				sdTicketCabecera ticketcabecera);

		public void onTicketCobroRapido(String caja, Integer numticket,
				sdTicketCabecera ticketcabecera);

		public void onTicketDesbloquea(String caja, Integer numticket,
                                       sdTicketCabecera ticketcabecera);

        public void onTicketPreview(String caja, Integer numticket,
                                       sdTicketCabecera ticketcabecera);

        public void onTicketNew(String zona, String mesa, String linea);
	}

	/**
	 * Passes the configured value for key CAJA as the third argument, which the interface names
	 * linea; both grid handlers pass empty strings for zona and mesa.
	 */
	protected void NuevoTicket(String zona, String mesa) {
		if (onListaTicketsListener != null)
			onListaTicketsListener.onTicketNew(zona, mesa,
					gsConfigData.GetConfig("CAJA", "CAJA"));
	}

	/**
	 * Like the other forwarders, this dereferences TT, so callers must pass a non-null ticket, as
	 * both grid handlers do.
	 */
	protected void DesbloqueaTicket(sdTicketCabecera TT) {
		if (onListaTicketsListener != null) {
			onListaTicketsListener.onTicketDesbloquea(TT.getCaja(),
					TT.getNumticket(), TT);
		}
	}

	protected void ProformaTicket(sdTicketCabecera TT) {
		if (onListaTicketsListener != null)
			onListaTicketsListener.onTicketProforma(TT.getCaja(),
					TT.getNumticket(), TT);
	}

	protected void CobroRapidoTicket(sdTicketCabecera TT) {
		if (onListaTicketsListener != null)
			onListaTicketsListener.onTicketCobroRapido(TT.getCaja(),
					TT.getNumticket(), TT);
	}

	protected void EliminaTicket(sdTicketCabecera TT) {
		if (onListaTicketsListener != null)
			onListaTicketsListener.onTicketDelete(TT.getCaja(),
					TT.getNumticket(), TT);
	}

    protected void PrevisualizaTicket(sdTicketCabecera TT) {
        if (onListaTicketsListener != null)
            onListaTicketsListener.onTicketPreview(TT.getCaja(),
                    TT.getNumticket(), TT);
    }

	protected void RecuperaTicket(sdTicketCabecera TT) {
		if (onListaTicketsListener != null)
			onListaTicketsListener.onTicketRecover(TT.getCaja(),
					TT.getNumticket(), TT);
	}

}
