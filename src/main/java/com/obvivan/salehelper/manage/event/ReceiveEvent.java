/*
 * Bridges the RongIM chat SDK to the app. One instance registers itself as the SDK's listener for
 * received messages, sent messages, push messages, location requests and conversation clicks. Each
 * received or successfully sent message is condensed into a HomeData row (preview text, timestamp,
 * type, peer id) and written through RongYunDataDao, so the home list shows the latest chat per
 * peer. Private chats also fetch the peer's name and avatar over HTTP to refresh the SDK cache and
 * the stored row. The shared DAO opened at construction is used by every callback, so init must
 * run before any message arrives.
 */
package com.obvivan.salehelper.manage.event;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import de.greenrobot.event.EventBus;

import com.obvivan.salehelper.bean.HomeData;
import com.obvivan.salehelper.dao.RongYunDataDao;
import com.obvivan.salehelper.manage.LocationManager;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.MapActivity;
import com.obvivan.salehelper.manage.activitys.PhotoActivity;
import com.obvivan.salehelper.utils.HttpClientUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance, created through init, acts as every RongIM callback. Fields set in the constructor
 * are shared by the receive, send and click paths.
 */
public class ReceiveEvent implements RongIMClient.OnReceiveMessageListener,RongIM.OnSendMessageListener,RongIM.LocationProvider,
        RongIM.ConversationBehaviorListener,RongIMClient.OnReceivePushMessageListener {
    /**
     * Written by onSent with the target id of the last successfully sent private message.
     */
    String msgID;
    private static ReceiveEvent sInstance = null;
    /**
     * Context given to init; used for the DAO, system services and building notifications.
     */
    private Context context;
    /**
     * DAO opened once in the constructor and reused by onReceived and onSent; the HTTP lookups
     * fetch their own instance through getInstance.
     */
    RongYunDataDao mDao;
    SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Private so that only init can build the instance. The database is opened before any listener
     * is registered, so the first callback already finds an open DAO. RongIM.getInstance() must
     * already return a set-up SDK, or the registrations below fail.
     */
    private ReceiveEvent(Context context){
        this.context  = context;
        mDao = RongYunDataDao.getInstance(context);
        mDao.openDB();

        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setOnReceiveMessageListener(this);//设置接收消息的监听器
        RongIM.getInstance().setSendMessageListener(this);
        // Extension panel of private chats: picking an image, taking a photo and sharing a
        // location.
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
                new LocationInputProvider(RongContext.getInstance()),//地理位置
        };
        // Replaces the default extension panel only for PRIVATE conversations; group chats keep
        // the SDK default.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.setLocationProvider(this);
        RongIM.setConversationBehaviorListener(this);//设置会话界面操作的监听器。

        RongIM.setOnReceivePushMessageListener(this);

    }


    /**
     * Posts a system notification for a private-chat message. The title is the caller's text. The
     * deep link's title parameter uses the name stored for targetID under the current user,
     * falling back to the "friend" label when the lookup is empty.
     */
    public void showNotify(String username, String targetID
            , Message message){
        String sname = null;
        mDao = RongYunDataDao.getInstance(context);
        // Looks up the stored display name of this peer, scoped to the logged-in user id.
        sname = mDao.querySingleName(targetID,User.getUserId());
        String userName;
        if(TextUtils.isEmpty(sname)){
            userName = "好友";
        }else{
            userName = sname;
        }
        // Text messages show their own text; image, voice and location show fixed placeholders.
        // Any other content type leaves the text null.
        String showContent = null;
        MessageContent messageContent = message.getContent();
        if(messageContent instanceof TextMessage){
            TextMessage textMessage = (TextMessage) messageContent;
            //接收文本消息
            showContent = textMessage.getContent();
        }
        else if(messageContent instanceof ImageMessage){
            showContent = "[图片]";
        }
        else if(messageContent instanceof VoiceMessage){
            showContent = "[语音]";
        }
        else if(messageContent instanceof LocationMessage){
            showContent = "[位置]";
        }
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);

        message.getConversationType();

        //设置点击会话列表跳转到指定的会话内
        Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", targetID).appendQueryParameter("title", userName).build();

        intent.setData(uri);

        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification reuses one
        // PendingIntent and overwrites its extras and data with the newest link.
        PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(username);
        builder.setContentText(showContent);
        builder.setSmallIcon(R.mipmap.icon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // getNotification is the pre-build() builder method.
        Notification notification = builder.getNotification();
        NotificationManager notificationManager = (NotificationManager)RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is shared with showNotifyGroup, so each notification replaces the one before it and
        // at most one chat notification is visible.
        notificationManager.notify(0, notification);
    }
    /**
     * Group version of showNotify. The title is always the fixed "work discussion group" label.
     * The username argument is not read, and the deep link points to the GROUP conversation of
     * targetID.
     */
    public void showNotifyGroup(String username, String targetID
            , Message message){
        String showContent = null;
        MessageContent messageContent = message.getContent();
        if(messageContent instanceof TextMessage){
            TextMessage textMessage = (TextMessage) messageContent;
            //接收文本消息
            showContent = textMessage.getContent();
        }
        else if(messageContent instanceof ImageMessage){
            showContent = "[图片]";
        }
        else if(messageContent instanceof VoiceMessage){
            showContent = "[语音]";
        }
        else if(messageContent instanceof LocationMessage){
            showContent = "[位置]";
        }
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);

        message.getConversationType();

        //设置点击会话列表跳转到指定的会话内
        Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                .appendQueryParameter("targetId", targetID).appendQueryParameter("title", "工作讨论组").build();

        intent.setData(uri);

        PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle("工作讨论组");
        builder.setContentText(showContent);
        builder.setSmallIcon(R.mipmap.icon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.getNotification();
        NotificationManager notificationManager = (NotificationManager)RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }

    /**
     * Creates the single listener on the first call; later calls do nothing and their context is
     * ignored. The inner null check stops two racing first calls from both building (and
     * registering) an instance.
     */
    public static void init(Context context){
        if(sInstance == null){
            synchronized (ReceiveEvent.class){
                if(sInstance == null){
                    sInstance = new ReceiveEvent(context);
                }
            }
        }
    }
    /**
     * Runs for each incoming message. Builds a HomeData summary, then either updates the existing
     * row for the peer or inserts a new one with count 1. For private chats it also fetches the
     * sender's profile, refreshes the SDK cache and may post a notification. Afterwards it posts
     * RongYunEvent so subscribers can reload.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onReceived(Message message, int i) {
        // Stored as whole seconds: a clock of 12345678 ms gives "12345".
        long longtime = (System.currentTimeMillis() / 1000);
        HomeData needData = new HomeData();
        needData.setUp_time(String.valueOf(longtime));
        MessageContent messageContent = message.getContent();
        String senderUserId = message.getSenderUserId();
        String showTargetID = message.getTargetId();
        if(messageContent instanceof TextMessage){
            TextMessage textMessage = (TextMessage) messageContent;
            String showContent = textMessage.getContent();
            needData.setMessage(showContent);
        }
        else if(messageContent instanceof ImageMessage){
            needData.setMessage("[图片]");
        }
        else if(messageContent instanceof VoiceMessage){
            needData.setMessage("[语音]");
        }
        else if(messageContent instanceof LocationMessage)
        {
            Log.e("CR","recieve");
            needData.setMessage("[位置]");
        }
        // New or updated rows are marked as top value 1 by default; see the pinned check below.
        needData.setIsTop(1);

        String mType = message.getConversationType().toString();
        System.out.println("mType--:"+mType);
        // The conversation type's string form picks the row type: 6 for private chats keyed by the
        // sender id, 7 for groups keyed by the number after the first underscore in the target id.
        if("PRIVATE".equals(mType)){
            //单聊
            needData.setType(6);
            // A non-numeric sender id cannot key the row, so the row falls back to user id 0.
            try{
                needData.setUserId(Integer.parseInt(senderUserId));
                needData.setName("好友");
            }catch (Exception e){
                needData.setUserId(0);
                e.printStackTrace();
            }

        }else if("GROUP".equals(mType)){
            //群聊
            needData.setType(7);
            needData.setName("工作讨论组");
            // Group messages notify at once, whatever activity is in front; private messages
            // notify only after the profile lookup below.
            showNotifyGroup("",showTargetID,message);
            // For example, a target id "grp_42" gives "42", which becomes the row's user id.
            String disCuss_ID = showTargetID.split("_")[1];
            System.out.println("disCuss_ID--:"+disCuss_ID);
            try {
                needData.setUserId(Integer.parseInt(disCuss_ID));
            }catch (Exception e){
                needData.setUserId(0);
                e.printStackTrace();
            }
        }
        int cUseId = needData.getUserId();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is asked for, to find out whether a chat screen is in front.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        // Existing rows are updated field by field. The unread count rises by one only when the
        // top activity's class name does not contain "ConversationActivity", so messages read live
        // in a chat screen are not counted.
        if (mDao.isHaveDataInTable(String.valueOf(cUseId), User.getUserId())) {
            if(null!=runningTaskInfos&&runningTaskInfos.size()>0) {
                if (!runningTaskInfos.get(0).topActivity.getClassName().toString().contains("ConversationActivity")) {
                    Log.e("NAME", "--" + runningTaskInfos.get(0).topActivity.getClassName().toString());
                    int mCount = mDao.querySingleDataCount(String.valueOf(cUseId), User.getUserId());
                    mCount += 1;
                    mDao.updateCountByUserId(mCount, cUseId, User.getUserId());
                }
            }
            mDao.updateMessageByUserId(needData.getMessage(),cUseId, User.getUserId());
            mDao.updateTimeByUserId(needData.getUp_time(), cUseId, User.getUserId());
            // A stored top value of 2 is kept; any other value is reset to 1 so the row is
            // promoted again.
            int topValue = mDao.querySingleDataTop(String.valueOf(cUseId),User.getUserId());
            System.out.println("topValue-:"+topValue);
            if(topValue !=2){
                mDao.updateTopValueUserId(1,cUseId,User.getUserId());
            }
        }else{
            // A first message from a new peer starts the unread count at 1.
            needData.setCount(1);
            mDao.insert(needData);
        }
        // Private chats fetch the sender's profile synchronously, so this callback waits for the
        // response. A null response skips the cache refresh and the notification.
        if("PRIVATE".equals(mType)) {
            String content = HttpClientUtils.runHttpClientPostforUserInformation(senderUserId, context,
                    "http://api.example/SalesServers1_4/keBangChat/getTheUser.do");
            if (content != null) {
                try {
                    JSONObject obj = new JSONObject(content);
                    JSONObject data = obj.getJSONObject("data");
                    String name = data.optString("name", "");
                    String id = data.optString("id", "");
                    String face = data.optString("face", "");

                    RongYunDataDao mDao = RongYunDataDao.getInstance(context);
                    if (RongIM.getInstance() != null) {
                        // Feeds the fetched id, name and avatar URI into the SDK's user-info
                        // cache, so chat screens show the current profile.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(id, name, Uri.parse(face)));
                    }
                    // If the row exists, the name and avatar are stored too and the title includes
                    // the name; otherwise a generic "you have a new message" title is used. Either
                    // way no notification is posted while a conversation screen is on top.
                    if (mDao.isHaveDataInTable(senderUserId, User.getUserId())) {
                        mDao.updateUserNameAndImage_ByUserId(name, face,senderUserId, User.getUserId());
                        if (!runningTaskInfos.get(0).topActivity.getClassName().toString().contains("ConversationActivity")) {
                            showNotify(name + "有新消息", senderUserId, message);
                        }
                    } else {
                        if (!runningTaskInfos.get(0).topActivity.getClassName().toString().contains("ConversationActivity")) {
                            showNotify("您有新消息", senderUserId, message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Signals, over the default EventBus, that the stored chat summaries changed.
        EventBus.getDefault().post(new RongYunEvent());
        try {
            // Holds the callback thread for 1.5 seconds before returning.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
        System.out.println("onReceivePushMessageonReceivePushMessage");
        return true;//不想默认的方式来处理推送消息
    }

    @Override
    public Message onSend(Message message) {
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        if( Message.SentStatus.FAILED!=message.getSentStatus()){
            String targetId = message.getTargetId();
            MessageContent messageContent = message.getContent();
            long longtime = (System.currentTimeMillis() / 1000);
            HomeData needData = new HomeData();
            needData.setUp_time(String.valueOf(longtime));
            if(messageContent instanceof TextMessage){
                TextMessage textMessage = (TextMessage) messageContent;
                String showContent = textMessage.getContent();
                needData.setMessage(showContent);
            }
            else if(messageContent instanceof ImageMessage){
                needData.setMessage("[图片]");
            }
            else if(messageContent instanceof VoiceMessage){
                needData.setMessage("[语音]");
            }
            else if(messageContent instanceof LocationMessage)
            {
                Log.e("CR","recieve");
                needData.setMessage("[位置]");
            }
            // Same top-value rule as on receive: 1 unless the stored value is 2.
            needData.setIsTop(1);

            String mType = message.getConversationType().toString();
            System.out.println("mType--:"+mType);
            if("PRIVATE".equals(mType)){
                //单聊
                needData.setType(6);
                try{
                    needData.setUserId(Integer.parseInt(targetId));
                    needData.setName("好友");
                }catch (Exception e){
                    needData.setUserId(0);
                    e.printStackTrace();
                }

            }else if("GROUP".equals(mType)){
                //群聊
                needData.setType(7);
                needData.setName("工作讨论组");
                // Same underscore rule as on receive: "grp_42" keys the row as 42.
                String targetid = targetId.split("_")[1];
                try {
                    needData.setUserId(Integer.parseInt(targetid));
                }catch (Exception e){
                    needData.setUserId(0);
                    e.printStackTrace();
                }
            }
            int cUseId = needData.getUserId();
            if (mDao.isHaveDataInTable(String.valueOf(cUseId), User.getUserId())) {
                mDao.updateMessageByUserId(needData.getMessage(),cUseId, User.getUserId());
                mDao.updateTimeByUserId(needData.getUp_time(), cUseId, User.getUserId());
                int topValue = mDao.querySingleDataTop(String.valueOf(cUseId),User.getUserId());
                if(topValue !=2){
                    mDao.updateTopValueUserId(1,cUseId,User.getUserId());
                }
            }else{
                // A new peer's row is inserted without setting a count, unlike the receive path
                // which starts it at 1.
                mDao.insert(needData);
            }
            if("PRIVATE".equals(mType)) {
                System.out.println("send targetId--:"+targetId);
                msgID = targetId;
                // Copied to a final local so the anonymous Runnable can read it.
                final String lookupId = targetId;
                // The profile lookup runs on a new thread, so onSent returns without waiting for
                // the network. The thread only updates the name and avatar of an existing row and
                // never touches the SDK cache.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String content = HttpClientUtils.runHttpClientPostforUserInformation(lookupId, context,
                                "http://api.example/SalesServers1_4/keBangChat/getTheUser.do");
                        if (content != null) {
                            try {
                                JSONObject obj = new JSONObject(content);
                                JSONObject data = obj.getJSONObject("data");
                                String name = data.optString("name", "");
                                String id = data.optString("id", "");
                                String face = data.optString("face", "");
                                RongYunDataDao mDao = RongYunDataDao.getInstance(context);
                                if (mDao.isHaveDataInTable(lookupId, User.getUserId())) {
                                    mDao.updateUserNameAndImage_ByUserId(name, face,lookupId, User.getUserId());
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                }).start();

            }
        }

        return false;





    }

    /**
     * 启动定位，开发者实现定位流程，并将定位结果设置给LocationCallback对象。
     * Start positioning, developers implement the positioning process, and set the positioning results for the Location Callback object.
     * @param context 应用上下文
     *                Application program context.
     * @param locationCallback 实现RongIM.LocationProvider.LocationCallback的对象
     *                         Implement the object of RongIM. LocationProvider. LocationCallback
     */
    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
        // Location requests from the chat panel go to the app's LocationManager, which is given
        // the SDK callback to report the result.
        LocationManager.startLocation(context,locationCallback);
    }

    /**
     * 用户点击头像后执行的回调函数
     * Callback function after the user clicks on the avatar
     * @param context     应用上下文。Application program context.
     * @param conversationType
     * @param userInfo    被点击的用户的信息。The information of the users who are clicked.
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true，否则返回 false, false 走融云默认处理方式。
     * If the user deals with the logic after clicking, return true. Otherwise, return false.
     * False, false, and go to the default processing mode.
     *
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    /**
     * 用户长击头像后执行的回调函数。
     * In the callback function executed after the user longclicks the avatar.
     * @param context     应用上下文。Application program context.
     * @param conversationType
     * @param userInfo     被点击的用户的信息。The information of the clicked user.
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true，否则返回 false, false 走融云默认处理方式。
     * If the user deals with the logic after clicking, return true. Otherwise, return false.
     * False, false, and go to the default processing mode.
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    /**
     * 用户点击消息后执行的回调函数。
     * In the callback function executed after the user clicks on the message.
     * @param context      应用上下文。Application program context.
     * @param view         触发点击的 View。The View where the click is initiated.
     * @param message      被点击的消息。The news that was clicked.
     * @return  如果用户自己处理了点击后的逻辑处理，则返回 true，否则返回 false, false 走融云默认处理方式。
     * If the user deals with the logic after clicking, return true. Otherwise, return false.
     * False, false, and go to the default processing mode.
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Location messages open MapActivity with the message as the "location" extra. NEW_TASK is
        // set because the given context may not be an activity.
        if (message.getContent() instanceof LocationMessage) {
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("location", message.getContent());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
        else if (message.getContent() instanceof RichContentMessage) {
            RichContentMessage mRichContentMessage = (RichContentMessage) message.getContent();

        }else if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intent = new Intent(context, PhotoActivity.class);

            // The local copy of an image is preferred; the remote URI is used only when there is
            // no local one.
            intent.putExtra("photo", imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri());

            // A thumbnail is added only when the message has one, so PhotoActivity must handle its
            // absence.
            if (imageMessage.getThumUri() != null)
                intent.putExtra("thumbnail", imageMessage.getThumUri());

            // Unlike the location branch, no NEW_TASK flag is set, so this start relies on the
            // context the SDK passes in.
            context.startActivity(intent);
        }
        else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {
            PublicServiceMultiRichContentMessage contentMessage = (PublicServiceMultiRichContentMessage) message.getContent();
        }
        else if (message.getContent() instanceof PublicServiceRichContentMessage) {
            PublicServiceRichContentMessage contentMessage = (PublicServiceRichContentMessage) message.getContent();
        }

        return false;
    }

    /**
     * 当点击消息时执行。
     * Executes when you click on a message.
     * @param context 上下文。Context.
     * @param link 消息中的超链接地址。The hyperlink address in the message.
     * @return  如果用户自己处理了点击后的逻辑处理，则返回 true，否则返回 false, false 走融云默认处理方式。
     * If the user deals with the logic after clicking, return true. Otherwise, return false.
     * False, false, and go to the default processing mode.
     */
    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    /**
     * 当消息长按时执行。
     * Executes when a message is pressed and held.
     * @param context 上下文。Context.
     * @param view 消息长按时对应的 View。
     * @param message 被长按的消息。The message to be pressed.
     * @return 如果用户处理了长按后的逻辑处理，则返回 true，否则返回 false。If the user deal with the long press access logic, return true.
     *                   Otherwise, return false.
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }
}
