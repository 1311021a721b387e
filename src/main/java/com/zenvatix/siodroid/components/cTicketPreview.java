/*
 * Shows a ticket as a ListView of rendered template items and rebuilds it whenever the ticket
 * changes. ShowTicket and the ticket listener each start a background regeneration that builds the
 * items through RegenTicket. PostExecute then posts the result to the main looper, where a
 * generation counter drops and clears any result that is no longer the newest. The first accepted
 * result creates the adapter, and later ones swap its item list. CreateVisualComponent must run
 * before any result arrives, because the posted code uses listTicket.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.util.ArrayList;

public class cTicketPreview {

	/**
	 * These counters are static, so they are shared by every preview instance, and they only feed
	 * logInformation.
	 */
	private static int NUM_PREVIEW_DESTROYED = 0;
	private static int NUM_PREVIEW_CREATE = 0;

	/**
	 * CV holds the reference values passed to RegenTicket, and isNew chooses between building a
	 * new adapter and replacing the item list of the existing one.
	 */
	public class RegenTicketTaskInfo {
		public ContentValues CV;
		public boolean isNew = true;
	}

	//Regen ticket task to optimize UI
	protected class RegenTicketTask implements Runnable {
		RegenTicketTaskInfo _linea;
		int _generation;

		public RegenTicketTask(RegenTicketTaskInfo linea) {
			_linea = linea;
			// The generation is taken in the constructor, on the thread that calls RunRegenAsync,
			// so numbering follows call order. If tasks 5 and 6 run and 5 finishes last, 5 sees
			// regenGeneration 6 and is discarded.
			_generation = ++regenGeneration;
		}

		/**
		 * TC is null when regeneration threw an exception or when there was no task info.
		 */
		public void PostExecute(ArrayList<TemplateManager.TemplateCreatedItem> TC) {

			Handler handler = new Handler(cComponentsCommon.context.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {

					// A stale result is released here instead of being shown, so its items are not
					// leaked and never overwrite a newer preview.
					if (_generation != regenGeneration) {
						if (TC != null) {
							cTicket.getzTicket().ClearTemplateItems(TC);
							NUM_PREVIEW_DESTROYED++;
						}
						return;
					}

					Log.d("cTicketPreview", "RegenTicketTask PostExecute for ticket: " +TICKET.GetCabecera().getNumticket());

					// The items shown now are cleared before the new list replaces them, because
					// the adapter holds the only reference to them.
					if (!_linea.isNew) {

						if (ticketAdapter.TC != null) {
							cTicket.getzTicket().ClearTemplateItems(ticketAdapter.TC);
							NUM_PREVIEW_DESTROYED++;
							logInformation("ClearTemplateItems (no destroy) called");
						}
						
						ticketAdapter.TC = TC;

						//Lanzar el notifyDataSetChanged del adapter
						//Para evitar errores de temprana reutilización
						//Ejecuto el clean / notify / update de listTicket en el UI THREAD
						listTicket.setAdapter(null);
						listTicket.setAdapter(ticketAdapter);
						ticketAdapter.notifyDataSetChanged();

					} else {

						Log.d("cTicketPreview", "New TicketAdpater created for ticket: " +TICKET.GetCabecera().getNumticket());

						// TC may be null here, in which case getCount reports 0 and the list stays
						// empty.
						ticketAdapter = new cTicketPreviewAdapter(mContext, TC);
						listTicket.setAdapter(null);
						listTicket.setAdapter(ticketAdapter);

						DataSetObserver ob = new DataSetObserver() {

							@Override
							public void onInvalidated() {
								super.onInvalidated();
							}

							@Override
							public void onChanged() {
								super.onChanged();
							}
						};

						ticketAdapter.registerDataSetObserver(ob);

					}

				}
			});

		}

		@Override
		public void run() {
			// A failed regeneration still posts null. If that result is still current, it either
			// empties the existing list after clearing its items or creates an empty adapter.
			if (_linea != null) {
				try {
					ArrayList<TemplateManager.TemplateCreatedItem> TC = RegenTicket(_linea.CV);
					PostExecute(TC);

					// This counter goes up only after a successful regeneration, not for failures.
					NUM_PREVIEW_CREATE++;
					logInformation("RegenTicket called");

				} catch (Exception e) {
					e.printStackTrace();
					PostExecute(null);
				}
			} else {
				PostExecute(null);
			}
		}
	}

	Context mContext = null;
	cTicketPreviewAdapter ticketAdapter = null;
	/**
	 * This field is volatile because the UI thread reads it while caller threads increment it,
	 * once per task construction and once per ShowTicket(null).
	 */
	private volatile int regenGeneration = 0;
	public Boolean ReadOnly = true;

	ListView listTicket = null;
	public sdTicket TICKET = null;
	/**
	 * REF is kept so that regenerations triggered by changes reuse the values passed to the last
	 * ShowTicket.
	 */
	protected ContentValues REF;
	private iTicketPreviewChangedCallback onTicketPreviewChangedCallback;
	
	/**
	 * While this is set, change notifications are ignored completely, including the callback.
	 * UnFreeze does not trigger a catch-up regeneration.
	 */
	private boolean isFreezed = false;

	public cTicketPreview(Context context) {
		mContext = context;
	}

	/**
	 * Crear la vista asociada a este objeto
	 * 
	 * @param parent
	 */
	public void CreateVisualComponent(ViewGroup parent) {

		LinearLayout l1 = new LinearLayout(mContext);
		l1.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		l1.setLayoutParams(params);
		l1.setPadding(20, 10, 20, 10);

		l1.setBackgroundResource(R.drawable.gridview_closedborder_paper);

		listTicket = new ListView(mContext);
		listTicket.setBackgroundColor(Color.WHITE);
		listTicket.setDivider(new ColorDrawable(Color.WHITE));

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		listTicket.setLayoutParams(params);
		listTicket.setPadding(16, 0, 16, 0);

		l1.addView(listTicket);
		parent.addView(l1);
	}

	public void Freeze(){
		isFreezed = true;
	}
	
	public void UnFreeze(){
		isFreezed = false;
	}
	
	private void logInformation(String info) {
		Log.w("TICKETPREVIEW", info + " ... (" +NUM_PREVIEW_CREATE + ") times created and (" + NUM_PREVIEW_DESTROYED +") times destroyed.");
	}

	sdTicket.OnTicketListener OTLISTENER = new sdTicket.OnTicketListener() {

		@Override
		public void onTicketChanged(sdTicket Linea) {
			
			if (isFreezed){
				return;
			}

			Log.d("cTicketPreview", "OTLISTENER TICKET " + Linea.GetCabecera().getNumticket());

			if (ticketAdapter != null) {
				RegenTicketTaskInfo task = new RegenTicketTaskInfo();
				task.CV = REF;
				task.isNew = false;
				RunRegenAsync(task);
			}
			else
			{
				// ticketAdapter is only assigned once the first regeneration reaches the UI
				// thread. A change arriving before then starts a new first regeneration, whose
				// result supersedes the running one.
				RegenTicketTaskInfo task = new RegenTicketTaskInfo();
				task.CV = REF;
				task.isNew = true;
				RunRegenAsync(task);
			}

			// The callback fires as soon as the regeneration has started, so the preview may not
			// yet show the change.
			if (onTicketPreviewChangedCallback != null) {
				onTicketPreviewChangedCallback.changed();
			}
		}

		@Override
		public void onLineaAdded(sdTicketLinea Linea) {

		}

		@Override
		public void onCobroAdded(sdTicketPago cobro) {

		}

		@Override
		public void onInfoExtraAdded(sdTicketInfoExtra extra) {

		}
	};

	public void setOnTicketPreviewChangedCallback(iTicketPreviewChangedCallback callback) {
		onTicketPreviewChangedCallback = callback;
	}

	/**
	 * Asociar el ticket a mostrar
	 * 
	 * @param Linea
	 * 
	 */
	public void ShowTicket(sdTicket Linea, ContentValues cv) throws Exception {

		// A null ticket detaches the preview: the listener is removed, pending results become
		// stale, and the adapter is dropped.
		if (Linea != null) {

			Log.d("cTicketPreview", "Show TICKET " +Linea.GetCabecera().getNumticket());

			if (TICKET != null) TICKET.removeOnTicketListener(OTLISTENER);
			TICKET = Linea;
			REF = cv;
			
			// Remove the handler
			try {
				// Removing the listener again before adding it prevents a double registration when
				// the same ticket is shown twice in a row.
				TICKET.removeOnTicketListener(OTLISTENER);
			} catch (Exception ex) {
			}

			// And reasign the handler
			TICKET.addOnTicketListener(OTLISTENER);

			if (ticketAdapter == null) {
				// Hay que inicializar el adapter
				RegenTicketTaskInfo task = new RegenTicketTaskInfo();
				task.CV = cv;
				task.isNew = true;
				RunRegenAsync(task);

			} else {
				// Hay que regenerar el TC

				RegenTicketTaskInfo task = new RegenTicketTaskInfo();
				task.CV = cv;
				task.isNew = false;
				RunRegenAsync(task);
			}

		} else {

			// Eliminar el listener actual
			if (TICKET != null) {
				TICKET.removeOnTicketListener(OTLISTENER);
			}

			// Bumping the generation makes every in-flight regeneration discard its result when it
			// reaches the UI thread.
			regenGeneration++;

			if (ticketAdapter != null) {
				ticketAdapter.notifyDataSetInvalidated();
				ticketAdapter = null;
			}

		}

	}

	/**
	 * This only detaches the listener. Unlike Freeze, it needs a later ShowTicket to reattach.
	 */
	public void FreezeView() {
		if (TICKET != null) {
			TICKET.removeOnTicketListener(OTLISTENER);
		}
	}

	/**
	 * The configured format number picks the template, and the default is 1 when it is missing or
	 * empty. A REF value selects the overload that previews against those reference values.
	 */
	private ArrayList<TemplateManager.TemplateCreatedItem> RegenTicket(ContentValues REF) throws Exception {

		Log.d("cTicketPreview", "RegenTicket called for TICKET " +TICKET.GetCabecera().getNumticket());

		String strFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
		ArrayList<TemplateManager.TemplateCreatedItem> TC2 = null;
		boolean isFastPreview = false;
		if (REF == null) {

			if (cCommon.isNotNullAndEmpty(strFormato)) {
				// A non-numeric format makes parseInt throw, which run catches and posts as a null
				// result.
				TC2 = cTicket.getzTicket().PreviewTicket(TICKET, Integer.parseInt(strFormato), isFastPreview, 0);
			} else {
				TC2 = cTicket.getzTicket().PreviewTicket(TICKET, 1, isFastPreview, 0);
			}

		} else {

			if (cCommon.isNotNullAndEmpty(strFormato)) {
				TC2 = cTicket.getzTicket().PreviewTicket(REF, TICKET, Integer.parseInt(strFormato), 0);
			} else {
				TC2 = cTicket.getzTicket().PreviewTicket(REF, TICKET, 1, 0);
			}

		}

		return TC2;
	}

	public cTicketPreviewAdapter GetAdapter() {
		return ticketAdapter;
	}

	/**
	 * This releases the current items, detaches the list, and stops listening to the ticket.
	 */
	public void Destroy() {

		if (ticketAdapter != null) {

			if (ticketAdapter.TC != null) {
				cTicket.getzTicket().ClearTemplateItems(ticketAdapter.TC);
					
				NUM_PREVIEW_DESTROYED++;
				logInformation("ClearTemplateItems (destroy) called");
			}

		}

		if (listTicket != null) {
			listTicket.setAdapter(null);
		}

		// Eliminar el listener actual
		if (TICKET != null) {
			TICKET.removeOnTicketListener(OTLISTENER);
		}
		
	}
	
	/**
	 * Each call starts a new minimum-priority thread. Only the result of the most recently started
	 * regeneration is applied; older results are released when they reach the UI thread.
	 */
	public void RunRegenAsync(RegenTicketTaskInfo task) {
		// Each call starts its own unpooled thread, so several regenerations can run at the same
		// time.
		Thread t = new Thread(new RegenTicketTask(task));
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	public interface iTicketPreviewChangedCallback {
		public void changed();
	}

}
