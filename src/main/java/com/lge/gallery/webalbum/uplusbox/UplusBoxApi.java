/*
 * Holds the service's session id and account id in static fields and finds the account through
 * AccountManager by the account type "lg.uplusbox". getCurrentUBoxID returns the first matching
 * account name, or null when there is none. The last id can also be saved to and read from private
 * shared preferences. uplusLogin starts the service's photo list activity through ActivityHelper.
 */
package com.lge.gallery.webalbum.uplusbox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lge.gallery.sys.ActivityHelper;

public class UplusBoxApi {
    private static final String TAG = "UplusBoxApi";

    /**
     * Shared by the whole process; UplusBoxImage builds no photo URLs while this is null.
     */
    public static String SessionID;

    public static void setSessionId(String mSessionId){
        SessionID = mSessionId;
    }

    public static String getSessionId(){
        return SessionID;
    }


    //getting accountID
    public static String AccountID;

    public static void setUplusId(String uplusId){
        AccountID = uplusId;
    }

    public static String getUplusId(){
        return AccountID;
    }

    /**
     * Stores the first account of the service type; when none exists it only logs, and AccountID
     * keeps its old value.
     */
    public static void getUBoxLoginID(Context context){
        AccountManager IDmanager = AccountManager.get(context);
        Account[] all = IDmanager.getAccounts();
        for(Account account : all){
            if("lg.uplusbox".compareTo(account.type) == 0){
                setUplusId(account.name);
                return ;
            }
        }

        Log.w(TAG, "U+Box ID = null");
    }

    public static void uplusLogin(Activity activity){
        Intent uplus_Intent = new Intent();
        uplus_Intent.setAction("lg.uplusbox.intent.action.MYMEDIA_PHOTO_LIST_VIEW");
        ActivityHelper.checkNstartActivity(activity, uplus_Intent);
    }

    public static String getCurrentUBoxID(Context context){
        String id = null;
        AccountManager IDmanager = AccountManager.get(context);
        Account[] all = IDmanager.getAccounts();
        for(Account account : all){
            if("lg.uplusbox".compareTo(account.type) == 0){
                id = account.name;
                break;
            }
        }
        return id;
    }

    final public static String SHARED_PREFERENCES_KEY_UPLUSBOX_ID = "UplusBoxId";

    public static String getSavedUBoxID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "CarrierWebalbumPreferences", Context.MODE_PRIVATE);
        // Returns null when no id has been saved.
        return pref.getString(SHARED_PREFERENCES_KEY_UPLUSBOX_ID, null);
    }

    public static void setUBoxID (Context context, String uplusID) {
        try{
            SharedPreferences pref = context.getSharedPreferences(
                    "CarrierWebalbumPreferences", Context.MODE_PRIVATE);
            // commit writes synchronously; a failure is only logged and is not reported to the
            // caller.
            pref.edit().putString(
                    SHARED_PREFERENCES_KEY_UPLUSBOX_ID, uplusID)
                                    .commit();
        } catch (Exception e) {
            Log.i(TAG, "put sharedPreference fail: " + e);
        }
    }

}
