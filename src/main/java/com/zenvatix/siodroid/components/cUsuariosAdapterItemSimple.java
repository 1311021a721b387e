package com.zenvatix.siodroid.components;

import android.content.ContentValues;

/**
 * The users grid's item: the sales item, holding the user's whole row.
 */
public class cUsuariosAdapterItemSimple extends cVentaProductosAdapterItemSimple {

	public ContentValues USUARIO;

}
