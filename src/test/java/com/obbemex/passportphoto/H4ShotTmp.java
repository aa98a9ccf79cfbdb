package com.obbemex.passportphoto;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import com.obbemex.passportphoto.activities.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H4ShotTmp {
	static void shot(Activity a, String name, boolean dlg) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b); decor.draw(c);
		if (dlg) { View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			c.translate((b.getWidth() - d.getWidth()) / 2f, (b.getHeight() - d.getHeight()) / 2f); d.draw(c); }
		FileOutputStream o = new FileOutputStream("/tmp/h4-" + name + ".png"); b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
	}
	@Test public void shots() throws Exception {
		PrefsActivity p = Robolectric.buildActivity(PrefsActivity.class).setup().visible().get();
		shot(p, "prefs", false);
		p.getListView().performItemClick(null, 3, 3);
		shot(p, "custom", true);
		android.preference.PreferenceManager.getDefaultSharedPreferences(p).edit().putBoolean(Constants.SP_FIRST_RUN, false).commit();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.ListView) m.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
		shot(m, "guide", false);
		net.bgreco.DirectoryPicker d = Robolectric.buildActivity(net.bgreco.DirectoryPicker.class).setup().visible().get();
		shot(d, "picker", false);
	}
}
