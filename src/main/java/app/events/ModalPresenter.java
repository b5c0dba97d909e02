package app.events;

import java.util.HashMap;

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
