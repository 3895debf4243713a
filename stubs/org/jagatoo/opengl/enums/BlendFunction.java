// Stand-in for the JAGaToo class org.jagatoo.opengl.enums.BlendFunction, written for this project
// (the real library is not served by any registry). Configuration value only.
package org.jagatoo.opengl.enums;

public enum BlendFunction {
    ZERO, ONE, SRC_COLOR, ONE_MINUS_SRC_COLOR, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_COLOR
}
