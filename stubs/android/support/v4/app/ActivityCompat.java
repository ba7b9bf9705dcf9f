// Stands in for the support library's ActivityCompat that the served ARouter (built before
// AndroidX) starts activities through; an Android build's Jetifier maps it to AndroidX's, and so
// does this class: its static startActivity and startActivityForResult are AndroidX's.
package android.support.v4.app;

public class ActivityCompat extends androidx.core.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
