package com.velnenor.movablepanes.graphics.mesh;

import java.util.List;

/** Interface that objects that can be moved using forces have to implement.
 */
public interface VertexObject {

    /**
     * Gets the list of Vertex instances that determines the current
     * form of this object.
     *
     * @return The list of Vertex instances that represents the object.
     */
    List<Vertex> getVertexList();
}
