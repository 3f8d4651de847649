/*
 * Nests three small value classes: ReceivedInfo carries no data, OtherLogin carries a notification
 * id, and NetChange carries a connection flag and a name.
 */
package com.obvivan.salehelper.entity;

public class EventEntity {
    public static final class ReceivedInfo {

    }


    public static final class OtherLogin {
        /**
         * The -1 default is always overwritten, since the only constructor assigns this field.
         */
        public int notificationId = -1;

        public OtherLogin(int notificationId) {
            this.notificationId = notificationId;
        }
    }

    public static final class NetChange {
        public boolean isConnected;
        public String name;
    }
}
