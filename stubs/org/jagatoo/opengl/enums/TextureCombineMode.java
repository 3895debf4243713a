// Stand-in for the JAGaToo class org.jagatoo.opengl.enums.TextureCombineMode, written for this project
// (the real library is not served by any registry). Configuration value only.
package org.jagatoo.opengl.enums;

public enum TextureCombineMode {
    REPLACE
}
