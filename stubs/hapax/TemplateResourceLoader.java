// Stand-in for the hapax template library: loads "<prefix><name>.html" from the classpath.
package hapax;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TemplateResourceLoader implements TemplateLoader {

    private final String prefix;

    private TemplateResourceLoader(String prefix) {
        this.prefix = prefix;
    }

    public static TemplateLoader create(String prefix) {
        return new TemplateResourceLoader(prefix);
    }

    @Override
    public Template getTemplate(String name) throws TemplateException {
        String path = prefix + name + ".html";
        try (InputStream in = TemplateResourceLoader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new TemplateException("Template not found: " + path);
            }
            return new Template(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new TemplateException(ex.getMessage());
        }
    }
}
