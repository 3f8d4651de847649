// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imlib.model;

import android.os.Parcelable;

/** The body of a message (text, image, location, ...). */
public abstract class MessageContent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
