// Stand-in for Branch's event listener type (Branch is not served by the registry).
package events;

public interface BranchEvent {
}
