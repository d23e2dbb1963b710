/*
 * Holds one shared Registry and a reusable zero-length Handler array.
 */
package app.defaults;

final class Defaults
{
    static final Registry sharedInstance = new Registry();

    static final Handler[] emptyArray = new Handler[0];
}
