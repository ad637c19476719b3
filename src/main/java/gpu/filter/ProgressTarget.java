package gpu.filter;

/**
 * A progress value as a float, plus an integer step index.
 */
public interface ProgressTarget {
    float getProgress();

    void setProgress(float progress);

    void setStep(int step);
}
