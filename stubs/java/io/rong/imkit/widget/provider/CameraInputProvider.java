// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Takes a picture with the camera app and sends it. */
public class CameraInputProvider extends InputProvider.ExtendProvider {

    public CameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String getPluginTitle() {
        return "拍照";
    }

    @Override
    public void onPluginClick(ConversationFragment fragment) {
        fragment.startPluginActivity(this, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /**
     * Only the small Bitmap in the camera app's data extra is sent, as no output file is asked
     * for; the real IMKit sends the full photo.
     */
    @Override
    public void onActivityResult(ConversationFragment fragment, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || !(data.getParcelableExtra("data") instanceof Bitmap)) {
            return;
        }
        Bitmap picture = data.getParcelableExtra("data");
        File file = new File(fragment.getActivity().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            return;
        }
        Uri uri = Uri.fromFile(file);
        fragment.sendContent(ImageMessage.obtain(uri, uri, null));
    }
}
