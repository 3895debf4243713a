/* Stand-in for Xith3D's SceneGraphObject: common base of nodes and node components, holding the name (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public abstract class SceneGraphObject {
    private String name = "";

    public String getName() {
        return this.name;
    }

    /* Protected and not final: loaders name their shapes through it, and project classes may declare their own public setName(String). */
    protected void setName(String name) {
        this.name = name;
    }
}
