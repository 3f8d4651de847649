// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imkit.widget.provider;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.message.LocationMessage;

/** Asks the app's LocationProvider for the current place and sends it. */
public class LocationInputProvider extends InputProvider.ExtendProvider {

    public LocationInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String getPluginTitle() {
        return "位置";
    }

    @Override
    public void onPluginClick(final ConversationFragment fragment) {
        RongIM.LocationProvider provider = RongIM.getLocationProvider();
        if (provider == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        provider.onStartLocation(fragment.getActivity(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(final LocationMessage message) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.sendContent(message);
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RongContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
