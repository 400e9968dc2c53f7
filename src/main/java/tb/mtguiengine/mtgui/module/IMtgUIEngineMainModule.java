package tb.mtguiengine.mtgui.module;

import android.content.Context;
import android.view.ViewGroup;

import tb.mtguiengine.mtgui.IMtgUIMeetingListener;

/**
 * UI引擎核心模块，用来控制会议基本交互逻辑：
 * 1. 会议的创建和销毁
 * 2. 会议的加入和退出
 * 3. 会中功能事件的派发
 */
public interface IMtgUIEngineMainModule {

    /**
     * 初始化会议底层SDK
     *
     * @param context    Android上下文对象
     * @param secretCode 应用密钥
     * @return 初始化的结果
     */
    int initialize(Context context, String secretCode);

    /**
     * 反初始化会议底层SDK，释放已经分配的资源
     */
    void unInitialize();


    /**
     * 设置界面方向
     *
     * @param orientation 屏幕的方向
     */
    void setOrientation(int orientation);

    /**
     * 创建会议
     *
     * @param userName        用户名
     * @param userDisplayName 用户昵称
     * @param meetingTopic    标题
     * @param meetingPwd      会议密码
     * @param option          自定义信息
     * @return 返回创建会议的错误码
     */
    int createMeeting(String userName, String userDisplayName, String meetingTopic, String meetingPwd, String option);

    /**
     * 加入会议
     *
     * @param meetingConfig 会议配置JSON
     * @param userName      用户名
     * @param displayName   用户昵称
     * @param meetingID     会议ID
     * @param meetingPwd    会议密码
     * @param option        自定义信息
     * @return 返回加入会议的错误码
     */
    int joinMeeting(String meetingConfig, String userName, String displayName, long meetingID, String meetingPwd, String option);

    /**
     * 离开会议
     */
    int leaveMeeting();


    /**
     * 关闭会议
     */
    int closeMeeting();


    /**
     * 是否在会议中
     */
    boolean isInConf();

    /**
     * 设置会议界面的父容器
     *
     * @param viewGroup 会议界面挂载的元素
     */
    void setParentView(ViewGroup viewGroup);


    /**
     * 返回会议错误码信息
     *
     * @param errorCode 错误码
     * @return errorCode对应的错误信息
     */
    String getErrorMsg(long errorCode);

    /**
     * 设置会议参数选项
     *
     * @param option 选项
     * @param value  选项的值
     */
    int setOption(int option, Object value);


    /**
     * 设置会议状态监听器
     *
     * @param mtgUIMeetingListener 设置事件监听
     */
    void setMeetingListener(IMtgUIMeetingListener mtgUIMeetingListener);


    /**
     * 设置小窗和全屏切换监听
     *
     * @param mtgUIChangeListener 切换监听
     */
    void setUIChangeListener(MtgUIEngineMainModule.IMtgUIChangeListener mtgUIChangeListener);


    /**
     * 返回事件
     */
    void onBackPressed();

}
