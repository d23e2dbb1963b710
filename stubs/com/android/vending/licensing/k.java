// Stand-in for the licensing library's callback interface (the real library is not available
// here). Only the members the app calls are declared; the stand-in checker always refuses.
package com.android.vending.licensing;

public interface k {
    /** Not licensed. */
    void a();

    /** The check failed with an error code. */
    void a(int code);
}
