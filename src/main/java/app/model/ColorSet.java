/*
 * Loads per-slot paint choices for a helicopter from its XML model file, sorts the available
 * materials by color group and paints the matching shapes. load fills slots and colorsByGroup and
 * tells the HelicopterModel how many groups there are and which index each slot has chosen.
 * setSelection writes one material's ambient, diffuse and specular colors onto every shape named
 * by a slot. When activate is set, it also saves all slots and passes the index to the model and
 * to a running multiplayer session. refresh replays the stored choices without saving.
 */
package app.model;

import app.multiplayer.MultiplayerSession;
import app.resources.PathResolver;
import app.settings.XmlConfig;
import app.settings.XmlSettings;

import java.util.HashMap;
import java.util.Vector;

import org.xith3d.scenegraph.Shape3D;

public final class ColorSet {

	private int colorCount;
	private int groupCount;
	private Size[] slots;

	private String path;
	/**
	 * Maps a color group id, boxed as an Integer, to that group's materials in file order. It
	 * stays null when no model path was found.
	 */
	private HashMap colorsByGroup;

	private Helicopter owner;

	public ColorSet(String identifier, Helicopter ownerIn) {
		owner = ownerIn;
		path = PathResolver.getModelPath(identifier);

		if (path != null) {
			this.load(path);
		} else {
			// With no path, no file is read and refresh has nothing to loop over.
			this.colorCount = 0;
			this.groupCount = 0;
			this.slots = new Size[0];
		}
	}

	/*
	 * Re-applies the current selection of every slot without storing it.
	 */
	public final void refresh() {
		for (int i = 0; i < this.groupCount; ++i) {
			this.setSelection(i, this.slots[i].getSelection(), false);
		}
	}

	private final void load(String fileIn) {

		final HelicopterInfo data = this.owner.getInfo();
		HelicopterModel model = null;

		if (data instanceof HelicopterModel) {
			model = (HelicopterModel) data;
		}

		XmlConfig xml = new XmlConfig(fileIn);

		// Retrieve color shapes and associated color group
		this.slots = xml.getSlots("ColorShape", "color");
		this.groupCount = this.slots.length;
		if (this.groupCount != 0) {
			MaterialData[] colors = xml.getMaterials("Color");

			this.colorCount = colors.length;
			if (this.colorCount != 0) {

				// Sort colors into color groups
				this.colorsByGroup = new HashMap();
				int i, j, k;
				int colorGroup;
				for (i = 0; i < this.groupCount; ++i) {
					colorGroup = this.slots[i].group;

					int colorsInGroup = 0;
					for (j = 0; j < this.colorCount; ++j) {
						if (colors[j].group == colorGroup) {
							++colorsInGroup;
						}
					}

					this.colorsByGroup.put(colorGroup, new MaterialData[colorsInGroup]);
					int idx = 0;
					for (k = 0; k < this.colorCount; ++k) {
						if (colors[k].group == colorGroup) {
							((MaterialData[]) this.colorsByGroup.get(colorGroup))[idx] = colors[k];
							++idx;
						}
					}
				}

				// Assign default colors to the new slots, if applicable
				for (i = 0; i < this.groupCount; ++i) {
					// A negative selection marks a slot with no saved choice, so it gets a random
					// index in its group. For example, three colors give (int)(random * 3), which
					// is 0, 1 or 2.
					if (this.slots[i].selection < 0) {
						int selection = (int) (Math.random() * ((MaterialData[]) this.colorsByGroup
								.get(this.slots[i].group)).length);
						this.slots[i].selection = selection;
					}
				}

			} else {
				// If there are slots but no colors, groupCount drops to 0 so nothing gets painted.
				// The model is still told that a color set exists, with zero groups.
				this.groupCount = 0;
			}

		} else {
			this.colorCount = 0;
			// With no color slots the map stays empty, and the model is marked as having no color
			// set.
			this.colorsByGroup = new HashMap();
			if (model != null) {
				model.setColorSet(false, 0);
			}
			return;
		}

		if (model != null) {
			model.setColorSet(true, this.groupCount);
			for (int i = 0; i < this.groupCount; ++i) {
				model.setColorIndex(i, this.slots[i].selection);
			}
		}
	}

	public final int getGroupCount() {
		return this.groupCount;
	}

	/**
	 * Takes a group id, not a slot index; map a slot to its group with getGroupId first.
	 */
	public final int getItemCount(int colorGroup) {
		return ((MaterialData[]) this.colorsByGroup.get(colorGroup)).length;
	}

	public final int getGroupId(int slot) {
		return this.slots[slot].group;
	}

	public final String getItemName(int colorGroup, int index) {
		return ((MaterialData[]) this.colorsByGroup.get(colorGroup))[index].name;
	}

	public final String getGroupName(int slot) {
		return this.slots[slot].name;
	}

	public final int getSelectedIndex(int slot) {
		return this.slots[slot].selection;
	}

	/*
	 * Sets the color selection of a slot and applies its material to the
	 * painted shapes. If the activate parameter is set, the selection also
	 * gets stored in the XML file and is passed on to the helicopter model.
	 */
	public final void setSelection(int slot, int selection, boolean activate) {
		// selection indexes the slot's group array, so it must be below getItemCount of that
		// group.
		this.slots[slot].selection = selection;

		Shape3D shape;
		Vector paintedShapes = this.owner.getModel().getShapes(this.slots[slot].name);
		int colorGroup = this.slots[slot].group;

		for (int i = 0; i < paintedShapes.size(); ++i) {
			shape = (Shape3D) paintedShapes.get(i);

			shape.getAppearance().getMaterial()
				 .setAmbientColor(((MaterialData[]) this.colorsByGroup.get(Integer.valueOf(colorGroup)))[selection].ambient[0],
				 				  ((MaterialData[]) this.colorsByGroup.get(Integer.valueOf(colorGroup)))[selection].ambient[1],
				 				  ((MaterialData[]) this.colorsByGroup.get(Integer.valueOf(colorGroup)))[selection].ambient[2]);

			shape.getAppearance().getMaterial()
				 .setDiffuseColor(((MaterialData[]) this.colorsByGroup.get(Integer.valueOf(colorGroup)))[selection].diffuse[0],
				 				  ((MaterialData[]) this.colorsByGroup.get(Integer.valueOf(colorGroup)))[selection].diffuse[1],
				 				  ((MaterialData[]) this.colorsByGroup.get(Integer.valueOf(colorGroup)))[selection].diffuse[2]);

			shape.getAppearance().getMaterial()
				 .setSpecularColor(((MaterialData[]) this.colorsByGroup.get(Integer.valueOf(colorGroup)))[selection].specular[0],
				 				   ((MaterialData[]) this.colorsByGroup.get(Integer.valueOf(colorGroup)))[selection].specular[1],
				 				   ((MaterialData[]) this.colorsByGroup.get(Integer.valueOf(colorGroup)))[selection].specular[2]);
		}

		if (activate) {
			// Writes every slot, not only this one, back to the same file that load read.
			XmlSettings xml = new XmlSettings(this.path);
			xml.writeSlots(this.slots);
		}

		if (activate) {

			final HelicopterInfo data = this.owner.getInfo();
			HelicopterModel model = null;
			if (data instanceof HelicopterModel) {
				model = (HelicopterModel) data;
			}

			if (model != null) {
				model.setColorIndex(slot, selection);

				// The model's skin name is only sent on when a session is running.
				if (MultiplayerSession.getInstance().hasSession()) {
					MultiplayerSession.getInstance().setSkinName(model.getSkinName());
				}
			}
		}
	}
}
