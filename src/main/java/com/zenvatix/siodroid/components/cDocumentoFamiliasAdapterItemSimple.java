package com.zenvatix.siodroid.components;

import com.zenvatix.siodroid.database.cPersistDocFamilias;

/**
 * The document grid's family item: the sales item, holding the document family.
 */
public class cDocumentoFamiliasAdapterItemSimple extends cVentaFamiliasAdapterItemSimple {

	cPersistDocFamilias.cFamilia FAMILIA;

}
