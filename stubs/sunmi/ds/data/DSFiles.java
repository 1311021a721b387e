// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.data.DSFiles), not served by any registry. compliant.citaq.vfdDevice only
// receives it (and ignores it).
package sunmi.ds.data;

import java.util.List;

public class DSFiles {

    public List<DSFile> files;
}
