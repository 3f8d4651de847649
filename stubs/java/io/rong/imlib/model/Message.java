// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imlib.model;

/** A message of a conversation: who sent it, to which conversation, its content and its state. */
public class Message {

    public enum SentStatus {
        SENDING, SENT, FAILED, RECEIVED
    }

    private final String targetId;
    private final Conversation.ConversationType conversationType;
    private final MessageContent content;
    private String senderUserId;
    private SentStatus sentStatus = SentStatus.SENDING;

    private Message(String targetId, Conversation.ConversationType type, MessageContent content) {
        this.targetId = targetId;
        this.conversationType = type;
        this.content = content;
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        return new Message(targetId, type, content);
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }
}
