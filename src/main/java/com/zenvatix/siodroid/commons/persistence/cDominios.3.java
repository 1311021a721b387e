package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Builds static lookup data domains and registers each one in gsCommonDomains.DomainCollection.
 */
public class cDominios {

    /**
     * Registers DM_SINO, a one-character lookup with keys S (Si) and N (No).
     */
    private static void Create_Domain_SiNo() {

        //DM_SINO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_SINO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        // The labels are written as Spanish literals and flagged for translation rather than
        // translated here.
        Tmp.setMustBeTranstated(true);
        // Field size 1 fits the one-character keys N and S, and a longer key added here would
        // exceed it. The other domains in this class use 20.
        Tmp.setDomain_FieldSize(1);
        // The third argument does not follow the key letter across domains. Here S is True, but in
        // DM_TIPO_ACCESO the N key is True, and in DM_IMPRESORAS_COCINA keys 1 and 4 are True.
        Tmp.getDomain_Lookup().CreateValue("N", "No", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("S", "Si", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        // The lookup name equals the domain id, as it does in every domain of this class.
        Tmp.getDomain_Lookup().setLookupName("DM_SINO");
        // Every domain in this class uses the same Key and Value source names.
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        // Each call appends a new entry, and nothing here checks whether DM_SINO is already in
        // DomainCollection. Running this method twice leaves two domains with the same id. Every
        // method in this class registers the same way.
        gsCommonDomains.DomainCollection.add(Tmp);

        //Fin DM_SINO
    }

    /**
     * Registers DM_SINOMESAS. It has the same keys, field size and states as DM_SINO; only the
     * labels differ.
     */
    private static void Create_Domain_SiNoMesas() {

        //DM_SINOMESAS
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_SINOMESAS");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(1);
        Tmp.getDomain_Lookup().CreateValue("N", "En todos los tickes", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("S", "Solo en mesas", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_SINOMESAS");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

        //Fin DM_SINOMESAS
    }

    /**
     * Registers DM_TIPO_ACCESO with keys N (Normal) and T (Training).
     */
    private static void Create_Domain_Usuarios_Tipo_Acceso() {
        //DM_TIPO_ACCESO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_TIPO_ACCESO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("T", "Training", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_TIPO_ACCESO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_TIPO_ACCESO
    }

    private static void Create_Domain_Usuarios_Tipo_Acceso_No_Training() {
        //DM_TIPO_ACCESO_NO_TRAINING
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        // Same as DM_TIPO_ACCESO without the T entry. The N key, label and state match, so an N
        // stored under either domain reads the same under both.
        Tmp.setDomain_Id("DM_TIPO_ACCESO_NO_TRAINING");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_TIPO_ACCESO_NO_TRAINING");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

        //Fin DM_TIPO_ACCESO_NO_TRAINING
    }

    /**
     * Registers DM_IMPRESORAS_COCINA with exactly six fixed entries. A seventh printer needs
     * another CreateValue line here.
     */
    private static void Create_Domain_Impresoras_Cocina() {
        //DM_IMPRESORAS_COCINA
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_IMPRESORAS_COCINA");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        // The keys are the strings 1 to 6, not numbers, and each label carries the same number as
        // its key.
        Tmp.getDomain_Lookup().CreateValue("1", "Impresora Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("2", "Impresora Cocina 2", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("3", "Impresora Cocina 3", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("4", "Impresora Cocina 4", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("5", "Impresora Cocina 5", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("6", "Impresora Cocina 6", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_IMPRESORAS_COCINA");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_IMPRESORAS_COCINA
    }

    private static void Create_Domain_Alineacion_Divisa() {
        //DM_ALINEACION_DIVISA
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_ALINEACION_DIVISA");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        // S and N are reused here to mean right and left: S shows as Derecha and N as Izquierda.
        // They do not carry a yes/no meaning in this domain.
        Tmp.getDomain_Lookup().CreateValue("S", "Derecha", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Izquierda", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_ALINEACION_DIVISA");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_ALINEACION_DIVISA
    }

    /**
     * Registers DM_TIPO_ARTICULO. Its entries depend on cCore._Version as read when this runs;
     * once added, the domain is not rebuilt if the version changes later.
     */
    private static void Create_Domain_Articulos_Tipo() {
        //DM_TIPO_ARTICULO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_TIPO_ARTICULO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        // When cCore._Version is 0, only key 1 is offered. Any other value also offers 2 (Pack)
        // and 3 (Suplemento). Key 1 has the same label and state in both branches, so a stored 1
        // resolves whichever branch ran. A stored 2 or 3 has no entry when the version is 0.
        if (cCore._Version==0) {
            Tmp.getDomain_Lookup().CreateValue("1", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        } else {
            Tmp.getDomain_Lookup().CreateValue("1", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
            Tmp.getDomain_Lookup().CreateValue("2", "Pack", pEnum.gsDataDomainLookUpValueStatEnum.False);
            Tmp.getDomain_Lookup().CreateValue("3", "Suplemento", pEnum.gsDataDomainLookUpValueStatEnum.False);
        }
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_TIPO_ARTICULO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_TIPO_ARTICULO
    }

    /**
     * Registers DM_IMPRIMIR_TICKET. It shares the S/N keys and states of DM_IMPRIMIR, with
     * ticket-specific labels.
     */
    private static void Create_Domain_Imprimir_Ticket() {
        //DM_IMPRIMIR_TICKET
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_IMPRIMIR_TICKET");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Imprimir Ticket", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "No Imprimir Ticket", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_IMPRIMIR_TICKET");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_IMPRIMIR_TICKET
    }

    private static void Create_Domain_Imprimir() {
        //DM_IMPRIMIR
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_IMPRIMIR");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Imprimir", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "No Imprimir", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_IMPRIMIR");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_IMPRIMIR
    }

    private static void Create_Domain_Abrir_Cajon() {
        //DM_ABRIR_CAJON
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_ABRIR_CAJON");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Abrir Cajón", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "No Abrir Cajón", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_ABRIR_CAJON");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_ABRIR_CAJON
    }

    private static void Create_Domain_Visible() {
        //DM_VISIBLE
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_VISIBLE");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Visible", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Oculto", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_VISIBLE");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_VISIBLE
    }

    private static void Create_Domain_Favorito() {
        //DM_FAVORITO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_FAVORITO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Activo", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Inactivo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_FAVORITO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_FAVORITO
    }

    private static void Create_Domain_Activo() {
        //DM_ACTIVO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_ACTIVO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        // The entries are identical to DM_FAVORITO, but the two remain separate domains, so
        // editing one leaves the other unchanged.
        Tmp.getDomain_Lookup().CreateValue("S", "Activo", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Inactivo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_ACTIVO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_ACTIVO
    }

    /**
     * Registers DM_AUTOMANUAL with keys A and M, where A is the True entry.
     */
    private static void Create_Domain_AutoManual() {
        //DM_AUTOMANUAL
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_AUTOMANUAL");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("A", "Auto", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("M", "Manual", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_AUTOMANUAL");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_AUTOMANUAL
    }

    /**
     * Registers DM_FAMILIAVISIBLE, a visibility lookup keyed A/I and kept separate from
     * DM_VISIBLE.
     */
    private static void Create_Domain_FamiliaVisible() {
        //DM_FAMILIAVISIBLE
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_FAMILIAVISIBLE");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        // The keys here are A and I, not the S and N of DM_VISIBLE, even though the labels are the
        // same. A value stored under one of these domains does not resolve under the other.
        Tmp.getDomain_Lookup().CreateValue("A", "Visible", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("I", "Oculto", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_FAMILIAVISIBLE");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_FAMILIAVISIBLE
    }

    private static void Create_Domain_Articulos_Balanza() {
        //DM_BALANZA_ARTICULO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_BALANZA_ARTICULO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Balanza", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "No Balanza", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_BALANZA_ARTICULO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_BALANZA_ARTICULO
    }

    /**
     * Registers DM_USACABECERALIBRE. S selects the free header and N the standard one.
     */
    private static void Create_Domain_UsaCabeceraLibre() {
        //DM_USACABECERALIBRE
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_USACABECERALIBRE");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Usa cabecera libre", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Usa cabecera estándar", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_USACABECERALIBRE");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

        //Fin DM_USACABECERALIBRE
    }

}
