// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/** Static access to the client's receive side. */
public class RongIMClientWrapper {

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    /**
     * Another user writes to the signed-in user (the IM server delivering it, and keeping it in the
     * sender's conversation too): senderUserId sends
     * content in the conversation (type, targetId): for a private chat targetId is the sender, for a
     * group the group id. Returns the worker thread that runs the app's receive listener (join it,
     * then run the main looper), or null when not connected (the message then waits for connect).
     */
    public static Thread receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                        MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        return RongIMClient.getInstance().receiveMessage(message);
    }
}
