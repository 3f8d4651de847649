/*
 * Checks that DownloadManager delivers nothing more once removeDlTask is called straight after
 * startDlTask. The listener records each callback in the order it arrives. After about a second of
 * real time with the main looper drained, the only entry must be "start".
 */
package com.obvivan.salehelper.foundation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.http.UrlConfig;
import com.obvivan.salehelper.support.WithBackend;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Cancelling the logout dialog removes the "logout" task: its result must not arrive afterwards. */
public class DownloadManagerRemoveTest extends WithBackend {

    @Test
    public void removedTaskGivesNoCallback() throws Exception {
        final List<String> calls = new ArrayList<>();
        DownloadManager.getInstance().addDlTask("logout", UrlConfig.logoutUrl, null, null,
                new IDownloadListener() {
                    public void onDlStart(String taskId) { calls.add("start"); }
                    public void onDlCompleted(String taskId, Response response, String datas) { calls.add("done"); }
                    public void onDlError(String taskId, int cause) { calls.add("error " + cause); }
                });
        DownloadManager.getInstance().startDlTask("logout");
        DownloadManager.getInstance().removeDlTask("logout");
        // The loop runs 20 rounds of 50 ms sleeps, about one second in total. Between sleeps it
        // idles the main looper, so a result posted to the main thread would have had the chance
        // to arrive.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The start callback is expected to have fired; no completion and no error may follow it.
        assertEquals("[start]", calls.toString());
    }
}
