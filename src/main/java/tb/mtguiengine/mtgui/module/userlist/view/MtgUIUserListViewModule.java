/*
 * Hosts the meeting participant list in a popup, backed by MtgUIUserListAdapter, plus a button
 * that opens the permission-request popup. The owner pushes user data and per-position changes in;
 * per-position notifications reach the adapter only while this popup is showing, and onShow
 * refreshes everything. Actions raised by the adapter's items, such as showing popups or dialogs
 * and opening or closing local video, are passed to the IMtgUIUserListViewListener when one is
 * set. The request button is shown only when the local user is not host.
 */
package tb.mtguiengine.mtgui.module.userlist.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUIDialogShowListener;
import tb.mtguiengine.mtgui.listener.IMtgUILocalVideoControlListener;
import tb.mtguiengine.mtgui.listener.IMtgUIPopupViewListener;
import tb.mtguiengine.mtgui.module.userlist.adapter.MtgUIUserListAdapter;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

public class MtgUIUserListViewModule extends MtgUIBasePopupContent implements MtgUIUserListAdapter.IMtgUIUserListItemListener
{
    private MtgUIUserListAdapter mUserListAdapter= new MtgUIUserListAdapter();
    private RecyclerView mRlvUserList;
    private View mTvRequestPermisson;
    /**
     * Created on the first button click and reused after that.
     */
    private MtgUIRequestPermissionView mRequestPermissionView;  // 成员申请发言权限弹窗

    /**
     * May be null; every forwarding method checks it before use.
     */
    private IMtgUIUserListViewListener mUserListViewListener;

    @Override
    protected View createView(Context context, ViewGroup parent)
    {
        View view= LayoutInflater.from(context).inflate(R.layout.view_meeting_userlist, parent, false);

        // Change animations are turned off so that notifyItemChanged redraws a row in place
        // without a cross-fade; the cast relies on the RecyclerView's default item animator.
        mRlvUserList= view.findViewById(R.id.rlv_userlist);
        ((SimpleItemAnimator)mRlvUserList.getItemAnimator()).setSupportsChangeAnimations(false);
        mUserListAdapter.create(context);
        // The adapter gets the local user's info and this listener before it is attached to the
        // list.
        mUserListAdapter.setSelfUserInfo(mUserInfo);
        mUserListAdapter.setUserListItemListener(this);
        mRlvUserList.setLayoutManager(new LinearLayoutManager(context));
        mRlvUserList.setAdapter(mUserListAdapter);

        mTvRequestPermisson= view.findViewById(R.id.tv_userlist_request_permission);
        mTvRequestPermisson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRequestPermissionView==null)
                {
                    // The user info is given once, at creation; later clicks reuse the same popup.
                    mRequestPermissionView= new MtgUIRequestPermissionView();
                    mRequestPermissionView.setUserInfo(mUserInfo);
                }
                // The popup is not shown here but handed to the owner, so without a listener a
                // click does nothing.
                if(mUserListViewListener!=null) {
                    mUserListViewListener.onPopupViewShow(mRequestPermissionView);
                }
            }
        });

        return view;
    }

    @Override
    public void onShow() {
        // A full refresh makes up for the per-item notifications that were skipped while hidden.
        mUserListAdapter.notifyDataSetChanged();
        _requestPermissionViewShow();

    }

    @Override
    public void setOrientation(int orientation)
    {
        // Only a switch to portrait is handled, by stretching the parent's height; other
        // orientations leave the layout as it is.
        if(orientation==Configuration.ORIENTATION_PORTRAIT)
        {
            if(mRootView!=null&&mRootView.getParent()!=null)
            {
                View parentView= (View)mRootView.getParent();
                ViewGroup.LayoutParams lp= parentView.getLayoutParams();
                //横转竖时，让父布局高度充满
                lp.height= ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void destroyView() {
        super.destroyView();
        // The item listener is detached before the adapter is destroyed, so the adapter is no
        // longer linked to this module.
        mContext= null;
        mUserListAdapter.setUserListItemListener(null);
        mUserListAdapter.destroy();
    }

    public void setUserListViewListener(IMtgUIUserListViewListener listener)
    {
        mUserListViewListener= listener;
    }


    public void setListMeetingUsers(List<MtgUIUser> listMeetingUsers)
    {
        mUserListAdapter.setListMeetingUsers(listMeetingUsers);
    }

    public void onSelfHostChange()
    {
        mUserListAdapter.onSelfHostChange();
        // The button is re-evaluated only while showing; the request popup is notified so it can
        // close itself.
        if(!isHidden())
        {
            _requestPermissionViewShow();
        }
        if(mRequestPermissionView!=null)
        {
            mRequestPermissionView.onSelfHostChange();
        }
    }

    public void onSelfPresenterChange()
    {
        mUserListAdapter.onSelfPresenterChange();
    }

    public void onGlobalPermissionChange(int permisson)
    {
       mUserListAdapter.onGlobalPermissionChange(permisson);
    }

    public void addItem(int position)
    {
        // Skipped while hidden; the notifyDataSetChanged in onShow covers these missed changes
        // when the popup next appears.
        if(!isHidden())
        {
            mUserListAdapter.notifyItemInserted(position);
        }
    }
    public void deleteItem(int position)
    {
        if(!isHidden())
        {
            mUserListAdapter.notifyItemRemoved(position);
        }
    }

    public void updateItem(int position)
    {
        if(!isHidden())
        {
            mUserListAdapter.notifyItemChanged(position);
        }
    }

    public void moveItem(int fromPosition, int toPosition)
    {
        if(!isHidden())
        {
            mUserListAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    }

    public void updateAllItem()
    {
        // Unlike the per-position methods, this refresh runs even when hidden.
        mUserListAdapter.notifyDataSetChanged();
    }
    private void _requestPermissionViewShow()
    {
        // A host does not request permissions, so the button is hidden for a host and shown for
        // anyone else.
        if(mMtgControlKit.isSelfHost())
        {
            mTvRequestPermisson.setVisibility(View.GONE);
        }
        else{
            mTvRequestPermisson.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPopupViewShow(MtgUIBasePopupContent popupContent) {
        // Item actions from the adapter go up to the owner unchanged.
        if(mUserListViewListener!=null)
        {
            mUserListViewListener.onPopupViewShow(popupContent);
        }
    }

    @Override
    public void showDialog(int dlgID, Object value) {
        if(mUserListViewListener!=null)
        {
            mUserListViewListener.showDialog(dlgID, value);
        }
    }

    @Override
    public void closeDialog(int dlgID) {
        if(mUserListViewListener!=null)
        {
            mUserListViewListener.closeDialog(dlgID);
        }
    }

    @Override
    public boolean isDialogShow(int dlgID) {
        // Reports false when no listener is set.
        return mUserListViewListener!=null?mUserListViewListener.isDialogShow(dlgID) :false;
    }

    @Override
    public void openLocalVideo(String sourceID) {
        if(mUserListViewListener!=null)
        {
            mUserListViewListener.openLocalVideo(sourceID);
        }
    }

    @Override
    public void closeLocalVideo(String sourceID) {
        if(mUserListViewListener!=null)
        {
            mUserListViewListener.closeLocalVideo(sourceID);
        }
    }

    /**
     * Merges the popup, dialog and local-video listener interfaces into one type for the owner; it
     * adds no methods of its own.
     */
    public interface IMtgUIUserListViewListener extends IMtgUIPopupViewListener, IMtgUIDialogShowListener, IMtgUILocalVideoControlListener
    {

    }
}
