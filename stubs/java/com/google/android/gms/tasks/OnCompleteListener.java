/* Stand-in for Play services tasks, which the host lacks: only the members the app calls. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
