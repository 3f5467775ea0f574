package com.ixtavex.downloadprovider.bp;

/**
 * What a box hands back with its completion message: the result (an error code or the parsed
 * answer), the id of the box's run and the caller's user data.
 */
public class BpToken {
    public Object mResult;
    /**
     * Equals BpBox.getRunnerId() of the box that sent it, which tells concurrent runs apart.
     */
    public int mRunnerId;
    public Object mUserData;
}
