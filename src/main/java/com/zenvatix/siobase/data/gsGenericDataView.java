/*
 * Holds the editors of a data view as a flat list of gsEditor. Each editor carries a kind, a name,
 * a position, a width, a label, a domain, a layer and a new-record flag. It is bound to either a
 * gsField or a generic data source, with an optional parent editor for nesting. The EditorAdd
 * overloads differ in whether they set height, bind a field or a data source, or take an explicit
 * read-only flag. Only the overload without height forces read-only on editors placed inside a
 * Grid. EditorCollectionFindByName looks an editor up by its name.
 */
package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;

import java.util.ArrayList;

public class gsGenericDataView {

    private Object parent;

    /**
     * Get the parent
     *
     * @return parent as Object
     */
    public Object getParent() {

        return this.parent;

    }

    /**
     * Set the parent
     *
     * @param parent As Object
     */
    public void setParent(Object parent) {

        this.parent = parent;

    }


    private String id;

    /**
     * Get the id
     *
     * @return id as String
     */
    public String getId() {

        return this.id;

    }

    /**
     * Set the id
     *
     * @param id As String
     */
    public void setId(String id) {

        this.id = id;

    }


    //Programmation fields
    public ArrayList<gsEditor> EditorCollection;

    /**
     * Linear scan returning the first editor whose name equals the argument, or null. Names are
     * not checked for uniqueness when added, so a later duplicate is never returned.
     */
    public gsEditor EditorCollectionFindByName(String name) {
        gsEditor result = null;

        for (gsEditor ed : EditorCollection) {
            if (ed.getEditorName().equals(name)) {
                result = ed;
                break;
            }
        }

        return result;
    }


    /**
     * The list is created here, so the add and find methods never see a null collection.
     */
    public gsGenericDataView(Object _Parent) {
        this.setParent(_Parent);

        EditorCollection = new ArrayList<>();
    }

    /**
     * Height is not set here, so it keeps whatever default gsEditor has.
     */
    public void EditorAdd(pEnum.EditorKindEnum ek, String codi, gsEditor ActualEditor, int x, int y, int width, String label, gsField field, String domain, int layer, Boolean pNewRecord) {
        gsEditor a = new gsEditor();
        a.setEditorKind(ek);
        a.setEditorLabel(label);
        a.setEditorWidth(width);
        a.setEditorXPos(x);
        a.setEditorYPos(y);
        a.setEditorField(field);
        a.setEditorName(codi);
        a.setEditorParent(ActualEditor);
        a.setEditorDomain(domain);
        a.setLayer(layer);
        a.setNewRecord(pNewRecord);

        // Un grid es ReadOnly per a no deixar editar
        if (ActualEditor != null && ActualEditor.getEditorKind() == pEnum.EditorKindEnum.Grid) {
            // Only this overload applies the Grid rule; the others leave a grid's child editable
            // unless readOnly true is passed.
            a.setEditorReadOnly(true);
        }

        EditorCollection.add(a);
    }

    /**
     * Same as the first overload but with an explicit height and without the Grid read-only rule.
     */
    public void EditorAdd(pEnum.EditorKindEnum ek, String codi, gsEditor ActualEditor, int x, int y, int width, int height, String label, gsField field, String domain, int layer, Boolean pNewRecord) {
        gsEditor a = new gsEditor();
        a.setEditorKind(ek);
        a.setEditorLabel(label);
        a.setEditorWidth(width);
        a.setEditorHeight(height);
        a.setEditorXPos(x);
        a.setEditorYPos(y);
        a.setEditorField(field);
        a.setEditorName(codi);
        a.setEditorParent(ActualEditor);
        a.setEditorDomain(domain);
        a.setLayer(layer);
        a.setNewRecord(pNewRecord);

        EditorCollection.add(a);
    }

    /**
     * readOnly comes after domain here, while the data-source overload with readOnly takes it
     * before domain. Both are Boolean, so argument order must be checked when calling.
     */
    public void EditorAdd(pEnum.EditorKindEnum ek, String codi, gsEditor ActualEditor, int x, int y, int width, int height, String label, gsField field, String domain, Boolean readOnly, int layer, Boolean pNewRecord) {
        gsEditor a = new gsEditor();
        a.setEditorKind(ek);
        a.setEditorLabel(label);
        a.setEditorWidth(width);
        a.setEditorHeight(height);
        a.setEditorXPos(x);
        a.setEditorYPos(y);
        a.setEditorField(field);
        a.setEditorName(codi);
        a.setEditorParent(ActualEditor);
        a.setEditorDomain(domain);
        a.setEditorReadOnly(readOnly);
        a.setLayer(layer);
        a.setNewRecord(pNewRecord);

        EditorCollection.add(a);
    }

    /**
     * Binds the editor to an arbitrary data source object instead of a gsField; no field is set.
     */
    public void EditorAdd(pEnum.EditorKindEnum ek, String codi, gsEditor ActualEditor, int x, int y, int width, int height, String label, Object dataSource, String domain, int layer, Boolean pNewRecord) {
        gsEditor a = new gsEditor();
        a.setEditorKind(ek);
        a.setEditorLabel(label);
        a.setEditorWidth(width);
        a.setEditorHeight(height);
        a.setEditorXPos(x);
        a.setEditorYPos(y);
        a.setDataSource(dataSource);
        a.setEditorName(codi);
        a.setEditorParent(ActualEditor);
        a.setEditorDomain(domain);
        a.setLayer(layer);
        a.setNewRecord(pNewRecord);

        EditorCollection.add(a);
    }

    /**
     * Data-source variant with an explicit read-only flag, placed before domain in the parameter
     * list.
     */
    public void EditorAdd(pEnum.EditorKindEnum ek, String codi, gsEditor ActualEditor, int x, int y, int width, int height, String label, Object dataSource, Boolean readOnly, String domain, int layer, Boolean pNewRecord) {
        gsEditor a = new gsEditor();
        a.setEditorKind(ek);
        a.setEditorLabel(label);
        a.setEditorWidth(width);
        a.setEditorHeight(height);
        a.setEditorXPos(x);
        a.setEditorYPos(y);
        a.setDataSource(dataSource);
        a.setEditorName(codi);
        a.setEditorParent(ActualEditor);
        a.setEditorDomain(domain);
        a.setEditorReadOnly(readOnly);
        a.setLayer(layer);
        a.setNewRecord(pNewRecord);

        EditorCollection.add(a);
    }

}
