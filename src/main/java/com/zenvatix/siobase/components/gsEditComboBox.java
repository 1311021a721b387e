/*
 * Wraps an Android Spinner as an editor control that offers a list of choices and reports the
 * chosen key through ControlChangeValue. CreateVisualComponent builds the spinner, decides from
 * the editor whether a blank first entry is offered (REQUIRED), and then installs one of four
 * adapters with a matching selection listener: StaticAdapter for static lookup domains,
 * DatabaseAdapter for data lookup domains, DatabaseDirectAdapter when no domain exists but
 * DataSourceList is set, and GenericAdapter over a ComboBoxData list otherwise. SetValue follows
 * the same branching to find the adapter position whose key equals the value, and GetValue reads
 * the selection back, falling back to KEY. DataSourceList and the sort settings must be set before
 * CreateVisualComponent, because the adapter choice and sort order are fixed there. RefreshData
 * rebuilds the database adapter after a listener reloads the domain, then reselects the previous
 * key.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases.ComboBoxData;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainLookUpValue;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class gsEditComboBox extends gsEditBaseControl {

    /**
     * At most one of these four adapters is created by CreateVisualComponent, and a domain of any
     * other kind gets none; SetValue and RefreshData decide which list they are dealing with by
     * testing which adapter is non-null.
     */
    private DatabaseAdapter dbadapter;
    private DatabaseDirectAdapter directadapter;
    private GenericAdapter genadapter;
    private StaticAdapter adapter;
    private Spinner component;
    /**
     * Last key taken from a selection or passed to SetValue; it is stored even when SetValue finds
     * no matching entry, and GetValue returns it whenever the selected item is not a ComboBoxData.
     */
    private String KEY = null;
    /**
     * Row source for DatabaseDirectAdapter, used only when the editor has no domain object;
     * selecting an entry moves this cursor to the matching row, so callers can read other columns
     * of the chosen record from it.
     */
    public pCursor DataSourceList = null;
    /**
     * Column name whose string value is the key of each DatabaseDirectAdapter entry, returned by
     * getItem and stored in KEY.
     */
    public String DataSourceListKey;
    /**
     * Column name whose string value is shown for each DatabaseDirectAdapter entry and, when
     * sorting is on, compared to order the entries.
     */
    public String DataSourceListPath;
    /**
     * Items for GenericAdapter; a null list gives the adapter zero entries.
     */
    private ArrayList<ComboBoxData> Data = null;


    /**
     * When false, StaticAdapter and DatabaseAdapter put a blank entry with key "" at position 0
     * and shift every real entry up by one. It starts true and CreateVisualComponent can only
     * clear it, never set it back.
     */
    private boolean REQUIRED = true;
    /**
     * Routes display text through cComponentsCommon.getMasterLanguageString in
     * DatabaseDirectAdapter and GenericAdapter; DatabaseAdapter decides translation from the
     * domain instead, and StaticAdapter never translates.
     */
    public boolean MustTranslate = false;
    /**
     * Clears REQUIRED regardless of the editor's own settings, but it is only checked when the
     * control has an editor.
     */
    public boolean ForceNotRequired = false;


    /**
     * Makes GenericAdapter draw each entry as a colour block, taking the colour from the item's
     * getItemObject, which must then be an Integer.
     */
    public boolean isColors = false;

    /**
     * Makes GenericAdapter's closed view use a single-line AutoResizeTextView instead of a plain
     * TextView.
     */
    public boolean AutoResize = false;

    /**
     * Sorting in DatabaseDirectAdapter happens only when isSorted is true and sortEditor is
     * non-null; sortEditor is only tested for null here, never read.
     */
    public boolean isSorted = false;
    public gsEditor sortEditor = null;

    public gsEditComboBox(Context context) {
        super(context);
    }

    /**
     * Replaces the generic item list; if GenericAdapter already exists the new list is pushed into
     * it, the spinner is redrawn and reset to the first entry, otherwise the list is picked up
     * when CreateVisualComponent builds the adapter.
     */
    public void setComboBoxData(ArrayList<ComboBoxData> value)
    {
        Data  = value;
        if (genadapter != null){
            genadapter.setData(Data);
            genadapter.notifyDataSetChanged();
            if (component != null)
                component.setSelection(0);
        }
    }


    /**
     * Applies the id at once when the spinner exists, setting both left and down focus; if the
     * spinner is built later, CreateVisualComponent applies only the down focus.
     */
    @Override
    public void SetNextEditor(int resourceIndentifier) {
        NEXTEDITOR = resourceIndentifier;
        if (component != null) {
            component.setNextFocusLeftId(NEXTEDITOR);
            component.setNextFocusDownId(NEXTEDITOR);
        }
    }

    /**
     * Creates the spinner and adds it to innerLayout, works out REQUIRED, picks the adapter and
     * listener that match the editor's domain or the direct data sources, and finally loads the
     * stored field value for an existing record. REQUIRED must be settled before any adapter is
     * built, since StaticAdapter sizes its arrays from it in its constructor and DatabaseAdapter
     * reads it on every call.
     */
    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        // The four-argument constructor passes the default spinner style and mode 0, which is
        // Spinner.MODE_DIALOG, so the choices open in a dialog; older platforms lack this
        // constructor and get the plain one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            component = new Spinner(theContext, null, android.R.attr.spinnerStyle, 0) {
                @Override
                public InputConnection onCreateInputConnection (EditorInfo outAttrs) {
                    // OR-ing in IME_ACTION_NEXT keeps the other options already requested while
                    // asking the keyboard for a Next action; the pre-Honeycomb subclass below does
                    // the same.
                    outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
                    return super.onCreateInputConnection(outAttrs);
                }
            };
        } else {
            component = new Spinner(theContext){
                @Override
                public InputConnection onCreateInputConnection (EditorInfo outAttrs) {
                    outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
                    return super.onCreateInputConnection(outAttrs);
                }
            };
        }
        // Zero means no next editor was set, so the focus target is only applied for a real id;
        // only the down direction is set here, unlike SetNextEditor.
        if (NEXTEDITOR!=0)
            component.setNextFocusDownId(NEXTEDITOR);
        // A zero IDENTIFIER leaves the spinner with no id.
        if (IDENTIFIER!=0)
            component.setId(IDENTIFIER);

        component.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));

        innerLayout.addView(component);

        // With an editor, the required flag comes from the editor's field when it has one,
        // otherwise from its mandatory flag; ForceNotRequired then overrides both. Without an
        // editor REQUIRED stays as it was, so only the direct-cursor or generic adapters are
        // possible there.
        if (getEditor()!=null) {

            if (getEditor().getEditorField()!=null) {
                if (!getEditor().getEditorField().getFieldRequired())
                    REQUIRED = false;
            }
            else
            {
                if (!getEditor().getValueMandatory())
                    REQUIRED = false;
            }

            if (ForceNotRequired)
                REQUIRED = false;

            // The domain object decides the list source; when it is null the control falls back to
            // DataSourceList or the generic ComboBoxData list, just as when there is no editor.
            gsDataDomain tmpdom = (gsDataDomain) getEditor().getEditorDomainObject();
            if (tmpdom != null) {
                // Items from StaticAdapter are gsDataDomainLookUpValue objects, or the String ""
                // for the blank entry. The listener takes the lookup value's key, or the string
                // itself, so choosing the blank entry sets KEY to "" and reports it.
                if (tmpdom.getDomain_Kind() == pEnum.DataDomainKind.LookupStatic) {
                    adapter = new StaticAdapter(theContext, tmpdom);
                    component.setAdapter(adapter);
                    component.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            String tk = "";
                            if (parent.getItemAtPosition(pos) instanceof gsDataDomainLookUpValue)
                                tk = ((gsDataDomainLookUpValue) parent.getItemAtPosition(pos)).getKey();

                            String t = "";
                            if (parent.getItemAtPosition(pos) instanceof String)
                                t = (String) parent.getItemAtPosition(pos);
                            else
                                t = tk;

                            KEY = t;
                            ControlChangeValue(KEY);
                        }

                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                // DatabaseAdapter items are key-column strings, with "" at position 0 when the
                // blank entry is present; the key string is stored in KEY and reported.
                if (tmpdom.getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
                    dbadapter = new DatabaseAdapter(theContext, tmpdom);
                    component.setAdapter(dbadapter);
                    component.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            String t = (String) parent.getItemAtPosition(pos);
                            component.setSelection(pos);
                            KEY = t;
                            ControlChangeValue(KEY);
                        }

                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }
            else
            {
                // Domain-less editor with a direct cursor: the selected key string is stored and
                // reported, then DataSourceList is moved to the cursor row behind the chosen
                // position. For example, with sorting that shows rows in the order 2, 0, 1,
                // choosing position 0 moves the cursor to row 2; any failure of the move is
                // ignored.
                if (DataSourceList !=null)
                {
                    directadapter = new DatabaseDirectAdapter(theContext,DataSourceList);
                    component.setAdapter(directadapter);
                    component.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            KEY = (String) parent.getItemAtPosition(pos);
                            ControlChangeValue((String) parent.getItemAtPosition(pos));
                            try
                            {
                                if (directadapter!=null)
                                    DataSourceList.moveToPosition(directadapter.getNormalizedPosition(pos));
                                else
                                    DataSourceList.moveToPosition(pos);
                            }
                            catch (Exception e)
                            { }
                        }

                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
                else {
                    // Generic list: KEY receives the entry's code, but ControlChangeValue is given
                    // the whole ComboBoxData object rather than the key string used by the other
                    // branches.
                    genadapter = new GenericAdapter(theContext, Data);
                    component.setAdapter(genadapter);
                    component.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            KEY = ((ComboBoxData) parent.getItemAtPosition(pos)).getItemCodigo();
                            ControlChangeValue((ComboBoxData) parent.getItemAtPosition(pos));
                        }

                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }

        }
        else
        {
            // Without an editor the same two fallbacks apply as for an editor without a domain:
            // the direct cursor when DataSourceList is set, otherwise the generic list.
            if (DataSourceList !=null)
            {
                directadapter = new DatabaseDirectAdapter(theContext,DataSourceList);
                component.setAdapter(directadapter);
                component.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        KEY = (String) parent.getItemAtPosition(pos);
                        ControlChangeValue((String) parent.getItemAtPosition(pos));
                        try
                        {
                            // Moves DataSourceList to the chosen row, mapped through
                            // getNormalizedPosition. Failures are ignored.
                            DataSourceList.moveToPosition(directadapter.getNormalizedPosition(pos));
                        }
                        catch (Exception e)
                        { }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            else {
                // Same generic listener as the domain-less editor case, reporting the ComboBoxData
                // object itself.
                genadapter = new GenericAdapter(theContext, Data);
                component.setAdapter(genadapter);

                component.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        KEY = ((ComboBoxData) parent.getItemAtPosition(pos)).getItemCodigo();
                        ControlChangeValue((ComboBoxData) parent.getItemAtPosition(pos));
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }


        // Loads the stored value only for an existing record whose editor has a field, and only
        // when the data cursor has rows and sits on one. The field's column is read as a string
        // and passed to SetValue; a missing column or failed read is logged with the editor name
        // and the spinner keeps its default selection.
        if (getDataCursor()!=null && getEditor()!=null && !getEditor().getNewRecord() && getEditor().getEditorField()!=null && getDataCursor().getCursor().getPosition()>=0 && getDataCursor().getCursor().getCount()>0) {
            try {
                this.SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
            }
            catch (Exception e){
                Log.e("ERROR COMBOBOX", getEditor().getEditorName());
            }
        }

        this.InitializeEnabledStatus();
    }



    /**
     * Casts the value to String, so any other type throws here. KEY is set before searching, then
     * the entries of the adapter matching the current source are scanned in order and each match
     * is selected, so with duplicate keys the last one wins; no match leaves the selection
     * unchanged. For example, a not-required static list with keys "", "A", "B" and value "B"
     * selects position 2. A domain of any other kind selects nothing.
     */
    @Override
    public void SetValue(Object value) {
        String t = (String)value;
        KEY = t;


        if (getEditor()!=null)
        {
            if ((gsDataDomain) getEditor().getEditorDomainObject() != null) {
                if ((((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupStatic) && adapter!= null) {
                    for (int i=0;i<adapter.getCount();i++) {

                        // When the blank entry exists it is the String "", matched by the second
                        // test, so SetValue("") selects position 0.
                        if (adapter.getItem(i) instanceof gsDataDomainLookUpValue && (((gsDataDomainLookUpValue) adapter.getItem(i)).getKey().equals(t)))
                            component.setSelection(i);
                        if (adapter.getItem(i) instanceof String && ((String)adapter.getItem(i)).equals(t))
                            component.setSelection(i);
                    }
                }
                // Each getItem call moves the lookup cursor, so after this loop that cursor sits
                // on the last row scanned rather than the selected one.
                if ((((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData) && dbadapter!= null) {
                    for (int i=0;i<dbadapter.getCount();i++) {

                        // Entries are key-column strings, with "" at position 0 when the list is
                        // not required.
                        if (((String)dbadapter.getItem(i)).equals(t))
                            component.setSelection(i);
                    }
                }
            }
            else
            { //The combo is made of a pCursor
                if (DataSourceList !=null)
                {
                    if (directadapter!=null) {
                        for (int i = 0; i < directadapter.getCount(); i++) {

                            // getItem repositions DataSourceList's cursor on every call, so this
                            // loop leaves it on the last row scanned; only the selection listener
                            // moves it to the chosen row.
                            if (pBasics.isEquals(((String) directadapter.getItem(i)), t))
                                component.setSelection(i);
                        }
                    }
                }else
                { //Generic static data
                    if (genadapter!=null) {
                        for (int i = 0; i < genadapter.getCount(); i++) {

                            // Compares against each entry's code, the same value the generic
                            // listener stores in KEY.
                            if (pBasics.isEquals(((ComboBoxData) genadapter.getItem(i)).getItemCodigo(),t))
                                component.setSelection(i);
                        }
                    }
                }
            }
        }
        else
        {
            //The combo is made of a pCursor
            if (DataSourceList !=null)
            {
                if (directadapter!=null) {
                    for (int i = 0; i < directadapter.getCount(); i++) {

                        if (pBasics.isEquals(((String) directadapter.getItem(i)), t))
                            component.setSelection(i);
                    }
                }
            }
            else
            { //Generic static data
                if (genadapter!=null) {
                    for (int i = 0; i < genadapter.getCount(); i++) {

                        if (pBasics.isEquals(((ComboBoxData) genadapter.getItem(i)).getItemCodigo(),t))
                            component.setSelection(i);
                    }
                }
            }
        }
    }

    /**
     * Swaps in a listener that casts every selected item to ComboBoxData, so it only fits while
     * the spinner uses GenericAdapter. Unlike the generic listener set in CreateVisualComponent,
     * it reports the key string rather than the ComboBoxData object. The spinner must already
     * exist.
     */
    public void ReAttach(){
        component.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                KEY = ((ComboBoxData) parent.getItemAtPosition(pos)).getItemCodigo();
                ControlChangeValue(KEY);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Returns the code of the selected ComboBoxData. For the static, database and direct adapters
     * the cast fails and KEY is returned instead, as it is when nothing is selected:
     * getItemAtPosition gives null for position -1, so the getItemCodigo call throws and is
     * caught.
     */
    @Override
    public Object GetValue() {
        try {
            return ((ComboBoxData)component.getItemAtPosition(component.getSelectedItemPosition())).getItemCodigo();
        }
        catch (Exception e){
            return KEY;
        }
    }

    /**
     * Applies the same flag to the spinner after the base control; the null check covers calls
     * made before CreateVisualComponent.
     */
    @Override
    protected void _EnableDisable(Boolean flag) {
        super._EnableDisable(flag);
        if (component!=null)
            component.setEnabled(flag);
    }

    /**
     * Performing a click on the spinner opens its list of choices; before the spinner is built
     * this does nothing.
     */
    public void SpinSpan(){
        if (component!=null)
            component.performClick();
    }


    /**
     * Orders entries by their text with String.compareTo, which compares character codes, so upper
     * case sorts first: "Banana" comes before "apple" because 'B' is 66 and 'a' is 97. Null texts
     * compare as "".
     */
    class innerValuesComparer implements Comparator<innerValue> {
        @Override
        public int compare(innerValue lhs, innerValue rhs) {
            return lhs.getTranslated().compareTo(rhs.getTranslated());
        }
    }

    /**
     * Pairs a cursor row number with the text used for sorting, so a sorted spinner position can
     * be mapped back to its cursor row.
     */
    class innerValue {
        public int numreg;
        public String translated;

        public String getTranslated()
        {
            if (translated == null)
                return "";
            else
                return translated;
        }
    }


    /**
     * Presents every row of a shared cursor, with the DataSourceListKey column as each entry's key
     * and the DataSourceListPath column as its text. When sorting is on, iValues holds one entry
     * per row in display order, and spinner positions are mapped to cursor rows through it.
     * getItem, getView and getDropDownView all reposition the same cursor that DataSourceList
     * refers to.
     */
    public class DatabaseDirectAdapter extends BaseAdapter implements SpinnerAdapter {

        private Context mContext;

        pCursor iCursor;


        List<innerValue> iValues = new ArrayList<innerValue>();

        /**
         * When sorting is on, every row is read once from the first row onwards, its row number
         * and text are recorded, and the list is sorted; the cursor is then left on the first
         * sorted row. For example, rows "Pear", "Apple", "Fig" give iValues rows 1, 2, 0. An empty
         * cursor leaves iValues empty. iValues is only filled here while the other methods test
         * isSorted and sortEditor again, so those two must not change after construction.
         */
        public DatabaseDirectAdapter(Context context, pCursor cursor) {
            mContext = context;
            iCursor = cursor;

            if (isSorted && sortEditor!=null) {
                iValues.clear();
                // The pBasics.autoRefreshImagenes flag is cleared for the row scan and set again
                // afterwards, the same pattern used around the cursor moves in getView and
                // getDropDownView.
                pBasics.autoRefreshImagenes = false;
                iCursor.moveToFirst();
                while (!iCursor.getCursor().isAfterLast()) {
                    innerValue cV = new innerValue();
                    cV.numreg = iCursor.getCursor().getPosition();
                    if (MustTranslate)
                        cV.translated = cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
                    else
                        cV.translated = iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath));
                    iValues.add(cV);
                    iCursor.moveToNext();
                }
                Collections.sort(iValues, new innerValuesComparer());
                pBasics.autoRefreshImagenes = true;
                if (iValues.size()>0)
                    iCursor.moveToPosition(iValues.get(0).numreg);
            }
        }

        /**
         * Counts every cursor row, sorted or not; this adapter never adds a blank entry.
         */
        public int getCount() {
            if (iCursor != null) {
                return iCursor.getCursor().getCount();
            } else
                return 0;
        }

        /**
         * Moves the shared cursor to the row behind the position and returns that row's key
         * column; with sorting on, a position outside iValues throws.
         */
        public Object getItem(int position) {

            if (iCursor != null) {
                if (isSorted && sortEditor!=null){
                    iCursor.getCursor().moveToPosition(iValues.get(position).numreg);
                }
                else
                    iCursor.getCursor().moveToPosition(position);
                return iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListKey));
            } else
                return null;
        }

        /**
         * Maps a spinner position to its cursor row; with rows sorted as 1, 2, 0, position 2 gives
         * row 0. A null cursor or an out-of-range position gives 0.
         */
        public int getNormalizedPosition(int position) {
            if (iCursor != null) {
                try{
                    if (isSorted && sortEditor!=null){
                        return iValues.get(position).numreg;
                    }
                    else
                        return position;
                }
                catch (Exception e){
                    return 0;
                }
            } else
                return 0;
        }

        /**
         * Inverse of getNormalizedPosition: finds the spinner position holding a cursor row, so
         * row 0 in the order 1, 2, 0 gives 2. An unknown row or a null cursor gives 0.
         */
        public int getVirtualPosition(int position) {
            if (iCursor != null) {
                try{
                    if (isSorted && sortEditor!=null){
                        for (innerValue cV : iValues){
                            if (cV.numreg == position)
                                return iValues.indexOf(cV);
                        }
                        return 0;
                    }
                    else
                        return position;
                }
                catch (Exception e){
                    return 0;
                }
            } else
                return 0;

        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Positions the shared cursor on the entry's row before building or refreshing the closed
         * view, because the text is read from the cursor's current row. A recycled view is reused
         * by finding its TextView through id 1; a new one is built with bold type for the BIG_BOLD
         * web class and normal type otherwise, both at size 17.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (iCursor != null) {
                pBasics.autoRefreshImagenes = false;
                if (isSorted && sortEditor!=null){
                    iCursor.getCursor().moveToPosition(iValues.get(position).numreg);
                }
                else
                    iCursor.getCursor().moveToPosition(position);
                pBasics.autoRefreshImagenes = true;
            }

            // Recycled views are the LinearLayout built below, which holds a vertical LinearLayout
            // around the TextView with id 1.
            LinearLayout outer = (LinearLayout) convertView;
            if (outer == null) {
                TextView textView = new TextView(mContext);
                textView.setId(1);
                if (!MustTranslate)
                    textView.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
                else
                    textView.setText(cComponentsCommon.getMasterLanguageString((iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)))));

                textView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(0xFF000000);
                textView.setPadding(0, 0, 0, 0);

                if (getEditor()!=null){
                    if (pBasics.isEquals(getEditor().getWebClass(),"BIG_BOLD")){
                        textView.setTypeface(psCommon.tf_Bold);
                        textView.setTextSize(17);
                    }
                    else{
                        textView.setTypeface(psCommon.tf_Normal);
                        textView.setTextSize(17);
                    }
                }
                else{
                    textView.setTypeface(psCommon.tf_Normal);
                    textView.setTextSize(17);
                }

                pBasics.isPlus8Inch();

                LinearLayout ll = new LinearLayout(mContext);
                ll.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(0, 0, 0, 0);
                ll.addView(textView);
                LinearLayout outerView = new LinearLayout(mContext);
                outerView.setPadding(0, 0, 0, 0);
                outerView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                outerView.addView(ll);
                outer = outerView;

                return outer;
            } else {
                TextView textView = (TextView) outer.findViewById(1);
                if (!MustTranslate)
                    textView.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
                else
                    textView.setText(cComponentsCommon.getMasterLanguageString((iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)))));
                return outer;
            }
        }


        /**
         * Dropdown rows use the same cursor positioning as getView but a different look: a
         * wrap-content bold TextView with padding, nested in two LinearLayouts, rebuilt only when
         * no recycled row is passed in.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            if (iCursor != null) {
                pBasics.autoRefreshImagenes = false;
                if (isSorted && sortEditor!=null){
                    iCursor.getCursor().moveToPosition(iValues.get(position).numreg);
                }
                else
                    iCursor.getCursor().moveToPosition(position);
                pBasics.autoRefreshImagenes = true;
            }

            LinearLayout outer = (LinearLayout) convertView;
            if (outer == null) {
                TextView textView = new TextView(mContext);
                textView.setId(1);
                if (!MustTranslate)
                    textView.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
                else
                    textView.setText(cComponentsCommon.getMasterLanguageString((iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)))));


                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setPadding(0, 10, 0, 10);
                textView.setTypeface(psCommon.tf_Bold);
                textView.setTextSize(17);
                textView.setTextColor(0xFF000080);

                LinearLayout ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(10, 0, 0, 0);
                ll.addView(textView);
                LinearLayout outerView = new LinearLayout(mContext);
                outerView.setPadding(0, 13, 0, 13);
                outerView.addView(ll);
                outer = outerView;

                return outer;
            } else {
                TextView textView = (TextView) outer.findViewById(1);
                if (!MustTranslate)
                    textView.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)));
                else
                    textView.setText(cComponentsCommon.getMasterLanguageString((iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(DataSourceListPath)))));
                return outer;
            }
        }

    }

    /**
     * Shows a ComboBoxData list, either as text entries or, with isColors, as colour blocks. The
     * list is held by reference, so changes to it show after notifyDataSetChanged; setData swaps
     * the list without notifying, which setComboBoxData does itself.
     */
    public class GenericAdapter extends BaseAdapter implements SpinnerAdapter {

        private Context mContext;
        private ArrayList<ComboBoxData> DATA = null;

        gsDataDomain dDom;

        public GenericAdapter(Context context, ArrayList<ComboBoxData> data) {
            mContext = context;
            DATA = data;
        }

        public void setData( ArrayList<ComboBoxData> data){
            DATA = data;
        }

        /**
         * A null list counts as empty, so the spinner shows no entries until data is supplied.
         */
        public int getCount() {
            if (DATA!=null)
                return DATA.size();
            else
                return 0;
        }

        public Object getItem(int position) {
            if (DATA!=null)
                return DATA.get(position);
            else
                return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Picks one of three closed views: plain text, single-line AutoResizeTextView when
         * AutoResize is on, or a colour block when isColors is on. Plain text rows reuse a
         * recycled view by finding its TextView through id 1. With AutoResize a fresh view tree is
         * built on every call and any recycled view is not used.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout outer = (LinearLayout) convertView;

            if (!isColors) {
                if (outer == null) {
                    if (!AutoResize) {
                        TextView textView = new TextView(mContext);
                        textView.setId(1);
                        if (!MustTranslate)
                            textView.setText(DATA.get(position).getItemText());
                        else
                            textView.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
                        textView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextColor(0xFF000000);
                        textView.setPadding(0, 0, 0, 0);


                        if (getEditor()!=null){
                            if (pBasics.isEquals(getEditor().getWebClass(),"BIG_BOLD")){
                                textView.setTypeface(psCommon.tf_Bold);
                                textView.setTextSize(17);
                            }
                            else{
                                textView.setTypeface(psCommon.tf_Normal);
                                textView.setTextSize(17);
                            }
                        }
                        else{
                            textView.setTypeface(psCommon.tf_Normal);
                            textView.setTextSize(17);
                        }

                        pBasics.isPlus8Inch();

                        LinearLayout ll = new LinearLayout(mContext);
                        ll.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT));
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setPadding(4, 0, 0, 0);
                        ll.addView(textView);
                        LinearLayout outerView = new LinearLayout(mContext);
                        outerView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT));
                        outerView.setPadding(0, 0, 0, 0);

                        outerView.addView(ll);
                        outer = outerView;
                    } else {
                        AutoResizeTextView textView = new AutoResizeTextView(mContext);
                        textView.setId(1);
                        if (!MustTranslate)
                            textView.setText(DATA.get(position).getItemText());
                        else
                            textView.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
                        textView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextColor(0xFF000000);
                        textView.setPadding(0, 0, 0, 0);
                        textView.setMaxLines(1);

                        if (getEditor()!=null){
                            if (pBasics.isEquals(getEditor().getWebClass(),"BIG_BOLD")){
                                textView.setTypeface(psCommon.tf_Bold);
                                textView.setTextSize(17);
                            }
                            else{
                                textView.setTypeface(psCommon.tf_Normal);
                                textView.setTextSize(17);
                            }
                        }
                        else{
                            textView.setTypeface(psCommon.tf_Normal);
                            textView.setTextSize(17);
                        }

                        pBasics.isPlus8Inch();

                        LinearLayout ll = new LinearLayout(mContext);
                        ll.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT));
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setPadding(4, 0, 0, 0);
                        ll.addView(textView);
                        LinearLayout outerView = new LinearLayout(mContext);
                        outerView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT));
                        outerView.setPadding(0, 0, 0, 0);

                        outerView.addView(ll);
                        outer = outerView;
                    }
                    return outer;
                } else {
                    if (!AutoResize) {
                        TextView textView = (TextView) outer.findViewById(1);
                        if (!MustTranslate)
                            textView.setText(DATA.get(position).getItemText());
                        else
                            textView.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
                    } else {
                        AutoResizeTextView textView = new AutoResizeTextView(mContext);
                        textView.setId(1);
                        if (!MustTranslate)
                            textView.setText(DATA.get(position).getItemText());
                        else
                            textView.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
                        textView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextColor(0xFF000000);
                        textView.setPadding(0, 0, 0, 0);
                        textView.setMaxLines(1);

                        if (getEditor()!=null){
                            if (pBasics.isEquals(getEditor().getWebClass(),"BIG_BOLD")){
                                textView.setTypeface(psCommon.tf_Bold);
                                textView.setTextSize(17);
                            }
                            else{
                                textView.setTypeface(psCommon.tf_Normal);
                                textView.setTextSize(17);
                            }
                        }
                        else{
                            textView.setTypeface(psCommon.tf_Normal);
                            textView.setTextSize(17);
                        }

                        pBasics.isPlus8Inch();

                        LinearLayout ll = new LinearLayout(mContext);
                        ll.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT));
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setPadding(4, 0, 0, 0);
                        ll.addView(textView);
                        LinearLayout outerView = new LinearLayout(mContext);
                        outerView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT));
                        outerView.setPadding(0, 0, 0, 0);

                        outerView.addView(ll);
                        outer = outerView;
                    }
                    return outer;
                }
            }
            else{
                // The colour block is a row of spaces so the row has text height, and its
                // background colour comes from the item.
                if (outer == null) {
                    TextView textView1 = new TextView(mContext);
                    textView1.setId(1);
                    textView1.setText("     ");
                    textView1.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.MATCH_PARENT));
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    textView1.setTextColor(0xFF000000);
                    textView1.setPadding(0, 0, 0, 0);

                    if (getEditor()!=null){
                        if (pBasics.isEquals(getEditor().getWebClass(),"BIG_BOLD")){
                            textView1.setTypeface(psCommon.tf_Bold);
                            textView1.setTextSize(17);
                        }
                        else{
                            textView1.setTypeface(psCommon.tf_Normal);
                            textView1.setTextSize(17);
                        }
                    }
                    else{
                        textView1.setTypeface(psCommon.tf_Normal);
                        textView1.setTextSize(17);
                    }

                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.MATCH_PARENT));
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setPadding(0, 0, 0, 0);
                    ll.addView(textView1);
                    LinearLayout outerView = new LinearLayout(mContext);
                    outerView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.MATCH_PARENT));
                    outerView.setPadding(0, 0, 0, 0);

                    outerView.addView(ll);
                    outer = outerView;

                    // getItemObject must hold an Integer colour; anything else throws on the cast,
                    // and null throws on unboxing.
                    outer.setBackgroundColor((Integer)DATA.get(position).getItemObject());
                    // The outer layout gets id 2, so on reuse findViewById(2) returns the outer
                    // layout itself and only its background colour is replaced.
                    outer.setId(2);

                    return outer;
                } else {
                    ((LinearLayout) outer.findViewById(2)).setBackgroundColor((Integer)DATA.get(position).getItemObject());
                    return outer;
                }
            }
        }


        /**
         * Text dropdown rows reuse a recycled view through the TextView with id 1. Colour rows are
         * built anew on every call as a block at least 400 by 40 dp, converted with
         * pBasics.dpToPx, filled with the item's colour; the TextView inside is given no text, so
         * only the colour shows.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            LinearLayout outer = (LinearLayout) convertView;

            if (!isColors) {
                if (outer == null) {
                    TextView textView = new TextView(mContext);
                    textView.setId(1);
                    if (!MustTranslate)
                        textView.setText(DATA.get(position).getItemText());
                    else
                        textView.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));

                    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setPadding(0, 10, 0, 10);
                    textView.setTypeface(psCommon.tf_Bold);
                    textView.setTextSize(17);
                    textView.setTextColor(0xFF000080);

                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setPadding(10, 0, 0, 0);
                    ll.addView(textView);
                    LinearLayout outerView = new LinearLayout(mContext);
                    outerView.setPadding(0, 13, 0, 13);
                    outerView.addView(ll);
                    outer = outerView;

                    return outer;
                } else {
                    TextView textView = (TextView) outer.findViewById(1);
                    if (!MustTranslate)
                        textView.setText(DATA.get(position).getItemText());
                    else
                        textView.setText(cComponentsCommon.getMasterLanguageString(DATA.get(position).getItemText()));
                    return outer;
                }
            }
            else{
                LinearLayout ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setMinimumWidth(pBasics.dpToPx(mContext,400));
                ll.setMinimumHeight(pBasics.dpToPx(mContext,40));
                ll.setPadding(0, 13, 0, 13);
                ll.setBackgroundColor((Integer)DATA.get(position).getItemObject());
                ll.setGravity(Gravity.CENTER);
                TextView textView = new TextView(mContext);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setPadding(0, 10, 0, 10);
                textView.setTypeface(psCommon.tf_Bold);
                textView.setTextSize(17);
                textView.setTextColor(0xFF000080);
                ll.addView(textView);

                return ll;
            }


        }


    }

    /**
     * Shows the rows of the domain's lookup cursor, using its lookup key column as each entry's
     * key and its display column as text. When REQUIRED is false, position 0 is a blank entry and
     * position p maps to cursor row p - 1: with 3 rows the count is 4, and position 2 reads row 1.
     * REQUIRED is read on every call, not fixed at construction.
     */
    public class DatabaseAdapter extends BaseAdapter implements SpinnerAdapter {

        private Context mContext;

        gsDataDomain dDom;

        pCursor iCursor;

        public DatabaseAdapter(Context context, gsDataDomain dom) {
            mContext = context;
            dDom = dom;
            // The lookup source list must be a pCursor for data lookup domains; the cursor is
            // taken once here, so refreshing its data through the outer RefreshData builds a new
            // adapter.
            iCursor = (pCursor) dDom.getDomain_Lookup().getLookupSourceList();
        }

        /**
         * Delegates to the domain's own refresh; the cursor taken by the constructor is kept.
         */
        public void RefreshData() {
            if (dDom != null)
                dDom.RefreshData();
        }

        /**
         * Not-required counts add the blank entry; a null cursor or a failure while counting gives
         * 1, leaving only the blank entry.
         */
        public int getCount() {
            if (REQUIRED) {
                if (iCursor != null)
                    return iCursor.getCursor().getCount();
                else
                    return 0;
            }
            else {
                try {
                    if (iCursor != null) {
                        if (iCursor.getCursor() != null)
                            return iCursor.getCursor().getCount() + 1;
                    }
                }
                catch (Exception e)
                {

                }
                return 1;
            }

        }

        /**
         * Moves the lookup cursor to the entry's row and returns its key column; the blank entry
         * returns "" without moving the cursor, and a null cursor returns null.
         */
        public Object getItem(int position) {

            if (REQUIRED) {
                if (iCursor != null) {
                    iCursor.getCursor().moveToPosition(position);
                    return iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceKey()));
                } else
                    return null;
            }
            else{
                if (iCursor != null) {

                    if (position>=1){
                        iCursor.getCursor().moveToPosition(position-1);
                        return iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceKey()));
                    }
                    else
                        return "";
                } else
                    return null;
            }

        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The closed view is a bare TextView, not wrapped in layouts. The cursor is moved first
         * because the text is read from its current row; the blank entry leaves the cursor where
         * it was and shows "". Text is translated only when the editor's domain is a LookupData
         * lookup of kind BBDD and getMustBeTranstated is true; MustTranslate plays no part here.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (REQUIRED) {
                if (iCursor != null)
                    iCursor.getCursor().moveToPosition(position);
            }
            else{
                if (position>0){
                    if (iCursor != null)
                        iCursor.getCursor().moveToPosition(position-1);
                }
            }

            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(mContext);
                textView.setId(1);

                textView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(0xFF000000);
                textView.setPadding(0, 0, 0, 0);

                if (getEditor()!=null){
                    if (pBasics.isEquals(getEditor().getWebClass(),"BIG_BOLD")){
                        textView.setTypeface(psCommon.tf_Bold);
                        textView.setTextSize(17);
                    }
                    else{
                        textView.setTypeface(psCommon.tf_Normal);
                        textView.setTextSize(17);
                    }
                }
                else{
                    textView.setTypeface(psCommon.tf_Normal);
                    textView.setTextSize(17);
                }

                pBasics.isPlus8Inch();

                if (!REQUIRED && position==0){
                    textView.setText("");
                }
                else {
                    if (getEditor() != null &&
                            (gsDataDomain) getEditor().getEditorDomainObject() != null &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() != null &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.BBDD &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                        textView.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay()))));
                    } else
                        textView.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay())));
                }
                return textView;
            } else {
                if (!REQUIRED && position==0){
                    textView.setText("");
                }
                else {
                    if (getEditor() != null &&
                            (gsDataDomain) getEditor().getEditorDomainObject() != null &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() != null &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.BBDD &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                        textView.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay()))));
                    } else
                        textView.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay())));
                }
                return textView;
            }
        }


        /**
         * Same row selection, blank handling and translation test as getView, with dropdown
         * styling: full width, wrap-content height, padding and bold type at size 17. A recycled
         * TextView only has its text replaced.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            if (REQUIRED) {
                if (iCursor != null)
                    iCursor.getCursor().moveToPosition(position);
            }
            else{
                if (position>0){
                    if (iCursor != null)
                        iCursor.getCursor().moveToPosition(position-1);
                }
            }

            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(mContext);
                textView.setId(1);
                textView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                textView.setPadding(10, 20, 10, 20);
                textView.setTextSize(17);
                textView.setTypeface(psCommon.tf_Bold);
                textView.setTextColor(0xFF000080);


                if (!REQUIRED && position==0){
                    textView.setText("");
                }
                else {
                    if (getEditor() != null &&
                            (gsDataDomain) getEditor().getEditorDomainObject() != null &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() != null &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.BBDD &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                        textView.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay()))));
                    } else
                        textView.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay())));
                }


            } else {
                if (!REQUIRED && position==0){
                    textView.setText("");
                }
                else {
                    if (getEditor() != null &&
                            (gsDataDomain) getEditor().getEditorDomainObject() != null &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() != null &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getDomain_Lookup().getLookupKind() == pEnum.gsDataDomainLookUpKindEnum.BBDD &&
                            ((gsDataDomain) getEditor().getEditorDomainObject()).getMustBeTranstated()) {
                        textView.setText(cComponentsCommon.getMasterLanguageString(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay()))));
                    } else
                        textView.setText(iCursor.getCursor().getString(iCursor.getCursor().getColumnIndex(dDom.getDomain_Lookup().getLookupSourceDisplay())));
                }
            }

            return textView;
        }


    }

    /**
     * Shows a static lookup list of gsDataDomainLookUpValue entries. Display texts are copied into
     * lTextos once, in the constructor, while getCount and getItem reread the domain's list on
     * each call, so the list must not change size after construction or views are asked for
     * positions the arrays do not hold.
     */
    public class StaticAdapter extends BaseAdapter implements SpinnerAdapter {

        private Context mContext;

        gsDataDomain dDom;

        private String[] lCodigos;
        private String[] lTextos;

        /**
         * Builds the key and text arrays, adding a blank "" entry at index 0 when REQUIRED is
         * false. For example, entries (A, Alpha) and (B, Beta) that are not required give keys "",
         * "A", "B" and texts "", "Alpha", "Beta". A null list gives one blank slot when not
         * required, and null arrays with a count of 0 when required.
         */
        public StaticAdapter(Context context, gsDataDomain dom) {
            mContext = context;
            dDom = dom;

            ArrayList<gsDataDomainLookUpValue> t = (ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList();
            if (t != null) {
                int dimension = t.size();
                if (!REQUIRED)
                    dimension++;
                lTextos = new String[dimension];
                lCodigos = new String[dimension];

                if (!REQUIRED) {
                    lCodigos[0] = "";
                    lTextos[0] = "";
                    for (int i = 0; i < dimension - 1; i++) {
                        lCodigos[i+1] = t.get(i).getKey();
                        lTextos[i+1] = t.get(i).getValue();
                    }
                } else {
                    for (int i = 0; i < dimension; i++) {
                        lCodigos[i] = t.get(i).getKey();
                        lTextos[i] = t.get(i).getValue();
                    }
                }
            }
            else {
                if (!REQUIRED) {
                    lTextos = new String[1];
                    lCodigos = new String[1];
                    lCodigos[0] = "";
                    lTextos[0] = "";
                }
            }

        }

        /**
         * Counts the live lookup list, plus one for the blank entry when not required; a null list
         * gives 0 or 1.
         */
        public int getCount() {
            if (REQUIRED) {
                if ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList() != null)
                    return ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList()).size();
                else
                    return 0;
            }
            else{
                if ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList() != null)
                    return ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList()).size()+1;
                else
                    return 1;
            }

        }

        /**
         * Returns the lookup value object, shifted by one when the blank entry exists; the blank
         * entry and a null list both return "", which the selection listener and SetValue treat as
         * the key "".
         */
        public Object getItem(int position) {

            if (REQUIRED) {
                if ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList() != null) {
                    return ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList()).get(position);
                } else
                    return "";
            }
            else
            {
                if ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList() != null) {

                    if (position>=1){
                        return ((ArrayList<gsDataDomainLookUpValue>) dDom.getDomain_Lookup().getLookupSourceList()).get(position-1);
                    }
                    else
                        return "";
                } else
                    return "";
            }

        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reads the text from the snapshot taken in the constructor rather than the live list. A
         * recycled TextView only has its text replaced; a new one gets bold type for the BIG_BOLD
         * web class and normal type otherwise, at size 17.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(mContext);
                textView.setId(1);
                textView.setText(lTextos[position]);
                textView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(0xFF000000);
                textView.setPadding(0, 0, 0, 0);

                if (getEditor()!=null){
                    if (pBasics.isEquals(getEditor().getWebClass(),"BIG_BOLD")){
                        textView.setTypeface(psCommon.tf_Bold);
                        textView.setTextSize(17);
                    }
                    else{
                        textView.setTypeface(psCommon.tf_Normal);
                        textView.setTextSize(17);
                    }
                }
                else{
                    textView.setTypeface(psCommon.tf_Normal);
                    textView.setTextSize(17);
                }

                pBasics.isPlus8Inch();

                return textView;
            } else {
                textView.setText(lTextos[position]);
                return textView;
            }
        }


        /**
         * Dropdown rows use the same snapshot texts, styled as full-width, wrap-content-height
         * bold text with padding.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(mContext);
                textView.setId(1);
                textView.setText(lTextos[position]);
                textView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                textView.setPadding(10, 20, 10, 20);
                textView.setTypeface(psCommon.tf_Bold);
                textView.setTextSize(17);
                textView.setTextColor(0xFF000080);
            } else {
                textView.setText(lTextos[position]);
            }

            return textView;
        }


    }

    /**
     * Called by ForceDomainRefresh; when it is null, refreshing only reselects the current value.
     */
    public OnDataDomainRefreshListener onDataDomainRefreshListener = null;

    /**
     * Receives the combo box itself, so the listener can reload the data behind its editor's
     * domain.
     */
    public interface OnDataDomainRefreshListener{
         void onRefresh (gsEditComboBox values);
    }

    public void setOnDataDomainRefreshListener(OnDataDomainRefreshListener listener){
        onDataDomainRefreshListener = listener;
    }

    /**
     * The current value is read first because a new adapter loses the selection. Only the
     * data-lookup case is rebuilt: the listener reloads the domain, then a fresh DatabaseAdapter
     * fetches the lookup cursor again. SetValue then finds the old key at its new position, so a
     * key that moved from position 3 to 1 is still selected; a key no longer present leaves the
     * new adapter's default selection. Other sources are just reselected.
     */
    public void RefreshData() {
        String value = (String) GetValue();
        if (dbadapter != null) {
            ForceDomainRefresh();
            gsDataDomain tmpdom = (gsDataDomain) getEditor().getEditorDomainObject();
            if (tmpdom != null) {
                if (tmpdom.getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
                    dbadapter = new DatabaseAdapter(theContext, tmpdom);
                    component.setAdapter(dbadapter);
                    dbadapter.notifyDataSetChanged();
                }
            }
        }

        //Reset the component value
        this.SetValue(value);
    }

    /**
     * Invokes the registered refresh listener with this control; with no listener it does nothing.
     */
    public void ForceDomainRefresh(){
        if (onDataDomainRefreshListener!=null)
            onDataDomainRefreshListener.onRefresh(gsEditComboBox.this);
    }

}
