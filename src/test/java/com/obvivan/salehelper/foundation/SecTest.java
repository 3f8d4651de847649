package com.obvivan.salehelper.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecTest {

    @Test
    public void localPasswordIsStoredEncryptedAndReadBack() {
        // nothing stored yet: decrypting "" gives ""
        assertEquals("", User.getLocalPass());
        User.setLocalPass("abc123");
        assertNotEquals("abc123", PreferencesUtils.getString("local_pass"));
        assertEquals("abc123", User.getLocalPass());
    }
}
