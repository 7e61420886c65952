// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a pass-through text message.
// Nothing here sends one (there is no push server); the type is part of the receiver's contract.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
