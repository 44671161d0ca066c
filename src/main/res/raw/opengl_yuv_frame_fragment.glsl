precision mediump float;
uniform sampler2D uTexY;
uniform sampler2D uTexVu;
varying vec2 vTexCoord;
void main() {
    float y = texture2D(uTexY, vTexCoord).r;
    vec4 vu = texture2D(uTexVu, vTexCoord);
    float v = vu.r - 0.5;
    float u = vu.a - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
}
