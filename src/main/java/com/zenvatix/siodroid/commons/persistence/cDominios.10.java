package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

// Private static methods that build individual data domains (lookup lists and database lookups)
// and register them in gsCommonDomains.DomainCollection.
public class cDominios {

    /**
     * Domain of unit kinds.
     */
    private static void Create_Domain_Unidades() {
        // Every static list domain in this class follows the same order: identity and display
        // settings, then the values, then the lookup settings, and registration in the shared
        // collection last. The collection therefore only receives a domain that is already fully
        // configured.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_UNIDADES");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        // Field size 60, wider than the 20 used by every other domain in this class.
        NewDomain.setDomain_FieldSize(60);

        // The third argument is True for exactly one entry in each list, always the first one
        // created, and False for every other entry; adding another True entry would leave the list
        // with two flagged values.
        NewDomain.getDomain_Lookup().CreateValue("U", "UNIT_UNIDADES", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("P", "UNIT_PESO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("V", "UNIT_VOLUMEN", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("M", "UNIT_MEDIDA", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("T", "UNIT_TIEMPO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        // The lookup name repeats the domain id, and every domain in this class keeps the two
        // equal.
        NewDomain.getDomain_Lookup().setLookupName("DM_UNIDADES");
        // Every list-kind domain here takes its key from "Key" and its display from "Value", while
        // the database domains further down use the table columns "Codigo" and "Nombre".
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        // Binding is attached only after all values and lookup settings are in place.
        NewDomain.getDomain_Lookup().AttachBinding();

        // Registration comes last. Nothing here checks for an existing domain with the same id, so
        // calling this method twice adds a second copy.
        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the duplicate / not duplicate state.
     */
    private static void Create_Domain_Estado_Duplicar() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_DUPLICAR");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        // The keys "A" and "I" recur in other domains with other meanings (open, active,
        // automatic, per article), so a key is unique only within one domain and a stored value
        // has to be read together with the domain it belongs to.
        NewDomain.getDomain_Lookup().CreateValue("A", "DUPLICATE", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("I", "NOT_DUPLICATE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_DUPLICAR");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the open / not open state.
     */
    private static void Create_Domain_Estado_Abrir() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_ABRIR");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("A", "OPEN", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("I", "NOT_OPEN", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_ABRIR");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the kitchen ticket kind: per order or per item.
     */
    private static void Create_Domain_Tipo_Ticket_Cocina() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_TIPOTICKETCOCINA");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        // "P" is the flagged entry. "A" here means per article, not the duplicate or open state it
        // means in the domains above.
        NewDomain.getDomain_Lookup().CreateValue("P", "TICKET_POR_PEDIDO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("A", "TICKET_POR_ARTICULO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_TIPOTICKETCOCINA");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the kitchen receipt print kind.
     */
    private static void Create_Domain_Tipo_Impresion_Ticket_Cocina() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_TIPOIMPRESIONTICKETCOCINA");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("D", "IMPRESION_COCINA_DEFECTO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("L", "IMPRESION_COCINA_LARGE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_TIPOIMPRESIONTICKETCOCINA");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in the show last receipt payment.
     */
    private static void Create_Domain_Show_Last_Receipt_Payment() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_SHOWLASTRECEIPTPAYMENT");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        // Three values, with "N" as the flagged entry; "C" and "A" are the two values that show
        // the last payment.
        NewDomain.getDomain_Lookup().CreateValue("N", "NO_MOTRAR_NUNCA", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("C", "MOSTRAR_COBRO_NORMAL", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("A", "MOSTRAR_SIEMPRE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_SHOWLASTRECEIPTPAYMENT");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in the dallas behavior.
     */
    private static void Create_Domain_Dallas_Behavior() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_DALLASBEHAVIOR");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        // "P" is the flagged entry and "T" the other one; the keys are single letters like in the
        // other lists.
        NewDomain.getDomain_Lookup().CreateValue("P", "DALLAS_PARK_RECEIPT", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("T", "DALLAS_TENDER_RECEIPT", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_DALLASBEHAVIOR");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in the named tendered receipt.
     */
    private static void Create_Domain_Named_Tendered_Receipt() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_NAMEDTENDEREDRECEIPT");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("N", "NAMED_TENDERED_NO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        // This key is the digit zero, not the letter O, so stored values compare against "0".
        NewDomain.getDomain_Lookup().CreateValue("0", "NAMED_TENDERED_NUM", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("A", "NAMED_TENDERED_ALFA", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_NAMEDTENDEREDRECEIPT");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in the kitchen order length.
     */
    private static void Create_Domain_Kitchen_Order_Length() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_KITCHENORDERLENGTH");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("F", "KITCHEN_ORDER_LENGTH_FULL", pEnum.gsDataDomainLookUpValueStatEnum.True);
        // The key is the digit "2", stored as a one-character string like the letter keys.
        NewDomain.getDomain_Lookup().CreateValue("2", "KITCHEN_ORDER_LENGTH_2DIGITS", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_KITCHENORDERLENGTH");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the JSON export state.
     */
    private static void Create_Domain_JSON_EXPORT_ESTADO() {
        gsDataDomain NewDomain = new gsDataDomain();
        // This id has no "DM_" prefix, unlike most domains here, so any lookup by name has to use
        // the bare "JSON_EXPORT_ESTADO".
        NewDomain.setDomain_Id("JSON_EXPORT_ESTADO");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);

        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("A", "JSON_EXPORT_ACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("I", "JSON_EXPORT_INACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("JSON_EXPORT_ESTADO");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(NewDomain);


    }

    
    /**
     * Domain for the JSON export SFTP state.
     */
    private static void Create_Domain_JSON_EXPORT_SFTP_ESTADO() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("JSON_EXPORT_SFTP_ESTADO");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);

        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("A", "JSON_EXPORT_SFTP_ACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("I", "JSON_EXPORT_SFTP_INACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("JSON_EXPORT_SFTP_ESTADO");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(NewDomain);


    }

    
    /**
     * Domain for the JSON export SFTP mode.
     */
    private static void Create_Domain_JSON_EXPORT_SFTP_MODO() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("JSON_EXPORT_SFTP_MODO");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);

        NewDomain.setDomain_FieldSize(20);

        // Here "A" means automatic, while in the two export state domains above the same key means
        // active.
        NewDomain.getDomain_Lookup().CreateValue("A", "JSON_EXPORT_SFTP_AUTO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("M", "JSON_EXPORT_SFTP_MANUAL", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("JSON_EXPORT_SFTP_MODO");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in any of the monitors dimension
     */
    private static void Create_Domain_Monitores() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_MONITOR");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        // Choices come from the database rather than from a fixed list, so they change with the
        // contents of tm_Monitors. No translation flag is set here, unlike on the static lists.
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        NewDomain.getDomain_Lookup().setLookupName("DM_MONITOR");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        // Both database domains read through the connection named "main".
        NewDomain.getDomain_Lookup().setDataConnection("main");
        // Only monitors whose Modo is 1 or 2 are offered, sorted by Nombre. The query selects
        // every column, so tm_Monitors must have the Codigo and Nombre columns named as key and
        // display below.
        NewDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Monitors where Modo = 1 or Modo = 2 order by Nombre");
        // The table name matches the FROM clause of the query above and has to be kept in step
        // with it.
        NewDomain.getDomain_Lookup().setTableName("tm_Monitors");

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in any of the orders dimension
     */
    private static void Create_Domain_Ordenes() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_ORDENPRODUCCION");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        NewDomain.getDomain_Lookup().setLookupName("DM_ORDENPRODUCCION");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        NewDomain.getDomain_Lookup().setDataConnection("main");
        // Rows are sorted by the Orden column ascending, not by the displayed Nombre, so the list
        // follows the Orden values even when the names are out of alphabetical order.
        NewDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Orders order by Orden asc");

        // The table name matches the FROM clause of the query above and has to be kept in step
        // with it.
        NewDomain.getDomain_Lookup().setTableName("tm_Orders");

        gsCommonDomains.DomainCollection.add(NewDomain);
    }


    /**
     * Domain to use in any of the round_products dimension
     */
    private static void Create_Domain_Round_Products() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_ROUNDPRODUCTS");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        // "N" keys the rectangular entry and "R" the circular one; the rectangular entry is the
        // flagged one.
        NewDomain.getDomain_Lookup().CreateValue("N", "Rectangulares", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("R", "Circulares", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_ROUNDPRODUCTS");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(NewDomain);
    }
}
