/*
 * A MessageCenterFragment with no added behaviour, only a distinct type.
 */
package app.screens;

public class LegacyMessageCenterFragment extends MessageCenterFragment {
}
