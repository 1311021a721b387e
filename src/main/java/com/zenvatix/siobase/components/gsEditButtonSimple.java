package com.zenvatix.siobase.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

public class gsEditButtonSimple extends gsEditBaseControl {
    /**
     * The button built in CreateVisualComponent; it stays null until that call, which is why
     * setCaption checks for null and getButtonComponent can return null.
     */
    private Button component;

    public gsEditButtonSimple(Context context) {
        super(context);
    }

    @Override
    public void CreateVisualComponent() {
        // The base setup runs first; innerLayout, which the button is added to below, belongs to
        // the base class.
        super.CreateVisualComponent();

        this.component = new Button(this.theContext);
        // MATCH_PARENT in both directions makes the button fill innerLayout.
        this.component.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        if (!pBasics.isPlus8Inch()) {
            this.component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            this.component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }
        this.innerLayout.addView(this.component);
        this.component.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the anonymous listener, "this" is the View.OnClickListener, so the
                // control is passed explicitly. The listener receives this control plus the editor.
                if (gsEditButtonSimple.this.onControlClickListener != null)
                    gsEditButtonSimple.this.onControlClickListener.onClick(gsEditButtonSimple.this, gsEditButtonSimple.this.getEditor());

            }
        });
        this.component.setTypeface(psCommon.tf_Bold);
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:
                // Without an editor there is no web class, so only the green background is set and
                // no text is set here; a later setCaption can still supply it.
                if (this.getEditor() != null) {
                    // Web classes are compared with pBasics.isEquals and the first match wins;
                    // these branches call toUpperCase on getCaption, so the caption must already
                    // be non-null before CreateVisualComponent, and a caption "Save" is shown as
                    // "SAVE".
                    if (pBasics.isEquals(this.getEditor().getWebClass(), "INSERT")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_fpos_blue);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "MODIFY")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_fpos_green);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "SELECT")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_fpos_orange);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "CANCEL")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_fpos_red);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "DUMMY")) {
                        // DUMMY keeps the caption as text but paints it transparent, so nothing
                        // readable appears on the button.
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_dummy);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.TRANSPARENT);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "PURPLE")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_fpos_purple);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "KIOSK_OK")) {
                        this.component.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "kiosk_button_selector_ok", ""));
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                        this.component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "KIOSK_CANCEL")) {
                        this.component.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "kiosk_button_selector_cancel", ""));
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                        this.component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    } else {
                        // Any web class not listed above gets the green background and keeps the
                        // caption exactly as written, not upper-cased.
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_green);
                        this.component.setText(this.getCaption());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    }
                } else this.component.setBackgroundResource(R.drawable.btn_siodroid_green);
                break;
            default:
                // Same web-class choices as the market branch but with the non-fpos drawables; the
                // two kiosk cases resolve their drawables the same way in both branches.
                if (this.getEditor() != null) {
                    if (pBasics.isEquals(this.getEditor().getWebClass(), "INSERT")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_blue);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "MODIFY")) {
                        // Here MODIFY shares the fallback's green background, so MODIFY and an
                        // unlisted web class differ only in whether the caption is upper-cased.
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_green);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "SELECT")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_orange);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "CANCEL")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_red);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "DUMMY")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_dummy);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.TRANSPARENT);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "PURPLE")) {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_purple);
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "KIOSK_OK")) {
                        this.component.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "kiosk_button_selector_ok", ""));
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                        this.component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    } else if (pBasics.isEquals(this.getEditor().getWebClass(), "KIOSK_CANCEL")) {
                        this.component.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "kiosk_button_selector_cancel", ""));
                        this.component.setText(this.getCaption().toUpperCase());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                        this.component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    } else {
                        this.component.setBackgroundResource(R.drawable.btn_siodroid_green);
                        this.component.setText(this.getCaption());
                        this.component.setTextColor(android.graphics.Color.WHITE);
                    }
                } else this.component.setBackgroundResource(R.drawable.btn_siodroid_green);
                break;
        }

    }


    @Override
    public Object GetValue() {
        // A plain button carries no data, so null is returned every time.
        return null;
    }

    /**
     * Nothing is stored; the argument is discarded.
     */
    @Override
    public void SetValue(Object value) {
    }

    @Override
    public void setCaption(String value) {
        super.setCaption(value);
        // Sets the caption as given, without upper-casing, so calling setCaption("Save") after
        // creation replaces an upper-cased "SAVE" with "Save".
        if (this.component != null) this.component.setText(value);
    }

    /**
     * Returns null if CreateVisualComponent has not run yet.
     */
    public Button getButtonComponent() {
        return this.component;
    }
}
