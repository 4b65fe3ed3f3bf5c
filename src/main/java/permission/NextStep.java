/*
 * One step callback, which PermissionRequester both queues and calls once all steps are done.
 */
package permission;

public interface NextStep {
    void next();
}
