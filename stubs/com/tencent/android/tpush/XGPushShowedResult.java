// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a notification was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
