/*
 * Frames arrive through newTextureReady, which records the texture, copies the source's size
 * unless the size is fixed, and draws at once through render. render works as a template: this
 * class owns the program, the quad and the per-frame attribute setup, and subclasses override the
 * empty hooks to read uniforms, set them, bind an offscreen output or react to a new size. The
 * shader setters and unbind clear initialized, so the next render relinks. The size setters raise
 * sizeChanged, so the next render calls onSizeSet once. The two task queues let other threads hand
 * work to the GL thread between frames.
 */
package gpu.pipeline;

import android.opengl.GLES20;
import android.util.Log;

import app.strings.CommonUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A GL node that draws its input texture through a shader program into whatever framebuffer is
 * bound (an end node). All GL calls run on the pipeline's GL thread.
 * Draw order: pre-draw tasks, link (then initLocations) once, onSizeSet on a size change,
 * glUseProgram, onUpdate, applyUniforms, onDraw, post-draw tasks.
 */
public class RenderTarget implements FilterListener {
    public static final String TAG = "RenderTarget";

    public static final String DEFAULT_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    public static final String DEFAULT_FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /** Full-frame quad as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
    public static final float[] WORLD_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /** Texture coordinates of the quad for 0, 90, 180 and 270 degrees of rotation. */
    public static final float[][] TEXTURE_COORDS = {
            {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f},
            {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f},
            {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f},
            {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f}};

    /**
     * 0 means no program. init deletes a non-zero program before relinking, while unbind drops the
     * id without deleting it.
     */
    public int program;
    /**
     * The three handles are read by init after linking. GL returns -1 for an attribute or uniform
     * name the linked shaders don't use.
     */
    public int positionHandle;
    public int texCoordHandle;
    public int inputTextureHandle;
    /** The input texture drawn on the next frame. */
    public int textureId;
    /**
     * Both sides stay 0 until the first input or setSize, and setViewport uses them as they are.
     */
    public int frameWidth;
    public int frameHeight;
    /** Set by setSize: the render size no longer follows the input's size. */
    public boolean fixedSize;
    /**
     * Starts true so the first render calls onSizeSet even when the size stays 0 x 0, which the
     * setters alone would never flag.
     */
    public boolean sizeChanged = true;
    /**
     * Cleared by the shader setters and unbind; render relinks whenever it is false.
     */
    public boolean initialized;
    /** Quarter turns applied to the input, an index into texCoordBuffers. */
    public int rotation;
    /**
     * Each instance builds its own direct buffers. applyUniforms rewinds them before every use.
     */
    public FloatBuffer vertexBuffer = newBuffer(WORLD_VERTICES);
    public FloatBuffer[] texCoordBuffers = newTexCoordBuffers();
    /**
     * Concurrent queues, so any thread may add tasks; render drains them on the GL thread.
     */
    public final Queue<Runnable> preDrawTasks = new ConcurrentLinkedQueue<>();
    public final Queue<Runnable> postDrawTasks = new ConcurrentLinkedQueue<>();

    private String vertexShader = DEFAULT_VERTEX_SHADER;
    private String fragmentShader = DEFAULT_FRAGMENT_SHADER;

    /**
     * Allocates 4 bytes per float (8 floats give 32 bytes), fills the buffer and rewinds it to 0
     * so GL reads from the first value. The position call goes through Buffer, the type that
     * declares it on every Java version.
     */
    public static FloatBuffer newBuffer(float[] values) {
        FloatBuffer buffer = CommonUtils.asNativeFloatBuffer(ByteBuffer.allocateDirect(values.length * 4));
        ((Buffer) buffer.put(values)).position(0);
        return buffer;
    }

    /**
     * One buffer per row of TEXTURE_COORDS, so the rotation value indexes the array directly.
     */
    public static FloatBuffer[] newTexCoordBuffers() {
        FloatBuffer[] buffers = new FloatBuffer[4];
        for (int i = 0; i < 4; i++) {
            buffers[i] = newBuffer(TEXTURE_COORDS[i]);
        }
        return buffers;
    }

    public void setFragmentShader(String fragmentShader) {
        // The new source takes effect on the next render, which deletes the old program and links
        // again.
        this.fragmentShader = fragmentShader;
        this.initialized = false;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public void setVertexShader(String vertexShader) {
        this.vertexShader = vertexShader;
        this.initialized = false;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public void setWidth(int width) {
        // Only a real change raises sizeChanged, so feeding the same size every frame never calls
        // onSizeSet again.
        if (width != frameWidth) {
            frameWidth = width;
            sizeChanged = true;
        }
    }

    public void setHeight(int height) {
        if (height != frameHeight) {
            frameHeight = height;
            sizeChanged = true;
        }
    }

    /** Fixes the render size; later inputs of another size are scaled to it. */
    public void setSize(int width, int height) {
        fixedSize = true;
        onSizeChanged(width, height);
    }

    public void onSizeChanged(int width, int height) {
        // Unlike setSize, this leaves fixedSize as it is, so a later input may still override the
        // size.
        setWidth(width);
        setHeight(height);
    }

    public void setTexCoordBuffers(FloatBuffer[] buffers) {
        this.texCoordBuffers = buffers;
    }

    public void setVertexBuffer(FloatBuffer buffer) {
        this.vertexBuffer = buffer;
    }

    public void setRotation(int quarterTurns) {
        // Java's % keeps the sign, so adding 4 and taking % again maps any int into 0..3. For
        // example, -1 gives (-1 + 4) % 4 = 3, and 5 gives 1.
        this.rotation = ((quarterTurns % 4) + 4) % 4;
    }

    public void runTasks(Queue<Runnable> tasks) {
        Runnable task;
        // Polls until the queue is empty, so a task queued by a running task also runs in this
        // same pass.
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    @Override
    public void newTextureReady(int texture, RenderTarget source) {
        // The size is copied before render, so the viewport and onSizeSet see the source's new
        // size in the same frame.
        this.textureId = texture;
        if (!fixedSize) {
            setWidth(source.getWidth());
            setHeight(source.getHeight());
        }
        render();
    }

    /** Draws one frame now from textureId at the current size. */
    public void render() {
        // Pre-draw tasks run first, so changes they make, such as new shaders or sizes, apply to
        // this frame.
        runTasks(preDrawTasks);
        if (!initialized) {
            init();
        }
        if (sizeChanged) {
            // The flag is cleared before the hook, so a hook that changes the size again leaves it
            // raised for the next frame.
            sizeChanged = false;
            onSizeSet();
        }
        bindOutput();
        setViewport();
        // Clears to opaque black so any area a changed vertex buffer leaves uncovered doesn't keep
        // old pixels.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // onUpdate and applyUniforms run after glUseProgram because glUniform calls write to the
        // program in use.
        GLES20.glUseProgram(program);
        onUpdate();
        applyUniforms();
        onDraw();
        // Disables the arrays that applyUniforms enabled, so they don't stay on for the next
        // program drawn.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        runTasks(postDrawTasks);
        onFrameDrawn();
    }

    /** Links the program from the vertex shader and getFragmentShader(), then reads the handles. */
    public void init() {
        // On a relink the old program is replaced. On the first init the id is 0 and nothing is
        // deleted.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
        program = linkProgram(getVertexShader(), getFragmentShader());
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
        // initLocations runs once the program and the base handles exist, so a subclass can query
        // its own uniforms there.
        initialized = true;
        initLocations();
    }

    /** Runs once after the program links: read the filter's uniform locations here. */
    public void initLocations() {
    }

    /** Runs on each frame before the uniforms are set. */
    public void onUpdate() {
    }

    /** Runs with the program in use, before the draw: binds the quad and input texture. */
    public void applyUniforms() {
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // rotation picks the coordinate set, and setRotation keeps it within 0..3.
        FloatBuffer coords = texCoordBuffers[rotation];
        ((Buffer) coords).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // getTextureTarget is an overridable hook, so a subclass can bind a texture target other
        // than 2D.
        GLES20.glBindTexture(getTextureTarget(), textureId);
        // Sets the sampler to unit 0, the unit activated just above.
        GLES20.glUniform1i(inputTextureHandle, 0);
    }

    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public void onDraw() {
        // Four vertices of the strip make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Runs after the render size changed, before the draw. */
    public void onSizeSet() {
    }

    /** Binds where this node draws; an end node draws into the bound surface. */
    public void bindOutput() {
    }

    public void setViewport() {
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
    }

    /** Runs after each drawn frame. */
    public void onFrameDrawn() {
    }

    /** Forgets the GL objects (e.g. after the context was lost) so the next frame recreates them. */
    public void unbind() {
        // Issues no GL call, so it suits a context whose objects are already gone; destroy deletes
        // the program first.
        program = 0;
        initialized = false;
        sizeChanged = true;
    }

    /** Releases the GL objects; must run on the GL thread. */
    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
        unbind();
    }

    public static int loadShader(int type, String source) {
        // On a compile failure, logs the info log, deletes the shader and returns 0.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int linkProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        // Shaders attached to a program are only flagged for deletion and live until the program
        // is deleted, so deleting them right after linking frees them together with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }
}
