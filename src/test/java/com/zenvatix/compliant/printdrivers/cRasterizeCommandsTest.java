package com.zenvatix.compliant.printdrivers;

import static org.junit.Assert.assertArrayEquals;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The line by line rasterizer the internal printers use: raw data between its tags reaches the
 * printer byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class cRasterizeCommandsTest {

    @Test
    public void rawDataComesBackByteForByte() {
        byte[] raw = new byte[]{0x1B, 0x70, 0x00, (byte) 0xFA, 0x19};
        cRasterizeCommands rst = new cRasterizeCommands(384, pEnum.PrinterWidth.mm57);
        rst.setCommandToProcess(pBasics.concat("<rawdata>".getBytes(), raw, "</rawdata>".getBytes()));

        assertArrayEquals(raw, (byte[]) rst.processNextCommand());
    }
}
