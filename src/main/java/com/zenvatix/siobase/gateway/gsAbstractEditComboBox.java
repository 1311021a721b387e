/*
 * Wraps a gsEditComboBox: it creates the component, wires the base events and properties, and
 * re-raises the box's data-domain refresh request as this wrapper's own
 * OnDataDomainRefreshListener event. Data calls forward only once the component exists.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.components.gsEditComboBox;

import java.util.ArrayList;

public class gsAbstractEditComboBox extends gsAbstractEditBaseControl {

    public void CreateVisualComponent()
    {
        component= new gsEditComboBox(getContext());

        AssignEvents();
        SetCommonProperties();

        ((gsEditComboBox) getComponent()).setOnDataDomainRefreshListener(new gsEditComboBox.OnDataDomainRefreshListener() {

            @Override
            public void onRefresh(gsEditComboBox src) {
                // Passes this wrapper, not the gsEditComboBox, to the listener, so the handler can
                // call setComboBoxData or RefreshData on it.
                ForceDomainRefresh();
            }
        });

        ((gsEditComboBox) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose()
    {
        super.Dispose();
    }

    /**
     * Ignored when no component exists; the list is not kept for later.
     */
    public void setComboBoxData(ArrayList<pCommonClases.ComboBoxData> value)
    {
        if (getComponent() != null) {
            ((gsEditComboBox) getComponent()).setComboBoxData(value);
        }
    }

    public void RefreshData()
    {
        if (getComponent() != null) {
            ((gsEditComboBox) getComponent()).RefreshData();
        }
    }

    // region events

    public interface OnDataDomainRefreshListener {
        public void onRefresh(gsAbstractEditComboBox src);
    }

    public OnDataDomainRefreshListener onDataDomainRefreshListener = null;

    public void setOnDataDomainRefreshListener(OnDataDomainRefreshListener listener) {
        onDataDomainRefreshListener = listener;
    }

    /**
     * Does nothing when no listener is set; only one listener is held, and setting another
     * replaces it.
     */
    public void ForceDomainRefresh() {
        if (onDataDomainRefreshListener != null) {
            onDataDomainRefreshListener.onRefresh(this);
        }
    }

    // endregion events

    //region datasourcelist

    public void setDataSourceList(Object value) {
    }



    public void setDataSourceListKey(Object value) {
    }

    public void setDataSourceListPath(Object value) {
    }

    //endregion datasourcelist

}
