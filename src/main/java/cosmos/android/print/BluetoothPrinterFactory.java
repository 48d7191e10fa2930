/*
 * Chooses the ICosmosPrinter implementation for a connected Bluetooth device from the device's
 * name, and is reached through a lazily created shared instance.
 */
package cosmos.android.print;

import android.bluetooth.BluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothPrinterFactory {
  private static BluetoothPrinterFactory instance;
  
  public static BluetoothPrinterFactory getInstance() {
	  if (instance == null)
		  instance = new BluetoothPrinterFactory();
	  return instance;
  }

  
  /**
   * Devices whose name starts with "DPP" get the printer built on the Datecs library, and every
   * other name gets the raw byte printer. Both are handed the same open streams.
   */
  public ICosmosPrinter createPrinter(BluetoothDevice device, InputStream inStr, OutputStream outStr) {
	  String name = device.getName();
	  if (name.startsWith("DPP")) {
          return new CosmosDatecsPrinter(inStr, outStr);
      }
      else
    	  return new CosmosRawPrinter(inStr, outStr);
  }
  
}
