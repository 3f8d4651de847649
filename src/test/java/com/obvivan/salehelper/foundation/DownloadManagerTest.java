/*
 * Sends the login form through call from WithBackend and checks the parsed Response in three
 * cases. The right password gives success, a non-empty token and a ResPersonInfo. A wrong password
 * gives the server's message, and a stopped backend gives error code -2. Each test builds the form
 * with form and passes an empty ResPersonInfo as the type the data is parsed into.
 */
package com.obvivan.salehelper.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.support.WithBackend;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The app's requests (http/DownloadManager) against the backend stand-in: the login screen's request. */
public class DownloadManagerTest extends WithBackend {

	/** As fragment/login/LoginFragment sends it (WithBackend.login sends MainActivity.reLogin's form). */
	private static final String LOGIN = "http://app.salesapp.example/SalesServers1_1/login/loginManager.do";

	/**
	 * Builds the login form with the user name, the password and login_origin fixed at "0".
	 */
	private static Map<String, Object> form(String user, String pwd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", user);
		map.put("user_pad", pwd);
		map.put("login_origin", "0");
		return map;
	}

	@Test
	public void theRightPasswordGivesATokenAndTheTypedUser() {
		Response r = call(LOGIN, form("lihong", "123456"), new ResPersonInfo()).response;
		assertTrue(r.success);
		assertFalse(r.token.isEmpty());
		ResPersonInfo info = (ResPersonInfo) r.data;
		assertEquals("李红", info.name);
		// For this user the parsed identity must be 2, and property_id must be the string "1".
		assertEquals(2, info.identity);
		assertEquals("1", info.property_id);
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() {
		Reply reply = call(LOGIN, form("lihong", "654321"), new ResPersonInfo());
		assertFalse(reply.response.success);
		assertEquals("用户名或密码错误", reply.response.message);
	}

	@Test
	public void anUnreachableServerGivesTheNetworkErrorCode() {
		// Because the backend is stopped before the request, the connection fails. call then
		// reports an error code instead of a response.
		backend.stop();
		Reply reply = call(LOGIN, form("lihong", "123456"), new ResPersonInfo());
		assertNotNull(reply.error);
		assertEquals(-2, (int) reply.error);
	}
}
