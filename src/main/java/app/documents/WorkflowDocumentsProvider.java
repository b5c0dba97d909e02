/*
 * Dagger factory for WorkflowSupportedDocumentsRepository. The factory itself is one shared
 * instance held by a lazily loaded holder class, while get and createRepository build a new
 * repository on every call.
 */
package app.documents;

import com.ixsafen.android.sdk.workflow.internal.workflow.tasks.documentupload.WorkflowSupportedDocumentsRepository;

import dagger.internal.Factory;

public final class WorkflowDocumentsProvider implements Factory<WorkflowSupportedDocumentsRepository> {
    public static WorkflowDocumentsProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static WorkflowSupportedDocumentsRepository createRepository() {
        return new WorkflowSupportedDocumentsRepository();
    }

    /**
     * Delegates to createRepository, so each injection receives its own repository and none is
     * shared.
     */
    @Override
    public WorkflowSupportedDocumentsRepository get() {
        return createRepository();
    }

    // Holds the shared instance, created on first access
    private static abstract class InstanceHolder {
        private static final WorkflowDocumentsProvider instance = new WorkflowDocumentsProvider();
    }
}
