/*
 * Shows a single picture file named in the intent.
 */
package com.ixnenia.framework.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.R;

/**
 * Shows the picture file named by the extra "picturePath" on the whole screen.
 */
public class PictureActivity extends KDLActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = (ImageView) findViewById(R.id.iv_pic);
        String path = getIntent().getStringExtra("picturePath");
        // With no path, the image view keeps what the layout gives it.
        if (path != null) {
            // The file is decoded at full size; BitmapFactory returns null for a file it cannot
            // read, and the view is then left empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
