/*
 * Four sharing states, from 0 (not sharing) up to 3 (currently broadcasting).
 */
package tb.mtgengine.mtg.macros;

public final class MtgDeviceStatus {
    public final static int kDeviceStatusNone        = 0;//暂不主持共享
    public final static int kDeviceStatusReady       = 1;//愿意主持共享，但是暂不主持共享
    public final static int kDeviceStatusRequest     = 2;//请求主持共享，但是暂不主持共享
    public final static int kDeviceStatusBroadCasted = 3;//正在主持共享
}
