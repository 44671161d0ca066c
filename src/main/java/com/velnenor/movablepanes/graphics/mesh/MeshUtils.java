package com.velnenor.movablepanes.graphics.mesh;

import java.util.ArrayList;
import java.util.List;

/** Utility functions for meshes of 2D vertices. */
public class MeshUtils {

    /**
     * Finds the vertex in the provided list of vertices that is closest to the provided position.
     * This implementation performs a simple linear search for the closest vertex.
     *
     * @param x The x coordinate of the query point.
     * @param y The y coordinate of the query point.
     * @param vertexList The list of vertices.
     * @return The vertex in the provided list of vertices that is closest to the provided position.
     */
    static Vertex findClosestVertex(float x, float y, List<Vertex> vertexList) {

        // Squared distances are compared because they order the same as real distances and need no
        // square root. An empty list returns null. On a tie the earlier vertex wins, since only a
        // strictly smaller distance replaces it. A vertex whose dist2 overflows to infinity is
        // never picked.
        float minDist2 = Float.MAX_VALUE;
        Vertex closestVertex = null;

        // Search for the closest vertex by linear search.
        for (Vertex vertex : vertexList) {
            float dx = vertex.x - x;
            float dy = vertex.y - y;
            float dist2 = dx * dx + dy * dy;
            if (dist2 < minDist2) {
                minDist2 = dist2;
                closestVertex = vertex;
            }
        }

        return closestVertex;
    }

    /**
     * Creates and returns a list of absolute constraints between horizontally and vertically
     * neighbouring vertices of the provided {@link Mesh}. The horizontal constraints come first,
     * followed by the vertical ones. The springs are identical and have a given stiffness value.
     * The created constraints are returned by this method, and are not connected to the given
     * Mesh instance.
     *
     * @param mesh The Mesh instance that contains the vertices for which constraints are created.
     * @param springStiffness The spring constant of the absolute constraint springs.
     * @return The created constraints.
     */
    static List<Constraint> createConstraintListForMesh(Mesh mesh,
            float springStiffness) {
        List<Constraint> constraintList = new ArrayList<Constraint>();

        int meshWidth = mesh.getWidth();
        int meshHeight = mesh.getHeight();
        List<Vertex> vertexList = mesh.getVertexList();

        // Vertices are stored row by row, so (i, j) is at j * meshWidth + i. There are meshHeight
        // * (meshWidth - 1) horizontal springs, then (meshHeight - 1) * meshWidth vertical ones.
        // For a 3x2 mesh that is 4 + 3 = 7 constraints.
        for (int j = 0; j < meshHeight; ++j) {
            for (int i = 0; i < meshWidth - 1; ++i) {
                AbsoluteConstraint constraint = new AbsoluteConstraint();
                constraint.mVertexA = vertexList.get(j * meshWidth + i);
                constraint.mVertexB = vertexList.get((i + 1) + j * meshWidth);
                constraint.K = springStiffness;
                constraintList.add(constraint);
            }
        }

        // Vertical springs come after all horizontal ones. setupAbsoluteConstraintsForMeshRect
        // walks the list in this same order.
        for (int j = 0; j < meshHeight - 1; ++j) {
            for (int i = 0; i < meshWidth; ++i) {
                AbsoluteConstraint constraint = new AbsoluteConstraint();
                constraint.mVertexA = vertexList.get(j * meshWidth + i);
                constraint.mVertexB = vertexList.get((j + 1) * meshWidth + i);
                constraint.K = springStiffness;
                constraintList.add(constraint);
            }
        }

        return constraintList;
    }

    /**
     * Sets up the provided Mesh as a rectangular, evenly sampled grid. The rectangle is defined
     * by the provided coordinates. The velocities of all vertices are reset to zero.
     *
     * @param mesh The Mesh to setup.
     * @param left The X coordinate of the left side of the rectangle.
     * @param top The Y coordinate of the top side of the rectangle.
     * @param right The X coordinate of the right side of the rectangle.
     * @param bottom The Y coordinate of the bottom side of the rectangle.
     */
    public static void setupMeshAsRect(Mesh mesh, float left, float top,
            float right, float bottom) {
        int meshWidth = mesh.getWidth();
        int meshHeight = mesh.getHeight();
        List<Vertex> vertexList = mesh.getVertexList();
        // Width and height must be at least 2. With 1 the divisor is zero and the coordinates
        // become infinite or NaN. Example: left 0, right 300, width 4 gives dx 100 and x values 0,
        // 100, 200, 300.
        float dx = (right - left) / (meshWidth - 1.0f);
        float dy = (bottom - top) / (meshHeight - 1.0f);

        for (int j = 0; j < meshHeight; ++j) {
            for (int i = 0; i < meshWidth; ++i) {
                Vertex vertex = vertexList.get(j * meshWidth + i);
                vertex.x = i * dx + left;
                vertex.y = j * dy + top;
                vertex.vx = 0.0f;
                vertex.vy = 0.0f;
            }
        }
    }

    /**
     * Sets up the provided list of Constraints as a rectangular mesh. The rectangle is specified
     * by the provided width and height. The constraints are expected in the order created by
     * {@link #createConstraintListForMesh(Mesh, float)}.
     *
     * @param constraints The list of Constraints to set up.
     * @param meshWidth The number of vertices in the x direction.
     * @param meshHeight The number of vertices in the y direction.
     * @param rectWidth The width of the
     *            rectangle to set up the constraints for.
     * @param rectHeight The height of the rectangle to set up the constraints for.
     */
    static void setupAbsoluteConstraintsForMeshRect(List<Constraint> constraints,
            int meshWidth, int meshHeight, float rectWidth, float rectHeight) {
        // These spacings match setupMeshAsRect, so each spring's rest offset equals the grid step.
        // The loops must match createConstraintListForMesh exactly: index maps each position to
        // its spring. Every entry must be an AbsoluteConstraint or the cast throws.
        float dx = rectWidth / (meshWidth - 1.0f);
        float dy = rectHeight / (meshHeight - 1.0f);
        int index = 0;
        for (int j = 0; j < meshHeight; ++j) {
            for (int i = 0; i < meshWidth - 1; ++i) {
                AbsoluteConstraint constraint = (AbsoluteConstraint) constraints.get(index);
                constraint.dx = dx;
                constraint.dy = 0.0f;
                ++index;
            }
        }

        for (int j = 0; j < meshHeight - 1; ++j) {
            for (int i = 0; i < meshWidth; ++i) {
                AbsoluteConstraint constraint = (AbsoluteConstraint) constraints.get(index);
                constraint.dx = 0.0f;
                constraint.dy = dy;
                ++index;
            }
        }
    }
}
