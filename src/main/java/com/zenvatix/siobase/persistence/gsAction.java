/*
 * Models a toolbar action: its code, id, caption, image, order, data source and display flags,
 * plus a list of listeners. DoAction passes a trigger to every non-null listener along with the
 * action's data source id and code. setIsEnabled notifies listeners only when the enabled state
 * actually changes. The CreateAction factories build a Custom action whose id equals its code and
 * attach at most one listener.
 */
package com.zenvatix.siobase.persistence;

import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class gsAction
{

	
	/*
     * Eventos
     */
    public static interface OnActionListener
    {
        /**
         * DataSourceId and code come from the action's own getters at the moment DoAction runs.
         */
        public void onDoAction(gsAction action, String DataSourceId, String code);
        public void onChangeEnabled(gsAction gsAction);
    }
    
    public static enum ForceShowEnum
    {
    	None,
    	Icon,
    	IconText;
    }
    public gsAction()
    {
    }
	
    public void setIsMandatoryshow(boolean isMandatoryShow)
    {
    	this.isMandatoryShow=isMandatoryShow;
    }
    private boolean isMandatoryShow=false;
    public boolean getIsMandatoryShow()
    {
    	return this.isMandatoryShow;
    }
    
    public void setForceShow(ForceShowEnum forceShow)
    {
    	this.forceShow=forceShow;
    }
    private ForceShowEnum forceShow=ForceShowEnum.None;
    public ForceShowEnum getForceShow()
    {
    	return this.forceShow;
    }

	/*
	 * Orden de la acción (en las barras)
	 */
	private int order;
	public int getOrder()
	{
		return this.order;
	}
	public void setOrder(int order)
	{
		this.order=order;
	}
	
	/*
	 * Codigo de acción.
	 */
	public String getCodigo(){
		return codigo;
	}
	public void setIsFloating(boolean isFloating)
	{
		this.isFloating=isFloating;
	}
	public boolean getIsFloating()
	{
		return this.isFloating;
	}
	private String codigo;
	public void setCodigo(String codigo){
		this.codigo=codigo;
	}
	
	/*
	 * Caption de la acción
	 */
	public String getCaption(){
		return this.caption;
	}
	public void setCaption(String caption)
	{
		this.caption=caption;
	}
	private String caption;
	private boolean isFloating=false;

	/*
	 * Id.
	 */
	public String getId()
	{
		return this.id;
	}
	public void setId(String id)
	{
		this.id=id;
	}
	private String id;
	
	/*
	 * Bitmap asociado
	 */
	public Object getBitmapResource()
	{
		return this.bitmapResource;
	}
	public void setBitmapResource(Object bitmapResource)
	{
		this.bitmapResource=bitmapResource;
	}
	private Object bitmapResource;

	/*
	 * Tipo de acción.
	 */
	public pEnum.ToolBarAction getAction(){
		return this.action;
	}
	public void setAction(pEnum.ToolBarAction action){
		this.action=action;
	}
	private pEnum.ToolBarAction action;
	
	/*
	 * Si tiene origen de datos.
	 */
	public String getDataSourceId()
	{
		return this.dataSourceId;
	}
	public void setDataSourceId(String dataSourceId)
	{
		this.dataSourceId=dataSourceId;
	}
	private String dataSourceId;
	
	/*
	 * Si está activo
	 */
	public boolean getIsEnabled()
   	{
		return this.isEnabled;
   	}
	public void setIsEnabled(boolean isEnabled)
	{
		// Setting the current value fires nothing; a new action starts enabled, so
		// setIsEnabled(true) on it stays silent.
		if (this.isEnabled!=isEnabled)
		{
			this.isEnabled=isEnabled;
			if (onActionListener!=null)
			{
				for (OnActionListener it:onActionListener)
				{
					// Null entries are skipped, since CreateAction adds its listener argument even
					// when it is null.
					if (it!=null) it.onChangeEnabled(gsAction.this);
				}
			}
		}
	}
	/**
	 * A free payload set by CreateAction and never read inside this class.
	 */
	public Object InfoExtra=null;
	private boolean isEnabled=true;
	/**
	 * A listener must not add or remove listeners during a callback, because the for-each loops
	 * would then throw ConcurrentModificationException.
	 */
	public ArrayList<OnActionListener> onActionListener=new ArrayList<OnActionListener>();
	public void addOnActionListener(OnActionListener onActionListener)
	{
		this.onActionListener.add(onActionListener);
	}
	public void removeOnActionListener(OnActionListener onActionListener)
	{
		this.onActionListener.remove(onActionListener);
	}
    /*
     * Lanza accion.
     */
    public void DoAction(Object sender)
    {
    	// Needed because the list is public and can be replaced with null from outside.
    	if (this.onActionListener==null) return;
    	for(OnActionListener it :this.onActionListener){
    		if(it!=null){
    			// sender is cast to gsAction, so passing any other type throws ClassCastException;
    			// callers normally pass this action.
    			it.onDoAction((gsAction) sender, this.getDataSourceId(), this.getCodigo());
    		}
    	}
    }
    
    /*
     * Generador de acciones.
     */
	public static gsAction CreateAction(String codeAction, String captionAction,Drawable bitmapResource, Object InfoExtra)
	{
		// The cast-free null local picks the full overload unambiguously, giving an enabled action
		// with no real listener.
		gsAction.OnActionListener od=null; 
		return CreateAction(codeAction,captionAction, bitmapResource,InfoExtra,true,od);
	}
	public static gsAction CreateAction(String codeAction, String captionAction,Drawable bitmapResource, Object InfoExtra,boolean isEnabled)
	{
		gsAction.OnActionListener od=null; 
		return CreateAction(codeAction,captionAction, bitmapResource,InfoExtra,isEnabled,od);
	}
    public static gsAction CreateAction(String codeAction, String captionAction,Drawable bitmapResource, Object InfoExtra,boolean isEnabled,gsAction.OnActionListener od)
    {
    	gsAction ga=new gsAction();
		ga.setCodigo(codeAction);
		ga.setId(codeAction);
		ga.setCaption(captionAction);
		// The action is set enabled before its listener is added. Because it already starts
		// enabled, the later setIsEnabled fires onChangeEnabled on od only when isEnabled is
		// false.
		ga.setIsEnabled(true);
		ga.setBitmapResource(bitmapResource);
		ga.setAction(pEnum.ToolBarAction.Custom);
		// A null od is stored as a null entry, which both notification loops skip.
		ga.addOnActionListener(od);
		ga.setIsEnabled(isEnabled);
		
		ga.InfoExtra=InfoExtra;
		
		return ga;
    }

}
