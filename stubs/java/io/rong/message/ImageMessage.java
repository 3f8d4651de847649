// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/** An image: a thumbnail, the local file (on the sender's side) and the remote address (on the receiver's). */
public class ImageMessage extends MessageContent {

    private final Uri thumUri;
    private final Uri localUri;
    private final Uri remoteUri;

    private ImageMessage(Uri thumUri, Uri localUri, Uri remoteUri) {
        this.thumUri = thumUri;
        this.localUri = localUri;
        this.remoteUri = remoteUri;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, Uri remoteUri) {
        return new ImageMessage(thumUri, localUri, remoteUri);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thumUri, flags);
        dest.writeParcelable(localUri, flags);
        dest.writeParcelable(remoteUri, flags);
    }
}
