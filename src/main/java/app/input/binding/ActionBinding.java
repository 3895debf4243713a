/*
 * Base for named input actions: each subclass fixes its repeatable and stateful flags in the
 * constructor, supplies a bundle key through getName, and does its work in execute, which receives
 * an int state.
 */
package app.input.binding;

import app.core.AppContext;
import app.plasma.world.HeliRenderLoop;

public abstract class ActionBinding
{
    /**
     * Null until setSimulation runs, so subclasses that dereference it in execute need that call
     * first.
     */
    protected HeliRenderLoop simulation;

    private boolean repeatable;

    private boolean stateful;

    protected ActionBinding(boolean repeatable, boolean stateful)
    {
        this.repeatable = repeatable;
        this.stateful = stateful;
    }

    public final void setSimulation(HeliRenderLoop simulation)
    {
        this.simulation = simulation;
    }

    public String getName()
    {
        return "not implemented";
    }

    // Looks up the localized label using the binding name as key
    public final String getLabel()
    {
        final String key = getName();
        return AppContext.getInstance().getBundle().getString(key);
    }

    // Default does nothing; subclasses perform their action here
    public void execute(int state)
    {
    }

    public final boolean isRepeatable()
    {
        return repeatable;
    }

    public final boolean isStateful()
    {
        return stateful;
    }
}
