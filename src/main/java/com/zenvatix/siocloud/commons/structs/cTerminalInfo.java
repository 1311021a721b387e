/*
 * Describes one terminal's identity, hardware, operating system, li_ fields and software build as
 * strings. Every field is set to null explicitly, which equals the Java default, so a fresh
 * instance reports nothing until filled.
 */
package com.zenvatix.siocloud.commons.structs;

public class cTerminalInfo {
    public String caja = null;
    public String descripcion = null;
    public String estado = null;
    public String serialnumber = null;
    public String ubicacion = null;
    public String manufacturer = null;
    public String product = null;
    public String model = null;
    public String os_kind = null;
    public String os_version = null;
    public String li_kind = null;
    public String li_license = null;
    public String li_persistence = null;
    public String li_connection = null;
    public String sw_version = null;
    public String sw_build = null;
}
