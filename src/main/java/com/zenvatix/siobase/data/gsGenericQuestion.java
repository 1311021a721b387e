/*
 * Shows a question dialog: a caption, a body text in a label, and OK and Cancel footer buttons.
 * The constructor stores both texts and sets the caption, and ViewInitialized later copies the
 * body into the label. Either button reports true or false to the registered OnDialogResult and
 * then dismisses theDialog, so with no listener set the answer is simply lost.
 */
package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.persistence.gsEditor;

public class gsGenericQuestion extends gsGenericData {
    protected String questionBody;
    protected String questionCaption;

    // Define your listener as a member variable
    public OnDialogResult onDialogResult = null;

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFields() {
        // ViewInitialized looks up this label by the name Help, so the two names must stay in
        // step.
        EditorAdd("main",
                pEnum.EditorKindEnum.Label,
                "Help",
                null,
                0,0,
                -1,-1,
                "",null,
                null,
                0);
    }

    @Override
    public void CreateFooterBar() {
        FooterAdd("main",pEnum.EditorKindEnum.Button,"BTOK",null,0,0,-2,-2,gsGenericCommon.getLanguageString(R.string.Aceptar),null,null);
        FooterAdd("main",pEnum.EditorKindEnum.Button,"BTCANCEL",null,0,0,-2,-2,gsGenericCommon.getLanguageString(R.string.Cancelar),null,null);

        GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // The result is reported before the dialog closes. The sender passed on is the
                // dialog.
                DialogResult(gsGenericQuestion.this, true);
                theDialog.Dismiss();
            }
        });

        GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // Cancel reports false the same way OK reports true, before dismissing.
                DialogResult(gsGenericQuestion.this, false);
                theDialog.Dismiss();
            }
        });

    }

    @Override
    public void CreateDataConnection() {
    }

    @Override
    public void CreateActions() {
    }

    @Override
    protected void ViewInitialized(){
        // A null body falls back to a fixed placeholder text, while an empty string is shown as
        // is.
        if (questionBody == null)
            ((gsAbstractEditWeb)GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue("Testo de la pregunta no disponible.");
        else
            ((gsAbstractEditWeb) GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(questionBody);
    }

    public gsGenericQuestion(String Caption, String Body){
        super(null);

        setDialogKind(pEnum.sioDialogKind.Help);

        // The context comes from the shared common values, not from a caller.
        context = gsGenericCommon.gsGenericCommonValues.context;
        questionCaption = Caption;
        questionBody = Body;

        this.setCaption(questionCaption);
    }


    public void setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }

    /**
     * With no listener registered the result is discarded.
     */
    protected void DialogResult(Object sender,Boolean Ok){
        if (onDialogResult!=null)
            onDialogResult.onResult(sender,Ok);
    }

    public interface OnDialogResult {
        void onResult(Object sender,Boolean Ok);
    }

}
