// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable: a drawable of the GIF
// resource's first frame (decoded with BitmapFactory); start and stop only keep the running state.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean running;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
