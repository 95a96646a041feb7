/*
 * Opens the Google Play Games achievements screen and unlocks achievements for the account last
 * signed in with Google Sign-In. Both methods take the activity from UnityPlayer.currentActivity,
 * cast it to MainActivity, and only log when no account is signed in or no client is returned.
 * SDKManager calls them after checking that the store type is "GOOGLE".
 */
package com.sdk.common;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lormetra.bleach.lcm.MainActivity;
import com.unity3d.player.UnityPlayer;

public class GoogleAchievements {
    private static final String TAG = "Achievements";
    // The request code for the UI Activity
    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;

    /**
     * Only writes the exception, with a fixed prefix, to the debug log; nothing is reported to
     * Unity.
     */
    private static void handleException(Exception e, String details) {
        String message = "R.string.status_exception_error0" + e;
        Log.d(TAG, "mAchievementBoard show error" + message);

    }
    /**
     * Returns straight away: the achievements intent is fetched asynchronously, and the listeners
     * run later, either launching the screen from the activity or logging the failure.
     */
    public static void onShowAchievementsRequested() {
        final MainActivity activity = (MainActivity)UnityPlayer.currentActivity;
        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            Log.d(TAG, "onShowAchievementsRequested account = null");
        } else {
            AchievementsClient mAchievement = Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
            if (mAchievement == null) {
                Log.d(TAG, "onShowAchievementsRequested mAchievement= null");
            } else {
                Log.d(TAG, "mAchievement != null success");
                mAchievement.getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                Log.d(TAG, "mAchievementBoard show success");
                                activity.startActivityForResult(intent, RC_UNUSED);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, "getString(R.string.achievements_exception)");
                    }
                        });
            }
        }
    }

    /**
     * unlock is called without listeners, so the "success" log only means a client was obtained,
     * not that the unlock completed.
     */
    public static void testAcheive(String id) {
        Log.d(TAG, "testAcheiveing" + id);
        MainActivity activity =(MainActivity)UnityPlayer.currentActivity;
        if(GoogleSignIn.getLastSignedInAccount(activity)==null){
            Log.d(TAG, "testAcheiveing account = null" + id);
        } else {
            AchievementsClient mAchievement = Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
            if(mAchievement==null){
                Log.d(TAG, "testAcheiveing = null" + id);
            } else {
                Log.d(TAG, "testAcheiveing success" + id);
                mAchievement.unlock(id);
            }


        }
    }

}
