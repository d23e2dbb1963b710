// Stand-in for the licensing library's checker (the real library is not available here). It
// always refuses: every check answers "not licensed".
package com.android.vending.licensing;

import android.content.Context;

public class g {
    public g(Context context, n policy, String publicKey) {
    }

    /** Checks the licence: always refused. */
    public void a(k callback) {
        callback.a();
    }

    /** Releases the checker: it holds nothing. */
    public void a() {
    }
}
