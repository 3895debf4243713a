// Stand-in for the JAGaToo class org.jagatoo.opengl.enums.TestFunction, written for this project
// (the real library is not served by any registry). Configuration value only.
package org.jagatoo.opengl.enums;

public enum TestFunction {
    GREATER
}
