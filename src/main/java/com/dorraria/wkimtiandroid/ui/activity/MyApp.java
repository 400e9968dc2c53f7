/*
 * Application object that sets up LeakCanary and crash reporting at startup, registers an activity
 * tracker, and keeps app-wide flags (in a meeting, join clickable, MainActivity created) that
 * activities read and write through its getters and setters. exitApp closes the tracked
 * activities, then ends the process.
 */
package com.dorraria.wkimtiandroid.ui.activity;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.dorraria.wkimtiandroid.utils.ActivitiesManager;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Application类
 * 存放和记录应用全局数据和对象
 * */
public class MyApp extends Application {

    private ActivitiesManager mActivitiesManager;           // activite管理器
    private boolean mbInMeeting = false;                    // 是否在会议中
    /**
     * Starts true; LinkJoinActivity sets it true again after leaving a meeting.
     */
    private boolean mbClickJoin = true;
    private boolean mbIsMainActivityCreated = false;        // MainActivity是否创建完成

    @Override
    public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);
        CrashReport.initCrashReport(getApplicationContext());
        mActivitiesManager = new ActivitiesManager();
        // Registering the manager as lifecycle callbacks is what lets exitApp reach the open
        // activities.
        registerActivityLifecycleCallbacks(mActivitiesManager);
    }

    /** 是否在会议中 */
    public boolean getIsInMeeting() {
        return mbInMeeting;
    }
    public void setIsInMeeting(boolean bInMeeting) {
        mbInMeeting = bInMeeting;
    }

    /** 是否可以点击加入 */
    public void setIsClickJoin(boolean bClickJoin) {
        mbClickJoin = bClickJoin;
    }
    public boolean getIsClickJoin() {
        return mbClickJoin;
    }

    /** MainActivity是否创建完成 */
    public boolean isMbIsMainActivityCreated() {
        return mbIsMainActivityCreated;
    }

    public void setMbIsMainActivityCreated(boolean mbIsMainActivityCreated) {
        this.mbIsMainActivityCreated = mbIsMainActivityCreated;
    }

    /**
     * 关闭所有Activity，退出APP
     */
    public void exitApp(){
        mActivitiesManager.closeAllActivity();
        // Ends the process with status 0 once the activities are closed.
        System.exit(0);
    }
}
