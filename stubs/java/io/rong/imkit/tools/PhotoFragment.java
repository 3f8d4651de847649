// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imkit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a message's image full size (an ImageView built in code): the thumbnail first when it is
 * local, then the image, copied into the cache when it is not a local file. The listener gets the
 * local file's Uri, or hears that the image could not be had.
 */
public class PhotoFragment extends Fragment {

    public interface PhotoDownloadListener {
        void onDownloaded(Uri uri);

        void onDownloadError();
    }

    private ImageView imageView;
    private Uri uri;
    private Uri thumbUri;
    private PhotoDownloadListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (uri != null) {
            load();
        }
        return imageView;
    }

    public void initPhoto(Uri uri, Uri thumbUri, PhotoDownloadListener listener) {
        this.uri = uri;
        this.thumbUri = thumbUri;
        this.listener = listener;
        if (imageView != null) {
            load();
        }
    }

    private void load() {
        if (thumbUri != null && !thumbUri.toString().startsWith("http")) {
            imageView.setImageURI(thumbUri);
        }
        final Uri source = uri;
        final PhotoDownloadListener l = listener;
        final Context context = getActivity().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file;
                try {
                    file = local(context, source);
                } catch (IOException e) {
                    file = null;
                }
                final File found = file;
                final Bitmap bitmap = found == null ? null : BitmapFactory.decodeFile(found.getPath());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            l.onDownloadError();
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                        l.onDownloaded(Uri.fromFile(found));
                    }
                });
            }
        }, "PhotoFragment").start();
    }

    /** The image as a local file: itself for a file Uri, else a copy in the cache dir. */
    private static File local(Context context, Uri source) throws IOException {
        if ("file".equals(source.getScheme())) {
            return new File(source.getPath());
        }
        File file = new File(context.getCacheDir(), "photo_" + Integer.toHexString(source.toString().hashCode()));
        InputStream in = source.getScheme() != null && source.getScheme().startsWith("http")
                ? new URL(source.toString()).openStream()
                : context.getContentResolver().openInputStream(source);
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
        return file;
    }
}
