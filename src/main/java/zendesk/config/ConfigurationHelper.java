package zendesk.config;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * A helper class for retrieving and persisting configurations.
 */

@Deprecated
public class ConfigurationHelper {

    /**
     * This is a holder of its own, not getInstance(). ConfigurationHolder keeps no per-instance
     * state, so the results are the same.
     */
    private static ConfigurationHolder holder = new ConfigurationHolder();

    /**
     * Each static method passes straight through to ConfigurationHolder and follows its rules,
     * including the shared storage key.
     */
    public static List<Configuration> addIfAbsent(List<Configuration> configurationList, Configuration configuration) {
        return holder.addIfAbsent(configurationList, configuration);
    }

    /**
     * Use for persisting the configuration itself only (activity case)
     *
     * @param bundle        the bundle to persist the configuration in
     * @param configuration configuration to be persisted
     */
    public static void putInBundle(final Bundle bundle, Configuration configuration) {
        holder.putInBundle(bundle, configuration);
    }

    /**
     * Use for persisting the configuration itself only (activity case)
     *
     * @param launchIntent  the intent to persist the configuration in
     * @param configuration configuration to be persisted
     */
    public static void putInIntent(Intent launchIntent, Configuration configuration) {
        holder.putInIntent(launchIntent, configuration);
    }

    /**
     * Subclass instances match, and null means none was found.
     */
    public static <E extends Configuration> E findInList(List<Configuration> configurationList, Class<E> clazz) {
        return holder.findInList(configurationList, clazz);
    }

    /**
     * Use for retrieving persisted configuration in Activity case
     *
     * @param bundle the bundle where configuration is persisted
     * @return the configuration if found in persistence or null
     */
    public static <E extends Configuration> E getFromBundle(Bundle bundle, Class<E> clazz) {
        // Null when the bundle is null, the key is absent, or the type differs.
        return holder.getFromBundle(bundle, clazz);
    }

    /**
     * Use for retrieving persisted configuration in beyond Activity case
     *
     * @param properties the map to be used to retrieve configuration object
     * @return the configuration if found in persistence or null
     */
    public static <E extends Configuration> E getFromMap(final Map<String, Object> properties, Class<E> clazz) {
        // Null when the map is null, the key is absent, or the type differs.
        return holder.getFromMap(properties, clazz);
    }
}
