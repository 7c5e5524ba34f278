/*
 * Runs each JUnit test method inside a JetSkiMIDlet that a headless MicroEmulator has just
 * started, with its record store kept in memory. For every method, the statement sets up the
 * emulator through its private field and starts the MIDlet. It then loads the test class again
 * through the MIDlet's class loader and builds an instance, hands it the host function and calls
 * the method by name. The host function drives the emulator from inside the test: pause, resume,
 * restart or a record store that refuses to open. It always answers the MIDlet that is current
 * afterwards. The MIDlet is destroyed whether the test passes or fails.
 */
package arcadia.game.jetski;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

import javax.microedition.rms.RecordStoreFullException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;

/**
 * Runs each test in a MIDlet that MicroEmulator starts headless, with a record store in memory:
 * the test class is loaded again through that MIDlet's class loader, so that it reaches the
 * game's package members, and is handed the host's calls (see MidletTest.host).
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

    public EmulatorRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    protected Statement methodBlock(final FrameworkMethod method) {
        return new Statement() {
            public void evaluate() throws Throwable {
                // Clears the emulator logger's appenders so its output does not mix with the test
                // report.
                Logger.removeAllAppenders();
                Headless headless = new Headless();
                // Headless keeps its Common in a private field; reflection reaches it so the
                // runner can set parameters and start or restart the MIDlet itself.
                Field field = Headless.class.getDeclaredField("emulator");
                field.setAccessible(true);
                final Common emulator = (Common) field.get(headless);
                // Both paths resolve against the working directory, so the tests must run from the
                // project root after main and test classes are compiled.
                String classpath = new File("target/classes").getAbsolutePath() + File.pathSeparator
                        + new File("target/test-classes").getAbsolutePath();
                // "--rms memory" keeps records in memory rather than on disk, and the trailing
                // class name picks the MIDlet to launch.
                emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclasspath",
                        classpath, JetSkiMIDlet.class.getName())),
                        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                        J2SEDevice.class);
                // Any call other than the four named ones, such as "midlet", does nothing and just
                // answers the current MIDlet; the answer is read after the action, so "restart"
                // hands back the new instance.
                Function<String, Object> host = new Function<String, Object>() {
                    public Object apply(String call) {
                        try {
                            if (call.equals("pause")) {
                                MIDletBridge.getMIDletAccess().pauseApp();
                            } else if (call.equals("resume")) {
                                MIDletBridge.getMIDletAccess().startApp();
                            } else if (call.equals("restart")) {
                                // Starts a fresh MIDlet in the same emulator, and so on its
                                // current record store manager, which lets data saved before the
                                // call be read back by the new instance.
                                emulator.initMIDlet(true);
                            } else if (call.equals("full")) {
                                // From now on no store opens or is deleted, as on a full phone.
                                final RecordStoreManager stores = emulator.getRecordStoreManager();
                                // The proxy forwards every method to the previous manager except
                                // those whose names end in "RecordStore", which throw instead; the
                                // choice rests on the name suffix alone.
                                emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(
                                        getClass().getClassLoader(), new Class<?>[] {RecordStoreManager.class},
                                        new InvocationHandler() {
                                            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                                                if (m.getName().endsWith("RecordStore")) {
                                                    throw new RecordStoreFullException();
                                                }
                                                return m.invoke(stores, args);
                                            }
                                        }));
                            }
                        } catch (Exception e) {
                            // Function.apply cannot throw checked exceptions, so failures from the
                            // emulator calls reach the test wrapped in a RuntimeException.
                            throw new RuntimeException(e);
                        }
                        return MIDletBridge.getCurrentMIDlet();
                    }
                };
                // The MIDlet must be running before its class loader can be asked for the test
                // class.
                emulator.initMIDlet(true);
                Object midlet = MIDletBridge.getCurrentMIDlet();
                try {
                    // A class's runtime package is its name plus its defining loader, so only this
                    // copy, loaded alongside the game's classes, may touch their package-private
                    // members; the copy JUnit loaded could not.
                    Class<?> test = midlet.getClass().getClassLoader().loadClass(getTestClass().getName());
                    Object instance = test.getConstructor().newInstance();
                    // attach must run before the test body: it stores the host and waits for the
                    // game canvas, stopping its frame loop.
                    test.getMethod("attach", Function.class).invoke(instance, host);
                    test.getMethod(method.getName()).invoke(instance);
                } catch (InvocationTargetException e) {
                    // Rethrows the test's own failure, such as an AssertionError, instead of the
                    // reflection wrapper, so JUnit reports the real cause.
                    throw e.getCause();
                } finally {
                    // Runs on whichever MIDlet is current at the end, which after a "restart" is
                    // the newest one.
                    MIDletBridge.getMIDletAccess().destroyApp(true);
                }
            }
        };
    }
}
