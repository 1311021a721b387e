/*
 * Collects the stores of one company along with each store's avatar by chaining asynchronous
 * requests. Run asks for the company's stores. On success, each cStore is wrapped in a
 * cStoreWithFavorite in mData, and avatars are then requested strictly in list order. Each next
 * request starts only inside the previous reply's callback. The replies fill mData in place, and
 * the last one hands the list to the callback as a cStoreWithFavorite array, while a failed store
 * request reports Error with null data.
 */
package com.zenvatix.siocloud.commons.restful;

import com.zenvatix.siocloud.commons.structs.cStore;
import com.zenvatix.siocloud.commons.structs.cStoreAvatar;
import com.zenvatix.siocloud.commons.structs.cStoreWithFavorite;

import java.util.ArrayList;

public class cRestfulGetUserStoresForCompanyBatch {
    public interface iRestfulGetUserStoresBatchCallback
    {
        public void onFinish(cRestfulBase.RequestResultStatus status, Object data);
    }

    /**
     * Every null check on it means results are dropped when no callback was set before Run.
     */
    private iRestfulGetUserStoresBatchCallback callback;
    private ArrayList<cStoreWithFavorite> mData;
    private String mUserId;
    private String mCompanyId;

    public cRestfulGetUserStoresForCompanyBatch(String UserId, String CompanyId)
    {
        this.mUserId = UserId;
        this.mCompanyId = CompanyId;
    }

    public void setRestfulGetUserStoresBatchCallback(iRestfulGetUserStoresBatchCallback callback)
    {
        this.callback=callback;
    }

    public void Run()
    {
        // Only mCompanyId is sent; on Succesful, the store request passes a cStore array, which is
        // empty when the server had no stores.
        cRestfulGetUserStoresForCompany RestRequest = new cRestfulGetUserStoresForCompany(mCompanyId);
        RestRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                switch (status)
                {
                    case Succesful:

                        // Each successful reply starts a fresh list, discarding entries from an
                        // earlier run.
                        mData=new ArrayList<>();
                        if (data!=null)
                        {
                            cStore[]DATA=(cStore[])data;
                            for(cStore store : DATA)
                            {
                                cStoreWithFavorite item=new cStoreWithFavorite();
                                item.storeinfo=store;
                                mData.add(item);
                            }
                        }

                        GetStoresAvatar();
                        break;
                    // Statuses other than Succesful and Error end the chain without calling the
                    // callback.
                    case Error:
                        if (callback!=null)
                            callback.onFinish(cRestfulBase.RequestResultStatus.Error,null);
                        break;
                }
            }
        });
        RestRequest.Run();
    }

    private void GetStoresAvatar() {
        if (mData==null) {
            if (callback!=null)
                callback.onFinish(cRestfulBase.RequestResultStatus.Error,null);
        }
        else
        {
            // Zero stores succeed immediately with an empty array and no avatar request, so
            // GetStoreAvatar is only reached when an element exists at index 0.
            if (mData.size()<=0) {
                if (callback!=null)
                    callback.onFinish(cRestfulBase.RequestResultStatus.Succesful, new cStoreWithFavorite[0]);
            }
            else
                GetStoreAvatar(0);
        }
    }

    // Fetches the avatars one after another, then reports the whole list
    private void GetStoreAvatar(final int num) {
        cRestfulGetStoreAvatar RestRequest = new cRestfulGetStoreAvatar(mData.get(num).storeinfo.id);
        RestRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                switch (status)
                {
                    case Succesful:

                        if (data!=null)
                        {
                            // Only image64 and hash are copied, into a new cStoreAvatar; failed
                            // replies skip this and leave the entry's avatar unchanged.
                            mData.get(num).avatar=new cStoreAvatar();
                            mData.get(num).avatar.image64 =((cStoreAvatar)data).image64;
                            mData.get(num).avatar.hash=((cStoreAvatar)data).hash;
                        }

                        break;
                    default:
                        break;
                }
                // For two stores, the reply for num 0 starts num 1, whose reply finds 1+1>=2 and
                // delivers both entries.
                if (num+1>=mData.size()) {
                    if (callback!=null)
                        callback.onFinish(cRestfulBase.RequestResultStatus.Succesful,mData.toArray(new cStoreWithFavorite[mData.size()]));
                }
                else
                    GetStoreAvatar(num+1);
            }
        });
        RestRequest.Run();
    }
}
