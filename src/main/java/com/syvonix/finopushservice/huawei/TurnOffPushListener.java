/*
 * Single shared, stateless listener for a turnOffPush task. It logs success at info level, or
 * failure with the task exception's message and stack trace, under the HuaweiPushStrategy tag.
 */
package com.syvonix.finopushservice.huawei;

import com.syvonix.finochat.utils.Log;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

final class TurnOffPushListener implements OnCompleteListener<Void> {
    public static final TurnOffPushListener INSTANCE = new TurnOffPushListener();

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            Log.i("HuaweiPushStrategy", "turnOffPush Complete");
        } else {
            Log.e("HuaweiPushStrategy", "turnOffPush failed: ret=" + task.getException().getMessage(), task.getException());
        }
    }
}
