/*
 * Creates a text editor component over a field named Conversion with a given domain, optionally
 * backed by a cursor row. It checks that neither display nor read-back loses digits. A money value
 * set as a string is shown grouped with US separators and handed back plain, and a six-decimal
 * rate read from a row comes back with all six decimals. Locale and decimal symbols are pinned to
 * US before each test so the expected strings hold.
 */
package com.zenvatix.siobase.components;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** A money or 6-decimal field shows and hands back every digit of its value. */
@RunWith(RobolectricTestRunner.class)
public class gsEditTextTest {

    @Before
    public void setUp() {
        psCommon.siodroidLocale = Locale.US;
        psCommon.siodroidDecimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        gsCommonDomains.Initialize();
    }

    /**
     * Sets the domain and field on the editor before handing it to the component, and attaches the
     * cursor before CreateVisualComponent; a null cursor leaves the value to be set directly, as
     * the money test does.
     */
    private static gsEditText field(String domain, pCursor cursor) {
        gsEditor editor = new gsEditor();
        editor.setEditorDomain(domain);
        gsField column = new gsField();
        column.setFieldName("Conversion");
        column.setFieldRequired(false);
        column.setFieldOnlyRead(false);
        editor.setEditorField(column);
        editor.setNewRecord(false);
        gsEditText text = new gsEditText(RuntimeEnvironment.getApplication());
        text.setEditor(editor);
        text.setDataCursor(cursor);
        text.CreateVisualComponent();
        return text;
    }

    @Test
    public void moneyValueKeepsItsCents() {
        gsEditText money = field("DM_MONEY", null);
        // "12345678.91" has ten significant digits, more than a float keeps exactly, so the cents
        // only survive if the value is carried at a wider precision.
        money.SetValue("12345678.91");
        // Shown with thousands grouping, but GetValue must return the ungrouped form the value was
        // set with.
        assertEquals("12,345,678.91", money.getComponent().getText().toString());
        assertEquals("12345678.91", money.GetValue());
    }

    @Test
    public void storedSixDecimalRateIsShownAsStored() {
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "Conversion"});
        rows.addRow(new Object[] {1, 0.000036});
        pCursor cursor = new pCursor(new advCursor(rows, null));
        // The cursor must sit on the row before the field reads it; the expected "0.000036" is the
        // plain form, where Double.toString would give "3.6E-5".
        cursor.getCursor().moveToFirst();
        assertEquals("0.000036", field("DM_NUMERIC_6DEC", cursor).GetValue());
    }
}
