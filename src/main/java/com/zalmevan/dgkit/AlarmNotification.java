/*
 * Builds a notification from the extras of the broadcast an alarm delivers, then posts it through
 * the NotificationManager under the id that the broadcast carries.
 */
package com.zalmevan.dgkit;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/******************************************************************************************************************/

// Fired by the alarms that DGKitActivity.LocalNotification_Set schedules: posts the notification in their extras.
public class AlarmNotification extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Notification notification = new Notification.Builder( context )
			.setSmallIcon( android.R.drawable.ic_dialog_info )
			.setContentTitle( intent.getStringExtra( "theappname" ) )
			.setContentText( intent.getStringExtra( "themessage" ) )
			.setAutoCancel( true )
			.build();

		NotificationManager manager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
		// Posting again under an id still on screen replaces that notification; a missing theid
		// gives 0, so such alarms all share one notification.
		manager.notify( intent.getIntExtra( "theid", 0 ), notification );
	}
}
