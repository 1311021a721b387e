/*
 * Drives a customer-facing secondary display through the DSKernel SDK, choosing what to show from
 * a stored mode and the screen size. The constructors derive the size from a device code and the
 * mode from ExtendedParams, which is either passed in or read as JSON from the "welcomevfd"
 * SharedPreferences. The show and send methods first call initSDK, which lazily builds one static
 * DSKernel shared by all instances and reports the connection through IOpenedCallback. They then
 * push a file, a command or a data packet and report back through ICurrentOperationCallback.
 * ShowSaleLine and ShowPayment either format two text lines for the 7-inch screen or fill the
 * static CustomTicketView for the 14-inch one. When they force a temporary mode, a static timer
 * later calls InitializeDevice to bring back the configured screen.
 */
package com.zenvatix.compliant.citaq;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.compliant.citaq.ds.data.DataModel;
import com.zenvatix.compliant.citaq.ds.data.UPacketFactory;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.ICheckFileCallback;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.callback.ISendFilesCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;
import sunmi.ds.data.DataPacket;

public class vfdDevice
{
	//Los datos recibidos desde el dispositivo no se procesan
	static IReceiveCallback mReceiveCallback = new IReceiveCallback()
	{
		@Override
		public void onReceiveCMD(DSData dsdData)
		{
		}

		@Override
		public void onReceiveData(DSData dsdData)
		{
		}

		@Override
		public void onReceiveFile(DSFile dsdFile)
		{
		}

		@Override
		public void onReceiveFiles(DSFiles dsdFiles)
		{
		}
	};



	/**
	 * Static, so every vfdDevice instance talks through the same SDK connection. Null means "not
	 * created yet" or "disconnected": onDisConnect sets it back to null, and the next initSDK call
	 * then builds and initialises a new kernel.
	 */
	private static DSKernel mDSKernel;
	/**
	 * The ticket shown in the 14-inch custom-text modes. Being static, rows added through one
	 * instance are seen by every other instance. ShowSaleLine and ShowPayment replace it when the
	 * ticket number changes. The show*CustomText methods create an empty one, titled with
	 * ExtendedParams.Title, only if it is still null.
	 */
	static CustomTicketView mCustomTicketView;
	/**
	 * The ticket number that mCurrentTicketNum's view belongs to, compared with each incoming
	 * ticketnum to decide whether to start a new ticket. For example, showTest sets it to 1 and
	 * then sends a line for ticket 0, so the 14-inch branch always starts that test on a fresh
	 * view.
	 */
	static double mCurrentTicketNum = 0;

	/**
	 * Common result channel for the asynchronous display operations. On success lastImageid
	 * carries the SDK task id, which callers such as showWelcome store and reuse as the file id.
	 * On failure the show methods put either the error code or 0 there, so callers must check
	 * result before trusting the id. Callers in this class post any UI work, such as message
	 * boxes, to the main looper.
	 */
	public interface ICurrentOperationCallback
	{
		/**
		 *
		 * @param result Si no hay error, será true
		 * @param lastImageid Identificador devuelto por el dispositivo
		 * @param errorid Código de error
		 * @param errorexplanation Si error, será una cadena de explicación
		 */
		void onResult(boolean result,long lastImageid,int errorid, String errorexplanation);
	}

	/**
	 * Receives the connection outcome from initSDK. It may fire synchronously, when the kernel
	 * already exists, or later from the SDK's connection callback.
	 */
	public interface IOpenedCallback
	{
		/**
		 *
		 * @param opened Devuelve si se ha conectado con el dispositivo.
		 */
		void completed(boolean opened);
	}

	/**
	 * La clase ExtendedParams contiene los datos específicos por dispositivo
	 */
	public static class ExtendedParams
	{
		//Modo de funcionamiento del VFD
		public String Mode;
		//Imagen que se va a mostrar si estamos en modo single image. En caso contrario, la que se use para en fondos de los tickets.
		public long SingleImageId;
		/**
		 * File path sent to the display together with the text in bothimageandtext mode (see
		 * showImageAndText). The custom-text show methods receive it as well, but they send only
		 * the image id.
		 */
		public String Imagepath;
		//Imagen alternativa que se usa cuando se fuerza un modo
		public long AlternateSingleImageId;
		/**
		 * Used in place of Imagepath, with AlternateSingleImageId in place of SingleImageId,
		 * whenever ShowSaleLine or ShowPayment are given a forced monitorMode.
		 */
		public String AlternateImagePath;

		//Determina qué se muestra al llegar una línea, un total o un pago en modos sin texto:
		//0 nada, 1 imagen y texto, 2 sólo texto.
		public int ShowTicket;
	
		//Tiempo que se muestra la pantalla forzada: 0 -> 15 s, 1 -> 30 s, 2 -> 45 s
		public int ShowTimeout;

		//Título del ticket personalizado
		public String Title;
	}
	/**
	 * Serialized with Gson into the JSON payload of the custom-text modes. The field names head,
	 * list, KVPList and title become the payload keys, so renaming them changes what the display
	 * receives. head holds the column labels, list holds one row per sale line, and KVPList holds
	 * the footer name/value rows.
	 */
	public static class CustomTicketView
	{
		public CustomTicketViewHeader head = new CustomTicketViewHeader();
		public List<CustomTicketViewBody> list = new ArrayList<>();
		/**
		 * Footer rows are rebuilt from scratch on every sale-line, total or payment call: the list
		 * is cleared and then refilled with four rows.
		 */
		public List<CustomTicketViewFooter> KVPList = new ArrayList<>();

		public String title;

		/**
		 * The column labels are looked up through getMasterLanguageString at construction time. A
		 * ticket therefore keeps the labels of the language that was active when it was created,
		 * until a new ticket replaces it.
		 */
		public CustomTicketView(String title)
		{
			new DecimalFormat("0000000");
			this.title = title;
			this.head.param1 = psCommon.getMasterLanguageString("Articulo");
			this.head.param2 = psCommon.getMasterLanguageString("Unidades");
			this.head.param3 = psCommon.getMasterLanguageString("Precio_Un_");
			this.head.param4 = psCommon.getMasterLanguageString("Total");

		}


		/**
		 * One article row of the custom ticket. The fields are package-private, but Gson
		 * serializes them anyway, so param1..param4 are the row's JSON keys. ShowSaleLine fills
		 * them with the description, the formatted quantity, the unit price and the line amount.
		 */
		public static class CustomTicketViewBody
		{
			String param1; //Nombre de artículo
			String param2; //Cantidad
			String param3; //Precio unitario
			String param4; //Importe

			@Override
			public String toString()
			{
				return "HeadBean{" + "param1='" + param1 + '\'' + ", param2='" + param2 + '\'' + ", param3='" + param3 + '\'' + ", param4='" + param4 + '\'' + '}';
			}

			public CustomTicketViewBody()
			{
			}

			/**
			 * Convenience constructor. ShowSaleLine uses the no-argument form and sets the fields
			 * one by one instead.
			 */
			public CustomTicketViewBody(String param1, String param2, String param3, String param4)
			{
				this.param1 = param1;
				this.param2 = param2;
				this.param3 = param3;
				this.param4 = param4;
			}
		}

		public static class CustomTicketViewFooter
		{
			String name; //Literal descriptivo.
			String value; //Valor del dato a mostrar.

			/**
			 * Two spaces are appended to every name before it is serialized. An empty name, used
			 * for the spacer rows, therefore goes out as a two-space label with an empty value.
			 */
			public CustomTicketViewFooter(String name, String value)
			{
				this.name = name + "  ";
				this.value = value;
			}

			@Override
			public String toString()
			{
				return "KVP{" + "name='" + name + '\'' + ", value='" + value + '\'' + '}';
			}
		}
		
		/**
		 * Column labels for the ticket table. They are set once, by the CustomTicketView
		 * constructor.
		 */
		public static class CustomTicketViewHeader
		{
			String param1; //Literal de la columna de artículo
			String param2; //Literal de la columna de unidades
			String param3; //Literal de la columna de precio unitario
			String param4; //Literal de la columna de total

			@Override
			public String toString()
			{
				return "HeadBean{" + "param1='" + param1 + '\'' + ", param2='" + param2 + '\'' + ", param3='" + param3 + '\'' + ", param4='" + param4 + '\'' + '}';
			}
		}

		@Override
		public String toString()
		{
			return "ListingBean{" + "title='" + title + '\'' + ", head=" + head + ", list=" + list + ", KVPList=" + KVPList + '}';
		}
	}

	/**
	 * Las MonitorMode marcan las diferentes opciones para la salida en el dispositivo interno:
	 *
	 * singleimagefullscreen -> Sólo muestra una imagen a pantalla completa
	 * simpletextfullscreen -> Muestra textos a pantalla completa
	 * bothimageandtext -> Muestra textos junto con una imagen
	 * customtextfullscreen -> Igual que simpletextfullscreen pero con un ticket personalizado
	 * bothimageandcustomtext -> Igual que bothimageandtext pero con un ticket personalizado
	 *
	 */
	public enum MonitorMode
	{
		/**
		 * The value stored in ExtendedParams.Mode comes from GetValueForMode ("1" to "9"), not
		 * from the ordinal. Reordering these constants therefore leaves stored settings unchanged,
		 * while changing those strings would not.
		 */
		singleimagefullscreen, simpletextfullscreen, bothimageandtext, customtextfullscreen, bothimageandcustomtext, bothslideandcustomtext, bothvideoandcustomtext, videofullscreen, slidefullscreen
	}

	public enum MonitorSize
	{
		/**
		 * unknown is assigned for any device code other than the two recognised ones. For it,
		 * GetAllowedModes returns an empty array, showWelcome leaves the file name and preference
		 * keys empty, and the ShowSaleLine/ShowPayment switches match no case, so nothing is sent.
		 */
		seveninch, fourteeninch, unknown
	}

	/**
	 * sendCommand writes raw bytes to this stream, and only when it is non-null and the device has
	 * been opened.
	 */
	private OutputStream OST;


	private Context context;
	private MonitorSize mMonitorSize = MonitorSize.seveninch;
	private MonitorMode mMonitorMode = MonitorMode.singleimagefullscreen;
	/**
	 * Null until a constructor or setter fills it. InitializeDevice, ShowSaleLine and ShowPayment
	 * dereference it without checking.
	 */
	protected ExtendedParams mExtendedParams = null;
	private String codigodevice;

	/**
	 * Leaves the size at seveninch, the mode at singleimagefullscreen and mExtendedParams null.
	 * Call setExtendedParams or reloadFromDB before InitializeDevice or the Show methods, which
	 * read its fields.
	 */
	public vfdDevice(Context context)
	{
		this.context = context;
	}

	/**
	 * Derives the screen size from the device code and the mode from the stored configuration. For
	 * example, "VFD00016" with a stored Mode of "5" gives fourteeninch and bothimageandcustomtext.
	 */
	public vfdDevice(Context context,String codigodevice)
	{
		this.context = context;
		this.codigodevice = codigodevice;
		
		if (pBasics.isEquals("VFD00015",codigodevice))
			this.mMonitorSize = MonitorSize.seveninch;
		else if (pBasics.isEquals("VFD00016",codigodevice)) 
			this.mMonitorSize = MonitorSize.fourteeninch;
		else
			this.mMonitorSize = MonitorSize.unknown;

		// Must run before the next line: readDataFromDB always leaves mExtendedParams set, either
		// parsed from JSON or defaulted with Mode "1", and the next line reads its Mode.
		readDataFromDB();

		this.mMonitorMode = GetModeForValue(mExtendedParams.Mode);
	}

	/**
	 * Uses the given parameters as they are and never reads the preferences. extendedparams must
	 * not be null, because its Mode is read at once.
	 */
	public vfdDevice(Context context,String codigodevice,ExtendedParams extendedparams)
	{
		this.context = context;
		this.codigodevice = codigodevice;

		if (pBasics.isEquals("VFD00015",codigodevice))
			this.mMonitorSize = MonitorSize.seveninch;
		else if (pBasics.isEquals("VFD00016",codigodevice))
			this.mMonitorSize = MonitorSize.fourteeninch;
		else
			this.mMonitorSize = MonitorSize.unknown;

		this.mMonitorMode = GetModeForValue(extendedparams.Mode);
		this.mExtendedParams = extendedparams;
	}

	public MonitorSize GetMonitorSize()
	{
		return this.mMonitorSize;
	}
	/**
	 * Changes only the size used by the ShowSaleLine/ShowPayment branches and by
	 * GetAllowedModes(). The size is not persisted.
	 */
	public void SetMonitorSize(MonitorSize value)
	{
		this.mMonitorSize = value;
	}

	public MonitorMode GetMonitorMode()
	{
		return this.mMonitorMode;
	}

	/**
	 * ShowSaleLine and ShowPayment read this value when no mode is forced. InitializeDevice
	 * ignores it and re-derives its mode from mExtendedParams.Mode, so the two can diverge until
	 * the stored Mode is updated as well.
	 */
	public void SetMonitorMode(MonitorMode value)
	{
		this.mMonitorMode = value;
	}

	/**
	 * Obtiene los modos compatibles con el tamaño del VFD actual.
	 */
	public MonitorMode[] GetAllowedModes()
	{
		return GetAllowedModes(this.GetMonitorSize());
	}

	/**
	 * Obtiene los modos compatibles con el tamaño de VFD indicado
	 * @param monitorsize
	 */
	public MonitorMode[] GetAllowedModes(MonitorSize monitorsize)
	{
		// The two lists match the mode cases that ShowSaleLine and ShowPayment handle for each
		// size. The 7-inch screen takes the plain-text modes. The 14-inch screen takes the
		// custom-ticket, slide and video modes, plus the single image.
		switch (monitorsize)
		{
			case fourteeninch:
				return new MonitorMode[]{MonitorMode.customtextfullscreen, MonitorMode.bothimageandcustomtext, MonitorMode.bothslideandcustomtext, MonitorMode.bothvideoandcustomtext, MonitorMode.singleimagefullscreen, MonitorMode.videofullscreen,  MonitorMode.slidefullscreen};
			case seveninch:
				return new MonitorMode[]{MonitorMode.singleimagefullscreen, MonitorMode.simpletextfullscreen, MonitorMode.bothimageandtext};
		}

		// Reached for MonitorSize.unknown, so a settings screen built from this array offers no
		// modes for unrecognised devices.
		return new MonitorMode[]{};
	}

	public ExtendedParams getExtendedParams()
	{
		return mExtendedParams;
	}

	public void setExtendedParams(ExtendedParams mExtendedParams)
	{
		this.mExtendedParams = mExtendedParams;
	}

	public String GetCaptionForMode()
	{
		return GetCaptionForMode(this.GetMonitorMode());
	}

	/**
	 * Returns a key string; no translation is done here. The final return is reached only by a
	 * mode with no case below, which yields an empty key.
	 */
	public String GetCaptionForMode(MonitorMode mode)
	{
		switch (mode)
		{
			case singleimagefullscreen:
				return "VFD_SINGLE_IMAGE_CAPTION";
			case simpletextfullscreen:
				return "VFD_SIMPLE_TEXT_CAPTION";
			case bothimageandtext:
				return "VFD_BOTH_IMAGE_TEXT_CAPTION";
			case customtextfullscreen:
				return "VFD_CUSTOM_TEXT_CAPTION";
			case bothimageandcustomtext:
				return "VFD_IMAGE_TEXT_CAPTION";
			case bothvideoandcustomtext:
				return "VFD_VIDEO_TEXT_CAPTION";
			case bothslideandcustomtext:
				return "VFD_SLIDE_TEXT_CAPTION";
			case videofullscreen:
				return "VFD_VIDEO_CAPTION";
			case slidefullscreen:
				return "VFD_SLIDE_CAPTION";
		}
		return "";
	}

	public String GetTextForMode()
	{
		return GetTextForMode(this.GetMonitorMode());
	}

	/**
	 * Same shape as GetCaptionForMode, but for the descriptive text key of each mode.
	 */
	public String GetTextForMode(MonitorMode mode)
	{
		switch (mode)
		{
			case singleimagefullscreen:
				return "VFD_SINGLE_IMAGE_TEXT";
			case simpletextfullscreen:
				return "VFD_SIMPLE_TEXT_TEXT";
			case bothimageandtext:
				return "VFD_BOTH_IMAGE_TEXT_TEXT";
			case customtextfullscreen:
				return "VFD_CUSTOM_TEXT_TEXT";
			case bothimageandcustomtext:
				return "VFD_IMAGE_TEXT_TEXT";
			case bothvideoandcustomtext:
				return "VFD_VIDEO_TEXT_TEXT";
			case bothslideandcustomtext:
				return "VFD_SLIDE_TEXT_TEXT";
			case videofullscreen:
				return "VFD_VIDEO_TEXT";
			case slidefullscreen:
				return "VFD_SLIDE_TEXT";
		}
		return "";
	}

	/**
	 * Inverse of GetModeForValue. These strings are exactly what ExtendedParams.Mode stores. For
	 * example, bothslideandcustomtext becomes "7", and "7" maps back to bothslideandcustomtext.
	 */
	public String GetValueForMode(MonitorMode mode)
	{
		switch (mode)
		{
			case singleimagefullscreen:
				return "1";
			case simpletextfullscreen:
				return "2";
			case bothimageandtext:
				return "3";
			case customtextfullscreen:
				return "4";
			case bothimageandcustomtext:
				return "5";
			case bothvideoandcustomtext:
				return "6";
			case bothslideandcustomtext:
				return "7";
			case videofullscreen:
				return "8";
			case slidefullscreen:
				return "9";
		}
		return "";
	}

	/**
	 * Devuelve la imagen de ejemplo para el modo actual
	 */
	public String GetImageForMode()
	{
		return GetImageForMode(this.GetMonitorMode());
	}

	/**
	 * Devuelve la imagen de ejemplo para el modo indicado
	 */
	public String GetImageForMode(MonitorMode mode)
	{
		// Names of the preview images, one per mode. A MonitorMode with no case here gets an empty
		// name.
		switch (mode)
		{
			case singleimagefullscreen:
				return "sunmit1_vfd_photoonly";
			case simpletextfullscreen:
				return "sunmit1_vfd_textonly";
			case bothimageandtext:
				return "sunmit1_vfd_photoandtext";
			case customtextfullscreen:
				return "sunmit1_vfd_customtextonly";
			case bothimageandcustomtext:
				return "sunmit1_vfd_photoandcustomtext";
			case bothvideoandcustomtext:
				return "sunmit1_vfd_videoandtext";
			case bothslideandcustomtext:
				return "sunmit1_vfd_slideshowandtext";
			case videofullscreen:
				return "sunmit1_vfd_videoonly";
			case slidefullscreen:
				return "sunmit1_vfd_slideshowonly";
		}
		return "";
	}

	/**
	 * Obtiene el modo correspondiente al valor almacenado; por defecto singleimagefullscreen
	 * @param sval
	 */
	public MonitorMode GetModeForValue(String sval)
	{
		if (pBasics.isEquals("1",sval))
			return MonitorMode.singleimagefullscreen;
		if (pBasics.isEquals("2",sval))
			return MonitorMode.simpletextfullscreen;
		if (pBasics.isEquals("3",sval))
			return MonitorMode.bothimageandtext;
		if (pBasics.isEquals("4",sval))
			return MonitorMode.customtextfullscreen;
		if (pBasics.isEquals("5",sval))
			return MonitorMode.bothimageandcustomtext;
		if (pBasics.isEquals("6",sval))
			return MonitorMode.bothvideoandcustomtext;
		if (pBasics.isEquals("7",sval))
			return MonitorMode.bothslideandcustomtext;
		if (pBasics.isEquals("8",sval))
			return MonitorMode.videofullscreen;
		if (pBasics.isEquals("9",sval))
			return MonitorMode.slidefullscreen;

		return MonitorMode.singleimagefullscreen;
	}

	/**
	 * Replaces mExtendedParams with the stored configuration. mMonitorMode is not recomputed, so
	 * GetMonitorMode keeps the old value until SetMonitorMode is called, while InitializeDevice
	 * already follows the new Mode.
	 */
	public void reloadFromDB()
	{
		readDataFromDB();
	}

	protected void readDataFromDB()
	{
		// The same preferences file also holds the welcome-image ids and build numbers written by
		// showWelcome, under other keys.
		SharedPreferences vfdPrefs = this.context.getSharedPreferences("welcomevfd", Context.MODE_PRIVATE); 

		String JSONConfig = vfdPrefs.getString("extendeddata",null);
		if (pBasics.isNotNullAndEmpty(JSONConfig))
		{
			// Gson matches the JSON keys to the public field names as written (Mode,
			// SingleImageId, Imagepath, ...). Keys that are missing leave the Java defaults: 0 for
			// the numeric fields and null for the strings.
			Gson gson = new GsonBuilder().create();
			mExtendedParams = gson.fromJson(JSONConfig,ExtendedParams.class);
		}
		else
		{
			// Default when nothing is stored: Mode "1" (single image) and image id -1. ShowTicket
			// and ShowTimeout stay 0, so in this state ShowSaleLine and ShowPayment send nothing
			// to the display.
			mExtendedParams = new ExtendedParams();
			mExtendedParams.Mode = "1";
			mExtendedParams.SingleImageId = -1;
		}
	}

	/**
	 * Indica si el componente se ha abierto.
	 */
	private boolean opened = false;
	/**
	 * Reflects only calls to open and close, not the SDK connection state. The show* methods call
	 * initSDK directly and do not check it.
	 */
	public boolean isOpened()
	{
		return opened;
	}
	
	/**
	 * opened becomes true as soon as initSDK returns without throwing, before the connection
	 * result arrives. So true means "connection requested", and the real outcome comes through the
	 * callback. The method returns false only if initSDK throws synchronously.
	 */
	public boolean open(final IOpenedCallback callback)
	{
		try
		{
			initSDK(new IOpenedCallback()
			{
				@Override
				public void completed(boolean opened)
				{
					// The caller's callback is optional, so the result is forwarded only when one
					// was given.
					if (callback != null)
						callback.completed(opened);
				}
			});

			opened = true;

			return true;
		}
		catch (Exception ex)
		{
			opened = false;
			ex.printStackTrace();

			return false;
		}
	}

	/**
	 * If the shared kernel exists, the callback is answered at once with isConnected(). Otherwise
	 * the kernel is created and the callback is answered later from onConnected. Any call made
	 * while that first connection is still pending finds a non-null kernel and so gets an
	 * immediate isConnected() answer.
	 */
	private void initSDK(IOpenedCallback finishCallback)
	{
		if (mDSKernel == null)
		{
			mDSKernel = DSKernel.newInstance();

			mDSKernel.init(context, new IConnectionCallback()
			{
				@Override
				public void onDisConnect()
				{
					// Dropping the static reference makes the next initSDK call build and
					// initialise a new kernel.
					mDSKernel = null;
				}

				@Override
				public void onConnected(ConnState connState)
				{
					if (mDSKernel != null)
					{
						switch (connState)
						{
							case AIDL_CONN:
							{
								//Sólo se notifica aquí si no hay conexión
								if (!mDSKernel.isConnected() && finishCallback != null) finishCallback.completed(mDSKernel.isConnected());
								break;
							}
							case VICE_APP_CONN:
							{
								//Conexión con la aplicación del visor: se notifica en el hilo principal
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										if (finishCallback != null) finishCallback.completed(mDSKernel.isConnected());
									}
								});

								break;
							}
						}
						
					}
					else if (finishCallback != null) finishCallback.completed(false);
				}
			});
			// Attached only when a new kernel is built, so each kernel gets the listener exactly
			// once.
			mDSKernel.addReceiveCallback(mReceiveCallback);
		}
		else if (finishCallback!=null) finishCallback.completed(mDSKernel.isConnected());
	}

	/**
	 * Marca el canal de comunicación con el VFD como cerrado
	 */
	public boolean close()
	{
		// close only resets the local flag. The static kernel and its connection stay as they are
		// and remain in use by the show* methods.
		boolean res = true;

		if (isOpened())
		{
			opened = false;
		}

		return res;
	}

	/**
	 * res is never changed, so the method returns true whether or not anything was written. Write
	 * failures are only printed.
	 */
	public boolean sendCommand(byte[] raw)
	{
		boolean res = true;

		if (isOpened())
		{
			OutputStream stream = this.OST;
			if (stream != null)
			{
				try
				{
					stream.write(raw);
					this.OST.flush();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return res;
	}

	public boolean sendClear()
	{
		boolean res = true;

		

		return res;
	}

	/**
	 * Builds the command {0x1F, 36, row, col} and sends it only while opened. For example, row 2
	 * and col 5 give {0x1F, 36, 2, 5}.
	 */
	public boolean sendSetPosition(int row,int col)
	{
		boolean res = true;
		byte[] raw = new byte[] { 0x1F, (byte)36 }; //setposicion
		// The values go through a decimal string back to a byte, so row and col must be in the
		// range -128..127, or Byte.valueOf throws NumberFormatException.
		byte[] params = new byte[] { Byte.valueOf(String.valueOf(row), 10), Byte.valueOf(String.valueOf(col), 10) };
		raw = pBasics.concat(raw, params);

		if (isOpened())
		{
			res = sendCommand(raw);
		}

		return res;
	}

	/**
	 * Stamps the application version onto the welcome image. It decodes logosiodroidvfd.png from
	 * external storage, draws it onto a new ARGB bitmap, writes the localized version text in
	 * white at size 35 near the bottom, and saves the result over the same path. If the file is
	 * missing or cannot be decoded, decodeFile returns null and the next line throws. showWelcome,
	 * the only caller shown, catches that.
	 */
	private void BuildStampOnBitmap()
	{
		Bitmap watermark = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/logosiodroidvfd.png");
		Bitmap mutableBitmap = Bitmap.createBitmap( watermark.getWidth(), watermark.getHeight(), Bitmap.Config.ARGB_8888);

		String versiontext;

		// The language decides the word order: the label before the number, or the number before
		// the label.
		if (pBasics.isVersionBeforeBuild(context.getApplicationContext().getResources().getConfiguration().locale.getLanguage()))
			versiontext = psCommon.getMasterLanguageString("Version") + " " + pBasics.GetVersion(this.context);
		else
			versiontext = pBasics.GetVersion(this.context) + " " + psCommon.getMasterLanguageString("Version");

		//Create a Canvas object for drawing on
		Canvas canvas = new Canvas( mutableBitmap );
		//Now create a Paint object
		Paint paint = new Paint();

		//And now we come to specifying the colour the text will be
		paint.setTextSize( 35 );
		paint.setColor( Color.rgb(255,255,255) );
		paint.setStyle( Paint.Style.FILL );

		//Now draw the bitmap with its text
		//We set where we want the bitmap to be drawn (in the top-left corner):
		canvas.drawBitmap( watermark, 0, 0, null );
		//Finally, draw the version text centered near the bottom:
		float heightmetrics = paint.measureText("yY");
		float widthmetric = paint.measureText(versiontext);
		// Centers the text horizontally. For an 800-pixel-wide image and 200-pixel-wide text, x =
		// (800 - 200) / 2 = 300.
		float x =  (watermark.getWidth() - widthmetric) / 2;
		// measureText returns a width, used here as a vertical offset, and the baseline is raised
		// 40 more pixels. For a 480-pixel-high image with "yY" measuring 40, y = 480 - 40 - 40 =
		// 400.
		float y =  watermark.getHeight() - heightmetrics + -40;

		canvas.drawText( versiontext, x, y, paint );
		//And that is it! You will now have a Bitmap object containing your image.
		try
		{
			// The stamped bitmap is written as JPEG at quality 100 over the same path that was
			// read, so showWelcome then uploads the stamped version.
			try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath() + "/logosiodroidvfd.png")))
			{
				mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set by showWelcome and read again inside its asynchronous callback. A second showWelcome
	 * call on the same instance before the first finishes overwrites the keys the first one will
	 * write to. For MonitorSize.unknown they keep their previous values, initially empty.
	 */
	String regkey = "";
	String regkeyversion = "";
	//Name of image of diferent version, Brand and Size
	public void showWelcome(final ICurrentOperationCallback callback)
	{
		String filename = "";

		// For the 7-inch and 14-inch sizes, picks the bundled asset to extract and the two
		// preference keys for the uploaded image id and the build it was made with. Each size has
		// its own keys, so switching size forces a separate upload.
		switch (GetMonitorSize())
		{
		
			case seveninch:
			
				switch (psCommon.currentPragma.PRAGMAKIND)
				{
				case hello_cashr_market:
				case hello_cli_market:
				case hello_market:
					filename = "logohellovfd.png";
					break;
				default:
					filename = "logosiodroidvfd.png";
				}
			
				regkey = "welcomevfdimageid";
				regkeyversion = "welcomevfdversionid";
				break;
			case fourteeninch: 
			
				switch (psCommon.currentPragma.PRAGMAKIND)
				{
				case hello_cashr_market:
				case hello_cli_market:
				case hello_market:
					filename = "logohellovfd14.png";
					break;
				default:
					filename = "logosiodroidvfd14.png";
				}
			
				regkey = "welcomevfdimage14id";
				regkeyversion = "welcomevfdversion14id";
				break;
		}

		SharedPreferences vfdPrefs = this.context.getSharedPreferences("welcomevfd", Context.MODE_PRIVATE);
		// -1 means no image has been uploaded for this size yet. sendImageIfNotUploadedYet treats
		// -1 as "upload now".
		long imageid = vfdPrefs.getLong(regkey,-1);

		int sunmiappversion = vfdPrefs.getInt(regkeyversion,0);
		int currentversion = pBasics.GetBuild(context);

		// The image is rebuilt whenever the stored build differs from the running one. On the
		// first run the stored value is 0, so any real build number triggers extraction, stamping
		// and a forced upload (imageid -1).
		if (sunmiappversion != currentversion)
		{
			imageid = -1;

			//Expand the image to assigned directory...
			InputStream is = getClass().getClassLoader().getResourceAsStream("assets/vfdimages/" + filename);
			try (InputStream in = is; FileOutputStream fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath() + "/logosiodroidvfd.png")))
			{
				int read = 0;
				byte[] bytes = new byte[1024];

				// Copies the asset in 1 KB chunks until read returns -1.
				while ((read = is.read(bytes)) != -1)
				{
					fos.write(bytes, 0, read);
					fos.flush();
				}

				is.close();
				fos.close();

				// Stamping happens only after the plain asset has been written, because
				// BuildStampOnBitmap reads that file back.
				this.BuildStampOnBitmap();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		String fullfilename = Environment.getExternalStorageDirectory().getPath() + "/logosiodroidvfd.png";

		File file = new File(fullfilename);
		// Without a file there is nothing to show, and the caller is still told the operation
		// succeeded (true with id -1).
		if (!file.exists())
		{
			if (callback!=null) callback.onResult(true,-1,0,"");
		}
		else
		{
			SaveLogInformation("El fichero existe ... luego lo enviamos");

			final long pimageid = imageid;
			// Uploads only if the stored id is -1 or the display no longer has that file. In
			// either case the callback returns the id to store.
			sendImageIfNotUploadedYet(pimageid, fullfilename, new ICurrentOperationCallback()
			{
				@Override
				public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
				{
					if (sent)
					{
						SaveLogInformation("El código de imagen es " + lastImageId);

						final long pimageid = lastImageId;
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								//Guardamos el identificador de imagen y la versión con la que se generó
								SharedPreferences.Editor vfdPrefs = context.getSharedPreferences("welcomevfd", Context.MODE_PRIVATE).edit();
								// Stores the id together with the current build, so the next
								// showWelcome skips the upload while the build is unchanged and
								// the display still has the file.
								vfdPrefs.putLong(regkey, pimageid);
								vfdPrefs.putInt(regkeyversion, pBasics.GetBuild(context)).commit();

								// Shows the welcome image using the id just returned, which is
								// either the stored one or the task id of the new upload.
								showImageFullScreen(pimageid, new ICurrentOperationCallback()
								{
									@Override
									public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
									{
										if (sent)
										{
											SaveLogInformation("Imagen enviada con TRUE");
										}
										else
										{
											SaveLogInformation("Imagen enviada con FALSE con errorid " + errorid + " and explanation " + errorexplanation);
										}

										// Ten seconds after the welcome command answers, whether
										// it succeeded or not, InitializeDevice(null) switches the
										// display to the configured mode.
										new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												InitializeDevice(null);
											}
										}, 10000); // 10 segundos

										if (callback != null)
										{
											// The caller always receives true with id -1. Failures
											// are reported only through SaveLogInformation.
											callback.onResult(true, -1, 0, "");
										}
									}
								});
							}
						});
					}
					else
					{
						SaveLogInformation("Hemos devuelto un false con errorid " + errorid + " and explanation " + errorexplanation);

						// An upload failure is also reported to the caller as success. The stored
						// id and build are left unchanged, so the next call tries again.
						if (callback != null)
							callback.onResult(true, -1, 0, "");
					}
				}
			});
		}
	}

	/**
	 * Builds a temporary instance from the given parameters, without reading the preferences, and
	 * runs the test sequence on it.
	 */
	public static void showSelfCheck(Context context, String codigodevice,ExtendedParams parameters)
	{
		final vfdDevice vfd = new vfdDevice(context,codigodevice,parameters);
		vfd.showTest();
	}

	/**
	 * Puts the display into its configured mode and, once that reports success, sends one sample
	 * sale line: quantity 1, price and amount 10, quantity format "0.000" and money format
	 * "###,##0.00". On the 7-inch screen line1 becomes "1.000 x " followed by the description
	 * padded and cut to 42 characters, 50 in all.
	 */
	public void showTest()
	{
		this.InitializeDevice(new ICurrentOperationCallback()
		{
			@Override
			public void onResult(boolean completed,long taskid,int errorid,String errorexplanation)
			{
				if (completed)
				{
					// Setting 1 here while the line below passes ticket 0 makes the 14-inch branch
					// discard any previous ticket and start an empty one.
					mCurrentTicketNum = 1;
					DecimalFormat df = new DecimalFormat("0.000");
					ShowSaleLine(0, 1.0F, "Vires acquirit eundo",10F,10F, "", 10F, df, new DecimalFormat("###,##0.00"));
				}
			}
		});
	}

	/**
	 * Restores the base screen for the stored Mode; mMonitorMode is not used. The full-screen and
	 * image/custom modes send one request. Its result is posted to the main looper, where a
	 * failure shows an error dialog with the error id and explanation before coCallback gets
	 * false. The two text-only modes send nothing and report success at once.
	 */
	public void InitializeDevice(final ICurrentOperationCallback coCallback)
	{
		MonitorMode mode = GetModeForValue(this.mExtendedParams.Mode);

		switch (mode)
		{
			case singleimagefullscreen:
			{
				// The same SingleImageId field serves as the file id for the image, slide and
				// video full-screen modes.
				showImageFullScreen(mExtendedParams.SingleImageId, new ICurrentOperationCallback()
				{
					@Override
					public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
					{
						if (!sent)
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									if (coCallback != null)
										coCallback.onResult(false, -1, -1, null);
								}
							});
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if (coCallback != null)
										coCallback.onResult(true, -1, -1, null);
								}
							});
						}
					}
				});
				break;
			}
			case slidefullscreen:
			{
				showSlideFullScreen(mExtendedParams.SingleImageId, new ICurrentOperationCallback()
				{
					@Override
					public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
					{
						if (!sent)
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									if (coCallback != null)
										coCallback.onResult(false, -1, -1, null);
								}
							});
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if (coCallback != null)
										coCallback.onResult(true, -1, -1, null);
								}
							});
						}
					}
				});
				break;
			}
			case videofullscreen:
			{
				showVideoFullScreen(mExtendedParams.SingleImageId, new ICurrentOperationCallback()
				{
					@Override
					public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
					{
						if (!sent)
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									if (coCallback != null)
										coCallback.onResult(false, -1, -1, null);
								}
							});
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if (coCallback != null)
										coCallback.onResult(true, -1, -1, null);
								}
							});
						}
					}
				});
				break;
			}
			case bothimageandtext:
			{
				// Passes one-space strings as both text lines together with the image file path,
				// so the display receives the file with a text payload but no visible text.
				showImageAndText(" ", " ", mExtendedParams.SingleImageId, this.mExtendedParams.Imagepath, new ICurrentOperationCallback()
				{
					@Override
					public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
					{
						if (!sent)
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									if (coCallback != null)
										coCallback.onResult(false, -1, -1, null);
								}
							});
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if (coCallback != null)
										coCallback.onResult(true, -1, -1, null);
								}
							});
						}
					}
				});
				break;
			}
			case bothimageandcustomtext:
			{
				// The three custom-text modes send the current static ticket as it is, so rows
				// left from the last sale are shown again. An empty ticket is created only if none
				// exists yet.
				showImageAndCustomText(mExtendedParams.SingleImageId, this.mExtendedParams.Imagepath, new ICurrentOperationCallback()
				{
					@Override
					public void onResult(boolean completed, long lastImageId, int errorid, String errorexplanation)
					{
						if (!completed)
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									if (coCallback != null)
										coCallback.onResult(false, -1, -1, null);
								}
							});
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if (coCallback != null)
										coCallback.onResult(true, -1, -1, null);
								}
							});
						}
					}
				});
				break;
			}
			case bothvideoandcustomtext:
			{
				showVideoAndCustomText(mExtendedParams.SingleImageId, this.mExtendedParams.Imagepath, new ICurrentOperationCallback()
				{
					@Override
					public void onResult(boolean completed, long lastImageId, int errorid, String errorexplanation)
					{
						if (!completed)
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									if (coCallback != null)
										coCallback.onResult(false, -1, -1, null);
								}
							});
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if (coCallback != null)
										coCallback.onResult(true, -1, -1, null);
								}
							});
						}
					}
				});
				break;
			}
			case bothslideandcustomtext:
			{
				showSlideAndCustomText(mExtendedParams.SingleImageId, this.mExtendedParams.Imagepath, new ICurrentOperationCallback()
				{
					@Override
					public void onResult(boolean completed, long lastImageId, int errorid, String errorexplanation)
					{
						if (!completed)
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									if (coCallback != null)
										coCallback.onResult(false, -1, -1, null);
								}
							});
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if (coCallback != null)
										coCallback.onResult(true, -1, -1, null);
								}
							});
						}
					}
				});
				break;
			}
			case simpletextfullscreen:
			// These modes have no background content to push; text appears only when ShowSaleLine
			// or ShowPayment sends it, so success is reported right away.
			case customtextfullscreen:
			{
				if (coCallback != null)
					coCallback.onResult(true, -1, -1, null);
				break;
			}
			default:
				break;
		}

	}

	/**
	 *
	 * @param pimageid
	 * @param filename
	 * @param coCallback
	 * Devuelve en la callback el identificador de imagen en el dispositivo
	 */
	public void sendImageIfNotUploadedYet(final long pimageid, final String filename, final ICurrentOperationCallback coCallback)
	{
		if (pimageid == -1)
		{
			sendImage(filename,new ICurrentOperationCallback()
			{
				@Override
				public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
				{
					if (coCallback != null)
						coCallback.onResult(sent, lastImageId, errorid, errorexplanation);
				}
			 });
		}
		else
		{
			//La comprobamos
			initSDK(new IOpenedCallback()
			{
				@Override
				public void completed(boolean opened)
				{
					if (opened)
					{
						mDSKernel.checkFileExist(pimageid, new ICheckFileCallback()
						{
							@Override
							public void onResult(boolean exists)
							{
								if (exists)
								{
									//Ya está en el dispositivo: devolvemos su ID de imagen
									if (coCallback != null) coCallback.onResult(exists,pimageid,-1,null);
								}
								else
								{
									//Y si no está la volvemos a enviar...
									sendImage(filename, new ICurrentOperationCallback()
									{
										@Override
										public void onResult(boolean completed, long lastImageId, int errorid, String errorexplanation)
										{
											//Devolvemos el resultado de la callback de enviar la imagen...
											if (coCallback != null) coCallback.onResult(completed, lastImageId, -1, null);
										}
									});
								}
							}

							@Override
							public void onCheckFail()
							{
								// The existence check itself failed, so no upload is attempted and
								// the caller gets false.
								if (coCallback != null) coCallback.onResult(false, -1, -1, null);
							}
						});
					}
					else
					{
						//Si hubo un error
						if (coCallback != null) coCallback.onResult(false, -1, -1, null);
					}
				}
			});
		}
	}

	/**
	 * Uploads one file to the display application. On success the SDK task id is returned; that is
	 * the id later passed to sendCMD and checkFileExist.
	 */
	public void sendImage(final String filename,final ICurrentOperationCallback coCallback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					mDSKernel.sendFile(DSKernel.getDSDPackageName(), filename, new ISendCallback()
					{
						@Override
						public void onSendSuccess(long taskid)
						{
							if (coCallback!=null) coCallback.onResult(true,taskid,-1,null);
						}

						@Override
						public void onSendFail(int errorCode, String errorMsg)
						{
							if (coCallback!=null) coCallback.onResult(false,-1, errorCode,errorMsg);
						}

						@Override
						public void onSendProcess(long current, long maxValue)
						{
						}
					});
				}
				else
					if (coCallback != null) coCallback.onResult(false,-1,-1,"");
			}
		});
	}

	/**
	 * Uploads several files in one request, with the JSON {"rotation_time":10000} as the command
	 * string. Only the overall success or failure reaches the callback; per-file progress and
	 * per-file failures are ignored.
	 */
	public void sendImages(final List<String> filenames,final ICurrentOperationCallback coCallback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					String strCmd = "";
					try
					{
						JSONObject data = new JSONObject();
						data.put("rotation_time",10000);
						// If building the JSON throws, strCmd stays empty and the files are still
						// sent.
						strCmd = data.toString();
					} catch (Exception e) {
					}

					mDSKernel.sendFiles(DSKernel.getDSDPackageName(), strCmd, filenames, new ISendFilesCallback()
					{
						@Override
						public void onSendProcess(String filePath, long current, long maxValue)
						{
						}

						@Override
						public void onAllSendSuccess(long taskid)
						{
							if (coCallback!=null) coCallback.onResult(true,taskid,-1,null);
						}

						@Override
						public void onSendFileFaile(String filePath, int errorCode, String errorMsg)
						{
						}

						@Override
						public void onSendFaile(int errorCode, String errorMsg)
						{
							if (coCallback!=null) coCallback.onResult(false,-1, errorCode,errorMsg);
						}

						@Override
						public void onSendSuccess(String filePath, long taskid)
						{
						}

					});
				}
				else
					if (coCallback != null) coCallback.onResult(false,-1,-1,"");
			}
		});
	}

	/**
	 * Sends the SHOW_IMG_WELCOME command with an empty payload, pointing at a file already on the
	 * display by its id. On failure the error code is passed both as the id and as the error id.
	 */
	private void showImageFullScreen(final long imageid,final ICurrentOperationCallback callback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					mDSKernel.sendCMD(DSKernel.getDSDPackageName(), UPacketFactory.createJson(DataModel.SHOW_IMG_WELCOME, ""), imageid, new ISendCallback()
					{
						@Override
						public void onSendSuccess(long taskid)
						{
							if (callback != null)
								callback.onResult(true, taskid, -1, null);
						}

						@Override
						public void onSendFail(int errorCode, String errorMsg)
						{
							if (callback != null)
								callback.onResult(false, errorCode, errorCode, errorMsg);
						}

						@Override
						public void onSendProcess(long current, long maxValue)
						{
						}
					});
				}
				else
					if (callback != null) callback.onResult(false,-1,-1,"");
			}
		});
	}

	/**
	 * Same pattern as showImageFullScreen, but with the VIDEO command.
	 */
	private void showVideoFullScreen(final long imageid,final ICurrentOperationCallback callback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					mDSKernel.sendCMD(DSKernel.getDSDPackageName(), UPacketFactory.createJson(DataModel.VIDEO, ""), imageid, new ISendCallback()
					{
						@Override
						public void onSendSuccess(long taskid)
						{
							if (callback != null)
								callback.onResult(true, taskid, -1, null);
						}

						@Override
						public void onSendFail(int errorCode, String errorMsg)
						{
							if (callback != null)
								callback.onResult(false, errorCode, errorCode, errorMsg);
						}

						@Override
						public void onSendProcess(long current, long maxValue)
						{
						}
					});
				}
				else
					if (callback != null) callback.onResult(false,-1,-1,"");
			}
		});
	}

	/**
	 * Same pattern as showImageFullScreen, but with the IMAGES command, used for the slide
	 * full-screen mode.
	 */
	private void showSlideFullScreen(final long imageid,final ICurrentOperationCallback callback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					mDSKernel.sendCMD(DSKernel.getDSDPackageName(), UPacketFactory.createJson(DataModel.IMAGES, ""), imageid, new ISendCallback()
					{
						@Override
						public void onSendSuccess(long taskid)
						{
							if (callback != null)
								callback.onResult(true, taskid, -1, null);
						}

						@Override
						public void onSendFail(int errorCode, String errorMsg)
						{
							if (callback != null)
								callback.onResult(false, errorCode, errorCode, errorMsg);
						}

						@Override
						public void onSendProcess(long current, long maxValue)
						{
						}
					});
				}
				else
					if (callback != null) callback.onResult(false,-1,-1,"");
			}
		});
	}

	/**
	 * Two steps: the file is uploaded together with a {"title","content"} JSON, and only after
	 * that upload succeeds is the QRCODE command sent with the new task id. The imageid parameter
	 * is only logged, so the display always uses the freshly uploaded copy, and every call
	 * re-sends the file.
	 */
	private void showImageAndText(final String line1, final String line2, final long imageid, final String filename,final ICurrentOperationCallback callback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					try
					{
						String jsonStr="";

						// If line1 is empty, jsonStr stays "" and the file goes out without any
						// text.
						if (pBasics.isNotNullAndEmpty(line1))
						{
							JSONObject data = new JSONObject();

							data.put("title", line1);
							data.put("content", line2);

							jsonStr = data.toString();
						}

						SaveLogInformation("Antes de sendFile con filePath = " + filename + " and jsonStr = " + jsonStr);
						//Primero se envía el fichero con el texto y después se ordena mostrarlo
						mDSKernel.sendFile(DSKernel.getDSDPackageName(), jsonStr, filename, new ISendCallback()
						{
							@Override
							public void onSendSuccess(long taskid)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										// Runs on the main thread because of the post above. Its
										// own success or failure is what the caller finally
										// receives.
										mDSKernel.sendCMD(DSKernel.getDSDPackageName(), UPacketFactory.createJson(DataModel.QRCODE, ""), taskid, new ISendCallback()
										{
											@Override
											public void onSendSuccess(long taskid)
											{
												SaveLogInformation("ImageAndText enviada con TRUE y el imageId = " + imageid);
												if (callback != null) callback.onResult(true, taskid, -1, null);
											}

											@Override
											public void onSendFail(int errorCode, String errorMsg)
											{
												SaveLogInformation("ImageAndText enviada con FALSE con errorid " + errorCode + " and explanation " + errorMsg);
												if (callback != null) callback.onResult(false,errorCode, errorCode, errorMsg);
											}

											@Override
											public void onSendProcess(long current, long maxValue)
											{
											}
										});
									}
								});
							}

							@Override
							public void onSendFail(int errorCode, String errorMsg)
							{
								// Upload failures here report 0 as the id, while command failures
								// report the error code; callers must not read the id as
								// meaningful when the result is false.
								if (callback != null)
									callback.onResult(false,0,errorCode, errorMsg);
							}

							@Override
							public void onSendProcess(long current, long maxValue)
							{
							}
						});
					}
					catch (Exception ex)
					{
						if (callback != null)
							callback.onResult(false, 0,-1, "Error parsing json to VFD");
					}
				}
				else
			if (callback!=null) callback.onResult(false,0,-1,"");
				}
			});

	}

	/**
	 * Serializes the static ticket with Gson and sends it inside a SHOW_IMG_LIST command together
	 * with the id of an image already on the display. The filename argument is not used.
	 */
	private void showImageAndCustomText(final long imageid, final String filename,final ICurrentOperationCallback callback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					try
					{
						if (mCustomTicketView == null)
						{
							mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
						}

						String jsonStr = new Gson().toJson(mCustomTicketView);

						// The ticket JSON travels in the command payload, so each call shows a
						// full snapshot of the list and footer as they are at this moment.
						mDSKernel.sendCMD(DSKernel.getDSDPackageName(), UPacketFactory.createJson(DataModel.SHOW_IMG_LIST, jsonStr), imageid, new ISendCallback()
						{
							@Override
							public void onSendSuccess(long taskid)
							{
								SaveLogInformation("ImageAndText enviada con TRUE y el imageId = " + imageid);
								if (callback != null) callback.onResult(true, taskid, -1, null);

							}

							@Override
							public void onSendFail(int errorCode, String errorMsg)
							{
								SaveLogInformation("ImageAndText enviada con FALSE con errorid " + errorCode + " and explanation " + errorMsg);

								if (callback != null) callback.onResult(false,errorCode, errorCode, errorMsg);
							}

							@Override
							public void onSendProcess(long current, long maxValue)
							{
							}
						});
					}
					catch (Exception ex)
					{
						if (callback != null)
							callback.onResult(false,0,-1, "Error parsing json to VFD");
					}
				}
				else
			if (callback!=null) callback.onResult(false,0,-1,"");
				}
			});

	}

	/**
	 * Same as showImageAndCustomText, but with the SHOW_VIDEO_LIST command, so the id refers to a
	 * video on the display.
	 */
	private void showVideoAndCustomText(final long imageid, final String filename,final ICurrentOperationCallback callback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					try
					{
						if (mCustomTicketView == null)
						{
							mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
						}

						String jsonStr = new Gson().toJson(mCustomTicketView);

						mDSKernel.sendCMD(DSKernel.getDSDPackageName(), UPacketFactory.createJson(DataModel.SHOW_VIDEO_LIST, jsonStr), imageid, new ISendCallback()
						{
							@Override
							public void onSendSuccess(long taskid)
							{
								SaveLogInformation("ImageAndText enviada con TRUE y el imageId = " + imageid);
								if (callback != null) callback.onResult(true, taskid, -1, null);

							}

							@Override
							public void onSendFail(int errorCode, String errorMsg)
							{
								SaveLogInformation("ImageAndText enviada con FALSE con errorid " + errorCode + " and explanation " + errorMsg);

								if (callback != null) callback.onResult(false,errorCode, errorCode, errorMsg);
							}

							@Override
							public void onSendProcess(long current, long maxValue)
							{
							}
						});
					}
					catch (Exception ex)
					{
						if (callback != null)
							callback.onResult(false,0,-1, "Error parsing json to VFD");
					}
				}
				else
			if (callback!=null) callback.onResult(false,0,-1,"");
				}
			});

	}

	/**
	 * Same as showImageAndCustomText, but with the SHOW_IMGS_LIST command, used for the slide show
	 * next to the ticket.
	 */
	private void showSlideAndCustomText(final long imageid, final String filename,final ICurrentOperationCallback callback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					try
					{
						if (mCustomTicketView == null)
							mCustomTicketView = new CustomTicketView(mExtendedParams.Title);

						String jsonStr = new Gson().toJson(mCustomTicketView);

						mDSKernel.sendCMD(DSKernel.getDSDPackageName(), UPacketFactory.createJson(DataModel.SHOW_IMGS_LIST, jsonStr), imageid, new ISendCallback()
						{
							@Override
							public void onSendSuccess(long taskid)
							{
								SaveLogInformation("ImageAndText enviada con TRUE y el imageId = " + imageid);
								if (callback != null) callback.onResult(true, taskid, -1, null);

							}

							@Override
							public void onSendFail(int errorCode, String errorMsg)
							{
								SaveLogInformation("ImageAndText enviada con FALSE con errorid " + errorCode + " and explanation " + errorMsg);

								if (callback != null) callback.onResult(false,errorCode, errorCode, errorMsg);
							}

							@Override
							public void onSendProcess(long current, long maxValue)
							{
							}
						});
					}
					catch (Exception ex)
					{
						if (callback != null)
							callback.onResult(false,0,-1, "Error parsing json to VFD");
					}
				}
				else
			if (callback!=null) callback.onResult(false,0,-1,"");
				}
			});

	}

	/**
	 * Sends the two lines as a {"title","content"} JSON in a show-text packet. The callback rides
	 * on the packet built by UPacketFactory, and sendData only queues it.
	 */
	private void showTextFullView(final String line1, final String line2,final ICurrentOperationCallback callback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					try
					{
						JSONObject data = new JSONObject();
						data.put("title", line1);
						data.put("content", line2);
						String jsonStr = data.toString();
						DataPacket dspackage = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(), jsonStr, new ISendCallback()
						{
							@Override
							public void onSendSuccess(long taskid)
							{
								if (callback != null) callback.onResult(true, taskid, -1, null);
							}

							@Override
							public void onSendFail(int errorCode, String errorMsg)
							{
								if (callback != null) callback.onResult(false,errorCode, errorCode, errorMsg);
							}

							@Override
							public void onSendProcess(long current, long maxValue)
							{

							}
						});
						mDSKernel.sendData(dspackage);
					}
					catch (Exception ex)
					{
						if (callback != null)
							callback.onResult(false,0,-1, "Error parsing json to VFD");
					}
				}
				else
				if (callback!=null) callback.onResult(false,0,-1,"");
				}
			});
	}

	/**
	 * Sends the static ticket's JSON as a DATA packet of model TEXT, creating an empty ticket
	 * first if none exists.
	 */
	private void showCustomTextFullView(final ICurrentOperationCallback callback)
	{
		initSDK(new IOpenedCallback()
		{
			@Override
			public void completed(boolean opened)
			{
				if (opened)
				{
					try
					{
						if (mCustomTicketView==null)
							mCustomTicketView = new CustomTicketView(mExtendedParams.Title);

						String jsonStr = new Gson().toJson(mCustomTicketView);
						DataPacket dspackage = UPacketFactory.buildPack(DSKernel.getDSDPackageName(), DSData.DataType.DATA, DataModel.TEXT, jsonStr, new ISendCallback()
						{
							@Override
							public void onSendSuccess(long taskid)
							{
								if (callback != null) callback.onResult(true, taskid, -1, null);
							}

							@Override
							public void onSendFail(int errorCode, String errorMsg)
							{
								if (callback != null) callback.onResult(false,errorCode, errorCode, errorMsg);
							}

							@Override
							public void onSendProcess(long current, long maxValue)
							{

							}
						});
						mDSKernel.sendData(dspackage);
					}
					catch (Exception ex)
					{
						if (callback != null)
							callback.onResult(false,0,-1, "Error parsing json to VFD");
					}
				}
				else
				if (callback!=null) callback.onResult(false,0,-1,"");
				}
			});

	}

	private int GetCols()
	{
		// Width limit for the 7-inch text: ShowSaleLine cuts the description and line to it, and
		// ShowPayment cuts its labels to it.
		return 50;
	}

	public static int getRows()
	{
		// Static text-grid size for callers. The formatting in this class uses GetCols instead.
		return 2;
	}

	public static int getCols()
	{
		return 20;
	}

	/**
	 * Static, so at most one pending restore exists across all instances; a new forced display
	 * cancels the one already waiting.
	 */
	private static Timer theRestTimer = new Timer();
	/**
	 * Schedules InitializeDevice after 15, 30 or 45 seconds for showTimeout 0, 1 or 2. Any other
	 * value leaves the delay at 0, so the restore runs immediately. Cancelling the previous timer
	 * restarts the countdown: a line shown 10 s into a 15 s window gets a new full 15 s.
	 */
	private void GotoPreviousModeDelayed(int showTimeout)
	{
		int msece = 0;
		
		if (showTimeout == 0) msece = 15000;
		else if (showTimeout == 1) msece = 30000;
		else if (showTimeout == 2) msece = 45000;
		
		if (theRestTimer!=null)
		{
			theRestTimer.cancel();
			theRestTimer.purge();
			theRestTimer = null;
		}
		
		// A cancelled java.util.Timer cannot schedule again, so a new one is created each time.
		theRestTimer = new Timer();
		
		theRestTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// TimerTask runs on the timer's own thread; the restore is posted so that
				// InitializeDevice starts on the main thread, like the other restore paths.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						InitializeDevice(null);
					}
				});
			}
		}, msece);
	}

	/**
	 * Normal entry for a sale line: no forced mode, so the configured mode and the primary image
	 * are used and no restore is scheduled.
	 */
	public void ShowSaleLine(double ticketnum,Float unidades, String nombre, Float precio, Float total, String descuento, Float acumulado, DecimalFormat df, DecimalFormat dfmoneda)
	{
		ShowSaleLine(ticketnum,unidades, nombre, precio, total, descuento, acumulado,df,dfmoneda, null,0);
	}

	/**
	 * A non-null monitorMode means "show this mode temporarily". It switches to the alternate
	 * image and path, and after a successful send it schedules a restore after showTimeout. The
	 * recursive calls always force a text or image-and-text mode, never a full-screen one, so the
	 * recursion stops after one level.
	 */
	public void ShowSaleLine(double ticketnum, Float quantity, String description,Float unitprice, Float lineSum, String description3, Float total, DecimalFormat df, DecimalFormat dfmoneda, MonitorMode monitorMode,int showTimeout)
	{
		long imageid = mExtendedParams.SingleImageId;
		String filename = mExtendedParams.Imagepath;

		if (monitorMode != null)
		{
			imageid = mExtendedParams.AlternateSingleImageId;
			filename = mExtendedParams.AlternateImagePath;
		}

		switch (GetMonitorSize())
		{
			case seveninch:

				// With GetCols() = 50 the description is padded and cut to 42 characters. For
				// quantity 2 and format "0.000", "2.000 x " is 8 characters, which gives exactly
				// 50.
				String line1 = df.format(quantity) + " x " + pBasics.padRight(description, GetCols() - 8).substring(0, GetCols() - 8);
				// A longer quantity text, such as "12.500 x " (9 characters), makes 51 characters,
				// which is cut back to 50 here.
				if (line1.length()>GetCols()) line1 = line1.substring(0,GetCols());
				// The line amount, padded on the left to 8 characters by pBasics.padLeft.
				String line2 = pBasics.padLeft(dfmoneda.format(lineSum), 8);
				MonitorMode displayMode;

				if (monitorMode == null)
					displayMode = GetMonitorMode();
				else
					displayMode = monitorMode;

				// On the 7-inch screen only these three modes do anything; any other mode sends
				// nothing.
				switch (displayMode)
				{
					case bothimageandtext:
					{
						showImageAndText(line1, line2, imageid, filename, new ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
							{
								if (!sent)
								{
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
											
										}
									});
								}
								else 
								{
									// Only forced displays schedule the return to the configured
									// screen; normal ones stay until replaced.
									if (monitorMode!=null)
										GotoPreviousModeDelayed(showTimeout);
								}
							}
						});
						
						break;
					}
					case singleimagefullscreen:
					{
						// In image-only mode ShowTicket decides what a sale line does: 2 shows
						// text alone, 1 shows image and text, and 0 or any other value shows
						// nothing. The forced call uses ShowTimeout for the restore delay.
						switch (mExtendedParams.ShowTicket)
						{
						case 2: ShowSaleLine(ticketnum,quantity, description,unitprice, lineSum, description3, total,df,dfmoneda,MonitorMode.simpletextfullscreen, mExtendedParams.ShowTimeout); return;
						case 1: ShowSaleLine(ticketnum,quantity, description,unitprice, lineSum, description3, total,df,dfmoneda,MonitorMode.bothimageandtext, mExtendedParams.ShowTimeout); return;
						case 0: return;
						}
						
						break;
					}
					case simpletextfullscreen:
					{
						showTextFullView(line1, line2,new ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
							{
								if (!sent)
								{
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
											
										}
									});
								}
								else
								{
									if (monitorMode!=null)
										GotoPreviousModeDelayed(showTimeout);
								}
							}
						});
						
						break;
					}
				}

				break;
			case fourteeninch:
				// A different ticket number starts an empty ticket. For example, lines for ticket
				// 5 accumulate, and the first line of ticket 6 discards them.
				if (mCustomTicketView==null || mCurrentTicketNum!=ticketnum) mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
				mCurrentTicketNum = ticketnum;
				// The row is added only on the unforced call. The forced recursion from the
				// full-screen case below re-enters with a mode set, so the same line is not added
				// twice.
				if (monitorMode==null)
				{
					CustomTicketView.CustomTicketViewBody chb = new CustomTicketView.CustomTicketViewBody();
					chb.param1 = description;
					chb.param2 = df.format(quantity);
					chb.param3 = dfmoneda.format(unitprice);
					chb.param4 = dfmoneda.format(lineSum);
					mCustomTicketView.list.add(chb);//añadiendo.
					// The footer is rebuilt as three spacer rows followed by the running total
					// formatted with dfmoneda.
					mCustomTicketView.KVPList.clear();
					
					mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("",""));
					mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("",""));
					mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("",""));
					mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Total"),dfmoneda.format(total)));
				}

				switch (monitorMode==null?GetMonitorMode():monitorMode)
				{
				case bothimageandcustomtext:
				{
					showImageAndCustomText(imageid, filename, new ICurrentOperationCallback()
					{
						@Override
						public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
						{
							if (!sent)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									}
								});
							}
							else
							{
								if (monitorMode!=null)
									GotoPreviousModeDelayed(showTimeout);
							}
						}
					});

					break;
				}
				case bothvideoandcustomtext:
				{
					showVideoAndCustomText(imageid, filename, new ICurrentOperationCallback()
					{
						@Override
						public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
						{
							if (!sent)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									}
								});
							}
							else
							{
								if (monitorMode!=null)
									GotoPreviousModeDelayed(showTimeout);
							}
						}
					});
					
					break;
				}
				case bothslideandcustomtext:
				{
					showSlideAndCustomText(imageid,filename,new ICurrentOperationCallback()
					{
						@Override
						public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
						{
							if (!sent)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									}
								});
							}
							else
							{
								if (monitorMode!=null)
									GotoPreviousModeDelayed(showTimeout);
							}
						}
					});
					
					break;
				}
				// Full-screen media modes on the 14-inch screen follow the same ShowTicket rule as
				// the 7-inch screen: 2 forces customtextfullscreen and 1 forces
				// bothimageandcustomtext, using the alternate image.
				case singleimagefullscreen:
				case slidefullscreen:
				case videofullscreen:
					switch (mExtendedParams.ShowTicket)
					{
						case 2: ShowSaleLine(ticketnum, quantity, description,unitprice, lineSum, description3, total,df,dfmoneda,MonitorMode.customtextfullscreen, mExtendedParams.ShowTimeout); return;
						case 1: ShowSaleLine(ticketnum, quantity, description,unitprice, lineSum, description3, total,df,dfmoneda,MonitorMode.bothimageandcustomtext, mExtendedParams.ShowTimeout); return;
						case 0: return;
					}
					break;
				case customtextfullscreen:
				{
					showCustomTextFullView(new ICurrentOperationCallback()
					{
						@Override
						public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
						{
							if (!sent)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);

									}
								});
							}
							else
							{
								if (monitorMode!=null)
									GotoPreviousModeDelayed(showTimeout);
							}
						}
					});

					break;
				}
			}

			break;
		}
	}

	public void ShowSaleLine(Float total, DecimalFormat df2, DecimalFormat df3)
	{
		ShowSaleLine(total,df2,df3,null,0);
	}

	/**
	 * Updates only the footer total of the current 14-inch ticket and resends it; rows and ticket
	 * number are left as they are. On any other screen size the switch matches nothing, so nothing
	 * is sent.
	 */
	public void ShowSaleLine(Float total, DecimalFormat df2, DecimalFormat df3,MonitorMode monitorMode,int showTimeout)
	{
		long imageid = mExtendedParams.SingleImageId;
		String filename = mExtendedParams.Imagepath;

		if (monitorMode != null)
		{
			imageid = mExtendedParams.AlternateSingleImageId;
			filename = mExtendedParams.AlternateImagePath;
		}

		switch (GetMonitorSize())
		{
			case fourteeninch:

				// If no ticket exists yet, an empty one is created, so the display shows just the
				// header and the total.
				if (mCustomTicketView==null) mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
					
				mCustomTicketView.KVPList.clear();

				mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("",""));
				mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("",""));
				mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("",""));
				// The total is formatted with df3 and placed after three spacer rows, matching the
				// layout ShowSaleLine builds.
				mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Total"),df3.format(total)));

				switch (monitorMode==null?GetMonitorMode():monitorMode)
				{
				case bothimageandcustomtext:
				{
					showImageAndCustomText(imageid, filename, new ICurrentOperationCallback()
					{
						@Override
						public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
						{
							if (!sent)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									}
								});
							}
							else
							{
								if (monitorMode!=null)
									GotoPreviousModeDelayed(showTimeout);
							}
						}
					});

					break;
				}
				case bothvideoandcustomtext:
				{
					showVideoAndCustomText(imageid, filename, new ICurrentOperationCallback()
					{
						@Override
						public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
						{
							if (!sent)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									}
								});
							}
							else
							{
								if (monitorMode!=null)
									GotoPreviousModeDelayed(showTimeout);
							}
						}
					});
					
					break;
				}
				case bothslideandcustomtext:
				{
					showSlideAndCustomText(imageid,filename,new ICurrentOperationCallback()
					{
						@Override
						public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
						{
							if (!sent)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
									}
								});
							}
							else
							{
								if (monitorMode!=null)
									GotoPreviousModeDelayed(showTimeout);
							}
						}
					});
					
					break;
				}
				case singleimagefullscreen:
				case slidefullscreen:
				case videofullscreen:
					switch (mExtendedParams.ShowTicket)
					{
						// Same ShowTicket rule as the sale-line overloads, recursing with a forced
						// custom-text or image-and-custom-text mode.
						case 2: ShowSaleLine(total,df2,df3,MonitorMode.customtextfullscreen,mExtendedParams.ShowTimeout); return;
						case 1: ShowSaleLine(total,df2,df3,MonitorMode.bothimageandcustomtext,mExtendedParams.ShowTimeout); return;
						case 0: return;
					}
					
					break;
				case customtextfullscreen:
				{
					showCustomTextFullView(new ICurrentOperationCallback()
					{
						@Override
						public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
						{
							if (!sent)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);

									}
								});
							}
							else
							{
								if (monitorMode!=null)
									GotoPreviousModeDelayed(showTimeout);
							}
						}
					});

					break;
				}
			}

			break;
		}
	}

	
	/**
	 * Normal entry for a payment: configured mode, primary image, no restore scheduled.
	 */
	public void ShowPayment(double ticketnum,Float total, Float savedtotal, Float amount,DecimalFormat df)
	{
		ShowPayment(ticketnum,total,savedtotal,amount,df,null,0);
	}
	
	/**
	 * Shows the total and either the change or the amount still owed. The amount is passed in by
	 * the caller and is not computed here. The forced-mode handling, the alternate image and the
	 * restore timer work as in ShowSaleLine.
	 */
	private void ShowPayment(double ticketnum, Float total, Float savedtotal, Float amount,DecimalFormat df,MonitorMode monitorMode,int showTimeout)
	{
		long imageid = mExtendedParams.SingleImageId;
		String filename = mExtendedParams.Imagepath;

		if (monitorMode != null)
		{
			imageid = mExtendedParams.AlternateSingleImageId;
			filename = mExtendedParams.AlternateImagePath;
		}

		switch (GetMonitorSize())
		{
			case seveninch:
				// For example, a total of 12.5 with a two-decimal format gives "Total: 12.50",
				// which is cut to 50 characters if longer.
				String totallabelpaid = String.format("%s: %s",psCommon.getMasterLanguageString("Total"),df.format(total));
				if (totallabelpaid.length()>GetCols()) totallabelpaid = totallabelpaid.substring(0,GetCols());
				String cambiolabelpaid = pBasics.padLeft(psCommon.getMasterLanguageString("Cambio") + ":\n" + df.format(amount), 0);
				//Se respeta el tamaño máximo de columnas (GetCols)
				if (total - savedtotal > 0)
				{
					// A positive total minus delivered amount means the payment is short. For
					// total 20 and savedtotal 15, 20 - 15 = 5 > 0, so the label reads "Pendiente"
					// instead of "Cambio".
					cambiolabelpaid = pBasics.padLeft(psCommon.getMasterLanguageString("Pendiente") + ":\n" + df.format(amount), 0);
				}

				if (cambiolabelpaid.length()>GetCols()) cambiolabelpaid = cambiolabelpaid.substring(0,GetCols());

				MonitorMode displayMode;

				if (monitorMode == null)
					displayMode = GetMonitorMode();
				else
					displayMode = monitorMode;

				switch (displayMode)
				{
					case simpletextfullscreen:
					{
						// In text-only mode the total label goes in the title and the change or
						// pending label in the content.
						showTextFullView(totallabelpaid, cambiolabelpaid,new ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
							{
								if (!sent)
								{
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
											
										}
									});
								}
								else
								{
									if (monitorMode!=null)
										GotoPreviousModeDelayed(showTimeout);
								}
							}
						});
						
						break;
					}
					case bothimageandtext:
					{
						// Re-uploads the image file with the payment text on each call, as every
						// showImageAndText call does.
						showImageAndText(totallabelpaid, cambiolabelpaid, imageid, filename, new ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
							{
								if (!sent)
								{
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
											
										}
									});
								}
								else
								{
									if (monitorMode!=null)
										GotoPreviousModeDelayed(showTimeout);
								}
							}
						});
						
						break;
					}
					case singleimagefullscreen:
					{
						switch (mExtendedParams.ShowTicket)
						{
						// Image-only mode applies ShowTicket here too: 2 forces text, 1 forces
						// image and text, and 0 shows nothing.
						case 2: ShowPayment(ticketnum,total,savedtotal,amount,df,MonitorMode.simpletextfullscreen,mExtendedParams.ShowTimeout); return;
						case 1: ShowPayment(ticketnum,total,savedtotal,amount,df,MonitorMode.bothimageandtext,mExtendedParams.ShowTimeout); return;
						case 0: return;
						}
						
						break;
					}
				}
				break;

			case fourteeninch:

					// A different ticket number starts an empty ticket here as well, so a payment
					// for a new ticket shows an empty article list.
					if (mCustomTicketView==null || mCurrentTicketNum!=ticketnum) mCustomTicketView = new CustomTicketView(mExtendedParams.Title);
					mCurrentTicketNum=ticketnum;
					// Footer for a payment: one spacer, Total, delivered amount, and then either
					// Pendiente or Cambio with the amount, chosen by the same total - savedtotal >
					// 0 test as the 7-inch branch.
					mCustomTicketView.KVPList.clear();
					mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter("",""));
					
					mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Total"),df.format(total)));
					mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Entregado"),df.format(savedtotal)));
					if (total - savedtotal > 0)
						mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Pendiente"),df.format(amount)));
					else
						mCustomTicketView.KVPList.add(new CustomTicketView.CustomTicketViewFooter(psCommon.getMasterLanguageString("Cambio"),df.format(amount)));

					switch (monitorMode==null?GetMonitorMode():monitorMode)
					{
					case bothimageandcustomtext:
					{
						showImageAndCustomText(imageid, filename, new ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
							{
								if (!sent)
								{
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
										}
									});
								}
								else
								{
									if (monitorMode!=null)
										GotoPreviousModeDelayed(showTimeout);
								}
							}
						});

						break;
					}
					case bothvideoandcustomtext:
					{
						showVideoAndCustomText(imageid, filename, new ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
							{
								if (!sent)
								{
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
										}
									});
								}
								else
								{
									if (monitorMode!=null)
										GotoPreviousModeDelayed(showTimeout);
								}
							}
						});
						
						break;
					}
					case bothslideandcustomtext:
					{
						showSlideAndCustomText(imageid,filename,new ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
							{
								if (!sent)
								{
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);
										}
									});
								}
								else
								{
									if (monitorMode!=null)
										GotoPreviousModeDelayed(showTimeout);
								}
							}
						});
						
						break;
					}
					case singleimagefullscreen:
					case slidefullscreen:
					case videofullscreen:
						switch (mExtendedParams.ShowTicket)
						{
							// Full-screen media modes recurse with a forced custom-text mode, as
							// in ShowSaleLine.
							case 2: ShowPayment(ticketnum,total,savedtotal,amount,df,MonitorMode.customtextfullscreen,mExtendedParams.ShowTimeout); return;
							case 1: ShowPayment(ticketnum,total,savedtotal,amount,df,MonitorMode.bothimageandcustomtext,mExtendedParams.ShowTimeout); return;
							case 0: return;
						}
						
						break;
					case customtextfullscreen:
					{
						showCustomTextFullView(new ICurrentOperationCallback()
						{
							@Override
							public void onResult(boolean sent, long lastImageId, int errorid, String errorexplanation)
							{
								if (!sent)
								{
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informacion"), String.format(psCommon.getMasterLanguageString("SUNMIT1_VFD_INITIALIZATION_EROR"), String.valueOf(errorid), errorexplanation), pEnum.MensajeKind.Error);

										}
									});
								}
								else
								{
									if (monitorMode!=null)
										GotoPreviousModeDelayed(showTimeout);
								}
							}
						});

						break;
					}
				}

				break;
		}
	}

	/**
	 * Receives the diagnostic strings built around uploads and commands. Its body is empty, so
	 * they are not stored anywhere.
	 */
	private void SaveLogInformation(final String msg)
	{
	}
}
