/*
 * Inflates the connection-failure layout into the given parent and routes its two buttons to a
 * listener. Retry reports the site name last set, and the other button asks to change the site.
 * createView must run before setSiteName, which writes to the text view that createView looks up.
 * Clicks are ignored while no listener is set.
 */
package com.dorraria.wkimtiandroid.ui.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.wkimtiandroid.R;

/**
 * 连接站点失败界面: 显示站点名称, 重试 和 设置站点 按钮
 */
public class FailConnectView implements View.OnClickListener {

    public interface FailConnectListener {
        boolean onRefreshSiteAfterFailed(String siteName);

        boolean onSetSiteAfterFailed();
    }

    private TextView mtvSiteName = null;
    private String mszSiteName = null;
    private FailConnectListener mFailConnectListener = null;

    /**
     * 加载界面控件
     * @param context 上下文
     * @param parent 父控件
     * @return 视图View
     */
    public View createView(Context context, ViewGroup parent) {
        // With attachToRoot true, the parent is returned, so the lookups below search the whole
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.view_fail_connect, parent, true);
        mtvSiteName = view.findViewById(R.id.tv_fail_connect_site_name);
        view.findViewById(R.id.bt_fail_connect_retry).setOnClickListener(this);
        view.findViewById(R.id.bt_fail_connect_set_site).setOnClickListener(this);
        return view;
    }

    public void setFailConnectListener(FailConnectListener failConnectListener) {
        mFailConnectListener = failConnectListener;
    }

    public void setSiteName(String siteName) {
        mszSiteName = siteName;
        mtvSiteName.setText(siteName);
    }

    @Override
    public void onClick(View view) {
        if (null == mFailConnectListener) {
            return;
        }
        if (R.id.bt_fail_connect_retry == view.getId()) {
            // The listener's boolean results are not used here.
            mFailConnectListener.onRefreshSiteAfterFailed(mszSiteName);
        } else if (R.id.bt_fail_connect_set_site == view.getId()) {
            mFailConnectListener.onSetSiteAfterFailed();
        }
    }
}
