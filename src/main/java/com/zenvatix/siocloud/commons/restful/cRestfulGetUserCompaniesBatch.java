/*
 * Gathers a user's companies and each company's avatar through a chain of asynchronous requests.
 * Run sends the company-list request. On success, every company is wrapped in a
 * cCompanyWithFavorite and stored in mData. Avatars are then fetched one company at a time, and
 * each request is started from the previous reply's callback. Avatar replies fill mData in place,
 * and after the last one the whole list goes to the callback as a cCompanyWithFavorite array,
 * while a failed list request reports Error with null data.
 */
package com.zenvatix.siocloud.commons.restful;

import com.zenvatix.siocloud.commons.structs.cCompany;
import com.zenvatix.siocloud.commons.structs.cCompanyAvatar;
import com.zenvatix.siocloud.commons.structs.cCompanyWithFavorite;

import java.util.ArrayList;

public class cRestfulGetUserCompaniesBatch {
    public interface iRestfulGetUserCompaniesBatchCallback
    {
        public void onFinish(cRestfulBase.RequestResultStatus status, Object data);
    }

    /**
     * Set this before Run; while it is null, every result of the chain is dropped.
     */
    private iRestfulGetUserCompaniesBatchCallback callback;
    /**
     * Rebuilt on each successful list reply, then changed in place by the avatar replies, so two
     * overlapping Run calls would share and replace it.
     */
    private ArrayList<cCompanyWithFavorite> mData;
    private String mUserId;

    public cRestfulGetUserCompaniesBatch(String UserId)
    {
        this.mUserId = UserId;
    }

    public void setRestfulGetUserCompaniesBatchCallback(iRestfulGetUserCompaniesBatchCallback callback)
    {
        this.callback=callback;
    }

    public void Run()
    {
        cRestfulGetUserCompanies RestRequest = new cRestfulGetUserCompanies(mUserId);
        RestRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                switch (status)
                {
                    case Succesful:

                        mData=new ArrayList<>();
                        // Null data counts as zero companies, giving an empty list rather than an
                        // error.
                        if (data!=null)
                        {
                            cCompany[]DATA=(cCompany[])data;
                            for(cCompany company : DATA)
                            {
                                cCompanyWithFavorite item=new cCompanyWithFavorite();
                                item.companyinfo=company;
                                mData.add(item);
                            }
                        }

                        GetCompaniesAvatar();
                        break;
                    // Only Succesful and Error are handled here; any other status leaves the
                    // callback uncalled.
                    case Error:
                        if (callback!=null)
                            callback.onFinish(cRestfulBase.RequestResultStatus.Error,null);
                        break;
                }
            }
        });
        RestRequest.Run();
    }

    private void GetCompaniesAvatar() {
        // An empty list succeeds at once with an empty array and sends no avatar request, which
        // also keeps GetCompanyAvatar(0) from reading a missing first element.
        if (mData==null) {
            if (callback!=null)
                callback.onFinish(cRestfulBase.RequestResultStatus.Error,null);
        }
        else
        {
            if (mData.size()<=0) {
                if (callback!=null)
                    callback.onFinish(cRestfulBase.RequestResultStatus.Succesful, new cCompanyWithFavorite[0]);
            }
            else
                GetCompanyAvatar(0);
        }
    }

    // Fetches the avatars one after another, then reports the whole list
    private void GetCompanyAvatar(final int num) {
        cRestfulGetCompanyAvatar RestRequest = new cRestfulGetCompanyAvatar(mData.get(num).companyinfo.id);
        RestRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                switch (status)
                {
                    case Succesful:

                        // A failed or empty avatar reply leaves that entry's avatar as it was, and
                        // the chain still moves on to the next company.
                        if (data!=null)
                        {
                            mData.get(num).avatar=new cCompanyAvatar();
                            mData.get(num).avatar.image64 =((cCompanyAvatar)data).image64;
                            mData.get(num).avatar.hash=((cCompanyAvatar)data).hash;
                        }

                        break;
                    default:
                        break;
                }
                // With three companies, the replies for num 0 and 1 start the next request, and at
                // num 2 the test 3>=3 sends the finished list.
                if (num+1>=mData.size()) {
                    if (callback!=null)
                        callback.onFinish(cRestfulBase.RequestResultStatus.Succesful,mData.toArray(new cCompanyWithFavorite[mData.size()]));
                }
                else
                    GetCompanyAvatar(num+1);
            }
        });
        RestRequest.Run();
    }
}
