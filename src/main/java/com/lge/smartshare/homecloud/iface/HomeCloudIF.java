/*
 * Helps other apps work with a separate cloud app. It broadcasts that app's state changes and
 * request results as intents, and it gives clients one receiver that turns those intents back into
 * listener callbacks. It also reads and writes shared settings. Account and mobile-network lookups
 * take one of two paths, chosen by isEnableLGAccount. When the package named by LGACCOUNT_PACKAGE
 * is enabled, the data comes from the account and CLOUDHUB content providers; otherwise it comes
 * from name-keyed rows in the config table at
 * SmartShareMediaStore.Config.Media.CONFIG_HOMECLOUD_URI. The send methods and the receiver share
 * the ACTION_ and EXTRA_ constants, so changing a key on one side requires changing it on the
 * other. The class keeps no state of its own, and each call queries again.
 */
package com.lge.smartshare.homecloud.iface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.lge.smartshare.provider.SmartShareMediaStore;

import java.util.Arrays;

public class HomeCloudIF {

    /**
     * Log tag passed to every Log.e call in this class.
     */
    private static final String CLASSNAME = "HomeCloudIF";

    public static final String VERSION = "1.0.2";

    // The cloud server is connecting.
    public static final int STATE_CONNECTING = 0;
    // The cloud server is connected.
    public static final int STATE_CONNECTED = 1;
    // The cloud server is disconnecting.
    public static final int STATE_DISCONNECTING = 2;
    // The cloud server is disconnected.
    public static final int STATE_DISCONNECTED = 3;
    // The RA server is connecting.
    public static final int STATE_RA_SERVER_CONNECTING = 4;
    // The RA server is connected.
    public static final int STATE_RA_SERVER_CONNECTED = 5;
    // Unknown state.
    public static final int STATE_UNKNOWN = -1;

    // Names of the config values.
    // com.lge.smartshare.homecloud is an identifier to avoid name conflicts among different apps.
    public static final String PREF_SSP_ID                  = "com.lge.smartshare.homecloud.SSP_ID";
    /**
     * Name of the config row that holds the mobile-network flag when the account package is not
     * enabled; isUseMobileNetwork reads it and setIsUseMobileNetwork writes it.
     */
    public static final String PREF_USE_MOBILE_NETWORK      = "com.lge.smartshare.homecloud.USE_USE_MOBILE_NETWORK";
    /**
     * Names of the per-type display flags read by the isShow methods. Each is stored as
     * value_integer, where 0 means off, and a missing row counts as PREF_DEFAULT.
     */
    public static final String PREF_USE_GALLERY             = "com.lge.smartshare.homecloud.USE_GALLERY";
    public static final String PREF_USE_MUSIC               = "com.lge.smartshare.homecloud.USE_MUSIC";
    public static final String PREF_USE_VIDEO               = "com.lge.smartshare.homecloud.USE_VIDEO";
    public static final String PREF_USE_FILE                = "com.lge.smartshare.homecloud.USE_FILE";
    public static final String PREF_USE_OFFICE              = "com.lge.smartshare.homecloud.USE_OFFICE";
    // Default value for the boolean config values
    public static final boolean PREF_DEFAULT       = true;

    // HomeCloud intent action string format
    private static final String ACTION = "com.lge.smartshare.homecloud.intent.action";
    // HomeCloud service action
    public static final String ACTION_HOMECLOUD_SERVICE = "com.lge.smartshare.homecloud.aidl.IHomeCloudService";

    /**
     * These actions are broadcast by sendCreateAccount, sendDeleteAccount, sendShowInfoChanged and
     * sendIsUseMobileNetwrokChanged, and the receiver from regiterHomeCloudBroadcast listens for
     * each of them.
     */
    public static final String ACTION_CREATE_ACCOUNT = ACTION + ".create.account";
    public static final String ACTION_DELETE_ACCOUNT = ACTION + ".delete.account";
    public static final String ACTION_SHOW_INFO_CHANGED = ACTION + ".show.info.changed";
    public static final String ACTION_USE_MOBILE_NETWORK_CHANGED = ACTION + ".mobile.network.changed";

    /**
     * Result actions, one per send...Result method. Each carries an int under EXTRA_CLOUD_RESULT,
     * which the receiver reads with a default of 0 when it is absent.
     */
    public static final String ACTION_LOGIN_RESULT = ACTION + ".login.result";
    public static final String ACTION_LOGIN_RETRY_RESULT = ACTION + ".login.retry.result";
    public static final String ACTION_LOGOUT_RESULT = ACTION + ".logout.result";
    public static final String ACTION_SELECT_SERVER_RESULT = ACTION + ".select.server.result";
    public static final String ACTION_REQUEST_EMAIL_KEY_RESULT = ACTION + ".request.email.key";
    public static final String ACTION_SEND_EMAIL_KEY_RESULT = ACTION + ".send.email.key";
    public static final String ACTION_REQUEST_SERVICE_TERMS_RESULT = ACTION + ".request.service.terms";
    public static final String ACTION_AGREE_SERVICE_TERMS_RESULT = ACTION + ".agree.service.terms";

    // The action for an RA server added in the hub
    public static final String ACTION_RA_SERVER_ADDED = ACTION + ".cloud.server.added";
    // The action for an RA server removed from the hub
    public static final String ACTION_RA_SERVER_REMOVED = ACTION + ".cloud.server.removed";
    // The action for the cloud server disconnecting
    public static final String ACTION_DISCONNECTING = ACTION + ".disconnecting";
    // The action for the cloud server disconnected
    public static final String ACTION_DISCONNECTED = ACTION + ".disconnected";
    // The action for the cloud server connecting
    public static final String ACTION_CONNECTING = ACTION + ".connecting";
    // The action for the cloud server connected
    public static final String ACTION_CONNECTED = ACTION + ".connected";
    // The action for the RA server connecting
    public static final String ACTION_RA_SERVER_CONNECTING = ACTION + ".ra.server.connecting";
    // The action for the RA server connected
    public static final String ACTION_RA_SERVER_CONNECTED = ACTION + ".ra.server.connected";
    // The action for the RA server disconnected
    public static final String ACTION_RA_SERVER_DISCONNECTED = ACTION + ".ra.server.disconnected";

    // HomeCloud extra string format
    private static final String EXTRA = "com.lge.smartshare.homecloud.intent.extra";

    public static final String EXTRA_RESULT_CODE = EXTRA + ".result.code";

    // The extra string for the RA activity result
    public static final String RESULT_ACTIVITY = "com.lge.smartshare.homecloud.result.activity";

    // The extra string for the cloud servers
    public static final String EXTRA_CLOUD_SERVERS = EXTRA + ".cloud.servers";
    // The extra string for the RA server id
    public static final String EXTRA_CLOUD_SERVER_ID = EXTRA + ".cloud.server.id";
    // The extra string for the RA server name
    public static final String EXTRA_CLOUD_SERVER_NAME = EXTRA + ".cloud.server.neme";
    // The extra string for the disconnect reason for the cloud server
    public static final String EXTRA_CLOUD_SERVER_DISCONNECT_REASON = EXTRA + ".cloud.disconnect.reason";
    // The extra string for the show types
    public static final String EXTRA_CLOUD_SHOW_TYPE = EXTRA + ".cloud.show.type";
    // The extra string for the result of the result actions
    public static final String EXTRA_CLOUD_RESULT = EXTRA + ".cloud.result";
    /**
     * EXTRA_CLOUD_VISIBLE is put only on ACTION_RA_SERVER_CONNECTED, and EXTRA_CLOUD_ENABLED only
     * on ACTION_USE_MOBILE_NETWORK_CHANGED. The receiver reads both with a default of true.
     */
    public static final String EXTRA_CLOUD_VISIBLE = EXTRA + ".cloud.visible";
    public static final String EXTRA_CLOUD_ENABLED = EXTRA + ".cloud.enabled";

    // Value for the gallery show type
    public static final String SHOW_GALLERY = "gallery";
    // Value for the music show type
    public static final String SHOW_MUSIC = "music";
    // Value for the video show type
    public static final String SHOW_VIDEO = "video";
    // Value for the file show type
    public static final String SHOW_FILE = "file";
    // Value for the office show type
    public static final String SHOW_OFFICE = "office";

    /**
     * bindService targets this package, isEnableHomeCloud and getHomeCloudIcon look it up, and
     * isSignInHomeCloud matches its name against the service_name column.
     */
    private static final String HOMECLOUD_PACKAGE = "com.lge.smartshare.homecloud";

    // Content providers of the cloud hub and the LG account
    public static final String CLOUDHUB_CONTENT_URI             = "content://com.lge.cloudhub.provider";
    /**
     * isUseMobileNetwork and setIsUseMobileNetwork join these with CLOUDHUB_CONTENT_URI as
     * CLOUDHUB_CONTENT_URI + "/profile/" + CLOUDHUB_USE_MOBILE_NETWORK to address one row, and
     * CLOUDHUB_VALUE is the column read and written there.
     */
    public static final String CLOUDHUB_PROFILE                 = "profile";
    public static final int CLOUDHUB_USE_MOBILE_NETWORK      = 103;
    public static final String CLOUDHUB_VALUE                   = "value";
    public static final String LGACCOUNT_CONTENT_URI            = "content://com.lge.lgaccount.provider";
    /**
     * isEnableLGAccount checks whether this package is enabled, and the answer decides whether
     * account and mobile-network data come from the providers or from the local config table.
     */
    private static final String LGACCOUNT_PACKAGE               = "com.lge.lgaccount";
    /**
     * Tables under LGACCOUNT_CONTENT_URI. account_info is checked for any row and read for
     * user_id, while signin_info is filtered by service_name. _id is projected where only the row
     * count matters.
     */
    public static final String LGACCOUNT_SIGNIN_INFO            = "signin_info";
    public static final String LGACCOUNT_ACCOUNT_INFO           = "account_info";
    public static final String LGACCOUNT_COLUMN_ID              = "_id";
    public static final String LGACCOUNT_USER_ID                = "user_id";
    public static final String LGACCOUNT_SERVICE_NAME           = "service_name";

    /**
     * Actions of the activities launched by startLoginActivity and startAccountActivity. The
     * launches are implicit, so any activity that declares the action can answer.
     */
    public static final String ACTION_LOGIN_ACTIVITY = "com.lge.smartshare.homecloud.login";
    public static final String ACTION_ACCOUNT_ACTIVITY = "com.lge.smartshare.homecloud.account";

    /**
     * Broadcasts ACTION_CREATE_ACCOUNT with no extras. Returns false only for a null context; true
     * means the broadcast was handed to the platform, not that any receiver got it.
     */
    public static boolean sendCreateAccount(Context context) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendCreateAccount(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_CREATE_ACCOUNT);

            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Same shape as sendCreateAccount, using ACTION_DELETE_ACCOUNT.
     */
    public static boolean sendDeleteAccount(Context context) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendDeleteAccount(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_DELETE_ACCOUNT);

            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Maps a cloud-server state to its action. STATE_CONNECTED expects object to be a
     * DataCloudServer[] and STATE_DISCONNECTED expects an Integer reason; the connecting and
     * disconnecting states ignore object. A null context or any other state, such as
     * STATE_RA_SERVER_CONNECTING (which sendSelectServerState handles), returns false.
     */
    public static boolean sendState(Context context, int state, Object object) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendState(), Illegal argument.");
        } else {
            Intent intent = null;
            try {
                switch (state) {
                    case STATE_CONNECTING:
                        intent = new Intent(ACTION_CONNECTING);
                        break;
                    case STATE_CONNECTED:
                        intent = new Intent(ACTION_CONNECTED);
                        // If object is not a DataCloudServer[], the cast throws. The intent
                        // already exists at that point, so after the catch it is still broadcast
                        // without EXTRA_CLOUD_SERVERS, and the receiver then skips
                        // onHomecloudConnected. A null object casts without error and puts a null
                        // extra, which the receiver treats the same way.
                        DataCloudServer[] servers = (DataCloudServer[])object;
                        intent.putExtra(EXTRA_CLOUD_SERVERS, servers);
                        break;
                    case STATE_DISCONNECTING:
                        intent = new Intent(ACTION_DISCONNECTING);
                        break;
                    case STATE_DISCONNECTED:
                        intent = new Intent(ACTION_DISCONNECTED);
                        // Unboxing throws NullPointerException for a null object and
                        // ClassCastException for a non-Integer. Either is caught, the bare
                        // ACTION_DISCONNECTED is still broadcast, and listeners then see reason 0.
                        int disconnectReason = (Integer)object;
                        intent.putExtra(EXTRA_CLOUD_SERVER_DISCONNECT_REASON, disconnectReason);
                        break;
                    // Returning here skips both the broadcast and the true result, so an
                    // unrecognised state sends nothing.
                    default:
                        return false;
                }
            } catch (Exception e) {
                Log.e(CLASSNAME, "sendState(), " + e.getMessage());
            }

            if (null != intent) {
                context.sendBroadcast(intent);
            }
            // Reached for every recognised state, so the result is true even when the catch block
            // ran.
            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Handles only the two RA server states. visible is attached only to
     * ACTION_RA_SERVER_CONNECTED, so it is ignored for STATE_RA_SERVER_CONNECTING. Any other state
     * returns false without sending.
     */
    public static boolean sendSelectServerState(Context context, int state, boolean visible) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendSelectServerState(), Illegal argument.");
        } else {
            String action = null;
            switch (state) {
                case STATE_RA_SERVER_CONNECTING:
                    action = ACTION_RA_SERVER_CONNECTING;
                    break;
                case STATE_RA_SERVER_CONNECTED:
                    action = ACTION_RA_SERVER_CONNECTED;
                    break;
                default:
                    return false;
            }

            if (null != action) {
                Intent intent = new Intent(action);
                if (ACTION_RA_SERVER_CONNECTED.equals(action)) {
                    intent.putExtra(EXTRA_CLOUD_VISIBLE, visible);
                }
                context.sendBroadcast(intent);
            }
            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Both id and name must be non-null; a null for either logs an error and returns false with no
     * broadcast.
     */
    public static boolean sendRAServerAdded(Context context, String cloudServerId, String cloudServerName) {
        boolean sendResult = false;
        if (null == context || null == cloudServerId || null == cloudServerName) {
            Log.e(CLASSNAME, "sendRAServerAdded(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_RA_SERVER_ADDED);
            intent.putExtra(EXTRA_CLOUD_SERVER_ID, cloudServerId);
            intent.putExtra(EXTRA_CLOUD_SERVER_NAME, cloudServerName);

            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * A removal carries only the server id, which must be non-null.
     */
    public static boolean sendRAServerRemoved(Context context, String cloudServerId) {
        boolean sendResult = false;
        if (null == context || null == cloudServerId) {
            Log.e(CLASSNAME, "sendRAServerRemoved(), Illegal argument");
        } else {
            Intent intent = new Intent(ACTION_RA_SERVER_REMOVED);
            intent.putExtra(EXTRA_CLOUD_SERVER_ID, cloudServerId);

            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Sends the array of show types (values such as SHOW_GALLERY) as given. Only a null array is
     * rejected, so an empty array is broadcast as is.
     */
    public static boolean sendShowInfoChanged(Context context, String[] showType) {
        boolean sendResult = false;
        if (null == context || null == showType) {
            Log.e(CLASSNAME, "sendShowInfoChanged(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_SHOW_INFO_CHANGED);
            intent.putExtra(EXTRA_CLOUD_SHOW_TYPE, showType);

            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * setIsUseMobileNetwork calls this after each change request, and listeners receive the flag
     * through onHomecloudUseMobileNetworkChanged.
     */
    public static boolean sendIsUseMobileNetwrokChanged(Context context, boolean enabled) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendIsUseMobileNetwrokChanged(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_USE_MOBILE_NETWORK_CHANGED);
            intent.putExtra(EXTRA_CLOUD_ENABLED, enabled);

            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * The eight result senders from here down share one shape: a null context returns false, and
     * otherwise the int result is put under EXTRA_CLOUD_RESULT on the method's own action. This
     * class does not define what the result values mean, so senders and listeners must agree on
     * them.
     */
    public static boolean sendLoginResult(Context context, int result) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendLoginResult(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_LOGIN_RESULT);
            intent.putExtra(EXTRA_CLOUD_RESULT, result);
            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Same shape as sendLoginResult, on its own action, so a listener can tell a retry apart from
     * a first login.
     */
    public static boolean sendLoginRetryResult(Context context, int result) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendLoginRetryResult(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_LOGIN_RETRY_RESULT);
            intent.putExtra(EXTRA_CLOUD_RESULT, result);
            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Logout results use their own action and the onHomecloudLogoutResult callback.
     */
    public static boolean sendLogoutResult(Context context, int result) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendLogoutResult(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_LOGOUT_RESULT);
            intent.putExtra(EXTRA_CLOUD_RESULT, result);
            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Reports the outcome of a server selection as a code. This differs from
     * sendSelectServerState, which reports RA server progress and carries no result.
     */
    public static boolean sendSelectServerResult(Context context, int result) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendSelectServerResult(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_SELECT_SERVER_RESULT);
            intent.putExtra(EXTRA_CLOUD_RESULT, result);
            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Requesting an email key and sending one report on two separate actions, so a listener can
     * tell which step finished.
     */
    public static boolean sendRequestEmailKeyResult(Context context, int result) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendRequestEmailKeyResult(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_REQUEST_EMAIL_KEY_RESULT);
            intent.putExtra(EXTRA_CLOUD_RESULT, result);
            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    public static boolean sendSendEmailKeyResult(Context context, int result) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendSendEmailKeyResult(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_SEND_EMAIL_KEY_RESULT);
            intent.putExtra(EXTRA_CLOUD_RESULT, result);
            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Requesting the service terms and agreeing to them likewise report on separate actions and
     * callbacks.
     */
    public static boolean sendRequestServiceTermsResult(Context context, int result) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendRequestServiceTermsResult(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_REQUEST_SERVICE_TERMS_RESULT);
            intent.putExtra(EXTRA_CLOUD_RESULT, result);
            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    public static boolean sendAgreeServiceTermsResult(Context context, int result) {
        boolean sendResult = false;
        if (null == context) {
            Log.e(CLASSNAME, "sendAgreeServiceTermsResult(), Illegal argument.");
        } else {
            Intent intent = new Intent(ACTION_AGREE_SERVICE_TERMS_RESULT);
            intent.putExtra(EXTRA_CLOUD_RESULT, result);
            context.sendBroadcast(intent);

            sendResult = true;
        }
        return sendResult;
    }

    /**
     * Builds an Intent that is not broadcast; it carries result under RESULT_ACTIVITY for an
     * activity to hand back as its result data.
     */
    public static Intent getActivityResult(int result) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_ACTIVITY, result);
        return intent;
    }

    /**
     * Reads one boolean from the config table by finding the row whose name column equals name and
     * mapping its value_integer: 0 gives false and any other value gives true. A null context,
     * name or resolver, a null or empty cursor, or a thrown exception all yield defaultValue.
     * Example: a row with value_integer 2 gives true, and no row with PREF_DEFAULT also gives
     * true.
     */
    private static boolean getBoolean(Context context, String name, boolean defaultValue) {
        if ((null == context) || (null == name)) {
            return defaultValue;
        }

        ContentResolver resolver = context.getContentResolver();
        if (null == resolver) {
            return defaultValue;
        }

        Cursor cursor = null;
        String where = "name=?";
        String[] whereArgs = new String[]{name};
        String[] projection = new String[]{"value_integer"};
        String sortOrder = null;
        boolean value = defaultValue;

        try {
            // name is passed as a whereArgs entry rather than placed in the selection text, so
            // names containing quotes need no escaping.
            cursor = resolver.query(
                                                            SmartShareMediaStore.Config.Media.CONFIG_HOMECLOUD_URI,
                                                            projection,
                                                            where,
                                                            whereArgs,
            	                                             sortOrder);

            if ((null == cursor) || (cursor.getCount() <= 0)) {
                return value;
            }

            // Only the first matching row is read. setConfigValues updates in place before it
            // inserts, which keeps one row per name for this lookup.
            cursor.moveToFirst();

            // value_integer is the only projected column, so index 0 is that column.
            int intValue = cursor.getInt(0);
            if (0 == intValue) {
                value = false;
            } else {
                value = true;
            }
        } catch (Exception e) {
            Log.e(CLASSNAME, "getBoolean(), " + e.getMessage());
        } finally {
            // Closing in finally also releases the cursor on the early return above and when an
            // exception is thrown.
            if ((null != cursor) && (!cursor.isClosed())) {
                cursor.close();
                cursor = null;
            }
        }
        return value;
    }

    /**
     * Same lookup as getBoolean, but reads value_text. A row whose text is null returns null
     * rather than defaultValue, because only a missing row falls back to the default.
     */
    private static String getString(Context context, String name, String defaultValue) {
        if ((null == context) || (null == name)) {
            return defaultValue;
        }

        ContentResolver resolver = context.getContentResolver();
        if (null == resolver) {
            return defaultValue;
        }

        Cursor cursor = null;
        String where = "name=?";
        String[] whereArgs = new String[]{name};
        String[] projection = new String[]{"value_text"};
        String sortOrder = null;
        String value = defaultValue;

        try {
            cursor = resolver.query(
                                                            SmartShareMediaStore.Config.Media.CONFIG_HOMECLOUD_URI,
                                                            projection,
                                                            where,
                                                            whereArgs,
            	                                             sortOrder);

            if ((null == cursor) || (cursor.getCount() <= 0)) {
                return value;
            }

            cursor.moveToFirst();
            value = cursor.getString(0);
        } catch (Exception e) {
            Log.e(CLASSNAME, "getString(), " + e.getMessage());
        } finally {
            if ((null != cursor) && (!cursor.isClosed())) {
                cursor.close();
                cursor = null;
            }
        }
        return value;
    }

    /**
     * Writes both value columns of one config row together, so a boolean write also overwrites
     * value_text, and setIsUseMobileNetwork passes null text. A null context or name logs and
     * returns. Exceptions are logged and swallowed, so callers get no failure signal.
     */
    public static void setConfigValues(Context context, String name, boolean valueBoolean, String valueString) {
        if ((null == context) || (null == name)) {
            Log.e(CLASSNAME, "setConfigValues(), Illegal argument.");
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        if (null == resolver) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("name", name);

            // Booleans are stored as 1 or 0, and getBoolean maps them back: 0 to false, anything
            // else to true.
            int valueInteger = 0;
            if (valueBoolean) {
                valueInteger = 1;
            }

            values.put("value_integer", valueInteger);

            values.put("value_text",valueString);

            String where = "name=?";
            String[] whereArgs = new String[]{name};

            // Updating first and inserting only when no row matched keeps a single row per name
            // for getBoolean and getString to find.
            int count = resolver.update(
                                                                     SmartShareMediaStore.Config.Media.CONFIG_HOMECLOUD_URI,
                                                                     values,
                                                                     where,
                                                                     whereArgs);

            // No existing row for this name, so insert a new one
            if (count <= 0) {
                resolver.insert(
                                          SmartShareMediaStore.Config.Media.CONFIG_HOMECLOUD_URI,
                                          values);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME, "setConfigValues(), " + e.getMessage());
        }
    }

    /**
     * Returns true only when account_info returns at least one row. A null cursor, no rows or any
     * exception gives false. The context must be non-null, and the caller in this class checks it
     * first.
     */
    private static boolean hasLGAccountInfo(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(LGACCOUNT_CONTENT_URI + "/" + LGACCOUNT_ACCOUNT_INFO);
            cursor = context.getContentResolver().query(uri, new String[]{LGACCOUNT_COLUMN_ID}, null, null, null);
            if (null == cursor) {
                return false;
            }

            if (cursor.getCount() <= 0) {
                return false;
            }
        } catch (Exception e) {
            Log.e(CLASSNAME, "hasLGAccountInfo(), " + e.getMessage());
            return false;
        } finally {
            if ((null != cursor) && (!cursor.isClosed())) {
                cursor.close();
                cursor = null;
            }
        }
        return true;
    }

    /**
     * Returns true only when signin_info has a row whose service_name equals HOMECLOUD_PACKAGE. A
     * null cursor, no rows or an exception gives false.
     */
    private static boolean isSignInHomeCloud(Context context) {
        Cursor cursor = null;
        try {
            String whereClause = LGACCOUNT_SERVICE_NAME + "=?";
            String[] whereArgs = new String[]{HOMECLOUD_PACKAGE};
            Uri uri = Uri.parse(LGACCOUNT_CONTENT_URI + "/" + LGACCOUNT_SIGNIN_INFO);

            cursor = context.getContentResolver().query(uri, new String[]{LGACCOUNT_COLUMN_ID}, whereClause, whereArgs, null);
            if (null == cursor) {
                return false;
            }

            if (cursor.getCount() <= 0) {
                return false;
            }
        } catch (Exception e) {
            Log.e(CLASSNAME, "isSignInHomeCloud(), " + e.getMessage());
            return false;
        } finally {
            if ((null != cursor) && (!cursor.isClosed())) {
                cursor.close();
                cursor = null;
            }
        }
        return true;
    }

    /**
     * Chooses the account store through isEnableLGAccount. With the account package enabled, it
     * needs both an account_info row and a matching signin_info row; otherwise any non-null
     * PREF_SSP_ID text in the config table counts. Example: the package is enabled and
     * account_info has a row, but there is no signin_info row for HOMECLOUD_PACKAGE, so the result
     * is false.
     */
    public static boolean hasHomeCloudAccount(Context context) {
        if (null == context) {
            Log.e(CLASSNAME, "hasHomeCloudAccount(), Illegal argument.");
            return false;
        }

        boolean ret = false;
        if (HomeCloudIF.isEnableLGAccount(context)) {
            if (hasLGAccountInfo(context)) {
                if (isSignInHomeCloud(context)) {
                    ret = true;
                }
            }
        } else {
            String homeCloudID = getString(context, PREF_SSP_ID, null);
            if (null != homeCloudID) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns the account identifier, or null. With the account package enabled, it is user_id
     * from the first account_info row and signin_info is not consulted, so the result can be
     * non-null where hasHomeCloudAccount is false. Otherwise it is the PREF_SSP_ID text from the
     * config table.
     */
    public static String getHomeCloudAccount(Context context) {
        if (null == context) {
            Log.e(CLASSNAME, "getHomeCloudAccount(), Illegal argument.");
            return null;
        }

        String account = null;
        if (HomeCloudIF.isEnableLGAccount(context)) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse(LGACCOUNT_CONTENT_URI + "/" + LGACCOUNT_ACCOUNT_INFO);
                cursor = context.getContentResolver().query(uri, new String[]{LGACCOUNT_USER_ID}, null, null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    // Only the first row is read if the provider lists several accounts.
                    // Exceptions are caught, and account then stays null.
                    cursor.moveToFirst();
                    account = cursor.getString(cursor.getColumnIndex(LGACCOUNT_USER_ID));
                }
            } catch (Exception e) {
                Log.e(CLASSNAME, "getHomeCloudAccount(), " + e.getMessage());
            } finally {
                if ((null != cursor) && (!cursor.isClosed())) {
                    cursor.close();
                    cursor = null;
                }
            }
        } else {
            account = getString(context, PREF_SSP_ID, null);
        }

        return account;
    }

    /**
     * Shows the gallery entry only when getHomeCloudAccount returns non-null and the
     * PREF_USE_GALLERY flag is on. Example: with an account and no flag row the result is true,
     * while a flag row with value_integer 0 gives false.
     */
    public static boolean isShowGallery(Context context) {
        boolean show = false;
        if (null == context) {
            Log.e(CLASSNAME, "isShowGallery(), Illegal argument.");
            return show;
        }

        // Both lookups run on every call, even when the other already decides the answer, and
        // nothing is cached.
        String homeCloudAccount = getHomeCloudAccount(context);
        boolean homeCloudConfig = getBoolean(context, PREF_USE_GALLERY, PREF_DEFAULT);
        if (null != homeCloudAccount && homeCloudConfig) {
            show = true;
        }

        return show;
    }

    /**
     * Same rule as isShowGallery, using PREF_USE_MUSIC.
     */
    public static boolean isShowMusic(Context context) {
        boolean show = false;
        if (null == context) {
            Log.e(CLASSNAME, "isShowMusic(), Illegal argument.");
            return show;
        }

        String homeCloudAccount = getHomeCloudAccount(context);
        boolean homeCloudConfig = getBoolean(context, PREF_USE_MUSIC, PREF_DEFAULT);
        if (null != homeCloudAccount && homeCloudConfig) {
            show = true;
        }

        return show;
    }

    /**
     * Same rule as isShowGallery, using PREF_USE_VIDEO.
     */
    public static boolean isShowVideo(Context context) {
        boolean show = false;
        if (null == context) {
            Log.e(CLASSNAME, "isShowVideo(), Illegal argument.");
            return show;
        }

        String homeCloudAccount = getHomeCloudAccount(context);
        boolean homeCloudConfig = getBoolean(context, PREF_USE_VIDEO, PREF_DEFAULT);
        if (null != homeCloudAccount && homeCloudConfig) {
            show = true;
        }

        return show;
    }

    /**
     * Same rule as isShowGallery, using PREF_USE_FILE.
     */
    public static boolean isShowFile(Context context) {
        boolean show = false;
        if (null == context) {
            Log.e(CLASSNAME, "isShowFile(), Illegal argument.");
            return show;
        }

        String homeCloudAccount = getHomeCloudAccount(context);
        boolean homeCloudConfig = getBoolean(context, PREF_USE_FILE, PREF_DEFAULT);
        if (null != homeCloudAccount && homeCloudConfig) {
            show = true;
        }

        return show;
    }

    /**
     * Same rule as isShowGallery, using PREF_USE_OFFICE.
     */
    public static boolean isShowOffice(Context context) {
        boolean show = false;
        if (null == context) {
            Log.e(CLASSNAME, "isShowOffice(), Illegal argument.");
            return show;
        }

        String homeCloudAccount = getHomeCloudAccount(context);
        boolean homeCloudConfig = getBoolean(context, PREF_USE_OFFICE, PREF_DEFAULT);
        if (null != homeCloudAccount && homeCloudConfig) {
            show = true;
        }

        return show;
    }

    /**
     * Reads the mobile-network flag from one of two stores. With the account package enabled, it
     * queries the CLOUDHUB profile row and treats only an int of exactly 1 as true, so 0, 2 or a
     * missing row all give false. Otherwise it reads PREF_USE_MOBILE_NETWORK from the config
     * table, where a missing row gives true. A null context returns false.
     */
    public static boolean isUseMobileNetwork(Context context) {
        boolean useMobileNetwork = false;
        if (null == context) {
            Log.e(CLASSNAME, "isUseMobileNetwork(), Illegal argument.");
        } else if (HomeCloudIF.isEnableLGAccount(context)) {
            Cursor cursor = null;
            try {
                // The row is addressed entirely by the URI path, ending with the
                // CLOUDHUB_USE_MOBILE_NETWORK number, so the query passes no selection.
                String uriString = CLOUDHUB_CONTENT_URI + "/" + CLOUDHUB_PROFILE + "/" + CLOUDHUB_USE_MOBILE_NETWORK;
                Uri uri = Uri.parse(uriString);
                cursor = context.getContentResolver().query(uri, new String[]{CLOUDHUB_VALUE}, null, null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int intValue = cursor.getInt(0);
                    if(1 == intValue) {
                        useMobileNetwork = true;
                    } else {
                        useMobileNetwork = false;
                    }
                }
            } catch (Exception e) {
                // Exceptions from the provider query end here, and useMobileNetwork stays false.
                e.getStackTrace();
            } finally {
                if ((null != cursor) && (!cursor.isClosed())) {
                    cursor.close();
                    cursor = null;
                }
            }
        } else {
            useMobileNetwork = getBoolean(context, PREF_USE_MOBILE_NETWORK, PREF_DEFAULT);
        }

        return useMobileNetwork;
    }

    /**
     * Writes the flag only when it differs from the value currently read from the same store. It
     * then broadcasts ACTION_USE_MOBILE_NETWORK_CHANGED with the requested value in every case,
     * even when nothing was written or the write failed. A null context skips everything,
     * including the broadcast.
     */
    public static void setIsUseMobileNetwork(Context context, boolean useMobileNetwork) {

        if (null == context) {
            Log.e(CLASSNAME, "setIsUseMobileNetwork(), Illegal argument.");
        } else {
            if (HomeCloudIF.isEnableLGAccount(context)) {
                try {
                    // The comparison uses the provider value, where a missing row reads as false.
                    // So requesting false with no row writes nothing, while requesting true tries
                    // an update.
                    boolean curUseMobileNetwork = isUseMobileNetwork(context);
                    if (curUseMobileNetwork != useMobileNetwork) {
                        ContentValues values = new ContentValues();
                        values.put(CLOUDHUB_VALUE, useMobileNetwork);
                        String uriString = CLOUDHUB_CONTENT_URI + "/" + CLOUDHUB_PROFILE + "/" + CLOUDHUB_USE_MOBILE_NETWORK;
                        Uri uri = Uri.parse(uriString);
                        // The update targets the single profile row by URI, with no selection. If
                        // the provider has no such row, nothing changes, and no insert follows.
                        context.getContentResolver().update(uri, values, null, null);
                    }
                } catch (Exception e) {
                    Log.e(CLASSNAME, "setIsUseMobileNetwork(), " + e.getMessage());
                }
            } else {
                // In this store a missing row reads as true. So requesting true with no row writes
                // nothing, while requesting false inserts a row through setConfigValues.
                boolean curUseMobileNetwork = getBoolean(context, PREF_USE_MOBILE_NETWORK, PREF_DEFAULT);
                if (curUseMobileNetwork != useMobileNetwork) {
                    setConfigValues(context, PREF_USE_MOBILE_NETWORK, useMobileNetwork, null);
                }
            }
            sendIsUseMobileNetwrokChanged(context, useMobileNetwork);
        }
    }

    /**
     * The full callback set, one method per action the receiver dispatches. It is private, so
     * outside code can implement it only by extending IHomecloudListener.
     */
    private interface IHomecloudListenerAll {
        public void onHomecloudCreateAccount();
        public void onHomecloudDeleteAccount();

        public void onHomecloudRAServerAdded(String cloudServerId, String cloudServerName);
        public void onHomecloudRAServerRemoved(String cloudServerId);

        public void onHomecloudConnecting();
        public void onHomecloudConnected(DataCloudServer[] cloudServers);
        public void onHomecloudDisconnecting();
        public void onHomecloudDisconnected(int disconnectReason);

        public void onHomecloudRAServerConnecting();
        public void onHomecloudRAServerConnected(boolean visible);

        public void onHomecloudShowInfoChanged(String[] type);
        public void onHomecloudUseMobileNetworkChanged(boolean enabled);

        public void onHomecloudLoginResult(int result);
        public void onHomecloudLoginRetryResult(int result);
        public void onHomecloudLogoutResult(int result);
        public void onHomecloudSelectServerResult(int result);
        public void onHomecloudRequestEmailKeyResult(int result);
        public void onHomecloudSendEmailKeyResult(int result);
        public void onHomecloudRequestServiceTermsResult(int result);
        public void onHomecloudAgreeServiceTermsResult(int result);
    }

    /**
     * Provides empty bodies for every callback, so a subclass overrides only the events it cares
     * about and the others are dropped silently. The callbacks run inside onReceive, which for a
     * receiver registered without a handler is the main thread.
     */
    public static abstract class IHomecloudListener implements IHomecloudListenerAll {
        @Override public void onHomecloudCreateAccount() {}
        @Override public void onHomecloudDeleteAccount() {}

        @Override public void onHomecloudRAServerAdded(String cloudServerId, String cloudServerName) {}
        @Override public void onHomecloudRAServerRemoved(String cloudServerId) {}
        @Override public void onHomecloudConnecting() {}
        @Override public void onHomecloudConnected(DataCloudServer[] cloudServers) {}
        @Override public void onHomecloudDisconnecting() {}
        @Override public void onHomecloudDisconnected(int disconnectReason) {}

        @Override public void onHomecloudRAServerConnecting() {}
        @Override public void onHomecloudRAServerConnected(boolean visible) {}

        @Override public void onHomecloudShowInfoChanged(String[] type) {}
        @Override public void onHomecloudUseMobileNetworkChanged(boolean enabled) {}

        @Override public void onHomecloudLoginResult(int result) {}
        @Override public void onHomecloudLoginRetryResult(int result) {}
        @Override public void onHomecloudLogoutResult(int result) {}
        @Override public void onHomecloudSelectServerResult(int result) {}
        @Override public void onHomecloudRequestEmailKeyResult(int result) {}
        @Override public void onHomecloudSendEmailKeyResult(int result) {}
        @Override public void onHomecloudRequestServiceTermsResult(int result) {}
        @Override public void onHomecloudAgreeServiceTermsResult(int result) {}
    }

    /**
     * Registers one receiver for every action that the send methods in this class broadcast, and
     * returns it for later unregistration. It returns null only for a null context. onReceive
     * calls the listener directly, so the listener must be non-null, and it stays referenced until
     * the receiver is unregistered.
     */
    public static BroadcastReceiver regiterHomeCloudBroadcast(Context context, IHomecloudListener listener) {
        BroadcastReceiver receiver = null;
        if ((null == context)) {
            Log.e(CLASSNAME, "regiterHomeCloudBroadcast(), Illegal argument.");
            return receiver;
        }

        // The filter lists only actions, with no data or category, so any broadcast with one of
        // these actions reaches the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CREATE_ACCOUNT);
        filter.addAction(ACTION_DELETE_ACCOUNT);

        filter.addAction(ACTION_RA_SERVER_ADDED);
        filter.addAction(ACTION_RA_SERVER_REMOVED);
        filter.addAction(ACTION_DISCONNECTING);
        filter.addAction(ACTION_DISCONNECTED);
        filter.addAction(ACTION_CONNECTING);
        filter.addAction(ACTION_CONNECTED);
        filter.addAction(ACTION_RA_SERVER_CONNECTING);
        filter.addAction(ACTION_RA_SERVER_CONNECTED);

        filter.addAction(ACTION_SHOW_INFO_CHANGED);
        filter.addAction(ACTION_USE_MOBILE_NETWORK_CHANGED);

        filter.addAction(ACTION_LOGIN_RESULT);
        filter.addAction(ACTION_LOGIN_RETRY_RESULT);
        filter.addAction(ACTION_LOGOUT_RESULT);
        filter.addAction(ACTION_SELECT_SERVER_RESULT);
        filter.addAction(ACTION_REQUEST_EMAIL_KEY_RESULT);
        filter.addAction(ACTION_SEND_EMAIL_KEY_RESULT);
        filter.addAction(ACTION_REQUEST_SERVICE_TERMS_RESULT);
        filter.addAction(ACTION_AGREE_SERVICE_TERMS_RESULT);

        // Dispatches by exact action match and ignores a null intent or action. Extras missing
        // from the intent fall back to 0 for ints and true for booleans.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = null;
                if (null == intent) {
                    return;
                } else {
                    action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                }

                // The checks stop at the first match. Because each action string is distinct, the
                // order does not change which callback runs.
                if (action.equals(HomeCloudIF.ACTION_CREATE_ACCOUNT)) {
                    listener.onHomecloudCreateAccount();
                } else if (action.equals(HomeCloudIF.ACTION_DELETE_ACCOUNT)) {
                    listener.onHomecloudDeleteAccount();
                } else if (action.equals(HomeCloudIF.ACTION_RA_SERVER_ADDED)) {
                    String cloudServerId = intent.getStringExtra(HomeCloudIF.EXTRA_CLOUD_SERVER_ID);
                    String cloudServerName = intent.getStringExtra(HomeCloudIF.EXTRA_CLOUD_SERVER_NAME);
                    listener.onHomecloudRAServerAdded(cloudServerId, cloudServerName);
                } else if (action.equals(HomeCloudIF.ACTION_RA_SERVER_REMOVED)) {
                    String cloudServerId = intent.getStringExtra(HomeCloudIF.EXTRA_CLOUD_SERVER_ID);
                    listener.onHomecloudRAServerRemoved(cloudServerId);
                } else if (action.equals(HomeCloudIF.ACTION_DISCONNECTING)) {
                    listener.onHomecloudDisconnecting();
                } else if (action.equals(HomeCloudIF.ACTION_DISCONNECTED)) {
                    // A reason of 0 reaches the listener when the sender put no reason, for
                    // example when its unboxing failed.
                    int disconnectReason = intent.getIntExtra(HomeCloudIF.EXTRA_CLOUD_SERVER_DISCONNECT_REASON, 0);
                    listener.onHomecloudDisconnected(disconnectReason);
                } else if (action.equals(HomeCloudIF.ACTION_CONNECTING)) {
                    listener.onHomecloudConnecting();
                } else if (action.equals(HomeCloudIF.ACTION_CONNECTED)) {
                    // The array comes back typed Parcelable[], so Arrays.copyOf builds a
                    // DataCloudServer[] copy instead of a cast. A null or empty array skips
                    // onHomecloudConnected entirely, and listeners get no connected callback in
                    // that case.
                    Parcelable[] parcelables = intent.getParcelableArrayExtra(HomeCloudIF.EXTRA_CLOUD_SERVERS);
                    if ((null != parcelables) && (parcelables.length > 0)) {
                        DataCloudServer[] servers = Arrays.copyOf(parcelables, parcelables.length, DataCloudServer[].class);
                        listener.onHomecloudConnected(servers);
                    }
                } else if (action.equals(HomeCloudIF.ACTION_RA_SERVER_CONNECTING)) {
                    listener.onHomecloudRAServerConnecting();
                } else if (action.equals(HomeCloudIF.ACTION_RA_SERVER_CONNECTED)) {
                    boolean visible = intent.getBooleanExtra(HomeCloudIF.EXTRA_CLOUD_VISIBLE, true);
                    listener.onHomecloudRAServerConnected(visible);
                } else if (action.equals(HomeCloudIF.ACTION_SHOW_INFO_CHANGED)) {
                    // May be null if the extra is missing; the array is passed to the listener
                    // unchecked.
                    String[] type = intent.getStringArrayExtra(HomeCloudIF.EXTRA_CLOUD_SHOW_TYPE);
                    listener.onHomecloudShowInfoChanged(type);
                } else if (action.equals(HomeCloudIF.ACTION_USE_MOBILE_NETWORK_CHANGED)) {
                    boolean enabled = intent.getBooleanExtra(HomeCloudIF.EXTRA_CLOUD_ENABLED, true);
                    listener.onHomecloudUseMobileNetworkChanged(enabled);
                } else if (action.equals(HomeCloudIF.ACTION_LOGIN_RESULT)) {
                    int result = intent.getIntExtra(HomeCloudIF.EXTRA_CLOUD_RESULT, 0);
                    listener.onHomecloudLoginResult(result);
                } else if (action.equals(HomeCloudIF.ACTION_LOGIN_RETRY_RESULT)) {
                    int result = intent.getIntExtra(HomeCloudIF.EXTRA_CLOUD_RESULT, 0);
                    listener.onHomecloudLoginRetryResult(result);
                } else if (action.equals(HomeCloudIF.ACTION_LOGOUT_RESULT)) {
                    int result = intent.getIntExtra(HomeCloudIF.EXTRA_CLOUD_RESULT, 0);
                    listener.onHomecloudLogoutResult(result);
                } else if (action.equals(HomeCloudIF.ACTION_SELECT_SERVER_RESULT)) {
                    int result = intent.getIntExtra(HomeCloudIF.EXTRA_CLOUD_RESULT, 0);
                    listener.onHomecloudSelectServerResult(result);
                } else if (action.equals(HomeCloudIF.ACTION_REQUEST_EMAIL_KEY_RESULT)) {
                    int result = intent.getIntExtra(HomeCloudIF.EXTRA_CLOUD_RESULT, 0);
                    listener.onHomecloudRequestEmailKeyResult(result);
                } else if (action.equals(HomeCloudIF.ACTION_SEND_EMAIL_KEY_RESULT)) {
                    int result = intent.getIntExtra(HomeCloudIF.EXTRA_CLOUD_RESULT, 0);
                    listener.onHomecloudSendEmailKeyResult(result);
                } else if (action.equals(HomeCloudIF.ACTION_REQUEST_SERVICE_TERMS_RESULT)) {
                    int result = intent.getIntExtra(HomeCloudIF.EXTRA_CLOUD_RESULT, 0);
                    listener.onHomecloudRequestServiceTermsResult(result);
                } else if (action.equals(HomeCloudIF.ACTION_AGREE_SERVICE_TERMS_RESULT)) {
                    int result = intent.getIntExtra(HomeCloudIF.EXTRA_CLOUD_RESULT, 0);
                    listener.onHomecloudAgreeServiceTermsResult(result);
                }
            }
        };

        // The receiver is returned even if registration threw. Passing it to
        // unregiterHomeCloudBroadcast then logs the platform's exception instead of throwing.
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            Log.e(CLASSNAME, "regiterHomeCloudBroadcast(), " + e.getMessage());
        }

        return receiver;
    }

    /**
     * A null context or receiver logs and returns. Unregistering a receiver that is not
     * registered, for example a second time, raises an exception that is caught and logged.
     */
    public static void unregiterHomeCloudBroadcast(Context context, BroadcastReceiver receiver) {
        if ((null == context) || (null == receiver)) {
            Log.e(CLASSNAME, "unregiterHomeCloudBroadcast(), Illegal argument.");
            return;
        }

        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(CLASSNAME, "unregiterHomeCloudBroadcast(), " + e.getMessage());
        }
    }

    /**
     * Binds to the service through ACTION_HOMECLOUD_SERVICE, restricted to HOMECLOUD_PACKAGE so
     * the intent is explicit, as the platform requires for service intents. BIND_AUTO_CREATE
     * starts the service if it is not running. Returns the platform's result, or false for null
     * arguments or a thrown exception. A true result means the connection callback comes later,
     * not that the service is already connected.
     */
    public static boolean bindService(Context context, ServiceConnection serviceConnection) {
        boolean result = false;
        if ((null != context) && (null != serviceConnection)) {
            Intent intent = new Intent(ACTION_HOMECLOUD_SERVICE);
            intent.setPackage(HOMECLOUD_PACKAGE);
            intent.putExtra("com.lge.homecloud.iface.aidl.extra.version", 101000);
            try {
                result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Log.e(CLASSNAME, "bindService(), " + e.getMessage());
            }
        } else {
            Log.e(CLASSNAME, "bindService(), Illegal argument.");
        }

        return result;
    }

    /**
     * Only IllegalArgumentException, which the platform throws for a connection that is not bound,
     * is caught; any other exception reaches the caller.
     */
    public static void unbindService(Context context, ServiceConnection serviceConnection) {

        if ((null != context) && (null != serviceConnection)) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(CLASSNAME, "unbindService(), " + e.getMessage());
            }
        } else {
            Log.e(CLASSNAME, "unbindService(), Illegal argument.");
        }
    }

    /**
     * Decides which store the account and mobile-network methods use. ENABLED or DEFAULT counts as
     * enabled, and any disabled state returns false. A package that is not installed also gives
     * false, because the lookup then throws and the exception is caught.
     */
    public static boolean isEnableLGAccount(Context context) {
        boolean ret = false;
        if (null == context) {
            Log.e(CLASSNAME, "isEnableLGAccount(), Illegal argument.");
        } else {
            try {
                // DEFAULT means no override has been set, so the manifest's own enabled flag
                // applies; the code accepts it the same as ENABLED.
                int enabled = context.getPackageManager().getApplicationEnabledSetting(LGACCOUNT_PACKAGE);
                if ((enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                        || (enabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)) {
                    ret = true;
                } else {
                    Log.e(CLASSNAME, "LGAccount is not enabled.");
                }
            } catch (Exception e) {
                Log.e(CLASSNAME, "isEnableLGAccount(), " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Same check as isEnableLGAccount, applied to HOMECLOUD_PACKAGE. Nothing in this class uses it
     * to choose a store; it is only reported to callers.
     */
    public static boolean isEnableHomeCloud(Context context) {
        boolean ret = false;
        if (null == context) {
            Log.e(CLASSNAME, "isEnableHomeCloud(), Illegal argument.");
        } else {
            try {
                int enabled = context.getPackageManager().getApplicationEnabledSetting(HOMECLOUD_PACKAGE);
                if ((enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                        || (enabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)) {
                    ret = true;
                } else {
                    Log.e(CLASSNAME, "isEnableHomeCloud(), HomeCloud is not enabled.");
                }
            } catch (Exception e) {
                Log.e(CLASSNAME, "isEnableHomeCloud(), " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Returns the package's icon. It returns null for a null context or for a package that cannot
     * be found, in which case the lookup exception is caught.
     */
    public static Drawable getHomeCloudIcon(Context context) {
        Drawable icon = null;
        if (null == context) {
            Log.e(CLASSNAME, "getHomeCloudIcon(), Illegal argument.");
        } else {
            try {
                icon = context.getPackageManager().getApplicationIcon(HOMECLOUD_PACKAGE);
            } catch (Exception e) {
                Log.e(CLASSNAME, "getHomeCloudIcon(), " + e.getMessage());
            }
        }
        return icon;
    }

    // Starts the HomeCloud login activity for a result
    public static void startLoginActivity(Activity activity, int REQUEST_CODE) {
        // The result comes back to the activity's onActivityResult with REQUEST_CODE. The launch
        // is implicit by ACTION_LOGIN_ACTIVITY, and if no activity handles that action,
        // startActivityForResult throws ActivityNotFoundException to the caller.
        if (null == activity) {
            Log.e(CLASSNAME, "startLoginActivity(), Illegal argument.");
        } else {
            Intent intent = new Intent();
            intent.setAction(ACTION_LOGIN_ACTIVITY);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    // Starts the HomeCloud account activity for a result
    public static void startAccountActivity(Activity activity, int REQUEST_CODE) {
        // Same launch pattern as startLoginActivity, using ACTION_ACCOUNT_ACTIVITY.
        if (null == activity) {
            Log.e(CLASSNAME, "startAccountActivity(), Illegal argument.");
        } else {
            Intent intent = new Intent();
            intent.setAction(ACTION_ACCOUNT_ACTIVITY);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    // Starts the HomeCloud account activity for a result
    public static void startAccountActivity(PreferenceActivity prefActivity, int REQUEST_CODE) {
        // PreferenceActivity extends Activity, so this overload behaves like the Activity one. It
        // is chosen when the argument's static type is PreferenceActivity.
        if (null == prefActivity) {
            Log.e(CLASSNAME, "startAccountActivity(), Illegal argument.");
        } else {
            Intent intent = new Intent();
            intent.setAction(ACTION_ACCOUNT_ACTIVITY);
            prefActivity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
