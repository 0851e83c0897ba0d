/*
 * Declares an empty public class that has no fields or methods.
 */
package app.ui2;

public class ReservedStub
{
}
