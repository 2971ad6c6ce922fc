package zendesk.config;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class allows the usage of configuration on other places than the activity.
 * You can persist the configuration, and set it back when needed.
 */
public class ConfigurationHolder {

    /**
     * Bundle, Intent and map storage all use this one key, so each container holds at most one
     * configuration and a second put replaces the first.
     */
    static String configurationKey = "ZENDESK_CONFIGURATION";
    private static ConfigurationHolder INSTANCE = new ConfigurationHolder();

    public static ConfigurationHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new list and never modifies the input. The configuration is appended only when no
     * element is an instance of its runtime class, so an element of a subclass also counts as
     * present.
     */
    public List<Configuration> addIfAbsent(List<Configuration> configurationList, Configuration configuration) {
        List<Configuration> mergedConfiguration = new ArrayList<>(configurationList);
        if (findInList(configurationList, configuration.getClass()) == null) {
            mergedConfiguration.add(configuration);
        }
        return mergedConfiguration;
    }

    /**
     * Use for persisting the configuration itself only (activity case)
     *
     * @param bundle        the bundle to persist the configuration in
     * @param configuration configuration to be persisted
     */
    public void putInBundle(final Bundle bundle, Configuration configuration) {
        bundle.putSerializable(configurationKey, configuration);
    }

    /**
     * Use for persisting the configuration itself only (activity case)
     *
     * @param launchIntent  the intent to persist the configuration in
     * @param configuration configuration to be persisted
     */
    public void putInIntent(Intent launchIntent, Configuration configuration) {
        launchIntent.putExtra(configurationKey, configuration);
    }

    /**
     * Use for persisting a top level configuration object (persisted beyond activity case)
     *
     * @param properties    the map to persist the configuration in
     * @param configuration configuration to be persisted
     */
    public void putInMap(final Map<String, Object> properties, Configuration configuration) {
        properties.put(configurationKey, configuration);
    }

    /**
     * Returns the first element that is an instance of clazz, subclasses included. Returns null
     * for an empty list or when nothing matches. The unchecked cast is guarded by isInstance.
     */
    public <E extends Configuration> E findInList(List<Configuration> configurationList, Class<E> clazz) {
        for (Configuration configuration : configurationList) {
            if (clazz.isInstance(configuration)) {
                return (E) configuration;
            }
        }
        return null;
    }

    /**
     * Use for retrieving persisted configuration in Activity case
     *
     * @param bundle the bundle where configuration is persisted
     * @return the configuration if found in persistence or null
     */
    public <E extends Configuration> E getFromBundle(Bundle bundle, Class<E> clazz) {
        // A null bundle, a missing key, or a stored value of another type all give null.
        if (bundle != null && bundle.containsKey(configurationKey)) {
            Serializable serializable = bundle.getSerializable(configurationKey);
            if (clazz.isInstance(serializable)) {
                return (E) serializable;
            }
        }

        return null;
    }

    /**
     * Use for retrieving persisted configuration in beyond Activity case
     *
     * @param properties the map to be used to retrieve configuration object
     * @return the configuration if found in persistence or null
     */
    public <E extends Configuration> E getFromMap(final Map<String, Object> properties, Class<E> clazz) {
        // A null map, a missing key, or a value that is not a clazz instance all give null.
        if (properties != null && properties.containsKey(configurationKey)) {
            Object object = properties.get(configurationKey);
            if (clazz.isInstance(object)) {
                return (E) object;
            }
        }
        return null;
    }
}
