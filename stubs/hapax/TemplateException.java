// Stand-in for the hapax template library: a template that cannot be loaded.
package hapax;

public class TemplateException extends Exception {

    public TemplateException(String message) {
        super(message);
    }
}
