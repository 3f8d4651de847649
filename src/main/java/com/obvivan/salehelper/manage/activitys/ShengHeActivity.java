/*
 * Shows the activity_newshenghe layout without a title bar and, once created, runs a background
 * task through DCTaskMonitorCallBack that only logs its outcome.
 */
package com.obvivan.salehelper.manage.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obvivan.salehelper.framework.DCFragBaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.taskframework.DCTaskMonitorCallBack;

import java.util.concurrent.Callable;

public class ShengHeActivity extends DCFragBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_newshenghe);

        exeMyTask();

    }


    @Override
    public void findView() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void getData() {

    }


    /**
     * The Callable returns null, so handleDone prints "returnVal--:null"; if the task fails,
     * handleFailed prints the cause's stack trace instead.
     */
    public void exeMyTask(){

        final DCTaskMonitorCallBack dcTaskMonitor = new  DCTaskMonitorCallBack(this, false ) {

            @Override
            protected void handleDone( Object returnVal ) {
                System.out.println("returnVal--:" + returnVal);

            }


            @Override
            protected void handleFailed( Throwable cause ) {
                cause.printStackTrace();
            }
        };
        dcTaskMonitor.executeTaskOnMonitor( new Callable<Object>() {
            // 在这里, 我们一般可以放置 " 回调者 " 等一系列 带阻塞功能的耗时操作
            @Override
            public Object call() throws Exception {
                return null;
            }
        } );


    }



    @Override
    public void onClick(View v) {

    }
}
