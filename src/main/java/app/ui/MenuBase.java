/*
 * Empty abstract base type: it has only a public no-argument constructor.
 */
package app.ui;

public abstract class MenuBase {
    public MenuBase() {
    }
}
