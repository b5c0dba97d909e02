/*
 * Unit tests for OperationQueue and BatchOperation with scripted operations whose only work is to
 * log their name in ran and return a fixed status. One test shows that priority orders only the
 * ready operations and that a dependency holds back even the highest one; the other shows a batch
 * runs all its parts and ends FAILED when one of them fails.
 */
package operations;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The operations queue the start-up download runs on: priority order, dependencies and the batch's outcome. */
public class OperationQueueTest {
    private final List<String> ran = new ArrayList<>();

    /**
     * Each call gives a new anonymous operation; ran is per test since JUnit builds a new instance
     * for each.
     */
    private Operation op(String name, Operation.Priority priority, OperationStatus outcome) {
        return new Operation() {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            protected OperationStatus resolveStatus() {
                ran.add(name);
                return outcome;
            }
        };
    }

    @Test
    public void readyOperationsRunHighestFirstAndADependentWaitsForItsDependency() {
        OperationQueue queue = new OperationQueue(false, null, kotlinx.coroutines.Dispatchers.getDefault());
        Operation low = op("low", Operation.Priority.LOW, OperationStatus.SUCCESS);
        Operation high = op("high", Operation.Priority.HIGH, OperationStatus.SUCCESS);
        Operation after = op("after", Operation.Priority.HIGHEST, OperationStatus.SUCCESS);
        // after outranks the others but needs low to succeed, so it is NOT_READY before drain and
        // runs last: high, low, after.
        after.addDependency(low, OperationStatus.SUCCESS);
        queue.add(after);
        queue.add(low);
        queue.add(high);
        assertEquals(OperationStatus.NOT_READY, after.getStatus());
        queue.drain();
        assertEquals(List.of("high", "low", "after"), ran);
        assertEquals(OperationStatus.SUCCESS, after.getStatus());
    }

    @Test
    public void aBatchFailsWhenOneOfItsOperationsFails() {
        List<Operation> parts = List.of(op("a", Operation.Priority.NORMAL, OperationStatus.SUCCESS), op("b", Operation.Priority.NORMAL, OperationStatus.FAILED));
        BatchOperation batch = new BatchOperation() {
            @Override
            protected kotlinx.coroutines.CoroutineDispatcher createDispatcher() {
                return kotlinx.coroutines.Dispatchers.getDefault();
            }

            @Override
            protected List<Operation> createOperations() {
                return parts;
            }
        };
        List<OperationStatus> seen = new ArrayList<>();
        batch.addListener(seen::add);
        batch.execute();
        assertEquals(2, ran.size());
        // The listener sees EXECUTING then FAILED, and both parts ran despite b failing.
        assertEquals(List.of(OperationStatus.EXECUTING, OperationStatus.FAILED), seen);
    }
}
