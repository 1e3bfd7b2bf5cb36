#version 330 core

in vec2 texture_coordinate;

uniform sampler2D f_texture;
uniform mat4 color_transform;

out vec4 fragment_color;

void main() {
    fragment_color = color_transform * texture(f_texture, texture_coordinate);
}
