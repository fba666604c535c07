/*
 * Reports the default display's height, width, rotation and bit depth, all read from one Display
 * object fetched from the application's window service.
 */
package net.quaritor.comm2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.WindowManager;

import net.quaritor.mobicontrol.BaseApplication;

public class DisplayInfo {
  private final Display display;

  private static final int PIXEL_FORMAT_5 = 5;
  private static final int UNKNOWN_DEPTH = -1;
  private static final int BITS_PER_PIXEL_32 = 32;
  private static final int BITS_PER_PIXEL_16 = 16;

  public DisplayInfo() {
    // The display is looked up once, here, so every getter reads this same object, and
    // BaseApplication's context must already be available when an instance is created.
    display = ((WindowManager) BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  }

  public int getDisplayHeight() {
    return display.getHeight();
  }

  public int getDisplayWidth() {
    return display.getWidth();
  }

  public int getDisplayRotation() {
    return display.getRotation();
  }

  /**
   * @return bits per pixel of the display's pixel format, or -1 if unknown.
   */
  public int getBitsPerPixel() {
    switch (display.getPixelFormat()) {
      case PixelFormat.RGBA_8888:
      case PIXEL_FORMAT_5:
        return BITS_PER_PIXEL_32;
      case PixelFormat.RGB_565:
        return BITS_PER_PIXEL_16;
      // Any pixel format not listed above yields -1 rather than an exception.
      default:
        return UNKNOWN_DEPTH;
    }
  }
}
