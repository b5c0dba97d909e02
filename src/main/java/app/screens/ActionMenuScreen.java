package app.screens;

import android.graphics.Color;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.MenuItemView;

import app.screens2.BaseScreen;

/**
 * Handles screens with menu layout. Keeps one menu item active.
 */
public final class ActionMenuScreen extends BaseScreen {

  private TextView closeButton;

  /**
   * Activates the first MenuItemView found in the container.
   */
  private void activateFirstItem() {
    // Only the first MenuItemView in child order is activated; the rest keep whatever state they
    // already had. An empty container leaves nothing active.
    for (int i = 0; i < container.getChildCount(); i++) {
      View v = container.getChildAt(i);
      if (v instanceof MenuItemView) {
        ((MenuItemView) v).setActive(true);
        break;
      }
    }
  }

  /** Enables the close button for the TalkBack user and sets focus for the purpose of announcing it. */
  public void showMenu() {
    // Without a voice assistant the menu stays as it is and the close button stays GONE.
    if (!SdkCore.isVoiceAssistantEnabled()) {
      return;
    }
    // Enable the close button.
    if (closeButton != null) {
      closeButton.setVisibility(View.VISIBLE);
    }
    // Set focus to the first menu item.
    for (int i = 0; i < container.getChildCount(); i++) {
      View v = container.getChildAt(i);
      if (v instanceof MenuItemView) {
        // View gaining focus should announce it.
        ((MenuItemView) v).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        // Only the first menu item gets the focus event, so TalkBack announces a single item.
        return;
      }
    }
  }

  /**
   * Marks the given view as the active menu item and deactivates all other menu items.
   *
   * @param sentView - The menu item view to activate.
   */
  public void activateView(View sentView) {
    // Non-menu children such as the close button are skipped. A sentView that is not a child
    // leaves every item inactive.
    for (int i = 0; i < container.getChildCount(); i++) {
      View btemp = container.getChildAt(i);
      if (btemp instanceof MenuItemView) {
        if (btemp == sentView) {
          ((MenuItemView) btemp).setActive(true);
        } else {
          ((MenuItemView) btemp).setActive(false);
        }
      }
    }
  }

  @Override
  public void performAction(final Action action, final Field field) {
    // Menu taps are tracked under the field title and then handed to the base class through a
    // posted UI task. All other actions run synchronously.
    if (field != null && field.view != null && field.view instanceof MenuItemView) {
      // Tracking needs a non-null title, since isEmpty is called on it.
      if (SdkCore.config != null && !field.title.isEmpty()) {
        SdkCore.config.trackEvent(field.title, "Menu", "");
      }

      activity.getMainHandler().post(new MainActivity.UiTask() {
        @Override
        public void run() {
          activity.sideMenu.close();
          ActionMenuScreen.super.performAction(action, field);
        }
      });
    } else {
      super.performAction(action, field);
    }
  }

  @Override
  public void onScreenSet(Screen screen) {
    super.onScreenSet(screen);

    // This runs after super.onScreenSet, which is assumed to fill the container with items first.
    activateFirstItem();

    closeButton = new TextView(activity);
    closeButton.setText(SdkCore.config.translate("Close Menu button."));
    closeButton.setTextColor(Color.WHITE);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.getMainHandler().post(new MainActivity.UiTask() {
          @Override
          public void run() {
            activity.sideMenu.close();
          }
        });
      }
    });

    // The button is exposed to accessibility services but kept GONE until showMenu runs.
    closeButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    closeButton.setVisibility(View.GONE);

    // The button is appended after the menu items, so the loops over MenuItemView ignore it.
    container.addView(closeButton);
  }
}
