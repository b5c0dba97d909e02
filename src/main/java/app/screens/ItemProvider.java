/*
 * Declares a named, labelled source that accepts a list of items.
 */
package app.screens;

import java.util.List;

public interface ItemProvider {
    String getName();
    String getLabel();
    void setItems(List items);
}
