// Stand-in for the RongCloud IM SDK (io.rong.*): a small in-process IM, written from this app's callers.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The conversation screen's content, built in code: the messages of the conversation named by the
 * activity's Intent data (rong://<package>/conversation/<private|group>?targetId=..), the extension
 * buttons, and a text box that sends a TextMessage. Taps on a message go to the app's
 * ConversationBehaviorListener.
 */
public class ConversationFragment extends Fragment {

    private static final int REQUEST_PLUGIN = 0x52;

    private Conversation.ConversationType type;
    private String targetId;
    private InputProvider.ExtendProvider pendingProvider;
    private final List<Message> messages = new ArrayList<Message>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView != null ? (TextView) convertView : newRow(parent.getContext());
            Message m = getItem(position);
            String me = RongIMClient.getInstance().getCurrentUserId();
            boolean mine = m.getSenderUserId() != null && m.getSenderUserId().equals(me);
            UserInfo sender = m.getSenderUserId() == null ? null : RongIM.getInstance().getUserInfo(m.getSenderUserId());
            String name = sender != null ? sender.getName() : mine ? "我" : m.getSenderUserId();
            String failed = m.getSentStatus() == Message.SentStatus.FAILED ? "  (发送失败)" : "";
            row.setText(name + "\n" + describe(m.getContent()) + failed);
            row.setGravity(mine ? Gravity.END : Gravity.START);
            row.setBackgroundColor(mine ? Color.rgb(220, 248, 198) : Color.WHITE);
            return row;
        }
    };
    /**
     * Each change reloads the whole conversation from the in-process client, unlike the real
     * IMKit, which loads older history in pages as the list is pulled down.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            messages.clear();
            messages.addAll(RongIMClient.getInstance().getMessages(type, targetId));
            adapter.notifyDataSetChanged();
        }
    };

    private static TextView newRow(Context context) {
        TextView row = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setTextColor(Color.BLACK);
        return row;
    }

    private static String describe(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof LocationMessage) {
            return "[位置] " + ((LocationMessage) content).getPoi();
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        }
        return "[消息]";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        final Context context = getActivity();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        list.setAdapter(adapter);
        // The boolean from onMessageClick is ignored, and a tap does nothing more here; in the
        // real IMKit a false return leaves the tap to the kit's own handling, such as opening an
        // image.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (RongIM.getConversationBehaviorListener() != null) {
                    RongIM.getConversationBehaviorListener().onMessageClick(context, view, messages.get(position));
                }
            }
        });
        // An unconsumed long press does nothing here, whereas the real IMKit falls back to its own
        // message menu.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return RongIM.getConversationBehaviorListener() != null
                        && RongIM.getConversationBehaviorListener().onMessageLongClick(context, view, messages.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        InputProvider.ExtendProvider[] providers = RongIM.getInstance().getInputExtensionProviders(type);
        if (providers != null && providers.length > 0) {
            LinearLayout plugins = new LinearLayout(context);
            for (final InputProvider.ExtendProvider provider : providers) {
                Button b = new Button(context);
                b.setText(provider.getPluginTitle());
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        provider.onPluginClick(ConversationFragment.this);
                    }
                });
                plugins.addView(b);
            }
            root.addView(plugins);
        }

        // There is only a text box and a send button here; the real IMKit input bar also offers
        // voice and emoji input.
        LinearLayout input = new LinearLayout(context);
        final EditText edit = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString().trim();
                if (text.length() > 0) {
                    sendContent(TextMessage.obtain(text));
                    edit.setText("");
                }
            }
        });
        input.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        input.addView(send);
        root.addView(input);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        RongIMClient.getInstance().addObserver(refresh);
        refresh.run();
    }

    @Override
    public void onStop() {
        RongIMClient.getInstance().removeObserver(refresh);
        super.onStop();
    }

    /** Sends content to this conversation as the signed-in user. */
    public void sendContent(MessageContent content) {
        RongIM.getInstance().sendMessage(Message.obtain(targetId, type, content));
    }

    /** Starts an activity for a provider, which gets its result. */
    public void startPluginActivity(InputProvider.ExtendProvider provider, Intent intent) {
        pendingProvider = provider;
        startActivityForResult(intent, REQUEST_PLUGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLUGIN && pendingProvider != null) {
            pendingProvider.onActivityResult(this, resultCode, data);
            pendingProvider = null;
        }
    }
}
