// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/** A message kind this IM never makes; the app only tests for it. */
public class RichContentMessage extends MessageContent {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
