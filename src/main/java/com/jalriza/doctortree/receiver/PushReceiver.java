/*
 * Handles broadcasts from the Getui push SDK and can post local notifications. onReceive stores
 * the context and system services in fields and switches on the "action" extra. For action 10001
 * it sends a feedback receipt through PushManager, then parses any payload as JSON and logs the
 * map. The first sendNotification overload builds display text from a map, wraps the intent in a
 * PendingIntent and delegates to the second overload, which posts the notification. The second
 * overload reads mContext, so onReceive must have run on the same instance first.
 */
package com.jalriza.doctortree.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.JsonParser;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.HashMap;

/**
 * 个推广播接收器
 */
public class PushReceiver extends BroadcastReceiver { 
	private static final String TAG = "PushReceiver";
	/*******推送消息的通知id*******/
	public static int NOTIFICATIONID = 0;
    @SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context context, Intent intent) { 
    	try{
    		// Kept so the second sendNotification overload can build the sound URI from the
    		// package name.
    		mContext = context;
    		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    		Bundle bundle = intent.getExtras(); 
    		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action")); 
    		 
    		// Only action 10001 does any work; every other value falls to the empty default.
    		switch (bundle.getInt("action")) { 
    		case 10001: 
    		 	// 获取透传数据 
    			byte[] payload = bundle.getByteArray("payload"); 
    			String taskid = bundle.getString("taskid"); 
    			String messageid = bundle.getString("messageid"); 
    			// 第三方回执调用接口
    			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001); 
    			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败")); 

    			Intent sendIntent = new Intent();

    			if (payload != null) { 
    				// The bytes are decoded with the platform default charset, and the parsed map
    				// is only logged.
    				String data = new String(payload); 
    				data.toString();
    				Log.d("my", "payload:"+data);
    				HashMap<String, Object> jg = JsonParser.getMapFromJson(data);
    				Log.d("my", "Got Payload:" + jg); 
    			}  
    			break;
    			
    		default: 
    			 
    			break; 
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    } 
	private NotificationManager notificationManager; 
	private Context mContext = null; 
	private ActivityManager activityManager; 
	public void sendNotification(int notificationid, NotificationManager manage,Context context, Intent intent, HashMap<String, Object> map) { 
		 int icon = R.drawable.app_launcher;
		 String sendName = MethodUtils.getValueFormMap("sendName", "新消息", map);
		 String totalcount = MethodUtils.getValueFormMap("totalcount", "1", map);
		 String content = MethodUtils.getValueFormMap("content", "你有新消息请单击查看", map);
		 // Content is cut to its first 18 chars; for example, a 25-char text keeps indices 0 to
		 // 17.
		 if(content.length()>18){
			 content = content.substring(0, 18);
		 }
		 // For example, sendName "A" and totalcount "3" give "A(3条新消息)".
		 String tickerText = sendName+"("+totalcount+"条新消息)";
		 // The notification id is also the request code, so different ids give distinct
		 // PendingIntents; FLAG_ONE_SHOT lets each one fire only once.
		 PendingIntent contentIntent = PendingIntent.getActivity(context, notificationid, intent,PendingIntent.FLAG_ONE_SHOT);
		 sendNotification(notificationid, manage, context,icon, content, tickerText, contentIntent);
	}
	
	public void sendNotification(int notificationid, NotificationManager manage,Context context, int icon, String content,
            String tickerText, PendingIntent contentIntent) {
		Notification notification = new Notification();
		notification.icon = icon;// 通知图标
		notification.when = System.currentTimeMillis();// 毫秒数,提示来到的时候显示的时间
		// 声音
		notification.sound = Uri.parse("android.resource://"
				+ mContext.getPackageName() + "/" + R.raw.nt18_metal);
		// Dismisses the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// tickerText becomes the title and content the body text.
		notification.setLatestEventInfo(context, tickerText, content,
				contentIntent);
		// Posting with an id already in use replaces the earlier notification.
		manage.notify(notificationid, notification);
		 
	}
}
