// Stand-in for the hapax template library: puts each {{NAME}} variable's value in its place.
package hapax;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {

    private static final Pattern VARIABLE = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    private final String text;

    Template(String text) {
        this.text = text;
    }

    public String renderToString(TemplateDataDictionary dic) {
        return VARIABLE.matcher(text).replaceAll(
                m -> Matcher.quoteReplacement(Objects.toString(dic.getVariable(m.group(1)), "")));
    }
}
