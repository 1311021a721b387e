package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Registers the application's fixed lookup domains in the shared gsCommonDomains.DomainCollection.
 * Each method builds one gsDataDomain, fills its lookup and appends it, and every domain here
 * passes its own id as the lookup name.
 */
public class cDominios {
    /**
     * Static domain with keys "A" and "I", where "A" is the value flagged True. It follows the
     * same pattern as DM_COCINA5 and DM_COCINA6, so a change to one usually belongs in all three.
     */
    private static void Create_Domain_Cocina4() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_COCINA4");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // Flags the display texts of this domain for translation. The keys are stored, and the
        // Spanish texts are only what is shown.
        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        // The key is the stored value and the text is the display. Key is read from "Key" and
        // display from "Value", as set below.
        DM.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 4", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 4", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_COCINA4");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    private static void Create_Domain_Cocina5() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_COCINA5");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 5", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 5", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_COCINA5");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    private static void Create_Domain_Cocina6() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_COCINA6");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 6", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 6", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_COCINA6");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Uses the "S"/"N" key pair that DM_DEVOLUCION, DM_FUERZAMODIFICADORES, DM_FUERZASUPLEMENTOS
     * and DM_TARIFA_IMPUESTO_INCLUIDO also use. "S" is the value flagged True in each.
     */
    private static void Create_Domain_ControlaStock() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_CONTROLASTOCK");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Controla Stock", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "No Controla Stock", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_CONTROLASTOCK");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Digit keys "0" to "9" with zero-padded labels. For example, key "7" shows as "07".
     */
    private static void Create_Domain_MediosImpresora() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_MEDIOS_IMPRESORA");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        // This is the only static domain flagged false here. Its labels are the zero-padded
        // numbers "00" to "09", not words.
        DM.setMustBeTranstated(false);

        DM.setDomain_FieldSize(20);
        // No value in this domain is flagged True, while every other static domain here flags
        // exactly its first value.
        DM.getDomain_Lookup().CreateValue("0", "00", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("1", "01", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("2", "02", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("3", "03", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("4", "04", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("5", "05", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("6", "06", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("7", "07", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("8", "08", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("9", "09", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_MEDIOS_IMPRESORA");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    private static void Create_Domain_Devolucion() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_DEVOLUCION");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Permite Devolución", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "No Permite Devolución", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_DEVOLUCION");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    private static void Create_Domain_FuerzaModificadores() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_FUERZAMODIFICADORES");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Forzar Modificadores", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "No Forzar Modificadores", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_FUERZAMODIFICADORES");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    private static void Create_Domain_FuerzaSuplementos() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_FUERZASUPLEMENTOS");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Forzar Suplementos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "No Forzar Suplementos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_FUERZASUPLEMENTOS");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Two tax rates keyed "1" and "2", where "1" is flagged True.
     */
    private static void Create_Domain_Iva_Tarifas() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_IVA_TARIFAS");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("1", "Impuesto 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("2", "Impuesto 2", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_IVA_TARIFAS");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        // AttachBinding is called only here and in Create_Domain_Demo. It runs after the values
        // and lookup settings are set and before the domain is added to the collection.
        DM.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * The "L" key is flagged True and "D" is flagged False.
     */
    private static void Create_Domain_Demo() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_DEMO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        // The field size is 1 here, not 20, which fits only because both keys "L" and "D" are a
        // single character.
        DM.setDomain_FieldSize(1);
        DM.getDomain_Lookup().CreateValue("L", "Licenciado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("D", "Demo", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_DEMO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        DM.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Tax treatment with three values, where "1" is flagged True.
     */
    private static void Create_Domain_TipoImpuestoEntidades_ConRecargo() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("1", "Aplicar impuestos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("2", "Exento impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // Key "3" exists only in this domain. Keys "1" and "2" match
        // DM_TIPO_IMPUESTO_ENT_SINRECARGO with the same labels, so a stored "3" has no match in
        // that domain.
        DM.getDomain_Lookup().CreateValue("3", "Impuestos y recargos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * This is the two-value form of DM_TIPO_IMPUESTO_ENT_CONRECARGO, without key "3".
     */
    private static void Create_Domain_TipoImpuestoEntidades_SinRecargo() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TIPO_IMPUESTO_ENT_SINRECARGO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("1", "Aplicar impuestos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("2", "Exento impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_ENT_SINRECARGO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    private static void Create_Domain_Tarifa_Impuesto_Incluido() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TARIFA_IMPUESTO_INCLUIDO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Impuestos incluidos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "Impuestos añadidos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TARIFA_IMPUESTO_INCLUIDO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Holds a single value, "B", so the list offers one choice. It is flagged True.
     */
    private static void Create_Domain_ImpuestosCalculo() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TIPO_IMPUESTO_CALCULO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("B", "Misma base", pEnum.gsDataDomainLookUpValueStatEnum.True);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_CALCULO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Tax types keyed "N", "I", "F" and "G", where "N" is flagged True.
     */
    private static void Create_Domain_Tipo_Impuestos() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TIPO_IMPUESTO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("I", "Importe x cantidad", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("F", "Importe fijo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // Keep "G" in step with the TIPO_IMPUESTO != 'G' filter in Create_Domain_ImpuestosFinales.
        DM.getDomain_Lookup().CreateValue("G", "Grupo", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Taxes read from the database rather than a fixed list.
     */
    private static void Create_Domain_ImpuestosFinales() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_IMPUESTOS_FINALES");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        // This domain is LookupData with a BBDD lookup, unlike every other domain here. Its values
        // are read through the "main" connection instead of being built with CreateValue, and it
        // makes no setMustBeTranstated call.
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupData);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        DM.getDomain_Lookup().setLookupName("DM_IMPUESTOS_FINALES");
        // Codigo and Nombre must be columns of tm_Impuestos. The SELECT * query supplies them, and
        // the stored key is Codigo, not Nombre.
        DM.getDomain_Lookup().setLookupSourceKey("Codigo");
        DM.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        // Names the data connection the lookup query runs on.
        DM.getDomain_Lookup().setDataConnection("main");
        // The != 'G' filter drops tax rows whose TIPO_IMPUESTO is "G", the key DM_TIPO_IMPUESTO
        // labels "Grupo", so this list offers only non-group taxes. If that key is renamed in
        // DM_TIPO_IMPUESTO, this query must change with it.
        DM.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Impuestos where TIPO_IMPUESTO != 'G' order by Nombre");
        DM.getDomain_Lookup().setTableName("tm_Impuestos");

        gsCommonDomains.DomainCollection.add(DM);
    }
}
