package com.velraren.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velraren.Dashboard;
import com.velraren.R;
import com.velraren.async.UpdateGCMAsyncTask;
import com.velraren.vo.NotificationVO;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push messages. A message naming a grocery (and optionally a category and product)
 * posts a notification that opens Dashboard with a NotificationVO in the "vo" extra; Dashboard
 * then routes it to the store. A new token is sent to the server as SplashActivity does.
 */
public class PushMessagingService extends FirebaseMessagingService {
    /**
     * The channel is created again on every message. An existing channel with this id keeps its
     * settings, including the user's.
     */
    private static final String CHANNEL_ID = "velraren_offers";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A message without a grocery key posts nothing.
        if (data == null || data.get("grocery") == null) {
            return;
        }
        NotificationVO vo = new NotificationVO();
        vo.setGrocery(data.get("grocery"));
        vo.setCategory(data.get("category"));
        vo.setProduct(data.get("product"));

        Intent intent = new Intent(this, Dashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("vo", vo);
        // Each notification gets its own request code so their extras do not overwrite each other.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The title falls back to the app name. A missing body leaves the notification with no
        // text.
        String title = data.get("title") != null ? data.get("title") : getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_default)
                .setContentTitle(title)
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The notification id equals the request code, which is the low 32 bits of the time, so
        // each message shows separately.
        manager.notify(id, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        // Called whenever the token changes.
        new UpdateGCMAsyncTask(this).execute(token);
    }
}
