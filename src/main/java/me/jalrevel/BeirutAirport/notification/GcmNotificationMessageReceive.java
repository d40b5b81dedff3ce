/*
 * Receives push broadcasts and hands each one, under a wake lock, to this app's intent service,
 * which keeps the device awake until that service calls completeWakefulIntent.
 */
package me.jalrevel.BeirutAirport.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmNotificationMessageReceive extends WakefulBroadcastReceiver
{

    @Override
    public void onReceive(Context context , Intent intent)
    {
        ComponentName comp = new ComponentName( context.getPackageName() , GcmNotificationIntentReceive.class.getName() );
        // setComponent changes the received intent itself and returns it, which redirects it to
        // the service.
        Intent newIntent = intent.setComponent( comp );
        startWakefulService( context , newIntent );
        setResultCode( Activity.RESULT_OK );
    }
}
