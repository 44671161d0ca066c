/*
 * Spring-like link that pushes vertex B toward offset (dx, dy) from vertex A with stiffness K,
 * adding the force to their accelerations.
 */
package com.velnenor.movablepanes.graphics.mesh;

public class AbsoluteConstraint extends Constraint {
    public Vertex mVertexA;
    public Vertex mVertexB;
    public float dx;
    public float dy;
    public float K;

    @Override
    public void applyConstraint() {
        // E.g. A.x 0, B.x 10, dx 8, K 1 gives fx -2: with both movable, B gets -1 and A gets +1.
        final float fx = -K * (mVertexB.x - mVertexA.x - dx);
        final float fy = -K * (mVertexB.y - mVertexA.y - dy);

        if (!mVertexA.movable) {
            mVertexB.ax += fx;
            mVertexB.ay += fy;
        } else if (!mVertexB.movable) {
            mVertexA.ax -= fx;
            mVertexA.ay -= fy;
        } else {
            mVertexA.ax -= fx / 2;
            mVertexA.ay -= fy / 2;
            mVertexB.ax += fx / 2;
            mVertexB.ay += fy / 2;
        }

    }
}
