// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client: the connection (the signed-in user), the messages of each conversation kept in
 * this process, and the delivery of incoming messages to the app's listener on a worker thread.
 * A token names its user: the user id is the token's text before the first ':' (or the whole token).
 */
public class RongIMClient {

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        /** connect was called before RongIM.init. */
        NOT_INIT
    }

    public interface OnReceiveMessageListener {
        /** Runs on a worker thread; left is the number of messages still to come in this batch. */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveListener;
    private static OnReceivePushMessageListener pushListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
    private final List<Message> offline = new ArrayList<Message>();
    private final List<Runnable> observers = new CopyOnWriteArrayList<Runnable>();
    private volatile String currentUserId;

    private RongIMClient() {
    }

    /** A new client with no user and no messages (the IM starting in this process). */
    public static void init() {
        instance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        pushListener = listener;
    }

    /** Answers on the main thread; then hands over the messages that came while not connected. */
    public void connect(final String token, final ConnectCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String userId = token == null ? "" : token.split(":", 2)[0].trim();
                if (userId.isEmpty()) {
                    callback.onTokenIncorrect();
                    return;
                }
                currentUserId = userId;
                callback.onSuccess(userId);
                List<Message> waiting;
                synchronized (offline) {
                    waiting = new ArrayList<Message>(offline);
                    offline.clear();
                }
                for (Message m : waiting) {
                    addMessage(m);
                }
                dispatch(waiting);
            }
        });
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        synchronized (conversations) {
            List<Message> list = conversations.get(key(type, targetId));
            return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
        }
    }

    /** Keeps a message in its conversation and tells the observers. */
    public void addMessage(Message message) {
        synchronized (conversations) {
            String k = key(message.getConversationType(), message.getTargetId());
            if (!conversations.containsKey(k)) {
                conversations.put(k, new ArrayList<Message>());
            }
            conversations.get(k).add(message);
        }
        notifyObservers();
    }

    /**
     * A message from another user arrives. Connected, it is kept and handed to the receive listener
     * on a worker thread, which is returned. Not connected, it waits for the next connect and the
     * push listener is told; null is returned.
     */
    public Thread receiveMessage(Message message) {
        message.setSentStatus(Message.SentStatus.RECEIVED);
        if (currentUserId == null) {
            synchronized (offline) {
                offline.add(message);
            }
            if (pushListener != null) {
                String text = message.getContent() instanceof TextMessage
                        ? ((TextMessage) message.getContent()).getContent() : "";
                pushListener.onReceivePushMessage(new PushNotificationMessage(message.getConversationType(),
                        message.getTargetId(), text));
            }
            return null;
        }
        addMessage(message);
        List<Message> one = new ArrayList<Message>();
        one.add(message);
        return dispatch(one);
    }

    private Thread dispatch(final List<Message> messages) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < messages.size() && receiveListener != null; i++) {
                    receiveListener.onReceived(messages.get(i), messages.size() - 1 - i);
                }
            }
        }, "RongIM-receive");
        t.start();
        return t;
    }

    /** Observers (open conversation screens) run on the main thread after each change. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    public void notifyObservers() {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable r : observers) {
                    r.run();
                }
            }
        });
    }
}
