// Stand-in for the hapax template library: the variables a template is rendered with.
package hapax;

import java.util.HashMap;
import java.util.Map;

public class TemplateDataDictionary {

    private final Map<String, String> variables = new HashMap<>();

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public String getVariable(String name) {
        return variables.get(name);
    }
}
