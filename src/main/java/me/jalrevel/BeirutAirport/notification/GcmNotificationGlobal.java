/*
 * Sets up push messaging: init_gcm checks connectivity and Play Services, caches the messaging
 * client, and starts background registration when no usable registration id is stored.
 * Registration retries up to five times and posts the id with the first Google account name, or ""
 * if there is none, to a server. Only a "1" reply stores the id with the app version in
 * preferences, and a later version mismatch counts as no id, so an app update triggers a new
 * registration.
 */
package me.jalrevel.BeirutAirport.notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import me.jalrevel.BeirutAirport.R;
import me.jalrevel.BeirutAirport.classes.myGlobal;

public class GcmNotificationGlobal {

    /**
     * A shared client that is created lazily by get_gcm; the registration task and the intent
     * service both reach it through get_gcm.
     */
    public static GoogleCloudMessaging gcm = null;

    public static boolean init_gcm( Context context )
    {
        if ( ! myGlobal.is_connected(context) )
            return false;

        if ( ! check_play_services(context) )
            return false;

        get_gcm(context);

        // An empty id means nothing is stored or the stored id belongs to another app version;
        // registration then runs asynchronously, and true is returned before it finishes.
        String reg_id = get_saved_app_regid(context);
        if ( reg_id.isEmpty() )
            register_app_in_bg( context );

        return true;
    }

    public static boolean check_play_services( Context context )
    {
        int result_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if ( result_code != ConnectionResult.SUCCESS )
        {
            // The user can fix some errors, and for those a dialog with request code 9000 is
            // shown; the method returns false either way.
            if ( GooglePlayServicesUtil.isUserRecoverableError(result_code) )
            {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        result_code,
                        (Activity) context,
                        9000);
                dialog.show();
            }
            //-- Device no support
            return false;
        }
        return true;
    }

    public static GoogleCloudMessaging get_gcm( Context context )
    {
        if ( gcm == null )
            gcm = GoogleCloudMessaging.getInstance(context);
        return gcm;
    }

    public static String get_saved_app_regid( Context context )
    {
        String reg_id = myGlobal.get_pref( context, "gcm_saved_app_regid" );
        if ( reg_id.isEmpty() )
        {
            //-- not saved
            return "";
        }

        int current_app_ver = myGlobal.get_pref( context, "gcm_saved_app_ver", true );
        if ( current_app_ver != myGlobal.get_app_version(context) )
        {
            //-- app updated need new reg id
            return "";
        }

        return reg_id;
    }

    public static void register_app_in_bg( Context context )
    {
        new AsyncTask < Context, Void, String > ()
        { @Override protected String doInBackground(Context... params)
        {
            String msg = "";
            Context ctx = params[0];

            int max_try = 5;
            int backoff_ms = 2000;
            // Backoff grows only on IOException: failed tries wait 2000, 4000, 8000 and then 16000
            // ms before tries 2 to 5, and a fifth failure ends the loop without waiting.
            for ( int i = 1; i <= max_try; i++ )
            {
                msg = "";
                try {
                    GoogleCloudMessaging gcm = get_gcm( ctx );
                    String regid = gcm.register( ctx.getString(R.string.gcm_sender_id) );

                    // Preferences are written only after the server accepts the id, so a rejected
                    // post leaves nothing stored and the next init_gcm tries again.
                    if ( save_reg_id_db_server( ctx , regid ) )
                    {
                        //-- saved in local
                        myGlobal.set_pref(ctx, "gcm_saved_app_ver", myGlobal.get_app_version(ctx));
                        myGlobal.set_pref( ctx, "gcm_saved_app_regid" , regid );

                        //-- sent to server
                        break;
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    if ( i == max_try )
                    {
                        break;
                    } else {
                        try {
                            Thread.sleep(backoff_ms);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    backoff_ms *= 2;
                }
            }//endfor

            // Holds the text of the last IOException, or "" after a success; onPostExecute ignores
            // it.
            return msg;
        }

            @Override protected void onPostExecute(String msg) {}

        }.execute( context );
    }

    public static String get_google_email( Context context )
    {
        AccountManager accountManager = AccountManager.get(context);
        Account accounts_arr[] = accountManager.getAccountsByType("com.google");
        if ( accounts_arr.length <= 0 )
            return "";
        return accounts_arr[0].name;
    }

    public static boolean save_reg_id_db_server( Context context , String reg_id )
    {
        String data = "";
        data += myGlobal.query_string("reg_id", reg_id);
        data += "&" + myGlobal.query_string("email", get_google_email( context ) );

        String result = myGlobal.post_db_server( context.getString(R.string.gcm_server_register_url) , data );
        // A null reply counts as failure.
        return result!=null && result.equals("1");
    }


}
