precision mediump float;
uniform sampler2D u_texture;
uniform sampler2D u_palette;
varying vec2 v_texCoord;
void main() {
    float v = texture2D(u_texture, v_texCoord).r;
    gl_FragColor = texture2D(u_palette, vec2(v, 0.5));
}
