// Stand-in for the JAGaToo class org.jagatoo.input.devices.components.Keys, written for this project
// (the real library is not served by any registry).
package org.jagatoo.input.devices.components;

/** Constants for the keys the project names; each is the Key of the KeyID of the same name. */
public final class Keys {

    public static final Key A = KeyID.A.getKey();
    public static final Key B = KeyID.B.getKey();
    public static final Key C = KeyID.C.getKey();
    public static final Key D = KeyID.D.getKey();
    public static final Key E = KeyID.E.getKey();
    public static final Key F = KeyID.F.getKey();
    public static final Key G = KeyID.G.getKey();
    public static final Key H = KeyID.H.getKey();
    public static final Key I = KeyID.I.getKey();
    public static final Key J = KeyID.J.getKey();
    public static final Key K = KeyID.K.getKey();
    public static final Key L = KeyID.L.getKey();
    public static final Key M = KeyID.M.getKey();
    public static final Key N = KeyID.N.getKey();
    public static final Key O = KeyID.O.getKey();
    public static final Key P = KeyID.P.getKey();
    public static final Key Q = KeyID.Q.getKey();
    public static final Key R = KeyID.R.getKey();
    public static final Key S = KeyID.S.getKey();
    public static final Key T = KeyID.T.getKey();
    public static final Key U = KeyID.U.getKey();
    public static final Key V = KeyID.V.getKey();
    public static final Key W = KeyID.W.getKey();
    public static final Key X = KeyID.X.getKey();
    public static final Key Y = KeyID.Y.getKey();
    public static final Key Z = KeyID.Z.getKey();
    public static final Key _0 = KeyID._0.getKey();
    public static final Key _1 = KeyID._1.getKey();
    public static final Key _2 = KeyID._2.getKey();
    public static final Key _3 = KeyID._3.getKey();
    public static final Key _4 = KeyID._4.getKey();
    public static final Key _5 = KeyID._5.getKey();
    public static final Key _6 = KeyID._6.getKey();
    public static final Key _7 = KeyID._7.getKey();
    public static final Key _8 = KeyID._8.getKey();
    public static final Key _9 = KeyID._9.getKey();
    public static final Key ESCAPE = KeyID.ESCAPE.getKey();
    public static final Key SPACE = KeyID.SPACE.getKey();
    public static final Key LEFT_SHIFT = KeyID.LEFT_SHIFT.getKey();
    public static final Key RIGHT_SHIFT = KeyID.RIGHT_SHIFT.getKey();
    public static final Key F1 = KeyID.F1.getKey();
    public static final Key F2 = KeyID.F2.getKey();
    public static final Key F3 = KeyID.F3.getKey();
    public static final Key F4 = KeyID.F4.getKey();
    public static final Key F5 = KeyID.F5.getKey();
    public static final Key F6 = KeyID.F6.getKey();
    public static final Key F7 = KeyID.F7.getKey();
    public static final Key F8 = KeyID.F8.getKey();
    public static final Key F9 = KeyID.F9.getKey();
    public static final Key F10 = KeyID.F10.getKey();
    public static final Key F11 = KeyID.F11.getKey();
    public static final Key F12 = KeyID.F12.getKey();
    public static final Key NUMPAD0 = KeyID.NUMPAD0.getKey();
    public static final Key NUMPAD1 = KeyID.NUMPAD1.getKey();
    public static final Key NUMPAD2 = KeyID.NUMPAD2.getKey();
    public static final Key NUMPAD3 = KeyID.NUMPAD3.getKey();
    public static final Key NUMPAD4 = KeyID.NUMPAD4.getKey();
    public static final Key NUMPAD5 = KeyID.NUMPAD5.getKey();
    public static final Key NUMPAD6 = KeyID.NUMPAD6.getKey();
    public static final Key NUMPAD7 = KeyID.NUMPAD7.getKey();
    public static final Key NUMPAD8 = KeyID.NUMPAD8.getKey();
    public static final Key NUMPAD9 = KeyID.NUMPAD9.getKey();
    public static final Key NUMPAD_ADD = KeyID.NUMPAD_ADD.getKey();
    public static final Key NUMPAD_DECIMAL = KeyID.NUMPAD_DECIMAL.getKey();
    public static final Key NUMPAD_DIVIDE = KeyID.NUMPAD_DIVIDE.getKey();
    public static final Key NUMPAD_ENTER = KeyID.NUMPAD_ENTER.getKey();
    public static final Key NUMPAD_MULTIPLY = KeyID.NUMPAD_MULTIPLY.getKey();
    public static final Key NUMPAD_SUBTRACT = KeyID.NUMPAD_SUBTRACT.getKey();

    private Keys() {
    }
}
