/*
 * Edit control whose component is a gsToolBarAgregator, created at once in the constructor from
 * either psCommon.context or a supplied Context; the no-argument form depends on psCommon.context
 * already being set.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsToolBarAgregator;

public class gsAbstractToolBarAgregator extends gsAbstractEditBaseControl{

    public gsAbstractToolBarAgregator(){

        super();

        setContext(psCommon.context);
        setComponent(new gsToolBarAgregator(getContext()));

    }

    public gsAbstractToolBarAgregator(Context mcontext){

        super();

        setContext(mcontext);
        setComponent(new gsToolBarAgregator(getContext()));

    }

}
