/* Stand-in for Xith3D's Leaf: a node without children (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public abstract class Leaf extends Node {
}
