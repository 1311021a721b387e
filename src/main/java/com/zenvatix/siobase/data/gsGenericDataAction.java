/*
 * Keeps an ordered list of gsAction entries and routes their execution to one listener. ActionAdd
 * builds each action with this object's id and hooks its onDoAction callback to ActionExecute.
 * ActionExecute looks the action up by code and hands it to onDataActionExecuteListener when one
 * is set. setId should precede ActionAdd, since each action copies the id when it is created.
 */
package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

public class gsGenericDataAction {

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

    //OnActionExecuteListener
    public interface OnDataActionExecuteListener {
        /**
         * ActionExecute ignores the returned Boolean.
         */
        Boolean OnDataActionExecute(gsAction action);
    }

    public OnDataActionExecuteListener onDataActionExecuteListener;

    /**
     * @param l As OnDataActionExecuteListener
     */
    public void setOnDataActionExecuteListener(OnDataActionExecuteListener l) {
        onDataActionExecuteListener = l;
    }

    //Programmation fields
    public ArrayList<gsAction> ActionCollection;

    /**
     * Linear scan that returns the first action whose code matches, or null when none does.
     * Duplicate codes are not rejected by ActionAdd, so later duplicates are never found.
     */
    public gsAction ActionCollectionFindByName(String codigo) {
        gsAction result = null;

        for (gsAction ac : ActionCollection) {
            if (ac.getCodigo().equals(codigo)) {
                result = ac;
                break;
            }
        }

        return result;
    }


    public gsGenericDataAction(Object _Parent) {
        this.setParent(_Parent);

        ActionCollection = new ArrayList<>();
    }

    public void ActionAdd(int order, String codigo, String caption, pEnum.ToolBarAction action, String datasourceId) {
        gsAction a = new gsAction();
        a.setAction(action);
        a.setCaption(caption);
        a.setCodigo(codigo);
        a.setOrder(order);
        a.setId(this.getId());
        a.setDataSourceId(datasourceId);

        // The dataSourceId argument is ignored; only the code is used to find the action again.
        a.addOnActionListener(new gsAction.OnActionListener() {
            @Override
            public void onDoAction(gsAction action, String dataSourceId, String codigo) {
                ActionExecute(codigo);
            }

            @Override
            public void onChangeEnabled(gsAction action) {

            }
        });

        ActionCollection.add(a);
    }

    public void ActionExecute(String codigo) {

        if (onDataActionExecuteListener != null) {
            // An unknown code reaches the listener as a null action.
            onDataActionExecuteListener.OnDataActionExecute(ActionCollectionFindByName(codigo));
        }

    }

}
