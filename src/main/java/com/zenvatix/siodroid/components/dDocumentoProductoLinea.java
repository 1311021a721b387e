/*
 * Drives a panel that shows one document line as units, " x ", and the article name. Plus and
 * minus buttons change the units by one, and a cancel button asks before marking the line deleted.
 * An actions button, hidden at setup, asks the listener to show the document. Initialize wires the
 * buttons and draws the first state; setLinea swaps the shown line and notifies the listener, and
 * each action redraws through ShowLinea.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;

public class dDocumentoProductoLinea extends cSiodroidComponent
{
	/**
	 * onSelectLinea fires on every setLinea call, including with null after a line is deleted.
	 */
	public interface OnProductoLineaListener {
		public void onShowDocumento();
		
		public void onSelectLinea(sdDocumentoLinea Linea);
	}
	
	private View mView = null;
	private Context mContext = null;
	
	private sdDocumentoLinea linea = null;
	private sdDocumento documento = null;
	
	OnProductoLineaListener onProductoLineaListener = null;
	
	public dDocumentoProductoLinea(Context Context, View View)
	{
		mContext = Context;
		mView = View;
	}
	
	public sdDocumento getDocumento() {
		return documento;
	}

	public void setDocumento(sdDocumento Documento) {
		this.documento = Documento;
	}

	public sdDocumentoLinea getLinea() {
		return linea;
	}

	/**
	 * The panel is redrawn before the listener is told, so the listener sees it already updated.
	 * Passing null clears the text and hides plus and minus.
	 */
	public void setLinea(sdDocumentoLinea Linea) {		
		linea = Linea;
		ShowLinea();
		if(onProductoLineaListener != null)
			onProductoLineaListener.onSelectLinea(Linea);
	}
	
	public void setOnProductoLineaListener(OnProductoLineaListener on) {
		onProductoLineaListener = on;
	}

	/**
	 * Must run before the buttons respond, because it attaches every click listener.
	 */
	public void Initialize()
	{
		((TextView)mView.findViewById(R.id.pad_linea_textoproducto)).setText("");
		
		((Button)mView.findViewById(R.id.pad_linea_button_plus)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Action_Plus();
            }
        });
		((Button)mView.findViewById(R.id.pad_linea_button_minus)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Action_Minus();
            }
        });
		((Button)mView.findViewById(R.id.pad_linea_button_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Action_Cancel();
            }
        });
		// The button starts as GONE, so its listener runs only if the button is shown again.
		Button accion = ((Button)mView.findViewById(R.id.pad_linea_button_acciones));
		accion.setVisibility(View.GONE);
		accion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Action_Actions();
            }
        });
		
		ShowLinea();
	}
	
	private void ShowLinea()
	{
		if(linea != null)
			mView.setVisibility(View.VISIBLE);
		else
			mView.setVisibility(View.VISIBLE);
			
		String textoproducto = "";
		if(linea != null)
		{
			// The units are formatted by cMain.uFormat, followed by " x " and the article name;
			// with no line the text is empty.
			textoproducto = cMain.uFormat.format(linea.getUnidades().doubleValue()) + " x ";
			textoproducto = textoproducto + linea.getNombreArticulo();
		}
		
		((TextView)mView.findViewById(R.id.pad_linea_textoproducto)).setText(textoproducto);
		
		// INVISIBLE rather than GONE keeps the buttons' space in the layout.
		if(linea != null)
		{
			((Button)mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.VISIBLE);
			((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.VISIBLE);
		}
		else
		{
			((Button)mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
			((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Changes units on the line object itself by one, then redraws; with no line it only redraws.
	 */
	private void Action_Plus()
	{
		if(linea != null)
			linea.setUnidades(linea.getUnidades() + 1);
		
		ShowLinea();
	}
	
	private void Action_Minus()
	{
		if(linea != null)
			linea.setUnidades(linea.getUnidades() - 1);
		
		ShowLinea();
	}

	/**
	 * Does nothing when no line is shown.
	 */
	private void Action_Cancel()
	{
		if(linea != null)
			DeleteLinea(linea);
	}

	private void DeleteLinea(final sdDocumentoLinea TL)
	{
        if(TL == null) return;
		
		// Primero miramos si el usuario tiene permisos para eliminar
		// lineas de articulos
		
		if(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS))
		{
			// The dialog is non-modal, so the code after this call returns at once. The deletion
			// happens later, inside onResult.
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
	                cCommon.getLanguageString(R.string.deseaeliminarlinea),cMain.context,
	                cCommon.getLanguageString("Aceptar"),
	                cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
	                @Override
	                public void onResult(Object sender, pQuestion.DialogResult result) {
		                if (result == pQuestion.DialogResult.OK)
		                {
		                	// State "D" and zero units are set together between Freeze and
		                	// UnFreeze, before the panel is cleared.
		                	TL.Freeze();
		                	TL.setEstado("D");
		                	TL.setUnidades(0f);
		                	TL.UnFreeze();
		                	
		                	// Clears the panel and notifies the listener with null.
		                	setLinea(null);
		                }
		            }	        	
			});		
		}
	}
	
	/**
	 * Ignored when no listener is set.
	 */
	private void Action_Actions()
	{
		if(onProductoLineaListener != null)
			onProductoLineaListener.onShowDocumento();
	}
}
