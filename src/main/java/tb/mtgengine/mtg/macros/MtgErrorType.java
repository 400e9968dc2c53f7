/*
 * Integer result codes shared by the SDK layers, where 0 means success. Codes are grouped by
 * range: 1 to 8 internal, 100 to 105 application and support, 200 to 209 room and connection, 300
 * to 302 disconnect reasons, 500 to 504 devices, 600 canvas, and 700 to 705 data editing and
 * permissions. Within the file, groups are not declared in numeric order, but every value is
 * distinct. MtgUISDKImpl returns 8 when initialising twice and 6 when uninitialising without an
 * init.
 */
package tb.mtgengine.mtg.macros;

public final class MtgErrorType {

    //Internal error
    public final static int kErrorNone           = 0;
    /**
     * The internal codes run 1 to 8 with no gaps, so the next internal code would be 9.
     */
    public final static int kErrorFatal        = 1;
    public final static int kErrorOutOfMemory  = 2;
    public final static int kErrorInvalidParam = 3;
    public final static int kErrorSDKFail      = 4;
    public final static int kErrorNotSupport   = 5;
    public final static int kErrorInvalidState = 6;
    public final static int kErrorLackOfResource = 7;
    public final static int kErrorAlreadyInitialized = 8;  ///< The SDK has been initialized already

    //Application Error
    public final static  int kErrorInvalidAppKey          = 100;
    /**
     * The application range continues with 104 and 105, which are declared further down under
     * Support.
     */
    public final static  int kErrorInvalidServerURI       = 101;
    public final static  int kErrorAppKeyLicenceExpire    = 102;
    public final static  int kErrorVersionNotMatch        = 103;

    //Room Error
    public final static  int kErrorInvalidRoomToken       = 200;
    public final static  int kErrorInvalidUserID          = 201;
    public final static  int kErrorRepeatedlyJoinRoom     = 202;
    public final static  int kErrorNotJoinedRoom          = 203;
    public final static  int kErrorRepeatedlyLeaveRoom    = 204;

    //Connect Error
    public final static int kErrorServerConnectFailed     = 205;
    /**
     * The connect codes 205 to 209 continue the room range and do not start a range of their own.
     */
    public final static int kErrorServerBusy              = 206;
    public final static int kErrorMaxAttendeesInRoom      = 207; //The max attendees limit reached
    public final static int kErrorRoomIsClosed            = 208; //The room has been closed
    public final static int kErrorKickOutByHost           = 209;

    //Disconnect callback reason
    public final static  int kErrorDisconnectServer       = 300;
    /**
     * These three values arrive as reasons in the disconnect callback rather than as return
     * values.
     */
    public final static  int kErrorDisconnectDuplicatUid  = 301;
    public final static  int kErrorDisconnectRoomIsClosed = 302;

    //Support
    public final static  int kErrorDataSizeTooBig         = 104;
    /**
     * 104 and 105 fill the application range directly after 103.
     */
    public final static  int kErrorCallFrequencyTooFast   = 105;

    /*用来渲染的主窗口句柄无效*/
    public final static int kErrorInvalidCanvas       = 600;
    /*被请求的桌面, 窗口,面板设备不存在*/
    public final static int kErrorDeviceNotFound      = 500;
    /*被请求的桌面,窗口,面板设备索引或id错误*/
    public final static int kErrorInvalidDeviceIndex  = 502;

    //没有执行数据编辑所需要的权限
    public final static int kErrorNoPermission   = 700;
    //修改数据失败
    public final static int kErrorMoidfyDataFail = 701;
    //上传的数据没有变化，已经拒绝发送
    public final static int kErrorDataNotChange  = 702;
    //输入数组超过了最大值
    public final static int kErrorOutOfMaxRange  = 703;

    ////////////////////////////////////////////////////////////////////////////////////
    //安卓手机没有获得权限
    public final static int kErrorAndroidNoPermission  = 705;

    //无设备
    public final static int kErrorNoDevice  = 704;

    //设备启动初始化失败
    public final static  int kErrorDeviceStartupFail = 503;
    //无效的设备类型
    public final static  int KErrorInvalidDeviceType = 501;

    /// The device source id is invalid
    public final static  int kErrorInvalidDeviceSourceID = 504;

}
