/*
 * Queues text, numeric commands and bitmaps for a customer display driven through the
 * IWoyouService binder, and sends them once the service is connected. open starts and binds the
 * service and queues command 1; until onServiceConnected sets woyouService and opened, every send
 * only adds to the items list. processQueue then sends each queued item in order and empties the
 * list, and while the connection holds each later send flushes at once. The items list is the
 * shared state, locked on itself by every writer and by processQueue.
 */
package com.zenvatix.compliant.citaq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.util.ArrayList;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class vfdDeviceMini {

    /**
     * Queue entry whose item is one of the three nested holders; processQueue dispatches on the
     * holder's type, and an item of any other type is dropped unsent when the list is cleared.
     */
    static class VdfQueueItem{
        static class VfdItemString {
            String string;
        }
        static class VfdItemCommand {
            int command;
        }
        static class VfdItemBitmap {
            Bitmap image;
        }

        Object item;
    }

    private IWoyouService woyouService;

    /**
     * True only between onServiceConnected and onServiceDisconnected; senders check it to decide
     * whether to flush at once.
     */
    private boolean opened = false;

    ArrayList<VdfQueueItem> items = new ArrayList<>();

    public boolean isOpened() {

        return opened;
    }

    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes processQueue keep items queued until a new connection
            // arrives.
            woyouService = null;
            opened = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
            // succesfully binded!
            opened = true;
            // process queue if needed
            processQueue();
        }
    };

    /**
     * Returns true as soon as the bind is requested; the command queued by sendInit waits until
     * the service connects.
     */
    public boolean open() {

        Init();
        sendInit();

        return true;
    }

    private void Init(){
        Intent intent = new Intent();
                intent.setPackage("");
                intent.setAction("");
        psCommon.context.startService(intent);
        psCommon.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }


    public boolean close() {
        boolean closed = true;

        return closed;
    }

    /**
     * The bytes become a String with the platform default charset and go out as one LCD string.
     */
    public boolean sendCommand(byte[] pbCommand) {

        synchronized (items) {
            VdfQueueItem.VfdItemString item = new VdfQueueItem.VfdItemString();
            item.string = new String(pbCommand);
            VdfQueueItem queueItem = new VdfQueueItem();
            queueItem.item = item;
            items.add(queueItem);
        }

        if (isOpened()) processQueue();


        return true;
    }
    public boolean sendCommand(byte[] pbCommand, byte[] pbStatus) {

        synchronized (items) {
            VdfQueueItem.VfdItemString item = new VdfQueueItem.VfdItemString();
            // Command and status text are joined by a newline into a single string.
            item.string  = new String(pbCommand) + "\n" + new String(pbStatus);
            VdfQueueItem queueItem = new VdfQueueItem();
            queueItem.item = item;
            items.add(queueItem);
        }

        if (isOpened()) processQueue();


        return true;
    }
    /**
     * Queues the numeric LCD command 1, ahead of anything sent after open.
     */
    private boolean sendInit() {
        synchronized (items) {
            VdfQueueItem.VfdItemCommand item = new VdfQueueItem.VfdItemCommand();
            item.command = 1;
            VdfQueueItem queueItem = new VdfQueueItem();
            queueItem.item = item;
            items.add(queueItem);
        }

        if (isOpened()) processQueue();

        return true;
    }
    private boolean sendWakeUp() {
        synchronized (items) {
            VdfQueueItem.VfdItemCommand item = new VdfQueueItem.VfdItemCommand();
            item.command = 2;
            VdfQueueItem queueItem = new VdfQueueItem();
            queueItem.item = item;
            items.add(queueItem);
        }

        if (isOpened()) processQueue();

        return true;
    }
    /**
     * Queues LCD command 4; sendGraphicClear goes through this same call.
     */
    public boolean sendClear() {
        synchronized (items) {
            VdfQueueItem.VfdItemCommand item = new VdfQueueItem.VfdItemCommand();
            item.command = 4;
            VdfQueueItem queueItem = new VdfQueueItem();
            queueItem.item = item;
            items.add(queueItem);
        }

        if (isOpened()) processQueue();


        return true;
    }


    public boolean sendSetPosition(int col, int row) {

        return true;
    }



    /**
     * Fixed two-row display.
     */
    public static int getRows() {
        return 2;
    }

    public static int getCols() {

        return getNewCols();


    }



    /**
     * Every language kind falls to the default, so the width is 18 columns whatever the region.
     */
    private static int getNewCols(){
        com.zenvatix.siobase.common.pEnum.enumLanguageKind iR = pBasics.getLanguageKindFromRegion(GetRegionFromProvider());

        switch(iR){
            default:
                return 18;

        }
    }

    /**
     * CURRENT_REGION must hold a decimal number when present, since Integer.parseInt throws
     * NumberFormatException otherwise; when the check rejects it, -1 is used as the region.
     */
    private static int GetRegionFromProvider(){
        if (pBasics.isNotNullAndEmpty(psCommon.CURRENT_REGION)){
            return Integer.parseInt(psCommon.CURRENT_REGION);
        }
        return  -1;
    }

    public boolean isGraphicModeEnabled() {
        return true;
    }


    /**
     * Renders upper and lines as two monospace rows of 12-pixel text on a 128 by 40 white bitmap,
     * at baselines y=15 and y=32, and queues it. Any exception while drawing is printed and
     * swallowed, so the method returns true either way.
     */
    public boolean sendGraphicCommand(final String upper, final String lines) {

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    Paint pp = new Paint();
                    pp.setTypeface(Typeface.MONOSPACE);
                    pp.setTextSize(12);
                    pp.setColor(Color.BLACK);

                    Bitmap image = Bitmap.createBitmap(128, 40, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawText(upper,0,15,pp);
                    canvas.drawText(lines,0,32,pp);

                    synchronized (items) {
                        VdfQueueItem.VfdItemBitmap item = new VdfQueueItem.VfdItemBitmap();
                        item.image = image;
                        VdfQueueItem queueItem = new VdfQueueItem();
                        queueItem.item = item;
                        items.add(queueItem);
                    }

                    if (isOpened()) processQueue();

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Runs on the caller's thread, so the bitmap joins the queue in the order the commands
        // were sent, before any clear or text that follows it.
        thread.run();

        return true;

    }

    public boolean sendGraphicClear(){
        sendClear();

        return true;
    }

    /**
     * Holds the queue lock across all remote calls, so senders on other threads block until the
     * flush ends. A RemoteException skips only that item and the list is cleared even then, so
     * failed items are not retried; with no service the items stay for the next connection.
     */
    private void processQueue(){
        synchronized (items) {
            if (woyouService != null) {

                for (VdfQueueItem item: items){

                    if (item.item instanceof VdfQueueItem.VfdItemCommand){
                        try {
                            woyouService.sendLCDCommand(((VdfQueueItem.VfdItemCommand) item.item).command);
                        } catch (RemoteException e) {
                        }
                    }
                    if (item.item instanceof VdfQueueItem.VfdItemString){
                        try {
                            woyouService.sendLCDString(((VdfQueueItem.VfdItemString) item.item).string, null);
                        } catch (RemoteException e) {
                        }
                    }
                    if (item.item instanceof VdfQueueItem.VfdItemBitmap){
                        try {
                            woyouService.sendLCDBitmap(((VdfQueueItem.VfdItemBitmap) item.item).image,null);
                        } catch (RemoteException e) {
                        }
                    }
                }

                items.clear();

            }
        }
    }

    /**
     * Polls every 100 ms up to 20 times, about two seconds, and returns whether the binding
     * completed. ServiceConnection callbacks arrive on the main thread, so a call from the main
     * thread cannot see the connection arrive during the wait.
     */
    public boolean WaitForService(){
        if (isOpened()) return true;

        int tries = 0;
        while (!isOpened() && tries < 20){
            try {
                Thread.sleep(100);

            } catch (Exception e) {
            }
            tries++;
        }

        return isOpened();
    }
}
