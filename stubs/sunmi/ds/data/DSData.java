// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.data.DSData), not served by any registry. Written from
// compliant.citaq.vfdDevice and its UPacketFactory: data exchanged with the second screen, and its kind.
package sunmi.ds.data;

public class DSData {

    public enum DataType {
        DATA
    }

    public DataType dataType;
    public String data;
}
