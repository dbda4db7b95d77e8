/*
* STAND-IN for the device's screen: under Robolectric a wallpaper has no window, so the tests and
* the start command hand the engine this SurfaceHolder, whose canvas draws on a Bitmap.
*/
package cmm.liwenwen.dandelion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
* SurfaceHolder whose canvas draws on an ARGB_8888 Bitmap.
*/
public final class BitmapSurfaceHolder implements SurfaceHolder
{
    /**
    * Bitmap standing for the screen.
    */
    public final Bitmap bitmap;

    /**
    * Number of frames posted.
    */
    public int posts;

    /**
    * Creates the holder over a new bitmap.
    *
    * @param width Width of the screen.
    * @param height Height of the screen.
    */
    public BitmapSurfaceHolder(final int width, final int height)
    {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
    * @return canvas over the bitmap
    */
    @Override
    public Canvas lockCanvas()
    {
        // Here this always returns a new canvas over the bitmap and takes no lock, whereas a real
        // holder's lockCanvas returns null when the surface cannot be edited.
        return new Canvas(this.bitmap);
    }

    /**
    * @param dirty not read
    * @return canvas over the bitmap
    */
    @Override
    public Canvas lockCanvas(final Rect dirty)
    {
        return this.lockCanvas();
    }

    /**
    * Counts one posted frame.
    *
    * @param canvas Canvas of the frame.
    */
    @Override
    public void unlockCanvasAndPost(final Canvas canvas)
    {
        // Here this only counts; a real holder posts the drawn canvas to the surface and releases
        // the lock.
        this.posts++;
    }

    /**
    * @return bounds of the bitmap
    */
    @Override
    public Rect getSurfaceFrame()
    {
        return new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    /**
    * @return no surface
    */
    @Override
    public Surface getSurface()
    {
        return null;
    }

    /**
    * @param callback not kept
    */
    @Override
    public void addCallback(final Callback callback)
    {
    }

    /**
    * @param callback not kept
    */
    @Override
    public void removeCallback(final Callback callback)
    {
    }

    /**
    * @return false: the surface is there
    */
    @Override
    public boolean isCreating()
    {
        return false;
    }

    /**
    * @param type not read
    */
    @Override
    public void setType(final int type)
    {
    }

    /**
    * @param width not read
    * @param height not read
    */
    @Override
    public void setFixedSize(final int width, final int height)
    {
    }

    /**
    * Does nothing.
    */
    @Override
    public void setSizeFromLayout()
    {
    }

    /**
    * @param format not read
    */
    @Override
    public void setFormat(final int format)
    {
    }

    /**
    * @param screenOn not read
    */
    @Override
    public void setKeepScreenOn(final boolean screenOn)
    {
    }
}
