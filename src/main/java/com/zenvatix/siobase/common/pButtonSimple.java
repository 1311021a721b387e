package com.zenvatix.siobase.common;

import android.graphics.drawable.Drawable;

/**
 * Class to define a simple (Name, Code, Drawable) button
 */
public class pButtonSimple {

    public String Codigo;
    public String Nombre;
    public Drawable Imagen;
    public String Estado;
    /**
     * New buttons start enabled.
     */
    public boolean Enabled=true;

    /**
     * Arbitrary caller data carried with the button.
     */
    public Object InfoExtra=null;

}
