// Stand-in for com.google.android.gms.appinvite.AppInvite (Google Play services 11.x).
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public final class AppInvite {

    public static final Api<Void> API = new Api<>();
}
