/*
 * Runs on a worker thread for each push intent forwarded by the wakeful receiver, sorts the intent
 * by message type, and turns a regular message's title and url extras into a notification.
 */
package me.jalrevel.BeirutAirport.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import me.jalrevel.BeirutAirport.classes.myGlobal;

public class GcmNotificationIntentReceive  extends IntentService {

    public GcmNotificationIntentReceive()
    {
        super("GcmNotificationIntentReceive");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GcmNotificationGlobal.get_gcm(this);
        String messageType = gcm.getMessageType(intent);

        // Only regular messages lead to action; send-error and deleted types are passed over.
        if ( ! extras.isEmpty() )
        {
            if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) )
            {
                //-- send error
            } else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType) ) {

                //-- delete message
            } else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) ) {

                //-- message
                myGlobal.set_notification(this,extras.getString("title"),extras.getString("url"));
            }
        }
        // Releases the wake lock taken by startWakefulService; it sits outside the type checks so
        // every handled intent releases it.
        GcmNotificationMessageReceive.completeWakefulIntent(intent);
    }
}
