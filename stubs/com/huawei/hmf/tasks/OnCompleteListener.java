/* Stand-in for Huawei HMS push (vendor SDK no public registry serves): the members this app calls. */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
