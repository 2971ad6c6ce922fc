/*
 * Serializable configuration that can expose a list of further configurations.
 */
package zendesk.config;

import java.io.Serializable;
import java.util.List;

public interface Configuration extends Serializable {

    List<Configuration> getConfigurations();

}
