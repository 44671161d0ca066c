package com.velnenor.movablepanes.graphics.mesh;

import java.util.List;

/** A PhysicsBox is a collection of {@link Vertex} instances that interact with each other
 * through a set of {@link Constraint} instances. A PhysicsBox can be evaluated at different
 * timesteps: the damping (defined by {@link PhysicsBox#setDamping(float)})
 * gradually reduces the velocities of the vertices, while the constraints apply the
 * forces between them.
 *
 * The PhysicsBox can be updated using different time steps: a time step larger than the
 * maximum is clamped, and the simulation is calculated using several smaller steps.
 * The Verlet algorithm, used for updating the physics, is not guaranteed to be stable for
 * large time steps.
 */
public class PhysicsBox {

    // Maximum value for a time step. Larger time steps are clamped to this value.
    private static final float MAX_DT = 0.1f;
    // Size of a single simulation step.
    private static final float TIME_STEP = 0.02f;

    private final List<Vertex> mVertexList;
    private final List<Constraint> mConstraintList;
    private float mDamping;

    /**
     * Constructs a PhysicsBox instance.
     *
     * @param vertexList A list of Vertex instances.
     * @param constraintList A list of Constraint instances.
     * @param damping The inverse viscosity attenuation damping coefficient.
     */
    public PhysicsBox(List<Vertex> vertexList, List<Constraint> constraintList,
            float damping) {
        mVertexList = vertexList;
        mConstraintList = constraintList;
        mDamping = damping;
    }

    /**
     * Sets the inverse viscosity attenuation damping coefficient. When larger than zero,
     * velocities are being attenuated in the simulation.
     *
     * @param damping The inverse viscosity attenuation damping coefficient.
     */
    public void setDamping(float damping) {
        mDamping = damping;
    }

    /**
     * Returns the current inverse viscosity attenuation damping coefficient.
     *
     * @return The current inverse viscosity attenuation damping coefficient.
     */
    public float getDamping() {
        return mDamping;
    }

    /**
     * Updates all the Vertex instances contained in this PhysicsBox. This is done
     * by interpreting the acceleration, velocity and any constraint field values that exist.
     * The given time step is clamped to a maximum and split into smaller steps.
     *
     * @param dt Time step.
     * @return True if there is still movement going on, false if object is static.
     */
    public boolean update(float dt) {
        // A long frame gap advances the simulation by at most MAX_DT, which is at most five
        // TIME_STEP sub-steps. Example: dt 0.05 runs steps of 0.02, 0.02 and 0.01.
        if (dt > MAX_DT) {
            dt = MAX_DT;
        }

        // Larger time steps do not guarantee numerical stability of the
        // Verlet computation, so the motion is broken into smaller steps
        while (true) {
            // Find out how large time step we are going to compute.
            float d_dt = Math.min(dt, TIME_STEP);
            dt -= d_dt;

            /* Calculate position, velocity and acceleration at t+dt
            x(t+dt) = x(t) + v(t)*dt + a(t)*dt^2/2
            v(t+dt) = v(t) + a(t)*dt/2 + a(t+dt)*dt/2
            a(t+dt) = F(t+dt) / m */
            updateAcceleration();
            // Positions use the acceleration from the state at the start of the step. The velocity
            // then gets only half its update before acceleration is recomputed.
            updatePositions(d_dt);
            updateVelocities(d_dt * 0.5f);
            // Recomputed at the new positions. The damping term sees the half-updated velocity,
            // and the second half-step uses this new acceleration.
            updateAcceleration();
            updateVelocities(d_dt * 0.5f);

            // The test comes after the step, so one step always runs, even for zero or negative
            // dt. It also stops when dt is NaN.
            if (!(dt > 0)) {
                break;
            }
        }

        float maxAbsAcceleration = 0;
        float maxAbsVelocity = 0;
        for (Vertex v : mVertexList) {
            if (Math.abs(v.ax) > maxAbsAcceleration) {
                maxAbsAcceleration = Math.abs(v.ax);
            }
            if (Math.abs(v.ay) > maxAbsAcceleration) {
                maxAbsAcceleration = Math.abs(v.ay);
            }
            if (Math.abs(v.vx) > maxAbsVelocity) {
                maxAbsVelocity = Math.abs(v.vx);
            }
            if (Math.abs(v.vy) > maxAbsVelocity) {
                maxAbsVelocity = Math.abs(v.vy);
            }
        }

        // Components are tested one at a time, not as vector lengths. Motion counts as ongoing
        // while any component reaches 100 in acceleration or 10 in velocity. An empty vertex list
        // returns false.
        return maxAbsAcceleration >= 100 || maxAbsVelocity >= 10;
    }

    /**
     * Sets the acceleration of each Vertex from the damping of its velocity, then
     * applies the constraints of this PhysicsBox.
     */
    private void updateAcceleration() {
        // Attenuate velocities
        int vertexListSize = mVertexList.size();
        for (int i = 0; i < vertexListSize; ++i) {
            Vertex v = mVertexList.get(i);
            // Acceleration is reset here from damping alone, before the constraints run. Doing
            // this after them would discard any acceleration they set.
            v.ax = -mDamping * v.vx;
            v.ay = -mDamping * v.vy;
        }

        //Use Constraints that were set earlier.
        int constraintListSize = mConstraintList.size();
        for (int i = 0; i < constraintListSize; ++i) {
            Constraint c = mConstraintList.get(i);
            c.applyConstraint();
        }
    }

    /**
     * Adds the acceleration over the time step to the velocity of each vertex.
     *
     * @param dt time step
     */
    private void updateVelocities(float dt) {
        int vertexListSize = mVertexList.size();
        for (int i = 0; i < vertexListSize; ++i) {
            Vertex v = mVertexList.get(i);
            v.vx += v.ax * dt;
            v.vy += v.ay * dt;
        }
    }

    /**
     * Move vertex x, y position by adding their velocity and half their acceleration.
     *
     * @param dt time step
     */
    private void updatePositions(float dt) {
        int vertexListSize = mVertexList.size();
        for (int i = 0; i < vertexListSize; ++i) {
            Vertex v = mVertexList.get(i);
            v.x += v.vx * dt + v.ax * 0.5f * dt * dt;
            v.y += v.vy * dt + v.ay * 0.5f * dt * dt;
        }
    }
}
