/*
 * Stretches a drawable to the full system display size and sets it as a view's background. The
 * aspect ratio is not kept, e.g. a 1000×2000 image becomes 1080×1920 on such a display.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class ImageUtils {
	public static void setBackground(Context context, View view, int drawableId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		bitmap = Bitmap.createScaledBitmap(bitmap, Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels, true);
		BitmapDrawable background = new BitmapDrawable(context.getResources(), bitmap);

		view.setBackground(background);
	}
}
