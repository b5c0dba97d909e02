/*
 * A BaseScreen with no behaviour of its own, only a distinct type.
 */
package app.screens;

import app.screens2.BaseScreen;

public class EntryScreen extends BaseScreen {
}
