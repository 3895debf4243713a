// Stand-in for the JAGaToo class org.jagatoo.opengl.enums.TextureBoundaryMode, written for this project
// (the real library is not served by any registry). Configuration value only.
package org.jagatoo.opengl.enums;

public enum TextureBoundaryMode {
    CLAMP_TO_BORDER
}
