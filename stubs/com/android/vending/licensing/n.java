// Stand-in for the licensing library's policy (the real library is not available here). It keeps
// nothing: the stand-in checker always refuses.
package com.android.vending.licensing;

import android.content.Context;

public class n {
    public n(Context context, Object obfuscator) {
    }
}
