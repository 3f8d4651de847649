/*
 * A payment dialog that collects a password through one EditText while six TextViews display its
 * characters, one per box. The layout, title and listeners are set up in the constructor, so the
 * title text has to be passed in there. Cancel and confirm both dismiss the dialog before invoking
 * any callbacks registered through the setters. Confirm only does so once at least six characters
 * are typed, and it then reports the text to OnPassResultListener.
 */
package com.obvivan.salehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivan.salehelper.manage.R;

/**
 * 支付弹出框
 */
public class PayDialog extends Dialog {

    private TextView mCancelView;
    private TextView mConfirmView;
    /**
     * One view per password digit, filled in order by the text watcher below.
     */
    private TextView[] mPassView;
    private EditText mPassEdit;
    private OnPassResultListener mOnPassListener;
    private View.OnClickListener mOnCancelListener;
    private View.OnClickListener mOnConfirmListener;
    private String textTip;

    public PayDialog(Context context, String textTip) {
        this(context, R.style.PayDialog, textTip);
    }

    public PayDialog(Context context, int themeResId, String textTip) {
        super(context, themeResId);
        // Back presses and outside touches do not close the dialog, so it stays up until a button
        // or caller dismisses it.
        setCancelable(false);
        this.textTip=textTip;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_pay_layout);

        TextView title = (TextView) findViewById(R.id.dialog_pay_title);
        title.setText(textTip);

        mPassView = new TextView[6];
        mPassView[0] = (TextView) findViewById(R.id.dialog_pay_pass_1);
        mPassView[1] = (TextView) findViewById(R.id.dialog_pay_pass_2);
        mPassView[2] = (TextView) findViewById(R.id.dialog_pay_pass_3);
        mPassView[3] = (TextView) findViewById(R.id.dialog_pay_pass_4);
        mPassView[4] = (TextView) findViewById(R.id.dialog_pay_pass_5);
        mPassView[5] = (TextView) findViewById(R.id.dialog_pay_pass_6);
        mPassEdit = (EditText) findViewById(R.id.dialog_pay_pass_edit);

        mCancelView = (TextView) findViewById(R.id.dialog_pay_cancel);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnCancelListener != null) {
                    mOnCancelListener.onClick(v);
                }
            }
        });

        mConfirmView = (TextView) findViewById(R.id.dialog_pay_confirm);
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pass=mPassEdit.getText().toString();
                // The check is for at least six characters, not exactly six, so longer text is
                // passed on whole while the boxes show only its first six characters.
                if(!TextUtils.isEmpty(pass) && pass.length()>=6) {
                    dismiss();
                    if (mOnConfirmListener != null) {
                        mOnConfirmListener.onClick(v);
                    }
                    if (mOnPassListener != null) {
                        // Listeners run in this order: the confirm click listener first, then the
                        // password result.
                        mOnPassListener.onPassResult(mPassEdit.getText().toString());
                    }
                }else{
                    Toast.makeText(getContext(),"请输入6位数密码",Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPassEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each box shows the character at its index or is blanked, so deleting also clears
                // boxes: for typed text "123", boxes 0 to 2 show 1, 2 and 3 and boxes 3 to 5 are
                // empty.
                for (int i = 0; i < 6; i++) {
                    mPassView[i].setText(s.length() > i ? s.charAt(i) + "" : "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus goes to the edit field so that typed digits land there.
        mPassEdit.requestFocus();
    }

    public void setOnClickCancelListener(View.OnClickListener onClickListener) {
        mOnCancelListener = onClickListener;
    }

    public void setOnClickConfirmListener(View.OnClickListener onClickListener) {
        mOnConfirmListener = onClickListener;
    }

    public interface OnPassResultListener {
        void onPassResult(String result);
    }

    public void setOnPassListener(OnPassResultListener listener) {
        mOnPassListener = listener;
    }
}
