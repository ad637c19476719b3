/*
 * Small value types for points, vectors, rays, lines and simple shapes, plus static routines that
 * measure a point's distance to a line and intersect a line with a ray's plane. Points and shapes
 * keep final fields, and every operation returns a new instance. Vector3's fields stay assignable.
 * The distance and intersection routines at the bottom are built from subtract and from Vector3's
 * cross, dot, scale and length.
 */
package app.video.core.graphics.gl.util;

/**
 * Static helper methods for working with basic geometric objects.
 */
public class Geometry {

    public static class Point3 {
        public final float x;
        public final float y;
        public final float z;

        public Point3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Point3 translateY(float dy) {
            return new Point3(this.x, this.y + dy, this.z);
        }

        public Point3 translate(Vector3 distance) {
            return new Point3(this.x + distance.x,
                    this.y + distance.y,
                    this.z + distance.z);
        }
    }

    /**
     * Unlike Point3, the components are not final, so a Vector3 shared by several objects, such as
     * a Line's direction, can be changed in place.
     */
    public static class Vector3 {
        public float x;
        public float y;
        public float z;

        public Vector3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float length() {
            return (float) Math.sqrt(x * x + y * y + z * z);
        }

        public Vector3 scale(float f) {
            return new Vector3(this.x * f, this.y * f, this.z * f);
        }

        public float dot(Vector3 vector) {
            return this.x * vector.x + this.y * vector.y + this.z * vector.z;
        }

        /**
         * Right-handed cross product: (1,0,0) × (0,1,0) gives (0,0,1), and parallel vectors give
         * the zero vector.
         */
        public Vector3 cross(Vector3 other) {
            return new Vector3(
                    (this.y * other.z) - (this.z * other.y),
                    (this.z * other.x) - (this.x * other.z),
                    (this.x * other.y) - (this.y * other.x)
            );
        }
    }

    public static class Ray {
        public final Point3 origin;
        public final Vector3 direction;

        public Ray(Point3 origin, Vector3 direction) {
            this.origin = origin;
            this.direction = direction;
        }
    }

    public static class Capsule {
        public final Point3 origin;
        public final float radius;
        public final float height;

        public Capsule(Point3 origin, float radius, float height) {
            this.origin = origin;
            this.radius = radius;
            this.height = height;
        }
    }

    public static class Sphere {
        public final Point3 center;
        public final float radius;

        public Sphere(Point3 center, float radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public static class Line {
        public final Point3 origin;

        public final Vector3 direction;

        public Line(Point3 origin, Vector3 direction) {
            this.origin = origin;
            this.direction = direction;
        }
    }

    public static class Cone {
        public final Point3 origin;
        public final float radius;

        public Cone(Point3 origin, float radius) {
            this.origin = origin;
            this.radius = radius;
        }

        public Cone withScaledRadius(float scale) {
            return new Cone(origin, radius * scale);
        }
    }

    public static class Disc {
        public final Point3 center;
        public final float radius;

        public Disc(Point3 center, float radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public static class Ellipse {
        public final Point3 origin;
        public final float radiusX;
        public final float radiusY;

        public Ellipse(Point3 origin, float radiusX, float radiusY) {
            this.origin = origin;
            this.radiusX = radiusX;
            this.radiusY = radiusY;
        }
    }

    /**
     * Returns the vector from p0 to p1, that is p1 minus p0, so swapping the arguments negates the
     * result.
     */
    public static Vector3 subtract(Point3 p0, Point3 p1) {
        return new Vector3(p1.x - p0.x, p1.y - p0.y, p1.z - p0.z);
    }

    /**
     * The comparison is strict, so a line exactly tangent to the sphere, at a distance equal to
     * the radius, does not count as intersecting.
     */
    public static boolean intersects(Sphere sphere, Line line) {
        return distanceToLine(sphere.center, line) < sphere.radius;
    }

    public static float distanceToLine(Point3 point, Line line) {
        Vector3 alongLine = line.direction;
        // Vectors to the point from two points on the line, the origin and origin plus direction;
        // their cross product has the same length as (point - origin) × direction.
        Vector3 originToPoint = Geometry.subtract(line.origin, point);
        Vector3 originToPointFinal = Geometry.subtract(line.origin.translate(line.direction), point);
        Vector3 cross = originToPoint.cross(originToPointFinal);
        // Parallelogram area divided by base length gives the perpendicular distance: origin
        // (0,0,0), direction (2,0,0) and point (1,3,0) give vectors (1,3,0) and (-1,3,0), cross
        // (0,0,6), and 6 / 2 = 3. A zero direction makes this 0/0, which is NaN in float
        // arithmetic, so intersects then returns false.
        return cross.length() / alongLine.length();
    }

    // Point on the line that lies in the plane through the ray's origin with the ray's direction as normal
    public static Point3 lineRayIntersection(Line l, Ray r) {
        float s;
        Vector3 sub = Geometry.subtract(l.origin, r.origin);

        // Solves (l.origin + s·l.direction - r.origin)·r.direction = 0 for s. For example, a line
        // at the origin along (0,0,1) and a ray from (0,0,5) along (0,0,-1) give sub (0,0,5), s =
        // -5 / -1 = 5, and the point (0,0,5). A line direction perpendicular to the ray direction
        // makes the divisor zero.
        s = sub.dot(r.direction) / l.direction.dot(r.direction);
        Vector3 scaled = l.direction.scale(s);
        return l.origin.translate(scaled);
    }
}
