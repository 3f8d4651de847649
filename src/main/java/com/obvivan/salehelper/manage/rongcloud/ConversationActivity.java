/*
 * Shows a conversation screen whose title bar text comes from the "title" query parameter of the
 * launching intent's data Uri, with the bar's operate control hidden.
 */
package com.obvivan.salehelper.manage.rongcloud;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

public class ConversationActivity extends FragmentActivity {

    @Override
    @TargetApi(21)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.hideOperate();
        // The screen expects to be opened with a data Uri that carries the title parameter.
        Uri uri = getIntent().getData();
        String title = uri.getQueryParameter("title");
        mTitle.setTitleText(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the slide animation applies to this screen's exit.
        overridePendingTransition(R.anim.push_left_to_right_in,
                R.anim.push_left_to_right_out);
    }

}
