/*
 * Wraps a gsEditButton: CreateVisualComponent builds it from the context, wires events, applies
 * the common properties and then has the button build its own view. setCaption also updates a
 * button that already exists.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditButton;

public class gsAbstractEditButton extends gsAbstractEditBaseControl {
    public void CreateVisualComponent()
    {
        component= new gsEditButton(getContext());

        AssignEvents();
        SetCommonProperties();

        ((gsEditButton) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose()
    {
        ((gsEditButton) getComponent()).removeAllViews();

        super.Dispose();
    }

    public void setCaption(String value) {

        super.setCaption(value);
        if (component != null) {
            ((gsEditButton) getComponent()).setCaption(value);
        }
    }

}
