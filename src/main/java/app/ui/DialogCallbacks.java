/*
 * Two-callback contract for a dialog, one for accept, one for cancel.
 */
package app.ui;

public interface DialogCallbacks
{
  public void onAccept();

  public void onCancel();
}
