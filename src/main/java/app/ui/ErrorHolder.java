/*
 * Holds a boolean error flag; the error message goes to ErrorDisplay's default implementation.
 */
package app.ui;

public class ErrorHolder implements ErrorDisplay
{
  private boolean errorStatus;

  @Override
  public boolean isValid()
  {
    // Returns the flag as last set by setErrorStatus, false before any call.
    return errorStatus;
  }

  @Override
  public void setErrorMessage(String errorMessage)
  {
    ErrorDisplay.DefaultImpls.setErrorMessage(this, errorMessage);
  }

  @Override
  public void setErrorStatus(boolean errorStatus)
  {
    this.errorStatus = errorStatus;
  }
}
