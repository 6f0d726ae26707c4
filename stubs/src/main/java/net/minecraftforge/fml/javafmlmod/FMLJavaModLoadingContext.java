// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.fml.javafmlmod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modBus;

    private FMLJavaModLoadingContext(IEventBus modBus) { this.modBus = modBus; }

    /**
     * Returns whatever standinBegin set last, and null before any call, unlike Forge, where the
     * context belongs to the mod that is currently loading.
     */
    public static FMLJavaModLoadingContext get() { return current; }

    public IEventBus getModEventBus() { return modBus; }

    /** Called by the launcher before it constructs the mod class. */
    public static void standinBegin(IEventBus modBus) { current = new FMLJavaModLoadingContext(modBus); }

    /**
     * Finds the mod's classes under the package (in directories and jars of the class loader) that carry
     * @Mod.EventBusSubscriber and registers each on the bus it names, when its sides include dist.
     */
    public static void registerSubscribers(String packagePrefix, IEventBus modBus, Dist dist) {
        String dir = packagePrefix.replace('.', '/');
        // Subscribers are picked by searching each class file's bytes for the annotation's
        // descriptor, not from Forge's scan data of the mod file.
        byte[] marker = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Set<String> found = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader.getResources(dir))) {
                if (url.openConnection() instanceof JarURLConnection jc) {
                    JarFile jar = jc.getJarFile();
                    for (JarEntry je : Collections.list(jar.entries())) {
                        if (!je.getName().startsWith(dir + "/") || !je.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(je)) {
                            if (contains(in.readAllBytes(), marker)) found.add(je.getName());
                        }
                    }
                } else {
                    Path base = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path p : (Iterable<Path>) files::iterator) {
                            if (p.toString().endsWith(".class") && contains(Files.readAllBytes(p), marker))
                                found.add(dir + "/" + base.relativize(p).toString().replace(File.separatorChar, '/'));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Scanning " + packagePrefix + " failed", e);
        }
        for (String name : found) {
            Class<?> cls;
            try {
                cls = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            // Only the sides are checked here; the annotation's modid is never compared with a
            // mod, whereas Forge skips subscribers whose modid names another mod.
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(cls);
        }
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
