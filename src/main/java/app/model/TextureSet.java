package app.model;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;

import app.resources.PathResolver;
import app.settings.XmlSettings;

/**
 * The texture variants of a model. The model file lists its textured shapes as
 * &lt;TextureShape texture="group" selected="index"&gt;shape&lt;/TextureShape&gt; and the textures as
 * &lt;Texture group="group" name="label"&gt;image file&lt;/Texture&gt;, relative to the model file.
 * 
 * 
 */
public final class TextureSet 
{

	/**
	 * The textured shapes: name, texture group and selection.
	 */
	private Size[] slots;
	
	/**
	 * The textures: label, image file and group.
	 */
	private ShapeEntry[] textures;
	
	/**
	 * The model file.
	 */
	private String path;
	
	/**
	 * The model.
	 */
	private Helicopter owner;
	
	/**
	 * Constructor.
	 * @param identifier the model file
	 * @param ownerIn the model
	 */
	public TextureSet(final String identifier, final Helicopter ownerIn) {
		// Every getter reads the two arrays, so they start empty and stay empty when there is no
		// model file or it cannot be read.
		owner = ownerIn;
		path = PathResolver.getModelPath(identifier);
		slots = new Size[0];
		textures = new ShapeEntry[0];
		
		// Without a model file the set has no slots, and getGroupCount() returns 0.
		if (path != null) {
			load();
		}
	}
	
	/**
	 * Reads the slots and textures from the model file.
	 */
	private void load() {
		final Document document;
		try {
			document = new SAXBuilder().build(new File(path));
		}
		catch (JDOMException e) {
			System.out.println("Problems while reading textures of " + path);
			return;
		}
		catch (IOException e) {
			System.out.println("Problems while reading textures of " + path);
			return;
		}
		
		final List shapeList = document.getRootElement().getChildren("TextureShape");
		slots = new Size[shapeList.size()];
		for (int i = 0; i < slots.length; i++) {
			final Element slot = (Element) shapeList.get(i);
			slots[i] = new Size();
			// Missing texture or selected attributes default to 0; a value that is not a number
			// throws NumberFormatException out of the constructor.
			slots[i].configure(slot.getTextTrim(), Integer.parseInt(slot.getAttributeValue("texture", "0")),
					Integer.parseInt(slot.getAttributeValue("selected", "0")));
		}
		
		final List textureList = document.getRootElement().getChildren("Texture");
		textures = new ShapeEntry[textureList.size()];
		for (int i = 0; i < textures.length; i++) {
			final Element element = (Element) textureList.get(i);
			textures[i] = new ShapeEntry();
			// Without a name attribute the image file doubles as the label.
			textures[i].set(element.getAttributeValue("name", element.getTextTrim()), element.getTextTrim(),
					Integer.parseInt(element.getAttributeValue("group", "0")));
		}
	}
	
	/**
	 * Re-applies the current selection of every slot without storing it.
	 */
	public final void refresh() {
		// The selection is not stored again, so the model file is not rewritten.
		for (int i = 0; i < slots.length; i++) {
			setSelection(i, slots[i].selection, false);
		}
	}
	
	/**
	 * Returns the number of slots.
	 * @return <B>int</B>
	 */
	public final int getGroupCount() {
		return slots.length;
	}
	
	/**
	 * Returns the shape name of a slot.
	 * @param slot
	 * @return <B>String</B>
	 */
	public final String getGroupName(final int slot) {
		return slots[slot].name;
	}
	
	/**
	 * Returns the texture group of a slot.
	 * @param slot
	 * @return <B>int</B>
	 */
	public final int getGroupId(final int slot) {
		return slots[slot].group;
	}
	
	/**
	 * Returns the number of textures of a group.
	 * @param group
	 * @return <B>int</B>
	 */
	public final int getItemCount(final int group) {
		return texturesOf(group).size();
	}
	
	/**
	 * Returns the label of a texture of a group.
	 * @param group
	 * @param index
	 * @return <B>String</B>
	 */
	public final String getItemName(final int group, final int index) {
		return ((ShapeEntry) texturesOf(group).get(index)).name;
	}
	
	/**
	 * Returns the selected texture of a slot.
	 * @param slot
	 * @return <B>int</B>
	 */
	public final int getSelectedIndex(final int slot) {
		return slots[slot].selection;
	}
	
	/**
	 * Selects a texture for a slot and puts it on the slot's shapes. If the activate
	 * parameter is set, the selection also gets stored in the model file.
	 * @param slot
	 * @param selection
	 * @param activate
	 */
	public final void setSelection(final int slot, final int selection, final boolean activate) {
		// The selection is stored before the texture loads, so it stays changed even when reading
		// the texture fails; an index outside the group throws ArrayIndexOutOfBoundsException.
		slots[slot].selection = selection;
		
		final Vector group = texturesOf(slots[slot].group);
		final Texture texture;
		try {
			// The image path is resolved against the directory of the model file, not the working
			// directory.
			texture = TextureLoader.getInstance().loadTexture(
					new File(new File(path).getParentFile(), ((ShapeEntry) group.get(selection)).path).toURI().toURL(),
					Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
		}
		catch (MalformedURLException e) {
			System.out.println("Problems while reading texture " + ((ShapeEntry) group.get(selection)).path);
			return;
		}
		
		// Every shape with the slot's name gets the same Texture object.
		final Vector shapes = owner.getModel().getShapes(slots[slot].name);
		for (int i = 0; i < shapes.size(); i++) {
			((Shape3D) shapes.get(i)).getAppearance(true).setTexture(texture);
		}
		
		if (activate) {
			// This writes every slot with its current selection, not only the one just changed.
			new XmlSettings(path).writeSlots("TextureShape", slots);
		}
	}
	
	/**
	 * Returns the textures of a group, in file order.
	 * @param group
	 * @return <B>Vector</B> of ShapeEntry
	 */
	private Vector texturesOf(final int group) {
		// Indices count only the textures of one group. With groups 0, 1, 0 in the file, index 1
		// of group 0 is the third texture.
		final Vector result = new Vector();
		for (int i = 0; i < textures.length; i++) {
			if (textures[i].group == group) {
				result.add(textures[i]);
			}
		}
		return result;
	}
	
}
