// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a click on a notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public String activityName;
    public String content;
    public String customContent;
    public String title;
    public int pushChannel;
    public int notificationActionType;
    public long actionType;
    public long msgId;
}
