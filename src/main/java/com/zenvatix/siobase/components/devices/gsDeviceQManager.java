package com.zenvatix.siobase.components.devices;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.compliant.api.drawerDevice;
import com.zenvatix.compliant.api.notificationDevice;
import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothConnection;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class gsDeviceQManager {
	private static IQManagerCallback mQManagerCallback = null;

	private static String TAG = gsDeviceQManager.class.getName();

	private static int ID = 0;

	public static void logHeap() {
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double(1048576);

		Double heapSize = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double heapFree = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.i("tag", "debug. =================================");
		Log.i("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(heapSize) + "MB ("
				+ df.format(heapFree) + "MB free)");
		Log.i("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576))
				+ "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB ("
				+ df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
	}

	public static QueueItem addJob(byte[] mBufferToPrint, CustomPrinterEngine.PrinterDefinition mPrinterInfo,
			gsBaseDevice mDevice, QueueItemDocumentKind mDocumentKind, QueueItemCallback mQueueItemCallback) {
		// Create QueueItem and fill information
		QueueItem mNewItem = new QueueItem();
		mNewItem.mBufferToPrint = mBufferToPrint;
		mNewItem.mPrinterInfo = mPrinterInfo;
		mNewItem.mDevice = mDevice;
		mNewItem.mDocumentKind = mDocumentKind;
		mNewItem.setQueueItemCallback(mQueueItemCallback);

		mNewItem.mId = ID;
		ID++;

		synchronized (mQueueItems) {
			mQueueItems.add(mNewItem);
			Log.i("QMANAGER", "New print queue job .... and total in queue is " + mQueueItems.size());
			logHeap();
		}

		// Run the background thread that processes the queue
		if (executionThread == null)
			Initialize();
		else {
			if (!executionThread.isAlive())
				Initialize();
		}

		return mNewItem;
	}

	public static void Initialize() {
		if (executionThread == null || !executionThread.isAlive()) {
			executionThread = new Thread(new cQueuePrintManagerBackground());
			executionThread.setPriority(Thread.NORM_PRIORITY);
			executionThread.start();
			Log.v(TAG, "Queue initialized successfully");
		}
	}

	public static void Finalize() {
		if (executionThread != null)
			executionThread.interrupt();
	}

	public static enum QueueItemDocumentKind {
		Unknown, Ticket, Kitchen
	}

	private static enum QueueItemStateEnum {
		Pending, Processing, Finished
	}

	public static enum PrintChannelState {
		Busy, Free
	}

	private static class PrintChannelItem {
		public pEnum.DeviceConnectionKindEnum mDeviceConnectionKind;
		public String mDeviceConnectionPort;
		public PrintChannelState mDeviceConnectionState;
		public Date LastPrintTime = null;
		public Socket socket;
	}

	public static interface QueueItemCallback {
		void onRunError(QueueItem item, Exception e);

		void onReadyToSend(QueueItem item);

		boolean onGetManualSend(QueueItem itemToProcess);
	}

	public static interface QueueItemListener {
		void onRunError(QueueItem item, Exception e);

		void onFinished(QueueItem item);
	}

	public static class QueueItem {
		public int mId;
		public byte[] mBufferToPrint;
		public CustomPrinterEngine.PrinterDefinition mPrinterInfo;
		public QueueItemDocumentKind mDocumentKind = QueueItemDocumentKind.Unknown;
		public gsBaseDevice mDevice;
		public Date mItemFinishedTime = null;

		private QueueItemStateEnum mItemState_ = QueueItemStateEnum.Pending;

		private QueueItemListener mQueueItemListener;
		private QueueItemCallback mQueueItemCallback;

		public QueueItemStateEnum getItemState() {
			return mItemState_;
		}

		public void setItemState(QueueItemStateEnum value) {
			if (value == QueueItemStateEnum.Finished)
				mItemFinishedTime = new Date();

			mItemState_ = value;
		}

		public void setQueueItemListener(QueueItemListener value) {
			mQueueItemListener = value;
		}

		public void setQueueItemCallback(QueueItemCallback value) {
			mQueueItemCallback = value;
		}

	}

	public static interface IQManagerCallback {
		QueueItemCallback getNewIntance();
	}

	static ArrayList<QueueItem> mQueueItems = new ArrayList<>();
	private static Thread executionThread = null;

	public static class cQueuePrintManagerBackground implements Runnable {
		private class ItemHolder {
			QueueItem item;
		}

		private void ProcessItem(QueueItem item) {
			final ItemHolder holder = new ItemHolder();
			holder.item = item;

			Log.v(TAG, "ProcessItems -> NEW JOB RUNNING SO FAR");
			boolean mDoManualSend = false;

			switch (holder.item.mPrinterInfo.printerKind) {
			case Serial:
				if (holder.item.mDevice != null) {
					if (holder.item.mQueueItemCallback != null)
						mDoManualSend = holder.item.mQueueItemCallback.onGetManualSend(item);

					if (mDoManualSend) {
						Handler handler = new Handler(cComponentsCommon.context.getMainLooper());
						handler.post(new Runnable() {
							public void run() {
								holder.item.mDevice.setOnClosedEventListener(new gsBaseDevice.OnClosedEventListener() {

									@Override
									public void onClosed() {
										synchronized (mQueueItems) {
											Timer timer = new Timer();
											timer.schedule(new TimerTask() {

												@Override
												public void run() {
													SetPrintChannelState(holder.item, PrintChannelState.Free);
												}

											}, 2000);

										}
										synchronized (mQueueItems) {
											holder.item.setItemState(QueueItemStateEnum.Finished);
										}
									}

									@Override
									public boolean mustClose() {
										synchronized (mQueueItems) {
											holder.item.setItemState(QueueItemStateEnum.Finished);
										}
										return true;
									}
								});
								holder.item.mQueueItemCallback.onReadyToSend(holder.item);
							}
						});

					} else {
						holder.item.mDevice.setOnClosedEventListener(new gsBaseDevice.OnClosedEventListener() {

							@Override
							public void onClosed() {
								synchronized (mQueueItems) {
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {

										@Override
										public void run() {
											SetPrintChannelState(holder.item, PrintChannelState.Free);
										}

									}, 2000);

								}
								synchronized (mQueueItems) {
									holder.item.setItemState(QueueItemStateEnum.Finished);
								}
							}

							@Override
							public boolean mustClose() {
								synchronized (mQueueItems) {
									holder.item.setItemState(QueueItemStateEnum.Finished);
								}
								return true;
							}
						});

						Log.d("QANAGER", "Sending NEW JOB of " + holder.item.mBufferToPrint.length + " bytes.");
						holder.item.mDevice.SendText(holder.item.mBufferToPrint);
					}
				} else {
					synchronized (mQueueItems) {
						SetPrintChannelState(holder.item, PrintChannelState.Free);
						holder.item.setItemState(QueueItemStateEnum.Finished);
					}
				}
				break;

			case Casio:
			case Internal:

				if (holder.item.mDevice instanceof gsDevicePRT) {
					if (((gsDevicePRT) holder.item.mDevice).getProtocolBase() == pEnum.PrinterModelEnum.AEVI) {
						new printerDevice().print(pCompliant.InternalDeviceEnum.AEVI,
								gsDevicePRT.SizeInInches((gsDevicePRT) holder.item.mDevice),
								holder.item.mBufferToPrint);
					} else {
						new printerDevice().print(pCompliant.getDeviceIdentifier(),
								gsDevicePRT.SizeInInches((gsDevicePRT) holder.item.mDevice),
								holder.item.mBufferToPrint);
					}

				}

				if (holder.item.mDevice instanceof gsDeviceDRA) {
					new drawerDevice(pCompliant.getDeviceIdentifier()).openDrawer(cComponentsCommon.context);
				}

				synchronized (mQueueItems) {
					SetPrintChannelState(holder.item, PrintChannelState.Free);
				}
				synchronized (mQueueItems) {
					holder.item.setItemState(QueueItemStateEnum.Finished);
				}
				break;

			case Network:
				if (!holder.item.mPrinterInfo.isLpr) {
					Thread thread = new Thread(new NetworkPrintThread(holder.item));
					thread.start();
				} else {
					Thread thread = new Thread(new NetworkPrintLprThread(holder.item));
					thread.start();
				}
				break;
			case Bluetooth:

				Log.d("Print engine.", "Sending to bluetooth address " + holder.item.mPrinterInfo.printerAddress);
				if (holder.item.mDevice != null) {
					BluetoothPort.Setup(holder.item.mPrinterInfo.printerAddress, holder.item.mBufferToPrint,
							BluetoothPort.BlueMode.write, new BluetoothConnection.OnBluetoothReceiveInfo() {

								@Override
								public void ReceivedInfo(byte[] data, int count) {
								}

								@Override
								public byte[] MustClose() {
									synchronized (mQueueItems) {
										holder.item.setItemState(QueueItemStateEnum.Finished);

										// Continue with the next pending job on the same channel
										for (QueueItem item : mQueueItems) {
											if (item.getItemState() == QueueItemStateEnum.Pending
													&& GetPrintChannel(holder.item)
															.equals(GetPrintChannel(item))) {
												item.setItemState(QueueItemStateEnum.Processing);
												holder.item = item;
												return holder.item.mBufferToPrint;
											}
										}

									}

									return null;
								}

								@Override
								public void SocketClosed() {
									Log.i("QManager", "Bluetooth port now is free");
									synchronized (mQueueItems) {
										SetPrintChannelState(holder.item, PrintChannelState.Free);
									}
									synchronized (mQueueItems) {
										holder.item.setItemState(QueueItemStateEnum.Finished);
									}
								}

								@Override
								public void Failed() {
									synchronized (mQueueItems) {
										holder.item.setItemState(QueueItemStateEnum.Pending);
									}
									synchronized (mQueueItems) {
										SetPrintChannelState(holder.item, PrintChannelState.Free);
									}
								}

								@Override
								public void StreamsSet(InputStream inputStream, OutputStream outputStream) {
								}

							}, holder.item.mDevice.getIsBluetooth21AndUp(), null);
				}
				else
					BluetoothPort.Setup(holder.item.mPrinterInfo.printerAddress, holder.item.mBufferToPrint,
							BluetoothPort.BlueMode.write, new BluetoothConnection.OnBluetoothReceiveInfo() {

								@Override
								public void ReceivedInfo(byte[] data, int count) {
								}

								@Override
								public byte[] MustClose() {
									synchronized (mQueueItems) {
										holder.item.setItemState(QueueItemStateEnum.Finished);

										// Continue with the next pending job on the same channel
										for (QueueItem item : mQueueItems) {
											if (item.getItemState() == QueueItemStateEnum.Pending
													&& GetPrintChannel(holder.item)
															.equals(GetPrintChannel(item))) {
												item.setItemState(QueueItemStateEnum.Processing);
												holder.item = item;
												return holder.item.mBufferToPrint;
											}
										}

									}

									return null;
								}

								@Override
								public void SocketClosed() {
									Log.i("QManager", "Bluetooth port now is free");
									synchronized (mQueueItems) {
										SetPrintChannelState(holder.item, PrintChannelState.Free);
									}
									synchronized (mQueueItems) {
										holder.item.setItemState(QueueItemStateEnum.Finished);
									}
								}

								@Override
								public void Failed() {
									synchronized (mQueueItems) {
										holder.item.setItemState(QueueItemStateEnum.Pending);
									}
									synchronized (mQueueItems) {
										SetPrintChannelState(holder.item, PrintChannelState.Free);
									}
								}

								@Override
								public void StreamsSet(InputStream inputStream, OutputStream outputStream) {
								}

							}, true, null);
				
				break;
			case None:
				synchronized (mQueueItems) {
					SetPrintChannelState(holder.item, PrintChannelState.Free);
				}
				synchronized (mQueueItems) {
					holder.item.setItemState(QueueItemStateEnum.Finished);
				}
				break;
			}
		}

		@Override
		public void run() {
			Looper.prepare();
			while (!Thread.currentThread().isInterrupted()) {
				QueueItem itemToProcess = null;
				synchronized (mQueueItems) {
					if (mQueueItems.size() > 0) {

						for (QueueItem item : mQueueItems) {
							if (itemToProcess != null
									|| item.getItemState() != QueueItemStateEnum.Pending
									|| GetPrintChannelState(item) != PrintChannelState.Free
									|| (itemToProcess != null && item.mId >= itemToProcess.mId)
									) {
								continue;
							}
							itemToProcess = item;
							
						}
						
						
					}
				}

				if (itemToProcess != null) {
					SetPrintChannelState(itemToProcess, PrintChannelState.Busy);
					itemToProcess.setItemState(QueueItemStateEnum.Processing);
					ProcessItem(itemToProcess);
				} else {

					QueueItem item = null;

					boolean _finished = false;
					synchronized (mQueueItems) {
						_finished = true;
						while (_finished) {
							_finished = false;
							item = null;
							if (mQueueItems.size() > 0) {
								for (QueueItem _item : mQueueItems) {
									if (_item.getItemState() == QueueItemStateEnum.Finished) {
										if (_item.mItemFinishedTime == null)
											_item.mItemFinishedTime = new Date();
										else {
											if (new Date().getTime() - _item.mItemFinishedTime.getTime() >= 15 * 1000) {
												
												item = _item;
												_finished = true;

											}
										}
									}
								}
							}

							if (_finished) {
								item.mBufferToPrint = null;
								mQueueItems.remove(item);
								Log.i("QMANAGER",
										"Finished job deleted .... and total in queue is " + mQueueItems.size());
								System.gc();
							}
						}

					}

					for (PrintChannelItem _item : mPrintChannelItems) {
						if (_item.mDeviceConnectionKind == pEnum.DeviceConnectionKindEnum.Network
								&& _item.mDeviceConnectionState == PrintChannelState.Free) {
							if (_item.LastPrintTime == null)
								_item.LastPrintTime = new Date();
							else {
								if (new Date().getTime() - _item.LastPrintTime.getTime() >= NETWORK_SOCKET_AUTOCLOSE_TIMEOUT)
								{
									if (_item.socket != null) {
										try{
											_item.socket.getOutputStream().flush();
											_item.socket.getOutputStream().close();
										}catch(Exception e){}
										try{
											_item.socket.close();
										}catch(Exception e){}
										_item.socket = null;
										Log.i("QMANAGER", "Network Print SOCKET CLOSED");
									}
								}
							}
						} 
					}
				}
				try {
					Thread.currentThread();
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

		}
	}

	/**
	 * Timeout before closing a network printer connection when no further
	 * communications are initiated with the printer.
	 */
	private static int NETWORK_SOCKET_AUTOCLOSE_TIMEOUT = 6 * 1000;

	public static class NetworkPrintThread implements Runnable {
		private QueueItem ItemToProcess;

		public NetworkPrintThread(QueueItem item) {
			ItemToProcess = item;
		}

		@Override
		public void run() {
			Socket socket = null;
			boolean _ok = true;
			PrintChannelItem _currentChannel = GetPrintChannel(ItemToProcess);
			try {
				// Try to reuse old socket
				if (_currentChannel != null)
					if (_currentChannel.LastPrintTime != null) {
						if (new Date().getTime() - _currentChannel.LastPrintTime.getTime() < NETWORK_SOCKET_AUTOCLOSE_TIMEOUT) {
							_currentChannel.LastPrintTime = new Date();
							socket = _currentChannel.socket;
							Log.i("QMANAGER", "Network Print SOCKET REUSED");
						}
						else
						{
							if (_currentChannel.socket != null) {
								try{
									_currentChannel.socket.getOutputStream().flush();
									_currentChannel.socket.getOutputStream().close();
								}catch(Exception e){}
								try{
									_currentChannel.socket.close();
								}catch(Exception e){}
								_currentChannel.socket = null;
								Log.i("QMANAGER", "Network Print SOCKET REFRESHED");
							}
						}
					}


				if(socket==null) {
					InetSocketAddress serverAddress = new InetSocketAddress(
							InetAddress.getByName(ItemToProcess.mPrinterInfo.printerAddress),
							ItemToProcess.mPrinterInfo.port);
					socket = new Socket();
					socket.connect(serverAddress, 10000);
				}

				socket.setSoTimeout(10000);
				OutputStream os = socket.getOutputStream();
				os.write(ItemToProcess.mBufferToPrint);
				os.flush();
			} catch (Exception e) {
				_ok = false;
				if (socket != null)
					try {
						socket.close();
					} catch (Exception e2) {
					}
				if (_currentChannel != null) {
					_currentChannel.LastPrintTime = null;
					_currentChannel.socket = null;
				}
				
				e.printStackTrace();

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				if (psCommon.currentPragma.ISBETA) {

				}

			}

			if (_ok) {
				try {
					if (_currentChannel != null){
						_currentChannel.LastPrintTime = new Date();
						_currentChannel.socket = socket;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			synchronized (mQueueItems) {
				Log.d("QMANAGER", "Print channel freed");
				SetPrintChannelState(ItemToProcess, PrintChannelState.Free);
			}
			synchronized (mQueueItems) {
				Log.d("QMANAGER", "Element finished");
				if (_ok)
					ItemToProcess.setItemState(QueueItemStateEnum.Finished);
				else
					ItemToProcess.setItemState(QueueItemStateEnum.Pending);
			}

		}
	}

	public static class NetworkPrintLprThread implements Runnable {
		private QueueItem ItemToProcess;

		public NetworkPrintLprThread(QueueItem item) {
			ItemToProcess = item;
		}

		@Override
		public void run() {
			String ip = ItemToProcess.mPrinterInfo.printerAddress;
			String queue = ItemToProcess.mPrinterInfo.queueName;
			Socket socket = null;
			boolean _ok = true;
			try {
				InetAddress serverAddr = InetAddress.getByName(ItemToProcess.mPrinterInfo.printerAddress);
				socket = new Socket(serverAddr, ItemToProcess.mPrinterInfo.port);
				socket.setSoTimeout(30000);
				OutputStream os = socket.getOutputStream();
				InputStream is = socket.getInputStream();
				byte[] buffer;
				os.write(new StringBuilder().append("\u0002").append(queue).append('\n').toString().getBytes());
				os.flush();
				acknowledge(is, "lpr Failed to open printer");
				String controlFile = "H" + ip + "\n";
				controlFile += "PSIODROID\n";
				controlFile += "od" + "fA1" + ip + "\n";
				controlFile += "Ud" + "fA1" + ip + "\n";
				controlFile += "NGeneric Document\n";
				os.write(new StringBuilder().append("\u0002").append(controlFile.length()).append(" cf").append("A")
						.append("1").append(ip).append('\n').toString().getBytes());
				acknowledge(is, "lpr Failed to send control header");
				buffer = controlFile.getBytes();
				os.write(buffer);
				buffer[0] = 0;
				os.write(buffer, 0, 1);
				os.flush();
				acknowledge(is, "jLpr Failed to send control file");
				os.write(("\u0003" + ItemToProcess.mBufferToPrint.length + " d" + "fA1" + ip + "\n").getBytes());
				os.flush();
				acknowledge(is, "jLpr Failed to send print file command");
				os.write(ItemToProcess.mBufferToPrint, 0, ItemToProcess.mBufferToPrint.length);
				os.write(0);
				os.flush();
				acknowledge(is, "jLpr Failed to send print file");
			} catch (Exception e) {
				_ok = false;
				e.printStackTrace();
			} finally {
				try {
					if (socket != null)
						try {
							socket.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
				} finally {
					synchronized (mQueueItems) {
						SetPrintChannelState(ItemToProcess, PrintChannelState.Free);
					}
					synchronized (mQueueItems) {
						if (_ok)
							ItemToProcess.setItemState(QueueItemStateEnum.Finished);
						else
							ItemToProcess.setItemState(QueueItemStateEnum.Pending);
					}
				}
			}
		}

		// The printer reply is not read; only the step message is logged
		private void acknowledge(InputStream is, String errorMsg) {
			Log.e("", errorMsg);
		}
	}

	private static PrintChannelItem GetPrintChannel(pEnum.DeviceConnectionKindEnum mDeviceConnectionKind,
			String mDeviceConnectionPort) {
		synchronized (mPrintChannelItems) {
			PrintChannelItem result = null;

			for (PrintChannelItem _item : mPrintChannelItems) {
				if (_item.mDeviceConnectionKind == mDeviceConnectionKind
						&& pBasics.isEquals(_item.mDeviceConnectionPort, mDeviceConnectionPort)) {
					result = _item;
					break;
				}
			}

			if (result == null) {
				result = new PrintChannelItem();
				result.mDeviceConnectionKind = mDeviceConnectionKind;
				result.mDeviceConnectionPort = mDeviceConnectionPort;
				result.mDeviceConnectionState = PrintChannelState.Free;
				mPrintChannelItems.add(result);
			}

			return result;
		}
	}

	private static PrintChannelItem GetPrintChannel(QueueItem mItem) {
		PrintChannelItem itemR = null;

		if (mItem == null)
			return itemR;

		pEnum.DeviceConnectionKindEnum _deviceKind;

		switch (mItem.mPrinterInfo.printerKind) {
		case Bluetooth:
			_deviceKind = pEnum.DeviceConnectionKindEnum.Bluetooth;
			break;
		case Internal:
		case Casio:
			_deviceKind = pEnum.DeviceConnectionKindEnum.Internal;
			break;
		case None:
			_deviceKind = pEnum.DeviceConnectionKindEnum.Internal;
			break;
		case Network:
			_deviceKind = pEnum.DeviceConnectionKindEnum.Network;
			break;
		case Serial:
			_deviceKind = mItem.mDevice == null ? pEnum.DeviceConnectionKindEnum.Serial : mItem.mDevice
					.getConnectionKind();
			break;
		default:
			_deviceKind = pEnum.DeviceConnectionKindEnum.Internal;
			break;
		}

		// a network channel (and the socket it keeps) belongs to one address and port: two
		// printers on one host differ by port
		if (_deviceKind == pEnum.DeviceConnectionKindEnum.Network)
			return GetPrintChannel(_deviceKind, mItem.mPrinterInfo.printerAddress + ":" + mItem.mPrinterInfo.port);
		return GetPrintChannel(_deviceKind, mItem.mPrinterInfo.printerAddress);

	}

	private static PrintChannelState GetPrintChannelState(pEnum.DeviceConnectionKindEnum mDeviceConnectionKind,
			String mDeviceConnectionPort) {
		return GetPrintChannel(mDeviceConnectionKind, mDeviceConnectionPort).mDeviceConnectionState;
	}

	private static void SetPrintChannelState(pEnum.DeviceConnectionKindEnum mDeviceConnectionKind,
			String mDeviceConnectionPort, PrintChannelState mDeviceConnectionState) {
		GetPrintChannel(mDeviceConnectionKind, mDeviceConnectionPort).mDeviceConnectionState = mDeviceConnectionState;
	}

	private static PrintChannelState GetPrintChannelState(QueueItem mItem) {
		PrintChannelItem _item = GetPrintChannel(mItem);

		if (_item != null)
			return _item.mDeviceConnectionState;

		return PrintChannelState.Busy;
	}

	private static void SetPrintChannelState(QueueItem mItem, PrintChannelState mDeviceConnectionState) {
		PrintChannelItem _item = GetPrintChannel(mItem);

		if (_item != null)
			_item.mDeviceConnectionState = mDeviceConnectionState;

		if (mItem.mDocumentKind == QueueItemDocumentKind.Kitchen) {
			new notificationDevice().activateAndDeactivate(pCompliant.getDeviceIdentifier(), 4000L);
		}
	}

	private static ArrayList<PrintChannelItem> mPrintChannelItems = new ArrayList<>();

	public static void SetQManagerCallbackInstancer(IQManagerCallback callback) {
		mQManagerCallback = callback;
	}

	public static QueueItemCallback QManagerNewInstance() {
		if (mQManagerCallback != null) {
			return mQManagerCallback.getNewIntance();
		}
		return null;
	}
}
