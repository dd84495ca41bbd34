/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity. onMessageReceived first takes title and body from the notification part, then
 * overrides them from a "data" object parsed out of the data payload, and sets type only when that
 * parse succeeds. These values live in instance fields, so they carry over between messages
 * handled by the same service instance. showNotification then posts one notification under a
 * random id and posts a second, channel-based one under the same id, which replaces the first.
 */
package com.selnerel.fantasybazar.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.activity.MainActivity;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    private static final String TAG = "FCM Service";
    /**
     * These are the values used when a message sets nothing: title starts with a fixed name and
     * type starts empty. type is never reset, so once one message parses, later ones on this
     * instance also get the big-picture branch.
     */
    String message,prod_id="",title="Sportsplus",type="",id;
    Bitmap bitmap;
    int notificationId=0;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.i("FCM Service1", "From: " + remoteMessage.getFrom());
        Log.i("Received notification", remoteMessage.toString());
        System.out.println("From: " + remoteMessage.getFrom());
        id=remoteMessage.getMessageId();
        if (remoteMessage.getData().size() > 0) {
            Log.i("FCM Service2", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.i("FCM Service3", "Message Notification Body: " + remoteMessage.getNotification().getTitle());
            message=remoteMessage.getNotification().getBody();
            title=remoteMessage.getNotification().getTitle();
        }
        Log.i("mess",(remoteMessage.getData()).toString());
        System.out.println("mess  "+(remoteMessage.getData()).toString());
       // The data map's string form is parsed as JSON, and it must hold a top-level "data" object
       // for the title and message below to be read.
       String payload=remoteMessage.getData().toString();
        Log.i("FCM Service",payload);

        try {
            JSONObject jsonObject = new JSONObject(payload);
            JSONObject data = jsonObject.getJSONObject("data");

            // getString throws JSONException when a key is missing. Because title is read first, a
            // payload with a title but no message changes the title and leaves message and type as
            // they were.
            title = data.getString("title");
            message = data.getString("message");

            type="Notification";

        } catch (JSONException e) {
            // On any parse failure, the values from the notification part or from earlier messages
            // stay in place, and the notification is still shown.
            e.printStackTrace();
        }

        Log.i("FCM Service4", "Message Notification Body: " + message);
        Log.i("FCM Service5", "Message Notification Body: " +prod_id);
        Log.i("FCM Service6", "Message Notification Body: " +type);
        // Passes the fields rather than locals, so the notification shows whatever the steps above
        // left in them.
        showNotification(message,title,bitmap,type);
    }

    public void showNotification(String body, String title, Bitmap img, String type)
    {
        NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP removes the activities above it and
        // SINGLE_TOP delivers the intent to that instance instead of starting a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with an equal intent maps every notification to the same PendingIntent,
        // and FLAG_UPDATE_CURRENT keeps that one and refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;

        long when = System.currentTimeMillis();

        // The style is chosen by the field set in onMessageReceived, not by the parameter
        if(!this.type.equals("")){
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(img).setSummaryText(body);

            notification= new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.logo)
                    .setWhen(when)
                    .setStyle(style)
                    .build();
        }
        else
        {
            notification= new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.logo)
                    .setWhen(when)
                    .build();
        }



        // Auto-cancel removes the notification once it is tapped, and the defaults add the system
        // sound and vibration.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Random random=new Random();
        // nextInt(101) yields 0 to 100 inclusive, so two messages can draw the same id, for
        // example both 42, and then the later notification replaces the earlier one.
        notificationId=random.nextInt(101);
        notificationManager.notify(notificationId, notification);

        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Builds a second notification on channel notify_001 with big-text style, maximum priority
        // and the default notification sound.
        NotificationCompat.Builder builder=new NotificationCompat.Builder(getApplicationContext(),"notify_001");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);
        Log.i("FCM Message", String.valueOf(body));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentTitle(title);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setStyle(bigText);

        // Sets the body as the collapsed text, and the notification actually posted is built again
        // in the final notify call.
        builder.setContentText(body).build();

        // Channels exist only from API 26, and creating notify_001 before posting lets the
        // builder's channel id resolve there. Calling this again with an existing id is allowed
        // and does not reset the channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("notify_001", "Notification Channel", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Posting under the same id as the first notify replaces that notification, so only this
        // channel-based one stays visible.
        notificationManager.notify(notificationId,builder.build());
    }

}
