/*
 * Single shared, stateless listener that HuaweiRegisterOnSubscribe attaches to turnOnPush. It logs
 * success, or failure with the exception's message and stack trace, under the HuaweiPushStrategy
 * tag.
 */
package com.syvonix.finopushservice.huawei;

import com.syvonix.finochat.utils.Log;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

final class TurnOnPushListener implements OnCompleteListener<Void> {
    public static final TurnOnPushListener INSTANCE = new TurnOnPushListener();

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            Log.i("HuaweiPushStrategy", "turnOnPush Complete");
        } else {
            Log.e("HuaweiPushStrategy", "turnOnPush failed: ret=" + task.getException().getMessage(), task.getException());
        }
    }
}
