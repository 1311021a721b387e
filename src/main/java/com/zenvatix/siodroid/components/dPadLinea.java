/*
 * Drives a pad view for the selected ticket line: it shows the line's units and article name and
 * lets the user add or remove units, delete the line or return to the ticket. The owner supplies
 * the view and context and calls Initialize once to style the buttons and attach their handlers.
 * It also sets the ticket and the line, and setLinea redraws the pad and notifies
 * OnPadLineaListener. Deleting asks for confirmation, then marks the line and its dependents
 * deleted under the ticket's line lock and clears the selection.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;

public class dPadLinea {

	/**
	 * Implemented by the owner: onShowTicket runs for the actions button and onSelectLinea after
	 * every setLinea, including null after a deletion.
	 */
	public interface OnPadLineaListener {
		public void onShowTicket();

		public void onSelectLinea(sdTicketLinea Linea);
	}

	private View mView;
	private Context mContext;
	private sdTicketLinea linea = null;
	/**
	 * Must be set before a deletion is confirmed, since the confirm handler locks on this ticket's
	 * lineasLockObject.
	 */
	private sdTicket ticket = null;

	public sdTicket getTicket() {
		return ticket;
	}

	public void setTicket(sdTicket ticket) {
		this.ticket = ticket;
	}

	public sdTicketLinea getLinea() {
		return linea;
	}

	/**
	 * Redraws before notifying, so the listener sees the pad already updated; passing null hides
	 * the line controls.
	 */
	public void setLinea(sdTicketLinea linea) {
		this.linea = linea;

		ShowLinea();

		if (onPadLineaListener != null) {
			onPadLineaListener.onSelectLinea(linea);
		}
	}

	OnPadLineaListener onPadLineaListener = null;

	public void setOnPadLineaListener(OnPadLineaListener listener) {
		onPadLineaListener = listener;
	}

	public dPadLinea(Context context, View v) {
		mContext = context;
		mView = v;
	}

	/**
	 * The context must be a cSiodroidActivity; extra-large screens get cMain.tf_bi and others get
	 * cMain.tf_ni.
	 */
	@SuppressWarnings("deprecation")
	public void Initialize() {
		final Typeface tf_bi = ((cSiodroidActivity) mContext).IsXLarge() ? cMain.tf_bi
				: cMain.tf_ni;

		TextView t = (TextView) mView.findViewById(R.id.pad_linea_textoproducto);
		t.setText("");
		t.setTypeface(tf_bi);

		Button b = (Button) mView.findViewById(R.id.pad_linea_button_plus);
		b.setTypeface(tf_bi);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Action_Plus();
			}
		});

		b = (Button) mView.findViewById(R.id.pad_linea_button_minus);
		b.setTypeface(tf_bi);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Action_Minus();
			}
		});

		b = (Button) mView.findViewById(R.id.pad_linea_button_cancel);
		b.setTypeface(tf_bi);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Action_Cancel();
			}
		});

		b = (Button) mView.findViewById(R.id.pad_linea_button_acciones);
		b.setText(R.string.Ticket);
		b.setTypeface(tf_bi);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Action_Actions();
			}
		});

		this.ShowLinea();

	}

	/**
	 * Works before Initialize because it only looks up views in mView; the actions button is never
	 * hidden here.
	 */
	private void ShowLinea() {

		if (this.linea == null) {
			((TextView) mView.findViewById(R.id.pad_linea_textoproducto))
					.setVisibility(View.INVISIBLE);
			((Button) mView.findViewById(R.id.pad_linea_button_plus))
					.setVisibility(View.INVISIBLE);
			((Button) mView.findViewById(R.id.pad_linea_button_minus))
					.setVisibility(View.INVISIBLE);
			((Button) mView.findViewById(R.id.pad_linea_button_cancel))
					.setVisibility(View.INVISIBLE);

		} else {
			((TextView) mView.findViewById(R.id.pad_linea_textoproducto))
					.setVisibility(View.VISIBLE);
			((Button) mView.findViewById(R.id.pad_linea_button_plus))
					.setVisibility(View.VISIBLE);
			((Button) mView.findViewById(R.id.pad_linea_button_minus))
					.setVisibility(View.VISIBLE);
			((Button) mView.findViewById(R.id.pad_linea_button_cancel))
					.setVisibility(View.VISIBLE);
		}

		// Text is the units formatted by cMain.uFormat, then " x ", then the article name; for 3
		// units of Agua it is the formatted 3 followed by " x Agua".
		String Text = "";
		if (this.linea != null) {
			Text = cMain.uFormat.format(this.linea.getUnidades().doubleValue())
					+ " x ";
			Text += this.linea.getNombreArticulo();
		}
		((TextView) mView.findViewById(R.id.pad_linea_textoproducto))
				.setText(Text);

		// Only lines of type "1" allow changing the quantity
		if (this.linea != null) {
			if (pBasics.isEquals(this.linea.getTipo(), "1")) {
				((Button) mView.findViewById(R.id.pad_linea_button_plus))
						.setVisibility(View.VISIBLE);
				((Button) mView.findViewById(R.id.pad_linea_button_minus))
						.setVisibility(View.VISIBLE);
			} else {
				((Button) mView.findViewById(R.id.pad_linea_button_plus))
						.setVisibility(View.INVISIBLE);
				((Button) mView.findViewById(R.id.pad_linea_button_minus))
						.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Changes the units in place and only redraws; onSelectLinea is not raised.
	 */
	private void Action_Plus() {
		if (this.linea != null) {
			this.linea.setUnidades(this.linea.getUnidades() + 1);
		}

		ShowLinea();
	}

	private void Action_Minus() {
		if (this.linea != null) {
			this.linea.setUnidades(this.linea.getUnidades() - 1);
		}

		ShowLinea();
	}

	private void Action_Cancel() {

		if (this.linea != null)
			DeleteLinea(this.linea);
	}

	private void DeleteLinea(sdTicketLinea TL) {

		if (TL == null)
			return;

		// && binds tighter than ||, so deletion is allowed with UP_BORRARLINEAS, or with
		// UP_DELETEIFNOTORDERED when the kitchen units are 0; with only the second permission and
		// 2 kitchen units the check fails and no dialog appears.
		if (cDBUsuarios
				.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)
				|| cDBUsuarios
						.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETEIFNOTORDERED)
				&& TL.getUnidadesCocina().floatValue() == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(cMain.context,
					R.style.DialogForPopup);

			dialog.setIcon(cInterface.getDrawableElement(
					cMain.currentPragma.PRAGMAKIND, "icon",
					""));

			dialog.setTitle(cCommon.getLanguageString(R.string.seleccione));
			dialog.setMessage(cCommon
					.getLanguageString(R.string.deseaeliminarlinea));

			dialog.setPositiveButton(cCommon.getLanguageString(R.string.Aceptar),
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
                            // Mark the line and its dependent lines as deleted
                            synchronized (ticket.lineasLockObject) {
                                for (sdTicketLinea pad : ticket
                                        .GetLineasTicket()) {
                                    // Dependents are lines whose perteneceA equals this line's
                                    // number; each edit is wrapped in Freeze and UnFreeze.
                                    if (pad.getPerteneceA() == TL.getLinea()) {
                                        pad.Freeze();
                                        pad.setEstado("D");
                                        pad.UnFreeze();
                                    }
                                }
                            }
							// The selected line itself is marked after its dependents, outside the
							// lock, and its units are set to 0.
							TL.Freeze();
							TL.setEstado("D");
							TL.setUnidades(Float.valueOf(0));
							TL.UnFreeze();

							// A deleted pack component updates the completeness of its pack
							if (pBasics.isEquals(TL.getTipo(), "3")) {
								synchronized (ticket.lineasLockObject) {

									for (sdTicketLinea l : ticket
											.GetLineasTicket()) {
										// Finds the owning line by number and recomputes only when
										// that line's type is 2, storing whether cPersistPacks
										// judges the pack complete now that this component is
										// deleted.
										if (l.getLinea() == TL.getPerteneceA()) {
											if (pBasics.isEquals(l.getTipo(),
													"2")) {
												l.Freeze();
												if (cPersistPacks
														.IsPackComplete(ticket,
																l)) {
													l.setIsPackComplete(true);
												} else {
													l.setIsPackComplete(false);
												}
												l.UnFreeze();
											}
										}
									}

								}
							}

							// Clears the pad, which hides its controls and notifies the listener
							// with null.
							setLinea(null);

						}
					});

			dialog.setNegativeButton(cCommon.getLanguageString(R.string.Cancelar),
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});

			dialog.show();

		}

	}

	/**
	 * Only forwards to the listener and does nothing when none is set.
	 */
	private void Action_Actions() {

		if (onPadLineaListener != null) {
			onPadLineaListener.onShowTicket();
		}

	}

}
