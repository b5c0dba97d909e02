/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.screens;

public abstract class BaseTableHelper {}
