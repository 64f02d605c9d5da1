package evnelia.utils;

/**
 * Shared flag that lets the user cancel a running operation: the WaitPanel's Cancel button sets
 * it and the worker doing the operation reads it between its steps.
 */
public class CancelControl {

    /** True once the user asked to cancel the operation. */
    public volatile boolean cancelOperation = false;
}
