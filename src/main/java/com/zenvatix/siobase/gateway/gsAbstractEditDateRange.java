/*
 * Wraps a gsEditDateRange, whose constructor needs a width and height, so the editor's geometry is
 * read before the component is built. The date and mode accessors forward to the component and
 * return null when it does not exist. Five page flags, all true by default, are kept here and
 * copied onto the component only when setTabs is called.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditDateRange;

import java.util.Date;

public class gsAbstractEditDateRange extends gsAbstractEditBaseControl {

    public gsAbstractEditDateRange() {
    }

    public void CreateVisualComponent()
    {
        // Must come before construction, because the component receives getWidth() and getHeight()
        // as constructor arguments. Without it an editor-driven control would be built with
        // WRAP_CONTENT or with whatever the setters last stored. SetCommonProperties repeats the
        // same copy later.
        if (getEditor() != null) {
            SetValuesFromEditor();
        }
        component= new gsEditDateRange(getContext(), getWidth(), getHeight());
        AssignEvents();
        SetCommonProperties();

        ((gsEditDateRange) getComponent()).CreateVisualComponent();
    }


    @Override
    public void Dispose()
    {
        super.Dispose();
    }

    /**
     * The from and to accessors, like the mode accessors below, return null when no component
     * exists, and their setters do nothing then.
     */
    public Date getFromDate() {
        if (getComponent() != null) {
            return ((gsEditDateRange) getComponent()).getFromDate();
        }
        return null;
    }
    public void setFromDate(Date value) {
        if (getComponent() != null) {
            ((gsEditDateRange) getComponent()).setFromDate(value);
        }
    }
    public Date getToDate() {
        if (getComponent() != null) {
            return ((gsEditDateRange) getComponent()).getToDate();
        }
        return null;
    }
    public void setToDate(Date value) {
        if (getComponent() != null) {
            ((gsEditDateRange) getComponent()).setToDate(value);
        }
    }
    /**
     * A null result may mean either that no component exists or that the component returned null.
     */
    public pEnum.DateRangeModeEnum getDateRangeMode() {
        if (getComponent() != null) {
            return ((gsEditDateRange) getComponent()).getDateRangeMode();
        }
        return null;
    }
    public void setDateRangeMode(pEnum.DateRangeModeEnum value) {
        if (getComponent() != null) {
            ((gsEditDateRange) getComponent()).setDateRangeMode(value);
        }
    }

    //region Pages visibility management

    private boolean page_All_Enabled = true;

    /**
     * These flags are only stored here; changing one has no effect on the component until setTabs
     * runs.
     */
    private boolean page_Period_Enabled =true;

    private boolean page_Year_Enabled= true;

    private boolean page_Month_Enabled= true;

    private boolean page_Day_Enabled= true;

    public boolean isPage_All_Enabled() {
        return page_All_Enabled;
    }

    public void setPage_All_Enabled(boolean page_All_Enabled) {
        this.page_All_Enabled = page_All_Enabled;
    }

    public boolean isPage_Period_Enabled() {
        return page_Period_Enabled;
    }

    public void setPage_Period_Enabled(boolean page_Period_Enabled) {
        this.page_Period_Enabled = page_Period_Enabled;
    }

    public boolean isPage_Year_Enabled() {
        return page_Year_Enabled;
    }

    public void setPage_Year_Enabled(boolean page_Year_Enabled) {
        this.page_Year_Enabled = page_Year_Enabled;
    }

    public boolean isPage_Month_Enabled() {
        return page_Month_Enabled;
    }

    public void setPage_Month_Enabled(boolean page_Month_Enabled) {
        this.page_Month_Enabled = page_Month_Enabled;
    }

    public boolean isPage_Day_Enabled() {
        return page_Day_Enabled;
    }

    public void setPage_Day_Enabled(boolean page_Day_Enabled) {
        this.page_Day_Enabled = page_Day_Enabled;
    }

    /**
     * Copies the five flags straight onto the component's public fields. CreateVisualComponent
     * does not call it, so it has to be called after the component exists; when the component is
     * null nothing is copied.
     */
    public void setTabs() {

        if (getComponent() != null) {
            ((gsEditDateRange) getComponent()).page_All_Enabled = this.page_All_Enabled;
            ((gsEditDateRange) getComponent()).page_Day_Enabled = this.page_Day_Enabled;
            ((gsEditDateRange) getComponent()).page_Month_Enabled = this.page_Month_Enabled;
            ((gsEditDateRange) getComponent()).page_Period_Enabled = this.page_Period_Enabled;
            ((gsEditDateRange) getComponent()).page_Year_Enabled = this.page_Year_Enabled;
        }
    }

    //endregion Pages visibility management
}
