/*
 * Screen that queries how many customers can be grabbed, shows the count, and sends a grab request
 * when the button is tapped. Both requests report to this fragment as listener, and the tags
 * "getNumber" and "grab" route each callback. The button only works after a query has returned a
 * count above zero.
 */
package com.obvivan.salehelper.fragment.home;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 抢走的界面   
 */

public class GrabFragment extends IFragment implements IDownloadListener {
    private TextView grabView;
    /**
     * The count stays 0 until the query returns, and taps on the button are ignored while it is 0.
     */
    private int mNumber = 0;
    private TextView mNumberView;

    @Override
	protected int getLayoutId() {
		return R.layout.grab_layout;
	}

    @Override
    protected void initView() {
        TitleView title = $(R.id.grab_title);
        title.setTitleText("抢");
        title.setOperateText("历史记录");
        title.setOperateOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new GrabHistoryFragment());
            }
        });
        grabView = $(R.id.grab_btn);
        grabView.setOnClickListener(new View.OnClickListener() {     
            @Override
            public void onClick(View v) {
                if (mNumber > 0) {
                    grab();
                }
            }
        });
        // The button stays gray until a positive count arrives in onDlCompleted.
        grabView.setBackgroundResource(R.drawable.small_round_gray_bg);
        mNumberView = $(R.id.grab_number);
        mNumberView.setText(getString());
    }

    @Override
    protected void initData() {
        queryNumber();
    }
    
    /**
	 * 查询可抢人数
	 */
	private void queryNumber() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", User.getToken());
		DownloadManager.getInstance().addDlTask("getNumber",
                "https://api.sales.example/SalesServers1_1/recommend/queryGrabRecCount.do", map, null, this);
		DownloadManager.getInstance().startDlTask("getNumber");
	}

    /**
     * 开始抢
     */
    private void grab() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", User.getToken());
        DownloadManager.getInstance().addDlTask("grab",
                "https://api.sales.example/SalesServers1_1/recommend/grabRec.do", map, null, this);
        DownloadManager.getInstance().startDlTask("grab");
    }
    
    /**
     * 格式化 
     */
    private SpannableString getString() {
        // The prefix "一共有" and the suffix "位客户" are three characters each, so [3, length-3) covers
        // only the digits, e.g. 12 gives length 8 and span [3,5). The value 40 is in dip because
        // the second argument is true.
        String str = "一共有" + mNumber + "位客户";
        SpannableString spannable = new SpannableString(str);
        spannable.setSpan(new AbsoluteSizeSpan(40, true), 3, str.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 3, str.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onDlStart(String tag) {
        // The same loading dialog serves both requests, and the tag picks its message.
        LoadDialog.showLoad(getActivity(), tag.equals("getNumber") ? "正在查询可抢人数" : "正在疯抢中…", null);
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        // The dialog is closed first so it never stays open after either outcome.
        LoadDialog.close();
        if (response.success) {
            if ("getNumber".equals(tag)) {
                // The count arrives as a Double and is truncated to an int, e.g. 3.0 becomes 3.
                mNumber = ((Double) response.data).intValue();
                mNumberView.setText(getString());
                if (mNumber > 0) {
                    grabView.setBackgroundResource(R.drawable.small_round_red_bg);
                } else {
                    grabView.setBackgroundResource(R.drawable.small_round_gray_bg);
                }
            } else if ("grab".equals(tag)) {
                T.show(getActivity(), "抢夺成功");
                // After a successful grab the screen closes instead of querying the count again.
                backFragment();
            }
        } else {
            T.show(getActivity(), response.message);
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        LoadDialog.close();
        switch (errorCode) {
        case -2:
            T.show(getActivity(), R.string.network_exception);
            break;
        case -3:
            T.show(getActivity(), R.string.network_timeout);
            break;
        default:
            // Any other error code shows a message that the tag picks: query failed or grab
            // failed.
            T.show(getActivity(), tag.equals("getNumber") ? "查询失败" : "抢夺失败");
            break;
        }
    }
}
