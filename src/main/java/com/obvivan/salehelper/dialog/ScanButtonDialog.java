/*
 * Wraps a Dialog built from scan_button_layout with two buttons whose click handlers callers
 * supply. builder() creates the Dialog and finds the buttons, so it has to be called before any
 * setter, show, dismiss or setCancelable, since they all use those fields.
 */
package com.obvivan.salehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvivan.salehelper.manage.R;

public class ScanButtonDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private Display display;
    private Button confirm, perfect;

    public ScanButtonDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display is captured here so that builder can size the dialog relative to the screen.
        display = windowManager.getDefaultDisplay();
    }

    public void builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.scan_button_layout,null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        confirm = (Button) view.findViewById(R.id.btn_confirm);
        perfect=(Button) view.findViewById(R.id.btn_perfect);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // After the view is attached, its background is set to 60 percent of the display width,
        // with its height wrapping the content; a 1080 pixel wide screen, for example, gives 648.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.6), FrameLayout.LayoutParams.WRAP_CONTENT));

    }
    public void setOnConfirmListner(View.OnClickListener onClickListener) {
        confirm.setOnClickListener(onClickListener);
    }
    public void setOnPerfectListner(View.OnClickListener onClickListener) {
        perfect.setOnClickListener(onClickListener);
    }
    public void setCancelable(boolean cancel) {
        // One flag controls both back-key cancelling and closing on a touch outside.
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
    }
    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
}
