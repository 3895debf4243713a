package app.training.ui;

import org.openmali.vecmath2.Colorf;
import org.xith3d.ui.hud.utils.HUDFont;
import org.xith3d.ui.hud.widgets.Label;
import org.xith3d.ui.text2d.TextAlignment;

/**
 * a scene label that displays a numeric value in red
 */
public final class ValueLabel extends Label
{
	/** the contained numeric value that is displayed on the label */
	float value=0.0f;
	
	public ValueLabel()
	{
		// A fixed 300×70 label with a 64-point monospaced font. The text starts as "0.0" and is
		// set separately from value.
		super(true, 300.0f, 70.0f);
		HUDFont font=HUDFont.getFont("DejaVu Sans Mono", HUDFont.PLAIN, 64);
		setAlignment(TextAlignment.BOTTOM_LEFT);
		setFont(font);
		// red text:
		setFontColor(new Colorf(1.0F, 0.0F, 0.0F));
		setText("0.0");
	}
	
}
