/*
 * A keyboard key view that holds a normal set of code, text, image and button kind, plus an
 * optional alternate "fill" set, and rebuilds its child image and text views from whichever set is
 * active. The setters for the main text, the main image, the display mode and the fill state call
 * RedrawButton. RedrawButton first places the image and text views for the mode. It then picks the
 * caption and its sp size from the mode, the fill state, the readable text and the screen size,
 * and finally sets visibility and padding, using AdjustTextView for the caption layout. The
 * alternate set only takes effect after AddKeyOnFill, which lets setFillState and getCode switch
 * to it.
 */
package com.zenvatix.siobase.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Before AddKeyOnFill runs, the key behaves as a single-state key: the constructor leaves fill
 * state off and hasStates false, so the alternate fields are never read.
 */
@SuppressLint("NewApi")
public class gsKeyboardPanelKey extends RelativeLayout {

    /**
     * RedrawButton switches on this value in four places. Icon shows the image alone when one
     * exists, otherwise the caption. Text shows the caption, or the image when an image exists and
     * there is no readable text. IconText stacks the image above a caption strip when readable
     * text exists.
     */
    public static enum gsKeyboardPanelKeyButtonMode {
        Icon, Text, IconText;
    }

    /**
     * Starts as Icon in the constructor. It must not be null, because RedrawButton switches on it
     * and a switch on a null enum throws NullPointerException.
     */
    private gsKeyboardPanelKeyButtonMode keyboardButtonMode;

    public gsKeyboardPanelKeyButtonMode getKeyboardButtonMode() {
        return (keyboardButtonMode);
    }

    ;

    public void setKeyboardButtonMode(
            gsKeyboardPanelKeyButtonMode keyboardButtonMode) {
        // Redraws only when the mode actually changes, so setting the same mode again does no
        // layout work.
        if (this.keyboardButtonMode != keyboardButtonMode) {
            this.keyboardButtonMode = keyboardButtonMode;
            RedrawButton();
        }
    }

    ;

    /**
     * Optional shorter caption. When non-null, it replaces text in IconText and Text modes and
     * gets a smaller font size. In IconText mode with an image, it also moves the caption into a
     * bottom strip under the image. Null means the full text is used.
     */
    private String readableText;
    /**
     * Same role as readableText, but read only while the fill state is on.
     */
    private String readableAltText;

    /**
     * Does not redraw; the new value appears at the next RedrawButton, for example after setText,
     * setImage or setFillState.
     */
    public void setReadableText(String readableText) {
        this.readableText = readableText;
    }

    ;

    public void setReadableAltText(String readableAltText) {
        this.readableAltText = readableAltText;
    }

    ;

    public String getReadableText() {
        return (this.readableText);
    }

    public String getReadableAltText() {
        return (this.readableAltText);
    }

    /**
     * True while the alternate set is shown. It can only become true through setFillState, after
     * AddKeyOnFill has set hasStates.
     */
    private boolean fillState;
    private boolean enabled0 = true;

    /**
     * Set only by AddKeyOnFill. While it is false, setFillState returns at once and getCode always
     * returns code.
     */
    private boolean hasStates;

    private gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum buttonColor;

    public void setButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum buttonColor) {
        this.buttonColor = buttonColor;

        switch (this.buttonColor) {
            case Common:
            case Orange:
                // setBackground is only available from API 16 (JELLY_BEAN), so older releases go
                // through setBackgroundDrawable with the same drawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.RelativeLayout1)
                            .setBackground(
                                    getResources()
                                            .getDrawable(
                                                    cInterface
                                                            .getDrawableElementAsResource(
                                                                    psCommon.currentPragma.PRAGMAKIND,
                                                                    "drawablebuttonkeyboardstandard",
                                                                    "")));
                } else {
                    findViewById(R.id.RelativeLayout1)
                            .setBackgroundDrawable(
                                    getResources()
                                            .getDrawable(
                                                    cInterface
                                                            .getDrawableElementAsResource(
                                                                    psCommon.currentPragma.PRAGMAKIND,
                                                                    "drawablebuttonkeyboardstandard",
                                                                    "")));
                }
                break;
            case Red:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.RelativeLayout1).setBackground(
                            getResources().getDrawable(
                                    cInterface.getDrawableElementAsResource(
                                            psCommon.currentPragma.PRAGMAKIND,
                                            "drawablebuttonkeyboardred", "")));
                } else {
                    findViewById(R.id.RelativeLayout1)
                            .setBackgroundDrawable(
                                    getResources()
                                            .getDrawable(
                                                    cInterface
                                                            .getDrawableElementAsResource(
                                                                    psCommon.currentPragma.PRAGMAKIND,
                                                                    "drawablebuttonkeyboardred",
                                                                    "")));
                }
                break;
            case Green:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.RelativeLayout1)
                            .setBackground(
                                    getResources()
                                            .getDrawable(
                                                    cInterface
                                                            .getDrawableElementAsResource(
                                                                    psCommon.currentPragma.PRAGMAKIND,
                                                                    "drawablebuttonkeyboardgreen",
                                                                    "")));
                } else {
                    findViewById(R.id.RelativeLayout1)
                            .setBackgroundDrawable(
                                    getResources()
                                            .getDrawable(
                                                    cInterface
                                                            .getDrawableElementAsResource(
                                                                    psCommon.currentPragma.PRAGMAKIND,
                                                                    "drawablebuttonkeyboardgreen",
                                                                    "")));
                }
                break;
            case Blue:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.RelativeLayout1).setBackground(
                            getResources().getDrawable(
                                    cInterface.getDrawableElementAsResource(
                                            psCommon.currentPragma.PRAGMAKIND,
                                            "drawablebuttonkeyboardblue", "")));
                } else {
                    findViewById(R.id.RelativeLayout1)
                            .setBackgroundDrawable(
                                    getResources()
                                            .getDrawable(
                                                    cInterface
                                                            .getDrawableElementAsResource(
                                                                    psCommon.currentPragma.PRAGMAKIND,
                                                                    "drawablebuttonkeyboardblue",
                                                                    "")));
                }
                break;
            default:
                break;
        }
    }

    ;

    public gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum getButtonColor() {
        return (this.buttonColor);
    }

    ;

    /**
     * Defaults to 1 in the constructor; this class only stores and returns it.
     */
    private int colspan;

    public int getColspan() {
        return (this.colspan);
    }

    ;

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    ;

    public boolean getFillState() {
        return (this.fillState);
    }

    ;

    public void setFillState(boolean state) {
        // A key without an alternate set ignores this call, so it can never enter the fill state.
        if (!hasStates)
            return;

        // Redraws only on an actual change of state.
        if (fillState != state) {
            fillState = state;
            RedrawButton();
        }
    }

    /**
     * Example: after AddKeyOnFill("B", ...) on a key whose code is "b", this returns "b" while the
     * fill state is off and "B" while it is on; without AddKeyOnFill it returns "b" in all cases.
     */
    public String getCode() {
        if (!hasStates)
            return (code);

        if (fillState) {
            return (this.altCode);
        } else {
            return (this.code);
        }
    }

    /**
     * Chooses the large font sizes in RedrawButton. This initial value is always overwritten by
     * the constructor from pBasics.isPlus7Inch.
     */
    private boolean doubleSize = true;

    /**
     * Does not redraw, so a later RedrawButton or a redrawing setter is needed before the text
     * size changes.
     */
    public void setDoubleSize(boolean size) {
        doubleSize = size;
    }

    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    private String text;

    public String getText() {
        return (text);
    }

    /**
     * Redraws at once. The length of this text also decides whether the large size is cut from 29
     * to 20 sp, even when the alternate text is the one shown.
     */
    public void setText(String text) {
        this.text = text;

        RedrawButton();
    }

    private Drawable image;

    @SuppressLint("NewApi")
    public Drawable getImage() {
        return (image);
    }


    /**
     * This method converts dp unit to equivalent pixels, depending on device density. 
     * 
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device density
     */ 
    public int dpToPx(int dp){
        // applyDimension multiplies dp by the display density, and the int cast truncates the
        // result. For example, 8 dp at density 2.0 gives 16 px, while 1 dp at density 1.5 gives
        // 1.5, truncated to 1.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        int myDPI2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, displayMetrics);

        return (myDPI2);
    }

    public void setImage(Drawable image) {
        // Redraws at once, since whether an image exists changes which child view is visible.
        this.image = image;

        RedrawButton();
    }

    public boolean isEnabled0() {
        return (enabled0);
    }

    public void setEnabled0(boolean enabled0) {
        this.enabled0 = enabled0;
    }

    private gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum buttonKind;

    public gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum getButtonKind() {
        return (buttonKind);
    }

    ;

    /**
     * Stored only; RedrawButton does not look at the button kind.
     */
    public void setButtonKind(gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum kind) {
        this.buttonKind = kind;

    }

    private String altCode;

    public void setAltCode(String code) {
        this.altCode = code;
    }

    private String altText;

    public String getAltText() {
        return (altText);
    }

    /**
     * None of the alternate setters redraw; their values are applied when the fill state is
     * switched on.
     */
    public void setAltText(String text) {
        this.altText = text;
    }

    private Drawable altImage;

    public Drawable getAltImage() {
        return (altImage);
    }

    public void setAltImage(Drawable image) {
        this.altImage = image;
    }

    private gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum altButtonKind;

    public gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum getAltButtonKind() {
        return (altButtonKind);
    }

    ;

    public void setAltButtonKind(gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum kind) {
        this.altButtonKind = kind;

    }

    /**
     * Turns the key into a two-state key by storing the alternate code, text, image and kind and
     * setting hasStates. It returns this so the call can be chained onto key creation. It does not
     * redraw, so the alternate set appears only when setFillState(true) changes the state.
     */
    public gsKeyboardPanelKey AddKeyOnFill(String code, String text,
                                           Drawable image, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum kind) {
        hasStates = true;

        setAltCode(code);
        setAltText(text);
        setAltImage(image);
        setAltButtonKind(kind);

        return (this);
    }

    /**
     * Works in four passes: lay out the two child views for the mode; choose caption text and
     * size; set visibility and call AdjustTextView; then apply padding and the drawable. Each pass
     * switches separately on the mode and the fill state, so a new mode has to be handled in all
     * four.
     */
    public void RedrawButton() {
        // First adjust the position of the views
        switch (getKeyboardButtonMode()) {
            case Icon:
                // Position the imageview to fill all the space
                RelativeLayout.LayoutParams layoutParamsAA = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                findViewById(R.id.button_botonera_item_imagemain)
                        .setLayoutParams(layoutParamsAA);

                // Center the text
                ((TextView) findViewById(R.id.button_botonera_item_textmain))
                        .setGravity(Gravity.CENTER);

                break;
            case IconText:
                // Position the textview to use only the bottom portion of the button
                RelativeLayout.LayoutParams layoutParamsAB = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                layoutParamsAB.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                findViewById(R.id.button_botonera_item_textmain)
                        .setLayoutParams(layoutParamsAB);

                // Center the text
                ((TextView) findViewById(R.id.button_botonera_item_textmain))
                        .setGravity(Gravity.CENTER);

                // Position the imageview above the textview
                RelativeLayout.LayoutParams layoutParamsAC = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                // ALIGN_PARENT_TOP together with ABOVE the text view confines the image to the
                // space over the caption. The text view parameters set just before are later
                // replaced by AdjustTextView, which keeps the bottom alignment.
                layoutParamsAC.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParamsAC.addRule(RelativeLayout.ABOVE,
                        findViewById(R.id.button_botonera_item_textmain)
                                .getId());
                findViewById(R.id.button_botonera_item_imagemain)
                        .setLayoutParams(layoutParamsAC);

                break;
            case Text:
                // Position the textview to fill all the space
                RelativeLayout.LayoutParams layoutParamsAD = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                findViewById(R.id.button_botonera_item_textmain)
                        .setLayoutParams(layoutParamsAD);

                // Center the text
                ((TextView) findViewById(R.id.button_botonera_item_textmain))
                        .setGravity(Gravity.CENTER);

                break;
        }

        // Sizes are in sp. 15 is the small size and 29 the large size, used when doubleSize is
        // true and no readable text replaces the caption.
        float finalSize = 15;
        float textSize;
        float finalSizeNormal = 29;
        String textToShow;

        String mytext = getText();
        // The large size drops to 20 sp only for captions longer than one character when
        // isPlus8Inch is true. A single letter such as "A" stays at 29 sp, while "Enter" gets 20.
        if (mytext != null && mytext.length() > 1) {
            if (pBasics.isPlus8Inch()) {
                finalSizeNormal = 20;
            }
        }

        // Get the text to base on the current state
        switch (getKeyboardButtonMode()) {
            // Icon mode ignores readable text. It always takes text or alternate text at the large
            // or small size, so the caption is ready if no image is set.
            case Icon:
                // En el modo Icono, quiere decir que en la parte
                // superior hemos puesto el icono.
                // Pero hay que recuperar el texto para centrarlo en el sitio.

                // Retrieve the text to show (to center)
                if (!fillState) {
                    textToShow = getText();
                } else {
                    textToShow = getAltText();
                }

                // The text size is the normal one
                if (doubleSize) {
                    finalSize = finalSizeNormal;
                } else {
                    finalSize = 15;
                }

                break;
            // With readable text, the caption is 11 sp whatever doubleSize says, since it shares
            // the button with the image in a two-line strip. Without readable text, it gets the
            // same sizes as Icon mode.
            case IconText:
                // En el modo Icono+Texto, quiere decir que en la parte
                // superior hemos puesto el icono.
                // Y en la parte inferior el texto

                // Retrieve the text to show (to center)
                if (!fillState) {
                    // If no readable available, leave the full text
                    if (getReadableText() == null) {
                        textToShow = getText();

                        // The text size is the normal one
                        if (doubleSize) {
                            finalSize = finalSizeNormal;
                        } else {
                            finalSize = 15;
                        }
                    } else {
                        textToShow = getReadableText();

                        // Use a smaller text size
                        if (doubleSize) {
                            finalSize = 11;
                        } else {
                            finalSize = 11;
                        }
                    }

                } else {
                    // If no readable available, leave the full text
                    if (getReadableAltText() == null) {
                        textToShow = getAltText();

                        // The text size is the normal one
                        if (doubleSize) {
                            finalSize = finalSizeNormal;
                        } else {
                            finalSize = 15;
                        }
                    } else {
                        textToShow = getReadableAltText();

                        // Use a smaller text size
                        if (doubleSize) {
                            finalSize = 11;
                        } else {
                            finalSize = 11;
                        }
                    }
                }

                break;
            // Readable text here gets 15 sp with doubleSize and 11 sp without. For example, on a
            // device where isPlus7Inch is true, a readable caption in Text mode is drawn at 15 sp
            // instead of 29 or 20.
            case Text:
                // Retrieve the text to show (to center)
                if (!fillState) {
                    // If no readable available, leave the full text
                    if (getReadableText() == null) {
                        textToShow = getText();

                        // The text size is the normal one
                        if (doubleSize) {
                            finalSize = finalSizeNormal;
                        } else {
                            finalSize = 15;
                        }
                    } else {
                        textToShow = getReadableText();

                        // Use a smaller text size
                        if (doubleSize) {
                            finalSize = 15;
                        } else {
                            finalSize = 11;
                        }
                    }

                } else {

                    // If no readable available, leave the full text
                    if (getReadableAltText() == null) {
                        textToShow = getAltText();

                        // The text size is the normal one
                        if (doubleSize) {
                            finalSize = finalSizeNormal;
                        } else {
                            finalSize = 15;
                        }
                    } else {
                        textToShow = getReadableAltText();

                        // Use a smaller text size
                        if (doubleSize) {
                            finalSize = 15;
                        } else {
                            finalSize = 11;
                        }
                    }
                }

                break;
            default:
                textToShow = "";
                finalSize = 18;
                break;
        }

        android.util.Log.d("gsKeyboardPanelKey", "SIZE DEL TEXTO: " + finalSize);

        // Adjust the text (and the position)
        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                .setText(textToShow);
        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                .setSingleLine(false);
        // The size is set in sp, so the user's system font scale is applied on top of the chosen
        // value.
        textSize = finalSize;
        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                .setTypeface(psCommon.tf_Normal);
        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                .setTextColor(Color.WHITE);

        // Adjust the image
        int finalPadding = 8;
        // Image padding is 8 dp in pixels. It is reduced below to 1 dp when image and readable
        // caption share the button in IconText mode, leaving the image more of the space above the
        // strip.
        finalPadding = this.dpToPx(finalPadding);

        // The normal image and readable text are consulted while the fill state is off, and the
        // alternate image and readable alternate text while it is on. The two switches otherwise
        // mirror each other.
        if (fillState == false) {
            // Normal state
            switch (getKeyboardButtonMode()) {
                // Example: an Icon-mode key with no image shows its caption instead, laid out to
                // fill the button.
                case Icon:
                    // Make the image show
                    if (getImage() != null) {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                .setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                .setVisibility(View.GONE);
                    } else {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                .setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                .setVisibility(View.VISIBLE);
                    }

                    // Position the textview to fill all the space
                    this.AdjustTextView(true);
                    break;
                case IconText:
                    // Show the image and/or the text
                    if (getImage() != null) {
                        // If no readable available, hide the textview and show the icon full
                        if (getReadableText() == null) {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                    .setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                    .setVisibility(View.GONE);

                            // Position the textview to fill all the space
                            this.AdjustTextView(true);
                        } else {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                    .setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                    .setVisibility(View.VISIBLE);
                            // Only this case, and its mirror in the fill state, shows both views
                            // at once, so only they get the small padding and the bottom-strip
                            // caption.
                            finalPadding = this.dpToPx(1);

                            // Position the textview to only use the bottom strip
                            this.AdjustTextView(false);
                        }
                    } else {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                .setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                .setVisibility(View.VISIBLE);

                        // Position the textview to fill all the space
                        this.AdjustTextView(true);
                    }

                    break;
                // In Text mode, an image is shown only when there is no readable text. With
                // readable text, the caption replaces the image rather than sitting under it.
                case Text:
                    // Show the image or the text
                    if (getImage() != null) {
                        // If no readable available, hide the textview and show the icon full
                        if (getReadableText() == null) {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                    .setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                    .setVisibility(View.GONE);
                        } else {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                    .setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                .setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                .setVisibility(View.VISIBLE);
                    }

                    // Position the textview to fill all the space
                    this.AdjustTextView(true);
                    break;
            }
        } else {
            switch (getKeyboardButtonMode()) {
                case Icon:
                    // Make the image show
                    if (getAltImage() != null) {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                .setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                .setVisibility(View.GONE);
                    } else {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                .setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                .setVisibility(View.VISIBLE);
                    }

                    // Position the textview to fill all the space
                    this.AdjustTextView(true);
                    break;
                case IconText:
                    // Show the image and/or the text
                    if (getAltImage() != null) {
                        // If no readable available, hide the textview and show the icon full
                        if (getReadableAltText() == null) {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                    .setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                    .setVisibility(View.GONE);

                            // Position the textview to fill all the space
                            this.AdjustTextView(true);
                        } else {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                    .setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                    .setVisibility(View.VISIBLE);
                            finalPadding = this.dpToPx(1);

                            // Position the textview to only use the bottom strip
                            this.AdjustTextView(false);
                        }
                    } else {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                .setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                .setVisibility(View.VISIBLE);

                        // Position the textview to fill all the space
                        this.AdjustTextView(true);
                    }

                    break;
                case Text:
                    // Show the image or the text
                    if (getAltImage() != null) {
                        // If no readable available, hide the textview and show the icon full
                        if (getReadableAltText() == null) {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                    .setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                    .setVisibility(View.GONE);
                        } else {
                            ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                    .setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                                .setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.button_botonera_item_textmain))
                                .setVisibility(View.VISIBLE);
                    }

                    // Position the textview to fill all the space
                    this.AdjustTextView(true);
                    break;
            }
        }

        // The drawable and padding are set only when an image exists. With none, the image view
        // keeps its old drawable, but every branch above has already set it to GONE.
        if (fillState == false) {
            if (getImage() != null) {
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                        .setPadding(finalPadding, finalPadding, finalPadding,
                                finalPadding);
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                        .setImageDrawable(getImage());
            }
        } else {
            if (getAltImage() != null) {
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                        .setPadding(finalPadding, finalPadding, finalPadding,
                                finalPadding);
                ((ImageView) findViewById(R.id.button_botonera_item_imagemain))
                        .setImageDrawable(getAltImage());
            }
        }
    }

    /**
     * With true, the caption fills the button, centered, in up to two lines at 0.8 line spacing
     * with no padding. With false, it becomes a wrap-content strip aligned to the bottom that
     * always reserves two lines, with tighter 0.7 spacing and 2 dp bottom padding.
     */
    protected void AdjustTextView(boolean large) {
        if (large) {
            // Position the textview to fill all the space
            RelativeLayout.LayoutParams layoutParamsAD = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParamsAD
                    .addRule(RelativeLayout.CENTER_VERTICAL);
            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setGravity(Gravity.CENTER);
            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                    .setLayoutParams(layoutParamsAD);
            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                    .setMaxLines(2);
            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                    .setMinLines(0);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((TextView) findViewById(R.id.button_botonera_item_textmain))
                        .setLineSpacing(0, 0.8f);
            } else {
                ((TextView) findViewById(R.id.button_botonera_item_textmain))
                        .setLineSpacing(0, 0.8f);
            }
            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                    .setPadding(0, 0, 0, 0);
        } else {
            // Position the textview at the bottom of the button
            RelativeLayout.LayoutParams layoutParamsAD = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Using setMinLines(2) together with setMaxLines(2) keeps the strip the same height
            // for one- and two-line captions. Since the image is laid out ABOVE the text view, its
            // size then stays stable.
            layoutParamsAD.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((TextView) findViewById(R.id.button_botonera_item_textmain)).setGravity(Gravity.CENTER);
            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                    .setLayoutParams(layoutParamsAD);
            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                    .setMaxLines(2);
            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                    .setMinLines(2);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((TextView) findViewById(R.id.button_botonera_item_textmain))
                        .setLineSpacing(0, 0.7f);
            } else {
                ((TextView) findViewById(R.id.button_botonera_item_textmain))
                        .setLineSpacing(0, 0.7f);
            }
            ((TextView) findViewById(R.id.button_botonera_item_textmain))
                    .setPadding(0, 0, 0, dpToPx(2));
        }
    }

    /**
     * This two-argument constructor is the only one in the class, so the key is built with an
     * AttributeSet, as when inflated from layout XML. It sets the defaults that the setters and
     * RedrawButton rely on.
     */
    public gsKeyboardPanelKey(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Assigning the field directly skips setButtonColor's background change, so the theme
        // background set below is the one in effect until setButtonColor is called.
        this.buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Common;
        this.colspan = 1;
        readableText = null;
        readableAltText = null;
        this.keyboardButtonMode = gsKeyboardPanelKeyButtonMode.Icon;

        fillState = false;
        hasStates = false;

        // Set the background of the component
        findViewById(R.id.RelativeLayout1)
                .setBackgroundResource(
                        cComponentsCommon
                                .getMasterDrawableThemeResource("button_botonera_drawable"));

        // doubleSize follows isPlus7Inch, while RedrawButton's cut from 29 to 20 sp uses
        // isPlus8Inch. When the first is true and the second false, a multi-letter caption is
        // drawn at 29 sp.
        if (pBasics.isPlus7Inch()) {
            setDoubleSize(true);
        } else {
            setDoubleSize(false);
        }

    }
}
