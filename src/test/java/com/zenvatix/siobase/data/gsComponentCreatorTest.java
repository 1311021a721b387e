/*
 * Builds a form from two label editors at Y positions 10 and 20 into a fresh LinearLayout and
 * returns how many views it holds. Running the same build twice in one process checks that state
 * left by the first form does not add an extra view to the second.
 */
package com.zenvatix.siobase.data;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A second form built in the same process is laid out as the first. */
@RunWith(RobolectricTestRunner.class)
public class gsComponentCreatorTest {

    private static int build() {
        ArrayList<gsEditor> editors = new ArrayList<>();
        for (int row = 1; row <= 2; row++) {
            gsEditor label = new gsEditor();
            label.setEditorKind(pEnum.EditorKindEnum.Label);
            label.setEditorLabel("Row " + row);
            // Different Y positions, 10 and 20, put the two labels on separate rows.
            label.setEditorYPos(row * 10);
            editors.add(label);
        }
        LinearLayout form = new LinearLayout(RuntimeEnvironment.getApplication());
        gsComponentCreator.CreateComponentsFromEditorCollection(editors, null, RuntimeEnvironment.getApplication(), form);
        return form.getChildCount();
    }

    @Test
    public void secondFormGetsNoSeparatorAheadOfItsFirstRow() {
        assertEquals(3, build()); // row 1, the separator, row 2
        // The same count again: a fourth view would be a separator put ahead of row 1.
        assertEquals(3, build());
    }
}
