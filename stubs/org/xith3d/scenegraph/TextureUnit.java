/* Stand-in for Xith3D's TextureUnit: the state of one multitexturing unit, assigned to an Appearance by index (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public class TextureUnit extends NodeComponent {
}
