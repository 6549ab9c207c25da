/*
 * Draws a flat square grid of lines on the y = 0 plane, seen through a perspective camera that is
 * steered by position, pitch and yaw. The constructor builds the grid vertices once into a direct
 * buffer. GLSurfaceView then calls onSurfaceCreated to compile and link the shaders and set fixed
 * GL state, onSurfaceChanged to set the viewport and projection matrix, and onDrawFrame each
 * frame. onDrawFrame snapshots the camera fields under CAM_LOCK, builds the view and MVP matrices
 * from that snapshot and draws the grid as GL_LINES.
 */
package com.dalnoria.social.wizzluck.ui;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WizzRenderer implements GLSurfaceView.Renderer {

    public static final String TAG = "WizzRenderer";
    /**
     * Native-order direct buffer of x,y,z floats filled in the constructor; glVertexAttribPointer
     * reads it from position 0 on every frame.
     */
    private FloatBuffer vertexBuffer;



    /**
     * Transforms each grid vertex by the single combined projection-view matrix uploaded per frame
     * in onDrawFrame.
     */
    private final String vertexShaderCode=
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "void main() {" +
            "   gl_Position = uMVPMatrix * vPosition;" +
            "}";

    /**
     * Paints every fragment with the one uniform color set in onSurfaceCreated.
     */
    private final String fragmentShaderCode =
            "precision mediump float;" +
            "uniform vec4 vColor;" +
            "void main() {" +
            "   gl_FragColor = vColor;" +
            "}";

    /**
     * Passes world position, world normal, texcoord and the view-space position on to the fog
     * fragment shader.
     */
    private final String vertexShaderFog =
            "#version 100" +
                    "layout(location = 0) in vec3 in_position;" +
                    "layout(location = 1) in vec3 in_normal;" +
                    "layout(location = 2) in vec2 in_texcoord;" +
                    "uniform mat4 model_matrix, view_matrix, projection_matrix;" +
                    "out vec3 world_pos;" +
                    "out vec3 world_normal;" +
                    "out vec2 texcoord;" +
                    "out vec4 viewSpace;" +
                    "void main()" +
                    "{" +
                    "//used for lighting models" +
                    "world_pos = (model_matrix * vec4(in_position,1)).xyz;" +
                    "world_normal = normalize(mat3(model_matrix) * in_normal);" +
                    "texcoord = in_texcoord;" +
                    "//send it to fragment shader" +
                    "viewSpace = view_matrix * model_matrix * vec4(in_position,1);" +
                    "gl_Position = projection_matrix * viewSpace;" +
                    "}";

    /**
     * Adds diffuse, rim and texture color, then mixes toward grey by a fog factor. Linear fog at
     * dist 50 gives (80-50)/(80-20) = 0.5. Exponential fog at dist 20 gives 1/exp(20*0.05) ≈ 0.37.
     */
    private final String fragmentShaderFog =
            "#version 100" +
                    "layout(location = 0) out vec4 out_color;" +
                    "uniform vec3 light_position;" +
                    "uniform vec3 eye_position;" +
                    "uniform sampler2D texture1;" +
                    "//0 linear; 1 exponential; 2 exponential square" +
                    "uniform int fogSelector;" +
                    "//0 plane based; 1 range based" +
                    "uniform int depthFog;" +
                    "//can pass them as uniforms" +
                    "const vec3 DiffuseLight = vec3(0.15, 0.05, 0.0);" +
                    "const vec3 RimColor = vec3(0.2, 0.2, 0.2);" +
                    "//from vertex shader" +
                    "in vec3 world_pos;" +
                    "in vec3 world_normal;" +
                    "in vec4 viewSpace;" +
                    "in vec2 texcoord;" +
                    "const vec3 fogColor = vec3(0.5, 0.5,0.5);" +
                    "const float FogDensity = 0.05;" +
                    "void main()" +
                    "{" +
                    "vec3 tex1 = texture(texture1, texcoord).rgb;" +
                    "//get light an view directions" +
                    "vec3 L = normalize( light_position - world_pos);" +
                    "vec3 V = normalize( eye_position - world_pos);" +
                    "//diffuse lighting" +
                    "vec3 diffuse = DiffuseLight * max(0, dot(L,world_normal));" +
                    "//rim lighting" +
                    "float rim = 1 - max(dot(V, world_normal), 0.0);" +
                    "rim = smoothstep(0.6, 1.0, rim);" +
                    "vec3 finalRim = RimColor * vec3(rim, rim, rim);" +
                    "//get all lights and texture" +
                    "vec3 lightColor = finalRim + diffuse + tex1;" +
                    "vec3 finalColor = vec3(0, 0, 0);" +
                    "//distance" +
                    "float dist = 0;" +
                    "float fogFactor = 0;" +
                    "//compute distance used in fog equations" +
                    "if(depthFog == 0)" +
                    "//select plane based vs range based" +
                    "{" +
                    "  //plane based" +
                    "  dist = abs(viewSpace.z);" +
                    "  //dist = (gl_FragCoord.z / gl_FragCoord.w);" +
                    "}" +
                    "else" +
                    "{" +
                    "   //range based" +
                    "   dist = length(viewSpace);" +
                    "}" +
                    "if(fogSelector == 0)" +
                    "//linear fog" +
                    "{" +
                    "   // 20 - fog starts; 80 - fog ends" +
                    "   fogFactor = (80 - dist)/(80 - 20);" +
                    "   fogFactor = clamp( fogFactor, 0.0, 1.0 );" +
                    "   //if you inverse color in glsl mix function you have to" +
                    "   //put 1.0 - fogFactor" +
                    "   finalColor = mix(fogColor, lightColor, fogFactor);" +
                    "}" +
                    "else if( fogSelector == 1)" +
                    "// exponential fog" +
                    "{" +
                    "    fogFactor = 1.0 /exp(dist * FogDensity);" +
                    "    fogFactor = clamp( fogFactor, 0.0, 1.0 );" +
                    "    // mix function fogColor⋅(1−fogFactor) + lightColor⋅fogFactor" +
                    "    finalColor = mix(fogColor, lightColor, fogFactor);" +
                    "}" +
                    "else if( fogSelector == 2)" +
                    "{" +
                    "   fogFactor = 1.0 /exp( (dist * FogDensity)* (dist * FogDensity));" +
                    "   fogFactor = clamp( fogFactor, 0.0, 1.0 );" +
                    "    finalColor = mix(fogColor, lightColor, fogFactor);" +
                    "}" +
                    "//show fogFactor depth(gray levels)" +
                    "//fogFactor = 1 - fogFactor;" +
                    "//out_color = vec4( fogFactor, fogFactor, fogFactor,1.0 );" +
                    "out_color = vec4(finalColor, 1);" +
                    "}";

    /**
     * Program handle created and linked in onSurfaceCreated and left current for all later uniform
     * and draw calls.
     */
    private int mProgram;
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];

    /**
     * Width over height, set in onSurfaceChanged; fovy is the vertical field of view in degrees.
     */
    float viewAspect;
    float fovy=45.0f;
    float fovx=45.0f;

    private int mMVPMatrixHandle;
    private int mPositionHandle;
    private int mColorHandle;


    //camera & focus vectors
    final Object CAM_LOCK = new Object();
    /**
     * Camera fields read under CAM_LOCK in onDrawFrame so that one frame never mixes old and new
     * values.
     */
    float cam_pos_x = 0.0f;
    float cam_pos_y = 900.0f;
    float cam_pos_z = -300.0f;
    float fcs_pos_x = 0.0f;
    float fcs_pos_y = 0.0f;
    float fcs_pos_z = 0.0f;
    /**
     * Negative pitch lowers the focus point below the camera, so the view tilts down toward the
     * grid; yaw turns in the x-z plane from +x toward +z.
     */
    float cam_pitch = -30.0f;//vertical
    float cam_yaw = 200.0f;//horizontal
    /**
     * Distance from the camera to the derived focus point; only its direction affects setLookAtM,
     * not its length.
     */
    float cam_focus_range = 20.0f;
    //drawing units
    final float line_gap = 100.0f;
    /**
     * With a gap of 100 and a length of 6000, each grid line runs from -3000 to 3000, and 61 lines
     * per axis cover that span.
     */
    final float line_length = 6000.0f;


    private final int COORDS_PER_VERTEX = 3;
    /**
     * Bytes between consecutive vertices: 3 floats × 4 bytes = 12.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4;

    /**
     * Number of vertices passed to glDrawArrays; the constructor sets it to 61 × 4 = 244.
     */
    private int vertexCount = 0;



    /**
     * Fills 61 steps × 4 vertices × 3 coords = 732 floats. Each step adds one line parallel to x
     * and one parallel to z at offset 100*i - 3000, so i=0 gives -3000 and i=60 gives 3000.
     */
    public WizzRenderer(){
        //init grid lines
        float GMrkLines[] = new float[61*3*4];
        int i;
        int ptr = 0;

        for(i=0;i<61;i++) {
            //one line along x and one along z per grid step
            GMrkLines[ptr++]=line_length/2.0f;
            GMrkLines[ptr++]=0.0f;
            GMrkLines[ptr++]=(line_gap*i) - line_length/2.0f;
            vertexCount++;

            GMrkLines[ptr++]=-line_length/2.0f;
            GMrkLines[ptr++]=0.0f;
            GMrkLines[ptr++]=(line_gap*i) - line_length/2.0f;
            vertexCount++;

            GMrkLines[ptr++]=(line_gap*i) - line_length/2.0f;
            GMrkLines[ptr++]=0.0f;
            GMrkLines[ptr++]=line_length/2.0f;
            vertexCount++;

            GMrkLines[ptr++]=(line_gap*i) - line_length/2.0f;
            GMrkLines[ptr++]=0.0f;
            GMrkLines[ptr++]=-line_length/2.0f;
            vertexCount++;
        }

        System.out.println("Vertex count="+vertexCount);

        // A direct buffer in native byte order is needed for GL to read the floats; 4 bytes per
        // float.
        ByteBuffer bb=ByteBuffer.allocateDirect(GMrkLines.length*4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer=bb.asFloatBuffer();
        vertexBuffer.put(GMrkLines);
        // Rewinds after put so the attribute pointer starts at the first vertex.
        vertexBuffer.position(0);


    }



    /**
     * Called by GLSurfaceView on the GL thread once the context exists; every GL object must be
     * made here, not in the constructor.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        int vertexShader;
        int fragmentShader;
        int vertexShaderForFog;
        int fragmentShaderForFog;

        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        vertexShaderForFog = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderFog);
        fragmentShaderForFog = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderFog);

        // loadShader returns 0 for any shader that fails to compile.
        mProgram = GLES20.glCreateProgram();             // create empty OpenGL ES Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glAttachShader(mProgram, vertexShaderForFog);
        GLES20.glAttachShader(mProgram, fragmentShaderForFog);

        GLES20.glLinkProgram(mProgram); // creates OpenGL ES program executable

        // The program must be current before glUniform4fv below, since uniforms are set on the
        // program in use.
        GLES20.glUseProgram(mProgram);  // Add program to OpenGL ES environment

        // get handles to the vertex shader's matrix.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        // get handle to fragment shader's vColor member
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");

        // Set color for drawing with values
        //R,G,B,A
        float[] col = { 0.85f, 0.85f, 0.85f, 1.0f };

        // The color is set once here and stays in the program's state because nothing changes it
        // afterward.
        GLES20.glUniform4fv(mColorHandle, 1, col, 0);

        // Set the background frame color
        GLES20.glClearColor(0.043f, 0.161f, 0.235f, 1.0f);

        // depth test setup
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // LEQUAL lets fragments at equal depth still pass, so lines lying in the same plane are
        // not dropped.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        // line width
        GLES20.glLineWidth(4.0f);
    }

    /**
     * Runs after onSurfaceCreated and on every resize, before the next onDrawFrame uses
     * mProjectionMatrix.
     */
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // A zero height would make the aspect ratio infinite.
        if (height <= 0) height = 1;   // To prevent divide by zero
        viewAspect = (float)width / (float)height;
        // For 1080×1920, aspect 0.5625 gives fovx = 45 × 0.5625 ≈ 25.3 degrees.
        fovx=fovy*viewAspect;

        // Set the viewport
        GLES20.glViewport(0, 0, width, height);

        // Near 1 and far 8000 contain the whole grid from the default camera: the farthest corner,
        // at (3000, 0, 3000), is about 4550 units from (0, 900, -300).
        GLU_perspective(mProjectionMatrix, 0, fovy, viewAspect, 1.0f, 8000);
    }

    /**
     * Runs on the GL thread for each frame; the camera fields are copied first so the lock is held
     * only for the copy.
     */
    @Override
    public void onDrawFrame(GL10 unused) {
        final float _cam_pos_x;
        final float _cam_pos_y;
        final float _cam_pos_z;
        final float _cam_pitch;
        final float _cam_yaw;
        synchronized (CAM_LOCK) {
            _cam_pos_x = cam_pos_x;
            _cam_pos_y = cam_pos_y;
            _cam_pos_z = cam_pos_z;
            final float _fcs_pos_x = fcs_pos_x;
            final float _fcs_pos_y = fcs_pos_y;
            final float _fcs_pos_z = fcs_pos_z;
            _cam_pitch = cam_pitch;
            _cam_yaw = cam_yaw;
        }

        // Redraw background color
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        //calculate the new focus location
        float _fcs_pos_y = (float) (_cam_pos_y + (cam_focus_range*Math.sin(Math.toRadians(_cam_pitch))));
        // Splits the focus offset into vertical (sin pitch) and horizontal (cos pitch) parts. With
        // the defaults, pitch -30 and yaw 200 give focus y = 900 - 10 = 890, horizontal 17.32,
        // focus x ≈ -16.28 and focus z ≈ -305.92.
        double cam_to_focus_horz = cam_focus_range*Math.cos(Math.toRadians(_cam_pitch));
        float _fcs_pos_x = (float) (_cam_pos_x + cam_to_focus_horz *Math.cos(Math.toRadians(_cam_yaw)));
        float _fcs_pos_z = (float) (_cam_pos_z + cam_to_focus_horz *Math.sin(Math.toRadians(_cam_yaw)));

        // Set the camera position (View matrix)
        Matrix.setLookAtM(mViewMatrix, 0,
                _cam_pos_x, _cam_pos_y, _cam_pos_z,
                _fcs_pos_x, _fcs_pos_y, _fcs_pos_z,
                0f, 1.0f, 0.0f);

        // Calculate the projection and view transformation
        float[] mMVPMatrix = new float[16];
        // Projection × view, in this order, so vertices are first moved into camera space and then
        // projected.
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        // Enable a handle to the grid vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the grid coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer);

        // Draw the grid
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    /**
     * Compiles one shader and logs its handle, status and info log. A failed shader is deleted and
     * 0 is returned in place of its handle.
     */
    public static int loadShader(int type, String shaderCode){
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        // check shaders compilation
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        System.out.println("Shader no : "+shader);
        System.out.println("Compile status = "+compileStatus[0]+ "   (GL_TRUE=1)");
        System.out.println("ERR : "+GLES20.glGetShaderInfoLog(shader));
        if (compileStatus[0] == 0) { // 0=FALSE
            GLES20.glDeleteShader(shader);
            // error
            shader = 0;
        }

        return shader;
    }

    /**
     * Builds the frustum the way gluPerspective does. fovY/360·π is half the angle in radians, so
     * 45 degrees with zNear 1 gives fH = tan(22.5°) ≈ 0.414 and fW = 0.414 × aspect.
     */
    void GLU_perspective(float[]RetMtx, int m_offset,
                         float fovY, float aspect, float zNear, float zFar)
    {
        float fW, fH;
        fH = (float) (Math.tan(fovY / 360.0f* Math.PI) * zNear);
        fW = fH * aspect;
        Matrix.frustumM(RetMtx, m_offset, -fW, fW, -fH, fH, zNear, zFar);
    }


}
