/*
 * Abstract servlet base that gives admin pages shared response and template helpers. The two
 * writer methods set an HTML UTF-8 content type. echo closes the writer after writing, while print
 * leaves it open for more output. The three template methods load a hapax template from the
 * "view/admin/" resource path and render a filled data dictionary to a string, which a subclass
 * can then pass to echo or print.
 */
package vng.banking.admin.service;

import hapax.Template;
import hapax.TemplateDataDictionary;
import hapax.TemplateException;
import hapax.TemplateLoader;
import hapax.TemplateResourceLoader;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.thrift.TException;

public abstract class BankingCore extends HttpServlet {

    private static Logger logger_ = Logger.getLogger(BankingCore.class);

    
    /**
     * Always returns false, so maintenance mode never blocks a request unless a subclass overrides
     * this.
     */
    protected boolean checkMainTain(int userID, HttpServletRequest request, HttpServletResponse response) {
        return false;
    }

    /**
     * Closing the writer ends the response body, so only one echo call per request can write
     * output.
     */
    protected void echo(Object text, HttpServletResponse response) {
        PrintWriter out = null;
        try {
            response.setContentType("text/html;charset=UTF-8");
            out = response.getWriter();
            out.print(text);
            out.close();
        } catch (IOException ex) {
            logger_.error(ex.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Gives the address of the direct peer, which is a proxy's address when requests pass through
     * one.
     */
    protected String getClientIP(HttpServletRequest request) {
        return request.getRemoteAddr();
    }

    /**
     * Unlike echo, the writer stays open, so several calls can add to one response. IOException
     * goes to the caller instead of being logged.
     */
    protected void print(Object obj, HttpServletResponse response) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");

        response.getWriter().print(obj);
    }
    
    protected String applyTemplateAdmin(TemplateDataDictionary dic) throws TemplateException {
        // A new loader is created on each call, so templates are looked up afresh every time a
        // page is rendered.
        TemplateLoader templateLoader = TemplateResourceLoader.create("view/admin/");

        Template template = templateLoader.getTemplate("layout");

        return template.renderToString(dic);
    }
    
    protected String applyTemplate(TemplateDataDictionary dic) throws TemplateException {
        TemplateLoader templateLoader = TemplateResourceLoader.create("view/admin/");

        Template template = templateLoader.getTemplate("layout_monitor");

        return template.renderToString(dic);
    }
    
    protected String applyTemplateDetail(TemplateDataDictionary dic) throws TemplateException {
        TemplateLoader templateLoader = TemplateResourceLoader.create("view/admin/");

        Template template = templateLoader.getTemplate("tranxbyuser_detail");

        return template.renderToString(dic);
    }
    /**
     * Prints the current time as a Date and then as whole epoch seconds; integer division drops
     * the milliseconds, so 5123 ms becomes 5.
     */
    public static void main(String[] args) throws TException{
        Calendar c = Calendar.getInstance();
        System.out.println(c.getTime());
        c = Calendar.getInstance();
        System.out.println(c.getTimeInMillis() /1000);
        
        
    }
}
