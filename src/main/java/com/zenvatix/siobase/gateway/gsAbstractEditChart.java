/*
 * Wraps a gsEditChartV2. Unlike the other controls it skips AssignEvents, so no click or value
 * events are wired, and DoNow forwards to the chart directly.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditChartV2;

public class gsAbstractEditChart extends gsAbstractEditBaseControl {
    public void CreateVisualComponent()
    {
        component= new gsEditChartV2(getContext());
        SetCommonProperties();
        ((gsEditChartV2) getComponent()).CreateVisualComponent();
    }

    public void DoNow() {
        ((gsEditChartV2) getComponent()).DoNow();
    }

}
