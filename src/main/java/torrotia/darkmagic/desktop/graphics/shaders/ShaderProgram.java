/*
 * Links compiled shader stages into a GL program object and wraps its id. The builder stores
 * suppliers for a vertex stage, an optional geometry stage and a fragment stage, and invokes them
 * only inside get, in that order, so each stage compiles just before linking. After the link
 * attempt the stage shaders are deleted whether or not it succeeded; on failure the program is
 * deleted too and an exception carries the link log.
 */
package torrotia.darkmagic.desktop.graphics.shaders;

import torrotia.aviutil.Require;

import java.util.Optional;
import java.util.function.Supplier;

import org.lwjgl.opengl.GL20;

public class ShaderProgram {
    
    public static ShaderProgramBuilder builder() {
        return new ShaderProgramBuilder();
    }
    
    public static class ShaderProgramBuilder implements Supplier<ShaderProgram> {
        
        private Supplier<Shader.VertexShader> vertexShader;
        private Supplier<Shader.GeometryShader> geometryShader;
        private Supplier<Shader.FragmentShader> fragmentShader;
        
        public ShaderProgramBuilder withVertexShader(Supplier<Shader.VertexShader> vertexShader) {
            this.vertexShader = vertexShader;
            return this;
        }
        
        public ShaderProgramBuilder withGeometryShader(Supplier<Shader.GeometryShader> geometryShader) {
            this.geometryShader = geometryShader;
            return this;
        }
        
        public ShaderProgramBuilder withFragmentShader(Supplier<Shader.FragmentShader> fragmentShader) {
            this.fragmentShader = fragmentShader;
            return this;
        }
        
        @Override
        public ShaderProgram get() {
            // Vertex and fragment stages are required; a geometry stage is compiled and attached
            // only when a supplier for it was given.
            Require.notNull(vertexShader);
            Require.notNull(fragmentShader);
            
            Shader vertex = Require.notNull(vertexShader.get());
            Shader geometry = Optional.ofNullable(geometryShader)
                .map(geo -> Require.notNull(geo.get()))
                .orElse(null);
            Shader fragment = Require.notNull(fragmentShader.get());
            
            int shaderProgramId = GL20.glCreateProgram();
            GL20.glAttachShader(shaderProgramId, vertex.id);
            if (geometry != null) {
                GL20.glAttachShader(shaderProgramId, geometry.id);
            }
            GL20.glAttachShader(shaderProgramId, fragment.id);
            GL20.glLinkProgram(shaderProgramId);
            // A status of 0 means linking failed; the info log, cut to 512 characters, is read
            // before the program is deleted.
            int success = GL20.glGetProgrami(shaderProgramId, GL20.GL_LINK_STATUS);
            if (success == 0) {
                String log = GL20.glGetProgramInfoLog(shaderProgramId, 512);
                GL20.glDeleteProgram(shaderProgramId);
                vertex.delete();
                Optional.ofNullable(geometry).ifPresent(Shader::delete);
                fragment.delete();
                throw new RuntimeException(log);
            }
            
            // Deleting shaders that are still attached to a linked program only flags them in GL,
            // so the program keeps working; these Shader objects must not be deleted again.
            vertex.delete();
            if (geometry != null) {
                geometry.delete();
            }
            fragment.delete();
            return new ShaderProgram(shaderProgramId);
        }
    }
    
    /**
     * GL program name, used with glUseProgram and for uniform lookups, as Sprite.init does.
     */
    public final int id;
    
    public ShaderProgram(int id) {
        this.id = id;
    }
}
