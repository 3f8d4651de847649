/*
 * Shows a paged history of follow-up records for one customer, taken from the "customerInfo"
 * argument, and plays voice notes attached to the records. A pull-to-refresh or the load-more
 * footer calls queryFollowRecord, which posts a paged request through DownloadManager. The
 * callback decodes the JSON with Gson and appends the rows to visitList, which the inner adapter
 * binds. The fragment and the adapter share one audio player and one sensor helper; the fragment
 * releases them in onPause, onDetach and onDestroy, and the adapter tracks per-row playback in a
 * boolean map.
 */
package com.obvivan.salehelper.manage.fragments.recordsfragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.google.gson.Gson;
import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.entity.customerbeans.ResCustomers;
import com.obvivan.salehelper.fragment.customer.recordbean.RecordInfo;
import com.obvivan.salehelper.fragment.customer.recordbean.ResqRecordInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.loadmore.LoadMoreContainer;
import com.obvivan.salehelper.loadmore.LoadMoreHandler;
import com.obvivan.salehelper.loadmore.LoadMoreListViewContainer;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.referee.ui.customer.RecordButtonUtil;
import com.obvivan.salehelper.utils.SensorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitRecordFragment extends Fragment implements LoadMoreHandler, RefreshListView.IXListViewListener {
    /**
     * Rows per request. The same value also decides, from a page's length, whether another page
     * may exist.
     */
    private static final int PAGE_SIZE = 20;
    private RecordButtonUtil mAudioUtil;
    private RefreshListView visitListView;
    /**
     * Owned by the fragment and filled only in onDlCompleted. The adapter receives this same list
     * instance.
     */
    private List<RecordInfo> visitList;
    private LoadMoreListViewContainer visitListViewCintainer;
    private RecordtAdapter visitAdapter;
    ImageView empty;
    /**
     * Nothing here changes it from 0, so every request is sent with type record+2 = 2, and rows
     * are bound in the visit-count style.
     */
    private int record = 0;
    SensorUtils sensorUtils;
    private ResCustomerInfo mInfo;
    /**
     * Set when a refresh starts and cleared once page 1 arrives.
     */
    private boolean isRefresh = false;

    public static VisitRecordFragment newInstance() {
        VisitRecordFragment visitRecordFragment = new VisitRecordFragment();
        return visitRecordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments hold no "customerInfo", mInfo stays null and queryFollowRecord then
        // sends nothing.
        mInfo = (ResCustomerInfo) getArguments().getSerializable("customerInfo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        empty = view.findViewById(R.id.emptyView);
        visitListViewCintainer = view.findViewById(R.id.list_container);
        visitListViewCintainer.useDefaultFooter();
        visitListViewCintainer.setLoadMoreHandler(this);
        visitListView = view.findViewById(R.id.refresh_listview);
        // Pull-up loading on the list itself is off, so further pages come only through the
        // container's onLoadMore(LoadMoreContainer) below.
        visitListView.setPullLoadEnable(false);
        visitList = new ArrayList<>();
        visitAdapter = new RecordtAdapter(getContext(), visitList);
        visitListView.setAdapter(visitAdapter);
        visitListView.setXListViewListener(this);

    }

    /**
     * Builds the request from the user token, the customer id, type, page and PAGE_SIZE. The
     * response is handled only when type is 2: page 1 replaces the list, and later pages append to
     * it.
     */
    public void queryFollowRecord(final int type, final int page) {
        if (mInfo != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("token", User.getToken());
            map.put("recommendId", mInfo.id);
            map.put("type", type);
            map.put("page", page);
            map.put("size", PAGE_SIZE);
            // The task tag is "queryRecord" plus type. Registering and starting it use the same
            // string, so with type 2 both refer to "queryRecord2".
            DownloadManager.getInstance().addDlTask("queryRecord" + type, "http://app.sales.example/SalesServers1_4/properToken/queryFollowRecord.do", map, new ResCustomers(), new IDownloadListener() {
                @Override
                public void onDlStart(String tag) {

                }

                @Override
                public void onDlError(String tag, int errorCode) {
                    // The fragment may already be detached when the error arrives. Without this
                    // check, getContext() and the views could be used without a host.
                    if (!isAdded()) {
                        return;
                    }
                    visitListView.stopRefresh();
                    visitListView.stopLoadMore();
                    // Only codes -2 and -3 show a toast. Any other code just stops the refresh and
                    // load-more indicators without a message.
                    switch (errorCode) {
                        case -2:
                            T.show(getContext(), R.string.network_exception);
                            break;
                        case -3:
                            T.show(getContext(), R.string.network_timeout);
                            break;
                    }
                }

                @Override
                public void onDlCompleted(String tag, Response response, String result) {
                    visitListView.stopRefresh();
                    visitListView.stopLoadMore();
                    if (response.success) {
                        ResqRecordInfo info = new Gson().fromJson(result, ResqRecordInfo.class);
                        if (info != null && info.getDatas() != null) {
                            if (2 == type) {
                                // Page 1 means a refresh, so older rows are dropped before the new
                                // ones are added and nothing is shown twice.
                                if (page == 1) {
                                    visitList.clear();
                                    isRefresh = false;
                                }
                                visitList.addAll(info.getDatas());
                                // The first flag reports an empty page. The second reports that
                                // more may follow, and it is true only for a full page: 20 rows
                                // give true and 7 rows give false.
                                visitListViewCintainer.loadMoreFinish(info.getDatas().size() == 0, info.getDatas().size() < PAGE_SIZE ? false : true);
                                visitAdapter.updateList(visitList);
                                // The empty placeholder follows the whole list, not just the last
                                // page.
                                if (visitList.size() != 0) {
                                    empty.setVisibility(View.GONE);
                                } else {
                                    empty.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });
            DownloadManager.getInstance().startDlTask("queryRecord" + type);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the list to begin a refresh each time the fragment resumes, so the records are
        // requested again on return.
        visitListView.startRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops audio and releases the sensor when the fragment leaves the foreground, so playback
        // does not continue in the background.
        if (mAudioUtil != null && mAudioUtil.isPlaying()) {
            mAudioUtil.stopPlay();
        }
        if (sensorUtils != null) {
            sensorUtils.unRegister();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (sensorUtils != null) {
            sensorUtils.unRegister();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorUtils != null) {
            sensorUtils.unRegister();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Derives the next page from the number of rows loaded, using integer division. For
        // example, 40 rows give 40/20+1 = 3, and 45 rows also give page 3.
        queryFollowRecord(record+2, visitList.size() / PAGE_SIZE + 1);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1, so the completion callback clears visitList.
        isRefresh = true;
        queryFollowRecord(record+2, 1);
    }

    /**
     * Binds RecordInfo rows. Its constructor creates the fragment's mAudioUtil and sensorUtils, so
     * these exist only after onViewCreated has built the adapter.
     */
    private class RecordtAdapter extends IBaseAdapter<RecordInfo> {
        // playback state per list position
        SparseBooleanArray isClicked;

        public RecordtAdapter(Context context, List<RecordInfo> list) {
            super(context, list);
            mAudioUtil = new RecordButtonUtil();
            isClicked = new SparseBooleanArray();
            sensorUtils = new SensorUtils(mContext);
        }

        @Override
        public void updateList(List<RecordInfo> list) {
            // Every position starts out as not playing after a new list is set. This resets any
            // row that was playing before.
            super.updateList(list);
            for (int i = 0; i < getList().size(); i++) {
                isClicked.put(i, false);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.visit_detailes_item, null);
                holder = new ViewHolder();
                holder.record_date = convertView.findViewById(R.id.record_date);
                holder.record_info = convertView.findViewById(R.id.record_info);
                holder.remarks_info = convertView.findViewById(R.id.remarks_info);
                holder.voice_info = convertView.findViewById(R.id.voice_info);
                holder.item_icon = convertView.findViewById(R.id.grab_history_time_dot_img);
                holder.audio_layout = convertView.findViewById(R.id.audio_test);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row views are recycled, so the remarks and audio areas are hidden first. Without
            // this, a reused row would keep the previous record's contents.
            holder.remarks_info.setVisibility(View.GONE);
            holder.audio_layout.setVisibility(View.GONE);
            final RecordInfo info = getItem(position);
            // The literal text "(null)" is treated like an empty time. The value is read as
            // seconds and multiplied by 1000 for milliseconds, so 1700000000 becomes 1700000000000
            // ms. "kk" prints the hour as 1 to 24.
            if (!TextUtils.isEmpty(info.getRecodeTime()) && !"(null)".equals(info.getRecodeTime())) {
                holder.record_date.setText(DateFormat.format("MM-dd kk:mm", Long.parseLong(info.getRecodeTime()) * 1000).toString());
            } else {
                holder.record_date.setText("");
            }
            // With record at 0, the follow type is shown inside the colored visit-count text from
            // getColorString.
            if (record == 0) {
                holder.item_icon.setImageResource(R.mipmap.grab_history_time_dot);
                holder.record_info.setText(getColorString(info.getFollowType()));
            } else {
                // Uses the phone icon only when the type equals this exact literal. Any other type
                // gets the message icon.
                if ("电话跟进".equals(info.getFollowType())) {
                    holder.item_icon.setImageResource(R.mipmap.follow_phone);
                } else {
                    holder.item_icon.setImageResource(R.mipmap.follow_message);
                }
                holder.record_info.setText(info.getFollowType());
            }
            if (!TextUtils.isEmpty(info.getRemarks())) {
                holder.remarks_info.setVisibility(View.VISIBLE);
                holder.remarks_info.setText("备注：" + info.getRemarks());
            }
            // Resets the background on each bind, so this row's AnimationDrawable is the one the
            // click listener and the isClicked check below control.
            holder.voice_info.setBackgroundResource(R.drawable.audio_list);
            final AnimationDrawable drawable = (AnimationDrawable) holder.voice_info.getBackground();
            if (!TextUtils.isEmpty(info.getVoiceUrl())) {
                holder.audio_layout.setVisibility(View.VISIBLE);
                // Stores the position in the view so a click reads the position of the latest
                // binding rather than one captured earlier.
                holder.audio_layout.setTag(position);
                final ViewHolder clickHolder = holder;
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HttpUtils.netIsConnect(getActivity())){
                            FrameLayout view = (FrameLayout) v;
                            final int po = (int) view.getTag();
                            // Flips this position's playing flag. A second tap on the same row
                            // takes the stop branch.
                            isClicked.put(po, !isClicked.get(po));
                            if (isClicked.get(po)) {
                                drawable.start();
                                // Starts playback on a new thread from the base URL plus the
                                // record's relative voiceUrl, while the UI thread starts the
                                // animation and registers the sensor.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAudioUtil.startPlay2(mContext, "http://app.sales.example/" + info.getVoiceUrl(), null);
                                    }
                                }).start();
                                sensorUtils.register();
                                // On stop, the listener clears the flag, releases the sensor and
                                // shows the first frame. It then rebinds the rows so the animation
                                // state follows isClicked.
                                mAudioUtil.setOnPlayListener(new RecordButtonUtil.OnPlayListener() {
                                    @Override
                                    public void starPlay() {

                                    }

                                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void stopPlay() {
                                        sensorUtils.unRegister();
                                        drawable.stop();
                                        isClicked.put(po, false);
                                        // Freezes the icon on frame 0, which is the idle look.
                                        clickHolder.voice_info.setBackground(drawable.getFrame(0));
                                        notifyDataSetChanged();

                                    }
                                });
                            } else {
                                // A manual stop releases the sensor, redraws the rows, stops the
                                // player and halts this row's animation.
                                sensorUtils.unRegister();
                                notifyDataSetChanged();
                                mAudioUtil.stopPlay();
                                drawable.stop();
                            }
                        }else {
                            T.show(mContext, "请打开网络收听网络消息");
                        }
                    }
                };
                holder.audio_layout.setOnClickListener(listener);
            }
            // Recycled rows take their animation state from isClicked, so only the row marked as
            // playing keeps animating while scrolling.
            if (isClicked.get(position)) {
                drawable.start();
            } else {
                drawable.stop();
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView record_date;
            public TextView record_info;
            public FrameLayout audio_layout;
            public TextView remarks_info;
            public ImageView voice_info;
            public ImageView item_icon;
            public ImageView record_update;
        }

        /**
         * Wraps name between the prefix and suffix, and colors only the name. For example, name
         * "3" gives "第3次到访" with the span from 1 to 2. An empty or null name gives empty text.
         */
        private SpannableString getColorString(String name) {
            String prefix = "第";
            String suffix = "次到访";
            SpannableString ss;
            if (TextUtils.isEmpty(name)) {
                ss = new SpannableString("");
            } else {
                ss = new SpannableString(prefix + name + suffix);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), prefix.length(), prefix.length() + name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ss;
        }

    }

}
