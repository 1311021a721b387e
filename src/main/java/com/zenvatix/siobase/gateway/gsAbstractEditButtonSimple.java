/*
 * Wraps a gsEditButtonSimple, creating it in the same order as the other controls: events first,
 * then common properties, then the component's own build step. Caption changes reach a button that
 * already exists.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditButtonSimple;

public class gsAbstractEditButtonSimple extends gsAbstractEditBaseControl {
    public void CreateVisualComponent()
    {
        component= new gsEditButtonSimple(getContext());

        AssignEvents();
        SetCommonProperties();

        ((gsEditButtonSimple) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose()
    {
        super.Dispose();
    }

    public void setCaption(String value) {

        super.setCaption(value);
        if (component != null) {
            ((gsEditButtonSimple) getComponent()).setCaption(value);
        }
    }

}
