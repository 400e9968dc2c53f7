/*
 * Declares the callbacks for meeting-control changes: following the presenter, synchronization and
 * synced layout, host and presenter handover, display names, global and per-node permissions and
 * permission requests, raised hands, host-driven opening or closing of local video, kick-out, and
 * the host password check result.
 */
package tb.mtgengine.mtg.core.mtgctrl;

import tb.mtgengine.mtg.sync.MtgSyncLayout;

public interface IMtgControlEvHandlerJNI {

     void onModifyFollowPresenter(boolean follow);
     void onModifyMeetingSynchr(boolean synchronize);
     void onModifyMeetingSyncLayout(MtgSyncLayout syncLayout);
     void onModifyMeetingStatus(int nodeId, int admittedToSynchronize);
     /**
      * Each handover callback gives the new node ID along with the previous holder's ID.
      */
     void onModifyHost(int nodeId, int oldHostId);
     void onModifyPresenter(int nodeId, int oldPresenterId);
     void onModifyDisplayName(int nodeId, String uid, String displayName);

     void onModifyGlobalControl(int type, int data);
     void onModifyPermission(int nodeId, int type, int newPermission);
     void onModifyReqPermission(int nodeId, int type, int newPermission);
     void onHandsUpStatus(int nodeId, boolean handsUp, long ts);

     void onModifyGlobalPermission(int cate, int permission);
     void onModifyGlobalPresenterPermission(int cate, int permission);

     void onModifyVideoPermission(int nodeId, String sourceId, int cate, int permission);
     void onModifyReqVideoPermission(int nodeId, String sourceId, int cate, int permission);

     /**
      * These carry the acting host's node ID and the source ID of the local video affected.
      */
     void onLocalVideoToOpenByHost(int hostId, String sourceId);
     void onLocalVideoToCloseByHost(int hostId, String sourceId);

     void onKickOut(int nodeId);

     void onCheckHostPwdResult(int result);

}
