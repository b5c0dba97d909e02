package app.screens;

import app.screens2.BaseScreen;

public class DetailScreen extends BaseScreen {
}
