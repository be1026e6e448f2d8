// Stand-in for the host's COM.FutureTense.Servlet.Resolver: a resolver the host's servlet asks to map a requested URL to a web reference; the host calls the implementation's resolve, nothing here calls it through this type.
package COM.FutureTense.Servlet;

public interface Resolver
{
}
