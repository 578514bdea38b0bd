// Fragment shader of Map3DPicker: red = triangle number + 1 (0 is the background), green and
// blue = plot x and y under the pixel.
#if __VERSION__ >= 130
  #define varying in
  out vec4 mgl_FragColor;
#else
  #define mgl_FragColor gl_FragColor
#endif

varying vec3 worldPosition;

void main() {
    mgl_FragColor = vec4(float(gl_PrimitiveID + 1), worldPosition.x, worldPosition.y, 1.0);
}
