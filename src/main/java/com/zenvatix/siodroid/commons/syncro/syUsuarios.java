/*
 * Downloads this terminal's user list from the server, then fetches each user's image with its own
 * request and stores the decoded bytes on the user objects. The result is an Object so it can
 * carry the sdUsuario array, the "IOERROR" marker string, or null when the list request returns
 * nothing.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdUsuario;

import org.json.JSONArray;

public class syUsuarios {

	public static Object getUsuarios(){
		String getURL= cCommon.URL + "usuarios/getlist/" + gsConfigData.GetTerminal();

		String jsonusuarios = RestClient.doGet(getURL);

		if(jsonusuarios!=null)
		{
			jsonusuarios = cCommon.ClearJSONString(jsonusuarios);

			Gson gson = new GsonBuilder().create();
			sdUsuario[] LISTUSUARIOS = null;
			
			// An empty body yields an empty array rather than null.
			if (!pBasics.isNotNullAndEmpty(jsonusuarios)){
				return new sdUsuario[0];
			}
            else
			if ("IOERROR".equals(jsonusuarios)){
				return "IOERROR";
			}
            else{
				try{
					JSONArray LISTUSUARIOSarray = new JSONArray(jsonusuarios);

					String usuariosusonjson = LISTUSUARIOSarray.toString();
					// If the array can't be parsed, the catch below logs it and LISTUSUARIOS stays
					// null, so null is returned; a failure later in the image loop returns the
					// array as filled so far.
					LISTUSUARIOS = gson.fromJson(usuariosusonjson, sdUsuario[].class);

					// Each user's image is fetched separately and sent Base64-encoded
					for (sdUsuario U : LISTUSUARIOS){
						String sUsuarioImagenURL= cCommon.URL + "usuarios/getimagen/" + gsConfigData.GetTerminal() + "/" + U.Codigo;

						String USERIMAGE = RestClient.doGet(sUsuarioImagenURL);
						USERIMAGE = cCommon.ClearJSONString(USERIMAGE);
						// A missing or failed image becomes an empty array, but a body that isn't
						// valid Base64 leaves Imagen null, so callers must handle both.
						if (!pBasics.isNotNullAndEmpty(USERIMAGE)){
							U.Imagen = new byte[0];
						}
						else if ("IOERROR".equals(USERIMAGE)){
							U.Imagen = new byte[0];
						}
						else{
							try{
								U.Imagen = Base64.decode(USERIMAGE, Base64.DEFAULT);
							}
							catch(IllegalArgumentException e){
								U.Imagen = null;
							}
						}
					}
				} 
				catch (Exception e){
					e.printStackTrace();

					pMessage.AddErrorLog("Sincronizacion.usuarios/getlist/", e.getMessage(), e.getCause());
				}
			}

			return LISTUSUARIOS;
		}
		else return null;
	}
}
