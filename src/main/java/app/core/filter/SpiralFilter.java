/*
 * Warps the frame into a rotating spiral seen on a tilted plane. In the shader, main moves a small
 * circle centre along a looping path, and uvDeform projects each pixel through a plane whose tilt
 * turns with offset. render then turns that result into a spiral fetch around the centre, darkened
 * by its position within a turn. main has to set smallCircleCenter before calling uvDeform and
 * render, since both read that global. In Java, elapsedSeconds comes from onUpdate while animating
 * or from setTime. applyUniforms writes it with sliderProgress and isActive once initLocations has
 * found the handles.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class SpiralFilter extends GlFilter {


    public int sliderLocation;

    public int offsetLocation;
    public String offsetUniformName = "offset";
    /**
     * Sent as offset, which drives the spiral turn (3*offset), the plane tilt (offset/2) and the
     * small centre's path 0.2*(cos(-offset/4), sin(-offset/2)) around (0.5, 0.5).
     */
    public float elapsedSeconds;
    public long startTime;

    public final String sliderUniformName = "sliderValue";
    /**
     * Sent as sliderValue, which divides texture x in main; the default is 0.5.
     */
    public float sliderProgress = 0.5f;



    public SpiralFilter(){
        super();

        // findNowPieceRatio checks up to maxPiece turns of the helix L*(theta/2π)^3 at theta +
        // 2πk. It returns where the pixel's distance n sits between the last turn inside it and
        // the first one outside, or 0 past all ten. Example with theta π and n 0.1: the turn radii
        // are 0.00125, 0.03375 and 0.15625, so the ratio is (0.1 - 0.03375)/(0.15625 - 0.03375) ≈
        // 0.54. render then reads the texture at radius r + lineL*ratio along the pixel's
        // direction, where lineL is the gap from r to the big circle edge, and scales the colour
        // by ratio.
        String fragmentShader="precision mediump float;\n"+
                "uniform sampler2D inputImageTexture;\n"+
                "varying vec2 textureCoordinate;\n"+
                "uniform float offset;\n"+
                "uniform lowp float sliderValue;\n"+
                "uniform lowp int isActive;\n"+
                "const float PI =3.1415;\n"+
                "const float L=0.01;\n"+
                "vec2 getHelix(float theda,vec2 center)\n"+
                "{\n"+
                "    float t = theda/(2.0*PI);\n"+
                "    return (L*(t*t*t))*vec2(cos(theda),sin(theda));\n"+
                "}\n"+
                "\n"+


                "const int maxPiece =10;\n"+
                "//split Spiral to many piece , each piece is 360 degree\n"+
                "float findNowPieceRatio(vec2 nowVector,float theda,vec2 center)\n"+
                "{\n"+
                "    vec2 oldRef= vec2(0.0,0.0);\n"+
                "    for(int fI=0;fI<maxPiece;fI++)\n"+
                "    {\n"+
                "        // in this piece ?\n"+
                "        vec2 nowRef =getHelix(theda+float(fI)*2.0*PI,center);\n"+
                "        float n=length(nowVector);\n"+
                "        float R =length(nowRef);\n"+
                "        if(n<R)\n"+
                "        {\n"+
                "            float r =length(oldRef);\n"+
                "            float ratio = (n-r)/(R-r);\n"+
                "            return ratio;\n"+
                "        }\n"+
                "        oldRef = nowRef;\n"+
                "    }    \n"+
                "    return 0.0;\n"+
                "}\n"+
                "\n"+

                "vec2 bigCircleCenter=vec2(0.5,0.5);\n"+
                "float R=0.5;\n"+
                "\n"+

                "float nearestDistanceInCircle(vec2 p)\n"+
                "{\n"+
                "    return (R-length(p-bigCircleCenter));\n"+
                "}\n"+
                "\n"+

                "vec2 findIntersectWichCircle(vec2 p,vec2 dir)\n"+
                "{\n"+
                "    for(int i=0;i<5;i++)\n"+
                "    {\n"+
                "        float moveDis=nearestDistanceInCircle(p);\n"+
                "        p = p+dir*moveDis;\n"+
                "        if(R-length(p-bigCircleCenter)<0.000001)\n"+
                "            return p;\n"+
                "    }\n"+
                "    return p;\n"+
                "}\n"+
                "\n"+

                "float r=0.1;\n"+
                "vec2 smallCircleCenter =vec2(0.5,0.5);\n"+
                "\n"+

                "vec4 render(vec2 uv)\n"+
                "{\n"+
                "    vec2 dir=uv-smallCircleCenter;\n"+
                "    float theda =mod(atan(dir.y,dir.x)+2.0*PI+3.0*offset,2.0*PI);\n"+
                "    \n"+
                "    float ratio = findNowPieceRatio(dir,theda,smallCircleCenter);\n"+
                "\n"+

                "    \n"+
                "    float c =ratio;\n"+
                "    //peak ratio\n"+
                "    //return vec4(c,c,c,1.0f);\n"+
                "    \n"+
                "    dir = normalize(dir);\n"+
                "    //find Intersect with big Circle\n"+
                "    vec2 pOnCircle =findIntersectWichCircle(smallCircleCenter,dir);\n"+
                "    float lineL=length(pOnCircle-smallCircleCenter)-r;\n"+
                "\n"+

                "    vec2 fetchUV=smallCircleCenter+dir*(r+lineL*ratio);\n"+
                "    return vec4(c,c,c,1.0)*texture2D(inputImageTexture,fetchUV);      \n"+
                "}\n"+
                "\n"+


                "vec2 uvDeform(vec2 uv)\n"+
                "{\n"+
                "    //find ray hit point\n"+
                "    float depth =5.0;\n"+
                "    vec3 planeCenter = vec3(smallCircleCenter,depth);\n"+
                "    float strength=6.0;\n"+
                "    vec2 target = strength*vec2(cos(offset/2.0),sin(offset/2.0));\n"+
                "    vec3 planeNormal = vec3(target,-1.0);\n"+
                "    planeNormal = normalize(planeNormal);\n"+
                "    \n"+
                "\tvec3 rayFrom =vec3(uv,0.0);\n"+
                "    vec3 ray =vec3(0.0,0.0,1.0);\n"+
                "    \n"+
                "    float t = dot((planeCenter-rayFrom),planeNormal)/(dot(ray,planeNormal));\n"+
                "    \n"+
                "    vec3 hitPoint =rayFrom +t*ray;\n"+
                "    hitPoint = hitPoint- vec3(bigCircleCenter,0.0);\n"+
                "    \n"+
                "    //project to plane z=1\n"+
                "    hitPoint = hitPoint/hitPoint.z;\n"+
                "    return hitPoint.xy*depth+bigCircleCenter; \n"+
                "    //return uv;\n"+
                "}\n"+
                "void main()\n"+
                "{\n"+
                "lowp vec2 iResolution = vec2(sliderValue,1.0);\n"+
                "float moveR=0.2;\n"+
                "smallCircleCenter = bigCircleCenter+moveR*vec2(cos(-offset/4.0),sin(-offset/2.0));\n"+
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n"+
                "if(isActive==0){\n"+
                "gl_FragColor = render(uvDeform(uv));\n"+
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+


        "}";


        // findIntersectWichCircle steps from the small centre along dir by the remaining gap to
        // the radius-0.5 circle around (0.5, 0.5), at most five times. In uvDeform, a ray from
        // (uv, 0) along +z hits a plane through (smallCircleCenter, 5.0) whose normal leans toward
        // (6cos(offset/2), 6sin(offset/2)). The hit point is divided by its z and scaled back by
        // 5.0. main sets iResolution to (sliderValue, 1.0), so with slider 0.5, texture x 0.3
        // becomes uv x 0.6.
        setFragmentShader(fragmentShader);

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // With animation off, elapsedSeconds keeps its last value or the one set by setTime, so
        // the spiral holds still.
        if(animating) {
            // Calculate the elapsed time
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - startTime;
            if (timeDiff > 20 * 1000) {
                // After 20 seconds, startTime jumps to now, and the next frame measures from near
                // zero.
                startTime = System.currentTimeMillis();     // reset anytime after 20 secs
            }
            float frequency = 2.0f;
            float maxVal = 3.14159f;
            float minVal = 0.75f;

            elapsedSeconds = CommonUtils.divideMultiply(timeDiff, 1000.0f, frequency, maxVal, minVal);
        }
    }

    @Override
    public void setSliderValue(float progress) {
        sliderProgress = progress;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // set the variables here
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1f(sliderLocation, sliderProgress);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // set the locations here
        offsetLocation = GLES20.glGetUniformLocation(program,
                offsetUniformName);
        sliderLocation = GLES20.glGetUniformLocation(program,
                sliderUniformName);
        isActiveLocation= GLES20.glGetUniformLocation(program, "isActive");

    }

    @Override
    public void setTime(int mode) {
        // The mode number becomes the offset uniform directly, and the next onUpdate
        // overwrites it while animation is enabled. The base setTime is not called.
        elapsedSeconds = mode;
    }


}
