package com.zenvatix.siodroid.components;

import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;

/**
 * The document grid's product item: the sales item, holding the document article.
 */
public class cDocumentoProductosAdapterItemSimple extends cVentaProductosAdapterItemSimple {

	public cPersistDocArticulos.cArticulo ARTICULO;

}
