/*
 * Loads an image as an OpenGL texture split into a grid of equal cells and draws one cell at a
 * time as a textured, tinted quad. init must run once, with a GL context current, to build the
 * shader program and cache its uniform locations that every Sprite shares. load or
 * loadWithoutTexture then creates the texture, vertex array, vertex buffer and index buffer that
 * one sprite owns. Each draw rewrites static matrix and vector buffers, uploads them as uniforms
 * to the current program and issues one six-index draw. destroy releases that sprite's GL objects.
 */
package torrotia.darkmagic.desktop.graphics;

import torrotia.darkmagic.core.util.DebugLog;
import torrotia.darkmagic.desktop.graphics.shaders.Shader;
import torrotia.darkmagic.desktop.graphics.shaders.ShaderProgram;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.stb.STBImage;

public class Sprite {
    
    /**
     * Set by init and the same for every Sprite; until init runs they hold 0.
     */
    static int shaderProgramPointer;
    static int positionTansformMatrixPointer;
    static int textureTransformVecPointer;
    static int colorTransformMatrixPointer;
    
    /**
     * Uniforms belong to a program, so the program is made current before the sampler is pointed
     * at texture unit 0. The locations looked up here are used by every later draw.
     */
    public static void init(String vertextShaderSource, String fragmentShaderSource) {
        
        shaderProgramPointer = ShaderProgram
            .builder()
            .withVertexShader(Shader.vertex().withSource(vertextShaderSource))
            .withFragmentShader(Shader.fragment().withSource(fragmentShaderSource))
            .get()
            .id;
        GL20.glUseProgram(shaderProgramPointer);
        GL20.glUniform1i(GL20.glGetUniformLocation(shaderProgramPointer, "f_texture"), 0);
        positionTansformMatrixPointer = GL20.glGetUniformLocation(shaderProgramPointer, "position_transform");
        textureTransformVecPointer = GL20.glGetUniformLocation(shaderProgramPointer, "texture_transform");
        colorTransformMatrixPointer = GL20.glGetUniformLocation(shaderProgramPointer, "color_transform");
    }
    
    /**
     * draw sends its uniforms to whatever program is current, so this must run before a batch of
     * draws if another program was used in between.
     */
    public static void prepareDraw() {
        GL20.glUseProgram(shaderProgramPointer);
    }
    
    /**
     * Builds a fresh identity 4x4 in a direct buffer and rewinds it to position 0 so
     * glUniformMatrix4fv reads all 16 floats.
     */
    private static FloatBuffer setupMatrix4() {
        float[] MATRIX4_BOX = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
        };
        FloatBuffer matrixBuffer = BufferUtils.createFloatBuffer(16);
        matrixBuffer.put(MATRIX4_BOX);
        matrixBuffer.position(0);
        return matrixBuffer;
    }
    
    /**
     * Shared by every Sprite and rewritten in draw with absolute puts, which leave the position at
     * 0; entries draw never writes keep their identity values.
     */
    private static final FloatBuffer positionTransformMatrixBuffer = setupMatrix4();
    private static final FloatBuffer colorTransformMatrixBuffer = setupMatrix4();
    private static final FloatBuffer textureTransformVecBuffer = BufferUtils.createFloatBuffer(2);
    private static final DebugLog log = DebugLog.create(Sprite.class);
    
    public final int textureId;
    public final int vaoId;
    public final int vboId;
    public final int eboId;
    public final int columns;
    public final int rows;
    public int width;
    public int height;
    
    /**
     * The image is recoloured with the profile and premultiplied before upload. genVao runs before
     * genVbo so the attribute layout is recorded in that vertex array. columns and rows give the
     * cell grid; width and height are the whole image in pixels.
     */
    public static Sprite load(String path, int columns, int rows, Map<Integer, Integer> colorProfile) {
        log.debug("loading image '%s'", path);
        ImageStbi image = ImageStbi.loadImage(path);
        
        image.applyColorProfile(colorProfile);
        image.preMultiplyAlpha();
        
        int width = image.width;
        int height = image.height;
        
        int texture = loadTexture(image);
        int VAO = genVao();
        int VBO = genVbo(columns, rows);
        int EBO = genEbo();
        
        // Unbind buffers
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);
        
        return new Sprite(texture, VAO, VBO, EBO, columns, rows, width, height);
    }
    
    /**
     * Uploads the RGBA bytes as a 2D texture with nearest-neighbour sampling and edge clamping,
     * then unbinds it.
     */
    private static int loadTexture(ImageStbi image) {
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, image.width, image.height, 0,
            GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, image.data);
        
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
        
        // GL already holds its own copy of the pixels, so the image memory is released here and
        // image.data must not be read after this call.
        STBImage.stbi_image_free(image.data);
        
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return texture;
    }
    
    /**
     * Builds a quad with texture id 0 and a 1x1 grid of size 1x1, so in draw the cell size is 1
     * and pixelWidth and pixelHeight become the quad's half-extents directly.
     */
    public static Sprite loadWithoutTexture() {
        int VAO = genVao();
        int VBO = genVbo(1, 1);
        int EBO = genEbo();
        
        // Unbind buffers
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);
        
        return new Sprite(0, VAO, VBO, EBO, 1, 1, 1, 1);
    }
    
    private static int genVao() {
        int VAO = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(VAO);
        return VAO;
    }
    
    /**
     * The two triangles share the diagonal from vertex 1 to vertex 3 and together cover the quad
     * built in genVbo.
     */
    private static int genEbo() {
        int[] indices = new int[]{
            0, 1, 3, // top-right / bottom-right / top-left
            1, 2, 3, // bottom-right / bottom-left / top-left
        };
        
        IntBuffer indicesBuffer = BufferUtils.createIntBuffer(indices.length);
        indicesBuffer.put(indices);
        indicesBuffer.position(0);
        
        int EBO = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, EBO);
        GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indicesBuffer, GL15.GL_STATIC_DRAW);
        return EBO;
    }
    
    /**
     * Builds a quad from -1 to +1 with white vertex colour, whose texture coordinates span one
     * cell. With columns 4 and rows 2, U runs from 0 to 0.25 and V from 0.5 to 1. A vertex array
     * must already be bound so the attribute setup lands in it.
     */
    private static int genVbo(int columns, int rows) {
        
        float blX, blY, brX, brY, tlX, tlY, trX, trY;
        blX = 0;
        blY = 1;
        brX = 1f / columns;
        brY = 1;
        tlX = 0;
        tlY = 1f - (1f / rows);
        trX = 1f / columns;
        trY = 1f - (1f / rows);
        
        float[] vertices = new float[]{
            
            //  vertex position
            //       XYZ    RGB      U   V
            +1, +1, 0, 1, 1, 1, trX, trY, // 0 top right
            +1, -1, 0, 1, 1, 1, brX, brY, // 1 bottom right
            -1, -1, 0, 1, 1, 1, blX, blY, // 2 bottom left
            -1, +1, 0, 1, 1, 1, tlX, tlY, // 3 top left
        };
        
        FloatBuffer verticesBuffer = BufferUtils.createFloatBuffer(vertices.length);
        verticesBuffer.put(vertices);
        verticesBuffer.position(0);
        
        int VBO = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, VBO);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, verticesBuffer, GL15.GL_STATIC_DRAW);
        
        // Each vertex is 8 floats (32 bytes): position at byte 0, colour at byte 12 and UV at byte
        // 24, fed to attribute locations 0, 1 and 2.
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, Float.BYTES * 8, 0L);
        GL20.glEnableVertexAttribArray(0);
        
        GL20.glVertexAttribPointer(1, 3, GL11.GL_FLOAT, false, Float.BYTES * 8, Float.BYTES * 3);
        GL20.glEnableVertexAttribArray(1);
        
        GL20.glVertexAttribPointer(2, 2, GL11.GL_FLOAT, false, Float.BYTES * 8, Float.BYTES * 6);
        GL20.glEnableVertexAttribArray(2);
        
        return VBO;
    }
    
    public Sprite(int textureId, int vaoId, int vboId, int eboId, int columns, int rows, int width, int height) {
        this.textureId = textureId;
        this.vaoId = vaoId;
        this.vboId = vboId;
        this.eboId = eboId;
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }
    
    public void draw(
        float x,
        float y,
        float pixelWidth,
        float pixelHeight,
        int spriteColumn,
        int spriteRow,
        float red,
        float green,
        float blue,
        float alpha,
        float bright
    ) {
        // Pixel size of one cell: a 64x32 image with 4 columns and 2 rows gives 16x16.
        float spriteWidth = (float) width / (float) columns;
        float spriteHeight = (float) height / (float) rows;
        
        // The quad spans 2 units, so it ends up 2*sizeX wide: pixelWidth 0.01 with a 16-pixel cell
        // gives sizeX 0.16 and a quad 0.32 wide.
        float sizeX = pixelWidth * spriteWidth;
        float sizeY = pixelHeight * spriteHeight;
        
        // Moving the centre by one half-extent puts the left edge at x and the top edge at y: with
        // sizeX 0.16 the quad spans x to x+0.32.
        float moveX = x + sizeX;
        float moveY = y - sizeY;
        
        // Cell offset in texture space: column 2 of 4 gives 0.5.
        float oneCol = (1f / columns);
        float textureX = oneCol * spriteColumn;
        
        float oneRow = (1f / rows);
        // Computes -1 + (spriteRow+1)/rows: with rows 4, row 0 gives -0.75 and row 3 gives 0.
        float textureY = -1f + (oneRow * (spriteRow + 1));
        
        // The VBO and EBO are bound again with the VAO on each call, so the draw does not depend
        // on which buffer bindings the VAO kept.
        GL30.glBindVertexArray(vaoId);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboId);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, eboId);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
        
        // Put data into transform buffers
        positionTransformMatrixBuffer.put(0, sizeX); //position
        positionTransformMatrixBuffer.put(5, sizeY); //position
        positionTransformMatrixBuffer.put(12, moveX); //position
        positionTransformMatrixBuffer.put(13, moveY); //position
        // Transpose is false, so GL reads the buffer column-major: indices 0 and 5 are the X and Y
        // scale, and 12 and 13 are the translation column.
        GL20.glUniformMatrix4fv(positionTansformMatrixPointer, false, positionTransformMatrixBuffer);
        
        textureTransformVecBuffer.put(0, textureX);
        textureTransformVecBuffer.put(1, textureY);
        GL20.glUniform2fv(textureTransformVecPointer, textureTransformVecBuffer);
        
        // In the same column-major layout, 0, 5, 10 and 15 are the diagonal, 3, 7 and 11 are the
        // bottom row of the first three columns, and 12 to 14 are the top of the last column.
        colorTransformMatrixBuffer.put(0, red); //color
        colorTransformMatrixBuffer.put(5, green); //color
        colorTransformMatrixBuffer.put(10, blue); //color
        colorTransformMatrixBuffer.put(15, alpha); //alpha
        colorTransformMatrixBuffer.put(3, 0f); //alpha row: no brightness
        colorTransformMatrixBuffer.put(7, 0f); //alpha row: no brightness
        colorTransformMatrixBuffer.put(11, 0f); //alpha row: no brightness
        colorTransformMatrixBuffer.put(12, bright); //brightness offset
        colorTransformMatrixBuffer.put(13, bright); //brightness offset
        colorTransformMatrixBuffer.put(14, bright); //brightness offset
        GL20.glUniformMatrix4fv(colorTransformMatrixPointer, false, colorTransformMatrixBuffer);
        
        // Draws six indices from offset 0 of the bound index buffer, which make the two triangles.
        // The uniforms above went to the current program, so init or prepareDraw must have made
        // this program current.
        GL11.glDrawElements(GL11.GL_TRIANGLES, 6, GL11.GL_UNSIGNED_INT, 0L);
    }
    
    /**
     * Frees this sprite's GL objects; the Sprite must not be drawn afterwards. Sprites from
     * loadWithoutTexture have textureId 0, which glDeleteTextures ignores.
     */
    public void destroy() {
        GL11.glDeleteTextures(textureId);
        GL30.glDeleteVertexArrays(vaoId);
        GL15.glDeleteBuffers(vboId);
        GL15.glDeleteBuffers(eboId);
    }
    
}
