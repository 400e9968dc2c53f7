/*
 * Builds the content of a "more" popup with three tappable rows (be host, share, information) and
 * forwards each tap to a registered click listener as an action constant. createView inflates the
 * layout, routes the rows' clicks to this class's onClick, and hides rows and dividers according
 * to two boolean parameters read from mMtgControlKit. Each time the popup is shown, onShow
 * re-reads whether the local user is host and enables or dims the be-host row to match.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUIViewClickListener;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

public class MtgUIMeetingMoreView extends MtgUIBasePopupContent implements View.OnClickListener {
    /**
     * Receives the row actions; while it is null, taps on the rows are dropped without effect.
     */
    private IMtgUIViewClickListener mViewClickListener;

    private View mLlBeHost;
    private View mIvBeHost;
    private TextView mTvBeHost;
    private View mLlShare;
    private View mLlInformation;
    /**
     * Dividers between the rows; they are hidden together with the rows they border, and
     * mLineHorizontal_2 is hidden by either of the two flags checked in createView.
     */
    private View mLineHorizontal_1;
    private View mLineHorizontal_2;

    public void setOnViewClickListener(IMtgUIViewClickListener viewClickListener) {
        this.mViewClickListener = viewClickListener;
    }

    @Override
    protected View createView(Context context, ViewGroup root) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_meeting_more, root, false);
        this.mLlBeHost = view.findViewById(R.id.ll_meeting_more_be_host);
        this.mIvBeHost = view.findViewById(R.id.iv_meeting_more_be_host);
        this.mTvBeHost = view.findViewById(R.id.tv_meeting_more_be_host);
        this.mLlShare = view.findViewById(R.id.ll_meeting_more_share);
        this.mLlInformation = view.findViewById(R.id.ll_meeting_more_information);
        this.mLineHorizontal_1 = view.findViewById(R.id.v_meeting_more_line_horizontal_1);
        this.mLineHorizontal_2 = view.findViewById(R.id.v_meeting_more_line_horizontal_2);

        this.mLlBeHost.setOnClickListener(this);
        this.mLlShare.setOnClickListener(this);
        this.mLlInformation.setOnClickListener(this);

        // Both parameters default to true, so rows stay visible unless a parameter turns them off.
        // A false showMeetingInfo removes the share and information rows and both dividers; a
        // false reqHost removes the be-host row and the second divider.
        boolean isShowMeetingInfo = mMtgControlKit
                        .findParamBool("showMeetingInfo", true);
        if (!isShowMeetingInfo) {
            this.mLlShare.setVisibility(View.GONE);
            this.mLineHorizontal_1.setVisibility(View.GONE);

            this.mLlInformation.setVisibility(View.GONE);
            this.mLineHorizontal_2.setVisibility(View.GONE);
        }
        boolean isShowReqHost = mMtgControlKit
                            .findParamBool("reqHost", true);
        if (!isShowReqHost) {
            this.mLlBeHost.setVisibility(View.GONE);
            this.mLineHorizontal_2.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onShow() {
        // Runs on every show rather than once at creation, so host status gained or lost while the
        // popup was hidden is reflected.
        _updateUI();
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every action passes null as its second argument.
        if (v.getId() == R.id.ll_meeting_more_be_host) {
            if (this.mViewClickListener != null) {
                this.mViewClickListener.onViewClick(IMtgUIViewClickListener.POPUP_MORE_BE_HOST, null);
            }
        } else if (v.getId() == R.id.ll_meeting_more_share) {
            if (this.mViewClickListener != null) {
                this.mViewClickListener.onViewClick(IMtgUIViewClickListener.POPUP_MORE_SHARE, null);
            }
        } else if (v.getId() == R.id.ll_meeting_more_information) {
            if (this.mViewClickListener != null) {
                this.mViewClickListener.onViewClick(IMtgUIViewClickListener.POPUP_MORE_INFORMATION, null);
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // Private Methods
    //-------------------------------------------------------------------------------------

    private void _updateUI() {
        boolean bIsHost = mMtgControlKit.isSelfHost();

        _updateBeHost(bIsHost);
    }

    /**
     * When the local user is already host, the row and its icon are disabled and the label uses
     * the 20%-opaque white color; otherwise both are enabled and the label is white. Each branch
     * sets all three states, so repeated calls never leave a stale mix.
     */
    private void _updateBeHost(boolean bIsHost) {
        if (bIsHost) {
            this.mLlBeHost.setEnabled(false);
            this.mIvBeHost.setEnabled(false);
            this.mTvBeHost.setTextColor(mContext.getResources()
                    .getColor(R.color.mtgui_20percent_opaque_white));
        } else {
            this.mLlBeHost.setEnabled(true);
            this.mIvBeHost.setEnabled(true);
            this.mTvBeHost.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }
}
