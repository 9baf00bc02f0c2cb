/*
 * Receives Firebase Cloud Messaging messages. When a message has a notification payload, it posts
 * a high-importance system notification whose tap reopens MainActivity; on Android 8.0 and later
 * it first makes sure the notification channel exists. It then stores the flag "onMessageReceived"
 * = 1 through PreferenceManager so the main screen can see that a message arrived. Every message,
 * whether or not it has that payload, ends with a local "firebaseMessaging" broadcast for in-app
 * receivers. Each notification uses id 0, so a new one replaces the previous one.
 */
package kr.co.evvavel.jo1.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.utils.PreferenceManager;

public class FireBaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM";
    /**
     * Static handle set to the application context on each received message; it stays null until
     * the first message arrives.
     */
    public static Context context;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        context = getApplicationContext();

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "MESSAGE:" + remoteMessage.getNotification().getBody());

            String messageBody = remoteMessage.getNotification().getBody();
            String messageTitle = remoteMessage.getNotification().getTitle();


            //알림창 클릭 시 MainActivity로 Intent
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity in the task and finishes any activities
            // above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this pending intent fire only once, so a second tap on the same
            // notification does not relaunch the screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);


            //연결
            String channelId = "Channel ID";
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id passed here must match the channel created below, or the notification
            // is not shown on Android 8.0 and later.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher_too)
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);


            //푸시 울리기
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


            //android 8.0 이상 채널 설정
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists does not reset its importance, so this
                // call is harmless on every message after the first.
                NotificationChannel channel = new NotificationChannel(channelId, "Channel Name", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            //알림 생성
            notificationManager.notify(0, notificationBuilder.build());

            /** 메인에서 메시지 수신 여부 확인 **/
            PreferenceManager.setInt(context, "onMessageReceived",1);

            // Reads the flag back only to log the value that was just written.
            Log.d("fcm", "fcm_omr:" +
                    PreferenceManager.getInt(this, "onMessageReceived"));
        }

        // Reached for every message, including data-only ones that skip the notification block
        // above.
        Log.d(TAG, "onMessageReceived:" + remoteMessage);

        /*
         * 메세지를 받으면 Broadcast 보냄.
         */
        Intent intent = new Intent("firebaseMessaging");
        // The extra carries a fixed text, not the message body, so receivers learn only that some
        // message arrived.
        intent.putExtra("Message", "INCOME MESSAGE");
        // A local broadcast stays inside this app's process and reaches only receivers registered
        // through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
