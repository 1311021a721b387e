/*
 * Manages one FTDI serial port behind the host. Every operation is wrapped as a message and sent
 * through FTDIMessenger, which keeps one message in flight, queues the rest, and guards each with
 * a 3000 ms timeout. Each message's receiver calls onCurrentMessageCompleted, and that is what
 * releases the next message in the queue. isConnected is set only by the open and close
 * acknowledgements and by detach. All operations except open are refused while the port is closed.
 * Incoming frames reach the messenger through onReceive: acknowledgements complete the current
 * message, and data frames are either passed up as port data or treated as a no-device reply.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.TimeoutThread;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FTDIPort
{
	static final String TAG = "";
	PowaPOSEnums.PowaFTDIPort ftdiPort;
	/**
	 * Set true only in the open reply handler, and set false by the close reply handler or by
	 * onPortDetached.
	 */
	boolean isConnected = false;
	PowaDriverConn connection;
	FTDIMessenger messenger;

	public FTDIPort(PowaDriverConn connection, PowaPOSEnums.PowaFTDIPort ftdiPort)
	{
		this.connection = connection;
		this.ftdiPort = ftdiPort;
		messenger = new FTDIMessenger();
	}

	public boolean isConnected()
	{
		return isConnected;
	}

	public PowaPOSEnums.PowaFTDIPort getFtdiPort()
	{
		return ftdiPort;
	}

	/**
	 * Resets both sequence counters to 0 and reports the attach. It does not open the port, so
	 * isConnected remains unchanged.
	 */
	public void onPortAttached()
	{
		PowaLog.getInstance().log(TAG, ftdiPort.name() + " attached");

		PowaMsgHeader.setSequenceOutward(PowaMsgHeader.DeviceType.getValueOf(ftdiPort.getValue()), 0);
		PowaMsgHeader.setSequenceInward(PowaMsgHeader.DeviceType.getValueOf(ftdiPort.getValue()), 0);

		PowaPOSCallbackIntMgr.getInstance().onFTDIDeviceAttached(ftdiPort);
	}

	public void onPortDetached()
	{
		PowaLog.getInstance().log(TAG, ftdiPort.name() + " detached");
		isConnected = false;
	}

	void onReceive(byte[] data)
	{
		messenger.onReceive(data);
	}

	/**
	 * Not gated on isConnected, so calling it again while the port is open queues another open
	 * message.
	 */
	public void openFTDIPort()
	{
		PowaLog.getInstance().log(TAG, "opening " + ftdiPort.name());
		TSeriesUSBFTDIOpenPortMessage message = new TSeriesUSBFTDIOpenPortMessage(connection,
				new TSeriesUSBFTDIOpenPortMessage.Receiver()
		{
			// The port is marked open only after the device replies. Writes or configuration calls
			// made before that reply are refused.
			@Override
			public void onReceive(PowaMsg msg)
			{
				PowaPOSCallbackIntMgr.getInstance().onFTDIDeviceOpened(ftdiPort);
				isConnected = true;
				messenger.onCurrentMessageCompleted();
			}
		}, ftdiPort);

		messenger.addMessage(message);
	}

	public void closeFTDIPort()
	{
		// Closing a port that was never opened only logs a message, and nothing is queued.
		if (!isConnected)
		{
			PowaLog.getInstance().log(TAG, ftdiPort.name() + " is not opened");
			return;
		}

		PowaLog.getInstance().log(TAG, "closing " + ftdiPort.name());

		TSeriesUSBFTDIClosePortMessage message = new TSeriesUSBFTDIClosePortMessage(connection,
				new TSeriesUSBFTDIClosePortMessage.Receiver()
		{
			@Override
			public void onReceive(PowaMsg msg)
			{
				PowaLog.getInstance().log(TAG, "Device " + ftdiPort.name() + " has been closed");
				isConnected = false;
				messenger.onCurrentMessageCompleted();
			}
		}, ftdiPort);

		messenger.addMessage(message);
	}

	// WRITE
	public void writeFTDIPort(byte[] userData)
	{
		// Data is dropped, apart from a log line, while the port is closed. It is not queued for
		// later.
		if (!isConnected)
		{
			PowaLog.getInstance().log(TAG, ftdiPort.name() + " is not opened");
			return;
		}

		TSeriesUSBFTDIWriteDataMsg msg = new TSeriesUSBFTDIWriteDataMsg(connection,
				new TSeriesUSBFTDIWriteDataMsg.Receiver()
		{
			@Override
			public void onReceive(PowaMsg msg)
			{
				messenger.onCurrentMessageCompleted();
			}
		}, ftdiPort, userData);

		messenger.addMessage(msg);
	}

	/**
	 * The configuration is sent in the order baud, parity, stop bits, data bits. Note that the
	 * order read back differs.
	 */
	public void setFTDIPortConfiguration(PowaPOSEnums.PowaFTDIBaud ftdiBaud, PowaPOSEnums.PowaFTDIParity ftdiParity,
			PowaPOSEnums.PowaFTDIStopBits ftdiStopBits, PowaPOSEnums.PowaFTDIDataBits ftdiDatabits)
	{
		if (!isConnected)
		{
			PowaLog.getInstance().log(TAG, ftdiPort.name() + " is not opened");
			return;
		}

		TSeriesUSBFTDISetPortConfigurationMessage message = new TSeriesUSBFTDISetPortConfigurationMessage(connection,
				new TSeriesUSBFTDISetPortConfigurationMessage.Receiver()
		{
			@Override
			public void onReceive(PowaMsg msg)
			{
				messenger.onCurrentMessageCompleted();
			}
		}, ftdiPort, ftdiBaud, ftdiParity, ftdiStopBits, ftdiDatabits);

		messenger.addMessage(message);
	}

	public void getFTDIPortConfiguration()
	{
		if (!isConnected)
		{
			PowaLog.getInstance().log(TAG, ftdiPort.name() + " is not opened");
			return;
		}

		TSeriesUSBFTDIGetPortConfigurationMessage message = new TSeriesUSBFTDIGetPortConfigurationMessage(connection,
				new TSeriesUSBFTDIGetPortConfigurationMessage.Receiver()
		{
			@Override
			public void onMessageCompleted(PowaMsg msg, byte[] data)
			{
				// A reply shorter than four bytes completes the message without reporting a
				// configuration, so the queue still advances.
				if (data.length < 4)
				{
					messenger.onCurrentMessageCompleted();
					return;
				}

				// Byte order of the reply is baud, data bits, parity, stop bits, and the callback
				// receives them in that same order.
				PowaPOSEnums.PowaFTDIBaud ftdiBaud = PowaPOSEnums.PowaFTDIBaud.getFTDIBaudFromByte(data[0]);
				PowaPOSEnums.PowaFTDIDataBits ftdiDatabits = PowaPOSEnums.PowaFTDIDataBits.getFTDIDatabitsFromByte(data[1]);
				PowaPOSEnums.PowaFTDIParity ftdiParity = PowaPOSEnums.PowaFTDIParity.getParityFromByte(data[2]);
				PowaPOSEnums.PowaFTDIStopBits ftdiStopbits = PowaPOSEnums.PowaFTDIStopBits.getStopbitsFromByte(data[3]);

				PowaPOSCallbackIntMgr.getInstance()
						.onFTDIPortConfiguration(ftdiPort, ftdiBaud, ftdiDatabits, ftdiParity, ftdiStopbits);
				messenger.onCurrentMessageCompleted();
			}
		}, ftdiPort);

		messenger.addMessage(message);
	}

	public void setFTDIPortCLS(boolean txActive, boolean rtsActive, boolean breakOn, boolean dtrActive)
	{
		if (!isConnected)
		{
			PowaLog.getInstance().log(TAG, ftdiPort.name() + " is not opened");
			return;
		}

		TSeriesUSBFTDISetPortCLSMessage message = new TSeriesUSBFTDISetPortCLSMessage(connection,
				new TSeriesUSBFTDISetPortCLSMessage.Receiver()
		{
			@Override
			public void onReceive(PowaMsg msg)
			{
				messenger.onCurrentMessageCompleted();
			}
		}, ftdiPort, txActive, rtsActive, breakOn, dtrActive);

		messenger.addMessage(message);
	}

	public void getFTDIPortCLS()
	{
		if (!isConnected)
		{
			PowaLog.getInstance().log(TAG, ftdiPort.name() + " is not opened");
			return;
		}

		TSeriesUSBFTDIGetPortCLSMessage message = new TSeriesUSBFTDIGetPortCLSMessage(connection,
				new TSeriesUSBFTDIGetPortCLSMessage.Receiver()
		{
			@Override
			public void onMessageCompleted(PowaMsg msg, byte[] data)
			{
				if (data.length < 4)
				{
					messenger.onCurrentMessageCompleted();
					return;
				}

				// Each line is reported active only when its byte is exactly 0x01, so any other
				// value, such as 0x02, reads as inactive.
				boolean cts = data[0] == (byte) 0x01;
				boolean dsr = data[1] == (byte) 0x01;
				boolean ri = data[2] == (byte) 0x01;
				boolean rlsd = data[3] == (byte) 0x01;

				PowaPOSCallbackIntMgr.getInstance().onFTDIPortControlLineState(ftdiPort, cts, dsr, ri, rlsd);
				messenger.onCurrentMessageCompleted();
			}
		}, ftdiPort);

		messenger.addMessage(message);
	}

	/**
	 * Serialises traffic on this port: currentMessage is the one awaiting a reply and messages
	 * holds the rest in arrival order. The queue object is also the lock that guards hand-off
	 * between callers and reply or timeout threads.
	 */
	class FTDIMessenger
	{
		private TimeoutThread ftdiTimeoutThread;
		private ConcurrentLinkedQueue<PowaMsg> messages = new ConcurrentLinkedQueue<>();
		private PowaMsg currentMessage = null;

		public FTDIMessenger()
		{

		}

		void addMessage(PowaMsg msg)
		{
			synchronized (messages)
			{
				// The timeout is started before send so that a reply arriving during send finds a
				// timer to stop.
				if (messages.isEmpty() && currentMessage == null)
				{
					currentMessage = msg;
					startTimeout();
					msg.send();
				}
				else
				{
					// The message waits until the current one completes or times out.
					PowaLog.getInstance().log(TAG, "Message contention in " + ftdiPort.name() + " Queue. Waiting on T25 ack to proceed");
					messages.add(msg);
				}
			}
		}

		public void onReceive(byte[] data)
		{
			PowaMsgHeader header = new PowaMsgHeader(data);

			if (header.getMessageType().equals(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT))
			{
				// Any acknowledgement stops the timer, even when no message is current.
				stopTimeout();
				
				if (currentMessage != null)
				{
					currentMessage.onReceive(data);
				}
			}
			else if (header.getMessageType().equals(PowaMsgHeader.MessageType.DATA))
			{
				// Frames whose byte at index 5 equals 0x03 carry port data from index 6 onward
				// while the port is open. For example, a 10-byte frame gives a 4-byte payload.
				// While the port is closed such frames are dropped.
				if (data[5] == 0x03 && isConnected)
				{
					byte[] payload = Arrays.copyOfRange(data, 6, data.length);
					PowaPOSCallbackIntMgr.getInstance().onFTDIReceivedData(ftdiPort, payload);
				}
				else if (data.length == 6 && data[5] == (byte) 0x5A) // NO DEVICE
				{
					PowaLog.getInstance().log(TAG, ftdiPort.name() + " is not plugged.");
					stopTimeout();
					currentMessage.onReceive(data);
					currentMessage = null;
					nextMessage();
					return;
				}
			}
		}

		/**
		 * move to next message
		 */
		private void nextMessage()
		{
			synchronized (messages)
			{
				PowaLog.getInstance().logInternal(TAG, ftdiPort.name() + " next message");
				
				if (!messages.isEmpty())
				{
					currentMessage = messages.poll();
					startTimeout();
					currentMessage.send();
				}
				else
				{
					currentMessage = null;
					PowaLog.getInstance().logInternal(TAG, ftdiPort.name() + " Message queue has been empty");
				}
			}
		}

		public void onCurrentMessageCompleted()
		{
			nextMessage();
		}

		/**
		 * A fresh 3000 ms timer is created per message and replaces the previous reference. On
		 * expiry the current message's receiver is not called, and the queue simply moves on to
		 * the next message.
		 */
		void startTimeout()
		{
			ftdiTimeoutThread = new TimeoutThread(3000, "", new TimeoutThread.Action()
			{
				@Override
				public void onTimeout()
				{
					PowaLog.getInstance().logError(TAG, ftdiPort.name() + " message timeout");
					nextMessage();
				}

				@Override
				public void onKilled()
				{
					
				}
			});
			ftdiTimeoutThread.start();
		}

		/**
		 * Stops the timer created by the latest startTimeout call.
		 */
		void stopTimeout()
		{
			ftdiTimeoutThread.stop();
		}
	}
}
