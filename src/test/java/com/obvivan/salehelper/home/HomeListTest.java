package com.obvivan.salehelper.home;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.obvivan.salehelper.dao.RongYunDataDao;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.utils.EventEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Customers;
import de.greenrobot.event.EventBus;

public class HomeListTest extends HomeTests {

	@Test
	public void countsAndLatestEntriesFollowTheServer() throws Exception {
		login("zhangwei", "123456");
		FragmentActivity home = home();
		String shown = texts(home.findViewById(R.id.ll_content));
		for (String tile : new String[] { "1\n新客户\n", "新分配客户：马超", "2\n待审核提醒\n", "周立申请已到访", "1\n通知提醒\n",
				"跟进提醒\n暂无消息", "2\n动态公告\n" }) {
			assertTrue(tile, shown.contains(tile));
		}
		// the director allots him another customer; the push that tells of it makes the tab ask again
		Customers.allot(backend.store, backend.store.find("users", 2), Customers.find(backend.store, 12), backend.store.find("users", 4));
		EventBus.getDefault().post(new EventEntity.ReceivedInfo());
		await(() -> texts(home.findViewById(R.id.ll_content)).contains("2\n新客户\n"));
		assertTrue(texts(home.findViewById(R.id.ll_content)).contains("新分配客户：吴婷"));
	}

	@Test
	public void aReplyAfterTheScreenIsGoneIsStillKept() {
		login("zhangwei", "123456");
		home();
		Customers.allot(backend.store, backend.store.find("users", 2), Customers.find(backend.store, 12), backend.store.find("users", 4));
		// the server answers the push's request only after the main screen is gone
		synchronized (backend.store) {
			EventBus.getDefault().post(new EventEntity.ReceivedInfo());
			homeHost.pause().stop().destroy();
			homeHost = null;
		}
		// the main screen closed the table at its end
		RongYunDataDao dao = RongYunDataDao.getInstance(RuntimeEnvironment.getApplication());
		await(() -> {
			dao.openDB();
			return dao.queryAllData(User.getUserId()).stream().anyMatch(row -> row.getType() == 1 && row.getCount() == 2);
		});
	}
}
