/*
 * Keeps a point together with an integer id so it can be used wherever a PointF is expected, and
 * so it survives Java serialization with its coordinates.
 */
package cn.garlavik.ezfilter.extra.sticker.model;

import android.graphics.PointF;

import app.strings.CommonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A PointF with an extra id. The int constructors widen x and y to PointF's float fields.
 * PointF is not Serializable, so writeObject and readObject carry x and y.
 */
public class AnchorPoint extends PointF implements Serializable {

    /**
     * The named anchor ids are negative, from -1 to -5; the constructors accept any int id and do
     * not check it against these values.
     */
    public static final int LEFT_TOP = -1;
    public static final int RIGHT_TOP = -2;
    public static final int LEFT_BOTTOM = -3;
    public static final int RIGHT_BOTTOM = -4;
    public static final int CENTER = -5;

    public static final long SERIAL_VERSION = 1L;

    public int id;

    public AnchorPoint() {
    }

    public AnchorPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * An id of 0 is left by the other two constructors, since id is never set there.
     */
    public AnchorPoint(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    /**
     * The order written here (default fields including id, then x, then y) must match readObject
     * exactly, or the coordinates are swapped or misread.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(this.x);
        out.writeFloat(this.y);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.x = in.readFloat();
        this.y = in.readFloat();
    }

    @Override
    public String toString() {
        // The result lists id, x and y in that order inside braces.
        return CommonUtils.newBuilder("AnchorPoint{" +
                "id=").append(id).append(", " +
                "x=").append(this.x).append(", " +
                "y=").append(this.y).append('}').toString();
    }
}
