// Stand-in for the Bukkit API.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector subtract(Vector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public Vector normalize() {
        double length = Math.sqrt(dot(this));
        x /= length;
        y /= length;
        z /= length;
        return this;
    }

    public double dot(Vector v) { return x * v.x + y * v.y + z * v.z; }
}
