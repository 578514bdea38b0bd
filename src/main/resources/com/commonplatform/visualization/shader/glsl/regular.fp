// Fragment shader of RegularSampleRenderer: one light over the viewer's shoulder, two-sided.
#if __VERSION__ >= 130
  #define varying in
  out vec4 mgl_FragColor;
#else
  #define mgl_FragColor gl_FragColor
#endif

uniform int lighting;
uniform float alpha;

varying vec3 fragNormal;
varying vec3 fragColor;
varying vec3 fragPosition;

void main() {
    if (lighting == 0) {
        mgl_FragColor = vec4(fragColor, alpha);
        return;
    }
    vec3 n = normalize(fragNormal);
    vec3 v = normalize(-fragPosition);
    if (dot(n, v) < 0.0) {
        n = -n;
    }
    vec3 l = normalize(vec3(0.4, 0.5, 1.0));
    float diffuse = max(dot(n, l), 0.0);
    vec3 h = normalize(l + v);
    float specular = pow(max(dot(n, h), 0.0), 40.0) * 0.4;
    vec3 c = fragColor * (0.25 + 0.75 * diffuse) + vec3(specular);
    mgl_FragColor = vec4(c, alpha);
}
