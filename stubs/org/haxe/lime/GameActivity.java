// Stand-in for the Lime engine's GameActivity, which hosts the game's native
// engine and its surface. The engine is not rebuilt here: this is a plain Activity.
package org.haxe.lime;

import android.app.Activity;

public class GameActivity extends Activity {
}
