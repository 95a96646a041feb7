// Stand-in for Google Play services' sign-in (a sign-in service, not rebuilt here): no account is
// signed in unless a test's own call signs one in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    private static GoogleSignInAccount sAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    /**
     * For a test's own call only; null signs out.
     */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        sAccount = account;
    }
}
