package com.pax.neptune.diamond.api;

import android.content.Context;

import com.pax.dal.IDAL;

/**
 * Neptune-Diamond service provider
 */
public class NeptuneDiamondUser {
    private static NeptuneDiamondUser instance;

    private NeptuneDiamondUser() {
    }

    /**
     * Get an instance(object) of Neptune-Diamond
     *
     * @return Neptune-Diamond instance
     */
    public static synchronized NeptuneDiamondUser getInstance() {
        if (instance == null) {
            instance = new NeptuneDiamondUser();
        }
        return instance;
    }

   private IDAL dal;

    /***
     * Get an instance(object) of DAL
     *
     * @param context - application's context
     * @return instance of DAL
     */
    public IDAL getDal(Context context) {
        // Runs on every call, even when the DAL is already cached. It blocks until the provider
        // service answers, or ends the process.
        NeptuneServiceLocator.getProvider(context);

        if (dal != null) {
            return dal;
        }
        // The result is cached for the life of the singleton, so later calls skip loading the dex.
        dal = NeptuneServiceLocator.loadDal(context);
        return dal;
    }

}
