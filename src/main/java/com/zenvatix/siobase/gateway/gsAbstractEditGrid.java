/*
 * Wraps a gsEditGrid so the rest of the app can use it as an edit control. CreateVisualComponent
 * creates the grid and applies the common properties. It then attaches relay listeners that pass
 * the grid's value-edit and control-select events on to the listeners this wrapper holds. Only
 * after that does it let the grid build itself. AddColumn, DoNow and RefreshContent hand their
 * work straight to that grid, so they depend on CreateVisualComponent having run first.
 */
package com.zenvatix.siobase.gateway;

import android.content.ContentValues;

import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.persistence.gsEditor;

public class gsAbstractEditGrid extends gsAbstractEditBaseControl {

	/**
	 * The relay reads this field each time an edit event fires, so a listener set after
	 * CreateVisualComponent still receives events.
	 */
	public OnValueEditedListener onValueEditedListener = null;

	public interface OnValueEditedListener {
		public boolean onValueEdited(Object sender, gsEditor editor, ContentValues newvalues);
		public boolean onValueEditedNoRefresh(Object sender, gsEditor editor, ContentValues newvalues);
	}

	public void CreateVisualComponent() 
	{
		setComponent(new gsEditGrid(getContext()));
		SetCommonProperties();
		((gsEditGrid)getComponent()).setOnValueEditedListener(new gsEditGrid.OnValueEditedListener() {
			
			@Override
			public boolean onValueEdited(Object sender, gsEditor editor,ContentValues newvalues) {
				// With no listener set, the edit is reported as accepted by returning true; the
				// no-refresh variant below does the same.
				if(onValueEditedListener!=null)
					return onValueEditedListener.onValueEdited(sender, editor, newvalues);
				else
					return true;
			}

			@Override
			public boolean onValueEditedNoRefresh(Object sender,gsEditor editor, ContentValues newvalues) {
				if(onValueEditedListener!=null)
					return onValueEditedListener.onValueEditedNoRefresh(sender, editor, newvalues);
				else
					return true;
			}
		});
		((gsEditGrid)getComponent()).setOnControlSelectListener(new gsEditGrid.OnControlSelectListener() {
			
			@Override
			public void onSelect(Object sender, Object control, boolean selected,int layer) {
				// A select event with no listener set is simply dropped.
				if(onControlSelectListener!=null)
					onControlSelectListener.onSelect(sender, control, selected, layer);
			}
		});
		((gsEditGrid)getComponent()).CreateVisualComponent();
	}

	
	/**
	 * The component is used without a null check, so this needs CreateVisualComponent to have run
	 * first; the same holds for DoNow and RefreshContent.
	 */
	public void AddColumn(gsEditor _colval){
		((gsEditGrid)getComponent()).AddColumn(_colval);
	}

	public void DoNow() {
		((gsEditGrid)getComponent()).DoNow();
	}

	/**
	 * Refreshes by calling the grid's cursor-refreshed handler directly, passing null in place of
	 * a cursor.
	 */
	public void RefreshContent(){
		((gsEditGrid)getComponent()).CursorRefreshedEvent(null);
	}
	
	
	public void setOnValueEditedListener(OnValueEditedListener onValueEditedListener)
	{
		this.onValueEditedListener=onValueEditedListener;
	}
	
	//##########################################################################

	public OnControlSelectListener onControlSelectListener = null;

    public interface OnControlSelectListener {
        public void onSelect(Object sender, Object control, boolean selected, int layer);
    }

	public void setOnControlSelectListener(OnControlSelectListener onControlSelectListener)
	{
		this.onControlSelectListener=onControlSelectListener;
	}
	
}
