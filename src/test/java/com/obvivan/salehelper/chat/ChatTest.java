/*
 * Robolectric tests of the address book, chats, notifications and calls against the test backend
 * from WithBackend: each test logs a user in, opens the main screen's contacts tab through
 * openBook and drives its rows and the screens they start. host holds the controller of the screen
 * under test and list holds the address book's expandable list; both are set by openBook. The
 * helpers find views by type and text, tap rows with a down/up pair, and build the next screen
 * from the Intent that was started last. Tests switch users by destroying host and calling
 * openBook again, so what one login leaves behind is checked at the next.
 */
package com.obvivan.salehelper.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zhipu.library.scrollview.PullToRefreshExpandableListView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvivan.salehelper.dao.RongYunDataDao;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.CallActivity;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.MapActivity;
import com.obvivan.salehelper.manage.activitys.PhotoActivity;
import com.obvivan.salehelper.manage.activitys.SettingActivity;
import com.obvivan.salehelper.manage.fragments.mailbeans.ListEntity;
import com.obvivan.salehelper.manage.fragments.mailbeans.MailEntity;
import com.obvivan.salehelper.manage.rongcloud.ConversationActivity;
import com.obvivan.salehelper.support.WithBackend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.Collections;

public class ChatTest extends WithBackend {

	/**
	 * Each openBook call replaces it; earlier controllers are destroyed in the test itself before
	 * that happens, and closeHost ends only the last one.
	 */
	private ActivityController<? extends Activity> host;
	private ExpandableListView list;

	@After
	public void closeHost() {
		if (host != null) {
			// Ends the activity through its lifecycle in order, so its listeners and connections
			// are released before the next test.
			host.pause().stop().destroy();
		}
	}

	/** Logs in, starts the main screen and opens its contacts tab; returns once connected and the address book has loaded. */
	private Activity openBook(String user) {
		// Every fixture user here logs in with the same password.
		login(user, "123456");
		return openBook(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Logs in on the login screen, as typed; returns the Intent of the main screen that it starts. */
	private static Intent logInOnScreen(String user) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Runs the work the login screen posted during setup before the fields are filled.
		shadowOf(Looper.getMainLooper()).idle();
		logIn(login, user, "123456");
		return awaitStarted(login);
	}

	private Activity openBook(Intent main) {
		host = Robolectric.buildActivity(MainActivity.class, main).setup();
		((MainActivity) host.get()).getRadioGroup().check(R.id.tab_call);
		// Polls until the contacts tab has added its list to the view tree.
		await(() -> host.get().findViewById(R.id.c1_customer_list) != null);
		list = ((PullToRefreshExpandableListView) host.get().findViewById(R.id.c1_customer_list)).getRefreshableView();
		// Waits for two things: the chat client connected as the logged-in user (its current user
		// id equals User's id as a string), and a loaded book, meaning either at least one group
		// or the empty view shown. emptyAddressBook relies on the second case.
		await(() -> String.valueOf(User.getUserId()).equals(RongIMClient.getInstance().getCurrentUserId())
				&& (list.getExpandableListAdapter().getGroupCount() > 0
				|| host.get().findViewById(R.id.emptyView).getVisibility() == View.VISIBLE));
		return host.get();
	}

	/** The address book's row of that name (a group row or a person's swipe row). */
	private View row(String name) {
		// Walks every child of every group and matches the MailEntity name; an unknown name fails
		// the test with that name as the message.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (name.equals(((MailEntity) a.getChild(g, c)).getName())) {
					// The adapter is given no view to recycle and list as the parent.
					return a.getChildView(g, c, false, null, list);
				}
			}
		}
		throw new AssertionError(name);
	}

	private static void tap(View v) {
		// Down and up fall on the same point, 10 ms apart, so there is no movement at all and any
		// slop-based tap test passes.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void addressBookListsGroupsThenColleaguesAtoZ() {
		// Robolectric's network is a mobile one: faces load there with the Wi-Fi-only setting off
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		// Switches the image setting before the book opens; the settings screen is closed first so
		// only one screen stays alive.
		settings.get().findViewById(R.id.setting_image_switch).performClick();
		settings.pause().stop().destroy();
		openBook("zhangwei");
		StringBuilder book = new StringBuilder();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group adds its first field and a colon, then each child's name and a space, so
			// the expected string shows group order and child order at once.
			book.append(((ListEntity) a.getGroup(g)).getFirst()).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				book.append(((MailEntity) a.getChild(g, c)).getName()).append(' ');
			}
		}
		assertEquals("群聊:翠湖花园工作讨论组 C:陈静 L:李红 刘洋 W:王建国 Z:赵敏 ", book.toString());
		// the letter bar jumps to "L"
		View index = host.get().findViewById(R.id.quickView);
		// The middle of slot 11 out of 27 equal slots: for a bar 270 px high that is 270 × 11.5 /
		// 27 = 115 px.
		float y = index.getHeight() * (11 + 0.5f) / 27;
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Runs the scroll posted by the touch before the first visible position is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Group index 2 is the third group in the string asserted above.
		assertEquals(2, ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getFirstVisiblePosition())));
		// a face through the image loader
		final ImageView face = (ImageView) row("李红").findViewById(R.id.face_img);
		// A RoundedBitmapDisplayer drawable shows the face came from the image loader with its
		// rounded display.
		await(() -> face.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	/** The open conversation screen of the Intent that was started last. */
	private ActivityController<ConversationActivity> conversation() {
		// Reading the next started Intent also removes it, so each call sees a new start.
		// Resolving through the package manager checks that the Intent reaches
		// ConversationActivity, not just that some Intent was started.
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), host.get().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(ConversationActivity.class, intent).setup();
	}

	/** The first view of that type (and text, unless null) in the tree. */
	private static <T extends View> T find(View v, Class<T> type, String text) {
		// With a text given, the match is cast to TextView, so text may only be used with TextView
		// types. The search is depth-first and returns the first match.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return type.cast(v);
		}
		// The condition checks the type again on every pass, so a leaf view ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Sends a text on the conversation screen, as typed. */
	private static void send(View screen, String text) {
		// Takes the first EditText as the input and the first Button with the send label.
		find(screen, EditText.class, null).setText(text);
		find(screen, Button.class, "发送").performClick();
	}

	/** The texts of a conversation screen's rows. */
	private static String rows(ListView messages) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			// Each row view is read as a TextView; rows end with '|', so rows "a" and "b" give
			// "a|b|".
			sb.append(((TextView) messages.getAdapter().getView(i, null, messages)).getText()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void chatWithAColleagueAndTheGroup() {
		openBook("zhangwei");
		tap(row("刘洋").findViewById(R.id.item));
		Activity chat = conversation().get();
		assertEquals("刘洋", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		View screen = chat.findViewById(R.id.conversation);
		send(screen, "下午三点开会");
		// The private conversation with target "5" is the one the tapped row opened; its first
		// stored message must have reached SENT.
		Message sent = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "5").get(0);
		assertEquals(Message.SentStatus.SENT, sent.getSentStatus());
		// the row names the sender through the app's user info provider (getTheUser.do)
		ListView messages = find(screen, ListView.class, null);
		// The row is filled through an asynchronous user lookup, so the test waits for the
		// sender's name before the text.
		await(() -> messages.getAdapter().getCount() == 1
				&& ((TextView) messages.getAdapter().getView(0, null, messages)).getText().toString().startsWith("张伟\n下午三点开会"));
		// ReceiveEvent keeps the conversation in the friend table and names it through getTheUser.do
		RongYunDataDao dao = RongYunDataDao.getInstance(chat);
		// The local row for target "5" under user 4 keeps the latest message; after the location
		// send below it reads the location placeholder instead.
		assertEquals("下午三点开会", dao.querySingleData("5", 4).getMessage());
		await(() -> "刘洋".equals(dao.querySingleName("5", 4)));

		// the location button sends the device's last fix
		LocationManager lm = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.25);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Gives the GPS provider a last fix before the location button is pressed.
		shadowOf(lm).simulateLocation(fix);
		find(screen, Button.class, "位置").performClick();
		// The location message is sent asynchronously, so the test waits for a second stored
		// message.
		await(() -> RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "5").size() == 2);
		LocationMessage place = (LocationMessage) RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "5").get(1).getContent();
		// The longitude is compared with a 1e-9 tolerance, since it is a double.
		assertEquals(114.25, place.getLng(), 1e-9);
		assertEquals("[位置]", dao.querySingleData("5", 4).getMessage());
		send(screen, "带上合同");
		assertEquals(3, RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "5").size());

		// 刘洋 logs in on this device, the main screen on top: 张伟's messages reached him
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = host.get().getComponentName();
		shadowOf((ActivityManager) host.get().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		host.pause().stop().destroy();
		openBook("liuyang");
		View home = host.get().findViewById(R.id.ll_content);
		await(() -> find(home, "带上合同") != null && find(home, "张伟") != null);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Each check reads the notification with id 0, the latest one posted under that id.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("张伟有新消息", shadowOf(n).getContentTitle());
		assertEquals("带上合同", shadowOf(n).getContentText());
		tap(row("张伟").findViewById(R.id.item));
		ListView his = find(conversation().get().findViewById(R.id.conversation), ListView.class, null);
		// Three rows in send order; the location row ends with the message's own POI text,
		// whatever it holds.
		await(() -> rows(his).equals("张伟\n下午三点开会|张伟\n[位置] " + place.getPoi() + "|张伟\n带上合同|"));
		// From the receiver's side the same chat has target "4", and its messages are RECEIVED.
		assertEquals(Message.SentStatus.RECEIVED,
				RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "4").get(0).getSentStatus());

		// 王建国's chat with 刘洋 holds none of them
		host.pause().stop().destroy();
		openBook("wangjg");
		tap(row("刘洋").findViewById(R.id.item));
		// A third user's chat with the same colleague is empty, both on screen and in the client.
		assertEquals(0, find(conversation().get().findViewById(R.id.conversation), ListView.class, null).getAdapter().getCount());
		assertTrue(RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "5").isEmpty());

		// 张伟 writes in the group: 李红, of the same property, gets its home row and notification at her login
		host.pause().stop().destroy();
		openBook("zhangwei");
		// The group is reached through the address book, and its message is stored under the group
		// target.
		send(openGroup(), "周日上午十点全员到案场");
		assertEquals(1, RongIMClient.getInstance().getMessages(Conversation.ConversationType.GROUP, "kbchatroom_1").size());
		// The local table keeps the group's latest text under target "1" for user 4.
		assertEquals("周日上午十点全员到案场", dao.querySingleData("1", 4).getMessage());
		host.pause().stop().destroy();
		// This time the login screen itself logs in, and its started Intent opens the main screen.
		openBook(logInOnScreen("lihong"));
		awaitGroupNews("周日上午十点全员到案场");
		// her answer reaches 张伟 at his next login
		send(openGroup(), "收到");
		host.pause().stop().destroy();
		openBook(logInOnScreen("zhangwei"));
		awaitGroupNews("收到");
	}

	/** Opens the group's chat from the address book; returns its conversation view. */
	private View openGroup() {
		// Expanding group 0 first makes flat position 1 the group's first child, the discussion
		// group in the expected listing; position 0 is the group header.
		list.expandGroup(0);
		list.performItemClick(null, 1, 0);
		Activity group = conversation().get();
		assertEquals("翠湖花园工作讨论组", ((TextView) group.findViewById(R.id.title_text)).getText().toString());
		return group.findViewById(R.id.conversation);
	}

	/** The home list's group row shows that text, and the group notification came with it. */
	private void awaitGroupNews(String text) {
		View home = host.get().findViewById(R.id.ll_content);
		// Both the message text and the group name must appear in the home content before the
		// notification is checked.
		await(() -> find(home, text) != null && find(home, "工作讨论组") != null);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("工作讨论组", shadowOf(n).getContentTitle());
		assertEquals(text, shadowOf(n).getContentText());
	}

	/** Another user writes; returns the notification ReceiveEvent raised. */
	private static Notification receive(Conversation.ConversationType type, String target, MessageContent content) throws Exception {
		// A message from sender "5" arrives on that conversation; join waits for delivery, and
		// idling the main looper runs the handlers that post the notification.
		RongIMClientWrapper.receiveMessage(type, target, "5", content).join();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void receivedMessagesNotifyAndOpenTheirScreens() throws Exception {
		Activity book = openBook("zhangwei");
		// the system's answer to "which screen is on top": the address book
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = book.getComponentName();
		shadowOf((ActivityManager) book.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

		Notification n = receive(Conversation.ConversationType.GROUP, "kbchatroom_1", TextMessage.obtain("周末加班"));
		assertEquals("工作讨论组", shadowOf(n).getContentTitle());
		// The notification opens the group through an Intent whose data path names the group
		// conversation.
		assertEquals("/conversation/group", shadowOf(n.contentIntent).getSavedIntent().getData().getPath());

		n = receive(Conversation.ConversationType.PRIVATE, "5", TextMessage.obtain("收到请回复"));
		assertEquals("刘洋有新消息", shadowOf(n).getContentTitle());
		assertEquals("收到请回复", shadowOf(n).getContentText());
		// Firing the PendingIntent records the start on the application shadow, not on the screen.
		n.contentIntent.send();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		assertEquals("刘洋", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());

		receive(Conversation.ConversationType.PRIVATE, "5", ImageMessage.obtain(null, null, Uri.parse("http://img.example/upload/face/staff.png")));
		receive(Conversation.ConversationType.PRIVATE, "5", LocationMessage.obtain(30.5, 114.25, "翠湖花园售楼处"));
		ListView messages = find(chat.findViewById(R.id.conversation), ListView.class, null);
		// Text, image and location make three rows; the clicks below hit the image row (1) and the
		// location row (2).
		assertEquals(3, messages.getAdapter().getCount());
		messages.performItemClick(null, 1, 1);
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ImageView image = (ImageView) photo.getSupportFragmentManager().findFragmentById(R.id.photo_fragment).getView();
		await(() -> image.getDrawable() != null);
		messages.performItemClick(null, 2, 2);
		Activity map = Robolectric.buildActivity(MapActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) map.findViewById(R.id.map_place)).getText().toString().startsWith("翠湖花园售楼处\n纬度 30.5"));
	}

	/** Taps that item of the JDialog list. */
	private static void pick(String item) {
		// Matches the dialog item by its visible text.
		find(ShadowDialog.getLatestDialog().findViewById(R.id.jdialog_items), TextView.class, item).performClick();
	}

	@Test
	public void phoneAColleagueLocallyOrThroughTheCallBackService() {
		Activity book = openBook("zhangwei");
		// Granted first, so the local dial option can start ACTION_CALL directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		row("刘洋").findViewById(R.id.phone).performClick();
		pick("本地拨打");
		Intent dial = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000005", dial.getDataString());

		row("刘洋").findViewById(R.id.phone).performClick();
		pick("省钱电话");
		Intent[] started = new Intent[1];
		// The callback service answers asynchronously, so the started Intent is polled for and
		// kept in the array the lambda can write to.
		await(() -> (started[0] = shadowOf(book).getNextStartedActivity()) != null);
		Activity call = Robolectric.buildActivity(CallActivity.class, started[0]).setup().get();
		assertEquals("13900000005", ((TextView) call.findViewById(R.id.call_number)).getText().toString());
		// The backend records one call per request, keyed by the caller's user id.
		assertEquals("13900000005", backend.store.first("calls", "userId", 4).get("called"));

		// with no balance left the service refuses
		backend.store.find("users", 4).put("phoneBalance", 0);
		row("刘洋").findViewById(R.id.phone).performClick();
		pick("省钱电话");
		await(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.store.all("calls").size());
	}

	@Test
	public void textACustomersContactButNotAnEmptyNumber() {
		// Customer 1 gets an empty phone, so texting from the detail header is refused while the
		// second contact row, which has a number, opens SMS.
		backend.store.find("customers", 1).put("phone", "");
		login("zhangwei", "123456");
		Bundle bundle = new Bundle();
		bundle.putString("ID", "1");
		host = Robolectric.buildActivity(CustomerInfoActivity0.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity0.class).putExtra("bundle", bundle)).setup();
		Activity detail = host.get();
		ViewGroup contacts = (ViewGroup) detail.findViewById(R.id.ll_lianxiren);
		// The contact rows load asynchronously; the test waits for both rows.
		await(() -> contacts.getChildCount() == 2);
		detail.findViewById(R.id.sms_img).performClick();
		assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());
		contacts.getChildAt(1).findViewById(R.id.iv_message).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		// Action and data are joined into one string so a failure shows both at once.
		assertEquals(Intent.ACTION_SENDTO + " smsto:13900000002", sms.getAction() + " " + sms.getDataString());
	}

	@Test
	public void emptyAddressBook() {
		// With no chat groups and a single user, the book has nothing to show: the empty view
		// appears and the letter bar is hidden.
		backend.store.all("chatGroups").clear();
		backend.store.all("users").removeIf(u -> !"zhaomin".equals(u.get("user")));
		openBook("zhaomin");
		assertEquals(View.VISIBLE, host.get().findViewById(R.id.emptyView).getVisibility());
		assertEquals(View.GONE, host.get().findViewById(R.id.quickView).getVisibility());
	}
}
