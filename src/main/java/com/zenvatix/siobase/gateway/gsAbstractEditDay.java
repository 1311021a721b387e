/*
 * Wraps a gsEditDay: it builds the component from the context, wires events, applies the common
 * properties and then has the component build its view. Captions set later are forwarded to the
 * component.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditDay;

public class gsAbstractEditDay extends gsAbstractEditBaseControl {
    public void CreateVisualComponent()
    {
        component= new gsEditDay(getContext());

        AssignEvents();
        SetCommonProperties();

        ((gsEditDay) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose()
    {
        ((gsEditDay) getComponent()).removeAllViews();

        super.Dispose();
    }

    public void setCaption(String value) {

        super.setCaption(value);
        if (component != null) {
            ((gsEditDay) getComponent()).setCaption(value);
        }
    }

}
