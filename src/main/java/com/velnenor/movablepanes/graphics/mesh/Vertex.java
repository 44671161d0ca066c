package com.velnenor.movablepanes.graphics.mesh;

/**
 * A point of a mesh with its velocity and acceleration. A vertex that is not movable is pinned:
 * constraints leave it where it is.
 */
public class Vertex {
    public float x;
    public float y;
    public float vx;
    public float vy;
    public float ax;
    public float ay;
    public boolean movable = true;
}
