// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client: the connection (the signed-in user), and the delivery of incoming messages to the
 * app's listener on a worker thread. It also plays the IM server, for the process: a mailbox per
 * user id holds his conversations and what reached him while he was not connected.
 * A token names its user: the user id is the token's text before the first ':' (or the whole token);
 * after a second ':' come the ids of his chat groups, split by ','.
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

    /**
     * A user's mailbox on the server: his conversations, the messages still to hand him on connect,
     * and by group id how many of the group's messages he has been handed or has sent.
     */
    private static class Mailbox {
        final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
        final List<Message> waiting = new ArrayList<Message>();
        final Map<String, Integer> handed = new HashMap<String, Integer>();
    }

    /** By user id (a group's conversation sits in the mailbox of the group id); outlives init. */
    private static final Map<String, Mailbox> mailboxes = new HashMap<String, Mailbox>();
    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveListener;
    private static OnReceivePushMessageListener pushListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Message> offline = new ArrayList<Message>();
    private final List<Runnable> observers = new CopyOnWriteArrayList<Runnable>();
    private volatile String currentUserId;
    private volatile List<String> groups = Collections.emptyList();

    private RongIMClient() {
    }

    /** A new client with no user (the IM starting in this process); the mailboxes stay. */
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

    /**
     * Answers on the main thread; the conversations are then the user's, and the messages that
     * reached him while he was not connected are handed over, then those of his groups.
     */
    public void connect(final String token, final ConnectCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String[] parts = token == null ? new String[] { "" } : token.split(":", 3);
                String userId = parts[0].trim();
                if (userId.isEmpty()) {
                    callback.onTokenIncorrect();
                    return;
                }
                currentUserId = userId;
                groups = parts.length > 2 && !parts[2].isEmpty() ? Arrays.asList(parts[2].split(",")) : Collections.<String>emptyList();
                callback.onSuccess(userId);
                List<Message> waiting = new ArrayList<Message>();
                synchronized (offline) {
                    for (Message m : offline) {
                        Message mine = deliver(sentToMe(m));
                        if (mine != null) {
                            waiting.add(mine);
                        }
                    }
                    offline.clear();
                }
                synchronized (mailboxes) {
                    waiting.addAll(mailbox(userId).waiting);
                    mailbox(userId).waiting.clear();
                }
                waiting.addAll(groupNews());
                notifyObservers();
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

    private static Mailbox mailbox(String id) {
        if (!mailboxes.containsKey(id)) {
            mailboxes.put(id, new Mailbox());
        }
        return mailboxes.get(id);
    }

    /** A conversation as that user sees it: his own private chat, or the group's, the same for all. */
    private static List<Message> conversation(String userId, Conversation.ConversationType type, String targetId) {
        Mailbox box = mailbox(type == Conversation.ConversationType.GROUP ? targetId : userId);
        String k = key(type, targetId);
        if (!box.conversations.containsKey(k)) {
            box.conversations.put(k, new ArrayList<Message>());
        }
        return box.conversations.get(k);
    }

    /** The connected user's messages of a conversation. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        synchronized (mailboxes) {
            return new ArrayList<Message>(conversation(currentUserId, type, targetId));
        }
    }

    /** The connected user sends a message (FAILED when not connected): the server delivers it. */
    public void sendMessage(Message message) {
        List<Message> mine = forMe(deliver(message));
        if (!mine.isEmpty()) {
            dispatch(mine);
        }
    }

    /** A message as its recipient gets it, in his conversation of that target id. */
    private static Message received(Message message, String targetId) {
        Message copy = Message.obtain(targetId, message.getConversationType(), message.getContent());
        copy.setSenderUserId(message.getSenderUserId());
        copy.setSentStatus(Message.SentStatus.RECEIVED);
        return copy;
    }

    /**
     * The server takes a message from its sender: it is kept in the sender's conversation (a
     * group's is every member's, who are handed it by groupNews) and, unless it FAILED, a private
     * one is delivered into the recipient's conversation with the sender. The connected user's
     * copy is returned, for the receive listener; another waits in its mailbox.
     */
    private Message deliver(Message message) {
        String from = message.getSenderUserId();
        Conversation.ConversationType type = message.getConversationType();
        String to = message.getTargetId();
        boolean delivered = type != Conversation.ConversationType.GROUP
                && message.getSentStatus() != Message.SentStatus.FAILED && to != null && !to.equals(from);
        Message copy = received(message, from);
        synchronized (mailboxes) {
            conversation(from, type, to).add(message);
            if (delivered) {
                conversation(to, type, from).add(copy);
            }
            if (delivered && !to.equals(currentUserId)) {
                mailbox(to).waiting.add(copy);
            }
        }
        notifyObservers();
        return delivered && to.equals(currentUserId) ? copy : null;
    }

    /**
     * The messages of the connected user's groups that he did not send and was not handed yet, as
     * he gets them; they count as handed from now on.
     */
    private List<Message> groupNews() {
        List<Message> news = new ArrayList<Message>();
        synchronized (mailboxes) {
            Mailbox mine = mailbox(currentUserId);
            for (String g : groups) {
                List<Message> all = conversation(currentUserId, Conversation.ConversationType.GROUP, g);
                for (int i = mine.handed.containsKey(g) ? mine.handed.get(g) : 0; i < all.size(); i++) {
                    Message m = all.get(i);
                    if (m.getSentStatus() != Message.SentStatus.FAILED && !currentUserId.equals(m.getSenderUserId())) {
                        news.add(received(m, g));
                    }
                }
                mine.handed.put(g, all.size());
            }
        }
        return news;
    }

    /** The connected user's copy of a delivered message, if any, and then his groups' news. */
    private List<Message> forMe(Message delivered) {
        List<Message> mine = new ArrayList<Message>();
        if (delivered != null) {
            mine.add(delivered);
        }
        mine.addAll(groupNews());
        return mine;
    }

    /** An incoming message (a private one's target is its sender) as its sender sent it to this user. */
    private Message sentToMe(Message message) {
        boolean group = message.getConversationType() == Conversation.ConversationType.GROUP;
        Message sent = Message.obtain(group ? message.getTargetId() : currentUserId, message.getConversationType(),
                message.getContent());
        sent.setSenderUserId(message.getSenderUserId());
        sent.setSentStatus(Message.SentStatus.SENT);
        return sent;
    }

    /**
     * A message from another user to the connected user arrives (the server delivers it).
     * Connected, it is handed to the receive listener on a worker thread, which is returned. Not
     * connected, it waits for the next connect's user and the push listener is told; null is returned.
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
        return dispatch(forMe(deliver(sentToMe(message))));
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
