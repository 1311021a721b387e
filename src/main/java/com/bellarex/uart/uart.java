/*
 * Controls serial ports on /dev/ttymxc devices, using busybox stty for line settings and opening
 * the device files directly for data. Methods that take comNum index four fixed device paths,
 * while the overloads without it use the single path chosen at construction. openFD opens a port
 * and keeps the RandomAccessFile so closeFD can release it. It also hands the numeric descriptor
 * to the native jnicts library, which answers CTS queries. For display, a UartReader thread per
 * port reads text lines and posts them through a Handler to a TextView, and readb pauses that
 * reader while it reads raw bytes.
 */
package com.bellarex.uart;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class uart {
    /**
     * Device path used by every overload without comNum; the no-argument constructor sets it to
     * /dev/ttymxc0.
     */
    private String m_device_path;
    /**
     * Port index last passed to openFD(int), which readb uses to pick the reader to pause and
     * restart; it stays -1 until that call, so readb must follow an openFD(int).
     */
    private int current_uart_numer;

    static {
        try {
            Log.w("jdoe", "load jnicts");
            System.loadLibrary("jnicts");
        } catch (UnsatisfiedLinkError e) {
            Log.e("jdoe", "ERROR:" + e.toString());
        }
    }

    public uart() {
        current_uart_numer = -1;
        // All per-port arrays hold four slots, so comNum must be 0 to 3, and each slot pairs with
        // the same index in uart_device_path.
        stream = new RandomAccessFile[4];
        uart_reader = new UartReader[4];
        mDisplayView = new TextView[4];
        uart_device_path = new String[4];

        uart_device_path[0] = "/dev/ttymxc0";
        uart_device_path[1] = "/dev/ttymxc1";
        uart_device_path[2] = "/dev/ttymxc2";
        // Index 3 is /dev/ttymxc4, so for that slot comNum and the device number differ.
        uart_device_path[3] = "/dev/ttymxc4";
        m_device_path       = "/dev/ttymxc0";
    }

    /**
     * Allocates only uart_device_path and leaves stream, uart_reader and mDisplayView null. With
     * an object built here, comNum methods that touch those arrays, such as openFD(int), readb and
     * showInputOnView, throw NullPointerException. The overloads without comNum work on
     * m_device_path instead.
     */
    public uart(String path) {

        m_device_path = path;
        current_uart_numer = -1;
        uart_device_path = new String[4];

        uart_device_path[0] = "/dev/ttymxc0";
        uart_device_path[1] = "/dev/ttymxc1";
        uart_device_path[2] = "/dev/ttymxc2";
        uart_device_path[3] = "/dev/ttymxc4";
    }


    private RandomAccessFile[] stream;
    /**
     * Reads the int descriptor by reflection on the non-public getInt$ method of Android's
     * FileDescriptor. Any reflection failure is rethrown as an unchecked RuntimeException.
     */
    public static int asInt(FileDescriptor fdObj) {
        try {
            Method m = FileDescriptor.class.getDeclaredMethod("getInt$");
            return (Integer) m.invoke(fdObj);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void config (int comNum, int baudRate, int dataBits, int stopBits) {
        Log.w("ZZZ", "set baud=" + baudRate + ", data bits=" + dataBits + ", stop bits=" + stopBits);
        // The third element is overwritten with the full command before exec, so sh -c parses one
        // whole command line.
        String[] exec_arg = {"/system/bin/sh", "-c", "?"};

        try {
            // Example: comNum 1, 9600 baud, 8 data bits and 1 stop bit build busybox stty -F
            // /dev/ttymxc1 9600 cs8 -cstopb -echo. A stopBits below 1 adds neither stop-bit flag,
            // leaving the port's current setting.
            String exec_cmd = "busybox stty -F " + uart_device_path[comNum] + " " + baudRate + " cs" + dataBits;
            if (stopBits >= 2) {
                exec_cmd += " cstopb";
            } else if (stopBits == 1) {
                exec_cmd += " -cstopb";
            }
            exec_cmd += " -echo";
            Log.w("ZZZ", exec_cmd);
            exec_arg[2] = exec_cmd;
            // waitFor blocks until stty exits, so the settings are applied before this method
            // returns; the exit status is not checked.
            Runtime.getRuntime().exec(exec_arg).waitFor();
        } catch (InterruptedException e) {
            Log.w("ZZZ", "InterruptedException:" + e.getMessage());
        } catch (IOException e) {
            Log.w("ZZZ", "IOException:" + e.getMessage());
        }
    }

    /**
     * Native methods from jnicts; setNewFd receives the descriptor number after each successful
     * open in this class.
     */
    public native void setNewFd(int fd);
    public native int getCTSstatus();

    /**
     * Writes the escape bytes through printf in the shell, redirected into the port, so the shell
     * process needs write access to the device.
     */
    public void initPrinter(int comNum) {
        String[] exec_arg = {"/system/bin/sh", "-c", "?"};

        try {
            // The Java literal doubles each backslash, so printf receives the octal escapes
            // \033\100 and expands them into two bytes, which the shell redirect writes into the
            // port.
            String exec_cmd = "busybox printf '\\033\\100' > " + uart_device_path[comNum];
            Log.w("jdoe", exec_cmd);

            exec_arg[2] = exec_cmd;
            Runtime.getRuntime().exec(exec_arg).waitFor();
        } catch (InterruptedException e) {
            Log.w("jdoe", "InterruptedException:" + e.getMessage());
        } catch (IOException e) {
            Log.w("jdoe", "IOException:" + e.getMessage());
        }
    }

    public void initPrinter() {
        String[] exec_arg = {"/system/bin/sh", "-c", "?"};

        try {
            // Same as initPrinter(int) but targets m_device_path.
            String exec_cmd = "busybox printf '\\033\\100' > " + m_device_path;
            Log.w("jdoe", exec_cmd);

            exec_arg[2] = exec_cmd;
            Runtime.getRuntime().exec(exec_arg).waitFor();
        } catch (InterruptedException e) {
            Log.w("jdoe", "InterruptedException:" + e.getMessage());
        } catch (IOException e) {
            Log.w("jdoe", "IOException:" + e.getMessage());
        }
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this uart. Messages from reader threads run on that thread, which lets setText
     * touch the view when it is the UI thread. msg.what carries the port index and msg.obj carries
     * the line text.
     */
    Handler xxhandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strVal = (String) msg.obj;
            int view_index = msg.what;
            mDisplayView[view_index].setText(strVal);
        }
    };
    /**
     * Shows one port's incoming text lines on its TextView. The outer loop reopens the device
     * whenever the inner loop ends, so reading resumes on a fresh stream. An IOException,
     * including one caused by readb closing cur_is, ends the thread.
     */
    class UartReader extends Thread {
        File device_file;
        int  view_index;
        /**
         * Volatile because readb reads and closes this stream from another thread, to unblock a
         * readLine that an interrupt alone would not wake.
         */
        volatile FileInputStream cur_is;
        UartReader(int index, File dev) {
            device_file = dev;
            view_index = index;
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    FileInputStream is_ = new FileInputStream(device_file);
                    cur_is = is_;
                    InputStreamReader isr = new InputStreamReader(is_);
                    BufferedReader   in  = new BufferedReader(isr);
                    try {
                    String strIn;
                    Log.w("ZZZ", "COM" + (view_index + 1) + " wait for input ...");
                    while (!isInterrupted()) {
                        strIn = in.readLine();
                        // End of stream ends the inner loop; a blank line does the same, so a port
                        // sending just a newline causes a close and reopen instead of an empty
                        // update.
                        if(strIn == null)
                            break;
                        Log.w("ZZZ", "COM" + (view_index + 1) + " input length=" + strIn.length());
                        if (strIn.length() == 0)
                            break;
                        Log.w("ZZZ", "COM" + (view_index + 1) + " input (length=" + strIn.length() + ")> " + strIn);
                        // Each line becomes one message for the handler, with the port index in
                        // what so the text lands on that port's view.
                        Message aMsg = new Message();
                        aMsg.what = view_index;
                        aMsg.obj = strIn;
                        xxhandler.sendMessage(aMsg);
                    }
                    } finally {
                    // Runs on every exit from the inner loop, so each reopen starts after the
                    // previous descriptor is released.
                    in.close();
                    isr.close();
                    is_.close();
                    }
                }
            } catch (IOException e) {
                Log.w("ZZZ", "IOException:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Indexed by comNum; a null view marks a port whose reader readb does not restart.
     */
    private TextView[]    mDisplayView;
    private UartReader[] uart_reader;

    public void showInputOnView(int comNum, TextView view) {
        Log.w("ZZZ", "uart::showInputOnView, view=" + view);
        // Stored before the thread starts, so the first posted line already finds its view.
        mDisplayView[comNum] = view;
        File inFile = new File(uart_device_path[comNum]);
        try {
            uart_reader[comNum] = new UartReader(comNum, inFile);
            uart_reader[comNum].start();
        } catch (Exception ex) {
            Log.w("ZZZ", "Exception: " + ex.getMessage());
        }
    }

    private String[] uart_device_path;

    public void write (int comNum, String str) {
        // Opens and closes the device on every call, apart from any descriptor from openFD; the
        // string is encoded with the platform default charset.
        File outFile = new File(uart_device_path[comNum]);
        try {
            FileOutputStream os_ = new FileOutputStream(outFile);
            try {
            byte[] byte_arr = str.getBytes();
            os_.write(byte_arr, 0, byte_arr.length);
            Log.w("ZZZ", "COM" + (comNum + 1) + " output (length="+str.length()+")> " + str);
            } finally {
            os_.close();
            }
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException: " + ex.getMessage());
        }
    }

    /*
     * flow control -- 0: none, 1: software, 2: hardware
     * parity       -- 0: none, 1: odd,      2: even
     */
    public void config (int comNum, int baudRate, int dataBits, int stopBits, int flowCtrl, int parity) {
        Log.w("ZZZ", "set baud=" + baudRate + ", data bits=" + dataBits + ", stop bits=" + stopBits);
        Log.w("ZZZ", "set flow control=" + flowCtrl + ", parity =" + parity);
        String[] exec_arg = {"/system/bin/sh", "-c", "?"};
        // Indexed by flowCtrl and parity, 0 to 2 each. For example, flowCtrl 2 and parity 1 append
        // crtscts, then parenb parodd. A value outside that range throws
        // ArrayIndexOutOfBoundsException, which is not caught.
        String[] fc_str = {" -ixon -crtscts", " ixon", " crtscts"};
        String[] pa_str = {" -parenb", " parenb parodd", " parenb -parodd"};

        try {
            String exec_cmd = "busybox stty -F " + uart_device_path[comNum] + " " + baudRate + " cs" + dataBits;
            if (stopBits >= 2) {
                exec_cmd += " cstopb";
            } else if (stopBits == 1) {
                exec_cmd += " -cstopb";
            }
            exec_cmd += fc_str[flowCtrl];
            exec_cmd += pa_str[parity];
            exec_cmd += " -echo";
            Log.w("ZZZ", exec_cmd);
            exec_arg[2] = exec_cmd;
            Runtime.getRuntime().exec(exec_arg).waitFor();
        } catch (InterruptedException e) {
            Log.w("ZZZ", "InterruptedException:" + e.getMessage());
        } catch (IOException e) {
            Log.w("ZZZ", "IOException:" + e.getMessage());
        }
    }

    // set or clear 'raw' mode
    public void setBinaryMode (int comNum, boolean raw_) {
        String[] exec_arg = {"/system/bin/sh", "-c", "?"};

        try {
            String exec_cmd = "busybox stty -F " + uart_device_path[comNum];
            // true appends raw, turning off the terminal's line processing so bytes pass through
            // unchanged; false appends -raw, returning to line-based input.
            exec_cmd = ( raw_ == true )? (exec_cmd + " raw") : (exec_cmd + " -raw");
            Log.w("ZZZ", exec_cmd);
            exec_arg[2] = exec_cmd;

            Runtime.getRuntime().exec(exec_arg).waitFor();
        } catch (InterruptedException e) {
            Log.w("ZZZ", "InterruptedException:" + e.getMessage());
        } catch (IOException e) {
            Log.w("ZZZ", "IOException:" + e.getMessage());
        }
    }

    public FileDescriptor openFD (int comNum) {
        FileDescriptor fd_;
        File device_file = new File(uart_device_path[comNum]);

        // Set before the open is tried, so even a failed open points readb at this port.
        current_uart_numer = comNum;
        try {
            // rwd makes each write to the file content synchronous. The RandomAccessFile is kept
            // in stream so closeFD can close it, replacing whatever this slot held before.
            stream[comNum] = new RandomAccessFile(device_file, "rwd");
            fd_ = stream[comNum].getFD();
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException: " + ex.getMessage());
            fd_ = null;
        }

        // Only a valid descriptor reaches the native layer; on failure the caller gets null and
        // open reports false.
        if (fd_!=null)
            setNewFd(asInt(fd_));

        return fd_;
    }

    public FileDescriptor openFD( ) {
        FileDescriptor fd_;
        File device_file = new File(m_device_path);

        try {
            // Stored in mStream for closeFD(); unlike openFD(int), it leaves current_uart_numer
            // unchanged.
            mStream = new RandomAccessFile(device_file, "rwd");
            fd_ = mStream.getFD();
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException: " + ex.getMessage());
            fd_ = null;
        }

        if (fd_ != null)
            setNewFd(asInt(fd_));

        return fd_;
    }

    public void closeFD (int comNum) {
        try {
            // The null check makes a second close a no-op; after closing, the descriptor returned
            // by openFD no longer refers to the port.
            if (stream[comNum]!=null) {
                stream[comNum].close();
                stream[comNum] = null;
            }
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException: " + ex.getMessage());
        }
    }

    private RandomAccessFile mStream;
    public void closeFD( ) {
        try {
            if (mStream!=null) {
                mStream.close();
                mStream = null;
            }
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException: " + ex.getMessage());
        }
    }

    public void writeb (FileDescriptor fd_, byte[] data) {
        try {
            // Wraps the caller's descriptor, writes all of data in one call, then closes the
            // wrapper.
            FileOutputStream os_ = new FileOutputStream(fd_);
            os_.write(data, 0, data.length);
            os_.close();
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException: " + ex.getMessage());
        }
    }

    /**
     * Uses the port last opened with openFD(int). The background reader is interrupted first so it
     * does not consume the reply, and a fresh reader is started afterwards for a port shown on a
     * view. data must hold at
     * least three bytes because the completion log reads data[0..2].
     */
    public void readb (FileDescriptor fd_, byte[] data) {
        int tmp, count;
        try {
            Log.w("ZZZ", "current_uart_numer:"+current_uart_numer);
            // Interrupting flags the reader to stop, and closing its current stream makes its
            // blocked readLine fail, so the reader does not take the bytes meant for this read.
            if (uart_reader[current_uart_numer] != null) {
                uart_reader[current_uart_numer].interrupt();
                FileInputStream reader_is = uart_reader[current_uart_numer].cur_is;
                if (reader_is != null)
                    reader_is.close();
            }

            FileInputStream is_ = new FileInputStream(fd_);

            // Loops until data is full or the stream ends, since one read may return fewer bytes.
            // For a 3-byte buffer, a first read of 2 leaves count at 2, and the next read asks for
            // 1. With no timeout, a silent port blocks here.
            for (count = 0; count < data.length; ) {
                tmp = is_.read(data, count, (data.length - count));
                if (tmp < 0)
                    break;
                // data[count] is the first byte of the chunk just read, because count advances
                // only afterwards.
                Log.w("ZZZ", "data[" + count + "] = 0x" + Integer.toHexString(data[count]));
                count += tmp;
                Log.w("ZZZ", "tmp=" + tmp);
                Log.w("ZZZ", "count=" + count + ", data.length=" + data.length);

            }
            is_.close();
            Log.w("ZZZ", "read complete:0x"
                    +Integer.toHexString(data[0])+",0x"
                    +Integer.toHexString(data[1])+",0x"
                    +Integer.toHexString(data[2]));
            Log.w("ZZZ",".............");
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException: " + ex.getMessage());
        } finally {
            // Runs whether or not the read succeeded, so a port with a view gets a new reader,
            // while a port without one stays without a reader.
            File inFile = new File(uart_device_path[current_uart_numer]);
            if (mDisplayView[current_uart_numer] != null) {
                uart_reader[current_uart_numer] = new UartReader(current_uart_numer, inFile);
                uart_reader[current_uart_numer].start();
            }
        }
    }

    public boolean open (int comNum) {
        // The result is true exactly when openFD got a descriptor; the descriptor itself stays
        // reachable only through stream, for close.
        FileDescriptor fd_ = openFD(comNum);
        if (fd_ == null)
            return false;
        else
            return true;
    }

    public void close (int comNum) {
        closeFD(comNum);
    }
    public boolean open() {
        FileDescriptor fd_ = openFD();
        if (fd_ == null)
            return false;
        else
            return true;
    }

    public void close() {
        closeFD();
    }

    public InputStream getInputStream(int comNum) {
        // Each call opens the port again through openFD and replaces stream[comNum], so input and
        // output streams from the two getters use separate descriptors.
        FileDescriptor fd_ = openFD(comNum);  // maybe return null, be careful
        FileInputStream is_ = (fd_ == null) ? null : new FileInputStream(fd_);
        return is_;
    }

    public OutputStream getOutputStream(int comNum) {
        FileDescriptor fd_ = openFD(comNum);  // maybe return null, be careful
        FileOutputStream os_ = (fd_ == null) ? null : new FileOutputStream(fd_);
        return os_;
    }

    /*
     * flow control -- 0: none, 1: software, 2: hardware
     * parity       -- 0: none, 1: odd,      2: even
     */
    public void config (int baudRate, int dataBits, int stopBits, int flowCtrl, int parity) {
        Log.w("ZZZ", "set baud=" + baudRate + ", data bits=" + dataBits + ", stop bits=" + stopBits);
        Log.w("ZZZ", "set flow control=" + flowCtrl + ", parity =" + parity);
        String[] exec_arg = {"/system/bin/sh", "-c", "?"};
        String[] fc_str = {" -ixon -crtscts", " ixon", " crtscts"};
        String[] pa_str = {" -parenb", " parenb parodd", " parenb -parodd"};
        try {
            String exec_cmd = "busybox stty -F " + m_device_path + " " + baudRate + " cs" + dataBits;
            if (stopBits >= 2) {
                exec_cmd += " cstopb";
            } else if (stopBits == 1) {
                exec_cmd += " -cstopb";
            }
            // Same flag tables and ranges as config with comNum, applied to m_device_path.
            exec_cmd += fc_str[flowCtrl];
            exec_cmd += pa_str[parity];
            exec_cmd += " -echo";
            Log.w("ZZZ", exec_cmd);
            exec_arg[2] = exec_cmd;
            Runtime.getRuntime().exec(exec_arg).waitFor();
        } catch (InterruptedException e) {
            Log.w("ZZZ", "InterruptedException:" + e.getMessage());
        } catch (IOException e) {
            Log.w("ZZZ", "IOException:" + e.getMessage());
        }
    }

    // set or clear 'raw' mode
    public void setBinaryMode (boolean raw_) {
        String[] exec_arg = {"/system/bin/sh", "-c", "?"};
        try {
            String exec_cmd = "busybox stty -F " + m_device_path;
            exec_cmd = ( raw_ == true )? (exec_cmd + " raw") : (exec_cmd + " -raw");
            Log.w("ZZZ", exec_cmd);
            exec_arg[2] = exec_cmd;
            Runtime.getRuntime().exec(exec_arg).waitFor();
        } catch (InterruptedException e) {
            Log.w("ZZZ", "InterruptedException:" + e.getMessage());
        } catch (IOException e) {
            Log.w("ZZZ", "IOException:" + e.getMessage());
        }
    }

    public InputStream getInputStream() {
        FileDescriptor fd_ ;
        FileInputStream is_ ;
        File device_file = new File(m_device_path);

        try {
            // raf is held only in this local and not in mStream, so close() does not reach it; the
            // returned stream wraps its descriptor.
            RandomAccessFile raf = new RandomAccessFile(device_file, "rwd");
            fd_ = raf.getFD();
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException: " + ex.getMessage());
            fd_ = null;
        }

        is_ = (fd_ == null) ? null : new FileInputStream(fd_);
        if (fd_!=null)
            setNewFd(asInt(fd_));
        return is_;
    }

    public OutputStream getOutputStream() {
        FileDescriptor fd_ ;
        FileOutputStream is_ ;
        File device_file = new File(m_device_path);

        try {
            // Same as getInputStream() but wraps the new descriptor for writing; this
            // RandomAccessFile is also kept only locally.
            RandomAccessFile raf = new RandomAccessFile(device_file, "rwd");
            fd_ = raf.getFD();
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException: " + ex.getMessage());
            fd_ = null;
        }

        is_ = (fd_ == null) ? null : new FileOutputStream(fd_);

        if (fd_!=null)
            setNewFd(asInt(fd_));
        return is_;
    }

    public int getCTSStatus(int comNum) {
        int status = getCTSstatus();
        return status;
    }

    public int getCTSStatus() {
        // Returns 1 without calling native code when m_device_path is null or empty, which only
        // uart(String) can cause, since the no-argument constructor sets /dev/ttymxc0.
        if( (m_device_path!=null) && m_device_path.length()!=0){
            int status = getCTSstatus();
            return status;
        }
        return 1;
    }
}
