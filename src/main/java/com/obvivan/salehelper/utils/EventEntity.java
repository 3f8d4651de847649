/*
 * Groups plain event payloads: NetChange holds connectivity state and a name, OtherLogin and
 * ApplyResp carry an id set by their constructors, and the rest hold no data.
 */
package com.obvivan.salehelper.utils;

public class EventEntity {

	public static final class NetChange {
		public boolean isConnected;
		public String name;
	}

	public static final class OtherLogin {
		public int notificationId = -1;

		public OtherLogin(int id) {
			notificationId = id;
		}
	}

	public static final class ApplyResp {
		public int applyId = -1;

		public ApplyResp(int id) {
			this.applyId = id;
		}
	}

	public static final class OpenMessage {
	}

	public static final class ReceivedMessage {
	}

	public static final class ReceivedInfo {
	}
}
