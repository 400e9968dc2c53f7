/*
 * Compares a dotted server version with a local one over at most their first three numeric parts
 * and returns an action code: mStrategy's entry for the first position where the server is higher,
 * 0 when all parts match, and 3 for unparsable text, unequal part counts or a higher local part.
 * Each call also sets mIsNewVersion, which isNewVersion reports, so read it only after
 * getUpdateAction.
 */
package com.dorraria.wkimtiandroid.utils.version;

/**
 * 版本比较的实现类
 */
public class UpdateStrategy implements IUpdateStrategy {

    /**
     * Action code by position: a higher server first or second part yields 1, and a higher third
     * part yields 2.
     */
    int mStrategy [] = { 1, 1, 2 };
    private boolean mIsNewVersion;

    /**
     *
     * @param serverVersionCode 服务器版本
     * @param localVersionCode 本地版本
     * @return 对应位的升级策略, 版本相同返回 0, 版本号非法或本地版本较高返回 3
     */
    @Override
    public  int getUpdateAction(String serverVersionCode, String localVersionCode)
    {
        String[] serverAppVersions = serverVersionCode.split("\\.");
        String[] localVersions = localVersionCode.split("\\.");

        //判断版本号
        int serverPartCount = 0, localPartCount = 0;

        //只用 x.x.x 三位版本号
        if(serverAppVersions.length > 3)
        {
            serverPartCount = 3;
        }else {
            serverPartCount = serverAppVersions.length;
        }

        if(localVersions.length > 3)
            localPartCount = 3;
        else
            localPartCount = localVersions.length;

        int[] currentVersion = new int[localPartCount];
        int[] serverAppVersion = new int[serverPartCount];

        // Reset first so that any early return of 3 leaves isNewVersion false instead of a
        // previous call's result.
        mIsNewVersion = false;
        try {
            for(int index =0; index < localPartCount; index++)
            {
                // A non-numeric part such as "1.a.0" is an illegal version number.
                currentVersion[index] = Integer.parseInt(localVersions[index]);
            }

            for(int index =0; index < serverPartCount; index++)
            {
                serverAppVersion[index] = Integer.parseInt(serverAppVersions[index]);
            }
        } catch (NumberFormatException e) {
            return 3;
        }

        // 版本号比较策略, 由于文件版本号格式是(x.x.x) 故算法采用常数循环比较. 数值大的为新版本

        if( currentVersion.length == 0 || serverAppVersion.length == 0
                || currentVersion.length != serverAppVersion.length)
            return 3;

        for(int index =0; index < currentVersion.length; index++){

            // 出现非法版本号
            if( index >= mStrategy.length)
                return 0;

            if( currentVersion[index] == serverAppVersion[index])
                continue;
            // diff
            if( currentVersion[index] < serverAppVersion[index])
            {
                mIsNewVersion = true;
                // Example: server "1.2.0" against local "1.1.5" matches at part 0, differs at part
                // 1, and returns mStrategy[1] = 1.
                return mStrategy[index];
            }else if( currentVersion[index] > serverAppVersion[index]){
                // local version is higher
                return 3;
            }
        }

        return 0;

    }

    @Override
    public boolean isNewVersion()
    {
        return mIsNewVersion;
    }
}
