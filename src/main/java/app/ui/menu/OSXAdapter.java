package app.ui.menu;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Connects the Quit and About items of the Mac OS X application menu to
 * methods of the program, through Apple's <code>com.apple.eawt</code> API,
 * reached by reflection. Where that API is absent (other systems, newer
 * Java versions) nothing is connected.
 */
public final class OSXAdapter implements InvocationHandler {

    /**
     * This is the one registered instance, set only once registration has succeeded; both handler
     * pairs are stored on it.
     */
    private static OSXAdapter adapter = null;

    private Object quitTarget;
    private Method quitHandler;
    private Object aboutTarget;
    private Method aboutHandler;

    private OSXAdapter() {
    }

    /**
     * The handler is called when Quit is chosen; its boolean result tells
     * whether the program may end.
     */
    public static void setQuitHandler(final Object target, final Method handler) {
        // When the API is absent, the handler is dropped without a message.
        if (register()) {
            adapter.quitTarget = target;
            adapter.quitHandler = handler;
        }
    }

    /**
     * The handler is called when About is chosen.
     */
    public static void setAboutHandler(final Object target, final Method handler) {
        if (register()) {
            adapter.aboutTarget = target;
            adapter.aboutHandler = handler;
            // The About item is switched on separately. If that fails, it is logged and the
            // handler stays stored.
            try {
                Object application = Class.forName("com.apple.eawt.Application").getMethod("getApplication").invoke(null);
                application.getClass().getMethod("setEnabledAboutMenu", boolean.class).invoke(application, Boolean.TRUE);
            } catch (Exception ex) {
                System.err.println("OSXAdapter could not enable the about menu: " + ex);
            }
        }
    }

    /**
     * Registers the adapter as listener of the application once.
     *
     * @return false if com.apple.eawt is not available
     */
    private static synchronized boolean register() {
        // Registration is synchronized and happens once, so the listener is never added twice.
        if (adapter != null) {
            return true;
        }
        try {
            Class applicationClass = Class.forName("com.apple.eawt.Application");
            Class listenerClass = Class.forName("com.apple.eawt.ApplicationListener");
            Object application = applicationClass.getMethod("getApplication").invoke(null);
            OSXAdapter created = new OSXAdapter();
            // The listener interface is known only at run time, so a proxy with this adapter as
            // its handler implements it.
            Object listener = Proxy.newProxyInstance(OSXAdapter.class.getClassLoader(), new Class[]{listenerClass}, created);
            applicationClass.getMethod("addApplicationListener", listenerClass).invoke(application, listener);
            // The adapter is assigned only after addApplicationListener succeeded, so a failed
            // attempt is tried again on the next call.
            adapter = created;
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        } catch (Exception ex) {
            System.err.println("OSXAdapter could not be registered: " + ex);
            return false;
        }
    }

    /**
     * Called by the application for every ApplicationListener event.
     */
    public final Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        // Object methods called on the proxy also come here. They are answered by identity so the
        // proxy works in listener lists.
        if (method.getDeclaringClass() == Object.class) {
            if (method.getName().equals("equals")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if (method.getName().equals("hashCode")) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }
            return "OSXAdapter";
        }
        Object event = (args != null && args.length > 0) ? args[0] : null;
        // Events other than quit and about, and events whose handler is unset, are ignored.
        if (method.getName().equals("handleQuit") && this.quitHandler != null) {
            Object result = this.quitHandler.invoke(this.quitTarget);
            // Only a Boolean TRUE result answers true. A null or any other result answers false.
            setHandled(event, Boolean.TRUE.equals(result));
        } else if (method.getName().equals("handleAbout") && this.aboutHandler != null) {
            this.aboutHandler.invoke(this.aboutTarget);
            setHandled(event, true);
        }
        return null;
    }

    /**
     * The event class is known only at run time, so the answer is given by reflection. A call
     * without arguments has no event and gets no answer.
     */
    private static void setHandled(final Object event, final boolean handled) {
        if (event == null) {
            return;
        }
        try {
            event.getClass().getMethod("setHandled", boolean.class).invoke(event, Boolean.valueOf(handled));
        } catch (Exception ex) {
            System.err.println("OSXAdapter could not answer the event: " + ex);
        }
    }
}
