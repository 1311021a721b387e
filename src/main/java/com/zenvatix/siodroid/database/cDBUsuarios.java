/*
 * Keeps user and permission data in the "main" database connection: it answers permission checks
 * for the current user from a per-user cache, seeds the permission catalog and each user's
 * permission rows, creates special users and items, and reads single user fields. Each database
 * step opens its own gsGenericDataSource, sets the connection id to "main", activates it, and then
 * closes and destroys it. Writes open a second data source and run in their own transaction while
 * the query's data source is still open. CheckPermissionTable must fill ts_Permisos and create
 * special users before InternalCheckUserPermissionTable runs, because that loop pairs every
 * existing user with every existing permission.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cDBUsuarios {

	/**
	 * Each constant's number is the Codigo of a ts_Permisos row and of
	 * ts_PermisosUsuario.Codigo_Permiso, and the numbers run from 1 to 41. Adding a constant means
	 * adding a matching InternalCheckPermissionTable call and raising GetCount, since the cache in
	 * IsUserAllowed is sized from GetCount.
	 */
	public static enum UserPermissionsEnum {
		UP_CIERRE_CAJA(1), UP_ESTADISTICAS(2), UP_DESCUENTOS(3), UP_CAMBIARPRECIOS(4), UP_BORRARLINEAS(5), UP_MODIFICARCLIENTES(6), UP_MODIFICARUSUARIOS(7), UP_ABRIRCAJON(8), UP_COMPRAS(9), UP_UTILIDADES(10), UP_CAMBIARNOMBRE(
				11), UP_VERARQUEO(12), UP_COBRORAPIDO(13), UP_INVITACIONES(14), UP_CAMBIARCOBRO(15), UP_BORRARTICKET(16), UP_CONFIGURACION(17), UP_NUEVOMOVIMIENTO(18), UP_EDITARMOVIMIENTO(
				19), UP_MODIFICARLINEAS(20), UP_ABONARTICKET(21), UP_VERARQUEOSCERRADOS(22), UP_RESCATEBLOQUEADO(
				23), UP_PERMISO_Z(24), UP_EXTERNALAPPS(25), UP_ANDROIDCONFIG(26), UP_REOPENJORNADA(27), UP_DELETEIFNOTORDERED(28), UP_COBRO(
				29), UP_CREATE_PRODUCT_SALES(30), UP_DELETE_FEE(31), UP_SEARCH_RECEIPTS(32), UP_X_IN_SALES(33), UP_DELETE_CASHDISCOUNT(
				34), UP_CONFIGUREFEES(35), UP_OVERRIDETICKETLOCK(36), UP_CREATEDISCOUNTS(37), UP_CHANGEPRICELEVEL(38), UP_CHANGE_PAYMENT_GATEWAY(39), UP_CASHBACK(
				40), UP_CHANGE_FISCAL(41);

		private int cc;

		private UserPermissionsEnum(int el) {
			cc = el;
		}

		public int GetValor() {
			return cc;
		}

		/**
		 * Sizes the PermisoActual cache. Each enum value minus one must fall below this count, so
		 * the largest value (41) maps to slot 40.
		 */
		public static int GetCount() {
			return 41;
		}

	}

	/**
	 * Code of the user whose answers are in PermisoActual. A change in cMain.USUARIO is detected
	 * by comparing against this field.
	 */
	private static String UsuarioActual = null;
	/**
	 * One slot per permission, indexed by enum value minus one. A null slot means the database has
	 * not been asked yet; a non-null slot holds the cached answer.
	 */
	private static Boolean[] PermisoActual = null;

	// Escapes a value for use inside a single-quoted SQL literal
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside the literal. String.valueOf
		// turns a null argument into the text "null" instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Only the cached user code is reset. The next IsUserAllowed compares cMain.USUARIO against
	 * null and rebuilds the cache when pBasics.isEquals reports a difference.
	 */
	public static void ClearPermissions() {
		UsuarioActual = null;
	}

	/**
	 * Returns the cached answer when present. Otherwise it reads ts_PermisosUsuario, caches the
	 * result and returns it, so each permission costs one query per user.
	 */
	public static Boolean IsUserAllowed(UserPermissionsEnum UPE) {

		int i = 0;

		// A new current user gets a fresh cache of nulls, so answers for the previous user are
		// never returned.
		if (!pBasics.isEquals(UsuarioActual, cMain.USUARIO)) {
			UsuarioActual = cMain.USUARIO;
			PermisoActual = new Boolean[UserPermissionsEnum.GetCount()];
			for (i = 0; i < UserPermissionsEnum.GetCount(); i++)
				PermisoActual[i] = null;
		}

		if (pBasics.isEquals(UsuarioActual, cMain.USUARIO)) {

			// Example: UP_VERARQUEO has value 12 and is stored in slot 11.
			if (PermisoActual[UPE.GetValor() - 1] != null) {
				return PermisoActual[UPE.GetValor() - 1];
			}
		}

		Boolean allowed = false;

		// Any exception leaves allowed at false, and that false is cached like a real answer.
		try {
			gsGenericDataSource ds = new gsGenericDataSource(null);
			ds.setSilenced(true);
			ds.setConnectionId("main");
			ds.setQuery("SELECT * FROM ts_PermisosUsuario where Codigo_Usuario = '" + escapeSql(cMain.USUARIO) + "' and Codigo_Permiso = " + UPE.GetValor());
			ds.ActivateDataConnection();
			Cursor c = ds.GetCursor().getCursor();
			Boolean found = false;
			if (c.getCount() > 0) {
				c.moveToFirst();

				// Only the first matching row is checked, and only Estado "A" grants the
				// permission.
				if (c.getString(c.getColumnIndex("Estado")).equals("A"))
					found = true;
			}

			c.close();
			ds.CloseDataConnection();
			ds.Destroy();
			allowed = found;
		} catch (Exception e) {
		}

		PermisoActual[UPE.GetValor() - 1] = allowed;

		return PermisoActual[UPE.GetValor() - 1];
	}

	public static void ClearKioskUser() {

		switch (psCommon.currentPragma.PRAGMAKIND) {
			case kiosk_beta:
			case kiosk_market:
				break;
			default:
				gsGenericDataSource ds = new gsGenericDataSource(null);
				ds.setConnectionId("main");
				ds.ActivateDataConnection();
				ds.Delete("ts_Usuarios", "Codigo=?", new String[] { "KIOSK" });
				ds.CloseDataConnection();
				ds.Destroy();
				break;
		}

	}

	/**
	 * Runs the whole seeding sequence: permission catalog, special users, then default permission
	 * rows per user, and finally the admin password step in cCommon.
	 */
	public static void CheckPermissionTable() {

		// Ensure every permission exists with its current name
		cDBUsuarios.InternalCheckPermissionTable("1", "Cierre de Caja ( Informe Z )");
		cDBUsuarios.InternalCheckPermissionTable("2", "Estad\u00edsticas");
		cDBUsuarios.InternalCheckPermissionTable("3", "P_USEDISCOUNTS");
		cDBUsuarios.InternalCheckPermissionTable("4", "Cambiar Precios");
		cDBUsuarios.InternalCheckPermissionTable("5", "Borrar L\u00edneas de Venta");
		cDBUsuarios.InternalCheckPermissionTable("6", "Modificar Clientes");
		cDBUsuarios.InternalCheckPermissionTable("7", "Modificar Usuarios");
		cDBUsuarios.InternalCheckPermissionTable("8", "Abrir Caj\u00f3n");
		cDBUsuarios.InternalCheckPermissionTable("9", "Documentos");
		cDBUsuarios.InternalCheckPermissionTable("10", "Utilidades");
		cDBUsuarios.InternalCheckPermissionTable("11", "Cambiar Nombre en Ticket");
		cDBUsuarios.InternalCheckPermissionTable("12", "Ver Arqueo");
		cDBUsuarios.InternalCheckPermissionTable("13", "Cobro R\u00e1pido");
		cDBUsuarios.InternalCheckPermissionTable("14", "Invitaciones");
		cDBUsuarios.InternalCheckPermissionTable("15", "Modificar Cobros");
		cDBUsuarios.InternalCheckPermissionTable("16", "Borrar Ticket");
		cDBUsuarios.InternalCheckPermissionTable("17", "Configurar el programa");
		cDBUsuarios.InternalCheckPermissionTable("18", "Crear movimientos caja");
		cDBUsuarios.InternalCheckPermissionTable("19", "Modificar movimientos caja");
		cDBUsuarios.InternalCheckPermissionTable("20", "Modificar l\u00edneas de ticket");
		cDBUsuarios.InternalCheckPermissionTable("21", "Abonar ticket");
		cDBUsuarios.InternalCheckPermissionTable("22", "Ver arqueos cerrados");
		cDBUsuarios.InternalCheckPermissionTable("23", "Rescate tickets bloqueados");
		cDBUsuarios.InternalCheckPermissionTable("24", "PERMISO_Z");
		cDBUsuarios.InternalCheckPermissionTable("25", "P_EXTERNALAPPS");
		cDBUsuarios.InternalCheckPermissionTable("26", "P_ANDROIDCONFIG");
		cDBUsuarios.InternalCheckPermissionTable("27", "REOPENJORNADA");
		cDBUsuarios.InternalCheckPermissionTable("28", "P_DELETELINEIFNOTORDERED");
		cDBUsuarios.InternalCheckPermissionTable("29", "P_COBRARTICKET");
		cDBUsuarios.InternalCheckPermissionTable("30", "P_CREATE_PRODUCT_SALES");
		cDBUsuarios.InternalCheckPermissionTable("31", "P_DELETEFEE");
		cDBUsuarios.InternalCheckPermissionTable("32", "P_SEARCHRECEIPTS");
		cDBUsuarios.InternalCheckPermissionTable("33", "P_XINSALES");
		cDBUsuarios.InternalCheckPermissionTable("34", "P_DELETECASHDISCOUNT");
		cDBUsuarios.InternalCheckPermissionTable("35", "P_CONFIGUREFEES");
		cDBUsuarios.InternalCheckPermissionTable("36", "P_OVERRIDETICKETLOCK");
		cDBUsuarios.InternalCheckPermissionTable("37", "P_CREATEDISCOUNTS");
		cDBUsuarios.InternalCheckPermissionTable("38", "P_CHANGEPRICELEVEL");
		cDBUsuarios.InternalCheckPermissionTable("39", "P_CHANGEPAYMENTGATEWAY");
		cDBUsuarios.InternalCheckPermissionTable("40", "P_CASHBACK");
		cDBUsuarios.InternalCheckPermissionTable("41", "P_CHANGEFISCAL");

		// Check user Configuration
		if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {

			if (cMain.currentPragma.ISKIOSK)
				InternalCheckUserKiosk();

			if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
				InternalCheckUserAdminForBelgium();
				InternalCheckPlusForBelgium();
			}

		} else {
			// Check Kiosk user
			if (cMain.currentPragma.ISKIOSK)
				InternalCheckUserKiosk();
		}

		// This comes after the special users are created, so KIOSK and SUPPORT also exist when
		// rows for every user-permission pair are added.
		InternalCheckUserPermissionTable();

		// Set Password By Flavour
		cCommon.SetAdminPwdPerFlavour();

	}

	/**
	 * Creates the KIOSK user only when no row with that code exists, with an empty password,
	 * TipoAcceso "N" and Estado "A". An existing row is left as is.
	 */
	private static void InternalCheckUserKiosk() {
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM ts_Usuarios where Codigo = 'KIOSK'");
		ds.ActivateDataConnection();
		if (ds.GetCursor().getCursor().getCount() <= 0) {

			// Insert user
			ContentValues CV_User = new ContentValues();
			CV_User.put("Codigo", "KIOSK");
			CV_User.put("Nombre", "KIOSK");
			CV_User.put("Password", "");
			CV_User.put("TipoAcceso", "N");
			CV_User.put("Estado", "A");

			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.ActivateDataConnection();
			gds.StartTransaction();

			gds.Insert("ts_Usuarios", CV_User);

			// Commit Transaction
			gds.CommitTransaction();
			gds.CloseDataConnection();
			gds.Destroy();

		}

		ds.CloseDataConnection();
		ds.Destroy();

	}

	/**
	 * The first part renames an existing ADMIN user to "Admin" and clears its SSOC. The second
	 * part creates the SUPPORT user when no user has the SSOC value shown and then gives it its
	 * permission rows.
	 */
	private static void InternalCheckUserAdminForBelgium() {
		// Check Admin Name
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM ts_Usuarios where Codigo = \"ADMIN\"");
		ds.ActivateDataConnection();
		Cursor tmpCursor = ds.GetCursor().getCursor();
		if (tmpCursor.getCount() >= 1) {
			tmpCursor.moveToFirst();

			// Update user
			ContentValues CV_User = new ContentValues();
			CV_User.put("Nombre", "Admin");
			CV_User.put("SSOC", "");

			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.ActivateDataConnection();
			gds.StartTransaction();

			gds.Modify("ts_Usuarios", CV_User, "Codigo=?", new String[] { "ADMIN" });

			// Commit Transaction
			gds.CommitTransaction();
			gds.CloseDataConnection();
			gds.Destroy();

		}
		ds.CloseDataConnection();
		ds.Destroy();

		// Check SUPPORT
		gsGenericDataSource ds2 = new gsGenericDataSource(null);
		ds2.setConnectionId("main");
		ds2.setQuery("SELECT * FROM ts_Usuarios where SSOC = \"00000000097\"");
		ds2.ActivateDataConnection();
		Cursor tmpCursor2 = ds2.GetCursor().getCursor();
		if (tmpCursor2.getCount() <= 0) {

			tmpCursor2.moveToFirst();

			// Get Next Code
			gsGenericDataSource gdsNext = new gsGenericDataSource(null);
			gdsNext.setConnectionId("main");
			gdsNext.setQuery("SELECT Codigo \"NEXT\" FROM ts_Usuarios");
			gdsNext.ActivateDataConnection();
			// The query aliases every user Codigo as NEXT, and gsGenericData.GetNextCode derives
			// the new code from that cursor. The code is returned as a double.
			double nextCode = gsGenericData.GetNextCode(gdsNext.GetCursor(), "NEXT");
			gdsNext.CloseDataConnection();
			gdsNext.Destroy();
			// Pattern "0" prints the double with no decimals, so 15.0 becomes the user code "15".
			DecimalFormat df = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

			// Insert user
			ContentValues CV_User = new ContentValues();
			CV_User.put("Codigo", df.format(nextCode));
			CV_User.put("Nombre", "SUPPORT");
			CV_User.put("SSOC", "00000000097");
			CV_User.put("Estado", "A");
			CV_User.put("TipoAcceso", "T");

			// The bundled drawable is stored as PNG bytes in the Imagen column. PNG is lossless,
			// so the quality argument of 100 has no effect on the output.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) cMain.getContext().getResources().getDrawable(R.drawable.supportuser);
			Bitmap bitmap = bitmapDrawable.getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			CV_User.put("Imagen", baos.toByteArray());

			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.ActivateDataConnection();
			gds.StartTransaction();

			gds.Insert("ts_Usuarios", CV_User);

			// Commit Transaction
			gds.CommitTransaction();
			gds.CloseDataConnection();
			gds.Destroy();

			// InternalCheckUserPermissionTableSUPPORT_BELGIUM
			InternalCheckUserPermissionTableSUPPORT_BELGIUM();

		}
		ds2.CloseDataConnection();
		ds2.Destroy();

	}

	/**
	 * Ensures the family ARBEID and the two products ARBEIDIN and ARBEIDUIT exist, inserting each
	 * one only when its Codigo is not found. Existing rows are not changed.
	 */
	private static void InternalCheckPlusForBelgium() {

		// Check Family
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM tm_Familias where Codigo = \"ARBEID\"");
		ds.ActivateDataConnection();
		Cursor tmpCursor = ds.GetCursor().getCursor();
		// The family is checked first, so it already exists when the two products that name ARBEID
		// in their Familia field are inserted.
		if (tmpCursor.getCount() <= 0) {
			// Insert family
			ContentValues CV_User = new ContentValues();
			CV_User.put("Codigo", "ARBEID");
			CV_User.put("Nombre", "ARBEID");
			CV_User.put("Visible", "I");
			CV_User.put("Orden", "9999");

			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.ActivateDataConnection();
			gds.StartTransaction();

			gds.Insert("tm_Familias", CV_User);

			// Commit Transaction
			gds.CommitTransaction();
			gds.CloseDataConnection();
			gds.Destroy();

		}
		ds.CloseDataConnection();
		ds.Destroy();

		// Check Product
		gsGenericDataSource ds1 = new gsGenericDataSource(null);
		ds1.setConnectionId("main");
		ds1.setQuery("SELECT * FROM tm_Articulos where Codigo = \"ARBEIDIN\"");
		ds1.ActivateDataConnection();
		Cursor tmpCursor1 = ds1.GetCursor().getCursor();
		// Both products are inserted with identical field values except Codigo and Nombre.
		if (tmpCursor1.getCount() <= 0) {
			// Insert product
			ContentValues CV_User = new ContentValues();
			CV_User.put("Codigo", "ARBEIDIN");
			CV_User.put("Nombre", "ARBEID IN");
			CV_User.put("Estado", "I");
			CV_User.put("Visible", "N");
			CV_User.put("Familia", "ARBEID");
			CV_User.put("Tipo", "1");
			CV_User.put("PrecioLibre", "N");
			CV_User.put("Orden", "9999");
			CV_User.put("Balanza", "N");
			CV_User.put("IVA", "4");
			CV_User.put("IVA2", "4");
			CV_User.put("ControlaStock", "N");
			CV_User.put("UnidadValor", "0");

			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.ActivateDataConnection();
			gds.StartTransaction();

			gds.Insert("tm_Articulos", CV_User);

			// Commit Transaction
			gds.CommitTransaction();
			gds.CloseDataConnection();
			gds.Destroy();

		}
		ds1.CloseDataConnection();
		ds1.Destroy();

		// Check Product
		gsGenericDataSource ds2 = new gsGenericDataSource(null);
		ds2.setConnectionId("main");
		ds2.setQuery("SELECT * FROM tm_Articulos where Codigo = \"ARBEIDUIT\"");
		ds2.ActivateDataConnection();
		Cursor tmpCursor2 = ds2.GetCursor().getCursor();
		if (tmpCursor2.getCount() <= 0) {
			// Insert product
			ContentValues CV_User = new ContentValues();
			CV_User.put("Codigo", "ARBEIDUIT");
			CV_User.put("Nombre", "ARBEID UIT");
			CV_User.put("Estado", "I");
			CV_User.put("Visible", "N");
			CV_User.put("Familia", "ARBEID");
			CV_User.put("Tipo", "1");
			CV_User.put("PrecioLibre", "N");
			CV_User.put("Orden", "9999");
			CV_User.put("Balanza", "N");
			CV_User.put("IVA", "4");
			CV_User.put("IVA2", "4");
			CV_User.put("ControlaStock", "N");
			CV_User.put("UnidadValor", "0");

			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.ActivateDataConnection();
			gds.StartTransaction();

			gds.Insert("tm_Articulos", CV_User);

			// Commit Transaction
			gds.CommitTransaction();
			gds.CloseDataConnection();
			gds.Destroy();

		}
		ds2.CloseDataConnection();
		ds2.Destroy();

	}

	/**
	 * Acts as an upsert keyed by Codigo. codigo is put into the query as given, and every caller
	 * in this class passes a fixed numeric string.
	 */
	private static void InternalCheckPermissionTable(String codigo, String nombre) {

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM ts_Permisos where Codigo = '" + codigo + "'");
		ds.ActivateDataConnection();
		Cursor tmpCursor = ds.GetCursor().getCursor();

		// A missing row is inserted with both code and name. Otherwise only Nombre is rewritten,
		// keeping any other columns.
		if (tmpCursor.getCount() <= 0) {
			// Insert permission
			ContentValues CV_User = new ContentValues();
			CV_User.put("Codigo", codigo);
			CV_User.put("Nombre", nombre);

			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.ActivateDataConnection();
			gds.StartTransaction();

			gds.Insert("ts_Permisos", CV_User);

			// Commit Transaction
			gds.CommitTransaction();
			gds.CloseDataConnection();
			gds.Destroy();

		} else { // Update name
			// Modify permission
			ContentValues CV_User = new ContentValues();
			CV_User.put("Nombre", nombre);

			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("main");
			gds.ActivateDataConnection();
			gds.StartTransaction();

			gds.Modify("ts_Permisos", CV_User, "Codigo = ?", new String[] { codigo });

			// Commit Transaction
			gds.CommitTransaction();
			gds.CloseDataConnection();
			gds.Destroy();

		}

		tmpCursor.close();
		ds.CloseDataConnection();
		ds.Destroy();

	}

	// Grants the missing permissions to the Belgian support user
	private static void InternalCheckUserPermissionTableSUPPORT_BELGIUM() {

		// Get Cursor Users
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM ts_Usuarios where SSOC = \"00000000097\"");
		ds.ActivateDataConnection();

		// Get Permissions
		gsGenericDataSource gdsPermisos = new gsGenericDataSource(null);
		gdsPermisos.setConnectionId("main");
		gdsPermisos.setQuery("SELECT * FROM ts_Permisos");
		gdsPermisos.ActivateDataConnection();

		Cursor c = ds.GetCursor().getCursor();
		Cursor cPermisos = gdsPermisos.GetCursor().getCursor();

		c.moveToFirst();
		while (!c.isAfterLast()) {

			cPermisos.moveToFirst();
			while (!cPermisos.isAfterLast()) {

				String Usuario = c.getString(c.getColumnIndex("Codigo"));
				String Permiso = cPermisos.getString(cPermisos.getColumnIndex("Codigo"));

				// Check Permission
				gsGenericDataSource gds = new gsGenericDataSource(null);
				gds.setConnectionId("main");
				gds.setQuery("SELECT * FROM ts_PermisosUsuario where Codigo_Usuario='" + escapeSql(Usuario) + "' and Codigo_Permiso = '" + escapeSql(Permiso) + "'");
				gds.ActivateDataConnection();
				Cursor tmpCursor = gds.GetCursor().getCursor();

				if (tmpCursor.getCount() <= 0) {
					// Insert permission
					ContentValues CV_User = new ContentValues();
					CV_User.put("Codigo_Usuario", Usuario);
					CV_User.put("Codigo_Permiso", Permiso);

					// Code 24 matches UP_PERMISO_Z in the enum. It is inserted inactive, and every
					// other permission is inserted active.
					if (Permiso.equals("24")) // PERMISO_Z
						CV_User.put("Estado", "I");
					else
						CV_User.put("Estado", "A");

					gsGenericDataSource gds2 = new gsGenericDataSource(null);
					gds2.setConnectionId("main");
					gds2.ActivateDataConnection();
					gds2.StartTransaction();

					gds2.Insert("ts_PermisosUsuario", CV_User);

					// Commit Transaction
					gds2.CommitTransaction();
					gds2.CloseDataConnection();
					gds2.Destroy();

				}

				tmpCursor.close();
				gds.CloseDataConnection();
				gds.Destroy();
				cPermisos.moveToNext();
			}
			c.moveToNext();
		}
		c.close();
		cPermisos.close();
		gdsPermisos.CloseDataConnection();
		gdsPermisos.Destroy();

		ds.CloseDataConnection();
		ds.Destroy();

	}

	// Creates the missing user permissions with their default state
	private static void InternalCheckUserPermissionTable() {

		// Get Cursor Users
		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM ts_Usuarios");
		ds.ActivateDataConnection();

		// Get Permissions
		gsGenericDataSource gdsPermisos = new gsGenericDataSource(null);
		gdsPermisos.setConnectionId("main");
		gdsPermisos.setQuery("SELECT * FROM ts_Permisos");
		gdsPermisos.ActivateDataConnection();

		Cursor c = ds.GetCursor().getCursor();
		Cursor cPermisos = gdsPermisos.GetCursor().getCursor();

		c.moveToFirst();
		while (!c.isAfterLast()) {

			cPermisos.moveToFirst();
			while (!cPermisos.isAfterLast()) {

				String Usuario = c.getString(c.getColumnIndex("Codigo"));
				String Permiso = cPermisos.getString(cPermisos.getColumnIndex("Codigo"));

				// Check Permission

				gsGenericDataSource gds = new gsGenericDataSource(null);
				gds.setConnectionId("main");
				gds.setQuery("SELECT * FROM ts_PermisosUsuario where Codigo_Usuario='" + escapeSql(Usuario) + "' and Codigo_Permiso = '" + escapeSql(Permiso) + "'");
				gds.ActivateDataConnection();
				Cursor tmpCursor = gds.GetCursor().getCursor();

				if (tmpCursor.getCount() <= 0) {
					// Insert permission
					ContentValues CV_User = new ContentValues();
					CV_User.put("Codigo_Usuario", Usuario);
					CV_User.put("Codigo_Permiso", Permiso);

					// ADMIN gets every permission active by default.
					if (Usuario.equals("ADMIN"))
						CV_User.put("Estado", "A");
					else {

						if (Usuario.equals("KIOSK")) {

							// KIOSK gets 5, 13, 16 and 20 active and everything else inactive. The
							// repeated 16 does not change the result.
							if (Permiso.equals("16") || Permiso.equals("5") || Permiso.equals("13") || Permiso.equals("16")|| Permiso.equals("20"))
								CV_User.put("Estado", "A");
							else
								CV_User.put("Estado", "I");

						} else {

							// Permissions granted by default to regular users
							if (Permiso.equals("16") || Permiso.equals("17") || Permiso.equals("18") || Permiso.equals("19") || Permiso.equals("20") || Permiso.equals("21") || Permiso.equals("22") || Permiso.equals("24") || Permiso.equals("29") || Permiso.equals("30") || Permiso.equals("32") || Permiso.equals("33") || Permiso.equals("37") || Permiso.equals("38"))
								CV_User.put("Estado", "A");
							else
								CV_User.put("Estado", "I");

						}
					}

					gsGenericDataSource gds2 = new gsGenericDataSource(null);
					gds2.setConnectionId("main");
					gds2.ActivateDataConnection();
					gds2.StartTransaction();

					gds2.Insert("ts_PermisosUsuario", CV_User);

					// Commit Transaction
					gds2.CommitTransaction();
					gds2.CloseDataConnection();
					gds2.Destroy();

				}

				// The lookup cursor and its data source are released inside the loop, so each
				// pair's resources are freed before the next query.
				tmpCursor.close();
				gds.CloseDataConnection();
				gds.Destroy();
				cPermisos.moveToNext();
			}
			c.moveToNext();
		}
		c.close();
		cPermisos.close();
		gdsPermisos.CloseDataConnection();
		gdsPermisos.Destroy();

		ds.CloseDataConnection();
		ds.Destroy();

	}

	// Get Users TableName="ts_Usuarios"
	public static ArrayList<ContentValues> getUsuarios() {

		ArrayList<ContentValues> list = new ArrayList<ContentValues>();

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM ts_Usuarios where Estado ='A' order by Nombre");
		ds.ActivateDataConnection();
		ds.GetCursor().moveToFirst();
		while (!ds.GetCursor().getCursor().isAfterLast()) {
			list.add(pBasics.getRecord(ds.GetCursor().getCursor()));
			ds.GetCursor().moveToNext();
		}
		ds.CloseDataConnection();
		ds.Destroy();

		return list;
	}

	// Get Name From Code--TableName "ts_Usuarios"
	public static String getNombreUsuario(String codigo) {
		String ret = "";

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM ts_Usuarios where Codigo ='" + escapeSql(codigo) + "'");
		ds.ActivateDataConnection();
		Cursor c = ds.GetCursor().getCursor();
		c.moveToFirst();
		if (c.getCount() > 0) {
			ret = c.getString(c.getColumnIndex("Nombre"));
		}
		ds.CloseDataConnection();
		ds.Destroy();

		return ret;
	}

	/**
	 * Reads the Imagen blob from the first row for the code. When no row matches, it returns null.
	 */
	public static byte[] getImagenUsuario(String codigo) {
		byte[] ret = null;

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM ts_Usuarios where Codigo ='" + escapeSql(codigo) + "'");
		ds.ActivateDataConnection();
		Cursor c = ds.GetCursor().getCursor();
		c.moveToFirst();
		if (c.getCount() > 0)
			ret = c.getBlob(c.getColumnIndex("Imagen"));
		ds.CloseDataConnection();
		ds.Destroy();

		return ret;
	}

	/**
	 * Applies the check to the current user in cMain.USUARIO.
	 */
	public static boolean isReverseUsuario() {
		return isReverseUsuario(cMain.USUARIO);
	}

	/**
	 * Returns true only when the user's Mano column equals "R". A missing user leaves hand as the
	 * empty string, so the result is false.
	 */
	public static boolean isReverseUsuario(String usuario) {
		boolean ret = false;

		gsGenericDataSource ds = new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery("SELECT * FROM ts_Usuarios where Codigo ='" + escapeSql(usuario) + "'");
		ds.ActivateDataConnection();
		Cursor c = ds.GetCursor().getCursor();
		c.moveToFirst();
		String hand = "";
		if (c.getCount() > 0)
			hand = c.getString(c.getColumnIndex("Mano"));
		ds.CloseDataConnection();
		ds.Destroy();

		ret = pBasics.isEquals(hand, "R");

		return ret;
	}

}
