/*
 * PharmacySearchViewController under another class name, with nothing added or changed.
 */
package app.screens;

public class PharmacySearchV2ViewController extends PharmacySearchViewController {
}
