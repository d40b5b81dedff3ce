/*
 * Stand-in for Google Cloud Messaging, which no registry serves and which is Google's service,
 * not rebuilt here: only the members the app calls. register() makes a registration id itself,
 * with no network; no messages arrive from Google, a test or adb sends the RECEIVE broadcast.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging();
	}

	public String register(String... sender_ids) throws IOException
	{
		return sender_ids[0] + ":" + UUID.randomUUID();
	}

	public String getMessageType(Intent intent)
	{
		String message_type = intent.getStringExtra("message_type");
		return message_type == null ? MESSAGE_TYPE_MESSAGE : message_type;
	}
}
