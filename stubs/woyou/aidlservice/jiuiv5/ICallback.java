// Stand-in for the Sunmi printer service's result callback (woyou.aidlservice.jiuiv5.ICallback), not served by any
// registry. The project passes null where IWoyouService takes one.
package woyou.aidlservice.jiuiv5;

public interface ICallback {
}
