// Stand-in for the JAGaToo class org.jagatoo.opengl.enums.DrawMode, written for this project
// (the real library is not served by any registry). Configuration value only.
package org.jagatoo.opengl.enums;

public enum DrawMode {
    FILL
}
