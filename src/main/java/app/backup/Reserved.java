/*
 * Declares an empty public class with no members or behaviour.
 */
package app.backup;

public class Reserved {}
