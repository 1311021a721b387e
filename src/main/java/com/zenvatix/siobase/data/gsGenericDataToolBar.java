package com.zenvatix.siobase.data;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractToolBar;
import com.zenvatix.siobase.persistence.gsAction;

/**
 * Tool bar of a gsGenericData: an action collection (id, ActionCollection, lookup by code, as in
 * gsGenericDataAction) plus where it goes (view, layer, geometry) and the data source it acts on.
 * DisplayToolBars builds the gsAbstractToolBar kept as its component.
 */
public class gsGenericDataToolBar extends gsGenericDataAction {

    private String viewId;
    private int layer;
    private int top;
    private int left;
    private int width;
    private int height;
    private int rows;
    private int cols;
    private gsGenericDataSource dataSource;
    private gsAbstractToolBar component;

    public gsGenericDataToolBar(Object _Parent) {
        super(_Parent);
    }

    public void ActionAdd(gsAction action) {
        ActionCollection.add(action);
    }

    public String getViewId() { return viewId; }
    public void setViewId(String viewId) { this.viewId = viewId; }

    public int getLayer() { return layer; }
    public void setLayer(int layer) { this.layer = layer; }

    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }

    public int getLeft() { return left; }
    public void setLeft(int left) { this.left = left; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public void setRows(int rows) { this.rows = rows; }
    public void setCols(int cols) { this.cols = cols; }

    public gsGenericDataSource getDataSource() { return dataSource; }
    public void setDataSource(gsGenericDataSource dataSource) { this.dataSource = dataSource; }

    public gsAbstractToolBar getComponent() { return component; }
    public void setComponent(gsAbstractToolBar component) { this.component = component; }
}
