// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM kit: connects, opens conversation screens (an ACTION_VIEW of
 * rong://<package>/conversation/<private|group>?targetId=..&title=..), sends messages through the
 * app's send listener, and asks the app's user info provider for names off the main thread.
 */
public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public enum SentMessageErrorCode {
        /** The message was sent while the IM was not connected. */
        NOT_CONNECTED
    }

    public interface OnSendMessageListener {
        /** Returns the message to send, or null to drop it. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String msg);
        }
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static LocationProvider locationProvider;
    private static ConversationBehaviorListener behaviorListener;

    private OnSendMessageListener sendListener;
    private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
            new EnumMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>(Conversation.ConversationType.class);
    private final Set<String> asked = ConcurrentHashMap.newKeySet();

    private RongIM() {
    }

    /** Starts the IM in this process: a new context, client and message store. */
    public static void init(Context context) {
        RongContext.init(context);
        RongIMClient.init();
        if (instance == null) {
            instance = new RongIM();
            RongContext rc = RongContext.getInstance();
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                instance.extendProviders.put(type, new InputProvider.ExtendProvider[]{
                        new ImageInputProvider(rc), new CameraInputProvider(rc)});
            }
        }
        instance.asked.clear();
    }

    /** Null until init. */
    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        if (instance == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(RongIMClient.ErrorCode.NOT_INIT);
                }
            });
            return;
        }
        RongIMClient.getInstance().connect(token, callback);
    }

    /** Provider results are kept in RongContext's user info cache. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        RongIMClient.setOnReceivePushMessageListener(listener);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    /** The buttons under a conversation's input box; image and camera until the app sets its own. */
    public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extendProviders.put(type, providers);
    }

    public InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
        return extendProviders.get(type);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().getUserInfoCache().put(userInfo.getUserId(), userInfo);
        RongIMClient.getInstance().notifyObservers();
    }

    /**
     * The cached info of a user, or null; on a miss the provider is asked once on a worker thread,
     * and its answer is cached and shown.
     */
    public UserInfo getUserInfo(final String userId) {
        UserInfo info = RongContext.getInstance().getUserInfoCache().get(userId);
        if (info == null && userInfoProvider != null && asked.add(userId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserInfo found = userInfoProvider.getUserInfo(userId);
                    if (found != null) {
                        refreshUserInfoCache(found);
                    } else {
                        asked.remove(userId);
                    }
                }
            }, "RongIM-userinfo").start();
        }
        return info;
    }

    /**
     * Sends as the signed-in user: onSend may replace or drop the message; the client delivers it
     * (FAILED when not connected, then only kept), then onSent is told.
     */
    public void sendMessage(Message message) {
        Message m = sendListener != null ? sendListener.onSend(message) : message;
        if (m == null) {
            return;
        }
        RongIMClient client = RongIMClient.getInstance();
        boolean connected = client.getCurrentUserId() != null;
        m.setSenderUserId(client.getCurrentUserId());
        m.setSentStatus(connected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        client.sendMessage(m);
        if (sendListener != null) {
            sendListener.onSent(m, connected ? null : SentMessageErrorCode.NOT_CONNECTED);
        }
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
