/*
 * Fills a profile header with the user's name, email and avatar, plus a combined company and store
 * label. When the profile cache has expired, it chains three steps: a user lookup by login email,
 * then an avatar request by user id, then an AsyncTask that decodes the base64 image. The results
 * go into both cCloudCommon's cache and the views. When the cache is fresh, the views are filled
 * straight from the cached values. Separately, it chains a company lookup and a store lookup,
 * stores both names in cCloudCommon and posts the combined label to the main thread.
 */
package com.zenvatix.siodroid.cloud.components;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulGetCompanyInfo;
import com.zenvatix.siocloud.commons.restful.cRestfulGetStoreInfo;
import com.zenvatix.siocloud.commons.restful.cRestfulGetUserAvatar;
import com.zenvatix.siocloud.commons.restful.cRestfulGetUserId;
import com.zenvatix.siocloud.commons.structs.cCompany;
import com.zenvatix.siocloud.commons.structs.cRestUser;
import com.zenvatix.siocloud.commons.structs.cRestUserAvatar;
import com.zenvatix.siocloud.commons.structs.cStore;

public class cProfileInfo {
    /**
     * Any of the three header views may be null and is then skipped; tv_CompanyStore is written
     * only when a company and store are selected. Both request chains report back through
     * callbacks, so the views are filled whenever those callbacks run.
     */
    public static void GenerateUserHeader(final TextView tv_UserName, final TextView tv_UserEmail, final RoundedImageView iv_UserPhoto, final TextView tv_CompanyStore) {

        //Try to generate info of the user which is logged in

        if (cCloudCommon.GetProfileCacheExpired()) {
            // Refresh path: the user is looked up by login email, and each later step starts only
            // from the previous step's successful callback.
            cRestfulGetUserId id = new cRestfulGetUserId(cCloudCommon.GetLoginEmail());
            id.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String step) {

                }

                @Override
                public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
                    // A failed or null user lookup ends the chain here, so the cached profile and
                    // its timestamp stay as they were and the header views are left unchanged.
                    if (status == cRestfulBase.RequestResultStatus.Succesful) {
                        final cRestUser user = (cRestUser) result;

                        if (user != null) {
                            cRestfulGetUserAvatar avatar = new cRestfulGetUserAvatar(user.id);
                            avatar.setRequestCallback(new cRestfulBase.RequestCallback() {
                                @Override
                                public void onStep(String step) {

                                }

                                @Override
                                public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
                                    // A null avatar result is still handed on and decoded as no
                                    // image, which clears the cached picture; a failed avatar
                                    // request stops the refresh without touching the cache.
                                    if (status == cRestfulBase.RequestResultStatus.Succesful) {
                                        cRestUserAvatar avatar = (cRestUserAvatar) result;
                                        // The execute argument is ignored by doInBackground, which
                                        // reads the avatar captured in the constructor.
                                        new DownloadImageTask(tv_UserName, tv_UserEmail, iv_UserPhoto, user, avatar)
                                                .execute("");
                                    }
                                }
                            });
                            avatar.Run();
                        }

                    }
                }
            });
            id.Run();
        } else {
            // Cache still fresh: the views are filled from cCloudCommon with no network request.
            if (tv_UserName != null) {
                tv_UserName.setText(cCloudCommon.GetProfileUserName());
            }

            if (tv_UserEmail != null) {
                tv_UserEmail.setText(cCloudCommon.GetProfileEmail());
            }

            if (iv_UserPhoto != null) {
                iv_UserPhoto.setImageBitmap(cCloudCommon.GetProfileImage());
            }
        }

        // The company and store names are refreshed on every call, whatever the state of the
        // profile cache.
        if (cCloudCommon.IsCompanyAndStoreSelected()) {

            //Update company name

            cRestfulGetCompanyInfo info = new cRestfulGetCompanyInfo(cCloudCommon.GetSelectedCompany());
            info.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String step) {

                }

                @Override
                public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
                    // Any failure or null company removes the stored name instead of leaving a
                    // previous one in place.
                    if (status == cRestfulBase.RequestResultStatus.Succesful) {
                        cCompany info = (cCompany) result;
                        if (info != null) {
                            cCloudCommon.SetSelectedCompanyName(info.cName);
                        } else
                            cCloudCommon.RemoveSelectedCompanyName();
                    } else cCloudCommon.RemoveSelectedCompanyName();

                    //Update store name

                    cRestfulGetStoreInfo info1 = new cRestfulGetStoreInfo(cCloudCommon.GetSelectedStore());
                    // The store lookup starts only inside the company callback, so the label below
                    // is built after both names have been stored or removed.
                    info1.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {

                        }

                        @Override
                        public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
                            if (status == cRestfulBase.RequestResultStatus.Succesful) {
                                cStore info = (cStore) result;
                                if (info != null) {
                                    cCloudCommon.SetSelectedStoreName(info.sName);
                                } else
                                    cCloudCommon.RemoveSelectedStoreName();
                            } else cCloudCommon.RemoveSelectedStoreName();

                            //Post to the main UI thread

                            Handler h = new Handler(Looper.getMainLooper());

                            // Posting to a Handler on the main looper runs the TextView update on
                            // the UI thread, whichever thread delivers this callback.
                            Runnable updateCompanyStore = new Runnable() {
                                @Override
                                public void run() {
                                    if (pBasics.IsFullSize()) {
                                        // Only the company part is bolded: for company "North" and
                                        // store "Main" the text is "North · Main" and the span
                                        // covers indices 0 to 5.
                                        SpannableString company_and_store = new SpannableString(cCloudCommon.GetSelectedCompanyName() + " \u00B7 " + cCloudCommon.GetSelectedStoreName());
                                        company_and_store.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.GetSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        tv_CompanyStore.setText(company_and_store);
                                    } else {
                                        SpannableString company_and_store = new SpannableString(cCloudCommon.GetSelectedCompanyName() + " \u00B7 " + cCloudCommon.GetSelectedStoreName());
                                        company_and_store.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.GetSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        tv_CompanyStore.setText(company_and_store);
                                    }
                                }
                            };
                            h.post(updateCompanyStore);
                        }
                    });
                    info1.Run();
                }
            });
            info.Run();
        } else {
            // With no selection both stored names are removed and tv_CompanyStore is not touched.
            cCloudCommon.RemoveSelectedStoreName();
            cCloudCommon.RemoveSelectedCompanyName();
        }
    }

    //Async task to decode a base64 avatar and fill in the profile

    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Views and data captured when the task is created; doInBackground decodes the image off
         * the UI thread and onPostExecute writes cache and views on it.
         */
        RoundedImageView bmImage;
        TextView mViewUserName;
        TextView mViewUserEmail;
        cRestUser user;
        cRestUserAvatar userAvatar;

        public DownloadImageTask(TextView viewUserName, TextView viewUserEmail, RoundedImageView bmImage, cRestUser user, cRestUserAvatar userAvatar) {
            this.mViewUserName = viewUserName;
            this.mViewUserEmail = viewUserEmail;
            this.bmImage = bmImage;
            this.user = user;
            this.userAvatar = userAvatar;
        }

        /**
         * Returns null when no avatar was supplied, otherwise whatever GetBitmapFromAvatar yields
         * for the base64 string.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            if (userAvatar != null) {
                bmp = cCloudCommon.GetBitmapFromAvatar(userAvatar.image64);
            }
            return bmp;
        }

        protected void onPostExecute(Bitmap result) {
            // A null bitmap clears the cached image instead of keeping an older one, and the image
            // view below is also set to null.
            if (result != null)
                cCloudCommon.SetProfileImage(result);
            else cCloudCommon.ClearProfileImage();

            // The display name is first name and surname joined by one space; the same string goes
            // to the cache and to the view.
            cCloudCommon.SetProfileUserName(user.uName + " " + user.surname);
            cCloudCommon.SetProfileEmail(user.email);

            if (bmImage != null) {
                bmImage.setImageBitmap(result);
            }

            if (mViewUserName != null) {
                mViewUserName.setText(user.uName + " " + user.surname);
            }

            if (mViewUserEmail != null) {
                mViewUserEmail.setText(user.email);
            }

            // The refresh time is recorded last, after image, name and email have been stored, so
            // the recorded time follows the complete set of profile values.
            cCloudCommon.SetProfileCacheLastTimeSet();
        }
    }
}
