package com.obvivan.salehelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.manage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JDialogTest {

    @Test
    public void listAndAlertPassTheTappedTextAndClose() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> got = new ArrayList<>();
        JDialog.showDialog(activity, "", new String[] {"分配", "设为无效"}, got::add);
        Dialog list = ShadowDialog.getLatestDialog();
        ((LinearLayout) list.findViewById(R.id.jdialog_items)).getChildAt(1).performClick();
        assertEquals("设为无效", got.get(0));
        assertFalse(list.isShowing());

        JDialog.showAlertView(activity, 0, null, "有新版本,请注意更新！", false, "取消", new String[] {"更新"},
                new JDialog.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String result) {
                        got.add(result);
                    }

                    @Override
                    public void cancel() {
                        got.add("cancel");
                    }
                });
        Dialog alert = ShadowDialog.getLatestDialog();
        // after the cancel button, the caller's buttons follow
        ((LinearLayout) alert.findViewById(R.id.alert_buttons)).getChildAt(1).performClick();
        assertEquals("更新", got.get(1));
        assertFalse(alert.isShowing());
    }
}
