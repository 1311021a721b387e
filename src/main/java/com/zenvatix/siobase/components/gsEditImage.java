/*
 * Provides a form control that shows one image, stores it as a byte array and lets the user
 * replace or clear it. CreateVisualComponent builds an ImageView inside a RelativeLayout and loads
 * the start value from the data cursor. When the editor is in color-only mode, that value is a PNG
 * painted from a color column. A tap on the control, the image or the hint label either opens the
 * context menu or opens the picker dialog in color mode, and a long press asks whether to delete
 * the image. Every accepted change goes through SetValue, writes or clears the color field, then
 * notifies the cursor and the change listener.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutImagePicker;

import java.io.ByteArrayOutputStream;

public class gsEditImage extends gsEditBaseControl {
    /**
     * Category and image cursors are not read here; CallDialog copies both onto each new picker
     * dialog.
     */
    public pCursor cursorCategorias;
    /**
     * Bytes of the current image and the exact result of GetValue; null means no image, while the
     * placeholder drawable is never stored here.
     */
    private byte[] internalvalue;
    public pCursor cursorImagenes;

    /**
     * Size hint forwarded to the picker in CallDialog.
     */
    public pEnum.imageSize ImageSize = pEnum.imageSize.Normal;
    private Boolean mustDelete;

    /**
     * Container that stacks the image and, when editable, the hint label on top of it.
     */
    private RelativeLayout possitionLayout;
    private TextView pressMessage;

    /**
     * Holds the picker only while it is open; both result callbacks dispose of it and set it back
     * to null.
     */
    private inoutImagePicker theDialog;

    private ImageView component;


    public gsEditImage(Context context) {
        super(context);
    }


    /**
     * Builds the views and wires the listeners, then loads the start value, and only after that
     * sets enabled state and the hint, because InitializeMessage reads isEnabled().
     */
    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        component = new ImageView(theContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        component.setLayoutParams(lp);
        // Lets the ImageView resize to the bitmap's aspect ratio instead of keeping an empty
        // frame.
        component.setAdjustViewBounds(true);

        possitionLayout = new RelativeLayout(theContext);
        possitionLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        innerLayout.addView(possitionLayout);

        possitionLayout.addView(component);
        component.setBackgroundResource(R.drawable.button_image_background);

        // Read-only editors show the bare image, with no button background and no padding.
        if ((getEditor() != null) && getEditor().getEditorReadOnly()) {
            component.setBackgroundColor(0);
            component.setPadding(0, 0, 0, 0);
        }

        component.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            }
        });
        // Color-only editors skip the menu and open the picker directly on screen 1 with color
        // selection on; other editable cases show the context menu, including when there is no
        // editor.
        component.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    if (getEditor() != null) {
                        if (!getEditor().getEditorReadOnly()) {
                            if (getEditor().getOnlyColor()) CallDialog(1, true);
                            else component.showContextMenu();
                        }
                    } else component.showContextMenu();
                }
            }
        });
        // Deleting is not offered in color-only mode, because there the image is only a rendering
        // of the color field.
        component.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isEnabled()) {
                    if (getEditor() != null) {
                        if (!getEditor().getEditorReadOnly()) {
                            if (!getEditor().getOnlyColor()) DeleteImage();
                        }
                    } else DeleteImage();

                }
                // Returning true consumes the long press, so Android does not also open the
                // context menu for it.
                return true;
            }
        });

        Integer theIndex;
        // New records, and editors with neither an image field nor color-only mode, start empty
        // through SetValue(null).
        if ((getDataCursor() != null) && (getEditor() != null)) {
            //Origen del valor
            if (!getEditor().getNewRecord()) {
                if (getEditor().getEditorField() != null) {
                    // A cursor before its first row or with no rows has nothing to read, so the
                    // value is cleared instead.
                    if ((getDataCursor().getCursor().getPosition() >= 0) && (getDataCursor().getCursor().getCount() > 0)) {
                        // The editor field name must be a column of the cursor, because its index
                        // is passed straight to getBlob.
                        theIndex = getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName());
                        SetValue(getDataCursor().getCursor().getBlob(theIndex));
                    } else SetValue(null);
                } else if (getEditor().getOnlyColor() && (getDataCursor().getCursor().getPosition() >= 0) && (getDataCursor().getCursor().getCount() > 0)) {
                    theIndex = getDataCursor().getCursor().getColumnIndex(getEditor().getFieldColor().getFieldName());
                    Integer colorBack = getDataCursor().getCursor().getInt(theIndex);

                    //Color to Bitmap
                    Bitmap.Config conf = Bitmap.Config.RGB_565;
                    // For example, a stored color of 0xFFFF0000 gives an 80x80 RGB_565 bitmap
                    // filled with red, and that bitmap is compressed to PNG bytes before SetValue.
                    int width = 80, height = 80;
                    Bitmap theBitmap = Bitmap.createBitmap(width, height, conf);
                    theBitmap.eraseColor(colorBack);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
                    theBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    SetValue(byteArray);
                } else SetValue(null);
            } else SetValue(null);
        }

        InitializeEnabledStatus();
        InitializeMessage();

        // The same tap and long-press rules are set on the control itself, so a touch outside the
        // ImageView acts the same way.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (isEnabled()) {
                    if (getEditor() != null) {
                        if (!getEditor().getEditorReadOnly()) {
                            if (getEditor().getOnlyColor()) CallDialog(1, true);
                            else component.showContextMenu();
                        }
                    } else component.showContextMenu();
                }
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isEnabled()) {
                    if (getEditor() != null) {
                        if (!getEditor().getEditorReadOnly()) {
                            if (!getEditor().getOnlyColor()) DeleteImage();
                        }
                    } else DeleteImage();

                }
                return true;
            }
        });

    }

    /**
     * Accepts null, a Drawable or a byte array; any other type fails the cast to byte[] below.
     */
    @Override
    public void SetValue(Object theValue) {
        // Clearing stores null and shows the noimagen placeholder, except in read-only editors,
        // which keep whatever drawable is already shown.
        if (theValue == null) {
            internalvalue = (byte[]) theValue;
            if ((getEditor() != null) && getEditor().getEditorReadOnly()) {
            } else
                component.setImageDrawable(cComponentsCommon.context.getResources().getDrawable(R.drawable.noimagen));
            return;
        }
        // A Drawable is converted to bytes so that GetValue always returns a byte array; if
        // conversion gives null, the control is treated as empty and shows the placeholder.
        if (theValue instanceof Drawable) {
            Drawable draw = (Drawable) theValue;
            internalvalue = pImage.GetBytesFromDrawable(draw);
            if (internalvalue == null) {
                if ((getEditor() != null) && getEditor().getEditorReadOnly()) {
                } else
                    component.setImageDrawable(cComponentsCommon.context.getResources().getDrawable(R.drawable.noimagen));
                return;
            }
            component.setImageDrawable(draw);
            return;
        }
        // Bytes are decoded back into a drawable through pImage for display.
        internalvalue = (byte[]) theValue;
        if (internalvalue != null) component.setImageDrawable(pImage.GetImagefromBytes(internalvalue, getContext()));
        else {
            if ((getEditor() != null) && getEditor().getEditorReadOnly()) {
            } else
                component.setImageDrawable(cComponentsCommon.context.getResources().getDrawable(R.drawable.noimagen));
        }
    }

    /**
     * Writes the color into the editor's color field only when a data cursor, an editor and a
     * color field all exist; null clears it.
     */
    public void SetColorValue(Integer theValue) {
        if ((getDataCursor() != null) && (getEditor() != null)) {
            if (getEditor().getFieldColor() != null) getEditor().getFieldColor().setValue(theValue);
        }
    }

    @Override
    public Object GetValue() {
        return internalvalue;
    }

    /**
     * component is null until CreateVisualComponent runs and again after Dispose, so the guard
     * lets enable changes arrive at those times.
     */
    @Override
    protected void _EnableDisable(Boolean newValue) {
        super._EnableDisable(newValue);
        if (component != null) component.setEnabled(newValue);
    }


    /**
     * Needs CreateVisualComponent to have run first, because component is dereferenced without a
     * check.
     */
    @Override
    public void Dispose() {
        super.Dispose();
        component.setImageDrawable(null);
        component = null;
    }


    /**
     * Opens a non-modal yes/no question, so this method returns at once; any answer other than OK
     * leaves the image untouched.
     */
    public void DeleteImage() {
        mustDelete = false;
        pQuestion.RunNoModal(cComponentsCommon.getMasterLanguageString("Confirmación"), cComponentsCommon.getMasterLanguageString("¿Desea eliminar la imagen asignada?"), getContext(), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object DialogResult, pQuestion.DialogResult theResult) {
                if (theResult == pQuestion.DialogResult.OK) {
                    // The image and color are cleared before the cursor and the listener are
                    // notified, so both see the empty state.
                    SetValue(null);
                    SetColorValue(null);
                    //Notify changes
                    if (getDataCursor() != null) getDataCursor().ColumnChange(getDataCursor(), null);
                    ControlChangeValue(GetValue());
                }
            }
        });
    }

    public void CallDialog(int screen) {
        CallDialog(screen, false);
    }

    /**
     * A new picker is built on every call and set up from this control's cursors, size, caption
     * and color-only flag; screen picks the picker's opening page.
     */
    public void CallDialog(int screen, boolean selectColor) {
        theDialog = new inoutImagePicker(getContext());
        theDialog.cursorCategorias = cursorCategorias;
        theDialog.cursorImagenes = cursorImagenes;
        theDialog.ImageSize = ImageSize;
        theDialog.setOnlyColor(selectColor);
        theDialog.setCaption(getCaption());


        theDialog.setCancelable(true);
        // Back or outside-touch cancellation only dismisses the dialog; theDialog is not reset on
        // this path.
        theDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                theDialog.dismiss();
            }
        });

        // onCancel disposes the picker and drops the reference; onAccept saves the result first
        // and then does the same cleanup.
        theDialog.setOnDialogResultListener(new inoutImagePicker.OnDialogResultListener() {
            @Override
            public void onCancel(Object theParent) {
                theDialog.dismiss();
                theDialog.Dispose();
                theDialog = null;
            }

            @Override
            public void onAccept(Object theParent, pEnum.ImagePickerKind imageKind, Object theImageResult, Integer theColorResult) {
                mustDelete = true;
                // Every kind stores the returned bytes; Premade and Camera clear the color field,
                // while Color saves the chosen color beside its rendered image.
                switch (imageKind) {
                    case Premade:
                        SetValue((byte[]) theImageResult);
                        SetColorValue(null);
                        //Notify changes
                        if (getDataCursor() != null) getDataCursor().ColumnChange(getDataCursor(), null);
                        ControlChangeValue(GetValue());
                        break;
                    case Camera:
                        SetValue((byte[]) theImageResult);
                        SetColorValue(null);
                        //Notify changes
                        if (getDataCursor() != null) getDataCursor().ColumnChange(getDataCursor(), null);
                        ControlChangeValue(GetValue());
                        break;
                    case Color:
                        SetValue((byte[]) theImageResult);
                        SetColorValue(theColorResult);
                        //Notify changes
                        if (getDataCursor() != null) getDataCursor().ColumnChange(getDataCursor(), null);
                        ControlChangeValue(GetValue());
                        break;
                }

                // Checked because onCancel may already have disposed the picker and set the field
                // to null.
                if (theDialog != null) {
                    theDialog.dismiss();
                    theDialog.Dispose();
                    theDialog = null;
                }
            }
        });
        theDialog.setDialogKind(pEnum.sioDialogKind.Help);
        theDialog.setCaption(getCaption());

        // The view is created after the listeners and caption are set, and before the footer,
        // screen and category are configured.
        theDialog.CreateView();
        theDialog.SetFooterDimension(2, 1);
        theDialog.SetPantalla(screen);
        if (getEditor() != null) {
            // The editor's default image category, if not empty, preselects a category in the
            // picker.
            if (pBasics.isNotNullAndEmpty(getEditor().getImageDefaultCategory())) {
                theDialog.SetInitialValueForCategory(getEditor().getImageDefaultCategory());
            }
        }

        theDialog.ShowModal();

        // The click listener is told once ShowModal returns, for both color and normal picker
        // calls.
        if (onControlClickListener != null) onControlClickListener.onClick(gsEditImage.this, getEditor());
    }

    /**
     * Adds the hint only for enabled, editable controls, so it depends on InitializeEnabledStatus
     * having run before it.
     */
    public void InitializeMessage() {
        Boolean isEditable = true;
        if (getEditor() != null) {
            if (getEditor().getEditorReadOnly()) isEditable = false;
        }
        // A null editor counts as editable, which matches the tap handlers that show the menu when
        // there is no editor.
        if (isEnabled() && isEditable) {

            pressMessage = new TextView(theContext);
            pressMessage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) pressMessage.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

            pressMessage.setBackgroundResource(R.drawable.image_presstoedit);
            pressMessage.setTextColor(Color.WHITE);
            pressMessage.setTypeface(psCommon.tf_Normal);
            pressMessage.setTextSize(12);

            pressMessage.setText(psCommon.getMasterLanguageString("Pulse para seleccionar una imagen"));
            pressMessage.setGravity(Gravity.CENTER_HORIZONTAL);

            pressMessage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (isEnabled()) {
                        if (getEditor() != null) {
                            if (!getEditor().getEditorReadOnly()) {
                                if (getEditor().getOnlyColor()) CallDialog(1, true);
                                else component.showContextMenu();
                            }
                        } else component.showContextMenu();
                    }
                }
            });

            pressMessage.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (isEnabled()) {
                        if (getEditor() != null) {
                            if (!getEditor().getEditorReadOnly()) {
                                if (!getEditor().getOnlyColor()) DeleteImage();
                            }
                        } else DeleteImage();

                    }
                    return true;
                }
            });

            // Added after the ImageView, so RelativeLayout draws the vertically centered hint over
            // the image, and the hint repeats the same tap and long-press rules.
            possitionLayout.addView(pressMessage);

        }
    }

}
