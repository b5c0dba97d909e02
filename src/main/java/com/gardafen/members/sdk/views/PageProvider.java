/*
 * Supplies the page views, in order, that the carousel measures and shows.
 */
package com.gardafen.members.sdk.views;

import java.util.ArrayList;

public interface PageProvider {
    /**
     * Called again whenever the carousel's width changes or it is reset.
     */
    ArrayList getPages();
}
