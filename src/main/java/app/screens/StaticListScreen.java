package app.screens;

/** A list whose rows come with its definition: a stack refresh rebuilds it in place. */
public class StaticListScreen extends TableScreen {
}
