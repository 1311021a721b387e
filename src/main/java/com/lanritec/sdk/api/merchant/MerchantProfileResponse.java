package com.lanritec.sdk.api.merchant;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * A representation of a merchant profile response.
 */
public class MerchantProfileResponse extends ApiResponse {

    /** An array of merchant profiles. */
    private MerchantProfile[] mMerchantProfileList;

    /**
     * Returns an array of merchant profiles.
     * @return An array of merchant profiles.
     */
    public MerchantProfile[] getList() {
        // Null when the request failed or the body was null.
        return mMerchantProfileList;
    }

    /**
     * Parses the profile list only for a successful response with a body. Otherwise the base
     * response is returned and the list stays unset.
     */
    public static MerchantProfileResponse create(ConnectionResponse connectionResponse) {
        MerchantProfileResponse merchantProfileResponse = ApiResponse.create(connectionResponse, MerchantProfileResponse.class);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory()).create();
        if (merchantProfileResponse.isSuccessful() && connectionResponse.getBody() != null) {
            // The body holds either a JSON array of profiles or a single profile object.
            if (connectionResponse.getBody().trim().startsWith("[")) {
                merchantProfileResponse.mMerchantProfileList = gson.fromJson(
                        connectionResponse.getBody(),
                        new TypeToken<MerchantProfile[]>() { }.getType());
            } else {
                // A lone object is wrapped in a one-element array, so callers see the same shape
                // for both body forms.
                merchantProfileResponse.mMerchantProfileList =
                        new MerchantProfile[1];
                merchantProfileResponse.mMerchantProfileList[0] =
                        gson.fromJson(connectionResponse.getBody(),
                                MerchantProfile.class);
            }
        }
        return merchantProfileResponse;
    }
}
