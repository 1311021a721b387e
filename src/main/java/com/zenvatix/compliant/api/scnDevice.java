/*
 * Follows the same lifecycle as the other routers: the object create returns is the one that open,
 * close, the stream getters and fireTrigger cast back to scnDeviceNano, so the caller keeps it and
 * passes it with the same ide.
 */
package com.zenvatix.compliant.api;

import com.zenvatix.siobase.common.pCompliant;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Routes scanner calls. Only Calsato_Econano has a driver, so every other type gets null, false or
 * a no-op.
 */
public class scnDevice {

  public Object create(pCompliant.InternalDeviceEnum ide) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:

        return (new com.zenvatix.compliant.ecoplus.scnDeviceNano());
    }

    return null;
  }

  public boolean open(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        // A device not created for Calsato_Econano fails the cast with ClassCastException.
        return ((com.zenvatix.compliant.ecoplus.scnDeviceNano) device).doOpen();
    }

    return false;
  }

  public void close(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        ((com.zenvatix.compliant.ecoplus.scnDeviceNano) device).doClose();
        break;
    }
  }

  public InputStream getInputStream(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        return ((com.zenvatix.compliant.ecoplus.scnDeviceNano) device).getInputStream();
    }

    return null;
  }

  public OutputStream getOutputStream(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        return ((com.zenvatix.compliant.ecoplus.scnDeviceNano) device).getOutputStream();
    }

    return null;
  }

  /**
   * Passes a trigger request to the Calsato_Econano driver object; for other types nothing
   * happens.
   */
  public void fireTrigger(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        ((com.zenvatix.compliant.ecoplus.scnDeviceNano) device).fireTrigger();
        break;
    }
  }

}
