/*
 * Shows a timeline of either visit records or follow-up records, chosen by the integer "Record"
 * argument. initView reads that argument, shows one of the two list views and builds the list and
 * adapter for that mode; initData then fills that same list and pushes it into the adapter, so it
 * relies on initView having run first with the same record value. The adapter draws each row and
 * keeps a per-position flag that starts or stops a voice animation when the row's audio area is
 * tapped. The back button posts a sticky "edit" event and leaves the fragment, and the add button
 * shows a toast.
 */
package com.obvivan.salehelper.fragment.personal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.entity.GrabInfo;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 跟进/到访 列表 Fragment
 */
public class RecordFragment extends IFragment implements View.OnClickListener {
    /**
     * Mode read from the arguments: 0 takes the visit branch everywhere, and any other value takes
     * the follow-up branch, not only 1.
     */
    private int record ;
    /**
     * Only the list and adapter for the current mode are created in initView; the other pair stays
     * null, so any code that touches them must check record first.
     */
    private List<GrabInfo> visitList;
    private List<GrabInfo> followList;
    private ListAdapter visitAdapter;
    private ListAdapter followAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.visit_detailes_layout;
    }

    @Override
    protected void initView() {

        // Bundle.getInt returns 0 when the key is absent, so a missing "Record" argument opens the
        // fragment in visit mode.
        record = getArguments().getInt("Record");
        Log.e("=-=-=->", record+"");
        // The fragment is the click listener for both the back and the operate button; onClick
        // tells them apart by view id.
        TitleView title= $(R.id.record_title);
        title.setBackOnClick(this);
        title.setOperateImage(R.drawable.home_add);
        title.setOperateOnClick(this);

        // Both list views sit in the same layout; only their visibility changes with the mode.
        RefreshListView visitListView = $(R.id.visit_list);
        RefreshListView followListView = $(R.id.follow_list);
        //record状态 为 0 代表 到访 1 为 跟进
        if (record==0){
            title.setTitleText("到访详情");
            visitListView.setVisibility(View.VISIBLE);
            followListView.setVisibility(View.GONE);

            visitList = new ArrayList<>();
            visitAdapter = new ListAdapter(getActivity(),visitList);
            visitListView.setAdapter(visitAdapter);
        }else {
            title.setTitleText("跟进详情");
            visitListView.setVisibility(View.GONE);
            followListView.setVisibility(View.VISIBLE);

            followList = new ArrayList<>();
            followAdapter = new ListAdapter(getActivity(),followList);
            followListView.setAdapter(followAdapter);
        }

    }

    @Override
    protected void initData() {
        // Must branch on the same value as initView, because only the matching list and adapter
        // exist.
        if (record==0){
            GrabInfo  grabInfo = new GrabInfo();
            grabInfo.date="safdd到访sfasdfsgfdhgfdgdfgfdhgd";
            visitList.add(grabInfo);
            // The adapter's updateList also resets every row's play flag to false.
            visitAdapter.updateList(visitList);

        }else {
            // One GrabInfo object is added eight times, so all eight rows show the same data.
            GrabInfo  grabInfo = new GrabInfo();
            grabInfo.date="士大夫大师跟进傅范德萨范德萨打发撒范德萨";
            followList.add(grabInfo);
            followList.add(grabInfo);
            followList.add(grabInfo);
            followList.add(grabInfo);
            followList.add(grabInfo);
            followList.add(grabInfo);
            followList.add(grabInfo);
            followList.add(grabInfo);
            followAdapter.updateList(followList);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button has its own case; the operate image and any other view fall through
        // to the toast.
        switch (v.getId()){
            case R.id.title_back:
                // Posted as sticky so a subscriber that registers after this fragment closes still
                // receives the "edit" event.
                EventBus.getDefault().postSticky("edit");
                backFragment();
                break;
            default:
                T.show(getActivity(),"添加") ;
                break;
        }
    }

    /**
     * Serves both modes and reads the outer record field to pick each row's icon.
     */
    private class ListAdapter extends IBaseAdapter<GrabInfo> {
        /**
         * Holds whichever row animation was started or stopped most recently; each bind and each
         * tap overwrites it.
         */
        AnimationDrawable drawable;
        /**
         * Maps row position to whether that row's voice animation should be running;
         * SparseBooleanArray.get returns false for positions never stored.
         */
        SparseBooleanArray isClicked = new SparseBooleanArray();

        public ListAdapter(Context context, List<GrabInfo> list) {
            super(context, list);
        }

        @Override
        public void updateList(List<GrabInfo> list) {
            super.updateList(list);
            // Stores false for positions 0 to size-1, so after a refresh no row plays. With eight
            // items, keys 0 to 7 are set to false.
            for (int i = 0; i < getList().size(); i++) {
                isClicked.put(i,false);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.e("===++>>", ">>>position==" + position);
            ViewHolder itemHolder =  null;
            // Standard view recycling: a new row view is inflated once and its child views are
            // cached in a ViewHolder stored as the tag, and recycled views reuse that holder.
            if (convertView==null) {
                convertView = View.inflate(mContext,R.layout.visit_detailes_item,null);
                itemHolder = new ViewHolder();
                itemHolder.record_date =  $(convertView,R.id.record_date);
                itemHolder.record_info =  $(convertView,R.id.record_info);
                itemHolder.record_update =  $(convertView,R.id.record_update);
                itemHolder.remarks_info =  $(convertView,R.id.remarks_info);
                itemHolder.voice_info =  $(convertView,R.id.voice_info);
                itemHolder.item_icon =  $(convertView,R.id.grab_history_time_dot_img);
                itemHolder.audio_layout =  $(convertView,R.id.audio_test);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }

            //播放动画
            itemHolder.voice_info.setBackgroundResource(R.anim.audio_list);
            //根据record状态显示 到访 和 跟进 的图标
            if (record == 0) {
                itemHolder.item_icon.setImageResource(R.drawable.grab_history_time_dot);
            }else {
                itemHolder.item_icon.setImageResource(R.drawable.follow_phone);
            }
            //点击播放动画
            if (isClicked.get(position)) {
                Log.e("----??>>>>", "播放动画"+ position);
                drawable = (AnimationDrawable) itemHolder.voice_info.getBackground();
                drawable.start();
            } else {
                Log.e("---->", ">>>>" + isClicked.get(position));
                drawable = (AnimationDrawable) itemHolder.voice_info.getBackground();
                drawable.stop();
                itemHolder.voice_info.clearAnimation();
            }
            //设置音频播放区域 TAG
            itemHolder.audio_layout.setTag(position);
            // The audio area was tagged with its position just above. The listener reads the tag
            // and uses this final holder copy, which the anonymous class needs. The listener is
            // replaced on every bind, so it always matches the current position.
            final ViewHolder finalItemHolder = itemHolder;
            itemHolder.audio_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FrameLayout view  = (FrameLayout) v;
                    int po = (int) view.getTag();
                    // Flips the flag, then acts on the new value. For example, the first tap on
                    // position 2 turns false into true and starts the animation, and a second tap
                    // turns it back to false and stops it.
                    isClicked.put(po, !isClicked.get(po));
                    Log.e("===??>", "点击了播放位置>" + po);
                    if (isClicked.get(po)) {
                        Log.e("----??>>>>onClick", "播放动画"+ po);
                        drawable = (AnimationDrawable) finalItemHolder.voice_info.getBackground();
                        drawable.start();
                    } else {
                        Log.e("---->", ">>>>onClick" + isClicked.get(po));
                        drawable = (AnimationDrawable) finalItemHolder.voice_info.getBackground();
                        drawable.stop();
                        finalItemHolder.voice_info.clearAnimation();
                    }
                }
            });
            //获得当前项
            GrabInfo info = getItem(position);
            //去掉年份 显示时间
            itemHolder.record_date.setText(info.date.substring(5,16));
            // The date text set above keeps characters 5 to 15 of info.date. For a "yyyy-MM-dd
            // HH:mm:ss" value, this drops "yyyy-" and leaves "MM-dd HH:mm". The date must be at
            // least 16 characters long, or substring throws StringIndexOutOfBoundsException.
            itemHolder.remarks_info.setText("备注：自行到访");

            // An empty or null staffName picks the first-visit text; any staff name picks the
            // phone follow-up text.
            if (TextUtils.isEmpty(info.staffName)){
                //职员姓名为empty 则是第一次到访
                itemHolder.record_info.setText("第一次到访");
            }else {
                itemHolder.record_info.setText("电话跟进");
            }
            return convertView;
        }

        /**
         * Caches a row's child views so getView does not look them up again for recycled rows.
         */
        private class ViewHolder {
            public TextView record_date;//更新时间
            public TextView record_info;// 到访/接电话
            public ImageView record_update;// 更新图标
            public TextView remarks_info;//备注内容
            public ImageView voice_info;//录音
            public ImageView item_icon;//图标
            public FrameLayout audio_layout;//录音播放

        }
        private SpannableString allotText(String cuName,String reName) {
            SpannableString ss = null;

            if (TextUtils.isEmpty(cuName)||TextUtils.isEmpty(reName)){
                ss = new SpannableString("");
                return ss;
            }
            String front = " 被 ";
            String after = " 抢走了";

            String str = cuName+front+reName+after;

            ss = new SpannableString(str);

            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 0, cuName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), cuName.length()+front.length(),cuName.length()+front.length()+reName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }
        private SpannableString allotText(String name) {
            SpannableString ss = null;

            if (TextUtils.isEmpty(name)){
                ss = new SpannableString("");
                return ss;
            }
            String front = " 共享了 ";
            String str = front+name;

            ss = new SpannableString(str);

            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), front.length(), str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            return ss;

        }
    }

}
