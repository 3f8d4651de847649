/*
 * Shows one customer detail page inside frame_content, choosing it by the mstyle value in the
 * launch intent's bundle extra. The customer info and referee id from that bundle are copied into
 * a new bundle, which becomes the chosen fragment's arguments.
 */
package com.obvivan.salehelper.manage;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.framework.DCFragBaseActivity;
import com.obvivan.salehelper.manage.fragments.crm.BasicInfoFragment;
import com.obvivan.salehelper.manage.fragments.crm.ChanceInfoFragment;
import com.obvivan.salehelper.manage.fragments.crm.RelatedCustFragment;

public class NewCustomerDetailActivity extends DCFragBaseActivity implements
        CallBackListner {

    /**
     * These values are read once from the launching intent's bundle extra; mstyle defaults to -1
     * when absent.
     */
    ResCustomerInfo mInfo;
    String refereeId;
    int mstyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_newdetail);

        // The intent must carry a bundle extra, because every read below goes through it.
        mInfo = (ResCustomerInfo) getIntent().getBundleExtra("bundle")
                .getSerializable("customerInfo");
        refereeId = getIntent().getBundleExtra("bundle").getString("refereeId");
        mstyle = getIntent().getBundleExtra("bundle").getInt("mstyle", -1);

        // Only customerInfo and refereeId are forwarded; mstyle itself is not passed to the
        // fragment.
        Bundle b = new Bundle();
        b.putSerializable("customerInfo", mInfo);
        b.putString("refereeId", refereeId);
        // 1 shows basic info, 3 chance info and 5 related customers; any other value, including
        // the default -1, leaves the container empty. Only the basic info fragment is given this
        // activity through newInstance.
        if (mstyle == 1) {

            BasicInfoFragment basicInfoFragment = BasicInfoFragment
                    .newInstance(this);
            basicInfoFragment.setArguments(b);

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.frame_content, basicInfoFragment);
            // commitAllowingStateLoss lets the commit proceed even after state was saved, instead
            // of throwing.
            transaction.commitAllowingStateLoss();
        } else if (mstyle == 3) {

            ChanceInfoFragment chanceInfoFragment = ChanceInfoFragment
                    .newInstance();
            chanceInfoFragment.setArguments(b);

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.frame_content, chanceInfoFragment);
            transaction.commitAllowingStateLoss();

        } else if (mstyle == 5) {
            RelatedCustFragment frag = RelatedCustFragment.newInstance();
            frag.setArguments(b);

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.frame_content, frag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The base class hooks and the click handler stay empty, because this screen does all its
     * setup in onCreate.
     */
    @Override
    public void findView() {

    }

    @Override
    public void getData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Calls arriving through CallBackListner are accepted and ignored.
     */
    @Override
    public void callBack(String stageName) {

    }
}
