/*
 * Delivers one private and one group text message through RongIMClientWrapper.receiveMessage, then
 * checks the home tab. The tab must list both chats, and tapping each row must start
 * ConversationActivity with the right conversation path, target id and title. Before the messages
 * arrive, the ActivityManager shadow is given a task whose top activity is the home screen.
 */
package com.obvivan.salehelper.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.rongcloud.ConversationActivity;

import org.junit.Test;

import java.util.Collections;

import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

public class ChatItemsTest extends HomeTests {

	/** Taps the home row and tells the chat it opens: its type, target and title. */
	static String chat(FragmentActivity home, String row) {
		tapRow(home, row);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The intent is matched through the package manager rather than by its component, so the
		// test checks which activity it resolves to.
		assertEquals(ConversationActivity.class.getName(), home.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		Uri uri = intent.getData();
		// Joins the conversation path, the targetId and the title with spaces, which gives a
		// string such as "/conversation/private 5 刘洋".
		return uri.getPath() + " " + uri.getQueryParameter("targetId") + " " + uri.getQueryParameter("title");
	}

	@Test
	public void receivedChatsShowOnTheHomeTabAndOpenTheirConversation() throws Exception {
		login("zhangwei", "123456");
		FragmentActivity home = home();
		// the system's answer to "which screen is on top": the home tab
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = home.getComponentName();
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

		// join waits for each receive to finish before the main looper is idled.
		RongIMClientWrapper.receiveMessage(Conversation.ConversationType.PRIVATE, "5", "5", TextMessage.obtain("明天带客户看房")).join();
		RongIMClientWrapper.receiveMessage(Conversation.ConversationType.GROUP, "kbchatroom_1", "5", TextMessage.obtain("周末加班")).join();
		// Idling the main looper runs the UI updates that the received messages posted.
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> texts(home.findViewById(R.id.ll_content)).contains("刘洋\n"));

		assertEquals("/conversation/private 5 刘洋", chat(home, "明天带客户看房"));
		// The group row must open the group conversation with its target id and the group's name
		// as title.
		assertEquals("/conversation/group kbchatroom_1 工作讨论组", chat(home, "周末加班"));
	}
}
