// Stand-in for android-gif-drawable's GifImageView: the served library runs only with its native
// library, built for Android devices, which no JVM here can load. This one is a plain ImageView
// that decodes the file given to setImageURI and shows it as a still image.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
    }
}
