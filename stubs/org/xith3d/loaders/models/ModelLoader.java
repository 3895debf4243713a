/* Stand-in for Xith3D's ModelLoader: reads Wavefront .obj files (with their .mtl material libraries) into a Model of named triangle shapes (the real library is not served by any registry). */
package org.xith3d.loaders.models;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jagatoo.loaders.IncorrectFormatException;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;

public class ModelLoader {
    private static ModelLoader instance;

    private ModelLoader() {
    }

    public static synchronized ModelLoader getInstance() {
        if (instance == null) {
            instance = new ModelLoader();
        }
        return instance;
    }

    /*
     * Reads an .obj file. Each group (g/o) becomes one Shape3D named after the group; a usemtl inside a group
     * starts a further shape with the same name. Polygons are split into triangle fans.
     */
    public Model loadModel(URL url) throws IOException, IncorrectFormatException {
        // This stub parses every URL as Wavefront .obj whatever its extension, while Xith3D's
        // ModelLoader picks a format loader by file extension.
        if (url == null) {
            throw new FileNotFoundException("model resource not found (null URL)");
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.ISO_8859_1))) {
            return new ObjReader(url).read(in);
        }
    }

    /* A growable float array. */
    private static final class Floats {
        private float[] data = new float[256];
        private int size;

        void add(float v) {
            if (this.size == this.data.length) {
                this.data = Arrays.copyOf(this.data, this.size * 2);
            }
            this.data[this.size++] = v;
        }
    }

    /* A run of faces with one name and one material; corners holds (v, vt, vn) index triples, -1 = absent. */
    private static final class Part {
        final String name;
        final String material;
        int[] corners = new int[192];
        int size;

        Part(String name, String material) {
            this.name = name;
            this.material = material;
        }

        void addCorner(int v, int vt, int vn) {
            if (this.size + 3 > this.corners.length) {
                this.corners = Arrays.copyOf(this.corners, this.corners.length * 2);
            }
            this.corners[this.size++] = v;
            this.corners[this.size++] = vt;
            this.corners[this.size++] = vn;
        }

        int cornerCount() {
            return this.size / 3;
        }
    }

    /* Settings of one material from a .mtl file. */
    private static final class Mtl {
        float[] ambient;
        float[] diffuse;
        float[] specular;
        float[] emissive;
        float shininess = -1f;
        float opacity = 1f;
        URL textureUrl;
        Texture texture;
    }

    private static final class ObjReader {
        private final URL url;
        private final Floats positions = new Floats();
        private final Floats normals = new Floats();
        private final Floats texCoords = new Floats();
        private final List<Part> parts = new ArrayList<>();
        private final Map<String, Mtl> materials = new HashMap<>();
        private Part current = new Part("default", null);
        private int lineNumber;

        ObjReader(URL url) {
            this.url = url;
        }

        Model read(BufferedReader in) throws IOException, IncorrectFormatException {
            String line;
            while ((line = nextLine(in)) != null) {
                String[] tok = line.split("\\s+");
                String rest = line.substring(tok[0].length()).trim();
                switch (tok[0]) {
                    case "v":
                        addFloats(this.positions, tok, 3, 3);
                        break;
                    case "vn":
                        addFloats(this.normals, tok, 3, 3);
                        break;
                    case "vt":
                        addFloats(this.texCoords, tok, 1, 2);
                        break;
                    case "f":
                        face(tok);
                        break;
                    case "g":
                    case "o":
                        startPart(rest.isEmpty() ? "default" : rest, this.current.material);
                        break;
                    case "usemtl":
                        startPart(this.current.name, rest);
                        break;
                    case "mtllib":
                        for (int i = 1; i < tok.length; i++) {
                            readMaterials(tok[i]);
                        }
                        break;
                    default:
                        // s, l, p, curves and other statements do not contribute triangles
                        break;
                }
            }
            finishPart();
            Model model = new Model();
            for (Part part : this.parts) {
                model.addShape(new Model.NamedShape(part.name, geometry(part), appearance(part.material)));
            }
            return model;
        }

        /* Next non-empty line without comment, with backslash continuations joined; null at the end. */
        private String nextLine(BufferedReader in) throws IOException {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                this.lineNumber++;
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                line = line.trim();
                if (line.endsWith("\\")) {
                    sb.append(line.substring(0, line.length() - 1).trim()).append(' ');
                    continue;
                }
                sb.append(line);
                String s = sb.toString().trim();
                if (!s.isEmpty()) {
                    return s;
                }
                sb.setLength(0);
            }
            String s = sb.toString().trim();
            return s.isEmpty() ? null : s;
        }

        private IncorrectFormatException error(String message) {
            return new IncorrectFormatException(this.url + ", line " + this.lineNumber + ": " + message);
        }

        /* Reads at least min and at most max numbers after the keyword; missing ones up to max are 0. */
        private void addFloats(Floats target, String[] tok, int min, int max) throws IncorrectFormatException {
            if (tok.length - 1 < min) {
                throw error("'" + tok[0] + "' needs at least " + min + " numbers");
            }
            for (int i = 0; i < max; i++) {
                float v = 0f;
                if (i + 1 < tok.length) {
                    try {
                        v = Float.parseFloat(tok[i + 1]);
                    } catch (NumberFormatException e) {
                        throw error("bad number '" + tok[i + 1] + "'");
                    }
                }
                target.add(v);
            }
        }

        private void face(String[] tok) throws IncorrectFormatException {
            int n = tok.length - 1;
            if (n < 3) {
                throw error("a face needs at least 3 vertices");
            }
            int[][] corners = new int[n][];
            for (int i = 0; i < n; i++) {
                corners[i] = corner(tok[i + 1]);
            }
            for (int i = 1; i + 1 < n; i++) {
                add(corners[0]);
                add(corners[i]);
                add(corners[i + 1]);
            }
        }

        private void add(int[] c) {
            this.current.addCorner(c[0], c[1], c[2]);
        }

        /* Parses v, v/vt, v//vn or v/vt/vn into 0-based indices (-1 = absent). */
        private int[] corner(String token) throws IncorrectFormatException {
            String[] p = token.split("/", -1);
            if (p.length > 3 || p[0].isEmpty()) {
                throw error("bad face vertex '" + token + "'");
            }
            int v = index(p[0], this.positions.size / 3, token);
            int vt = p.length > 1 && !p[1].isEmpty() ? index(p[1], this.texCoords.size / 2, token) : -1;
            int vn = p.length > 2 && !p[2].isEmpty() ? index(p[2], this.normals.size / 3, token) : -1;
            return new int[] {v, vt, vn};
        }

        /* 1-based index, or negative = counted back from the last element read so far. */
        private int index(String s, int count, String token) throws IncorrectFormatException {
            int i;
            try {
                i = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw error("bad face vertex '" + token + "'");
            }
            int index = i > 0 ? i - 1 : count + i;
            if (i == 0 || index < 0 || index >= count) {
                throw error("index out of range in '" + token + "'");
            }
            return index;
        }

        private void startPart(String name, String material) {
            if (this.current.cornerCount() > 0) {
                finishPart();
            }
            this.current = new Part(name, material);
        }

        private void finishPart() {
            if (this.current.cornerCount() > 0) {
                this.parts.add(this.current);
            }
        }

        private TriangleArray geometry(Part part) {
            int n = part.cornerCount();
            TriangleArray geometry = new TriangleArray(n);
            boolean anyNormal = false;
            boolean allNormals = true;
            for (int i = 0; i < n; i++) {
                int vn = part.corners[i * 3 + 2];
                anyNormal |= vn >= 0;
                allNormals &= vn >= 0;
            }
            float[] p = this.positions.data;
            for (int i = 0; i < n; i++) {
                int v = part.corners[i * 3];
                geometry.setCoordinate(i, p[v * 3], p[v * 3 + 1], p[v * 3 + 2]);
            }
            if (!allNormals) {
                geometry.calculateFaceNormals();
            }
            float[] normal = new float[3];
            for (int i = 0; i < n; i++) {
                int vt = part.corners[i * 3 + 1];
                int vn = part.corners[i * 3 + 2];
                if (vt >= 0) {
                    geometry.setTextureCoordinate(0, i, this.texCoords.data[vt * 2], this.texCoords.data[vt * 2 + 1]);
                }
                if (anyNormal && vn >= 0) {
                    System.arraycopy(this.normals.data, vn * 3, normal, 0, 3);
                    geometry.setNormal(i, normal);
                }
            }
            return geometry;
        }

        /* A fresh appearance and material per shape, so that changing one shape leaves the others alone. */
        private Appearance appearance(String materialName) {
            Appearance appearance = new Appearance();
            Material material = new Material();
            appearance.setMaterial(material);
            Mtl mtl = materialName == null ? null : this.materials.get(materialName);
            if (mtl == null) {
                return appearance;
            }
            if (mtl.ambient != null) {
                material.setAmbientColor(mtl.ambient[0], mtl.ambient[1], mtl.ambient[2]);
            }
            if (mtl.diffuse != null) {
                material.setDiffuseColor(mtl.diffuse[0], mtl.diffuse[1], mtl.diffuse[2]);
            }
            if (mtl.specular != null) {
                material.setSpecularColor(mtl.specular[0], mtl.specular[1], mtl.specular[2]);
            }
            if (mtl.emissive != null) {
                material.setEmissiveColor(mtl.emissive[0], mtl.emissive[1], mtl.emissive[2]);
            }
            if (mtl.shininess >= 0f) {
                material.setShininess(mtl.shininess);
            }
            if (mtl.opacity < 1f) {
                appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, 1f - mtl.opacity));
            }
            if (mtl.textureUrl != null) {
                if (mtl.texture == null) {
                    mtl.texture = TextureLoader.getInstance().loadTexture(mtl.textureUrl, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
                }
                appearance.setTexture(mtl.texture);
            }
            return appearance;
        }

        /* Reads a .mtl file next to the model; a missing or unreadable library only costs the materials. */
        private void readMaterials(String name) {
            URL mtlUrl;
            try {
                mtlUrl = new URL(this.url, name);
            } catch (IOException e) {
                System.err.println("Cannot resolve material library " + name + " of " + this.url);
                return;
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(mtlUrl.openStream(), StandardCharsets.ISO_8859_1))) {
                Mtl mtl = null;
                String line;
                while ((line = in.readLine()) != null) {
                    int hash = line.indexOf('#');
                    String[] tok = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                    if (tok[0].equals("newmtl") && tok.length > 1) {
                        mtl = new Mtl();
                        this.materials.put(line.trim().substring(6).trim(), mtl);
                    } else if (mtl == null || tok.length < 2) {
                        continue;
                    } else if (tok[0].equals("Ka")) {
                        mtl.ambient = color(tok);
                    } else if (tok[0].equals("Kd")) {
                        mtl.diffuse = color(tok);
                    } else if (tok[0].equals("Ks")) {
                        mtl.specular = color(tok);
                    } else if (tok[0].equals("Ke")) {
                        mtl.emissive = color(tok);
                    } else if (tok[0].equals("Ns")) {
                        mtl.shininess = number(tok[1], mtl.shininess);
                    } else if (tok[0].equals("d")) {
                        mtl.opacity = number(tok[tok.length - 1], mtl.opacity);
                    } else if (tok[0].equals("Tr")) {
                        mtl.opacity = 1f - number(tok[1], 1f - mtl.opacity);
                    } else if (tok[0].equals("map_Kd")) {
                        // options (-o, -s, ...) come first, the file name last
                        mtl.textureUrl = new URL(mtlUrl, tok[tok.length - 1].replace('\\', '/'));
                    }
                }
            } catch (IOException e) {
                System.err.println("Cannot read material library " + mtlUrl + ": " + e);
            }
        }

        private static float[] color(String[] tok) {
            float r = number(tok[1], 0f);
            float g = tok.length > 2 ? number(tok[2], r) : r;
            float b = tok.length > 3 ? number(tok[3], r) : r;
            return new float[] {r, g, b};
        }

        private static float number(String s, float fallback) {
            try {
                return Float.parseFloat(s);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
