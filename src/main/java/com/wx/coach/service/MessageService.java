/*
 * Runs a start-only background service that polls the message endpoint once a minute while a login
 * token is stored. onStartCommand creates one main-thread handler and one polling thread. The
 * thread sends the token as an AccessToken header, merges new messages in front of the stored
 * history and signals the handler, which posts a notification that opens MyMsgActivity. A code "2"
 * reply instead wipes the stored login and shows the server's msg as a toast. onDestroy interrupts
 * the thread and starts the service again.
 */
package com.wx.coach.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.wx.coach.MyMsgActivity;
import com.wx.coach.R;
import com.wx.coach.constant.Constants;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MessageService extends Service {
    /**
     * Created in onStartCommand, which runs on the main thread, so its messages and posted
     * runnables run there; the polling thread reaches the UI only through it.
     */
    MyHandler handler;
    /**
     * Stays set for the life of this instance, so it marks that polling has begun and lets
     * onDestroy interrupt it.
     */
    Thread thread;
    MyThread mythread;

    /**
     * Returning null means clients cannot bind; the service runs only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    @Override

    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // each start of the running service comes here again; one polling thread serves them all
        if (thread == null) {
            handler = new MyHandler();
            mythread = new MyThread();
            thread = new Thread(mythread);
            thread.start();
        }
        // return START_STICKY: 粘性,在服务启动后不调用onstartCommand()方法就用次值启动
        // return START_NOT_STICKY: 非粘性,在服务启动后不调用onstartCommand()方法就不会启动
        return super.onStartCommand(intent, Service.START_STICKY, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thread != null) {
            thread.interrupt(); // its loop ends; the restarted service polls with a thread of its own
        }
        // 在Destroy后重启服务
        Intent intent = new Intent();
        intent.setClass(this, MessageService.class);
        startService(intent);
    }

    class MyThread implements Runnable {

        @Override
        public void run() {
            // The loop ends only on interrupt. An interrupt during the sleep throws at once. One
            // that arrives during the HTTP call leaves the flag set, so the next sleep throws and
            // run returns.
            while (true) {
                try {
                    // The sleep comes first, so the first request goes out 60000 ms after start,
                    // and a skipped round waits a full minute.
                    Thread.sleep(60000);

                    System.out.println("mymsg");
                    Map<String, String> header = new HashMap<String, String>();
                    String result = null;
                    // Requests are made only while a token is stored. After a code "2" reply
                    // clears it, rounds keep sleeping without network calls until a new token is
                    // stored.
                    if (!SettingsStore.getLoginSettings(MessageService.this).equals("")) {
                        header.put("AccessToken", SettingsStore.getLoginSettings(MessageService.this));
                        result = HttpRequest.httpGet(Constants.MESSAGE_URL, header, Constants.TIME_OUT);
                        // An empty or null reply skips to the next sleep without touching stored
                        // messages.
                        if (result == null || result.equals(""))
                            continue;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            final String msg = jsonObject.optString("msg");
                            JSONArray jsonData = jsonObject.optJSONArray("data");
                            if (code.equals("1")) {
                                // Only a non-empty data array changes storage or raises a
                                // notification; code "1" with no messages just logs the reply.
                                if (jsonData != null && jsonData.length() > 0) {
                                    String historyJsonStr = SettingsStore.getMessageSettings(MessageService.this);
                                    if (!historyJsonStr.equals("")) {
                                        JSONArray historyJsonArray = new JSONArray(historyJsonStr);
                                        if (historyJsonArray != null && historyJsonArray.length() > 0) {
                                            // History is appended after the new items, so the
                                            // stored array is newest first: new [a, b] with
                                            // history [c] is saved as [a, b, c].
                                            for (int i = 0; i < historyJsonArray.length(); i++) {
                                                jsonData.put(historyJsonArray.get(i));
                                            }
                                        }
                                    }
                                    // The merged array is saved before the handler is signalled.
                                    SettingsStore.setMessageSettings(MessageService.this, jsonData.toString());
                                    Message message = new Message();
                                    // 1 is the only what value MyHandler acts on.
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                                System.out.println(result);

                            } else if (code.equals("2")) {
                                // Clearing the token here also stops later requests through the
                                // check above.
                                SettingsStore.setLoginSettings(MessageService.this, "");
                                SettingsStore.setUsernameSettings(MessageService.this, "");
                                SettingsStore.setPasswordSettings(MessageService.this, "");
                                // Toasts need a looper thread, so show it through the main-thread handler
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MessageService.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // Any parse or storage error is printed and the loop goes on, so one
                            // bad reply does not stop polling.
                            e.printStackTrace();
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Returning is how an interrupt from onDestroy stops this thread.
                    return;
                }
            }
        }
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The vibrate pattern starts with a delay and then alternates buzz and pause, each
                // step 1000 ms; auto-cancel removes the notification when it is tapped.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MessageService.this)
                        .setSmallIcon(R.drawable.ic_launcher).setContentTitle(getResources().getString(R.string.my_msg))
                        .setContentText(getResources().getString(R.string.new_message)).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setAutoCancel(true);

                Intent resultIntent = new Intent(MessageService.this, MyMsgActivity.class);
                // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with
                // the same code.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(MessageService.this, 1, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                // A fixed id makes each new notification replace the one still showing instead of
                // stacking.
                int mNotificationId = 1;
                NotificationManager mNotifyMgr = (NotificationManager) MessageService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(mNotificationId, mBuilder.build());
            }
        }

    }

}
