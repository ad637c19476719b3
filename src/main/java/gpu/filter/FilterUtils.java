/*
 * Gives a progress of zero for any target, never reading it.
 */
package gpu.filter;

public final class FilterUtils {
    public static float progressOf(ProgressTarget progressTarget) {
        return 0.0f;
    }
}
