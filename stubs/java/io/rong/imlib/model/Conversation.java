// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imlib.model;

/** Holds the kinds of conversation. */
public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP;

        /** The lower-case name used in conversation Uris, e.g. "private". */
        public String getName() {
            return name().toLowerCase();
        }
    }
}
