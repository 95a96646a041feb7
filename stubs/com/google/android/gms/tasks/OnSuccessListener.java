// Stand-in for Google Play services' task listener (an outside library, not rebuilt here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
