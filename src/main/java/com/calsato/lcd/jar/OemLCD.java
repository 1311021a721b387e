package com.calsato.lcd.jar;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class OemLCD {

    public enum LcdType {
        W_320_H_240_16Bits_R('d');

        private char value;

        private LcdType(char value) {
            this.value = value;
        }

        public char getValue() {
            return value;
        }
    }

    // 생성자로 넘어온 타입
    private LcdType lcdType;
    // 사용 가능 여부, Permission 요청에 대한 응답을 받으면 사용 가능으로 체크
    private boolean isPermissionOk;
    // usb manager
    private UsbManager usbManager;
    // 확인 받으려는 Usb Device
    private UsbDevice usbDevice;
    // Out Endpoint
    private UsbEndpoint endpoint;

    // Output Buffer
    private byte[] outputBuffer;

    //
    // 사용하거나 참고할 정보들
    //
    // lcd 가로 해상도
    private char width;
    // lcd 세로 해상도
    private char height;
    // usb max packet size
    private int usbMaxPacketSize;
    // usb interface id
    private int usbInterface;
    // usb endpoint index
    private int usbEndPoint;
    // usb interface
    private UsbInterface intf;
    // Usb read/write timeout
    private int TIMEOUT;
    // UsbDeviceConnection claimInterface force
    private boolean forceClaim;
    // 로그
    private String TAG;
    // 컨텍스트
    private Context context;
    // lcd 발견 여부
    private boolean isFound;
    // permission
    private String ACTION_USB_PERMISSION;
    // PendingIntent
    private PendingIntent permissionIntent;
    // 리시버
    private MyUsbReceiver myUsbReceiver;

    // 표시해야 할 String 정보
    private String[] text;
    // Show Device 명령어
    private byte[] commandShow;

    public OemLCD(Context context, LcdType lcdType) throws Exception {
        try {
            // LCD 타입별 설정
            switch (lcdType) {
                case W_320_H_240_16Bits_R:
                    this.lcdType = lcdType;
                    this.width = 320;
                    this.height = 240;
                    this.outputBuffer = new byte[this.width * this.height * 2];
                    this.usbInterface = 1;
                    this.usbEndPoint = 0;
                    this.TIMEOUT = 100;
                    this.forceClaim = true;
                    break;
            }
            // Display 명령 헤더 (ESC *)
            this.commandShow = new byte[]{
                    // 0x1B ESC
                    0x1B,
                    // 0x2A
                    0x2A,
                    0x00,
                    0x00,
                    0x00
            };

            // 1.1 객체 초기화
            // 로깅에 사용할 태그
            this.TAG = "OemLCD";
            // 컨텍스트
            this.context = context;
            // 2 UsbManager 얻기
            this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

            // 3 LCD 장치 찾기
            HashMap<String, UsbDevice> usbDevices = this.usbManager.getDeviceList();
            Iterator<UsbDevice> iterator = usbDevices.values().iterator();
            this.isFound = false;
            while (iterator.hasNext()) {
                // 4 LCD 핸들링
                this.usbDevice = iterator.next();
                if ("SLCD-100".equals(this.usbDevice.getProductName())) {
                    this.isFound = true;
                    break;
                }
            }
            // LCD 를 찾지 못한 경우
            if (!this.isFound) {
                throw new Exception("SLCD Not Found");
            }
            // USB 허용을 요청한다. [ Permission ]
            this.ACTION_USB_PERMISSION = "com.calsato.USB_PERMISSION";
            // 5 LCD Permission Request
            this.myUsbReceiver = new MyUsbReceiver();
            this.permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(this.ACTION_USB_PERMISSION), 0);
            // 6 리시버 등록
            this.context.registerReceiver(this.myUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
            this.usbManager.requestPermission(this.usbDevice, this.permissionIntent);
        } catch (Exception e) {
            // 7 에러를 다시 던진다
            throw new Exception(e.toString());
        }
    }

    public void DisplayText(String[] text) throws Exception {
        try {
            // 1 Permission 체크
            if (!this.isPermissionOk) {
                throw new Exception("Permission Denied");
            }
            // 2 텍스트 저장
            this.text = text;
            // 3 Convert to Image
            this.ConvertToImage();
            // 4 Send
            this.Send();
        } catch (Exception e) {
            // 에러를 다시 던진다
            throw new Exception(e.toString());
        }
    }

    public void DisplayImage(Bitmap bitmap) throws Exception {
        try {
            // 1 Permission 체크
            if (!this.isPermissionOk) {
                throw new Exception("Permission Denied");
            }
            // 2 영상 버퍼에 복사하기
            this.CopyToOutputBuffer(bitmap, 270f);
            // 3 Send
            this.Send();
        } catch (Exception e) {
            // 에러를 다시 던진다
            throw new Exception(e.toString());
        }
    }

    public void DisplayImage(InputStream inputStream) throws Exception {
        try {
            // 1 Permission 체크
            if (!this.isPermissionOk) {
                throw new Exception("Permission Denied");
            }
            // Create a new image bitmap
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Scale the original bitmap to match the display and draw it to the new one
            Bitmap scaledImage = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream), width, height, true);
            Canvas iCanvas = new Canvas(image);
            iCanvas.drawBitmap(scaledImage, 0, 0, null);
            // Save the canvas
            iCanvas.save();
            // 2 영상 버퍼에 복사하기
            this.CopyToOutputBuffer(image, 270f);
            // 3 Send
            this.Send();
        } catch (Exception e) {
            // 에러를 다시 던진다
            throw new Exception(e.toString());
        }
    }

    public void Close() throws Exception {
        try {
            this.context.unregisterReceiver(this.myUsbReceiver);
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
    }

    /*
        * 텍스트 5줄을 이미지로 그려 출력 버퍼에 복사
     */
    private void ConvertToImage() throws Exception {
        try {
            // Image 생성
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Canvas 생성
            Canvas canvas = new Canvas(bitmap);
            // Paint 클래스는 글꼴 및 색상 정보(스타일)를 가지고 있는데 도형을 어떤 식으로 그릴 것인지 설정한다
            Paint painter = new Paint();
            // 타입별 처리
            switch (this.lcdType) {
                case W_320_H_240_16Bits_R:
                    painter.setColor(Color.WHITE);
                    // Sets the size (in pixels) of the text size to draw.
                    // Parameters: size The requested text size, in pixels, > 0 (pixel size)
                    painter.setTextSize(24);
                    // Sets the typeface and style in which the text should be displayed. Note that not all Typeface families actually have bold and italic variants,
                    // so you may need to use setFakeBoldText(boolean) and setTextSkewX(float) to get the appearance you want.
                    // Note: The values in the style must be one of the values used in the enum
                    // Parameters: typeface May be null, in which case the "default" Typeface will be used.
                    // style	The style (normal, bold, italic) of the typeface e.g. NORMAL, BOLD, ITALIC, BOLD_ITALIC
                    painter.setTypeface(Typeface.create("monospace", Typeface.NORMAL));

                    // drawColor(int color) Fill the entire canvas' bitmap (restricted to the current clip) with the specified color,
                    // using srcover porterduff mode.
                    // Parameters:
                    // color	The color to draw with
                    canvas.drawColor(Color.BLACK);

                    // Draw the text, with origin at (x,y), using the specified paint. The origin is interpreted based on the Align setting in the paint.
                    // Parameters:
                    // text	The text to be drawn
                    // x	The x-coordinate of the origin of the text being drawn
                    // y	The y-coordinate of the origin of the text being drawn
                    // paint	The paint used for the text (e.g. color, size, style)
                    canvas.drawText(this.text[0], 2, 30, painter);
                    canvas.drawText(this.text[1], 2, 80, painter);
                    canvas.drawText(this.text[2], 2, 130, painter);
                    canvas.drawText(this.text[3], 2, 180, painter);
                    canvas.drawText(this.text[4], 2, 230, painter);
                    break;
            }
            // Save the canvas
            canvas.save();
            // 영상 버퍼에 복사하기
            this.CopyToOutputBuffer(bitmap, 270f);
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
    }

    /*
        * CopyToOutputBuffer
        * 이미지를 angle 만큼 회전하여 rgb565 버퍼에 복사한 뒤 바이트 순서를 바꾼다
    */
    private void CopyToOutputBuffer(Bitmap bitmap, float angle) throws Exception {
        try {
            Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            new Canvas(src).drawBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), 0, 0, null);
            Matrix m = new Matrix();
            m.postRotate(angle);
            Bitmap rbmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            ByteBuffer buffer = ByteBuffer.allocate(this.outputBuffer.length);
            rbmp.copyPixelsToBuffer(buffer);
            this.outputBuffer = buffer.array();
            // 16비트 바이트 순서 교환
            this.ConvertToBigEndian();
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
    }

    // 16비트 단위로 두 바이트를 서로 바꾼다 (SWAP)
    private void ConvertToBigEndian() throws Exception {
        try {
            for (int i = 0; i < this.outputBuffer.length; i = i + 2) {
                byte tmp = this.outputBuffer[i];
                this.outputBuffer[i] = this.outputBuffer[i + 1];
                this.outputBuffer[i + 1] = tmp;
            }
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
    }

    // 픽셀을 RGB565 빅엔디언으로 변환하여 출력 버퍼에 기록 (미사용)
    private void ConvertTo16Bits(Bitmap bitmap) throws Exception {
        try {
            int i = 0;
            for (int y = 0; y < bitmap.getHeight(); y++)
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int p = bitmap.getPixel(x, y);
                    int r = (p >> 16) & 0xff;
                    int g = (p >> 8) & 0xff;
                    int b = p & 0xff;
                    int q = ((r >> 3) << 11) + ((g >> 2) << 5) + (b >> 3);
                    this.outputBuffer[i++] = (byte) (q >> 8);
                    this.outputBuffer[i++] = (byte) (q & 0xff);
                }
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
    }

    /*
        * # [ SEND ]
        * 이미지를 표시하기 위해  LCD 로 보낼 명령 순서
        * #1 Command Header 보내기
        * #2 영상 데이터를 USB Max Packet 단위로 보내기
     */
    private void Send() throws Exception {
        try {
            // Usb 장치 열기
            UsbDeviceConnection usbDeviceConnection = this.usbManager.openDevice(this.usbDevice);
            // interface
            usbDeviceConnection.claimInterface(this.intf, this.forceClaim);
            // Header 보내기
            usbDeviceConnection.bulkTransfer(this.endpoint, this.commandShow, this.commandShow.length, this.TIMEOUT);
            // Send
            for (int i = 0; i < this.outputBuffer.length; i = i + this.usbMaxPacketSize) {
                usbDeviceConnection.bulkTransfer(this.endpoint, this.outputBuffer, i, this.usbMaxPacketSize, this.TIMEOUT);
            }
            // 연결 닫기
            usbDeviceConnection.close();
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
    }

    // USB Permission 응답 리시버
    private class MyUsbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            // Permission Ok
                            isPermissionOk = true;
                            // Usb 엑세스 정보 확보
                            // interface index
                            intf = device.getInterface(usbInterface);
                            // endpoint index
                            endpoint = intf.getEndpoint(usbEndPoint);
                            // packet size
                            usbMaxPacketSize = device.getInterface(usbInterface).getEndpoint(usbEndPoint).getMaxPacketSize();
                        }
                    } else {
                        Log.e(TAG, "permission denied for device " + device.getProductName());
                    }
                }
            }
        }
    }
}
