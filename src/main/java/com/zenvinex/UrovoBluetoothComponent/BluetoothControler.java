package com.zenvinex.UrovoBluetoothComponent;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that manages one RFCOMM connection to a printer.
 */
public class BluetoothControler {
	private static BluetoothControler blueCon = null;
	private static Object lock = new Object();
	private OutputStream out;
	private Context mContext;
	private BluetoothPrintListener mListener;
	private boolean run;
	private static Object connecLock = new Object();
	private InputStream inputStream;
	private BluetoothSocket bluetoothSocket;
	private static Object writeLock = new Object();
	/** Runs the writes one after another, in the order write is called, on one thread that ends when idle. */
	private final ExecutorService writer = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	/**
	 * The standard Serial Port Profile UUID.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static BluetoothControler getInstance(Context context,
			BluetoothPrintListener listener) {

		if (blueCon == null) {
			synchronized (lock) {
				if (blueCon == null) {
					blueCon = new BluetoothControler(context, listener);
				}
			}
		}

		// Each call replaces the context and listener, even on an existing instance.
		blueCon.init(context, listener);

		return blueCon;
	}

	private void init(Context context, BluetoothPrintListener listener) {
		mContext = context;
		mListener = listener;
	}

	private void setListener(BluetoothPrintListener listener) {
		this.mListener = listener;
	}

	private BluetoothControler(Context context, BluetoothPrintListener listener) {

		init(context, listener);
	}

	public void connect(final BluetoothDevice device) {
		run = true;
		new Thread() {
			public void run() {
				// Serializes connect attempts, so two connect() calls cannot open sockets at the
				// same time.
				synchronized (connecLock) {
					int i = 0;
					while (run) {
	
						if (device != null) {
							// Also clears run, so the loop ends after this pass unless the
							// connection succeeds and breaks out.
							disConnect();
							try {
								BluetoothSocket tmp = device
										.createRfcommSocketToServiceRecord(MY_UUID);
								if (tmp != null) {
									bluetoothSocket = tmp;
									
									System.out.println("connectstart");
									bluetoothSocket.connect();
									
									System.out.println("connectend");
									inputStream = bluetoothSocket.getInputStream();
									out = bluetoothSocket.getOutputStream();
									if (mListener != null) {
										System.out.println("onConnected" );
										mListener.onConnected(
												device.getName(),
												device.getAddress());
									}
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								disConnect();
								// i starts at 0 and only grows, so this branch is never taken. A
								// failure reports onConnectFailed once.
								if (i < 0) {
									try {
										sleep(50);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									continue;
								} else {

									if (mListener != null) {
										System.out.println("onConnectFailed" );
										mListener.onConnectFailed();
									}

								}
							}
						}
						System.out.println("i:"+i);
						i++;
					}
				}
			}
		}.start();

	}

	public void write(final byte[] data, final int ucFontGrayscale) {

		int n = 0;
		// Grayscale 0 to 3 maps to n = 0, 4, 8, 12. Any other value gives 0.
		if (ucFontGrayscale == 0) {
			n = 0;
		} else if (ucFontGrayscale == 1) {
			n = 4;
		} else if (ucFontGrayscale == 2) {
			n = 8;
		} else if (ucFontGrayscale == 3) {
			n = 12;
		}

		// The same n is sent after both 1C 21 and 1B 21 before the data.
		final byte[] send = new byte[] { 0x1C, 0x21, (byte) n, 0x1B, 0x21,
				(byte) n };
		writer.execute(new Runnable() {
			public void run() {
				// Writes are serialized. If the thread runs when no connection is open, the data
				// is dropped silently; a failed write reports the connection as broken.
				synchronized (writeLock) {
					OutputStream stream = out;
					if (stream != null) {
						try {
							stream.write(send);
							stream.write(data);
							// The line terminator is encoded in GB2312, which is plain CR LF.
							stream.write("\r\n".getBytes("GB2312"));
							stream.flush();
						} catch (IOException e) {
	
							e.printStackTrace();
							if (mListener != null) {
								mListener.onConnectedBroken();
							}
						}
	
					}
				}
			}
		});
	}

	public void disConnect() {
		run = false;
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;

			} catch (IOException e) {
			
				e.printStackTrace();
			}
		}

		if (out != null) {
			try {
				out.close();
				out = null;

			} catch (IOException e) {
			
				e.printStackTrace();
			}
		}

		if (bluetoothSocket != null) {
			try {
				bluetoothSocket.close();
				bluetoothSocket = null;

			} catch (IOException e) {
		
				e.printStackTrace();
			}
		}
		System.out.println("disConnect");
	}

	public void destroy() {
		disConnect();
		// The next getInstance creates a fresh instance.
		blueCon = null;
	}

	public interface BluetoothPrintListener {
		public boolean onConnected(String name, String mac);

		public boolean onConnectedBroken();

		public boolean onConnectFailed();

		public boolean onStateChange(int i);
	}

}
