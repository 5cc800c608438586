package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import ir.midanix.app.netcsetra.R;

/**
 * Posts the app's notifications: a title and a message that open the given intent when tapped.
 */
public class NotificationHelper {

	private static final String DEFAULT_CHANNEL = "netcsetra";

	private final Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	public void show(String title, String message, String size, Intent intent, String tag) {
		show(title, message, size, intent, tag, DEFAULT_CHANNEL);
	}

	/**
	 * Posts under the tag, so a later notification with the same tag replaces it; size is the
	 * count shown on the notification when above 0.
	 */
	public void show(String title, String message, String size, Intent intent, String tag, String channelId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, tag.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		int count = Integer.parseInt(size);
		if (count > 0) {
			builder.setNumber(count);
		}
		manager.notify(tag, 0, builder.build());
	}
}
