/*
 * Builds a multi-line, scrollable text editor inside the base control's innerLayout and binds it
 * to a data cursor column. CreateVisualComponent must run first. It creates the EditText that
 * SetValue, GetValue and _EnableDisable use, and wires the click, key and text-change listeners.
 * It then loads the current row's column value for an existing record. For multi-language editors
 * it adds a right-side icon whose touches call the editor's language handler. Every text change
 * marks the cursor column changed and reports the new value through ControlChangeValue.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class gsEditMemo extends gsEditBaseControl {

    /**
     * Created only in CreateVisualComponent and null until then, which is why _EnableDisable
     * checks it before use.
     */
    private EditText component;

    public gsEditMemo(Context context) {
        super(context);
    }

    public gsEditMemo(Context context, int Rid, int tid) {
        super(context);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        component = new EditText(theContext);
        component.setSingleLine(false);
        component.setScroller(new Scroller(theContext));
        component.setVerticalScrollBarEnabled(true);
        // Lets the text scroll inside the box when it holds more lines than fit, working with the
        // Scroller and vertical scrollbar set above.
        component.setMovementMethod(new ScrollingMovementMethod());
        component.setGravity(Gravity.TOP | Gravity.LEFT);
        component.setTypeface(psCommon.tf_Normal);

        component.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));

        //Compactar box en tablet de 7"
        if (!pBasics.isPlus8Inch()) {
            // The fixed 14 dip text size applies only on this branch; larger screens keep the
            // EditText's default size and padding.
            component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            component.setPadding(6, -1, 6, 0);
        }


        innerLayout.addView(component);

        component.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The click is forwarded with this control and its editor; with no listener set
                // the click is ignored.
                if (onControlClickListener != null)
                    onControlClickListener.onClick(gsEditMemo.this, getEditor());
            }
        });

        component.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key event to the EditText's default handling.
                return false;
            }
        });

        component.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Runs on every edit, and the column change is reported to the cursor before the
                // new value goes to ControlChangeValue.
                if (getDataCursor() != null) {
                    getDataCursor().ColumnChange(getDataCursor(), null);
                }

                ControlChangeValue(GetValue());


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Loads the stored value only for an existing record whose cursor sits on a valid row;
        // position -1 or an empty cursor leaves the box empty. The TextWatcher is already
        // attached, so this load also passes through onTextChanged.
        if (getDataCursor()!=null && getEditor()!=null && getEditor().getNewRecord() == false) {
            if (getEditor().getEditorField()!=null) {
                if (getDataCursor().getCursor().getPosition() >= 0 && getDataCursor().getCursor().getCount() > 0) {
                    SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
                }

            }
        }
        if (getEditor()!=null && getEditor().getTextMultiLanguage()==true) {
            // The icon must be set before the touch listener is built, because
            // RightDrawableOnTouchListener reads the right compound drawable only once, in its
            // constructor.
            component.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edittext_languages, 0);
            component.setOnTouchListener(new RightDrawableOnTouchListener(component) {
                @Override
                public boolean onDrawableTouch(final MotionEvent event) {
                    return onClickIdioma(component);
                }
            });
        }
        InitializeEnabledStatus();
    }

    /**
     * Detects ACTION_DOWN touches over the right compound drawable (index 2 of
     * getCompoundDrawables) and hands them to onDrawableTouch; any other touch returns false so
     * the view handles it normally.
     */
    public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
        Drawable drawable;
        /**
         * Pixels of tolerance around the icon. Example: a view width of 400, drawable width of 48
         * and right padding of 8 give an x band from 342 to 402.
         */
        private int fuzz = 10;

        public RightDrawableOnTouchListener(TextView view) {
            final Drawable[] drawables = view.getCompoundDrawables();
            if (drawables != null && drawables.length == 4)
                this.drawable = drawables[2];
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final Rect bounds = drawable.getBounds();
                // The horizontal band runs from getWidth() minus drawable width minus fuzz to
                // getWidth() minus right padding plus fuzz. The vertical band is the padded
                // height, widened by fuzz.
                if (x >= (v.getWidth() - bounds.width() - fuzz) && x <= (v.getWidth() - v.getPaddingRight() + fuzz)
                        && y >= (v.getPaddingTop() - fuzz) && y <= (v.getHeight() - v.getPaddingBottom()) + fuzz) {
                    return onDrawableTouch(event);
                }
            }
            return false;
        }

        public abstract boolean onDrawableTouch(final MotionEvent event);

    }

    /**
     * Returns false so the touch is not consumed and the EditText still receives it after the
     * editor's language handler runs.
     */
    private boolean onClickIdioma(View v){
        if (getEditor()!=null)
            getEditor().OnControlLanguageClickListener();
        return false;
    }
    @Override
    public void SetValue(Object value) {
        component.setText((String) value);
    }

    @Override
    public Object GetValue() {
        // Never returns null; a null Editable yields an empty string.
        if (component.getText() != null)
            return component.getText().toString();
        else
            return "";
    }

    @Override
    protected void _EnableDisable(Boolean value) {
        super._EnableDisable(value);
        if (component!=null) {
            component.setEnabled(value);
        }
    }

}
