/* Stand-in for Xith3D's TransparencyAttributes: blending mode, functions and transparency; it only holds them (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.BlendFunction;
import org.jagatoo.opengl.enums.BlendMode;

public class TransparencyAttributes extends NodeComponent {
    public static final BlendMode BLENDED = BlendMode.BLENDED;
    public static final BlendMode NICEST = BlendMode.NICEST;
    public static final BlendFunction BLEND_ZERO = BlendFunction.ZERO;
    public static final BlendFunction BLEND_ONE = BlendFunction.ONE;
    public static final BlendFunction BLEND_SRC_ALPHA = BlendFunction.SRC_ALPHA;
    public static final BlendFunction BLEND_ONE_MINUS_SRC_ALPHA = BlendFunction.ONE_MINUS_SRC_ALPHA;

    private BlendMode mode = BLENDED;
    private float transparency;
    private BlendFunction srcBlendFunction = BLEND_SRC_ALPHA;
    private BlendFunction dstBlendFunction = BLEND_ONE_MINUS_SRC_ALPHA;
    private boolean enabled = true;
    private boolean sortEnabled;

    /* Defaults, used by Appearance.getTransparencyAttributes(true). */
    TransparencyAttributes() {
    }

    public TransparencyAttributes(BlendMode mode, float transparency) {
        this.mode = mode;
        this.transparency = transparency;
    }

    public TransparencyAttributes(BlendMode mode, float transparency, BlendFunction srcBlendFunction, BlendFunction dstBlendFunction) {
        this(mode, transparency);
        this.srcBlendFunction = srcBlendFunction;
        this.dstBlendFunction = dstBlendFunction;
    }

    public final void setMode(BlendMode mode) {
        this.mode = mode;
    }

    public final void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public final void setSrcBlendFunction(BlendFunction function) {
        this.srcBlendFunction = function;
    }

    public final void setDstBlendFunction(BlendFunction function) {
        this.dstBlendFunction = function;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }
}
