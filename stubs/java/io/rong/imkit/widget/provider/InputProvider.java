// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imkit.widget.provider;

import android.content.Intent;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;

/** Something a conversation screen offers under its input box. */
public abstract class InputProvider {

    public InputProvider(RongContext context) {
    }

    /** A button under the input box: a tap runs it for the open conversation. */
    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract String getPluginTitle();

        public abstract void onPluginClick(ConversationFragment fragment);

        /** The result of an activity started with fragment.startPluginActivity. */
        public void onActivityResult(ConversationFragment fragment, int resultCode, Intent data) {
        }
    }
}
