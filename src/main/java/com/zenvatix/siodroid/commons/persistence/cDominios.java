package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

// Each Create_Domain_* helper builds one lookup domain with its fixed values and registers it
// in gsCommonDomains.DomainCollection.
public class cDominios {

    /**
     * Builds DM_PAXBAUDS with two baud rates. It is the only domain here with translation off, and
     * its labels are the same numerals as its keys.
     */
    private static void Create_Domain_PAX_Bauds() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PAXBAUDS");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(false);
        // The longest key in any domain of this class is "115200", six characters, well inside the
        // field size of 20 used throughout.
        Domain.setDomain_FieldSize(20);

        // The third argument is True on exactly one value in most domains here. DM_TRANDEVICE_KIND
        // and DM_TARIFA_CAMBIOPRECIOS flag none, so a lookup with no True entry is a case these
        // domains already present.
        Domain.getDomain_Lookup().CreateValue("9600", "9600", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("115200", "115200", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        // The lookup name repeats the domain id in every helper; when renaming, change both
        // together.
        Domain.getDomain_Lookup().setLookupName("DM_PAXBAUDS");
        // Every domain here uses the same "Key" and "Value" source names, so all of them share one
        // lookup shape.
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        // Registration comes last, so the domain is fully set up when it is added. Nothing here
        // checks for an existing id, so calling a helper twice adds a second domain with the same
        // id.
        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * Builds DM_TRANDEVICE_KIND. Neither this domain nor DM_TARIFA_CAMBIOPRECIOS flags any value
     * True, while every other domain in this class flags exactly one.
     */
    private static void Create_Domain_TranDevice_Kind() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_TRANDEVICE_KIND");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        // Keys are short letters that repeat across domains with different meanings. "S" is
        // Conexion_Serie here, Siempre in DM_TARIFA_CAMBIOPRECIOS and Pedir_Cliente in
        // DM_PEDIR_CLIENTE, so a stored key can only be read together with its domain id. Within
        // one domain every key is distinct, so a new value needs a letter not already used in that
        // domain.
        Domain.getDomain_Lookup().CreateValue("S", "Conexion_Serie", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("I", "Red_Ip_Fija", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("D", "Red_Ip_Dinamica", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_TRANDEVICE_KIND");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * The registered id is DM_TARIFA_CAMBIOPRECIOS, which does not match the wording of the method
     * name.
     */
    private static void Create_Domain_Tarifa_CambiarPrecios() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_TARIFA_CAMBIOPRECIOS");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("P", "Preguntar", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("S", "Siempre", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("N", "Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_TARIFA_CAMBIOPRECIOS");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_Pedir_Comensales() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PEDIR_COMENSALES");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        // DM_PEDIR_COMENSALES and DM_PEDIR_CLIENTE share the S/N key pair, with "S" flagged True
        // in both.
        Domain.getDomain_Lookup().CreateValue("S", "Pedir_Comensales", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("N", "No_pedir_Comensales", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PEDIR_COMENSALES");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_Pedir_Customers() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PEDIR_CLIENTE");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("S", "Pedir_Cliente", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("N", "No_pedir_Cliente", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PEDIR_CLIENTE");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);

    }

    private static void Create_Domain_Print_Tariff() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PRINTTARIFF");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        // In this domain "N" is never and "B" is ticket plus kitchen. DM_PRINTTAX uses the same
        // two letters for its own never and ticket-plus-proforma choices, but puts the True flag
        // on "B" rather than "N".
        Domain.getDomain_Lookup().CreateValue("N", "PTA_NEVER", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("T", "PTA_TICKET", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("C", "PTA_KITCHEN", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("B", "PTA_TICKET_KITCHEN", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PRINTTARIFF");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_Print_Tax() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PRINTTAX");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("N", "PTX_NEVER", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("T", "PTX_TICKET", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("P", "PTX_PROFORMA", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("B", "PTX_TICKET_PROFORMA", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PRINTTAX");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_German_Work() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_GERMANWORK");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        // Keys here are "A" and "M", while DM_GERMANWORKACT uses "A" and "I". "A" is flagged True
        // in both domains.
        Domain.getDomain_Lookup().CreateValue("A", "PEDIR_WORK_GERMAN", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("M", "NOPEDIR_WORK_GERMAN", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_GERMANWORK");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_German_WorkAct() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_GERMANWORKACT");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("A", "GERMAN_WORK_ACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("I", "GERMAN_WORK_INACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_GERMANWORKACT");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_Mano_Usuario() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_MANO_USUARIO");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        // The True flag sits on the second value here, as in DM_DARKTHEME, so the flag is not tied
        // to the first position.
        Domain.getDomain_Lookup().CreateValue("L", "ZURDO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("R", "DIESTRO", pEnum.gsDataDomainLookUpValueStatEnum.True);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_MANO_USUARIO");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_DarkTheme() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_DARKTHEME");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("C", "Tema_Claro", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("O", "Tema_Oscuro", pEnum.gsDataDomainLookUpValueStatEnum.True);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_DARKTHEME");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_Calculo_Tips() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_CALCULO_TIPS");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("A", "ANTES_TAX", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("D", "DESPUES_TAX", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_CALCULO_TIPS");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_Usuario_Perfil() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PERFIL_USUARIO");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        // "A" here is admin access. The same letter means something else in DM_CALCULO_TIPS,
        // DM_CODBARRIMPORTE and DM_GERMANWORK.
        Domain.getDomain_Lookup().CreateValue("U", "Acceso_Usuario", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("A", "Acceso_Admin", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PERFIL_USUARIO");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_ZEmail() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_ZEMAIL_ENVIADO");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("S", "Email Enviado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("N", "Email no Enviado", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_ZEMAIL_ENVIADO");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_Tipo_ImpresionCodBarImporte() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_CODBARRIMPORTE");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("N", "Ninguno", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("T", "Ticket", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("P", "Proforma", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // The ticket-and-proforma choice is keyed "A" here but "B" in DM_PRINTTAX, so values
        // cannot be copied between the two domains as they are.
        Domain.getDomain_Lookup().CreateValue("A", "Ticket y Proforma", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_CODBARRIMPORTE");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_Tipo_PostAuth() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_TIPOPOSTAUTH");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("P", "Pendientes", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("D", "Denegados", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("T", "Todos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_TIPOPOSTAUTH");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

}
