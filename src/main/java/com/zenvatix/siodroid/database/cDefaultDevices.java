/*
 * Picks the peripheral rows that belong in the device table t0_Dispositivos, based on which
 * hardware model the pBasics checks report. numberOfDefaltDevices returns how many rows a model
 * gets. createDefaultDevices empties the table and then inserts those rows for the first model
 * that matches. Both methods walk an if-chain where the first true check wins, but the two chains
 * test the models in different orders. When a model is added or its rows change, both methods need
 * matching edits or the count and the table will disagree. Every database step goes through a
 * gsGenericDataSource bound to the "main" connection, which is closed and destroyed after use.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cDefaultDevices {
	public static int numberOfDefaltDevices() {
		// Tested before any other model, so a device that passes this check reports 0 even if a
		// later check would also match.
		if (pBasics.isDYNAMICA910inch()) return 0;
		if (pBasics.isECONANO()) return 3;
		if (pBasics.isCitaqH()) return 2;
		if (pBasics.isCitaqV()) return 2;
		if (pBasics.isCitaqV1()) return 1;
		// Uses the same compound test as the matching branch of createDefaultDevices, so a T2 Lite
		// that passes isSunmiT1 falls through to the later checks here and there alike.
		if (pBasics.isSunmiT1() && !pBasics.isSunmiT2Lite()) return 2;
		if (pBasics.isSunmiK1()) return 1;
		// The T1 Mini gets 3 rows while the plain T1 gets 2, because its branch adds a VFD row to
		// the same printer and drawer rows.
		if (pBasics.isSunmiT1Mini()) return 3;
		if (pBasics.isP2C()) return 2;
		if (pBasics.isFLYTECH()) return 1;
		if (pBasics.isCHDROID()) return 3;
		if (pBasics.isRCH()) return 2;
		// VX200 and VR7000 are the only models with four rows, and both include a PRX row.
		if (pBasics.isVX200()) return 4;
		if (pBasics.isVR7000()) return 4;
		if (pBasics.isVELOPOS()) return 3;
		if (pBasics.isAxiumD7()) return 3;
		if (pBasics.isAPOS()) return 2;
		// Hardware that matches no check reports 0, in line with createDefaultDevices, which
		// leaves the table empty when no branch matches.
		return 0;
	}
	
	// Clears the device table and inserts the default devices of the detected hardware
	public static void createDefaultDevices() {
        // This source is used only for the delete and is closed and destroyed at once. Each branch
        // below opens its own new source on the same "main" connection id.
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        // The delete runs before any model check, so the old rows are removed even on hardware
        // with no branch. Such hardware ends with an empty device table.
        ds.Delete("t0_Dispositivos", null, null);
        ds.CloseDataConnection();
        ds.Destroy();
        
        // Each row below builds a fresh ContentValues instead of reusing one. Keys set for one
        // row, such as device_graphicmode or device_protocol, therefore never leak into the next
        // row's insert.
        ContentValues values;

        // Axium D7 and APOS are tested first here, while numberOfDefaltDevices tests them last.
        // The two chains agree only while each device matches a single model check.
        if(pBasics.isAxiumD7()) {

            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            // device_kind and device_kind_codigo carry the same three-letter code in every row,
            // and device_codigo starts with that code followed by a five-digit number.
            values.put("device_kind", "PRT");
            values.put("device_codigo", "PRT00045");
            // The port is empty here, unlike the branches that name a /dev serial path. The
            // printer row therefore carries no serial port in the table.
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");

            // Inserts go in branch order, so the printer row is always written before the other
            // rows of the same model.
            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "VFD");
            values.put("device_codigo", "VFD00025");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "VFD");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "TEF");
            values.put("device_codigo", "TEF00020");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 0);
            values.put("device_stopbits", 0);
            values.put("device_kind_codigo", "TEF");

            ds.Insert("t0_Dispositivos", values);

            // Closing and destroying the source after the last insert releases the "main"
            // connection before the method returns. The same close, destroy and null sequence ends
            // every branch.
            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isAPOS()) {
            // APOS gets a printer and an SCN row, two in all, matching its count of 2.
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            values.put("device_codigo", "PRT00046");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            // SCN rows appear only for APOS (SCN00004) and VELOPOS (SCN00005).
            values.put("device_kind", "SCN");
            values.put("device_codigo", "SCN00004");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "SCN");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isECONANO()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            values.put("device_codigo", "PRT00038");
            // ECONANO is the only model whose printer sits on /dev/ttyUSB0, at a device_speed of
            // 115200.
            values.put("device_port", "/dev/ttyUSB0");
            values.put("device_speed", 115200);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            // device_protocol is put only in this ECONANO printer row. Every other row in the file
            // omits the column from its insert.
            values.put("device_protocol", 2);
            values.put("device_kind_codigo", "PRT");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            // The same DRA00007 row, with empty port, speed 1 and zero bits and stop bits, is also
            // inserted for RCH.
            values.put("device_kind", "DRA");
            values.put("device_codigo", "DRA00007");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 0);
            values.put("device_stopbits", 0);
            values.put("device_kind_codigo", "DRA");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "VFD");
            values.put("device_codigo", "VFD00022");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "VFD");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isCitaqH() || pBasics.isCitaqV()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            // Only the printer code depends on the 2-inch check: PRT00030 when it is true,
            // PRT00021 otherwise. The port, speed and drawer row stay the same either way.
            if (pBasics.isCitaqV2inches()) {
                values.put("device_codigo", "PRT00030");
            } else {
                values.put("device_codigo", "PRT00021");
            }
            values.put("device_port", "/dev/ttyS1");
            values.put("device_speed", 115200);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "DRA");
            values.put("device_codigo", "DRA00002");
            // The drawer row names the same /dev/ttyS1 port and 115200 speed as the printer row,
            // so both rows point at one serial port.
            values.put("device_port", "/dev/ttyS1");
            values.put("device_speed", 115200);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "DRA");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isCitaqV1()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            values.put("device_codigo", "PRT00026");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");
            // Only these single-printer or Sunmi-style rows set the graphic mode "S" and a width:
            // 384 for Citaq V1 and 576 for Sunmi T1, Sunmi K1, T1 Mini and VELOPOS. Rows that omit
            // the two keys get no value for them from this insert.
            values.put("device_graphicmode","S");
            values.put("device_graphicwidth",384);

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isSunmiT1() && !pBasics.isSunmiT2Lite()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            // Sunmi T1 and T1 Mini insert the same PRT00029 printer row and the same DRA00014
            // drawer row. Editing one branch does not change the other.
            values.put("device_codigo", "PRT00029");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");
            values.put("device_graphicmode","S");
            values.put("device_graphicwidth",576);

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "DRA");
            values.put("device_codigo", "DRA00014");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "DRA");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isSunmiK1()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            // Sunmi K1 gets a printer only, with code PRT00040, which is why its count is 1.
            values.put("device_codigo", "PRT00040");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");
            values.put("device_graphicmode","S");
            values.put("device_graphicwidth",576);

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isSunmiT1Mini()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            values.put("device_codigo", "PRT00029");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");
            values.put("device_graphicmode","S");
            values.put("device_graphicwidth",576);

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "DRA");
            values.put("device_codigo", "DRA00014");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "DRA");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "VFD");
            // This VFD00021 row is the only difference from the plain Sunmi T1 branch and accounts
            // for the T1 Mini count of 3.
            values.put("device_codigo", "VFD00021");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "VFD");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isVELOPOS()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            // VELOPOS uses its own printer code PRT00036 with the 576-wide graphic settings. Its
            // drawer is DRA00018 and its third row is the SCN00005 scanner row.
            values.put("device_codigo", "PRT00036");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");
            values.put("device_graphicmode","S");
            values.put("device_graphicwidth",576);

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "DRA");
            values.put("device_codigo", "DRA00018");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "DRA");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "SCN");
            values.put("device_codigo", "SCN00005");
            values.put("device_port", "");
            values.put("device_speed", 0);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "SCN");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isP2C()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            values.put("device_codigo", "PRT00024");
            // P2C printer and drawer both use /dev/ttyS3 at 57600. As with Citaq H/V, the drawer
            // row repeats the printer's port and speed.
            values.put("device_port", "/dev/ttyS3");
            values.put("device_speed", 57600);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "DRA");
            // DRA00002 is also the Citaq H/V drawer code; only the port and speed differ between
            // the two models.
            values.put("device_codigo", "DRA00002");
            values.put("device_port", "/dev/ttyS3");
            values.put("device_speed", 57600);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "DRA");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isFLYTECH()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            values.put("device_codigo", "PRT00025");
            // The FLYTECH printer port holds a slash-separated value rather than a /dev path, with
            // a speed of 9600. It is the only row inserted for this model.
            values.put("device_port", "0619/0116");
            values.put("device_speed", 9600);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isCHDROID()) {
            switch (psCommon.currentPragma.PRAGMAKIND) {
                case ithqan_cashr_market:
                case ithqan_cashr_beta:
                case ithqan_cli_market:
                    ds = new gsGenericDataSource(null);
                    ds.setConnectionId("main");

                    values = new ContentValues();
                    values.put("device_kind", "PRT");
                    values.put("device_codigo", "PRT00034");
                    values.put("device_port", "");
                    values.put("device_speed", 38400);
                    values.put("device_parity", 0);
                    values.put("device_bits", 1);
                    values.put("device_stopbits", 1);
                    values.put("device_kind_codigo", "PRT");

                    ds.Insert("t0_Dispositivos", values);

                    values = new ContentValues();
                    values.put("device_kind", "DRA");
                    values.put("device_codigo", "DRA00013");
                    values.put("device_port", "");
                    values.put("device_speed", 38400);
                    values.put("device_parity", 0);
                    values.put("device_bits", 1);
                    values.put("device_stopbits", 1);
                    values.put("device_kind_codigo", "DRA");

                    ds.Insert("t0_Dispositivos", values);

                    values = new ContentValues();
                    values.put("device_kind", "VFD");
                    values.put("device_codigo", "VFD00019");
                    values.put("device_port", "");
                    values.put("device_speed", 38400);
                    values.put("device_parity", 0);
                    values.put("device_bits", 1);
                    values.put("device_stopbits", 1);
                    values.put("device_kind_codigo", "VFD");

                    ds.Insert("t0_Dispositivos", values);

                    ds.CloseDataConnection();
                    ds.Destroy();
                    ds = null;

                    break;
                default:
                    ds = new gsGenericDataSource(null);
                    ds.setConnectionId("main");

                    values = new ContentValues();
                    values.put("device_kind", "PRT");
                    values.put("device_codigo", "PRT00020");
                    values.put("device_port", "");
                    values.put("device_speed", 38400);
                    values.put("device_parity", 0);
                    values.put("device_bits", 1);
                    values.put("device_stopbits", 1);
                    values.put("device_kind_codigo", "PRT");

                    ds.Insert("t0_Dispositivos", values);

                    values = new ContentValues();
                    values.put("device_kind", "DRA");
                    values.put("device_codigo", "DRA00013");
                    values.put("device_port", "");
                    values.put("device_speed", 38400);
                    values.put("device_parity", 0);
                    values.put("device_bits", 1);
                    values.put("device_stopbits", 1);
                    values.put("device_kind_codigo", "DRA");

                    ds.Insert("t0_Dispositivos", values);

                    values = new ContentValues();
                    values.put("device_kind", "VFD");
                    values.put("device_codigo", "VFD00013");
                    values.put("device_port", "");
                    values.put("device_speed", 38400);
                    values.put("device_parity", 0);
                    values.put("device_bits", 1);
                    values.put("device_stopbits", 1);
                    values.put("device_kind_codigo", "VFD");

                    ds.Insert("t0_Dispositivos", values);

                    ds.CloseDataConnection();
                    ds.Destroy();
                    ds = null;

                    break;
            }
        } else if(pBasics.isRCH()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            values.put("device_codigo", "PRT00004");
            // The RCH printer uses /dev/ttymxc1 at 460800, while its drawer row has an empty port.
            // The drawer therefore does not share the printer's port, unlike the Citaq and P2C
            // drawers.
            values.put("device_port", "/dev/ttymxc1");
            values.put("device_speed", 460800);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "DRA");
            values.put("device_codigo", "DRA00007");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 0);
            values.put("device_stopbits", 0);
            values.put("device_kind_codigo", "DRA");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isVX200()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "PRT");
            // The VX200 printer, PRT00035, and its display use 38400, while its drawer and PRX
            // rows use the speed-1, zero-bits pattern with an empty port.
            values.put("device_codigo", "PRT00035");
            values.put("device_port", "");
            values.put("device_speed", 38400);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "PRT");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "VFD");
            values.put("device_codigo", "VFD00017");
            values.put("device_port", "");
            values.put("device_speed", 38400);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "VFD");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "DRA");
            values.put("device_codigo", "DRA00016");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 0);
            values.put("device_stopbits", 0);
            values.put("device_kind_codigo", "DRA");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            // The PRX00003 row is inserted for both VX200 and VR7000 with identical values.
            values.put("device_kind", "PRX");
            values.put("device_codigo", "PRX00003");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 0);
            values.put("device_stopbits", 0);
            values.put("device_kind_codigo", "PRX");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        } else if(pBasics.isVR7000()) {
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            values = new ContentValues();
            values.put("device_kind", "VFD");
            values.put("device_codigo", "VFD00018");
            values.put("device_port", "");
            values.put("device_speed", 460800);
            values.put("device_parity", 0);
            values.put("device_bits", 1);
            values.put("device_stopbits", 1);
            values.put("device_kind_codigo", "VFD");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "DRA");
            values.put("device_codigo", "DRA00017");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 0);
            values.put("device_stopbits", 0);
            values.put("device_kind_codigo", "DRA");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            // The WAN00004 row exists only in the VR7000 branch; no other model inserts a WAN row.
            values.put("device_kind", "WAN");
            values.put("device_codigo", "WAN00004");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 0);
            values.put("device_stopbits", 0);
            values.put("device_kind_codigo", "WAN");

            ds.Insert("t0_Dispositivos", values);

            values = new ContentValues();
            values.put("device_kind", "PRX");
            values.put("device_codigo", "PRX00003");
            values.put("device_port", "");
            values.put("device_speed", 1);
            values.put("device_parity", 0);
            values.put("device_bits", 0);
            values.put("device_stopbits", 0);
            values.put("device_kind_codigo", "PRX");

            ds.Insert("t0_Dispositivos", values);

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        }
	}

}
