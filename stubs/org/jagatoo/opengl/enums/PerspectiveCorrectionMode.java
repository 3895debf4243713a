// Stand-in for the JAGaToo class org.jagatoo.opengl.enums.PerspectiveCorrectionMode, written for this project
// (the real library is not served by any registry). Configuration value only.
package org.jagatoo.opengl.enums;

public enum PerspectiveCorrectionMode {
    FASTEST, NICEST
}
