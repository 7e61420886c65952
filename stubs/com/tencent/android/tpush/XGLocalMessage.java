// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a local notification to show
// at a given local date (yyyyMMdd), hour and minute.
package com.tencent.android.tpush;

public class XGLocalMessage {
    public int type;
    public int action_type;
    public int notificationId;
    public String date;
    public String hour;
    public String min;
    public String title;
    public String content;
    public String ring_raw;
    /** Class name of the activity the notification opens. */
    public String activity;
}
