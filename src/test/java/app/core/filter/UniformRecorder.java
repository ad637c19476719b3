/*
 * Robolectric shadow of GLES20 that handles uniform calls for the filter tests.
 * glGetUniformLocation gives each distinct name one location, shared across all programs.
 * glUniform1f, 1i and 2f store the value under that name in values, which the tests read after
 * each frame. names is never cleared, so a name keeps its location for the whole run, while values
 * is cleared for each frame.
 */
package app.core.filter;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test shadow: gives each uniform name its own location and records the last value set there. */
@Implements(GLES20.class)
public class UniformRecorder extends ShadowGLES20 {
    static final List<String> names = new ArrayList<>();
    static final Map<String, Object> values = new HashMap<>();

    static void clear() {
        values.clear();
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        if (!names.contains(name)) {
            names.add(name);
        }
        // Locations start at 1: the first new name gets 1, the second gets 2, and so on. A real
        // location is therefore never 0 or -1, which record ignores.
        return names.indexOf(name) + 1;
    }

    private static void record(int location, Object value) {
        // Location -1, which GL uses for a uniform that does not exist, and 0 are dropped instead
        // of indexing names.
        if (location > 0) {
            values.put(names.get(location - 1), value);
        }
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        record(location, x);
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        record(location, x);
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        // Two-float uniforms are stored as a new float[] of length 2.
        record(location, new float[]{x, y});
    }
}
