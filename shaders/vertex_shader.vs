#version 330 core

layout (location = 0) in vec3 position;
layout (location = 1) in vec3 color;
layout (location = 2) in vec2 uv;

uniform mat4 position_transform;
uniform vec2 texture_transform;

out vec2 texture_coordinate;

void main() {
    gl_Position = position_transform * vec4(position, 1.0);
    texture_coordinate = uv + texture_transform;
}
