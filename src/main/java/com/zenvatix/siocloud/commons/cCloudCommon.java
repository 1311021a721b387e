/*
 * Keeps the cloud login state, the chosen company and store, a cached user profile and the UI
 * language tag, all as keys in one private SharedPreferences file named "SIOCLOUD". Every accessor
 * opens that file through psCommon.context, so the context must be set before any call. Getters
 * return "" or false when a key is absent, and setters and removers write with commit(), which
 * blocks until the change is stored. Composite methods combine the single-key accessors, and a
 * stored timestamp gives the cached profile a one-hour lifetime.
 */
package com.zenvatix.siocloud.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class cCloudCommon {

    /**
     * Returns true only when the islogged flag is set and the login email, login token and
     * selected store each pass the pBasics.isNotNullAndEmpty check. The company, user id and
     * session token are not checked, and the method returns at the first failing test.
     */
    public static boolean IsConfigured(){
        boolean res = false ;

        if (!IsLogged()) return res ;

        String loginemail = cCloudCommon.GetLoginEmail() ;
        if (!pBasics.isNotNullAndEmpty(loginemail)) return res ;

        String logintoken = cCloudCommon.GetLoginToken() ;
        if (!pBasics.isNotNullAndEmpty(logintoken)) return res ;

        String selected_store = cCloudCommon.GetSelectedStore() ;
        if (!pBasics.isNotNullAndEmpty(selected_store)) return res ;

        res = true ;
        return res ;
    }

    /**
     * Reads with a default of false, so the welcome counts as not shown until
     * SetIsWelcomeShowed(true) has been stored.
     */
    public static boolean IsWelcomeShowed(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        boolean res = prefs.getBoolean("welcomeshowed", false);
        return res ;
    }

    public static void SetIsWelcomeShowed(boolean val){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("welcomeshowed", val);
        // commit() returns whether the write succeeded; this setter and every other one here
        // discard that result.
        editor.commit() ;
    }

    /**
     * Reads only the islogged flag and does not look at the stored email or token.
     * RemoveAllCredentials sets this flag to false rather than removing it.
     */
    public static boolean IsLogged(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        boolean res = prefs.getBoolean("islogged", false);
        return res ;
    }

    public static void SetIsLogged(boolean val){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("islogged", val);
        editor.commit() ;
    }

    /**
     * Reads both ids before testing, and both must pass the pBasics check. The display names are
     * not consulted.
     */
    public static boolean IsCompanyAndStoreSelected() {
        boolean res = false ;

        String selected_company = cCloudCommon.GetSelectedCompany() ;
        String selected_store = cCloudCommon.GetSelectedStore() ;

        if (!pBasics.isNotNullAndEmpty(selected_company)) return res ;
        if (!pBasics.isNotNullAndEmpty(selected_store)) return res ;

        res = true ;

        return res ;
    }


    /**
     * This login getter and the three that follow return "" when the key was never set or has been
     * removed.
     */
    public static String GetLoginId(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("logged_user_id", "");
        return res ;
    }

    public static String GetLoginEmail(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("logged_user_email", "");
        return res ;
    }

    public static String GetLoginToken(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("logged_user_token", "");
        return res ;
    }

    public static String GetSessionToken(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("session_token", "");
        return res ;
    }

    public static void SetLoginId(String id){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("logged_user_id", id);
        editor.commit() ;
    }

    public static void SetLoginEmail(String username){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("logged_user_email", username);
        editor.commit() ;
    }

    public static void SetLoginToken(String token){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("logged_user_token", token);
        editor.commit() ;
    }

    public static void SetSessionToken(String token){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("session_token", token);
        editor.commit() ;
    }

    /**
     * Once the key is removed, GetLoginId falls back to "". RemoveAllCredentials calls this
     * together with the other login removers.
     */
    public static void RemoveLoginId(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("logged_user_id");
        editor.commit() ;
    }

    public static void RemoveLoginEmail(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("logged_user_email");
        editor.commit() ;
    }

    public static void RemoveLoginToken(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("logged_user_token");
        editor.commit() ;
    }

    public static void RemoveSessionToken(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("session_token");
        editor.commit() ;
    }

    /**
     * The company and store ids and their display names are four independent keys, each set on its
     * own. ClearCompanyAndStoreSelection removes all four.
     */
    public static String GetSelectedCompany(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("selected_company", "");
        return res ;
    }

    public static String GetSelectedStore(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("selected_store", "");
        return res ;
    }

    public static void SetSelectedCompany(String company){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("selected_company", company);
        editor.commit() ;
    }

    public static void SetSelectedStore(String store){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("selected_store", store);
        editor.commit() ;
    }

    public static void RemoveSelectedCompany(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("selected_company");
        editor.commit() ;
    }

    public static void RemoveSelectedStore(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("selected_store");
        editor.commit() ;
    }

    public static String GetSelectedCompanyName(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("selected_company_name", "");
        return res ;
    }

    public static String GetSelectedStoreName(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("selected_store_name", "");
        return res ;
    }

    public static void SetSelectedCompanyName(String company_name){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("selected_company_name", company_name);
        editor.commit() ;
    }

    public static void SetSelectedStoreName(String store_name){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("selected_store_name", store_name);
        editor.commit() ;
    }

    public static void RemoveSelectedCompanyName(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("selected_company_name");
        editor.commit() ;
    }

    public static void RemoveSelectedStoreName(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("selected_store_name");
        editor.commit() ;
    }

    /**
     * Removes the cache timestamp, image, user name and email, so the next GetProfileCacheExpired
     * call returns true.
     */
    public static void ClearProfileAndPermissionsCache(){
        ClearProfileCacheLastTimeSet();
        ClearProfileImage();
        ClearProfileUserName();
        ClearProfileEmail();
    }

    public static void ClearProfileCacheLastTimeSet(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("profile_cache_lasttime_set");
        editor.commit() ;
    }

    /**
     * Stores the current time as milliseconds since the epoch, which GetProfileCacheExpired
     * compares against.
     */
    public static void SetProfileCacheLastTimeSet(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("profile_cache_lasttime_set", new Date().getTime());
        editor.commit() ;
    }

    /**
     * A missing or cleared timestamp reads as 0 and counts as expired. Otherwise the cache expires
     * once now is strictly later than the stored time plus 3,600,000 ms. For example, a stored
     * 1,000,000 is fresh through 4,600,000 and expired at 4,600,001.
     */
    public static boolean GetProfileCacheExpired(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        long lst = prefs.getLong("profile_cache_lasttime_set", 0);
        if (lst == 0){
            return true ;
        }else{
            long cur = new Date().getTime() ;
            // The product is computed in int as 3,600,000, well within int range, and is then
            // widened for the long addition.
            long diff = lst +(1000*60*60*1) ; // 1 hora
            if (cur > diff){
                return true ;
            }else{
                return false ;
            }
        }
    }

    public static void ClearProfileImage(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("profile_cache_image");
        editor.commit() ;
    }

    /**
     * A null bitmap is ignored, leaving any earlier cached image in place. Otherwise the image is
     * compressed to PNG and stored as Base64 text, because SharedPreferences holds strings rather
     * than byte arrays.
     */
    public static void SetProfileImage(Bitmap bmp){
        if (bmp != null){
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();
            // The DEFAULT flags add line breaks to the text, and GetProfileImage decodes with the
            // same flags.
            String enc = Base64.encodeToString(b, Base64.DEFAULT);
            SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("profile_cache_image", enc);
            editor.commit() ;
        }
    }

    /**
     * Returns null when no image is cached. BitmapFactory also yields null when the stored bytes
     * are not a decodable image.
     */
    public static Bitmap GetProfileImage(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String enc = prefs.getString("profile_cache_image", "");
        if (pBasics.isNotNullAndEmpty(enc)) {
            byte[] imageAsBytes = Base64.decode(enc, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        }else{
            return null ;
        }
    }

    public static String GetProfileUserName(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("profile_user_name", "");
        return res ;
    }

    public static void SetProfileUserName(String user_name){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("profile_user_name", user_name);
        editor.commit() ;
    }

    public static void ClearProfileUserName(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("profile_user_name");
        editor.commit() ;
    }

    public static String GetProfileEmail(){
        SharedPreferences prefs = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String res = prefs.getString("profile_email", "");
        return res ;
    }

    public static void SetProfileEmail(String user_email){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("profile_email", user_email);
        editor.commit() ;
    }

    public static void ClearProfileEmail(){
        SharedPreferences preferences = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("profile_email");
        editor.commit() ;
    }

    /**
     * Removes the four login keys and stores islogged as false, leaving the company and store
     * selection and the profile cache untouched. Each helper commits on its own, so this is
     * several separate writes rather than one edit.
     */
    public static void RemoveAllCredentials() {
        RemoveLoginId();
        RemoveLoginEmail();
        RemoveLoginToken();
        RemoveSessionToken() ;
        SetIsLogged(false);
    }

    public static void ClearCompanyAndStoreSelection() {
        RemoveSelectedCompany() ;
        RemoveSelectedStore();
        RemoveSelectedCompanyName() ;
        RemoveSelectedStoreName() ;
    }

    /**
     * Drops everything up to and including the first comma, such as a "data:image/png;base64,"
     * prefix, and decodes the rest with cCloudBase64. With no comma, indexOf gives -1, so
     * substring(0) decodes the whole string. An invalid character makes the decoder throw.
     */
    public static Bitmap GetBitmapFromAvatar(String avatar) {
        if (pBasics.isNotNullAndEmpty(avatar)) {
            byte[] imageAsBytes = cCloudBase64.decode(avatar.substring(avatar.indexOf(",") + 1));
            return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        }else{
            return null ;
        }
    }

    /**
     * Maps the numeric psCommon.CURRENT_LANGUAGE to a language tag; for example, 0 gives "es-ES"
     * and 19 gives "es-PE". Cases 4 and 12 share "en-GB", and 8 and 13 share "pt".
     */
    public static String getISOLanguageFromUI(){
        String res = "" ;

        switch (psCommon.CURRENT_LANGUAGE) {
            case 17:
                res = "ar-AE" ;
                break ;
            case 1:
                res = "ca" ;
                break ;
            case 22:
                res = "da" ;
                break ;
            case 6:
                res = "de" ;
                break ;
            case 4:
            case 12:
                res = "en-GB" ;
                break ;
            case 0:
                res = "es-ES" ;
                break ;
            case 19:
                res = "es-PE" ;
                break ;
            case 20:
                res = "en-AU" ;
                break ;
            case 5:
                res = "fr" ;
                break ;
            case 15:
                res = "he" ;
                break ;
            case 23:
                res = "id-ID" ;
                break ;
            case 18:
                res = "ja" ;
                break ;
            case 10:
                res = "nl" ;
                break ;
            case 14:
                res = "nb-NO" ;
                break ;
            case 8:
            case 13:
                res = "pt" ;
                break ;
            case 11:
                res = "ru" ;
                break ;
            case 25:
                res = "th" ;
                break ;
            case 16:
                res = "tr" ;
                break ;
            case 9:
                res = "zh-CN" ;
                break ;
            case 24:
                res = "zh-TW" ;
                break ;
            // Unlisted codes also get "en-GB", so the empty initial value is never returned.
            default:
                res = "en-GB" ;
                break;
        }

        return res ;
    }
}
