package com.velnenor.styleportrait.engine.colorfilter;

/**
 * A 4x4 colour matrix, row-major, acting on (r, g, b, 1). Its array goes to
 * SomcFiltersEngine.setHueParameter.
 */
public class ColorSpaceMatrix {

    private final float[] mMatrix = new float[16];

    public ColorSpaceMatrix() {
        identity();
    }

    public void identity() {
        for (int i = 0; i < 16; i++) {
            mMatrix[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    /**
     * Turns the colours around the grey axis by the given degrees (-180..180), after what the
     * matrix already does.
     */
    public void setHue(float degrees) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float third = (1.0f - cos) / 3.0f;
        float root = (float) Math.sqrt(1.0 / 3.0) * sin;
        float[] rot = {
                cos + third, third - root, third + root, 0,
                third + root, cos + third, third - root, 0,
                third - root, third + root, cos + third, 0,
                0, 0, 0, 1};
        float[] result = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += rot[row * 4 + k] * mMatrix[k * 4 + col];
                }
                result[row * 4 + col] = sum;
            }
        }
        System.arraycopy(result, 0, mMatrix, 0, 16);
    }

    public float[] getMatrix() {
        return mMatrix;
    }
}
