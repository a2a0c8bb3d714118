/*
 * Stand-in for the JPush push SDK's InstrumentedActivity, which is not rebuilt here. The real class
 * reports screen statistics to the push service; with no service it is a plain Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
