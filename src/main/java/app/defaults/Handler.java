/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.defaults;

final class Handler
{
}
