package app.screens;

import app.screens2.BaseScreen;

/** A screen that carries the flow's response on when a new flow (progress 0) starts at or after it. */
public class FlowContinuationScreen extends BaseScreen {
}
