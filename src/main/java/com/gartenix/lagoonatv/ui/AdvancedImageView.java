/*
 * A plain ImageView subclass built from a context.
 */
package com.gartenix.lagoonatv.ui;

import android.content.Context;
import android.widget.ImageView;

public class AdvancedImageView extends ImageView{

    public AdvancedImageView(Context Ctx, String   fileName)
    {
        super(Ctx);
    }

}
