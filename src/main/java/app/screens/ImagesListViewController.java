/*
 * A TableScreen with no behaviour of its own, only a distinct type.
 */
package app.screens;

public class ImagesListViewController extends TableScreen {
}
