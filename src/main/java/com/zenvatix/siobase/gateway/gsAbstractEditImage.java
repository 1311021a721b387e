/*
 * Wraps a gsEditImage and passes it an image size and two cursors, one for categories and one for
 * images, before the image component builds itself. When an editor is present, its image size
 * replaces whatever was stored in ImageSize. The cursors are copied only once, during
 * CreateVisualComponent, so they must be set before that call.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditImage;

public class gsAbstractEditImage extends gsAbstractEditBaseControl {

	public pEnum.imageSize ImageSize;
	public pCursor cursorCategorias;
	public pCursor cursorImagenes;
	
	//##################################################
	//Creamos el elemento visual que crea este control
	//##################################################
	public void CreateVisualComponent() {
		setComponent(new gsEditImage(getContext()));
		AssignEvents();
		SetCommonProperties();
		// Without an editor, the ImageSize already held by this wrapper is passed on unchanged.
		if(getEditor()!=null)
			ImageSize = getEditor().getImageSize();
		((gsEditImage)getComponent()).ImageSize=ImageSize;
		((gsEditImage)getComponent()).cursorCategorias=cursorCategorias;
		((gsEditImage)getComponent()).cursorImagenes=cursorImagenes;
		((gsEditImage)getComponent()).CreateVisualComponent();
	}

	@Override
	public void Dispose()
	{
		super.Dispose();
	}

	
}
