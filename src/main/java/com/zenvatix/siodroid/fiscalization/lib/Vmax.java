package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds request frames for a fiscal printer. Each frame starts with STX and a command byte and
 * ends with ETX. Any fields in between are ASCII text, each led by FS. The class only assembles
 * bytes: it sends nothing, adds no checksum and holds no state between calls.
 */
public class Vmax {
    private static final String TAG = "Vmax";

    public static byte ACK = 0x06;
    public static byte NAK = 0x15;
    public static byte STX = 0x02;
    public static byte ETX = 0x03;
    public static byte ENQ = 0x07;
    /**
     * FS is a boxed Byte so it can be added straight to the ArrayList<Byte> lists. It is unboxed
     * where a byte[] literal uses it.
     */
    public static Byte FS = 0x1C;

    /**
     * Same value as the command byte used by getCmdOpenDocument.
     */
    public static byte openDocumentCmd = 0x40;

    public static int ST_Waiting = 0x01;
    public static int ST_InitSale = 0x02;
    public static int ST_InSale = 0x03;
    public static int ST_Payment = 0x04;
    public static int ST_EndSale = 0x05;
    public static int ST_NoFiscal = 0x06;
    public static int ST_Reserved = 0x07;
    public static int ST_Error = 0x08;
    public static int ST_InitRefund = 0x09;
    public static int ST_Refund = 0x0A;
    public static int ST_ReadFiscalInfo = 0x0B;

    public Vmax() {

    }

    /**
     * Returns a new map on every call, keyed 0 to 9, so a caller can change it without affecting
     * other callers.
     */
    public Map<Integer, String> getPaymentMethods() {
        Map<Integer, String> pm = new HashMap<>();
        pm.put(0, "Efectivo");
        pm.put(1, "Tarjeta de débito");
        pm.put(2, "Tarjeta de crédito");
        pm.put(3, "Cheque");
        pm.put(4, "Clubes");
        pm.put(5, "Bonos");
        pm.put(6, "Certificados");
        pm.put(7, "Nota de crédito");
        pm.put(8, "Otros 3");
        pm.put(9, "Otros 4");
        return pm;
    }


    /**
     * Unboxes each element. The lists built in this class never contain null, so this does not
     * throw.
     */
    private byte[] toArray(ArrayList<Byte> baseCmd) {
        byte[] bToSend = new byte[baseCmd.size()];
        for (int i = 0; i < bToSend.length; i++) {
            bToSend[i] = baseCmd.get(i);
        }
        return bToSend;
    }

    /**
     * Builds the body of a frame. Each value is preceded by one FS, and ETX is always appended, so
     * with no values the result is just STX, command, ETX. The list passed in is extended in place
     * and returned. A value whose conversion throws, such as a null string, is logged and left out
     * together with its FS, so every later field moves up one position. Passing "" instead keeps
     * the position: it yields an FS with nothing after it.
     */
    private ArrayList<Byte> addValuesToBaseCmd(ArrayList<Byte> baseByteCmd, ArrayList<String> values) {

        for (String pValue : values) {
            try {
                ArrayList<Byte> pValueBinary = this.convertToBinary(pValue);
                baseByteCmd.add(FS);
                baseByteCmd.addAll(pValueBinary);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        baseByteCmd.add(ETX);

        return baseByteCmd;
    }

    /**
     * getBytes() with no charset uses the platform default, which on Android is UTF-8. A character
     * such as 'é' therefore takes two bytes in the field. Null input throws, and
     * addValuesToBaseCmd catches that.
     */
    private ArrayList<Byte> convertToBinary(String pValue) {
        byte[] byteValue = pValue.getBytes();

        ArrayList<Byte> byteResult = new ArrayList<Byte>();

        for (byte b : byteValue) {
            byteResult.add(b);
        }
        return byteResult;
    }

    /**
     * Integer.toBinaryString yields a single character only for 0 and 1. Only those return a digit
     * byte, '0' (0x30) or '1' (0x31). Any other value returns 0x00, for example 2 gives "10" and
     * negatives give 32 digits.
     */
    private Byte convertIntToBinary(int value) {
        byte[] byteValue = Integer.toBinaryString(value).getBytes();

        if (byteValue.length == 1){
            return byteValue[0];
        }
        return 0x00;
    }

    /**
     * Cuts the text to maxLinea characters, or centres it in exactly maxLinea characters. When the
     * padding is odd, the extra space goes on the right. For example, "ABC" at width 8 gets 2
     * spaces on the left and 3 on the right. Null text throws.
     */
    private String getCentralText(String pValue, int maxLinea) {
        String result = "";
        if (pValue.length() > maxLinea) {
            result = pValue.substring(0, maxLinea);
        } else if (pValue.length() == maxLinea) {
            result = pValue;
        } else {
            int spaceIzq = (maxLinea - pValue.length()) / 2;
            String space = "";
            for (int i = 0; i < spaceIzq; i++) {
                space = space + " ";
            }
            int spaceDer = maxLinea - pValue.length() - spaceIzq;
            String spaceR = "";
            for (int i = 0; i < spaceDer; i++) {
                spaceR = spaceR + " ";
            }
            result = space + pValue + spaceR;
        }
        return result;

    }

    /**
     * Formats a number as plain digits for a frame field. The pattern is length-1 '#' followed by
     * one '0', then '.' and decimalNumber zeros. For example, length 8 with 3 decimals gives
     * "#######0.000". '#' sets no maximum, so a longer number is never cut to length digits.
     * Length only decides whether at least one integer digit is printed: length 0 with 2 decimals
     * gives ".50" for 0.5. Null is formatted as 0.
     */
    private String convertToString(Float value, int length, int decimalNumber) {
        String pformat = "";
        if (length <= 1) {
            pformat = new String(new char[length]).replace('\0', '0');
        } else {
            pformat = new String(new char[length - 1]).replace('\0', '#') + "0";
        }

        if (decimalNumber > 0) {
            pformat = pformat + ".";
            for (int i = 0; i < decimalNumber; i++) {
                pformat = pformat + "0";
            }
        }

        // DecimalFormat uses US symbols, so the decimal separator is always a dot, and rounds
        // half-even to decimalNumber places.
        DecimalFormat df = new DecimalFormat(pformat, new DecimalFormatSymbols(Locale.US));
        if (value == null) {
            value = new Float(0);
        }
        String format = df.format(value);

        // The decimal separator is a dot, so removing commas leaves it intact. For example, 3.27
        // with 3 decimals becomes "3.270". The pattern has no grouping, so no grouping commas appear.
        format = format.replace(",", "");

        return format;
    }

    /**
     * Fixed three-byte frame: STX, command, ETX, with no FS and no fields. The other fixed frames
     * below have the same layout.
     */
    public byte[] getCmdStatus() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x20,       //Comando
                0x03        //ETX
        };
        return command;
    }

    public byte[] getCmdFirmware() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x33,       //Comando
                0x03        //ETX
        };
        return command;
    }

    public byte[] getCmdSerialization() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x22,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Encendido del equipo local y envío de fecha/hora a terminales remotas.
     *
     * @param pFecha fecha con formato DD/MM/AA
     * @param pHora  fecha con formato HH/MM/SS
     */
    public byte[] getCmdSetDateTime(String pFecha, String pHora) {
        // Date and time are sent exactly as given, with no format check. A null argument is
        // dropped along with its FS.
        Byte b = 0x23;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(pFecha);
        values.add(pHora);
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Petición de la fecha y hora de la impresora fiscal.
     *
     * @return ENQ
     */
    public byte[] getCmdGetDateTime() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x24,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Información de la prestación de servicios de auditoría fiscal en la impresora fiscal.
     *
     * @return ENQ
     */
    public byte[] getCmdGetFiscal() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x26,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Configuración de la línea en el encabezado de texto.
     *
     * @param pLineaCfg Número de línea a configurar. Se aceptan líneas entre 0 hasta 132.
     * @param pTexto    Texto que aparecerá en la línea correspondiente.
     *                  La cantidad de carácteres que se acepta es de 39 caracteres por línea.
     * @param nMaxHeaderFooterLines Maximum number of text lines in header/footer section. Usually 40 or 80
     * @return Envío de texto exitoso exitoso: ACK.
     * Envío de texto incorrecto: NAK.
     */
    public byte[] getCmdSetHeader(int pLineaCfg, String pTexto, int nMaxHeaderFooterLines) {
        String pTextoPos = null;
        // Zero is treated as unset and falls back to 40. The value is used as the width the text
        // is centred in or cut to.
        if (nMaxHeaderFooterLines==0) nMaxHeaderFooterLines = 40;
        pTextoPos = getCentralText(pTexto, nMaxHeaderFooterLines);

        Byte b = 0x27;

        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pLineaCfg));
        values.add(pTextoPos);
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Consulta en el encabezado indicado el texto que aparecerá en la línea solicitada.
     */
    public byte[] getCmdGetHeader(int pLinea) {
        Byte b = 0x28;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pLinea));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Configuración de la línea en el encabezado de texto.
     *
     * @param pLineaCfg Número de línea a configurar. Se aceptan líneas entre 0 hasta 29.
     * @param pTexto    Texto que aparecerá en la línea correspondiente.
     *                  La cantidad de carácteres que se acepta es de 39 caracteres por línea.
     * @param nMaxHeaderFooterLines Maximum number of text lines in header/footer section. Usually 40 or 80
     * @return Envío de texto exitoso exitoso: ACK.
     * Envío de texto incorrecto: NAK.
     */
    public byte[] getCmdSetFooter(int pLineaCfg, String pTexto, int nMaxHeaderFooterLines) {
        String pTextoPos = null;
        // Same fallback and centring as getCmdSetHeader: zero becomes 40, and the text is padded
        // or cut to that width.
        if (nMaxHeaderFooterLines==0) nMaxHeaderFooterLines = 40;
        pTextoPos = getCentralText(pTexto, nMaxHeaderFooterLines);

        Byte b = 0x29;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pLineaCfg));
        values.add(pTextoPos);
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Consulta en el encabezado indicado el texto que aparecerá en la línea solicitada.
     */
    public byte[] getCmdGetFooter(int pLinea) {
        Byte b = 0x2A;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pLinea));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Mueve el papel la cantidad solicitada en líneas pro rollo.
     * La cantidad de líneas depende del tipo de impresora instalada (48, 64 o 80 líneas).
     *
     * @param pLineas Número de línea a avanzar (1-80)
     */
    public byte[] getCmdMoveLine(int pLineas) {
        Byte b = 0x30;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pLineas));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Comando para accionar la apertura de los cajones de la impresora fiscal.
     *
     * @param pAccionId Número de acción/ caja según la ubicación del cajón en el recuadro. (1-2)
     */
    public byte[] getCmdOpenBox(int pAccionId) {
        Byte b = 0x31;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pAccionId));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    public byte[] getCmdEjectPaper() {
        Byte b = 0x33;
        byte[] command = new byte[]{
                0x02,       // STX
                b,          // Comando
                0x03        // ETX
        };
        return command;
    }

    /**
     * Ordena a la impresora la selección del modo de lectura de la banda magnética,
     * o la lectura de los cheques para obtener los datos de forma automática de la línea de datos.
     *
     * @param pDispositivo Número de línea a (1-3)
     */
    public byte[] getCmdReadFromMicr(int pDispositivo) {
        Byte b = 0x34;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pDispositivo));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Three fields, sent in argument order.
     */
    public byte[] setCmdFont(int fontTijeras, int lineasEscribir, int nCol) {
        Byte b = 0x3A;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(fontTijeras));
        values.add(String.valueOf(lineasEscribir));
        values.add(String.valueOf(nCol));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Consulta de la fuente para impresión en la configuración de impresora fiscal.
     *
     * @return Fuente de escritura en la impresora fiscal.
     */
    public byte[] getCmdFont() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x3B,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Twenty-six fields, sent in exactly the parameter order. Reordering the parameters changes
     * the wire layout.
     */
    public byte[] setCmdFormat(int tijera, int starvisionActivo, int cajon1, int cajon2, int lineaStarvision,
                               int cantColImprimirHeader, int cantColImprimirFooter, int cantColCopia,
                               int espacioColEntreLineas, int cantLineasHeader, int cantLineasFooter,
                               int nroLineaInicioTotal, int nroLineaFinTotalTicket,
                               int imprimirNroTicketEnHeader, int nroSerieEnCopias,
                               int imprimirValDescEnTicket, int cantColCodArticulo,
                               int cantColCantArticulo, int cantColPrecioUnit, int cantColImporteLinea,
                               int libreUso1, int cantLineasFinal, int lineaFinalTotal,
                               int lineaFinalCopia, int esperarStxTBS, int switch7) {
        Byte b = 0x3C;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(tijera));
        values.add(String.valueOf(starvisionActivo));
        values.add(String.valueOf(cajon1));
        values.add(String.valueOf(cajon2));
        values.add(String.valueOf(lineaStarvision));
        values.add(String.valueOf(cantColImprimirHeader));
        values.add(String.valueOf(cantColImprimirFooter));
        values.add(String.valueOf(cantColCopia));
        values.add(String.valueOf(espacioColEntreLineas));
        values.add(String.valueOf(cantLineasHeader));
        values.add(String.valueOf(cantLineasFooter));
        values.add(String.valueOf(nroLineaInicioTotal));
        values.add(String.valueOf(nroLineaFinTotalTicket));
        values.add(String.valueOf(imprimirNroTicketEnHeader));
        values.add(String.valueOf(nroSerieEnCopias));
        values.add(String.valueOf(imprimirValDescEnTicket));
        values.add(String.valueOf(cantColCodArticulo));
        values.add(String.valueOf(cantColCantArticulo));
        values.add(String.valueOf(cantColPrecioUnit));
        values.add(String.valueOf(cantColImporteLinea));
        values.add(String.valueOf(libreUso1));
        values.add(String.valueOf(cantLineasFinal));
        values.add(String.valueOf(lineaFinalTotal));
        values.add(String.valueOf(lineaFinalCopia));
        values.add(String.valueOf(esperarStxTBS));
        values.add(String.valueOf(switch7));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    public byte[] getCmdFormat() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x3D,       //Comando
                0x03        //ETX
        };
        return command;
    }

    public byte[] getCmdStatusPrinter() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x3F,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Apertura de tickets, notas de débito, crédito o factura de cualquier tipo.
     *
     * @param nroDoc Número de lote de documentos (secuencia). Sin importar el valor,
     *               la impresora vuelve a dar inicio con la secuencia 1.
     * @param tipoId Clasificación de documentación enviada. (CI: 0001 / RUT: 0002 / RUC: 0003 / Pasaporte: 0004 / Otros: 0005)
     * @param tipoOp Clasificación de la operación. (1): Operación Anulada. (2): Operación Fuera de Campo. (3): Operación Exenta. (4): Exportación
     * @param rzSoc  Razón social
     * @param dir    Dirección
     * @param tipo   Tipo de documento a imprimir, acordado entre las partes y configurado previamente en la impresora. (01 a 02 = Tickets Fiscales. 03 a 04 = Tickets de Crédito. 05 a 09 = Facturas)
     * @param mAsoc  (Modo Asociado) Número de documento asociado. (1 – 9,999,999) MUY IMPORTANTE! PARA HABER ASOCIADO, TIPO DEBE SER DEBIDO O CREDITO Y HABER OPERACION "FUERA DE CAMPO"!!!!
     * @param cAsoc  Clasificación que hace referencia al múltiplo del mAsoc cuando éste es mayor a 8 dígitos. (1 – 9,999) MUY IMPORTANTE! PARA HABER ASOCIADO, TIPO DEBE SER DEBIDO O CREDITO Y HABER OPERACION "FUERA DE CAMPO"!!!!
     * @param serAsoc  Serie del documento asociado de caracteres alfabéticos (este valor puede ir en blanco). MUY IMPORTANTE! PARA HABER ASOCIADO, TIPO DEBE SER DEBIDO O CREDITO Y HABER OPERACION "FUERA DE CAMPO"!!!!
     * @param nAsoc  (Modo Asociado) Número Original de Factura.
     */
    public byte[] getCmdOpenDocument(int nroDoc, int tipoId, int tipoOp, String rzSoc, String dir, int tipo,
                                     int mAsoc, String cAsoc, String serAsoc, int nAsoc) {
        Byte b = 0x40;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(nroDoc));
        // Zero-padded to four digits, e.g. tipoId 1 is sent as "0001". tipo below is padded to
        // two, e.g. 3 becomes "03".
        values.add(String.format("%04d", tipoId));
        values.add(String.format("%04d", tipoOp));
        // Null text fields become "" so each keeps its FS and the positional order survives.
        // Otherwise addValuesToBaseCmd would drop them.
        if (rzSoc != null) {
            values.add(rzSoc);
        } else {
            values.add("");
        }
        if (dir != null) {
            values.add(dir);
        } else {
            values.add("");
        }
        values.add(String.format("%02d", tipo));
        // Zero means no associated document and is sent as an empty field, not as "0". nAsoc below
        // follows the same rule.
        if (mAsoc != 0) {
            values.add(String.valueOf(mAsoc));
        } else {
            values.add("");
        }
        if (cAsoc != null) {
            values.add(cAsoc);
        } else {
            values.add("");
        }
        if (serAsoc != null) {
            values.add(serAsoc);
        } else {
            values.add("");
        }
        if (nAsoc != 0) {
            values.add(String.valueOf(nAsoc));
        } else {
            values.add("");
        }

        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Agregado artículos al ticket.
     *
     * @param deptId    Pertenencia a un departamento o sección. (0 al 9) Deberá coincidir con los configurados previa/mente en la impresora fiscal.
     * @param codArt    Identificación de artículo. (Ej: 00000000000001 al 99999999999999)
     * @param desc      Descripción artículo Ej: Item 1. (hasta 80 caracteres)
     * @param price     (Precio Unit.) Valor a asignar a cada item por unidad. (Ej: 3.27)
     * @param quantity  Cantidad de items del mismo código. (0 al 9,999,999,999) Mantener en el valor de 1000 si se trata de un artículo individual.
     * @param ivaIndex  Clasificación tributaria a aplicar según configuración previa. (A, B, C, D, E, F, G. Exentos: - + #. No Gravados: *)
     * @param unidadMed Aclaración respecto al artículo (LT, KG, CMT, MT, etc)y no afecta el cálculo. Mismos datos impresos del código de barras
     * @param decPrecio Define la cantidad de posiciones decimales a considerar cuando el precio unitario sea mayor a 8 dígitos. (0 - 1 - 2 - 3 - 4)
     *                  En modo de operación fiscal con facturas se acepta hasta 4 dígitos.
     * @param decCantidad Define la cantidad de posiciones decimales a considerar cuando el precio unitario sea mayor a 8 dígitos. (0 - 1 - 2 - 3 - 4)
     *                  En modo de operación fiscal con facturas se acepta hasta 4 dígitos.
     */
    public byte[] getCmdAddItem(int deptId, String codArt, String desc, Float price, Float quantity,
                                int ivaIndex, String unidadMed, int decPrecio, int decCantidad) {

        // Zero is treated as unset, so 0 decimals can never be sent: 0 becomes 3 for price and 2
        // for quantity. These effective values also go out in the last two fields.
        if (decPrecio == 0) { decPrecio = 3; }
        if (decCantidad == 0) { decCantidad = 2; }

        Byte b = 0x41;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        // Wire order is department, code, description, price, unit, quantity, tax index, price
        // decimals, quantity decimals. Note that the unit sits between price and quantity, unlike
        // the parameter order. Department is two digits, e.g. 5 is sent as "05". A null codArt or
        // desc is dropped rather than sent empty, which shifts every later field.
        values.add(String.format("%02d", deptId));
        values.add(codArt);
        values.add(desc);
        price = pBasics.round(price, pBasics.pow(10.0, 2.0));
        // Price is printed with decPrecio decimals. For example, 3.27 with the default 3 gives
        // "3.270" in a dot-decimal locale.
        values.add(convertToString(price, 8, decPrecio));
        if (unidadMed == null) {
            // A missing unit becomes "Unidades", so this field is never dropped and the fields
            // after it keep their positions.
            values.add("Unidades");
        } else {
            values.add(unidadMed);
        }
        quantity = pBasics.round(quantity, pBasics.pow(10.0, 2.0));
        // Width 10 formats the same as 8, because convertToString never limits integer digits.
        // Quantity 1 with the default 2 decimals gives "1.00".
        values.add(convertToString(quantity, 10, decCantidad));
        values.add(String.valueOf(ivaIndex));
        values.add(String.valueOf(decPrecio));
        values.add(String.valueOf(decCantidad));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    // about  attribute:
    // The attribute are alphanumerical values and their meaning are defined in the Fiscal Printer.
    public byte[] getCmdSubtotal(int attrib) {

        Byte b = 0x42;
        // Only attribute 0 or 1 is sent as the digit '0' or '1'. Any other value is sent as a 0x00
        // byte. This frame is assembled by hand as STX, command, FS, one attribute byte, ETX.
        Byte att = convertIntToBinary(attrib);
        byte[] command = new byte[]{
                STX,        // STX
                b,          // Comando
                FS,         // FS
                att,        // atributo
                ETX         // ETX
        };
        return command;
    }

    /**
     * Agrega descuentos o cargos (Ajustes) a la venta en curso.
     *
     * @param decimalsq (Decimales) Cantidad de decimales del valor a informar en el campo VALOR. Valores: 0 (sin decimales) o 2
     * @param codDesc Will be ignored in fiscal printer.
     * @param valDesc Valor a aplicar, no procesa el valor 0.00. (Ej: 50,00)
     */
    public byte[] getCmdAddDiscount(int decimalsq, String codDesc, Float valDesc) {
        Byte b = 0x43;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        // %01d is a plain decimal with at least one digit, e.g. 2 gives "2" and 12 gives "12".
        values.add(String.format("%01d", decimalsq));
        values.add(codDesc);
        valDesc = pBasics.round(valDesc, pBasics.pow(10.0, 2.0));
        // The amount always carries two decimals, whatever decimalsq says. For example, 50 is sent
        // as "50.00" in a dot-decimal locale.
        values.add(convertToString(valDesc, 3, 2));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * N + FS + TIPO + FS + DETALLE + FS + MONTO + ETX
     *
     * @param decimalsq N Cantidad de decimales a imprimir en el campo [MONTO]
     * @param tipo      Tipo de pago en un rango de 00 a 20, correspondiente a las versiones vigentes de impresoras utilizadas
     * @param detalle   Si indica el [TIPO] que el documento va a ser pagado con cheque, puede incluir la información del número, fecha y banco del mismo.
     * @param monto     Es el pago según la forma que se haya definido anteriormente.
     */
    public byte[] getCmdPayment(int decimalsq, int tipo, String detalle, Float monto) {
        Byte b = 0x44;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(decimalsq));
        // Payment type is padded to two digits, e.g. 3 is sent as "03".
        values.add(String.format("%02d", tipo));
        // A null detalle is dropped with its FS, which moves the amount into the detail position.
        values.add(detalle);
        // The amount is not rounded beforehand. convertToString rounds it half-even to two
        // decimals regardless of decimalsq, and null is sent as "0.00".
        values.add(convertToString(monto, 9, 2));

        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Cierre del documento.
     *
     * @return ENQ
     */
    public byte[] getCmdCloseDocument() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x45,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Cancelación del documento.
     *
     * @return ENQ
     */
    public byte[] getCmdCancel() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x46,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * All data between STX and ETX are the data of the comment.
     * To call this function is necessary that a document (ticket) has
     * previously been opened.
     *
     * @param pComment Comment to be printed.
     * @return The response is a single ACK character.
     */
    public byte[] getCmdComment(String pComment) {
        // The text follows an FS, so the frame is STX, 0x4A, FS, text, ETX.
        Byte b = 0x4A;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(pComment);
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Solicitud de informacion acerda del ultimo ticket emitido.
     *
     * @return ENQ
     */
    public byte[] getCmdTicketFiscalInfo() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x4B,       //Comando
                0x03        //ETX
        };
        return command;
    }

    public byte[] getCmdOpenDocumentNoFiscal() {
        byte[] command = new byte[]{
                0x02,       //STX
                0x60,       //Comando
                0x03        //ETX
        };
        return command;
    }

    // The pText only admit alphanumerical digits.
    public byte[] getCmdPrintLineNoFiscal(String pText) {
        // Same layout as getCmdComment: one FS-led text field. A null pText is dropped, leaving
        // STX, 0x61, ETX.
        Byte b = 0x61;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(pText);
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    public byte[] getCmdCloseDocumentNoFiscal() {
        byte[] command = new byte[]{
                0x02,       // STX
                0x62,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Comando para emitir un Reporte Z, de la misma forma que se ejecuta un cierre de turno
     */
    public byte[] getCmdZReport() {
        byte[] command = new byte[]{
                0x02,       //STX
                0x70,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Enviando este comando la impresora nos devuelve la información de las ventas
     * realizadas en esa jornada fiscal.
     * Este reporte no anula ventas que ya se hayan cerrado, simplemente nos devuelve
     * por pantalla y/o en el reporte generado la información de esta jornada.
     *
     * @return ENQ
     */
    public byte[] getCmdXReport() {
        byte[] command = new byte[]{
                0x02,       //STX
                0x71,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Para poder ver informacion fiscal acerca de cierres realizads en la impresora fiscal.
     *
     * @return ENQ
     */
    public byte[] getCmdFiscalInfo() {
        byte[] command = new byte[]{
                0x02,       //STX
                0x72,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Consulta del Reporte Z según rango de fechas. (Solo disponible en modo Auditoría Fiscal)
     * Ejemplo: Reporte Z diario
     *
     * @param pTipoFile Tipo de consulta de Reporte Z. (0: Gestión de Reporte Z / 1: Auditoría Fiscal – Consulta Reporte Z Diario / 2: Auditoría Fiscal – Consulta según hash de navegación)
     * @param pDesde    Fecha desde en formato DD/MM/AAAA (no se carga para consultar rango de operaciones desdo, hasta. pTipoFile=2)
     * @param pHasta    Fecha  hasta en formato DD/MM/AAAA (no se carga para consultar rango de operaciones desdo, hasta pTipoFile=2)
     */
    public byte[] getCmdZReportDate(int pTipoFile, String pDesde, String pHasta) {
        Byte b = 0x74;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pTipoFile));
        // Dates are sent as given. A null date is dropped with its FS, which shifts pHasta into
        // the start-date position.
        values.add(pDesde);
        values.add(pHasta);
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Consulta del reporte Z según rango nroValAux. (Solo disponible en modo Auditoría Fiscal)
     * Consulta más precisa sobre números de reportes según rango de hash de seguridad
     *
     * @param pTipoFile  Tipo de consulta de Reporte Z. (0: Gestión de Reporte Z / 1: Auditoría Fiscal – Consulta Reporte Z Diario / 2: Auditoría Fiscal – Consulta según hash de navegación)
     * @param pNroZDesde Número de Reporte Z desde.
     * @param pNroZHasta Número de Reporte Z hasta.
     */
    public byte[] getCmdZReportNumber(int pTipoFile, int pNroZDesde, int pNroZHasta) {
        Byte b = 0x75;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pTipoFile));
        values.add(String.valueOf(pNroZDesde));
        values.add(String.valueOf(pNroZHasta));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    public byte[] getCmdNextReport() {
        byte[] command = new byte[]{
                0x02,       //STX
                0x76,       //Comando
                0x03        //ETX
        };
        return command;
    }

    public byte[] getCmdEndReport() {
        byte[] command = new byte[]{
                0x02,       //STX
                0x77,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Consulta de transacciones de Reporte Z según rango nroValAux, para uso exclusivo de Software de Gestión.
     * Ejemplo: Reporte Z diario.
     *
     * @param pDesde   Fecha desde en formato DD/MM/AAAA (no se carga para consultar rango de operaciones desdo, hasta. pTipoFile=2)
     * @param pHasta   Fecha hasta en formato DD/MM/AAAA (no se carga para consultar rango de operaciones desdo, hasta. pTipoFile=2)
     * @param pTipoVta Tipo de transacciones aceptadas para consulta/devolución de transacciones.
     *                 (1: Operaciones Fiscales / 2: Operaciones no Fiscales)
     *                 En caso de no cargar el tipo de transacciones, automáticamente se define para ambos tipos.
     */
    public byte[] getCmdZReportDateTransactions(String pDesde, String pHasta, int pTipoVta) {
        Byte b = 0x78;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(pDesde);
        values.add(pHasta);
        // When pTipoVta is 0, this field and its FS are omitted, so the frame ends right after the
        // end date.
        if (pTipoVta != 0) { values.add(String.valueOf(pTipoVta)); }
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Consulta de transacciones de Reporte Z según rango nroValAux, para uso exclusivo de Software de Gestión.
     * Consulta más precisa sobre números de reportes según rango de hash de seguridad.
     *
     * @param pNroZDesde Número de Reporte Z desde.
     * @param pNroZHasta Número de Reporte Z hasta.
     * @param pTipoVta   Tipo de transacciones aceptadas para consulta/devolución de transacciones.
     *                   (1: Operaciones Fiscales / 2: Operaciones no Fiscales)
     *                   En caso de no cargar el tipo de transacciones, automáticamente se define para ambos tipos.
     */
    public byte[] getCmdZReportNumberTransactions(int pNroZDesde, int pNroZHasta, int pTipoVta) {
        Byte b = 0x79;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pNroZDesde));
        values.add(String.valueOf(pNroZHasta));
        // As in getCmdZReportDateTransactions, 0 omits the field and its FS.
        if (pTipoVta != 0) { values.add(String.valueOf(pTipoVta)); }
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    public byte[] getCmdNextReportTransactions() {
        byte[] command = new byte[]{
                0x02,       //STX
                0x7A,       //Comando
                0x03        //ETX
        };
        return command;
    }

    public byte[] getCmdEndReportTransactions() {
        byte[] command = new byte[]{
                0x02,       //STX
                0x7B,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Consultar informacion de reportes Z realizados en impresora fiscal segun nro de reportes Z
     *
     * @param pTipoVta   Tipo de transacciones aceptadas para consulta/devolución de transacciones.
     *                   (1: Operaciones Fiscales / 2: Operaciones no Fiscales)
     * @param pCantLinea Cantidad de líneas de copia a emitir.
     */
    public byte[] getCmdReadReportNumber(int pTipoVta, int pCantLinea) {
        // Command bytes above 0x7F need the cast because Java bytes are signed. 0xA0 is stored as
        // -96 but goes out with the same bit pattern.
        Byte b = (byte) 0xA0;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pTipoVta));
        values.add(String.valueOf(pCantLinea));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Consultar informacion de reportes Z realizados en impresora fiscal segun rango de fecha
     * 0 Enviando 0 al Tipo de Venta, automáticamente la consulta devuelve el total de operaciones
     * fiscales, no fiscales y de ajustes del periodo consultado.
     *
     * @param pTipoVta   Tipo de transacciones aceptadas para consulta/devolución de transacciones.
     *                   (1: Operaciones Fiscales / 2: Operaciones no Fiscales)
     * @param pCantLinea Cantidad de líneas de copia a emitir.
     */
    public byte[] getCmdReadReportDate(String pTipoVta, String pCantLinea) {
        // Both arguments are sent as given. A null one is dropped with its FS, so the remaining
        // field moves forward.
        Byte b = (byte) 0xA1;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(pTipoVta);
        values.add(pCantLinea);
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Leer información de cierre Z
     *
     * @return ENQ
     */
    public byte[] getCmdReadNextReport() {
        // The cast is needed for the same reason: 0xA2 does not fit a signed byte literal.
        byte[] command = new byte[]{
                0x02,       //STX
                (byte)0xA2,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * Consultar a la impresora un Reporte Z en particular según rango nroValAux, con lectura de transacciones
     * Consulta de transacciones de Reporte Z según nroValAux.
     * Tiene la posibilidad de hacer el filtrado de transacciones según tipo de operación:
     * Fiscales, No Fiscales o Todas.
     *
     * @param pTipoVta   Tipo de transacciones aceptadas para consulta/devolución de transacciones.
     *                   (1: Operaciones Fiscales / 2: Operaciones no Fiscales)
     * @param pCantLinea Cantidad de líneas de copia a emitir.
     */
    public byte[] getCmdReadReportNumberTransactions(int pTipoVta, int pCantLinea) {
        Byte b = (byte) 0xA3;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pTipoVta));
        values.add(String.valueOf(pCantLinea));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    /**
     * Consultar a la impresora según rango de fecha, devolución y lectura de transacciones
     *
     * @param pDesde     Fecha desde desde calcular el Reporte Z(DD / MM / AAAA)
     * @param pHasta     Fecha hasta donde calcular el Reporte Z (DD / MM / AAAA)
     */
    public byte[] getCmdReadReportDateTransactions(String pDesde, String pHasta) {
        Byte b = (byte) 0xA4;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(pDesde);
        values.add(pHasta);
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

    public byte[] getCmdReadNextReportMasterTransactions() {
        byte[] command = new byte[]{
                0x02,       //STX
                (byte)0xA5,       //Comando
                0x03        //ETX
        };
        return command;
    }

    public byte[] getCmdReadNextReportDetailTransactions() {
        byte[] command = new byte[]{
                0x02,       //STX
                (byte)0xA6,       //Comando
                0x03        //ETX
        };
        return command;
    }

    public byte[] getCmdEndReadReport() {
        byte[] command = new byte[]{
                0x02,       //STX
                (byte)0xA7,       //Comando
                0x03        //ETX
        };
        return command;
    }

    /**
     * El comando de búsqueda de archivos, permite la obtención de los datos de manera escalonada
     *
     * @param pNroRomNr        Número sección en tramite
     * @param pTipoDato          tipo de archivo a solicitar
     * @param pSecuenEncontrada  Número de secuencia encontrada. Cuando es 0, nos devuelve secuencia = 0
     */
    public byte[] getCmdSearchFile(int pNroRomNr, int pTipoDato, int pSecuenEncontrada) {
        Byte b = (byte) 0xA8;
        ArrayList<Byte> baseCmd = new ArrayList<Byte>();
        baseCmd.add(STX);
        baseCmd.add(b);
        ArrayList<String> values = new ArrayList<String>();
        values.add(String.valueOf(pNroRomNr));
        // Data type is padded to two digits, e.g. 7 is sent as "07". The other two fields are sent
        // unpadded.
        values.add(String.format("%02d", pTipoDato));
        values.add(String.valueOf(pSecuenEncontrada));
        baseCmd = addValuesToBaseCmd(baseCmd, values);
        return toArray(baseCmd);
    }

}
