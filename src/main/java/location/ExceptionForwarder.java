/*
 * Completion listener that copies a failed task's exception into the held TaskCompletionSource. A
 * successful task leaves that source untouched.
 */
package location;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ExceptionForwarder implements OnCompleteListener {
  public final TaskCompletionSource taskCompletionSource;

  public ExceptionForwarder(TaskCompletionSource taskCompletionSource) {
    this.taskCompletionSource = taskCompletionSource;
  }

  @Override
  public final void onComplete(Task task) {
    int clientVersion = LocationServiceClient.clientVersion;
    if (!task.isSuccessful()) {
      this.taskCompletionSource.setException(task.getException());
    }
  }
}
