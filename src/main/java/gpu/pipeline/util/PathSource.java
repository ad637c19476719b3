/*
 * Each constant pairs a scheme prefix with matching, stripping and building. toPath and strip undo
 * each other, so ASSETS.strip(ASSETS.toPath("a.png")) is "a.png". strip expects a path that
 * matches.
 */
package gpu.pipeline.util;

/**
 * Where an image path points; toPath prefixes a value with the scheme BitmapLoader reads.
 */
public enum PathSource {
    DRAWABLE("drawable://"),
    ASSETS("file:///android_asset/"),
    FILE("file://");

    public final String prefix;

    PathSource(String prefix) {
        this.prefix = prefix;
    }

    public String toPath(String value) {
        return prefix + value;
    }

    public boolean matches(String path) {
        return path != null && path.startsWith(prefix);
    }

    public String strip(String path) {
        return path.substring(prefix.length());
    }
}
