// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.data.DSFile), not served by any registry. compliant.citaq.vfdDevice only
// receives it (and ignores it).
package sunmi.ds.data;

public class DSFile {

    public String path;
}
