/* Stand-in for Xith3D's Billboard: a shape that a renderer turns to face the camera (the real library is not served by any registry). */
package org.xith3d.scenegraph;

import org.openmali.types.twodee.Sized2iRO;
import org.openmali.vecmath2.Matrix3f;

public interface Billboard {
    Sized2iRO getSizeOnScreen();

    void updateFaceToCamera(Matrix3f viewRotation, long frameId, long gameTime, long frameTime);
}
