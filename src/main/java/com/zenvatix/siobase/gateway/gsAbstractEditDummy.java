/*
 * Gets its component from gsEditDummy.getComponent instead of constructing one, and skips
 * AssignEvents and SetCommonProperties, so no stored settings or events are applied.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditDummy;

public class gsAbstractEditDummy extends gsAbstractEditBaseControl {
    public void CreateVisualComponent()
    {
        component= gsEditDummy.getComponent(getContext());
    }

    @Override
    public void Dispose()
    {
        super.Dispose();
    }
}
