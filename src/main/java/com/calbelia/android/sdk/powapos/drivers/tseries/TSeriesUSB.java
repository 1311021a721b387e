/*
 * Bridges the three USB COM ports to the host over one driver connection. Each port has its own
 * USBMessage queue, so writes to one port are sent one at a time while other ports proceed
 * independently. Incoming frames are routed by header device type. MCU frames go to a
 * configuration message if one is set, and every other frame goes to the matching port queue. That
 * queue uses acknowledgements and a single-byte marker frame to advance, and passes all other data
 * frames up to the callback manager.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSB;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.HashMap;
import java.util.LinkedList;

class TSeriesUSB implements PowaUSB
{
	private PowaDriverConn connection;
	private Context context;
	
	/**
	 * Keyed by each port's byte value, and that value doubles as the header device type, which
	 * lets onReceive look up a queue straight from a frame.
	 */
	private HashMap<Byte, USBMessage> messages = new HashMap<>();

	public TSeriesUSB(PowaDriverConn connection, Context context)
	{
		this.connection = connection;
		this.context = context;
		
		messages.put(PowaPOSEnums.PowaUSBCOMPort.USB_INTERNAL.getValue(), new USBMessage());
		messages.put(PowaPOSEnums.PowaUSBCOMPort.USBCOM_1.getValue(), new USBMessage());
		messages.put(PowaPOSEnums.PowaUSBCOMPort.USBCOM_2.getValue(), new USBMessage());
	}

	public void dispose()
	{
	}

	/**
	 * True only for the three port byte values registered in the constructor.
	 */
	public boolean isUSB(byte deviceType)
	{
		return messages.containsKey(deviceType);
	}

	/**
	 * Both sequence counters for the port are reset to 0 before the attach is reported, so
	 * numbering starts fresh on the new link.
	 */
	public void onUSBCOMPortAttached(PowaPOSEnums.PowaUSBCOMPort usbcomPort)
	{
		PowaMsgHeader.setSequenceOutward(PowaMsgHeader.DeviceType.getValueOf(usbcomPort.getValue()), 0);
		PowaMsgHeader.setSequenceInward(PowaMsgHeader.DeviceType.getValueOf(usbcomPort.getValue()), 0);

		PowaPOSCallbackIntMgr.getInstance().onUSBDeviceAttached(usbcomPort);
	}

	public void onUSBCOMPortDetached(PowaPOSEnums.PowaUSBCOMPort usbcomPort)
	{
		
	}
	
	private TSeriesMCURequestUsbConfMsg usbConfMsg;

	/**
	 * MCU frames are dropped while usbConfMsg is null.
	 */
	public void onReceive(byte[] data)
	{
		PowaMsgHeader header = new PowaMsgHeader(data);

		if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.MCU))
		{
			if (usbConfMsg != null)
			{
				usbConfMsg.onReceive(data);
			}
		}
		else
		{
			messages.get(header.getDeviceType().getValue()).onReceive(data);
		}
	}
	
	/**
	 * Per-port FIFO that keeps at most one write message in flight at a time, held in
	 * currentMessage, while the rest wait in the list.
	 */
	class USBMessage
	{
		/**
		 * Shared by every write on this port: when a write reports its reply, the port is marked
		 * idle and the next queued write is sent.
		 */
		TSeriesUSBCOMWriteDataMsg.Receiver receiver = new TSeriesUSBCOMWriteDataMsg.Receiver()
		{
			@Override
			public void onReceive(PowaMsg msg, byte[] data, Object o)
			{
				currentMessage = null;
				nextMessage();
			}
		};
		private LinkedList<TSeriesUSBCOMWriteDataMsg> messages = new LinkedList<>();
		private TSeriesUSBCOMWriteDataMsg currentMessage = null;
		
		public USBMessage()
		{
			
		}
		
		public void onReceive(byte[] data)
		{
			PowaMsgHeader header = new PowaMsgHeader(data);
			// Acknowledgements belong to the write in flight and are ignored when none is pending.
			if (header.getMessageType().equals(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT))
			{
				if (currentMessage != null)
				{
					currentMessage.onReceive(data);
				}
			}
			else if (header.getMessageType().equals(PowaMsgHeader.MessageType.DATA))
			{
				PowaPOSEnums.PowaUSBCOMPort usbcomPort = PowaPOSEnums.PowaUSBCOMPort.valueOf(header.getDeviceType().getValue());
				byte[] data2 = PowaMsg.getOnlyData(data);
				// A single-byte payload equal to this marker finishes the current write and
				// advances the queue. Any other payload, such as two bytes or one different byte,
				// is reported to the app as data received on the port.
				if (data2.length == 1 && data2[0] == (byte) 0x5A)
				{
					currentMessage.onReceive(data);
					currentMessage = null;
					nextMessage();
				}
				else
				{
					PowaPOSCallbackIntMgr.getInstance().onUSBReceivedData(usbcomPort, data2);
				}
			}
		}
		
		/**
		 * Sends at once only when nothing is queued and nothing is in flight. Otherwise the write
		 * is appended, which keeps writes in call order.
		 */
		private void addMessage(PowaPOSEnums.PowaUSBCOMPort usbcomPort, byte[] data)
		{
			TSeriesUSBCOMWriteDataMsg msg = new TSeriesUSBCOMWriteDataMsg(connection, receiver, usbcomPort, data);
			if (messages.isEmpty() && currentMessage == null)
			{
				currentMessage = msg;
				msg.send();
			}
			else
			{
				messages.addLast(msg);
			}
		}
		
		/**
		 * On an empty queue currentMessage stays as the callers left it, which is null in both
		 * call sites.
		 */
		private void nextMessage()
		{
			if (!messages.isEmpty())
			{
				currentMessage = messages.removeFirst();
				currentMessage.send();
			}
		}
	}

	/**
	 * Routes the write to the queue of the given port.
	 */
	@Override
	public void writeUSBData(PowaPOSEnums.PowaUSBCOMPort usbcomPort, byte[] data)
	{
		messages.get(usbcomPort.getValue()).addMessage(usbcomPort, data);
	}
}
