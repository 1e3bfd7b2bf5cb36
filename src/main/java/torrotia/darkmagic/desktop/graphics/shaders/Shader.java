/*
 * Compiles the GLSL source of one pipeline stage into a GL shader object and wraps its id in a
 * type tied to that stage. Each static factory returns a builder fixed to one stage type. The
 * builder takes the source either inline or from a file, and get compiles it, throwing with the
 * driver's log on failure. Because builders are Suppliers, ShaderProgram can hold them unevaluated
 * and compile each stage only when it links. A Shader may be deleted once; a second delete throws.
 */
package torrotia.darkmagic.desktop.graphics.shaders;

import torrotia.aviutil.Require;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL32;

public abstract class Shader {
    
    public static ShaderBuilder<GeometryShader> geometry() {
        return new ShaderBuilder<>(GeometryShader::new, GL32.GL_GEOMETRY_SHADER);
    }
    
    public static ShaderBuilder<FragmentShader> fragment() {
        return new ShaderBuilder<>(FragmentShader::new, GL20.GL_FRAGMENT_SHADER);
    }
    
    public static ShaderBuilder<VertexShader> vertex() {
        return new ShaderBuilder<>(VertexShader::new, GL20.GL_VERTEX_SHADER);
    }
    
    /**
     * Holds the GL stage type and the constructor of the matching subclass; exactly one of path
     * and source must be set before get is called.
     */
    public static class ShaderBuilder<T extends Shader> implements Supplier<T> {
        
        private final Function<Integer, T> factory;
        private final int type;
        
        private String path;
        private String source;
        
        private ShaderBuilder(Function<Integer, T> factory, int type) {
            this.factory = Require.notNull(factory);
            this.type = type;
        }
        
        public ShaderBuilder<T> withFilePath(String path) {
            this.path = path;
            return this;
        }
        
        public ShaderBuilder<T> withSource(String source) {
            this.source = source;
            return this;
        }
        
        @Override
        public T get() {
            // A file path takes the place of inline source; setting both is rejected, and so is
            // setting neither.
            String source = this.source;
            if (path == null) {
                Require.notNull(source);
            }
            else {
                Require.isTrue(source == null);
                source = getSourceFromPath(path);
            }
            
            int id = GL20.glCreateShader(type);
            GL20.glShaderSource(id, source);
            GL20.glCompileShader(id);
            // A status of 0 means compilation failed. The shader is deleted before throwing so no
            // failed object is left, and the message is the info log cut to 512 characters.
            int success = GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS);
            if (success == 0) {
                String log = GL20.glGetShaderInfoLog(id, 512);
                GL20.glDeleteShader(id);
                throw new RuntimeException(log);
            }
            
            return factory.apply(id);
        }
        
        /**
         * Reads the file as UTF-8 and rejoins its lines with \n, so all line endings become \n and
         * a trailing newline is dropped; I/O errors are rethrown unchecked.
         */
        private String getSourceFromPath(String path) {
            try (var inputStream = new FileInputStream(path)) {
                return new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))
                    .lines()
                    .collect(Collectors.joining("\n"));
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    static class VertexShader extends Shader {
        protected VertexShader(int id) {
            super(id);
        }
    }
    
    static class GeometryShader extends Shader {
        protected GeometryShader(int id) {
            super(id);
        }
    }
    
    static class FragmentShader extends Shader {
        protected FragmentShader(int id) {
            super(id);
        }
    }
    
    public final int id;
    /**
     * Lets delete refuse a second call, so the same id is never passed to glDeleteShader twice
     * through this object.
     */
    private boolean isDeleted;
    
    protected Shader(int id) {
        this.id = id;
        this.isDeleted = false;
    }
    
    public void delete() {
        if (isDeleted) {
            throw new RuntimeException("shader was already deleted");
        }
        this.isDeleted = true;
        GL20.glDeleteShader(id);
    }
}
