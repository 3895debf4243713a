package app.ui.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor of a five point curve (stick at -100, -50, 0, 50, 100 %), each
 * point in percent between -range and range, drawn above its sliders
 * with the limit line(s).
 */
final class FivePointCurveEditor extends JPanel implements ChangeListener {
    /**
     * Mirrors the sliders. Index 0 is the stick at -100 % and index 4 is the stick at +100 %.
     */
    int[] values = new int[5];

    private int range;
    private float limit;
    private boolean bothSides;
    private JSlider[] sliders = new JSlider[5];
    private JPanel view;

    /**
     * @param title curve name
     * @param range largest absolute point value in percent
     * @param limit value at which the limit line is drawn
     * @param bothSides true to draw the limit at -limit too
     */
    FivePointCurveEditor(String title, int range, float limit, boolean bothSides) {
        this.range = range;
        this.limit = limit;
        this.bothSides = bothSides;
        setBorder(BorderFactory.createTitledBorder(title));
        setLayout(new BorderLayout());

        view = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                drawCurve(g, getWidth(), getHeight());
            }
        };
        view.setPreferredSize(new Dimension(150, 100));
        view.setBackground(Color.WHITE);
        add(view, BorderLayout.CENTER);

        JPanel sliderPanel = new JPanel(new GridLayout(1, 5));
        for (int i = 0; i < 5; i++) {
            // toY divides by range, so range must be above 0.
            sliders[i] = new JSlider(JSlider.VERTICAL, -range, range, 0);
            sliders[i].setPreferredSize(new Dimension(30, 100));
            sliders[i].addChangeListener(this);
            sliderPanel.add(sliders[i]);
        }
        add(sliderPanel, BorderLayout.SOUTH);
    }

    /**
     * curve needs at least five entries. Each setValue fires stateChanged midway through the loop;
     * the assignments and the final repaint settle values once the loop ends.
     */
    final void setValues(int[] curve) {
        for (int i = 0; i < 5; i++) {
            sliders[i].setValue(curve[i]);
            values[i] = curve[i];
        }
        updateView();
    }

    final void updateView() {
        view.repaint();
    }

    public final void stateChanged(ChangeEvent e) {
        for (int i = 0; i < 5; i++) {
            values[i] = sliders[i].getValue();
        }
        updateView();
    }

    private int toY(float value, int height) {
        // Maps +range to the top row and -range to the bottom row. For example, with range 100 and
        // height 101: 100 gives 0, 0 gives 50, and -100 gives 100.
        return Math.round((height - 1) * (range - value) / (2.0f * range));
    }

    private void drawCurve(Graphics g, int width, int height) {
        g.setColor(Color.LIGHT_GRAY);
        g.drawLine(0, toY(0, height), width, toY(0, height));
        g.setColor(Color.RED);
        // The limit uses the same scale, so a limit beyond range falls outside the view.
        g.drawLine(0, toY(limit, height), width, toY(limit, height));
        if (bothSides) {
            g.drawLine(0, toY(-limit, height), width, toY(-limit, height));
        }
        g.setColor(Color.BLUE);
        for (int i = 0; i < 4; i++) {
            // x steps in integer quarters of the width. A width of 201 gives 0, 50, 100, 150 and
            // 200.
            g.drawLine(i * (width - 1) / 4, toY(values[i], height), (i + 1) * (width - 1) / 4, toY(values[i + 1], height));
        }
    }
}
