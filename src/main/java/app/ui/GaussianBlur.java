/*
 * Builds two GLES fragment-shader programs that blur an image in two one-dimensional passes, one
 * along x and one along y. A radius picks one row from a weight table and the matching offset
 * table. The generated shader multiplies the centre texel by the first weight. It then adds each
 * later weight times the texels at plus and minus its offset, divided by width or height to turn
 * pixels into texture coordinates. The caller passes an already compiled vertex shader. Program,
 * uniform and attribute handles are exposed in public arrays indexed by radius.
 */
package app.ui;

import android.opengl.GLES20;

import java.util.Locale;

public final class GaussianBlur {
    /**
     * Row r holds the tap weights for radius r. Index 0 is the centre texel, and every later index
     * is applied twice, once on each side.
     */
    private final double[][] weights = {
        new double[] { 0.29411765933036804, 0.3529411852359772 },
        new double[] { 0.227027028799057, 0.31621623039245605, 0.07027027010917664 },
        new double[] { 0.20064856112003326, 0.3032022714614868, 0.09647344797849655 },
        new double[] { 0.17665225267410278, 0.28103768825531006, 0.11117973923683167, 0.01945645548403263 },
        new double[] { 0.16225287318229675, 0.2674497961997986, 0.12258115410804749, 0.02884262427687645 },
        new double[] { 0.14958243072032928, 0.25304362177848816, 0.1290026307106018, 0.0373428650200367, 0.005819667596369982 }
    };

    /**
     * Pixel offsets, paired index for index with the weight row of the same radius. Index 0 is
     * always 0 and belongs to the centre tap.
     */
    private final double[][] offsets = {
        new double[] { 0, 1.3333333730697632 },
        new double[] { 0, 1.384615421295166, 3.230769157409668 },
        new double[] { 0, 1.4117647409439087, 3.2941176891326904 },
        new double[] { 0, 1.4285714626312256, 3.3333332538604736, 5.238095283508301 },
        new double[] { 0, 1.440000057220459, 3.359999895095825, 5.28000020980835 },
        new double[] { 0, 1.4482758045196533, 3.379310369491577, 5.310344696044922, 7.241379261016846 },
    };

    /**
     * Each array has one slot per radius, but the constructor fills only the slot for the
     * requested radius; the other slots stay 0.
     */
    public int[] verticalPrograms, horizontalPrograms;
    public int[] verticalImageUniforms, verticalPositionAttribs, verticalTexCoordAttribs;
    public int[] horizontalImageUniforms, horizontalPositionAttribs, horizontalTexCoordAttribs;
    private int width, height;


    /**
     * radius must be 0 to 5, the number of weight rows, or the table lookup throws. width and
     * height are stored before initPrograms because the shader text bakes in offsets divided by
     * them.
     */
    public GaussianBlur(int vertexShader, int width, int height, int radius) {
        verticalPrograms = new int[weights.length];
        horizontalPrograms = new int[weights.length];

        verticalImageUniforms = new int[weights.length];

        verticalPositionAttribs = new int[weights.length];
        verticalTexCoordAttribs = new int[weights.length];

        horizontalImageUniforms = new int[weights.length];

        horizontalPositionAttribs = new int[weights.length];
        horizontalTexCoordAttribs = new int[weights.length];

        this.width = width;
        this.height = height;
        initPrograms(vertexShader, radius);
    }

    /**
     * Needs a current GL context, since it compiles and links through GLES20. The handle lookups
     * use the uniform name written into the generated source and the attribute names of the
     * caller's vertex shader.
     */
    private void initPrograms(int vertexShader, int radius) {
        var verticalShaderSrc = verticalShaderSource(weights[radius], offsets[radius]);
        var verticalShader = GraphicsUtils.compileFragmentShader(verticalShaderSrc);
        verticalPrograms[radius] = GraphicsUtils.createProgram(vertexShader, verticalShader);

        verticalImageUniforms[radius] = GLES20.glGetUniformLocation(verticalPrograms[radius], "u_Image");
        verticalPositionAttribs[radius] = GLES20.glGetAttribLocation(verticalPrograms[radius], "a_Position") ;
        verticalTexCoordAttribs[radius] = GLES20.glGetAttribLocation(verticalPrograms[radius], "a_TextureCoordinates");

        var horizontalShaderSrc = horizontalShaderSource(weights[radius], offsets[radius]);
        var horizontalShader = GraphicsUtils.compileFragmentShader(horizontalShaderSrc);
        horizontalPrograms[radius] = GraphicsUtils.createProgram(vertexShader, horizontalShader);

        horizontalImageUniforms[radius] = GLES20.glGetUniformLocation(horizontalPrograms[radius], "u_Image");
        horizontalPositionAttribs[radius] = GLES20.glGetAttribLocation(horizontalPrograms[radius], "a_Position");
        horizontalTexCoordAttribs[radius] = GLES20.glGetAttribLocation(horizontalPrograms[radius], "a_TextureCoordinates");
    }

    /**
     * Locale.US keeps the decimal separator a dot, which GLSL requires. Sixteen fractional digits
     * carry the doubles into the shader text.
     */
    private String formatFloat(double value) {
        return String.format(Locale.US,
                "%.16f", value);
    }

    private String horizontalShaderSource(double[] weight, double[] offset) {
        var shader = "precision highp float;\n\nuniform sampler2D u_Image;\nvarying vec2 v_UV;\n\nvoid main()\n{\n    vec4 color = texture2D(u_Image, v_UV) * " + formatFloat(weight[0]) + ";\n";
        for(var index = 1; index < weight.length; index++) {
            // Dividing by the width turns a pixel offset into a texture-coordinate step. For
            // example, radius 0 on a 400-pixel-wide image gives 1.3333 / 400, about 0.00333.
            var current = offset[index] / width;
            shader = shader
                    + "\n    color += texture2D(u_Image, v_UV + vec2(" + formatFloat(current) + ", 0.0)) * " + formatFloat(weight[index]) + ";\n    color += texture2D(u_Image, v_UV - vec2(" + formatFloat(current) + ", 0.0)) * " + formatFloat(weight[index]) + ";\n";
        }

        // Alpha is forced to 1, so the output is opaque whatever the source alpha is.
        return shader + "\n    gl_FragColor = vec4(color.rgb, 1.0);\n}";
    }

    private String verticalShaderSource(double[] weight, double[] offset) {
        var shader = "precision highp float;\n\nuniform sampler2D u_Image;\nvarying vec2 v_UV;\nvoid main()\n{\n    vec4 color = texture2D(u_Image, v_UV) * " + formatFloat(weight[0]) + ";\n";
        for(var index = 1; index < weight.length; index++) {
            // Same conversion along y. For example, with radius 1 the shader samples at plus and
            // minus 1.3846/height and 3.2308/height.
            var current = offset[index] / (double) height;
            shader = shader
                    + "    color += texture2D(u_Image, v_UV + vec2(0.0, " + formatFloat(current) + ")) * " + formatFloat(weight[index]) + ";\n    color += texture2D(u_Image, v_UV - vec2(0.0, " + formatFloat(current) + ")) * " + formatFloat(weight[index]) + ";\n";
        }

        return shader + "\n    gl_FragColor = vec4(color.rgb, 1.0);\n}";
    }
}
