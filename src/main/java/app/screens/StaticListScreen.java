/*
 * A TableScreen that adds nothing of its own.
 */
package app.screens;

public class StaticListScreen extends TableScreen {
}
