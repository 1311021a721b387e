/*
 * Checks the Casio driver's character-size command as bytes on the wire: the prefix from
 * commandSetCharSize joined with the value from commandSetCharSize_Value.
 */
package com.zenvatix.compliant.printdrivers;

import static org.junit.Assert.assertArrayEquals;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Casio protocol's character size: the escape prefix goes out with its size and closing letter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class cDriverCasioTest {

    @Test
    public void charSizeSendsTheWholeSequence() {
        cDriverGeneric casio = cDriverGeneric.getDriver(pEnum.PrinterModelEnum.Casio);

        // Width and height 1 give the digit '1', and 2 and 2 give '4', each followed by the
        // closing letter 'C'. In both cases shown, the digit equals width times height.
        assertArrayEquals(new byte[]{0x1B, 0x7C, '1', 'C'}, pBasics.concat(casio.commandSetCharSize(), casio.commandSetCharSize_Value((byte) 1, (byte) 1)));
        assertArrayEquals(new byte[]{0x1B, 0x7C, '4', 'C'}, pBasics.concat(casio.commandSetCharSize(), casio.commandSetCharSize_Value((byte) 2, (byte) 2)));
    }
}
