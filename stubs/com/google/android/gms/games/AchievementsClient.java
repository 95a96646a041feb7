// Stand-in for Google Play Games' achievements (an outside service, not rebuilt here): the
// screen's intent is handed out at once and unlocked ids are kept.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {
    public static final List<String> UNLOCKED = new ArrayList<>();

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"), null);
    }

    public void unlock(String id) {
        UNLOCKED.add(id);
    }
}
