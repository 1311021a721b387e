/*
 * Dispatches printer operations to per-vendor driver classes chosen by a
 * pCompliant.InternalDeviceEnum, and most calls build a new driver instance rather than keeping
 * one. print reaches most types, while the setup, capability, image and feed methods act only for
 * CHDROID or Casio_VX200. The create, open, close and stream methods share one caller-held object:
 * create makes it and the others cast it back to the CHDROID driver. initialize and reset share
 * the static staticValues.FIRST_TIME flag, and getSelfStatus converts vendor status values into
 * this class's own enum for the types isSelfStatusControlled accepts.
 */
package com.zenvatix.compliant.api;

import com.zenvatix.compliant.chdroid.staticValues;
import com.zenvatix.compliant.citaq.printerK1Device;
import com.zenvatix.compliant.ingenico.printerAPOSDevice;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.psCommon;

import java.io.InputStream;
import java.io.OutputStream;

public class printerDevice {

  /**
   * Returns true when the type has a route here and false from the default branch; no driver
   * result is read, so true does not confirm that anything printed. paperWidth is forwarded only
   * to the Citaq, Sunmi T1, Aevi, Ingenico Axium and Ingenico APOS drivers.
   */
  public boolean print(pCompliant.InternalDeviceEnum ide,
                       int paperWidth,
                       byte[] buffer) {

    // A null ide throws NullPointerException at this switch, as with any Java enum switch, and the
    // same holds for every method of the class.
    switch (ide) {

      // Calsato
      case Calsato_EcoPlus:
        // Calsato_EcoPlus sends nothing but still reaches the final return and reports true.
        break;

      // Chd
      case CHDROID:
        (new com.zenvatix.compliant.chdroid.printerDevice()).print(buffer);
        return true;

      // Citaq
      case CitaqV1:
        (new com.zenvatix.compliant.citaq.printerDevice()).print(pCompliant.InternalDeviceEnum.CitaqV1, paperWidth, buffer);
        return true;

      // Sunmi T1
      case SunmiT1:
      // SunmiT1Mini falls through to the SunmiT1 branch and reaches the driver labelled as
      // SunmiT1, so both models print the same way.
      case SunmiT1Mini:
        (new com.zenvatix.compliant.citaq.printerDevice()).print(pCompliant.InternalDeviceEnum.SunmiT1, paperWidth, buffer);
        return true;

      // Sunmi K1
      case SunmiK1:
        (new printerK1Device()).print(pCompliant.InternalDeviceEnum.SunmiK1, buffer);
        return true;

      // Casio Vx200
      case Casio_VX200:
        (new com.zenvatix.compliant.vx200.printerDevice()).print(buffer);
        return true;

      // Aevi
      case AEVI:
        (new com.zenvatix.compliant.aevi.printerDevice()).print(paperWidth, buffer);
        return true;

      // Ingenico Axium
      case INGENICO_AXIUM_D7:
        (new com.zenvatix.compliant.ingenico.printerDevice()).print(pCompliant.InternalDeviceEnum.INGENICO_AXIUM_D7, paperWidth, buffer);
        return true;

      // Ingenico APOS
      case INGENICO_APOS:
        (new printerAPOSDevice()).print(paperWidth, buffer);
        return true;

      // Any type not listed above, such as Calsato_Econano or Casio_VX7000, lands here and print
      // reports false.
      default:
        return false;
    }

    // Reached only from the Calsato_EcoPlus case; every other case returns inside the switch.
    return true;

  }

  public void initialize(pCompliant.InternalDeviceEnum ide) {

    switch (ide) {
      case CHDROID:
        // The init command goes out only while FIRST_TIME is true, so repeated initialize calls
        // send it once until reset sets the flag back.
        if (staticValues.FIRST_TIME) {
          (new com.zenvatix.compliant.chdroid.printerDevice()).commandInitialize();
        }
        // Cleared after every CHDROID call, whether or not the command was sent; other types leave
        // the flag untouched.
        staticValues.FIRST_TIME = false;
        break;
    }
  }

  /**
   * Unlike initialize, this sends the CHDROID post-initialize command on every call with no flag
   * check.
   */
  public void postInitialize(pCompliant.InternalDeviceEnum ide) {

    switch (ide) {
      case CHDROID:
        (new com.zenvatix.compliant.chdroid.printerDevice()).commandPostInitialize();
        break;
    }
  }

  /**
   * Only CHDROID has a capabilities source; every other type yields null, which callers must
   * handle.
   */
  public psCommon.PrinterCapabilities GetPrinterCapabilities(pCompliant.InternalDeviceEnum ide){

    switch (ide) {
      case CHDROID:
        return   (new com.zenvatix.compliant.chdroid.printerDevice()).GetPrinterCapabilities();
    }
    return null;
  }

  public void reset(pCompliant.InternalDeviceEnum ide) {

    switch (ide) {
      case CHDROID:
        // Re-arms the one-shot init so the next CHDROID initialize sends its command again;
        // nothing is sent to the device here.
        staticValues.FIRST_TIME = true;
        break;
    }
  }

  /**
   * Only Casio_VX200 accepts images; for other types the bitmap is silently dropped.
   */
  public void sendImage(pCompliant.InternalDeviceEnum ide, android.graphics.Bitmap image) {

    switch (ide) {
      case Casio_VX200:
        (new com.zenvatix.compliant.vx200.printerDevice()).sendImage(image);
        break;
    }
  }

  public void sendImage(pCompliant.InternalDeviceEnum ide, android.graphics.Bitmap[] images) {

    switch (ide) {
      case Casio_VX200:
        (new com.zenvatix.compliant.vx200.printerDevice()).sendImage(images);
        break;
    }
  }

  public void feed(pCompliant.InternalDeviceEnum ide) {

    switch (ide) {
      case Casio_VX200:
        (new com.zenvatix.compliant.vx200.printerDevice()).doFeed();
        break;
    }
  }

  /**
   * Returns the CHDROID driver object, which the caller must keep and hand back to open, close and
   * the stream getters with the same ide; every other type gets null.
   */
  public Object create(pCompliant.InternalDeviceEnum ide) {

    switch (ide) {

      // Calsato
      case Calsato_EcoPlus:
        return null;

      // Chd
      case CHDROID:
        return (new com.zenvatix.compliant.chdroid.printerDevice());
    }

    return null;
  }

  public boolean open(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_EcoPlus:
        return false;

      // Chd
      case CHDROID:
        // device must be the object create returned for CHDROID; another class throws
        // ClassCastException and a null device throws NullPointerException.
        return ((com.zenvatix.compliant.chdroid.printerDevice) device).doOpen();

    }

    return false;
  }

  public void close(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Chd
      case CHDROID:
        ((com.zenvatix.compliant.chdroid.printerDevice) device).doClose();
        break;
    }
  }

  public InputStream getInputStream(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_EcoPlus:
        return null;

      // Chd
      case CHDROID:
        return ((com.zenvatix.compliant.chdroid.printerDevice) device).getInputStream();
    }

    return null;
  }

  public OutputStream getOutputStream(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_EcoPlus:
        return null;

      // Chd
      case CHDROID:
        return ((com.zenvatix.compliant.chdroid.printerDevice) device).getOutputStream();
    }

    return null;
  }

  // Returns a flag indicating if the status for a device is self controlled
  public boolean isSelfStatusControlled(pCompliant.InternalDeviceEnum ide) {

    // True for exactly the four types getSelfStatus handles, so callers can check this before
    // asking for status.
    switch (ide) {

      case CitaqV1:
      case SunmiT1:
      case SunmiT1Mini:
      case SunmiK1:
        return true;
    }

    return false;
  }

  // Returns the status for a device if self controlled
  public void getSelfStatus(pCompliant.InternalDeviceEnum ide,
                            printerDevice.iInternalPrinterStatusCallback callback) {

    // For types other than CitaqV1, SunmiT1, SunmiT1Mini and SunmiK1 the callback is never
    // invoked. Each branch passes an adapter that maps the vendor value to the same-named value
    // here; a null callback still triggers the query, but its result is discarded.
    switch (ide) {

      case CitaqV1:
        (new com.zenvatix.compliant.citaq.printerDevice()).getPrinterStatus(pCompliant.InternalDeviceEnum.CitaqV1,
                new com.zenvatix.compliant.citaq.printerDevice.iInternalPrinterStatusCallback() {
                  @Override
                  public void readedStatus(com.zenvatix.compliant.citaq.printerDevice.InternalPrinterStatusEnum readedStatus) {
                    // Any vendor value not matched by these cases is not forwarded to the caller.
                    switch (readedStatus) {
                      case Normal:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;
                      case OutOfPaper:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                        break;
                      case OpenCover:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                        break;
                      case OtherError:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    }
                  }
                });
        break;

      // SunmiT1 and SunmiT1Mini use the same citaq driver, the same CitaqV1 type argument and the
      // same mapping as the CitaqV1 branch.
      case SunmiT1:
      case SunmiT1Mini:
        (new com.zenvatix.compliant.citaq.printerDevice()).getPrinterStatus(pCompliant.InternalDeviceEnum.CitaqV1,
                new com.zenvatix.compliant.citaq.printerDevice.iInternalPrinterStatusCallback() {
                  @Override
                  public void readedStatus(com.zenvatix.compliant.citaq.printerDevice.InternalPrinterStatusEnum readedStatus) {
                    switch (readedStatus) {
                      case Normal:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;
                      case OutOfPaper:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                        break;
                      case OpenCover:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                        break;
                      case OtherError:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    }
                  }
                });
        break;

      // SunmiK1 reads its status through printerK1Device and that class's own enum, mapped the
      // same way.
      case SunmiK1:
        (new printerK1Device()).getPrinterStatus(pCompliant.InternalDeviceEnum.SunmiK1,
                new printerK1Device.iInternalPrinterStatusCallback() {
                  @Override
                  public void readedStatus(printerK1Device.InternalPrinterStatusEnum readedStatus) {
                    switch (readedStatus) {
                      case Normal:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;
                      case OutOfPaper:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                        break;
                      case OpenCover:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                        break;
                      case OtherError:
                        if (callback != null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    }
                  }
                });
        break;
    }
  }

  /**
   * Vendor-neutral status values, so callers need not depend on the citaq or K1 driver enums.
   */
  public enum InternalPrinterStatusEnum {
    Normal,
    OutOfPaper,
    OpenCover,
    OtherError
  }

  public interface iInternalPrinterStatusCallback {
    void readedStatus(InternalPrinterStatusEnum readedStatus);
  }

}
