/* Stand-in for Xith3D's NodeComponent: base of the state objects shapes refer to (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public abstract class NodeComponent extends SceneGraphObject {
}
