package android.support.v4.app;

import android.app.Activity;

// Stand-in for the support library's FragmentActivity (Maven Central's support-v4 r7 lacks it): a plain Activity.
public class FragmentActivity extends Activity {
}
