/*
 * Shows the user's saved bank cards in a list and lets a card be deleted by tapping it and picking
 * the single menu entry. The list query and the delete both go through DownloadManager, under the
 * tags "getBanks" and "delBankCard". This fragment is the listener for both, so onDlStart,
 * onDlCompleted and onDlError branch on the tag. A successful delete immediately starts a fresh
 * "getBanks" query for page 1, and its result replaces the contents of mBankList, the list the
 * adapter renders.
 */
package com.obvivan.salehelper.fragment.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.refresh.RefreshListView;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResBank;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的银行卡
 */
public class BankCardFragment extends IFragment implements IDownloadListener,AdapterView.OnItemClickListener {

    /**
     * Pull-to-refresh is switched off in initView; load-more is switched on or off after each
     * query result, depending on how many cards came back.
     */
    private RefreshListView mListView;
    private ListAdapter mListAdapter;
    /**
     * Shared by the download callbacks, the click handler and the adapter. onItemClick indexes it
     * with position - 1, so it must stay in the same order the adapter shows.
     */
    private List<ResBank> mBankList;

    /**
     * Sent as the page size with every query. It is also the threshold for load-more: a result
     * with fewer than 40 entries turns load-more off.
     */
    private static final int PAGE_SIZE = 40;

    @Override
    protected int getLayoutId() {
        return R.layout.person_bank_card_layout;
    }

    @Override
    protected void initView() {
        ((TitleView)$(R.id.person_bank_title)).setTitleText("我的银行卡");
        mListView = (RefreshListView)$(R.id.person_bank_list_view);
        mListView.setPullRefreshEnable(false);
        mListView.setOnItemClickListener(this);

        $(R.id.person_bank_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new AddBankCardFragment());
            }
        });
    }

    @Override
    protected void initData() {
        // Created before any request starts, because onDlCompleted and onItemClick both
        // dereference it.
        mBankList = new ArrayList<ResBank>();
        mListAdapter = createListAdapter(getActivity(),mBankList);
        mListView.setAdapter(mListAdapter);

        // The task is registered under a tag and then started by that same tag. The reply is
        // parsed against the ResBank passed in and comes back to this fragment's callbacks with
        // that tag.
        Map<String,Object> map = User.getTokenMap();
        map.put("page", 1);
        map.put("size", PAGE_SIZE);
        DownloadManager.getInstance().addDlTask("getBanks", "http://api.example/SalesServers1_1/withdraw/queryUserBanks.do", map, new ResBank(), this);
        DownloadManager.getInstance().startDlTask("getBanks");
    }

    public static ListAdapter createListAdapter(Context context, List<ResBank> list){
        return new ListAdapter(context,list);
    }

    @Override
    public void onDlStart(String tag) {
        // Any tag other than "delBankCard" gets the querying text, including the reload that
        // follows a delete.
        if("delBankCard".equals(tag)){
            LoadDialog.showLoad(getActivity(),"正在删除，请稍后…",null);
        }else{
            LoadDialog.showLoad(getActivity(),"正在查询，请稍后…",null);
        }
    }

    @Override
    public void onDlCompleted(String tag, Response response, String localPath) {
        // The dialog is closed first, so it goes away on both the success and the failure path.
        LoadDialog.close();
        if (response.success){
            if("delBankCard".equals(tag)){
                T.show(getActivity(), "删除成功");
                // Reloads from page 1 so the deleted card disappears. Because it reuses the
                // "getBanks" tag, its result goes through the else branch below and replaces the
                // list.
                Map<String,Object> map = User.getTokenMap();
                map.put("page", 1);
                map.put("size", PAGE_SIZE);
                DownloadManager.getInstance().addDlTask("getBanks", "http://api.example/SalesServers1_1/withdraw/queryUserBanks.do", map, new ResBank(), this);
                DownloadManager.getInstance().startDlTask("getBanks");
            }else {
                List<ResBank> list = (List<ResBank>) response.data;
                // Only a "getBanks" result clears the list first; a result under any other tag
                // would be appended to what is already shown.
                if (tag.equals("getBanks")) {
                    mBankList.clear();
                }
                if (list != null) {
                    // Example: 12 cards come back, and 12 < 40, so load-more is switched off.
                    // Exactly 40 keeps it on, because another page may exist.
                    mListView.setPullLoadEnable(list.size() < PAGE_SIZE ? false : true);
                    mBankList.addAll(list);
                }
                mListAdapter.updateList(mBankList);
            }
        }else {
            T.show(getActivity(),response.message);
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        LoadDialog.close();
        // Codes -3 and -2 map to the shared timeout and network string resources. Any other code
        // gets a failure message chosen by tag.
        switch (errorCode) {
            case -3:
                T.show(getActivity(),R.string.network_timeout);
                break;
            case -2:
                T.show(getActivity(),R.string.network_exception);
                break;
            default:
                if("delBankCard".equals(tag)){
                    T.show(getActivity(), "删除失败");
                }else {
                    T.show(getActivity(), "获取失败");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Position 0 is ignored, and position p maps to mBankList index p - 1; for example,
        // position 1 deletes mBankList.get(0).
        if (position != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.pop_menu_text, new String[]{"删除"}), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position is final, so the dialog callback uses the value captured
                            // when the row was tapped.
                            delete(mBankList.get(position - 1));
                        }
                    });
            builder.show();
        }
    }

    private void delete(ResBank card){
        Map<String,Object> map = User.getTokenMap();
        // Only the card id is added to the token map. The parse target is null because the delete
        // path reads only response.success and response.message, never response.data.
        map.put("WithdrawBankId",card.id);
        DownloadManager.getInstance().addDlTask("delBankCard",
                "http://api.example/SalesServers1_1/withdraw/delUserBankById.do",
                map,
                null,
                this);
        DownloadManager.getInstance().startDlTask("delBankCard");
    }


    /**
     * Renders each ResBank as a row with the bank icon, the bank name and the last four digits of
     * the account. Icons load asynchronously through the ImageLoader singleton, using options
     * built once per adapter.
     */
    public static class ListAdapter extends IBaseAdapter<ResBank> {

        private ImageLoader loader;
        private DisplayImageOptions options;

        protected ListAdapter(Context context, List<ResBank> list) {
            super(context, list);
            setOptions();
            loader = ImageLoader.getInstance();
        }

        private void setOptions(){
            // Caches to disk, scales to exactly the view size, and decodes as RGB_565, which uses
            // 2 bytes per pixel instead of 4 and has no alpha.
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its child views looked up only once;
            // later positions reuse the ViewHolder stored in the row's tag.
            if(convertView == null){
                convertView = View.inflate(mContext, R.layout.bank_card_item_layout,null);
                holder = new ViewHolder();
                holder.icon = (ImageView)($(convertView, R.id.bank_card_item_icon));
                holder.name = (TextView)($(convertView,R.id.bank_card_item_name));
                holder.number = (TextView)($(convertView,R.id.bank_card_item_number));
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            ResBank card = getItem(position);
            holder.name.setText(card.bankName);
            // Example: account "6222000012345678" is shown as "尾号5678".
            holder.number.setText("尾号"+card.account.substring(card.account.length() - 4));
            loader.displayImage(card.bankIcon,holder.icon,options);
            return convertView;
        }


    }
    /**
     * Caches the three child views of one row so getView skips repeated lookups.
     */
    private static class ViewHolder{
        public TextView name;
        public TextView number;
        private ImageView icon;
    }
}
