varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform mediump vec3 tint;
uniform mediump float contrast;
uniform mediump float saturation;
uniform mediump float brightness;
uniform mediump float fade;
uniform mediump float vignette;

void main() {
    mediump vec3 color = texture2D(inputImageTexture, textureCoordinate).rgb;
    mediump float luma = dot(color, vec3(0.299, 0.587, 0.114));
    color = mix(vec3(luma), color, saturation);
    color = (color - 0.5) * contrast + 0.5 + brightness;
    color = color * tint;
    color = fade + color * (1.0 - fade);
    highp float d = distance(textureCoordinate, vec2(0.5));
    color = color * (1.0 - vignette * smoothstep(0.3, 0.75, d));
    gl_FragColor = vec4(clamp(color, 0.0, 1.0), 1.0);
}
