// Stand-in for the hapax template library: finds a template by name.
package hapax;

public interface TemplateLoader {

    Template getTemplate(String name) throws TemplateException;
}
