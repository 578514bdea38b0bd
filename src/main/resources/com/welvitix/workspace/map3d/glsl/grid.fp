// Fragment shader of Map3DGridRenderer: grey grid lines where the grid texture is set, nothing
// elsewhere.
#if __VERSION__ >= 130
  #define varying in
  out vec4 mgl_FragColor;
  #define texture2D texture
#else
  #define mgl_FragColor gl_FragColor
#endif

uniform sampler2D gridTexture;

varying vec2 texCoord;

void main() {
    vec4 t = texture2D(gridTexture, texCoord);
    if (t.a < 0.5) {
        discard;
    }
    mgl_FragColor = vec4(0.6, 0.6, 0.6, 1.0);
}
