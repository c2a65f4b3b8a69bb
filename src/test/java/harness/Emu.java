/*
 * Hosts the game MIDlet in a windowless MicroEmulator and lets scenarios drive it. boot builds the
 * emulator once per JVM. start then makes a new child-first class loader for every run, so each
 * start gets fresh game statics while record stores persist, and it destroys the earlier MIDlet
 * first through stop. Scenarios are loaded through that same loader by run. They use press,
 * release, key and sync to push input through the display's event queue and wait for it, call to
 * reach non-public methods, and screen to capture a frame. The static fields allow only one MIDlet
 * at a time.
 */
package harness;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.Injected;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.MIDletTimer;
import org.microemu.app.util.MIDletTimerTask;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Windowless MicroEmulator for JUnit tests, set up like org.microemu.app.Headless: a 240x320
 * resizable device, record stores in memory (nothing under ~/.microemulator).
 *
 * start() loads the MIDlet through a fresh MIDletClassLoader (the emulator's own loader, so the
 * getResourceAsStream rewriting applies) over target/classes and target/test-classes. Each start
 * gives fresh static state of the game; record stores live for the whole JVM.
 * The loader is child-first: anything in those two folders (game, stubs, test scenarios) is
 * loaded and instrumented by it; everything else (java.*, javax.microedition.*, org.junit.*,
 * org.microemu.*, and package harness) comes from the parent, so assertion errors propagate as
 * usual. Its asm 3.1 cannot read invokedynamic: no lambdas or method references in any class it
 * loads (game, stubs, scenarios); anonymous classes are fine.
 *
 * A scenario is a public Runnable with a public no-arg constructor under src/test/java, in the
 * game's package (e.g. com) to reach package/protected members; run(name) runs it on the calling
 * thread. It may call Emu's static methods. The JUnit test itself must not touch game classes: it
 * would get the parent loader's uninstrumented copy.
 *
 * Time: start(cls, true) calls startApp(), so whatever thread the MIDlet starts (the game loop,
 * update() every 75 ms) runs freely. start(cls, false) only constructs the MIDlet: nothing ticks
 * unless the scenario drives it: e.g. build the canvas with midlet(), setCurrent it, then per tick
 * call(canvas, "update") and screen() (or canvas.repaint() + sync()) to paint.
 */
public final class Emu {
    /**
     * The navigation and soft keys are negative codes; STAR and POUND are the character codes of
     * '*' and '#'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, POUND = 35; // digits: '0'..'9'

    /**
     * One display component serves every start: the context below hands it out, and screen() reads
     * its image.
     */
    private static final NoUiDisplayComponent SCREEN = new NoUiDisplayComponent();
    /**
     * Replaced on each start; stop clears only midlet, so loader stays usable for run after a
     * stop.
     */
    private static Common emulator;
    private static MIDletClassLoader loader;
    private static MIDlet midlet;

    private Emu() {
    }

    /**
     * The first call builds the emulator and every later call returns at once, so the parameters
     * below are applied once per JVM.
     */
    private static void boot() {
        if (emulator != null) {
            return;
        }
        // Set before the device objects below touch AWT, so they work without a display.
        System.setProperty("java.awt.headless", "true");
        emulator = new Common(new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return SCREEN; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources resolve against the current MIDlet's class, so they come through its
            // MIDletClassLoader and see both class folders.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // URL requests from the game are refused.
            public boolean platformRequest(String url) { return false; }
        });
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    }

    /** Starts the MIDlet (destroying one started before); see the class comment for startApp. */
    public static synchronized MIDlet start(String midletClass, boolean startApp) throws Exception {
        // boot comes first so the very first start has an emulator; stop then destroys any earlier
        // MIDlet before its loader is replaced.
        boot();
        stop();
        // test is the folder holding Emu's compiled class, and classes is its sibling:
        // target/test-classes gives target/classes.
        String test = new File(Emu.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String classes = new File(new File(test).getParentFile(), "classes").getPath();
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.addAppClassPath(classes + File.pathSeparator + test);
        loader = new MIDletClassLoader(Emu.class.getClassLoader()) {
            // Its own rule sends only java.* and javax.* to the parent and copies any other class
            // it can find (org.junit, org.microemu) into itself. Here: only classes in our two
            // folders, less this package, are its own.
            public boolean classLoadByParent(String name) {
                // Example: com.MainMidlet is found in the folders and loaded here;
                // org.junit.Assert is not found there and goes to the parent; harness.Emu is found
                // in test-classes but still goes to the parent, so tests and scenarios share one
                // Emu and its statics.
                return super.classLoadByParent(name) || name.startsWith("harness.")
                        || findResource(getClassResourceName(name)) == null;
            }
        };
        loader.configure(config, false);
        for (Class<?> c : new Class<?>[] {Injected.class, MIDletThread.class, MIDletTimer.class, MIDletTimerTask.class}) {
            loader.disableClassPreporcessing(c);
        }
        // Resource lookups through MIDletResourceLoader now use the new loader rather than the one
        // from the previous start.
        MIDletResourceLoader.classLoader = loader;
        MIDletContext context = new MIDletContext();
        // The context is bound to this thread only while the MIDlet is built and started; the
        // finally unbinds it even if construction throws.
        MIDletBridge.setThreadMIDletContext(context);
        try {
            // Loaded by name through the new loader, which gives fresh copies of the game classes
            // and their statics.
            midlet = (MIDlet) loader.loadClass(midletClass).getDeclaredConstructor().newInstance();
            MIDletBridge.setCurrentMIDlet(midlet);
            if (startApp) {
                context.getMIDletAccess().startApp();
            }
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        sync(); // setCurrent is queued: let it land
        return midlet;
    }

    /** The MIDlet from the last start (a scenario may cast it to the game's class). */
    public static MIDlet midlet() {
        return midlet;
    }

    /** destroyApp(true) on the running MIDlet; its threads are stopped by the emulator. */
    public static synchronized void stop() throws Exception {
        // Does nothing when no MIDlet runs, so start can call it every time, and clearing midlet
        // keeps a second stop from destroying it again.
        if (midlet != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            midlet = null;
        }
    }

    /** Runs the scenario class, loaded by the MIDlet's class loader, on this thread. */
    public static void run(String scenarioClass) throws Exception {
        ((Runnable) loader.loadClass(scenarioClass).getDeclaredConstructor().newInstance()).run();
    }

    /** Calls a method of any access (e.g. the private update()) by name, for scenarios. */
    public static Object call(Object target, String method, Object... args) {
        // Walks from the runtime class up through its superclasses and takes the first declared
        // method with a matching name and argument count. Argument types are not compared, so
        // overloads with equal counts resolve to whichever getDeclaredMethods lists first;
        // primitive arguments arrive boxed and invoke unboxes them.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // The method's own exception is rethrown unwrapped, so an AssertionError
                        // or checked exception from the game reaches the test as it was thrown.
                        throw sneaky(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + method);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        // The cast to T is unchecked and erased, so any Throwable is thrown without being
        // declared; the return type only lets callers write throw sneaky(...).
        throw (T) t;
    }

    private static DisplayAccess display() {
        // The Display is requested first and its result dropped, so getDisplayAccess is read only
        // after getDisplay has run for this MIDlet.
        Display.getDisplay(midlet);
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Key down through the emulator's event queue; returns once the canvas has handled it. */
    public static void press(int keyCode) {
        // The key goes into the event queue, and sync returns only after it has been handled.
        display().keyPressed(keyCode);
        sync();
    }

    public static void release(int keyCode) {
        display().keyReleased(keyCode);
        sync();
    }

    /** press then release. A game that polls keys once per tick needs press, a tick, release. */
    public static void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    /** Waits until the display's event queue has run everything queued so far (keys, paints). */
    public static void sync() {
        // callSerially runs the task after everything already queued, so the count-down means
        // those events are done. The method reference is allowed because Emu comes from the parent
        // loader, not the MIDlet's.
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        try {
            // A ten-second bound turns a stalled event thread into a failure rather than a hung
            // test.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("event queue did not drain in 10 s");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Repaints the current screen and returns a copy of its 240x320 pixels. */
    public static BufferedImage screen() {
        // The first sync lets pending events land, repaint queues a paint, and the second sync
        // waits for it before the image is read.
        sync();
        display().repaint();
        sync();
        J2SEMutableImage image = (J2SEMutableImage) SCREEN.getDisplayImage();
        // The image stays null until something has been painted.
        if (image == null) {
            throw new AssertionError("nothing painted yet: no current Displayable");
        }
        // Drawing into a new RGB image detaches the result from the display buffer, so later
        // paints leave the returned copy unchanged.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image.getImage(), 0, 0, null);
        return copy;
    }
}
