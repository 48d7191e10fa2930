/*
 * Declares an empty class in this package, with no members.
 */
package cosmos.android;

public class FormLogin
{
}
