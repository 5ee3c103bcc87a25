/*
 * Shows the image paths passed in the starting intent as a swipeable gallery, opened at a chosen
 * index. onCreate injects the views, reads the "imagePath" list and the "imagePosition" extra,
 * then initView binds a BigImageAdapter over those paths and selects that index; the toolbar's
 * left button closes the screen.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.view.SidesLipGallery;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.person.adapter.BigImageAdapter;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.ArrayList;

public class BigImageActivity extends ToolBarActivity {

    @InjectView(R.id.big_image_gallery)
    private SidesLipGallery gallery;
    @InjectView(R.id.left_button)
    private ImageView leftButton;

    private ArrayList<String> imagePaths;
    private int imagePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_image_act);

        // initView uses the injected gallery and button, so injection has to run before it.
        ViewInjector.inject(this);

        Intent intent = getIntent();
        // Without this extra the gallery opens at the first image (index 0).
        imagePosition = intent.getIntExtra("imagePosition", 0);
        imagePaths = intent.getStringArrayListExtra("imagePath");

        initView();
    }

    private void initView() {
        setToolbarTitle("查看大图");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BigImageAdapter bigImageAdapter = new BigImageAdapter(this, imagePaths);
        gallery.setAdapter(bigImageAdapter);
        gallery.setSelection(imagePosition);
    }
}
