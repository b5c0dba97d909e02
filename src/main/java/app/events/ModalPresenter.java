package app.events;

import java.util.HashMap;

/** The state handed to a screen when it is shown: who showed it, and the screen it came from. */
public final class ModalPresenter {
    private ModalPresenter() {
    }

    public static HashMap createParams(PresentationSource source, Object screen) {
        HashMap params = new HashMap();
        params.put("source", source);
        params.put("screen", screen);
        return params;
    }
}
