package app.screens;

import app.screens2.BaseScreen;

/** A data entry screen: a stack refresh shows it anew, pushed with the new definition. */
public class EntryScreen extends BaseScreen {
}
