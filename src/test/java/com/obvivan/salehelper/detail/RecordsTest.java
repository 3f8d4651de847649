/*
 * Covers the records screen reached from the customer detail. It checks that visit and follow-up
 * records are listed in two fragment tabs, and that a follow-up with a type, time, remark and
 * voice note can be added through AddRecordActivity. Records are seeded straight into the backend
 * store, and results are checked both in the store and in the lists. The list helper finds each
 * tab's ListView through the support fragment manager. The press helper holds the record button by
 * really sleeping, because the button measures the press against the clock.
 */
package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.AddRecordActivity;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.RecordsActivity;
import com.obvivan.salehelper.manage.fragments.recordsfragment.FollowRecordFragment;
import com.obvivan.salehelper.manage.fragments.recordsfragment.VisitRecordFragment;
import com.obvivan.salehelper.referee.ui.customer.RecordButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Map;

import backend.Store;

public class RecordsTest extends DetailTests {

	/** The visit and follow-up tabs list the customer's records, the newest first. */
	@Test
	public void listsVisitsAndFollowUps() {
		login("zhangwei", "123456");
		// Two visit records (type 2) get followType "1" and "2" and recodeTimes ending in 1 and 2,
		// so record 2 is the newer one. The expected order therefore puts it first, and only that
		// record carries a remark, so only its row shows the remark line.
		for (int i = 1; i <= 2; i++) {
			backend.store.insert("records", Store.rec("customerId", 1, "staffId", 4, "type", 2, "followType", "" + i,
					"remarks", i == 2 ? "带家人看样板间" : "", "voiceUrl", "", "recodeTime", "146300000" + i));
		}
		// This type 3 record goes to the follow-up tab. It carries a non-empty voiceUrl, and the
		// test expects the audio view in its row to be visible.
		backend.store.insert("records", Store.rec("customerId", 1, "staffId", 4, "type", 3, "followType", "电话跟进",
				"remarks", "", "voiceUrl", "upload/voice/a.aac", "recodeTime", "1463100000"));
		CustomerInfoActivity0 a = detail(1);
		click(a, R.id.track_record_layout_detail);
		RecordsActivity r = next(a, RecordsActivity.class);
		ListView visits = list(r, VisitRecordFragment.class);
		await(() -> rows(visits).getCount() == 2);
		assertTrue(row(visits, 0).endsWith("第2次到访\n备注：带家人看样板间\n"));
		assertTrue(row(visits, 1).endsWith("第1次到访\n"));
		ListView follows = list(r, FollowRecordFragment.class);
		await(() -> rows(follows).getCount() == 1);
		assertTrue(row(follows, 0).endsWith("电话跟进\n"));
		assertEquals(View.VISIBLE, rows(follows).getView(0, null, follows).findViewById(R.id.audio_test).getVisibility());

		// opened again and left before the network fails: the failure tells no one
		synchronized (backend.store) {
			// Inside the lock on backend.store, the reopened screen runs through its whole
			// lifecycle and the backend is stopped. Any request it made can therefore fail only
			// after the screen is destroyed.
			Robolectric.buildActivity(RecordsActivity.class, r.getIntent()).setup().pause().stop().destroy();
			backend.stop();
		}
		// The test gives the failing requests a second of real time to come back; it passes as
		// long as nothing throws during that wait.
		long until = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > until);
	}

	/** A follow-up with a voice note is uploaded, saved and listed; a too short recording is dropped; a refused save is not
	 * shown as saved. */
	@Test
	public void addsARecordWithAVoiceNote() throws Exception {
		login("zhangwei", "123456");
		CustomerInfoActivity0 a = detail(1);
		click(a, R.id.track_record_layout_detail);
		RecordsActivity r = next(a, RecordsActivity.class);
		click(r, R.id.add_records);
		tapDialog("跟进记录");
		AddRecordActivity add = next(r, AddRecordActivity.class);
		// With the customer moved to staffId 5, the save is refused with the toast below. The
		// activity must stay open so the entered data is not lost.
		backend.store.find("customers", 1).put("staffId", 5); // allotted to another counsellor meanwhile
		click(add, R.id.title_operate);
		awaitToast("客户不存在");
		assertFalse(add.isFinishing());
		// Restores staffId 4, the counsellor the seeded records use, so that the later save is
		// accepted.
		backend.store.find("customers", 1).put("staffId", 4);
		RecordButton button = add.findViewById(R.id.recordBtn);
		// A 100 ms press is too short to count as a recording, so the too-short toast appears and
		// the recording layout stays invisible.
		press(button, 100);
		assertEquals("录音时间太短\n", texts(ShadowToast.getLatestToast().getView()));
		assertEquals(View.INVISIBLE, add.findViewById(R.id.tweet_layout_record).getVisibility());

		click(add, R.id.tv_follow_type);
		tapDialog("短信跟进");
		click(add, R.id.tv_follow_time); // the follow-up was yesterday's call: 2016-05-10 09:30
		// Walks the dialog's custom view: its first child holds a container whose child 0 is the
		// DatePicker and child 1 is the TimePicker.
		ViewGroup picker = (ViewGroup) ((ViewGroup) latestAlert().findViewById(android.R.id.custom)).getChildAt(0);
		((DatePicker) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).updateDate(2016, 4, 10);
		TimePicker time = (TimePicker) ((ViewGroup) picker.getChildAt(0)).getChildAt(1);
		time.setCurrentHour(9);
		time.setCurrentMinute(30);
		tapDialog("确定");
		comeBack(add); // left for another app and back: the picked time stays
		assertEquals("2016-05-10 09:30", text(add, R.id.tv_follow_time));
		((EditText) add.findViewById(R.id.et_remark)).setText("客户在外地，下周回电");
		// A press of 1100 ms is just over one second, which the screen shows as 01".
		press(button, 1100);
		assertEquals("01\"", text(add, R.id.tweet_time_record));
		// the microphone: Robolectric's MediaRecorder writes no sound, so the test puts the recorded bytes
		Files.write(Paths.get(button.getCurrentAudioPath()), new byte[] { 1, 2, 3, 4 });
		click(add, R.id.title_operate);
		awaitToast("保存成功！");
		assertTrue(add.isFinishing());
		Map<String, Object> saved = backend.store.first("records", "followType", "短信跟进");
		assertEquals("客户在外地，下周回电", saved.get("remarks"));
		Calendar picked = Calendar.getInstance();
		picked.clear();
		picked.set(2016, 4, 10, 9, 30);
		// recodeTime is stored in seconds. The picked local time, with seconds and milliseconds
		// cleared, divided by 1000 must equal it.
		assertEquals(picked.getTimeInMillis() / 1000, Store.num(saved.get("recodeTime")));
		// Fetching the saved voiceUrl from the backend confirms that the four bytes written above
		// were uploaded.
		try (InputStream in = new URL("http://app.sales.example/" + saved.get("voiceUrl")).openStream()) {
			assertEquals(4, in.readAllBytes().length);
		}

		// Back on the records screen, the follow-up tab must list exactly the new record, with its
		// remark line.
		comeBack(r);
		ListView follows = list(r, FollowRecordFragment.class);
		await(() -> rows(follows).getCount() == 1);
		assertTrue(row(follows, 0).endsWith("短信跟进\n备注：客户在外地，下周回电\n"));
	}

	/**
	 * Returns the refresh_listview of the first fragment that is an instance of the tab class. If
	 * no fragment matches, it throws an AssertionError naming the class, so the test fails there.
	 */
	private static ListView list(RecordsActivity r, Class<? extends Fragment> tab) {
		for (Fragment f : ((FragmentActivity) r).getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return f.getView().findViewById(R.id.refresh_listview);
			}
		}
		throw new AssertionError("no " + tab);
	}

	/** Holds the record button down for that long (it times the press by the wall clock). */
	private static void press(View v, long millis) throws InterruptedException {
		// Both events share the same down time t. The ACTION_UP event time is read after the
		// sleep, so the gesture spans the requested number of milliseconds.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(millis);
		idle();
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}
}
